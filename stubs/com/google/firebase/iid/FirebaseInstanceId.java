package com.google.firebase.iid;

import java.security.SecureRandom;

// Stands in for Firebase Instance ID: one random registration token per install (process).
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This install's token, made on the first call. */
    public synchronized String getToken() {
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            while (sb.length() < 64) sb.append(Character.forDigit(random.nextInt(36), 36));
            token = sb.toString();
        }
        return token;
    }

    /** Whether getToken issued this token (used by the FCM send stand-in). */
    public static synchronized boolean isIssued(String t) {
        return t != null && t.equals(token);
    }
}
