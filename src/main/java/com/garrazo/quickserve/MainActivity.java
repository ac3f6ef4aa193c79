/*
 * Hosts the signed-in user's main screen, where a bottom navigation bar switches among fragments
 * kept in one container and chosen by the user's role. onCreate starts OnAppKilled, stores the uid
 * in shared preferences, and starts an asynchronous role lookup into customerOrServiceProvider. It
 * then shows the first map fragment based on the currentUser intent extra and saves the push
 * token. Tab taps go through onNavigationItemSelected to changeFragment, which hides the current
 * fragment and shows or adds the target by tag. The activity writes an online or last-seen status
 * on resume, pause and stop, and exits only on two back presses within two seconds.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garrazo.quickserve.Fragments.ChatsFragment;
import com.garrazo.quickserve.Fragments.CustomerMapFragment;
import com.garrazo.quickserve.Fragments.CustomerProcessingRequestFragment;
import com.garrazo.quickserve.Fragments.CustomerProfileFragment;
import com.garrazo.quickserve.Fragments.ProductHomeFragment;
import com.garrazo.quickserve.Fragments.ServiceProviderMapFragment;
import com.garrazo.quickserve.Fragments.ServiceProviderProfileFragment;
import com.garrazo.quickserve.Fragments.ServiceProviderRequestHome;
import com.garrazo.quickserve.notifications.Token;

import hotchemi.android.rate.AppRate;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * customerOrServiceP is the role passed in by the login screen; customerOrServiceProvider is
     * filled later by checkCurrentUser and drives the role-dependent tabs.
     */
    String userId = "", customerOrServiceProvider = "", customerOrServiceP = "";

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is zero until the
     * first press.
     */
    private long backPressTime;
    private Toast backToast;


    BottomNavigationView navView;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startService(new Intent(this, OnAppKilled.class));

        navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(this);
        // If this selection reaches onNavigationItemSelected, the home case finds
        // customerOrServiceProvider still empty, which matches neither role, so no fragment is
        // added; the first fragment comes from the intent extra below.
        navView.setSelectedItemId(R.id.navigation_home);
        customerOrServiceP = getIntent().getStringExtra("currentUser");

        // Getting UID
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Save it in a shared Preference
        SharedPreferences.Editor editor = getSharedPreferences("SP_USER", MODE_PRIVATE).edit();
        // Stores the uid under PRESENT_USER in the private SP_USER preferences file.
        editor.putString("PRESENT_USER", userId);
        editor.apply();

        // The lookup completes asynchronously, so home, request and profile taps do nothing until
        // customerOrServiceProvider holds a role.
        checkCurrentUser();

        if (customerOrServiceP != null) {
            // Any non-null extra other than "Customers" opens the service-provider map; with no
            // extra, no fragment is shown until a tab adds one.
            if (customerOrServiceP.equals("Customers")) {
                changeFragment(new CustomerMapFragment(), CustomerMapFragment.class.getSimpleName());
                navView.setVisibility(View.VISIBLE);
            } else {
                changeFragment(new ServiceProviderMapFragment(), ServiceProviderMapFragment.class.getSimpleName());
                navView.setVisibility(View.VISIBLE);
            }
        }

        // The current instance token is saved each time this activity is created.
        String tokenPresent = FirebaseInstanceId.getInstance().getToken();
        updateToken(tokenPresent);

        //When rateDialog will appear
        AppRate.with(this)
                .setInstallDays(7)
                .setLaunchTimes(5)
                .setRemindInterval(1)
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

    }

    /**
     * Keeps one fragment per tag in fragment_container and switches by hiding and showing instead
     * of replacing. Example: home, then chats, then home: the first call adds the map fragment,
     * the second hides it and adds ChatsFragment, and the third hides chats, finds the map by tag
     * and shows it.
     */
    public void changeFragment(Fragment targetFrag, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // The primary navigation fragment marks the fragment shown last, as set at the end of each
        // call.
        Fragment active = fm.getPrimaryNavigationFragment();

        if (active != null) {
            trans.hide(active);
        }
        Fragment temp = fm.findFragmentByTag(tag);
        if (temp == null) {
            trans.add(R.id.fragment_container, targetFrag, tag);
        } else {
            trans.show(temp);
            // The existing instance becomes the primary one, and the freshly built targetFrag is
            // never attached.
            targetFrag = temp;
        }
        trans.setPrimaryNavigationFragment(targetFrag);
        trans.setReorderingAllowed(true);
        // Committing immediately lets the next call find this fragment by tag and as primary;
        // allowing state loss avoids an exception when the call comes after state has been saved.
        trans.commitNowAllowingStateLoss();
    }


    /**
     * Returns true for every item so the tapped item shows as selected, even when a role-dependent
     * case adds nothing.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home:
                // Home, request and profile depend on the role from checkCurrentUser, while
                // product and chats are the same for both roles.
                if (customerOrServiceProvider != null) {
                    if (customerOrServiceProvider.equals("Customers")) {
                        changeFragment(new CustomerMapFragment(), CustomerMapFragment.class.getSimpleName());

                    } else if (customerOrServiceProvider.equals("Service_Providers")) {
                        changeFragment(new ServiceProviderMapFragment(), ServiceProviderMapFragment.class.getSimpleName());

                    }
                }
                break;
            case R.id.nav_product:
                changeFragment(new ProductHomeFragment(), ProductHomeFragment.class.getSimpleName());
                break;
            case R.id.nav_chats:
                changeFragment(new ChatsFragment(), ChatsFragment.class.getSimpleName());
                break;
            case R.id.nav_request:
                if (customerOrServiceProvider != null) {
                    if (customerOrServiceProvider.equals("Customers")) {
                        changeFragment(new CustomerProcessingRequestFragment(), CustomerProcessingRequestFragment.class.getSimpleName());
                    } else if (customerOrServiceProvider.equals("Service_Providers")) {
                        changeFragment(new ServiceProviderRequestHome(), ServiceProviderRequestHome.class.getSimpleName());
                    }
                }

                break;
            case R.id.nav_profile:
                if (customerOrServiceProvider != null) {
                    if (customerOrServiceProvider.equals("Customers")) {
                        changeFragment(new CustomerProfileFragment(), CustomerProfileFragment.class.getSimpleName());
                    } else if (customerOrServiceProvider.equals("Service_Providers")) {
                        changeFragment(new ServiceProviderProfileFragment(), ServiceProviderProfileFragment.class.getSimpleName());
                    }
                }
                break;
            default:
        }
        return true;
    }


    public void updateToken(String token) {
        // Writes the token as a Token object under Tokens/<uid>, replacing any earlier value
        // there.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Tokens");
        Token token_1 = new Token(token);
        reference.child(userId).setValue(token_1);

        // Updating tokens in Users
        Map<String, Object> map = new HashMap<>();
        // updateChildren below merges just userToken, leaving the user's other fields untouched.
        map.put("userToken", token);
        // The path uses the role from the intent extra, not the database lookup; without the
        // extra only All_Users gets the token.
        if (customerOrServiceP != null) {
            FirebaseDatabase.getInstance().getReference("Users").child(customerOrServiceP).child(userId).updateChildren(map);
        }
        FirebaseDatabase.getInstance().getReference("Users").child("All_Users").child(userId).updateChildren(map);
    }


    //Checking Users Credentials
    public void checkCurrentUser() {

        if (userId != null) {
            DatabaseReference databaseReference;
            // Same rule as at login: a fullNames entry under Customers means customer, and
            // anything else means service provider.
            databaseReference = FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(userId).child("fullNames");
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        customerOrServiceProvider = "Customers";
                    } else {
                        customerOrServiceProvider = "Service_Providers";
                    }
                }

                // A failed read leaves customerOrServiceProvider empty, so the role-dependent tabs
                // stay inactive.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 10000 ms sets backPressTime; a second press at 11500 ms
        // satisfies 12000 > 11500 and exits, while one at 12500 ms shows the toast again and
        // restarts the window. On the very first press backPressTime is 0, so this never exits.
        if (backPressTime + 2000 > System.currentTimeMillis()) {
            // backToast is non-null here because backPressTime becomes non-zero only after a toast
            // has been made.
            backToast.cancel();
            super.onBackPressed();
            return;
        } else {
            // A first press from another tab also returns to the home tab.
            if (navView.getSelectedItemId() != R.id.navigation_home) {
                navView.setSelectedItemId(R.id.navigation_home);
            }
            backToast = Toast.makeText(getBaseContext(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT);
            backToast.show();
        }
        backPressTime = System.currentTimeMillis();
    }


    /**
     * Merges only the status field into Users/All_Users/<uid>.
     */
    private void checkUserCurrentStatus(String status) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                .getReference("Users")
                .child("All_Users")
                .child(userId);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status", status);
        databaseReference.updateChildren(hashMap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUserCurrentStatus("online");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // status holds "online" while the activity is resumed and otherwise the time in
        // milliseconds when it was left; onStop writes a fresh time after onPause.
        checkUserCurrentStatus(String.valueOf(System.currentTimeMillis()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkUserCurrentStatus(String.valueOf(System.currentTimeMillis()));
    }
}
