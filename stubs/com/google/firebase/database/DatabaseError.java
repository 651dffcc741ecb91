// Stand-in for Firebase Realtime Database's DatabaseError: named by ValueEventListener, never raised here.
package com.google.firebase.database;

public class DatabaseError {
}
