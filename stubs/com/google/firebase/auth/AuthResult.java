// Stand-in for Firebase Authentication's AuthResult: the result type of sign-in and sign-up tasks.
package com.google.firebase.auth;

public interface AuthResult {
}
