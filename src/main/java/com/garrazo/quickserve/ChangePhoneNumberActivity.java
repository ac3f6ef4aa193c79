/*
 * Changes the signed-in user's phone number through SMS verification. The first tap on the verify
 * button checks the number and asks PhoneAuthProvider to send a code. onCodeSent stores the
 * verification id, shows the code field and sets verificationInProgress, so the next tap verifies
 * the typed code instead. A typed code or an auto-detected SMS code becomes a credential for
 * updatePhoneNumber. On success, the new number is saved under Users/<role>/<uid>, and copies in
 * posts, product posts and All_Users are then updated. The role comes from the "currentUser"
 * intent extra.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.concurrent.TimeUnit;

public class ChangePhoneNumberActivity extends AppCompatActivity {
    @BindView(R.id.btnVerifyNum)
    Button btnVerify;
    @BindView(R.id.countryCode)
    CountryCodePicker countryCodePicker;
    @BindView(R.id.edtNumber)
    MaterialEditText userPhoneNumber;
    @BindView(R.id.edtVerificationCode)
    MaterialEditText userCodeInput;
    @BindView(R.id.progress_dialog)
    ProgressBar progressBar;

    /**
     * Assigned only after updatePhoneNumber succeeds, and the three follow-up update methods rely
     * on it being set by then.
     */
    String userId;

    PhoneAuthProvider.ForceResendingToken token;
    String currentUser;

    /**
     * Set by onCodeSent; verifyCode pairs it with the SMS code, so verifying before a code has
     * been sent has no id to use.
     */
    String mVerificationId;

    DatabaseReference userPhoneNumberReference;

    /**
     * Chooses what the verify button does: false sends a code, true checks the typed code; it
     * becomes true only in onCodeSent.
     */
    Boolean verificationInProgress = false;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks
            = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            String code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                verifyCode(code);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error) + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(id, forceResendingToken);

            mVerificationId = id;
            token = forceResendingToken;
            progressBar.setVisibility(View.INVISIBLE);
            userCodeInput.setVisibility(View.VISIBLE);
            btnVerify.setText(R.string.verify);

            verificationInProgress = true;
        }

        @Override
        public void onCodeAutoRetrievalTimeOut(String verificationId) {
            super.onCodeAutoRetrievalTimeOut(verificationId);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);

        ButterKnife.bind(this);

        //Initializing Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.change_phone_number));

        //getting extra message about current user
        Intent intent = getIntent();
        // Names the child of Users that holds this user's record; when it is empty, a successful
        // phone update writes nothing to the database.
        currentUser = intent.getStringExtra("currentUser");
    }

    /**
     * One handler serves both stages, using verificationInProgress to pick between sending a code
     * and checking the entered one.
     */
    public void setClicks(View view) {
        if (view.getId() == R.id.btnVerifyNum) {
            if (!verificationInProgress) {
                if (validatePhoneNumber()) {
                    progressBar.setVisibility(View.VISIBLE);

                    // The number is plain concatenation, so country code "1" with typed " 5550100
                    // " gives "+15550100"; the typed text is used as entered apart from trimming.
                    String phone = "+" + countryCodePicker.getSelectedCountryCode().toString() + userPhoneNumber.getText().toString().trim();
                    sendVerificationCodeToUser(phone);
                }
            } else {
                if (validateCodeInput()) {
                    progressBar.setVisibility(View.VISIBLE);
                    String code = userCodeInput.getText().toString().trim();
                    verifyCode(code);
                }
            }
        }
    }

    /**
     * Only checks for emptiness; the format is left to Firebase, whose rejection arrives through
     * onVerificationFailed.
     */
    private boolean validatePhoneNumber() {
        if (userPhoneNumber.getText().toString().trim().isEmpty()) {
            userPhoneNumber.setError(getResources().getString(R.string.please_enter_phone_number));
            return false;
        } else {
            userPhoneNumber.setError(null);
            return true;
        }
    }

    /**
     * After trimming, the code must be exactly six characters: "12345" is rejected and "123456" is
     * accepted; the characters themselves are not checked.
     */
    private boolean validateCodeInput() {
        String code = userCodeInput.getText().toString().trim();

        if (code.isEmpty()) {
            userCodeInput.setError(getResources().getString(R.string.enter_verification_code));
            return false;
        } else if (code.length() != 6) {
            userCodeInput.setError(getResources().getString(R.string.invalid_verification_code));
            return false;
        }

        userCodeInput.setError("");
        return true;
    }

    /**
     * Waits up to 60 seconds for automatic code retrieval and delivers the callbacks on the main
     * thread, so they can update views directly.
     */
    private void sendVerificationCodeToUser(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallbacks
        );
    }

    void verifyCode(String code) {
        progressBar.setVisibility(View.INVISIBLE);

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);

        updateUserWithCredentials(credential);
    }

    /**
     * On success, the number saved is rebuilt from the picker and text field as they are when the
     * task completes.
     */
    private void updateUserWithCredentials(PhoneAuthCredential credential) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getPhoneNumber();

        user.updatePhoneNumber(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (task.isSuccessful()) {
                            String newPhoneNumber = "+" + countryCodePicker.getSelectedCountryCode().toString() + userPhoneNumber.getText().toString().trim();

                            //Updating the user phone number in the firebase database
                            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

                            // When currentUser is empty, nothing is written and the activity stays
                            // open even though the auth number has changed.
                            if (!currentUser.isEmpty()) {
                                userPhoneNumberReference = FirebaseDatabase.getInstance().getReference()
                                        .child("Users")
                                        .child(currentUser)
                                        .child(userId)
                                        .child("phoneNumber");

                                userPhoneNumberReference.setValue(newPhoneNumber)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // The copies are refreshed only after the main
                                                // record is written; they run without waiting, and
                                                // the activity finishes straight away.
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_updated_successfully), Toast.LENGTH_SHORT).show();

                                                    updateUserPhoneNumberForAllPost( newPhoneNumber);
                                                    updateUserPhoneNumberForAllProductPost( newPhoneNumber);

                                                    //updating the phone number in the allUsers section
                                                    updateUserPhoneForAllUsersDb(newPhoneNumber);
                                                    finish();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }


                        } else {
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //This method will update the user phone number in the All_Users
    private void updateUserPhoneForAllUsersDb(String phone) {
        FirebaseDatabase.getInstance().getReference()
                .child("Users")
                .child("All_Users")
                .child(userId)
                .child("phoneNumber")
                .setValue(phone);
    }

    //This method will update the user phone number in the Customer_Post_Request
    private void updateUserPhoneNumberForAllPost(final String phoneNumber) {
        FirebaseDatabase.getInstance().getReference().child("Customer_Post_Request")
                .orderByChild("userId").equalTo(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            //Getting the post key
                            String postKey = dataSnapshot1.getKey();

                            // dataSnapshot.getRef() is the queried parent node, so adding the
                            // child key addresses the individual post.
                            dataSnapshot.getRef().child(postKey).child("userPhoneNumber").setValue(phoneNumber);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    //This method will update the user phone number in the Product_Post section
    private void updateUserPhoneNumberForAllProductPost(final String phoneNumber) {
        FirebaseDatabase.getInstance().getReference().child("Product_Post")
                .orderByChild("userId").equalTo(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                //Getting the post key
                                String postKey = dataSnapshot1.getKey();

                                dataSnapshot.getRef().child(postKey).child("userPhoneNumber").setValue(phoneNumber);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }
}
