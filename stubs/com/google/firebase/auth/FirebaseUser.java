package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Objects;

// Stands in for a Firebase Authentication user: one in-memory account.
public class FirebaseUser {
    private final String uid;
    String email;
    String password;
    String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    /** Null until an email is linked. */
    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Succeeds when the email credential matches this account's email and password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (credential.email == null || !credential.email.equalsIgnoreCase(email)
                || !Objects.equals(credential.password, password)) {
            return FirebaseAuth.fail("ERROR_WRONG_PASSWORD");
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (newPassword == null || newPassword.length() < 6) return FirebaseAuth.fail("ERROR_WEAK_PASSWORD");
        password = newPassword;
        return Tasks.forResult(null);
    }

    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.phoneOf(credential);
        if (phone == null) return FirebaseAuth.fail("ERROR_INVALID_VERIFICATION_CODE");
        phoneNumber = phone;
        return Tasks.forResult(null);
    }

    /** Adds the email credential's email and password to this account. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        String error = emailError(credential.email);
        if (error != null) return FirebaseAuth.fail(error);
        if (credential.password == null || credential.password.length() < 6) {
            return FirebaseAuth.fail("ERROR_WEAK_PASSWORD");
        }
        email = credential.email;
        password = credential.password;
        return Tasks.forResult(new AuthResult(this));
    }

    public Task<Void> updateEmail(String newEmail) {
        String error = emailError(newEmail);
        if (error != null) return FirebaseAuth.fail(error);
        email = newEmail;
        return Tasks.forResult(null);
    }

    /** The error code when the email is malformed or on another account, else null. */
    private String emailError(String newEmail) {
        if (!FirebaseAuth.validEmail(newEmail)) return "ERROR_INVALID_EMAIL";
        FirebaseUser owner = FirebaseAuth.find(newEmail, null);
        return owner != null && owner != this ? "ERROR_EMAIL_ALREADY_IN_USE" : null;
    }
}
