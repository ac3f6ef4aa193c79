/*
 * Lets a signed-in email/password user change their password by checking three text fields
 * locally, reauthenticating with the current password, updating the Firebase Auth password, and
 * then writing a hash of the new password to the database. The hash is written in two places:
 * under the user's role node and under All_Users. The role node comes from
 * customerOrServiceProvider, which checkCurrentUser fills in asynchronously from onCreate, so that
 * lookup must finish before a successful update reaches the database write. Eye icons switch each
 * field between masked and visible input, and an info icon opens a dialog with the password rules.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.regex.Pattern;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * The anchored lookaheads each scan the whole trimmed input, so order in the string does not
     * matter: "Abc123" matches, "abc123" fails for lack of an upper-case letter, and "Ab1" fails
     * the six-character minimum; the any-letter lookahead is already implied by the two case
     * checks.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^" +
            "(?=.*[a-z])" +         //at least 1 lower case letter
            "(?=.*[A-Z])" +         //at least 1 upper case letter
            "(?=.*[a-zA-Z])" +      //any letter
            "(?=.*[0-9])" +         //at least 1 digit
            ".{6,}" +               //at least 6 characters
            "$");

    @BindView(R.id.edt_current_password)
    MaterialEditText edt_current_password;
    @BindView(R.id.current_toggle_off)
    ImageView current_toggle_off;
    @BindView(R.id.current_toggle_on)
    ImageView current_toggle_on;
    @BindView(R.id.edt_new_password)
    MaterialEditText edt_new_password;
    @BindView(R.id.new_toggle_off)
    ImageView new_toggle_off;
    @BindView(R.id.new_toggle_on)
    ImageView new_toggle_on;
    @BindView(R.id.edt_comFirm_password)
    MaterialEditText edt_comFirm_password;
    @BindView(R.id.new_cmf__toggle_off)
    ImageView new_cmf__toggle_off;
    @BindView(R.id.new_cmf_toggle_on)
    ImageView new_cmf_toggle_on;
    @BindView(R.id.passwordInfo)
    ImageView passwordInfo;
    @BindView(R.id.updatePassword)
    Button btnUpdatePassword;

    /**
     * Shown while reauthentication runs and dismissed as soon as that task completes, whatever the
     * outcome.
     */
    SpotsDialog waitingDialog;

    /**
     * Replaced in onCreate by the signed-in user's uid, which keys every database path this
     * activity writes.
     */
    String userId = "";
    /**
     * Holds "Customers" or "Service_Providers" once checkCurrentUser's read returns; it names the
     * child of Users whose password entry is overwritten after a successful change.
     */
    String customerOrServiceProvider = "";

    /**
     * Kept in a field because the button listeners are created before the dialog exists and must
     * reach it later to dismiss it.
     */
    private AlertDialog passwordReqDialog;

    FirebaseAuth mAuth;

    /**
     * Wraps the base context so that layout inflation for this activity passes through ViewPump.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The order matters: the layout must be set before ButterKnife.bind can find views, and a user
     * must already be signed in, because getCurrentUser() is dereferenced directly to take the
     * uid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        ButterKnife.bind(this);

        //Initializing Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.change_your_password));


        //Giving user id it's initial value
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        waitingDialog = new SpotsDialog(ChangePasswordActivity.this);

        mAuth = FirebaseAuth.getInstance();

        //Checking if user is Customer or Service Provider
        checkCurrentUser();

        // Nothing reaches Firebase unless validatePassword passes, and the passwords are trimmed
        // here exactly as they were during validation.
        btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePassword()) {
                    String currentPassword = edt_current_password.getText().toString().trim();
                    String newPassword = edt_new_password.getText().toString().trim();

                    updatePassword(currentPassword, newPassword);
                }
            }
        });

        passwordInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordRequirementDialog();
            }
        });
    }

    //Show dialog to let users know the password requirements
    private void showPasswordRequirementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
        builder.setTitle(getResources().getString(R.string.password_requirements)); //Title
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.quickserve_logo, null);
        builder.setIcon(d);
        builder.setMessage(getResources().getString(R.string.password_requirements_details));

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                passwordReqDialog.dismiss();
                passwordInfo.setVisibility(View.VISIBLE);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                passwordReqDialog.dismiss();
            }
        });

        passwordReqDialog = builder.create();
        passwordReqDialog.show();
    }

    /**
     * Dispatches on the tapped icon's id: an "off" icon switches its field to visible-password
     * input and shows the matching "on" icon, and an "on" icon switches back to masked input; any
     * other id is ignored.
     */
    public void showToggle(View view) {
        switch (view.getId()) {
            case R.id.current_toggle_off:
                // The password variation is only meaningful combined with TYPE_CLASS_TEXT, so both
                // flags are set together.
                edt_current_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                current_toggle_off.setVisibility(View.INVISIBLE);
                current_toggle_on.setVisibility(View.VISIBLE);
                break;
            case R.id.current_toggle_on:
                edt_current_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                current_toggle_on.setVisibility(View.INVISIBLE);
                current_toggle_off.setVisibility(View.VISIBLE);
                break;
            case R.id.new_toggle_off:
                edt_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                new_toggle_off.setVisibility(View.INVISIBLE);
                new_toggle_on.setVisibility(View.VISIBLE);
                break;
            case R.id.new_toggle_on:
                edt_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new_toggle_on.setVisibility(View.INVISIBLE);
                new_toggle_off.setVisibility(View.VISIBLE);
                break;
            case R.id.new_cmf__toggle_off:
                edt_comFirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                new_cmf__toggle_off.setVisibility(View.INVISIBLE);
                new_cmf_toggle_on.setVisibility(View.VISIBLE);
                break;
            case R.id.new_cmf_toggle_on:
                edt_comFirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new_cmf_toggle_on.setVisibility(View.INVISIBLE);
                new_cmf__toggle_off.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Two chained async steps: reauthenticate with an email credential built from the current
     * password, then updatePassword, which Firebase accepts only after a recent sign-in; database
     * writes happen only after both succeed.
     */
    private void updatePassword(String currentPassword, String newPassword) {
        waitingDialog.show();

        FirebaseUser user = mAuth.getCurrentUser();

        // Requires the signed-in account to have an email address, because the credential pairs it
        // with the typed current password.
        AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(), currentPassword);
        user.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        waitingDialog.dismiss();
                        // A failed reauthentication does nothing here; the failure listener below
                        // shows the error.
                        if (task.isSuccessful()) {
                            user.updatePassword(newPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // The hash is computed once, and the same value goes to both
                                    // database locations.
                                    if (task.isSuccessful()) {
                                        //Updating the new password in the realtime database
                                        String passwordHash = PasswordHash.of(newPassword);
                                        FirebaseDatabase.getInstance().getReference()
                                                .child("Users")
                                                .child(customerOrServiceProvider)
                                                .child(userId)
                                                .child("password")
                                                .setValue(passwordHash);

                                        //updating the user password in the All_Users section
                                        updateUserPasswordForAllUsersDb(passwordHash);

                                        // Finishes immediately; the two setValue writes are not
                                        // awaited, so their outcome is never reported to the user.
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_updated), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        makeToastForUser("" + task.getException().getLocalizedMessage());
                                    }
                                }
                            });
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Rethrowing lets the catch clauses dispatch on type: invalid credentials
                        // mean the current password was wrong, so that field gets focus and an
                        // error; any other exception just shows its message.
                        try {
                            throw e;
                        } catch (FirebaseAuthInvalidCredentialsException invalidUserException) {
                            makeToastForUser(getString(R.string.your_password_is_not_correct_please_recheck_and_try_again));
                            edt_current_password.requestFocus();
                            edt_current_password.setError(getString(R.string.your_password_is_not_correct_please_recheck_and_try_again));
                        } catch (Exception userException) {
                            makeToastForUser("" + userException.getLocalizedMessage());
                        }
                    }
                });
    }

    public void makeToastForUser(String message) {
        Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    //Method to update the password in the All_Users section
    private void updateUserPasswordForAllUsersDb(String password) {
        FirebaseDatabase.getInstance().getReference()
                .child("Users")
                .child("All_Users")
                .child(userId)
                .child("password")
                .setValue(password);
    }


    /**
     * The checks run in a fixed order, and the first one that fails sets its error and returns
     * false. The info icon is shown only when the strength check fails. For example, "Abc123" in
     * all three fields passes the empty and pattern checks but stops at the same-as-current check,
     * with errors on two fields. New "Xyz789" with confirm "Xyz788" reaches the mismatch check.
     */
    private boolean validatePassword() {
        String currentPassword = edt_current_password.getText().toString().trim();
        String newPassword = edt_new_password.getText().toString().trim();
        String newPasswordConfirm = edt_comFirm_password.getText().toString().trim();


        if (currentPassword.isEmpty()) {
            edt_current_password.setError(getResources().getString(R.string.please_enter_current_password));
            passwordInfo.setVisibility(View.GONE);
            return false;
        } else if (newPassword.isEmpty()) {
            edt_new_password.setError(getResources().getString(R.string.please_enter_new_password));
            passwordInfo.setVisibility(View.GONE);
            return false;
        } else if (!PASSWORD_PATTERN.matcher(newPassword).matches()) {
            edt_new_password.setError(getResources().getString(R.string.password_too_weak));
            passwordInfo.setVisibility(View.VISIBLE);
            return false;
        } else if (newPasswordConfirm.isEmpty()) {
            edt_comFirm_password.setError(getResources().getString(R.string.please_confirm_password));
            passwordInfo.setVisibility(View.GONE);
            return false;
        } else if (currentPassword.equals(newPassword)) {
            edt_current_password.setError(getResources().getString(R.string.enter_a_different_unique_password));
            edt_new_password.setError(getResources().getString(R.string.enter_a_different_unique_password));
            passwordInfo.setVisibility(View.GONE);
            return false;
        } else if (!newPassword.equals(newPasswordConfirm)) {
            edt_new_password.setError(getResources().getString(R.string.passwords_don_t_match));
            edt_comFirm_password.setError(getResources().getString(R.string.passwords_don_t_match));
            passwordInfo.setVisibility(View.GONE);
            return false;
        } else {
            edt_current_password.setError(null);
            edt_new_password.setError(null);
            passwordInfo.setVisibility(View.GONE);
            return true;
        }
    }

    //Checking what type of user the current user is
    public void checkCurrentUser() {
        if (userId != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("Users")
                    .child("Customers")
                    .child(userId)
                    .child("fullNames")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                customerOrServiceProvider = "Customers";
                            } else {
                                customerOrServiceProvider = "Service_Providers";
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }
}
