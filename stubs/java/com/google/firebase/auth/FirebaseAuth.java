// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), a sign-in service that can't be had here.
// Nobody is signed in until a sign-in through this stand-in sets a user.
package com.google.firebase.auth;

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
}
