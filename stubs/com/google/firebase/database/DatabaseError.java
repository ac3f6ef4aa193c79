package com.google.firebase.database;

// Stands in for the Firebase Realtime Database error type (the in-memory tree never cancels).
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
