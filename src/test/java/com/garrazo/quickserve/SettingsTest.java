package com.garrazo.quickserve;

import static com.garrazo.quickserve.Screens.click;
import static com.garrazo.quickserve.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String STORE = "play.google.com/store/apps/details?id=com.garrazo.quickserve";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static void assertOpens(SettingsActivity activity, int button, Class<?> screen, String role) {
        click(activity, button);
        Intent intent = next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(role, intent.getStringExtra("currentUser"));
    }

    private static void assertWebsite(SettingsActivity activity, int button, int title, String url) {
        click(activity, button);
        Intent intent = next(activity);
        assertEquals(OpenWebsiteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(title), intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("webUrl"));
    }

    private static void logout(SettingsActivity activity) {
        click(activity, R.id.logout);
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent welcome = next(activity);
        assertEquals(WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, welcome.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customerButtonsOpenTheirScreens() {
        Screens.user("Customers", "Carla");
        SettingsActivity activity = Screens.start(SettingsActivity.class, null);

        assertEquals(View.GONE, activity.findViewById(R.id.changeServices).getVisibility());
        assertOpens(activity, R.id.changePassword, ChangePasswordActivity.class, null);
        assertOpens(activity, R.id.changePhoneNumber, ChangePhoneNumberActivity.class, "Customers");
        assertOpens(activity, R.id.changeName, ChangeNameActivity.class, "Customers");
        assertOpens(activity, R.id.changeEmail, ChangeEmailActivity.class, "Customers");
        assertOpens(activity, R.id.contactUs, ContactUsActivity.class, null);
        assertWebsite(activity, R.id.termsOfService, R.string.terms_of_service, "https://service-app.example/terms/");
        assertWebsite(activity, R.id.privacyPolicy, R.string.privacy_policy, "https://service-app.example/privacy/");
        assertWebsite(activity, R.id.supportCenter, R.string.customer_support_center,
                "https://service-app.example/customer-support-center/");

        click(activity, R.id.rateApp);
        assertEquals("market://details?id=com.garrazo.quickserve", next(activity).getDataString());
        shadowOf(activity.getApplication()).checkActivities(true); // no store app answers now, a browser does
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + STORE)),
                ShadowResolveInfo.newResolveInfo("Browser", "browser.example", "browser.example.Main"));
        click(activity, R.id.rateApp);
        assertEquals("http://" + STORE, next(activity).getDataString());
        shadowOf(activity.getApplication()).checkActivities(false);

        click(activity, R.id.shareApp);
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(
                R.string.getting_access_to_basic_services_has_never_been_easier_with_the_quickServe_app)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        click(activity, R.id.logout);
        Screens.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        logout(activity);
    }

    @Test
    public void providerPicksServicesAndLogsOutOfAvailability() {
        String uid = Screens.user("Service_Providers", "Paul");
        TestSupport.put("ServiceList", Arrays.asList("Plumbing", "Cleaning", "Painting"));
        new GeoFire(FirebaseDatabase.getInstance().getReference("Service_Providers_Available")).setLocation(uid, new GeoLocation(4.05, 9.7));
        SettingsActivity activity = Screens.start(SettingsActivity.class, null);
        assertWebsite(activity, R.id.supportCenter, R.string.service_provider_support_center,
                "https://service-app.example/service-provider-support-center/");

        click(activity, R.id.changeServices);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(2), 2, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Painting", "Plumbing"), TestSupport.get("Users/Service_Providers/" + uid + "/services"));

        assertNotNull(TestSupport.get("Service_Providers_Available/" + uid));
        logout(activity);
        assertNull(TestSupport.get("Service_Providers_Available/" + uid));
    }
}
