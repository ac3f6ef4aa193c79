/*
 * Runs the settings screen: setClicks routes button clicks by view id to other screens, web pages,
 * the store, a share chooser, a services multi-choice dialog or a logout confirmation. onCreate
 * binds the buttons, attaches a live Firebase listener that keeps serviceList and the parallel
 * checkedServiceItems array in step with the ServiceList node, and starts a one-time read that
 * decides whether the user is a customer or a service provider. That role string stays empty until
 * the read returns, and it picks the support page, the extra passed to the change screens and the
 * logout path. onDestroy detaches the listener that getServicesList attached.
 */
package com.garrazo.quickserve;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.geofire.GeoFire;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {
    FirebaseAuth mAuth;
    private AlertDialog logoutDialog;
    Intent intent;
    /**
     * Empty until the checkCurrentUser callback sets Customers or Service_Providers, which are
     * also child names under Users; until then support opens the provider page and logout OK only
     * closes its dialog.
     */
    String customerOrServiceProvider = "";
    /**
     * Dialog row labels refilled by the ServiceList listener; index i here matches
     * checkedServiceItems[i].
     */
    ArrayList<String> serviceList;
    /**
     * Indices of ticked rows in the order they were ticked, each held once.
     */
    ArrayList<Integer> mServiceItems = new ArrayList<>();
    /**
     * Tick flags per row, given to the dialog, which writes clicks back into this array, so ticks
     * persist between openings until cleared or until the list reloads; length 0 until the first
     * data arrives.
     */
    boolean[] checkedServiceItems = new boolean[0];
    String userId = "";
    private DatabaseReference serviceListRef;
    /**
     * Kept so onDestroy removes exactly this listener.
     */
    private ValueEventListener serviceListListener;
    /**
     * Service names written to the provider's services node, built from mServiceItems when OK is
     * pressed.
     */
    ArrayList<String> servicesProvided = new ArrayList<>();

    @BindView(R.id.changePassword)
    Button changePassword;
    @BindView(R.id.changeServices)
    Button changeServices;
    @BindView(R.id.changePhoneNumber)
    Button btnChangePhoneNumber;
    @BindView(R.id.changeName)
    Button btnChangeName;
    @BindView(R.id.changeEmail)
    Button btnChangeEmail;
    @BindView(R.id.termsOfService)
    Button termsOfService;
    @BindView(R.id.privacyPolicy)
    Button privacyPolicy;
    @BindView(R.id.rateApp)
    Button rateApp;
    @BindView(R.id.supportCenter)
    Button supportCenter;
    @BindView(R.id.shareApp)
    Button shareApp;
    @BindView(R.id.logout)
    Button logout;
    @BindView(R.id.contactUs)
    Button contactUs;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors act on each view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Has to follow setContentView so the annotated buttons exist, and precede
        // checkCurrentUser because its callback changes the visibility of changeServices.
        ButterKnife.bind(this);

        // Requires a signed-in user, since the id is read straight from the current user.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mAuth = FirebaseAuth.getInstance();

        serviceList = new ArrayList<>();

        // The services dialog shows no rows if it is opened before the first data from this
        // listener arrives.
        getServicesList();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow just closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkCurrentUser();
    }

    /**
     * The listener stays attached until onDestroy and fires for each change under ServiceList,
     * refilling the list. Each child's string value becomes one dialog row, in child order.
     */
    private void getServicesList() {
        serviceListRef = FirebaseDatabase.getInstance().getReference().child("ServiceList");
        serviceListListener = serviceListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                serviceList.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // Each child's value is turned into its string form, so non-string values
                        // appear as text rows.
                        serviceList.add(ds.getValue().toString());
                    }
                }

                // Reallocating keeps the flag array exactly as long as the row list, which
                // setMultiChoiceItems needs, and drops earlier ticks; a list that grows from 3 to
                // 4 services gives four unticked rows.
                checkedServiceItems = new boolean[serviceList.size()];
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(SettingsActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Depends on getServicesList having run in onCreate, because both fields are set there.
        serviceListRef.removeEventListener(serviceListListener);
    }

    /**
     * Click handler for the settings buttons, dispatching on the clicked view's id; the
     * role-dependent cases read customerOrServiceProvider at click time.
     */
    public void setClicks(View view) {
        switch (view.getId()) {
            case R.id.changePassword:
                startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
                break;
            case R.id.changeServices:
                AlertDialog.Builder servicesAlert = new AlertDialog.Builder(this);
                servicesAlert.setTitle(R.string.select_your_service);
                // Rows and tick flags are passed together, so both must have the same length; the
                // dialog updates checkedServiceItems as rows are clicked.
                servicesAlert.setMultiChoiceItems(serviceList.toArray(new String[serviceList.size()]), checkedServiceItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // The contains check keeps each index once, even if the same row
                            // reports checked again.
                            if (!mServiceItems.contains(which)) {
                                mServiceItems.add(which);
                            }
                        } else if (mServiceItems.contains(which)) {
                            // Boxing selects remove(Object), which removes the index value itself;
                            // remove(int) would instead drop whatever sits at that position.
                            mServiceItems.remove(Integer.valueOf(which));
                        }
                    }
                });
                // Not cancelable, so the dialog closes only through one of its three buttons.
                servicesAlert.setCancelable(false);
                servicesAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = "";
                        // Walks the ticked indices in tick order; for rows [A, B, C] ticked as 2
                        // then 0, item becomes "C, A" and servicesProvided becomes [C, A].
                        for (int i = 0; i < mServiceItems.size(); i++) {
                            item = item + serviceList.get(mServiceItems.get(i));
                            servicesProvided.add(serviceList.get(mServiceItems.get(i)));
                            if (i != mServiceItems.size() - 1) {
                                item = item + ", ";
                            }
                            // The write runs once per pass with the list built so far, and each
                            // setValue replaces the whole services node, so the last pass stores
                            // the full selection.
                            FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers")
                                    .child(userId).child("services").setValue(servicesProvided).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // After a completed write the ticks and both selection lists
                                    // are reset, so the next opening starts blank.
                                    for (int j = 0; j < checkedServiceItems.length; j++) {
                                        checkedServiceItems[j] = false;
                                        mServiceItems.clear();
                                        servicesProvided.clear();
                                    }
                                }
                            });
                        }
                    }
                });
                servicesAlert.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                servicesAlert.setNeutralButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored ticks and selections; the button also closes the
                        // dialog, and the cleared flags show on the next opening.
                        for (int i = 0; i < checkedServiceItems.length; i++) {
                            checkedServiceItems[i] = false;
                            mServiceItems.clear();
                            servicesProvided.clear();
                        }
                    }
                });
                AlertDialog servicesSelect = servicesAlert.create();
                servicesSelect.show();
                break;
            case R.id.termsOfService:
                // OpenWebsiteActivity receives the page to show through the title and webUrl
                // extras.
                intent = new Intent(SettingsActivity.this, OpenWebsiteActivity.class);
                intent.putExtra("title", getResources().getString(R.string.terms_of_service));
                intent.putExtra("webUrl", "https://service-app.example/terms/");
                startActivity(intent);
                break;
            case R.id.privacyPolicy:
                intent = new Intent(SettingsActivity.this, OpenWebsiteActivity.class);
                intent.putExtra("title", getResources().getString(R.string.privacy_policy));
                intent.putExtra("webUrl", "https://service-app.example/privacy/");
                startActivity(intent);
                break;
            case R.id.rateApp:
                try {
                    // The market scheme opens a store app when one is installed; with no handler
                    // startActivity throws ActivityNotFoundException, and the catch opens the same
                    // listing over http instead.
                    Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(rateApp);
                } catch (ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            // Each change screen gets the role as the currentUser extra, which is empty if the
            // role read has not returned yet.
            case R.id.changePhoneNumber: {
                Intent intent = new Intent(SettingsActivity.this, ChangePhoneNumberActivity.class);
                intent.putExtra("currentUser", customerOrServiceProvider);
                startActivity(intent);
                break;
            }
            case R.id.changeName: {
                Intent intent = new Intent(SettingsActivity.this, ChangeNameActivity.class);
                intent.putExtra("currentUser", customerOrServiceProvider);
                startActivity(intent);
                break;
            }
            case R.id.changeEmail: {
                Intent intent = new Intent(SettingsActivity.this, ChangeEmailActivity.class);
                intent.putExtra("currentUser", customerOrServiceProvider);
                startActivity(intent);
                break;
            }
            case R.id.supportCenter:
                // Only an exact Customers match gets the customer page; Service_Providers and the
                // empty initial value both open the provider page.
                if (customerOrServiceProvider.equals("Customers")) {
                    intent = new Intent(this, OpenWebsiteActivity.class);
                    intent.putExtra("title", getString(R.string.customer_support_center));
                    intent.putExtra("webUrl", "https://service-app.example/customer-support-center/");
                    startActivity(intent);
                } else {
                    intent = new Intent(this, OpenWebsiteActivity.class);
                    intent.putExtra("title", getString(R.string.service_provider_support_center));
                    intent.putExtra("webUrl", "https://service-app.example/service-provider-support-center/");
                    startActivity(intent);
                }
                break;
            case R.id.shareApp:
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                // The shared text is the promo string with the store link on a new line; the
                // chooser lets the user pick the target app.
                String appUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
                String shareBody = getString(R.string.getting_access_to_basic_services_has_never_been_easier_with_the_quickServe_app) +
                        "\n" + appUrl;
                intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.get_the_quickservecm_app) + "\n");
                intentShare.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intentShare, getString(R.string.share_with)));
                break;
            case R.id.logout:
                AlertDialog.Builder logOutDialog = new AlertDialog.Builder(this);
                logOutDialog.setTitle(R.string.warning);
                logOutDialog.setIcon(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_warning_icon, null));
                logOutDialog.setMessage(R.string.are_you_sure_you_want_to_logout);
                logOutDialog.setCancelable(false);
                logOutDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Customers sign out directly, while providers are first removed from the
                        // available-providers location index.
                        if (customerOrServiceProvider != null) {
                            if (customerOrServiceProvider.equals("Customers")) {
                                FirebaseAuth.getInstance().signOut();
                                Intent intent = new Intent(SettingsActivity.this, WelcomeScreenActivity.class);
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                // Back cannot return to screens of the signed-out user.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else if (customerOrServiceProvider.equals("Service_Providers")) {
                                // Must come before signOut, because it reads the uid from the
                                // current user, which no longer exists after signing out.
                                disconnectServiceProvider();
                                FirebaseAuth.getInstance().signOut();
                                Intent intent = new Intent(SettingsActivity.this, WelcomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }

                        // Reaches the dialog through the field, which is assigned before show and
                        // so is set by the time a button is clicked.
                        logoutDialog.dismiss();
                    }
                });
                logOutDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutDialog.dismiss();
                    }
                });

                // Stored in a field so both button listeners can dismiss it.
                logoutDialog = logOutDialog.create();
                logoutDialog.show();
                break;
            case R.id.contactUs:
                startActivity(new Intent(SettingsActivity.this,ContactUsActivity.class));

                break;
        }
    }

    /**
     * Deletes this provider's GeoFire entry, keyed by uid, under Service_Providers_Available, so
     * location queries on that node stop finding it; nothing waits for the removal to finish.
     */
    private void disconnectServiceProvider() {
        String userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Service_Providers_Available");
        GeoFire geoFire = new GeoFire(databaseReference);
        geoFire.removeLocation(userID);
    }

    /**
     * The role is read once, when the screen opens.
     */
    public void checkCurrentUser() {
        if (userId != null) {
            // A user without a customer name entry is treated as a service provider
            FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(userId).child("fullNames")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Any non-null fullNames value marks a customer; only the provider
                            // branch makes the services button visible.
                            if (dataSnapshot.getValue() != null) {
                                customerOrServiceProvider = "Customers";
                            } else {
                                customerOrServiceProvider = "Service_Providers";
                                changeServices.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // After a failed read the role stays empty.
                            Toast.makeText(SettingsActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
