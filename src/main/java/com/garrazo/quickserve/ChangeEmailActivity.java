/*
 * Reuses the name-editing screen for the email address. The constructor switches key to email
 * before onCreate runs, which changes the title, the hint and the database key used. validate adds
 * a format check, and save changes the sign-in email first, writing the records only if that
 * succeeds.
 */
package com.garrazo.quickserve;

import android.util.Patterns;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Edits the user's email: the account's email first, then his records; extra "currentUser" is his
 * role node.
 */
public class ChangeEmailActivity extends ChangeNameActivity {

    public ChangeEmailActivity() {
        // The superclass field initializer has already set fullNames by this point, so this
        // assignment is the value onCreate sees.
        key = "email";
    }

    @Override
    boolean validate(String value) {
        if (value.isEmpty()) {
            edtValue.setError(getString(R.string.please_enter_email_address));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            edtValue.setError(getString(R.string.please_enter_a_valid_email_address));
            return false;
        }
        return true;
    }

    @Override
    void save(final String value) {
        FirebaseAuth.getInstance().getCurrentUser().updateEmail(value).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    updateRecords(value);
                } else {
                    // On failure the records are left untouched and the authentication error shows
                    // on the field.
                    edtValue.setError(task.getException().getMessage());
                }
            }
        });
    }
}
