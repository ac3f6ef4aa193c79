package com.google.firebase.auth;

// Stands in for Firebase Authentication's email/password credential factory.
public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
