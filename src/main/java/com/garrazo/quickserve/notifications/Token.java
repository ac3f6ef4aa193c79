package com.garrazo.quickserve.notifications;

/**
 * A device's messaging token, stored under Tokens/<uid>.
 */
public class Token {
    private String token;

    public Token() {
        // Needed by the database mapper
    }

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
