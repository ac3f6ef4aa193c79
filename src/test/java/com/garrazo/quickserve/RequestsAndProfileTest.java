package com.garrazo.quickserve;

import static com.garrazo.quickserve.Screens.next;
import static com.garrazo.quickserve.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestsAndProfileTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** MainActivity for that role, on that bottom-navigation tab. */
    private static MainActivity tab(String role, int item) {
        MainActivity activity = Screens.start(MainActivity.class, role);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(item);
        TestSupport.idle();
        return activity;
    }

    private static String firstRowPhone(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.postRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        return ((TextView) list.getChildAt(0).findViewById(R.id.userPhoneNumber)).getText().toString();
    }

    @Test
    public void providerRequestsTabListsHisOwnRequestsOrTheEmptyLayout() {
        String uid = Screens.user("Service_Providers", "Paul");
        Screens.post("Customer_Post_Request/a", uid, "+237600000001");
        Screens.post("Customer_Post_Request/b", "someoneElse", "+237600000002");
        MainActivity activity = tab("Service_Providers", R.id.nav_request);

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(activity.getString(R.string.my_requests), tabs.getTabAt(0).getText().toString());
        assertEquals("+237600000001", firstRowPhone(activity));

        TestSupport.put("Customer_Post_Request/a", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoRequestLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.postRecyclerView).getVisibility());
    }

    @Test
    public void customerRequestsTabListsHisOwnRequests() {
        String uid = Screens.user("Customers", "Carla");
        Screens.post("Customer_Post_Request/a", "someoneElse", "+237600000002");
        Screens.post("Customer_Post_Request/b", uid, "+237600000003");
        assertEquals("+237600000003", firstRowPhone(tab("Customers", R.id.nav_request)));
    }

    @Test
    public void profileTabShowsTheRecordAndOpensSettings() {
        Screens.user("Customers", "Carla");
        MainActivity activity = tab("Customers", R.id.nav_profile);

        assertEquals("Carla", text(activity, R.id.userName));
        assertEquals("+237611111111", text(activity, R.id.userPhone));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getEmail(), text(activity, R.id.userEmail));
        ImageView picture = activity.findViewById(R.id.profile_image);
        assertEquals(R.drawable.ic_boy, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.btnChangePicture).getVisibility());
        Screens.click(activity, R.id.btnSettings);
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void providerProfileOpensChangePicture() {
        Screens.user("Service_Providers", "Paul");
        MainActivity activity = tab("Service_Providers", R.id.nav_profile);

        assertEquals("Paul", text(activity, R.id.userName));
        Screens.click(activity, R.id.btnChangePicture);
        Intent intent = next(activity);
        assertEquals(ChangeServiceProviderProfilePicture.class.getName(), intent.getComponent().getClassName());
    }
}
