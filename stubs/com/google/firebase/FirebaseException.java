package com.google.firebase;

// Stands in for Firebase's base exception (the Firebase SDK is not served by any registry).
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
