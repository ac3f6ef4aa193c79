/*
 * Exercises MainActivity's bottom navigation, its token and presence writes, its back handling and
 * its rate prompt. Each test starts from reset and a fresh sign-up. Most open the activity through
 * ProviderMapTest.open with a role of Service_Providers or Customers, and the role decides which
 * tab screens are expected. The tab helper clicks a navigation item, settles the looper, and
 * requires the primary navigation fragment to be of the expected class and the only visible
 * fragment. Keeping tabs is checked by identity, so a revisited tab must return the same fragment
 * instance.
 */
package com.garrazo.quickserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrazo.quickserve.Fragments.ChatsFragment;
import com.garrazo.quickserve.Fragments.CustomerMapFragment;
import com.garrazo.quickserve.Fragments.CustomerProcessingRequestFragment;
import com.garrazo.quickserve.Fragments.CustomerProfileFragment;
import com.garrazo.quickserve.Fragments.ProductHomeFragment;
import com.garrazo.quickserve.Fragments.ServiceProviderMapFragment;
import com.garrazo.quickserve.Fragments.ServiceProviderProfileFragment;
import com.garrazo.quickserve.Fragments.ServiceProviderRequestHome;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context, used for string resources and intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Id from signUp; every database path checked below is keyed by it.
     */
    private String uid;
    /**
     * Set by the tests that call tab(), which reads this activity's views and fragment manager.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signUp(null, null);
    }

    /** Taps the tab and checks that the screen shown is the one expected, the only one shown. */
    private Fragment tab(int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment shown = fm.getPrimaryNavigationFragment();
        assertEquals(screen, shown.getClass());
        // Each fragment the manager holds is checked, so exactly the shown one is visible and the
        // others are merely hidden.
        for (Fragment f : fm.getFragments()) assertEquals(f == shown, f.isVisible());
        return shown;
    }

    @Test
    public void providerTabsShowTheProviderScreensAndKeepThem() {
        TestSupport.put("Users/Service_Providers/" + uid + "/fullNames", "Paul Provider");
        activity = ProviderMapTest.open("Service_Providers");
        assertEquals(ServiceProviderMapFragment.class, activity.getSupportFragmentManager().getPrimaryNavigationFragment().getClass());
        Fragment chats = tab(R.id.nav_chats, ChatsFragment.class);
        tab(R.id.nav_product, ProductHomeFragment.class);
        tab(R.id.nav_request, ServiceProviderRequestHome.class);
        tab(R.id.nav_profile, ServiceProviderProfileFragment.class);
        tab(R.id.navigation_home, ServiceProviderMapFragment.class);
        // After all five tabs, chats returns the same object, and the manager holds exactly five
        // fragments, one per tab, so switching reuses screens instead of adding them.
        assertSame(chats, tab(R.id.nav_chats, ChatsFragment.class));
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void customerTabsShowTheCustomerScreensAndMapAtHisLocation() {
        TestSupport.put("Users/Customers/" + uid + "/fullNames", "Carl Customer");
        // Permission and position are set before opening, so the customer map can centre on 3.87,
        // 11.52 when it starts.
        ProviderMapTest.grantLocation();
        ProviderMapTest.moveTo(3.87, 11.52);
        activity = ProviderMapTest.open("Customers");
        Fragment home = activity.getSupportFragmentManager().getPrimaryNavigationFragment();
        assertEquals(CustomerMapFragment.class, home.getClass());
        assertEquals(new LatLng(3.87, 11.52), ProviderMapTest.mapOf(home).getCameraPosition().target);
        tab(R.id.nav_request, CustomerProcessingRequestFragment.class);
        tab(R.id.nav_profile, CustomerProfileFragment.class);
        // The home map is still the same instance after the visits to the other tabs.
        assertSame(home, tab(R.id.navigation_home, CustomerMapFragment.class));
    }

    @Test
    public void tokenAndStatusAreSaved() {
        // Built directly rather than through ProviderMapTest.open, so the controller is kept for
        // the pause, stop, start and resume calls below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("currentUser", "Service_Providers")).setup();
        TestSupport.idle();
        // The expected token is whatever the instance-id API returns; it must appear under Tokens,
        // under the role node and under All_Users.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, TestSupport.get("Tokens/" + uid + "/token"));
        assertEquals(token, TestSupport.get("Users/Service_Providers/" + uid + "/userToken"));
        assertEquals(token, TestSupport.get("Users/All_Users/" + uid + "/userToken"));
        assertEquals("online", TestSupport.get("Users/All_Users/" + uid + "/status"));
        controller.pause().stop();
        TestSupport.idle();
        // After pause and stop, "online" must give way to exactly 13 digits, the length of a
        // current millisecond timestamp such as System.currentTimeMillis returns.
        assertTrue(((String) TestSupport.get("Users/All_Users/" + uid + "/status")).matches("\\d{13}"));
        // No idle follows, so "online" must be back as soon as resume returns.
        controller.start().resume();
        assertEquals("online", TestSupport.get("Users/All_Users/" + uid + "/status"));
    }

    @Test
    public void withoutTheRoleExtraTheTokenGoesToAllUsersOnly() {
        // No currentUser extra, so the role is null.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        TestSupport.idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestSupport.get("Users/All_Users/" + uid + "/userToken"));
        // Joining a null role into the path would give Users/null; nothing may be written there.
        assertNull(TestSupport.get("Users/null"));
    }

    @Test
    public void backGoesHomeThenExitsWhenPressedAgainWithinTwoSeconds() throws InterruptedException {
        activity = ProviderMapTest.open("Service_Providers");
        tab(R.id.nav_chats, ChatsFragment.class);
        // From a non-home tab, the first back press selects the home item, shows the home screen
        // and shows the press-again toast.
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(app.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.navigation_home, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
        assertEquals(ServiceProviderMapFragment.class, activity.getSupportFragmentManager().getPrimaryNavigationFragment().getClass());
        // 2100 ms is past the two-second window, so the next press acts as a first press again: a
        // second toast, a count of 2, and no finish.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // Pressed again at once, inside the window, the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsOnTheFifthLaunchAfterAWeek() throws Exception {
        // AppRate keeps its context in a private field named context; reflection reads it from the
        // instance that clearSettingsParam returns, to reach the library's own preferences file.
        Field context = AppRate.class.getDeclaredField("context");
        context.setAccessible(true);
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences rate = ((Context) context.get(AppRate.with(app).clearSettingsParam())).getSharedPreferences("android_rate_pref_file", 0);
        ProviderMapTest.open("Service_Providers");
        // A single open counts as one launch, and no dialog shows yet.
        assertEquals(1, rate.getInt("android_rate_launch_times", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // The install date moves back 8 × 86,400,000 = 691,200,000 ms, eight days, more than the
        // week the test expects.
        rate.edit().putLong("android_rate_install_date", System.currentTimeMillis() - 8 * 86400000L).commit();
        // Launches two to four still show no dialog even with the old install date, so the launch
        // count also holds it back.
        for (int i = 2; i <= 4; i++) ProviderMapTest.open("Service_Providers");
        assertNull(ShadowDialog.getLatestDialog());
        // The fifth launch shows the rate dialog, checked by its title resource.
        ProviderMapTest.open("Service_Providers");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(hotchemi.android.rate.R.string.rate_dialog_title), shadowOf(dialog).getTitle());
        AppRate.with(app).clearSettingsParam();
    }
}
