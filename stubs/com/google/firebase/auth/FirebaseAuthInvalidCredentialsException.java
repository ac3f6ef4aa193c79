package com.google.firebase.auth;

// Stands in for Firebase Authentication's "bad credential" exception.
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(code, message);
    }
}
