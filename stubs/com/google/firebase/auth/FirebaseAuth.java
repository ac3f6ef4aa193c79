package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

// Stands in for Firebase Authentication: accounts (uid, email, password, phone) kept in memory.
// Tasks complete at once; auth-state listeners are called on the main thread.
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final SecureRandom RANDOM = new SecureRandom();
    static final List<FirebaseUser> ACCOUNTS = new CopyOnWriteArrayList<>();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /**
     * Needs no setup; Firebase's getInstance throws IllegalStateException when the default
     * FirebaseApp is not initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Null or empty arguments give a failed task here, whereas Firebase throws
     * IllegalArgumentException for them.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** Email credential: that account. Phone credential: the account with that phone, made if none. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        if (credential instanceof PhoneAuthCredential) {
            String phone = PhoneAuthProvider.phoneOf((PhoneAuthCredential) credential);
            if (phone == null) return fail("ERROR_INVALID_VERIFICATION_CODE");
            user = find(null, phone);
            if (user == null) {
                StringBuilder uid = new StringBuilder();
                while (uid.length() < 28) uid.append(Character.forDigit(RANDOM.nextInt(36), 36));
                ACCOUNTS.add(user = new FirebaseUser(uid.toString(), phone));
            }
        } else {
            user = find(credential.email, null);
            if (user == null) return fail("ERROR_USER_NOT_FOUND");
            if (!Objects.equals(user.password, credential.password)) return fail("ERROR_WRONG_PASSWORD");
        }
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    /** The reset mail is a log line: Log.i("FirebaseAuth", "Password reset mail sent to <email>"). */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!validEmail(email)) return fail("ERROR_INVALID_EMAIL");
        if (find(email, null) == null) return fail("ERROR_USER_NOT_FOUND");
        Log.i("FirebaseAuth", "Password reset mail sent to " + email);
        return Tasks.forResult(null);
    }

    /** Signs out and drops every auth-state listener, so that each test starts signed out. */
    public static void resetForTests() {
        INSTANCE.listeners.clear();
        INSTANCE.currentUser = null;
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener l : listeners) post(l);
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    /** The account with that email (any case) or that phone number, or null. */
    static FirebaseUser find(String email, String phone) {
        for (FirebaseUser u : ACCOUNTS) {
            if (email != null && email.equalsIgnoreCase(u.email) || phone != null && phone.equals(u.phoneNumber)) return u;
        }
        return null;
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static <T> Task<T> fail(String code) {
        return Tasks.forException(error(code));
    }

    static FirebaseAuthException error(String code) {
        switch (code) {
            case "ERROR_USER_NOT_FOUND":
                return new FirebaseAuthInvalidUserException(code,
                        "There is no user record corresponding to this identifier. The user may have been deleted.");
            case "ERROR_WRONG_PASSWORD":
                return new FirebaseAuthInvalidCredentialsException(code,
                        "The password is invalid or the user does not have a password.");
            case "ERROR_INVALID_VERIFICATION_CODE":
                return new FirebaseAuthInvalidCredentialsException(code,
                        "The sms verification code used to create the phone auth credential is invalid.");
            case "ERROR_INVALID_PHONE_NUMBER":
                return new FirebaseAuthInvalidCredentialsException(code,
                        "The format of the phone number provided is incorrect.");
            case "ERROR_INVALID_EMAIL":
                return new FirebaseAuthInvalidCredentialsException(code, "The email address is badly formatted.");
            // Firebase gives FirebaseAuthUserCollisionException here and
            // FirebaseAuthWeakPasswordException for weak passwords; this stub gives the base
            // FirebaseAuthException for both.
            case "ERROR_EMAIL_ALREADY_IN_USE":
                return new FirebaseAuthException(code, "The email address is already in use by another account.");
            default: // ERROR_WEAK_PASSWORD
                return new FirebaseAuthException(code, "The given password is invalid. [ Password should be at least 6 characters ]");
        }
    }
}
