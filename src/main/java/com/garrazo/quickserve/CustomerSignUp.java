/*
 * Creates a customer account for a user already signed in by phone, whose number arrives in the
 * extra phoneNumber. Sign Up runs all three field checks and, if they pass, links an email and
 * password credential to the current user. Only after the link succeeds does it write the customer
 * record to Users/Customers/<uid> and a copy with two extra fields to Users/All_Users/<uid>. It
 * then opens MainActivity as a Customers user and closes. A failed link shows the error and writes
 * nothing.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The customer's sign-up form, opened after phone verification with extra "phoneNumber": it links
 * an email and password to the phone user and writes his records under Users/Customers and
 * Users/All_Users.
 */
public class CustomerSignUp extends AppCompatActivity {
    /**
     * Each lookahead requires one lowercase letter, one uppercase letter and one digit anywhere,
     * and .{6,} requires at least six characters of any kind; the [a-zA-Z] lookahead is already
     * implied by the first two. For example, Abc123 passes, abc123 fails for lacking an uppercase
     * letter, and Ab1 fails on length.
     */
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[a-zA-Z])(?=.*[0-9]).{6,}$");

    MaterialEditText userFullNamesInput, userEmailInput, userFirstPassword, userConfirmPassword;
    String phoneNumber;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_sign_up);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.customer_sign_up);
        userFullNamesInput = findViewById(R.id.edtFullNames);
        userEmailInput = findViewById(R.id.edtEmail);
        userFirstPassword = findViewById(R.id.edt_password);
        userConfirmPassword = findViewById(R.id.edt_cmf_password);
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The non-short-circuit & runs every validator, so each invalid field shows its error.
                if (validateFullNames() & validateEmail() & validatePassword()) {
                    signUp();
                }
            }
        });
    }

    private void signUp() {
        final String email = userEmailInput.getText().toString().trim();
        final String password = userFirstPassword.getText().toString().trim();
        // Linking keeps the uid from the phone sign-in, so the records below are keyed by the
        // existing account; it needs a current user.
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential(email, password))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(CustomerSignUp.this, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        Map<String, Object> customerInfo = new HashMap<>();
                        customerInfo.put("fullNames", userFullNamesInput.getText().toString().trim());
                        customerInfo.put("email", email);
                        customerInfo.put("password", PasswordHash.of(password));
                        customerInfo.put("userId", userId);
                        customerInfo.put("role", "customer");
                        customerInfo.put("phoneNumber", phoneNumber);
                        customerInfo.put("profileImageUrl", "default");
                        // updateChildren merges these keys into the node and leaves any other
                        // children there unchanged.
                        FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(userId).updateChildren(customerInfo);

                        // status and typingTo are added after the Customers write call, for the
                        // All_Users write below.
                        customerInfo.put("status", "online");
                        customerInfo.put("typingTo", "noOne");
                        FirebaseDatabase.getInstance().getReference().child("Users").child("All_Users").child(userId).updateChildren(customerInfo);

                        Toast.makeText(CustomerSignUp.this, R.string.account_created_successfully, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // The role name passed on matches the Customers node written above.
                        intent.putExtra("currentUser", "Customers");
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Clearing the error on success removes a message left from an earlier attempt.
     */
    private boolean validateFullNames() {
        if (userFullNamesInput.getText().toString().trim().isEmpty()) {
            userFullNamesInput.setError(getResources().getString(R.string.please_enter_your_full_names));
            return false;
        }
        userFullNamesInput.setError(null);
        return true;
    }

    private boolean validateEmail() {
        String email = userEmailInput.getText().toString().trim();
        if (email.isEmpty()) {
            userEmailInput.setError(getResources().getString(R.string.please_enter_email_address));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            userEmailInput.setError(getResources().getString(R.string.please_enter_a_valid_email_address));
            return false;
        }
        userEmailInput.setError(null);
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty password, empty
     * confirmation, pattern, then equality. For example, Abc123 confirmed as Abc124 passes the
     * pattern and fails only on equality, which marks both fields.
     */
    private boolean validatePassword() {
        String firstPassword = userFirstPassword.getText().toString().trim();
        String confirmPassword = userConfirmPassword.getText().toString().trim();
        if (firstPassword.isEmpty()) {
            userFirstPassword.setError(getResources().getString(R.string.please_enter_your_password));
            return false;
        } else if (confirmPassword.isEmpty()) {
            userConfirmPassword.setError(getResources().getString(R.string.please_confirm_password));
            return false;
        } else if (!PASSWORD_PATTERN.matcher(firstPassword).matches()) {
            userFirstPassword.setError(getResources().getString(R.string.password_too_weak));
            // Besides the field error, a weak password opens a dialog listing the requirements.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.password_requirements)
                    .setMessage(R.string.password_requirements_details)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        } else if (!firstPassword.equals(confirmPassword)) {
            userFirstPassword.setError(getResources().getString(R.string.passwords_don_t_match));
            userConfirmPassword.setError(getResources().getString(R.string.passwords_don_t_match));
            return false;
        }
        userFirstPassword.setError(null);
        userConfirmPassword.setError(null);
        return true;
    }
}
