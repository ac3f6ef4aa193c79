package com.google.firebase.auth;

// Stands in for Firebase Authentication's "no such user" exception.
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String code, String message) {
        super(code, message);
    }
}
