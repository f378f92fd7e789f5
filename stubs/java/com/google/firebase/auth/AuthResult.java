// Stand-in for Firebase Auth's sign-in result (com.google.firebase:firebase-auth), which no registry here serves.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
