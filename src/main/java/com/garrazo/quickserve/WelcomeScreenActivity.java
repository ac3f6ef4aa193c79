/*
 * The entry screen decides whether a signed-in user can go straight to MainActivity or must see
 * the login and sign-up options. The welcome layout starts hidden. An auth listener, added in
 * onStart and removed in onStop, checks for a user with both an email and a phone number. For such
 * a user, checkCurrentUser picks the "Customers" or "Service_Providers" branch.
 * checkUserPhoneNumber then looks for a stored phone number there. If one is found, MainActivity
 * opens with that role; otherwise the welcome layout appears. Without a network at creation, no
 * listener is made and a blocking dialog closes the screen.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WelcomeScreenActivity extends AppCompatActivity {
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.btnSignUp)
    Button btnSignUp;
    @BindView(R.id.welcomeLayout)
    RelativeLayout mWelcomeLayout;
    @BindView(R.id.termsOfService)
    TextView termsOfService;

    /**
     * dialog holds the sign-up dialog so its button handlers can dismiss it. internetDialog is the
     * no-connection dialog.
     */
    AlertDialog dialog, internetDialog;
    private FirebaseAuth mAuth;
    /**
     * customerOrServiceProvider is set by checkCurrentUser. It is used both as a database path
     * segment and as the "currentUser" extra for MainActivity.
     */
    String userId = "", customerOrServiceProvider = "";
    /**
     * Stays null when there was no connection in onCreate, which is why onStart and onStop check
     * it.
     */
    private FirebaseAuth.AuthStateListener firebaseAuthListener;
    /**
     * Shown across the two chained database reads, and dismissed by whichever callback ends the
     * chain.
     */
    private SpotsDialog waitingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies ViewPump's inflation interceptors to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        ButterKnife.bind(this);
        mAuth = FirebaseAuth.getInstance();
        waitingDialog = new SpotsDialog(this);
        // Hidden until the auth and database checks decide whether this screen is needed at all.
        mWelcomeLayout.setVisibility(View.INVISIBLE);

        // Starts the OnAppKilled service each time this screen is created.
        startService(new Intent(this, OnAppKilled.class));

        checkConnection();
        // The listener only exists when a network was present here. Otherwise onStart registers
        // nothing and the dialog below is the only way out.
        if (checkConnection()){
            firebaseAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    // Any missing piece shows the welcome screen. For example, a user signed in by
                    // phone but with no email is treated as not signed in.
                    if (currentUser == null || currentUser.getEmail() == null || currentUser.getPhoneNumber() == null){
                        mWelcomeLayout.setVisibility(View.VISIBLE);
                    }else {
                        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        // Blocks the screen until checkUserPhoneNumber or an onCancelled callback
                        // dismisses it.
                        waitingDialog.show();
                        checkCurrentUser();
                    }
                }
            };
        }else {
            showInternetConnectionUnavailableDialog();
        }
    }

    /**
     * Handles clicks by view id. Login and sign-up run only with a network, while the terms link
     * opens OpenWebsiteActivity regardless.
     */
    public void setClicks(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                if (checkConnection())
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                break;

            case R.id.btnSignUp:
                if (checkConnection())
                    showSignUpDialog();
                break;

            case R.id.termsOfService:
                Intent downloadIntent = new Intent(WelcomeScreenActivity.this, OpenWebsiteActivity.class);
                downloadIntent.putExtra("title", getResources().getString(R.string.terms_of_service));
                downloadIntent.putExtra("webUrl", "https://www.company.example/terms-of-service/");
                startActivity(downloadIntent);
                break;
        }
    }

    /**
     * Offers the two account types. Each opens PhoneVerificationActivity with a "USER" extra of
     * "Customer" or "ServiceProvider"; these differ from the database branch names used below.
     */
    private void showSignUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.user_choice_dialog, null);
        Button btnCustomer, btnServiceProvider;
        btnCustomer = view.findViewById(R.id.btn_customer);
        btnServiceProvider = view.findViewById(R.id.btn_serviceProvider);
        builder.setCancelable(true);
        btnCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeScreenActivity.this, PhoneVerificationActivity.class);
                intent.putExtra("USER", "Customer");
                startActivity(intent);
                // dialog is already assigned by builder.show() before any button can be clicked.
                dialog.dismiss();
            }
        });
        btnServiceProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(WelcomeScreenActivity.this, PhoneVerificationActivity.class);
                    intent.putExtra("USER", "ServiceProvider");
                    startActivity(intent);
                    dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.show();
    }

    private void showInternetConnectionUnavailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.internet_connection_unavailable);
        builder.setMessage(R.string.you_need_internet_connection_to_proceed);
        // Not cancelable, so OK is the only way out, and it closes the activity.
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                internetDialog.dismiss();
                finish();
            }
        });

        internetDialog = builder.create();
        internetDialog.show();
    }

    /**
     * Only checks that the system reports an active network; it does not call isConnected or test
     * whether the network can be reached.
     */
    public boolean checkConnection() {
        //check for Internet Connectivity
        NetworkInfo info = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean result = info != null;
        if (result){
            return true;
        }else {
            return false;

        }
    }

    public void checkCurrentUser(){
        if (userId != null){
            DatabaseReference userData = FirebaseDatabase.getInstance().getReference();
            // The role is decided by whether Users/Customers/<uid>/fullNames has a value. Any
            // other outcome, including a missing record, selects "Service_Providers" without
            // reading that branch.
            userData.child("Users")
                    .child("Customers")
                    .child(userId)
                    .child("fullNames")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                           if (dataSnapshot.getValue() != null){
                               customerOrServiceProvider = "Customers";
                           }else {
                               customerOrServiceProvider = "Service_Providers";
                           }

                           // Runs only after the role is known, because the phone-number path
                           // depends on it.
                           checkUserPhoneNumber();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            waitingDialog.dismiss();
                            mWelcomeLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(WelcomeScreenActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void checkUserPhoneNumber() {
        DatabaseReference userData = FirebaseDatabase.getInstance().getReference();
        Query query = userData.child("Users")
                .child(customerOrServiceProvider)
                .child(userId)
                .child("phoneNumber");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                waitingDialog.dismiss();
                // A stored phone number counts as a completed registration. finish() removes this
                // screen, so Back does not return to it.
                if (dataSnapshot.exists()){
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("currentUser", customerOrServiceProvider);
                    startActivity(intent);
                    finish();
                }else {
                    mWelcomeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                waitingDialog.dismiss();
                mWelcomeLayout.setVisibility(View.VISIBLE);
                Toast.makeText(WelcomeScreenActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Firebase calls an AuthStateListener right after it is added with the current state,
        // which is what starts the user check on each start.
        if (firebaseAuthListener != null){
            mAuth.addAuthStateListener(firebaseAuthListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener on stop prevents navigation while the screen is hidden. Adding it
        // again in onStart repeats the check.
        if (firebaseAuthListener != null){
            mAuth.removeAuthStateListener(firebaseAuthListener);
        }
    }
}
