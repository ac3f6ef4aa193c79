package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

// Stands in for Firebase phone-number verification. The SMS is a log line:
// Log.i("PhoneAuthProvider", "SMS code for <phone>: <code>").
public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Verification id -> {phone number, code sent}. */
    private static final Map<String, String[]> SENT = new ConcurrentHashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** Sends a 6-digit code to phoneNumber (+ and 6 to 15 digits); callbacks run through executor. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || !phoneNumber.matches("\\+\\d{6,15}")) {
            executor.execute(() -> callbacks.onVerificationFailed(FirebaseAuth.error("ERROR_INVALID_PHONE_NUMBER")));
            return;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        SENT.put(verificationId, new String[]{phoneNumber, code});
        Log.i("PhoneAuthProvider", "SMS code for " + phoneNumber + ": " + code);
        executor.execute(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The phone number the credential proves, or null when its code is not the one sent for its id. */
    static String phoneOf(PhoneAuthCredential credential) {
        String[] sent = credential.verificationId == null ? null : SENT.get(credential.verificationId);
        return sent != null && sent[1].equals(credential.getSmsCode()) ? sent[0] : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
