package com.google.firebase.auth;

// Stands in for Firebase Authentication's credential; this base class is the email/password one.
public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
