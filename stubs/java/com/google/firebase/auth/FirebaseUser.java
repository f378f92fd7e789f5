// Stand-in for Firebase Auth's user (com.google.firebase:firebase-auth), which no registry here serves.
// The user the local sign-in of the FirebaseAuth stand-in creates: just its email.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
