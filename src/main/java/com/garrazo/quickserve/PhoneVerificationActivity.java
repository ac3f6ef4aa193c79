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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.concurrent.TimeUnit;

/**
 * First step of sign-up: verifies the user's phone number by SMS code and signs him in with it, then
 * opens the sign-up form of the chosen role (extra "USER": "Customer" or "ServiceProvider").
 */
public class PhoneVerificationActivity extends AppCompatActivity {
    Button btnVerify;
    CountryCodePicker countryCodePicker;
    MaterialEditText userPhoneNumber;
    MaterialEditText userCodeInput;
    ProgressBar progressBar;

    String user;
    String phoneNumber;
    String mVerificationId;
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
            progressBar.setVisibility(View.INVISIBLE);
            userCodeInput.setVisibility(View.VISIBLE);
            btnVerify.setText(R.string.verify);

            verificationInProgress = true;
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same screen as ChangePhoneNumberActivity: country code, number, then code.
        setContentView(R.layout.activity_change_phone_number);
        btnVerify = findViewById(R.id.btnVerifyNum);
        countryCodePicker = findViewById(R.id.countryCode);
        userPhoneNumber = findViewById(R.id.edtNumber);
        userCodeInput = findViewById(R.id.edtVerificationCode);
        progressBar = findViewById(R.id.progress_dialog);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.verify_phone_number);

        user = getIntent().getStringExtra("USER");
    }

    public void setClicks(View view) {
        if (view.getId() == R.id.btnVerifyNum) {
            if (!verificationInProgress) {
                if (userPhoneNumber.getText().toString().trim().isEmpty()) {
                    userPhoneNumber.setError(getResources().getString(R.string.please_enter_phone_number));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    phoneNumber = "+" + countryCodePicker.getSelectedCountryCode() + userPhoneNumber.getText().toString().trim();
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS,
                            TaskExecutors.MAIN_THREAD, mCallbacks);
                }
            } else if (validateCodeInput()) {
                progressBar.setVisibility(View.VISIBLE);
                verifyCode(userCodeInput.getText().toString().trim());
            }
        }
    }

    private boolean validateCodeInput() {
        String code = userCodeInput.getText().toString().trim();

        if (code.isEmpty()) {
            userCodeInput.setError(getResources().getString(R.string.enter_verification_code));
            return false;
        } else if (code.length() != 6) {
            userCodeInput.setError(getResources().getString(R.string.invalid_verification_code));
            return false;
        }

        userCodeInput.setError(null);
        return true;
    }

    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);

        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (task.isSuccessful()) {
                            Class<?> signUp = "ServiceProvider".equals(user) ? ServiceProviderSignUp.class : CustomerSignUp.class;
                            Intent intent = new Intent(PhoneVerificationActivity.this, signUp);
                            intent.putExtra("phoneNumber", phoneNumber);
                            startActivity(intent);
                            finish();
                        } else {
                            userCodeInput.setError(task.getException().getMessage());
                        }
                    }
                });
    }
}
