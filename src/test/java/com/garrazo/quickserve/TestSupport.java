/*
 * Wraps Firebase auth and database calls so that tests use them as synchronous steps: each write,
 * read and sign-up is followed by draining the main looper. Phone sign-in reads its SMS code back
 * from the log. Phone numbers come from a counter that reset() leaves alone, so they stay distinct
 * across the tests of one run. isHashOf recomputes a stored PBKDF2 string to show that a password
 * was saved hashed.
 */
package com.garrazo.quickserve;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** What the tests share: a clean start, the main looper, accounts and database reads and writes. */
final class TestSupport {
    /**
     * Never reset, so each signUp in a run gets a fresh number.
     */
    private static int nextPhone;

    /** Empty database, signed out. */
    static void reset() {
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted callbacks finish before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String newPhoneNumber() {
        // The counter is zero-padded to eight digits after a fixed prefix; the first call gives
        // +237600000001.
        return String.format("+2376%08d", ++nextPhone);
    }

    /** The last SMS code the phone stand-in sent to that number. */
    static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            // Keeps the last matching entry, so a resent code wins, and the code is the message's
            // last six characters. The ': ' after the number stops a log line for +2376000000011
            // from matching +237600000001. Returns null when nothing matches.
            if (item.msg.startsWith("SMS code for " + phone + ": ")) code = item.msg.substring(item.msg.length() - 6);
        }
        return code;
    }

    /** Signs in a new phone user, with that email and password when email is not null; returns the uid. */
    static String signUp(String email, String password) {
        final String phone = newPhoneNumber();
        // A one-element array lets the anonymous callback hand the verification id out.
        final String[] id = new String[1];
        // The next statement reads id[0] at once, so it relies on onCodeSent having run during
        // this call on the direct executor Runnable::run.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, Runnable::run,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException exception) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                });
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], smsCode(phone)));
        if (email != null) {
            // Linking the email credential lets the same uid sign in by email as well.
            FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential(email, password));
        }
        // idle lets the sign-in and the link finish before the uid is read.
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value at path now (String, Long, Map, List or null). */
    static Object get(String path) {
        final Object[] value = new Object[1];
        // onCancelled leaves value[0] null, the same result as an empty path.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** Whether stored is the salted PBKDF2 form of password ("pbkdf2_sha1$iterations$salt$hash") and not the password. */
    static boolean isHashOf(Object stored, String password) throws Exception {
        // $ is escaped because split takes a regex. A plain password has no $ and fails the
        // four-part test; null becomes the string null and fails too.
        String[] part = String.valueOf(stored).split("\\$");
        if (part.length != 4 || !part[0].equals("pbkdf2_sha1")) return false;
        // Recomputes the hash with the stored salt and iteration count and a 256-bit key, then
        // compares the Base64 forms; an iteration count that is not a number throws.
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(),
                Base64.decode(part[2], Base64.NO_WRAP), Integer.parseInt(part[1]), 256)).getEncoded();
        return Base64.encodeToString(hash, Base64.NO_WRAP).equals(part[3]);
    }

    private TestSupport() {
    }
}
