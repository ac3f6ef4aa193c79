/*
 * Reuses ChangePhoneNumberActivity's screen, code sending and fields, and overrides only the title
 * and what happens to the entered code. Here the code signs the user in, and the full phone number
 * is passed to the sign-up form.
 */
package com.garrazo.quickserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;

/**
 * First step of sign-up, on ChangePhoneNumberActivity's screen: the SMS code signs the user in with
 * his phone number, then the sign-up form of the chosen role opens (extra "USER": "Customer" or
 * "ServiceProvider") with extra "phoneNumber".
 */
public class PhoneVerificationActivity extends ChangePhoneNumberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so this title replaces whatever the parent set.
        getSupportActionBar().setTitle(R.string.verify_phone_number);
    }

    @Override
    void verifyCode(String code) {
        progressBar.setVisibility(View.INVISIBLE);

        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(mVerificationId, code))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Any value other than exactly "ServiceProvider", including a missing
                            // extra, leads to CustomerSignUp.
                            boolean provider = "ServiceProvider".equals(getIntent().getStringExtra("USER"));
                            Intent intent = new Intent(PhoneVerificationActivity.this, provider ? ServiceProviderSignUp.class : CustomerSignUp.class);
                            // Built from the picker's country code and the typed number; code 237
                            // and 612345678 give +237612345678.
                            intent.putExtra("phoneNumber", "+" + countryCodePicker.getSelectedCountryCode() + userPhoneNumber.getText().toString().trim());
                            startActivity(intent);
                            // finish() removes this screen, so pressing back on the sign-up form
                            // does not return to verification.
                            finish();
                        } else {
                            userCodeInput.setError(task.getException().getMessage());
                        }
                    }
                });
    }
}
