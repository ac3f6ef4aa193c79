/*
 * Collects an email address, checks that it is non-empty and shaped like an address, then asks
 * FirebaseAuth to send a reset mail. On success it shows a toast and closes the screen; on failure
 * it shows the auth error on the field.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Sends a password reset mail to the email address the user types.
 */
public class PasswordResetActivity extends AppCompatActivity {
    /**
     * Kept as a field so both the click listener and the completion callback can set errors on it.
     */
    MaterialEditText userEmailInput;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.reset_password);
        userEmailInput = findViewById(R.id.edtEmail);

        findViewById(R.id.btnResetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = userEmailInput.getText().toString().trim();
                // The checks run in order, so an empty field gets the enter-address message, not
                // the invalid-address one.
                if (email.isEmpty()) {
                    userEmailInput.setError(getString(R.string.please_enter_email_address));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    userEmailInput.setError(getString(R.string.please_enter_a_valid_email_address));
                } else {
                    // The request is sent only after both checks pass; it is asynchronous, and the
                    // screen stays open until onComplete runs.
                    FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(PasswordResetActivity.this, R.string.password_reset_mail_sent, Toast.LENGTH_LONG).show();
                                // finish() runs only on success, so after a failure the user can
                                // correct the address and try again.
                                finish();
                            } else {
                                // The exception's own message is shown, so FirebaseAuth supplies
                                // the wording.
                                userEmailInput.setError(task.getException().getMessage());
                            }
                        }
                    });
                }
            }
        });
    }
}
