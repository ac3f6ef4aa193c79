package com.garrazo.quickserve;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The form in which a password is kept in the database: a salted PBKDF2 hash,
 * "pbkdf2_sha1$iterations$salt$hash" (Base64), never the password itself.
 */
final class PasswordHash {
    private static final int ITERATIONS = 100000;

    static String of(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
            return "pbkdf2_sha1$" + ITERATIONS + "$" + Base64.encodeToString(salt, Base64.NO_WRAP)
                    + "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private PasswordHash() {
    }
}
