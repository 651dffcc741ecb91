// Stand-in for Firebase Authentication's FirebaseAuth: an in-process table of email/password accounts.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        synchronized (passwords) {
            if (passwords.containsKey(email)) {
                // Accepts any email format and password length, and completes at once with a plain
                // Exception when the email is taken; Firebase checks both and fails with its own
                // exception types.
                source.setException(new Exception("The email address is already in use by another account."));
            } else {
                passwords.put(email, password);
                source.setResult(new AuthResult() {
                });
            }
        }
        return source.getTask();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        synchronized (passwords) {
            if (passwords.containsKey(email) && passwords.get(email).equals(password)) {
                source.setResult(new AuthResult() {
                });
            } else {
                source.setException(new Exception("The email or password is invalid."));
            }
        }
        return source.getTask();
    }
}
