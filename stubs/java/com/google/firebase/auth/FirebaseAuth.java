// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), a sign-in service that can't be had here.
// Nobody is signed in until a sign-in through this stand-in sets a user. The sign-in is local: any well-formed
// email with a non-empty password is accepted and becomes the current user (kept for the process's life);
// signOut clears it. Same member names and shapes as the real API.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // Every rejected input fails the task with IllegalArgumentException; the library throws at
        // once on an empty email or password and fails a malformed email with
        // FirebaseAuthInvalidCredentialsException.
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || password == null || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The email address or password is badly formatted."));
        }
        final FirebaseUser user = new FirebaseUser(email.trim());
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
