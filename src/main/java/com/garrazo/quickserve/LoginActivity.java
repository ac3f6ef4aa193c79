/*
 * Signs a user in with email and password, then decides whether the account is a customer or a
 * service provider and opens MainActivity with that role. A tap on the login button validates both
 * fields and calls Firebase email sign-in. On success it stores the uid and runs checkCurrentUser,
 * which reads the customer fullNames entry once: a value there means customer, and anything else
 * means service provider. The chosen role goes to MainActivity as the currentUser extra. Sign-in
 * failures are mapped from error codes to toasts and field errors, while the same click handler
 * also opens a sign-up role dialog or the password reset screen.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LoginActivity extends AppCompatActivity {

    /**
     * userId is filled from the signed-in user after a successful sign-in;
     * customerOrServiceProvider records the role picked in checkCurrentUser as "Customers" or
     * "Service_Providers".
     */
    String userId = "", customerOrServiceProvider = "";
    /**
     * Holds the sign-up role dialog so that its button listeners can dismiss it; it is assigned in
     * setClicks when the dialog is shown.
     */
    private AlertDialog dialog;
    private FirebaseAuth mAuth;
    /**
     * Progress dialog shown while the role lookup runs after sign-in.
     */
    private SpotsDialog waitingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so view inflation in
        // this activity goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @BindView(R.id.login_layout)
    RelativeLayout login_layout;

    @BindView(R.id.edt_password)
    MaterialEditText userPasswordInput;
    @BindView(R.id.edtEmail)
    MaterialEditText userEmailInput;

    @BindView(R.id.toggle_on)
    ImageView imgPasswordOn;
    @BindView(R.id.toggle_off)
    ImageView imgPasswordOff;

    @BindView(R.id.btnLogin)
    Button btnLogin;

    @BindView(R.id.txt_forgotPassword)
    TextView txt_forgotPassword;
    @BindView(R.id.txt_signUp)
    TextView txt_signUp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must follow setContentView, because binding looks up each annotated id in the window's
        // view tree and those views exist only once the layout is set.
        ButterKnife.bind(this);

        // Firebase Instance
        mAuth = FirebaseAuth.getInstance();

        // WaitingDialog
        waitingDialog = new SpotsDialog(this);


        //Back Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.user_login);

    }

    //Setting Click Events
    public void setClicks(View view) {
        // Branches on the id of the clicked view; any id other than the three handled cases does
        // nothing.
        switch (view.getId()) {
            case R.id.btnLogin:
                // The single | runs both validators, so both fields show their error at once; this
                // returns only when both fail, e.g. an empty email and an empty password.
                if (!(validateEmail() | validatePassword())) {
                    return;
                }
                // With short-circuit ||, this stops the login when either field is still invalid;
                // e.g. a valid email with an empty password passes the check above but ends here.
                if (!validateEmail() || !validatePassword()) {
                    return;
                }
                // Both values are trimmed, matching what the validators checked, so a password
                // with leading or trailing spaces is sent without them.
                String email = userEmailInput.getText().toString().trim();
                String password = userPasswordInput.getText().toString().trim();

                //check if user is in Database
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // onComplete runs for success and failure alike, but only the
                                // success branch acts; failures are reported by the failure
                                // listener below.
                                waitingDialog.dismiss();
                                if (task.isSuccessful()) {

                                    // Stays visible until checkCurrentUser's onDataChange or
                                    // onCancelled dismisses it.
                                    waitingDialog.show();
                                    // After a successful sign-in the current user is the account
                                    // just signed in, so its uid keys the role lookup.
                                    userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                    checkCurrentUser();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A wrong password comes as an invalid-credentials exception.
                        if (e instanceof FirebaseAuthInvalidUserException || e instanceof FirebaseAuthInvalidCredentialsException
                                && ((FirebaseAuthException) e).getErrorCode().equals("ERROR_WRONG_PASSWORD")) {
                            // && binds tighter than ||, so every invalid-user exception enters
                            // this branch, but an invalid-credentials exception enters only with
                            // the wrong-password code; its other codes fall to the else branch and
                            // its localized message.
                            String errorCode = ((FirebaseAuthException) e).getErrorCode();

                            // Error codes are compared as strings; any other code of these
                            // exceptions shows no message.
                            if (errorCode.equals("ERROR_USER_NOT_FOUND")) {
                                // The message appears both as a toast and as an error on the email
                                // field.
                                makeToastForUser(getString(R.string.no_matching_account_found_please_check_info_and_try_again));
                                userEmailInput.setError(getString(R.string.no_matching_account_found_please_check_info_and_try_again));

                            } else if (errorCode.equals("ERROR_USER_DISABLED")) {

                                makeToastForUser(getString(R.string.your_account_has_been_disabled));
                            } else if (errorCode.equals("ERROR_WRONG_PASSWORD")) {

                                makeToastForUser(getString(R.string.incorrect_password_please_check_and_try_again));
                                userPasswordInput.setError(getString(R.string.incorrect_password_please_check_and_try_again));
                                // Focus moves to the password field so the user can retype it at
                                // once.
                                userPasswordInput.requestFocus();
                            }
                        } else {
                            // Handle any other errors such as timeout, server error...
                            String errorMessage = e.getLocalizedMessage();
                            // The localized message covers the other failures.
                            makeToastForUser(errorMessage);
                        }
                    }
                });
                break;
            case R.id.txt_signUp:
                // Build a dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent; the builder attaches it as the dialog content in
                // setView.
                View layout_dialog = inflater.inflate(R.layout.user_choice_dialog, null);

                Button btn_customer = layout_dialog.findViewById(R.id.btn_customer);
                Button btn_serviceProvider = layout_dialog.findViewById(R.id.btn_serviceProvider);

                // A back press or an outside tap may close the dialog without a choice.
                builder.setCancelable(true);

                //Add click event to buttons
                btn_customer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent signUpIntent = new Intent(LoginActivity.this, PhoneVerificationActivity.class);
                        signUpIntent.putExtra("USER", "Customer");
                        startActivity(signUpIntent);
                        // dialog is the value returned by builder.show below, which is assigned
                        // before either button can be tapped.
                        dialog.dismiss();
                    }
                });

                btn_serviceProvider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent signUpIntent = new Intent(LoginActivity.this, PhoneVerificationActivity.class);
                        signUpIntent.putExtra("USER", "ServiceProvider");
                        startActivity(signUpIntent);
                        dialog.dismiss();
                    }
                });

                builder.setView(layout_dialog);


                // show both builds and displays the dialog; keeping the result lets the button
                // listeners close it after starting the next screen.
                dialog = builder.show();

                break;
            case R.id.txt_forgotPassword:
                // The login screen is not finished, so it stays beneath the reset screen.
                startActivity(new Intent(LoginActivity.this, PasswordResetActivity.class));
                break;
        }
    }

    //Toast Message
    public void makeToastForUser(String message) {
        // Short toast tied to this activity, used for every sign-in and lookup message.
        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    //Checking Users Credentials
    public void checkCurrentUser() {

        // userId starts as an empty string rather than null and is set from the signed-in user
        // before this call.
        if (userId != null) {
            DatabaseReference databaseReference;
            // Only Users/Customers/<uid>/fullNames is read, so an account without a customer name
            // there is treated as a service provider without any check of a service-provider
            // entry.
            databaseReference = FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(userId).child("fullNames");
            // A single-value listener fires once and then detaches, so the role is decided from
            // one read and the next screen opens only once.
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    waitingDialog.dismiss();
                    // Example: a customer record with fullNames set gives a non-null value and
                    // opens MainActivity with currentUser "Customers"; a missing node gives null
                    // and "Service_Providers".
                    if (dataSnapshot.getValue() != null) {
                        customerOrServiceProvider = "Customers";
                        // send it to the mainActivity
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("currentUser", "Customers");
                        startActivity(intent);
                        // finish removes the login screen, so pressing back in MainActivity does
                        // not return here.
                        LoginActivity.this.finish();
                    } else {
                        customerOrServiceProvider = "Service_Providers";
                        // send it to the mainActivity
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("currentUser", "Service_Providers");
                        startActivity(intent);
                        LoginActivity.this.finish();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // On a failed or denied read the progress dialog closes and the database
                    // message is shown; the user stays on this screen, already signed in.
                    waitingDialog.dismiss();
                    makeToastForUser(databaseError.getMessage());
                }
            });
        }
    }

    /**
     * The two icons take turns being visible. Tapping toggle_on masks the password and reveals
     * toggle_off; tapping toggle_off shows the text and reveals toggle_on.
     */
    public void showToggle(View view) {
        switch (view.getId()) {
            case R.id.toggle_on:
                userPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imgPasswordOn.setVisibility(View.INVISIBLE);
                imgPasswordOff.setVisibility(View.VISIBLE);
                break;
            case R.id.toggle_off:
                userPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                imgPasswordOff.setVisibility(View.INVISIBLE);
                imgPasswordOn.setVisibility(View.VISIBLE);
                break;
        }
    }

    // Validation
    private boolean validateEmail() {
        // Empty input after trimming is rejected before the pattern check, so each case gets its
        // own message; a valid address clears any earlier error.
        String emailInput = userEmailInput.getText().toString().trim();
        if (emailInput.isEmpty()) {
            userEmailInput.setError(getString(R.string.please_enter_email_address));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
            userEmailInput.setError(getString(R.string.please_enter_a_valid_email_address));
            return false;
        } else {
            userEmailInput.setError(null);
            return true;
        }
    }

    private boolean validatePassword() {
        // Any non-blank password passes, and a password made only of spaces counts as empty after
        // trimming.
        String passwordInput = userPasswordInput.getText().toString().trim();
        if (passwordInput.isEmpty()) {
            userPasswordInput.setError(getString(R.string.please_enter_your_password));
            return false;
        } else {
            userPasswordInput.setError(null);
            return true;
        }
    }
}
