// Stand-in for Firebase Auth's user (com.google.firebase:firebase-auth), which no registry here serves.
package com.google.firebase.auth;

public class FirebaseUser {
}
