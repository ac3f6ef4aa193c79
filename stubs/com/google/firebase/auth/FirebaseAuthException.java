package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

// Stands in for Firebase Authentication's exception carrying an error code.
public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String code, String message) {
        super(message);
        this.errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
