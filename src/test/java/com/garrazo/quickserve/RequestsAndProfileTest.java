/*
 * Tests MainActivity's requests and profile tabs for customers and providers and the provider's
 * picture-change screen, using Screens to sign up users, write posts and drive screens, and
 * TestSupport to read and write database paths. setUp resets TestSupport before each test. The
 * requests tests check that only the signed-in user's posts under Customer_Post_Request are listed
 * and that a destroyed activity no longer reacts to changes. The picture test walks through the
 * cropper's cancel, failure and success results, then checks where the upload is stored and which
 * records receive its URL.
 */
package com.garrazo.quickserve;

import static com.garrazo.quickserve.Screens.click;
import static com.garrazo.quickserve.Screens.file;
import static com.garrazo.quickserve.Screens.gallery;
import static com.garrazo.quickserve.Screens.me;
import static com.garrazo.quickserve.Screens.opens;
import static com.garrazo.quickserve.Screens.png;
import static com.garrazo.quickserve.Screens.post;
import static com.garrazo.quickserve.Screens.start;
import static com.garrazo.quickserve.Screens.str;
import static com.garrazo.quickserve.Screens.text;
import static com.garrazo.quickserve.Screens.user;
import static com.garrazo.quickserve.TestSupport.get;
import static com.garrazo.quickserve.TestSupport.put;
import static com.garrazo.quickserve.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestsAndProfileTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** MainActivity for that role, on that bottom-navigation tab. */
    private static MainActivity tab(String role, int item) {
        // start passes the role as currentUser and makes the activity visible; selecting the
        // bottom-navigation item swaps in that tab before idle settles it.
        var activity = start(MainActivity.class, role);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(item);
        TestSupport.idle();
        return activity;
    }

    private static String firstRowPhone(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.postRecyclerView);
        // Exactly one row must be listed before the first child's phone is read.
        assertEquals(1, list.getAdapter().getItemCount());
        return ((TextView) list.getChildAt(0).findViewById(R.id.userPhoneNumber)).getText().toString();
    }

    @Test
    public void providerRequestsTabListsHisOwnRequestsOrTheEmptyLayout() {
        String uid = user("Service_Providers", "Paul");
        post("Customer_Post_Request/a", uid, "+237600000001");
        post("Customer_Post_Request/b", "someoneElse", "+237600000002");
        var activity = tab("Service_Providers", R.id.nav_request);

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(str(R.string.my_requests), tabs.getTabAt(0).getText().toString());
        // Only post a, whose userId is this provider, is listed.
        assertEquals("+237600000001", firstRowPhone(activity));

        put("Customer_Post_Request/a", null);
        // Removing the last own post switches to the empty layout and hides the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoRequestLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.postRecyclerView).getVisibility());
    }

    @Test
    public void closedRequestsTabNoLongerFollowsTheRequests() {
        String uid = user("Service_Providers", "Paul");
        post("Customer_Post_Request/a", uid, "+237600000001");
        var main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("currentUser", "Service_Providers")).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_request);
        TestSupport.idle();
        // The list view is kept so its visibility can be checked after the activity is destroyed.
        View list = main.get().findViewById(R.id.postRecyclerView);
        main.pause().stop().destroy();
        put("Customer_Post_Request/a", null);
        // Still VISIBLE: after destroy nothing switches the destroyed screen to its empty layout.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void customerRequestsTabListsHisOwnRequests() {
        String uid = user("Customers", "Carla");
        post("Customer_Post_Request/a", "someoneElse", "+237600000002");
        post("Customer_Post_Request/b", uid, "+237600000003");
        assertEquals("+237600000003", firstRowPhone(tab("Customers", R.id.nav_request)));
    }

    @Test
    public void customerProfileShowsTheRecordAndOpensSettings() {
        user("Customers", "Carla");
        var activity = tab("Customers", R.id.nav_profile);

        assertEquals("Carla", text(activity, R.id.userName));
        // user() gives every account the phone +237611111111 and profileImageUrl "default", which
        // explains the phone here and the ic_boy placeholder below.
        assertEquals("+237611111111", text(activity, R.id.userPhone));
        assertEquals(me().getEmail(), text(activity, R.id.userEmail));
        ImageView picture = activity.findViewById(R.id.profile_image);
        assertEquals(R.drawable.ic_boy, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // The change-picture button is hidden for customers.
        assertEquals(View.GONE, activity.findViewById(R.id.btnChangePicture).getVisibility());
        opens(activity, R.id.btnSettings, SettingsActivity.class);
    }

    /** Waits for Glide (on its own threads) to show a loaded picture, not the placeholder. */
    private static void assertLoadsPicture(Activity activity) throws InterruptedException {
        ImageView view = activity.findViewById(R.id.profile_image);
        // Polls up to 200 times at 20 ms until the view holds a drawable not created from ic_boy.
        for (int i = 0; i < 200 && (view.getDrawable() == null
                || shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.ic_boy); i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        // -1 means the drawable was not created from a resource, so it holds the decoded picture.
        assertEquals(-1, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void providerChangesHisPictureFromTheProfile() throws Exception {
        String uid = user("Service_Providers", "Paul");
        // The provider starts with a red picture in a temporary file, which the profile must load.
        put("Users/Service_Providers/" + uid + "/profileImageUrl", file(png(Color.RED)).toString());
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            // One post by this provider and one by someone else under each path, to check below
            // that only his posts are rewritten.
            post(path + "/mine", uid, "+237611111111");
            post(path + "/other", "someoneElse", "+237622222222");
        }
        var home = tab("Service_Providers", R.id.nav_profile);
        assertEquals("Paul", text(home, R.id.userName));
        assertLoadsPicture(home);
        opens(home, R.id.btnChangePicture, ChangeServiceProviderProfilePicture.class);
        // opens only checks the Intent, so the picture screen is started here directly, with no
        // currentUser extra.
        var activity = start(ChangeServiceProviderProfilePicture.class, null);
        assertLoadsPicture(activity);

        click(activity, R.id.profile_image);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled crop leaves the upload button hidden.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.btnUpload).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no gallery app: the cropper fails
        crop(activity, crop.intent, null);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(toast().startsWith(str(R.string.error)));
        // A blue picture from the gallery, returned as a content Uri, makes the upload button
        // appear.
        crop(activity, crop.intent, gallery(png(Color.BLUE)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnUpload).getVisibility());

        // A comment by this provider on someone else's post, to check that comments are rewritten
        // as well.
        put("Product_Post/other/Comments/mine", Map.of("userId", uid, "userDp", "default"));
        put("Product_Post/other/Comments/theirs", Map.of("userId", "someoneElse", "userDp", "default"));
        click(activity, R.id.btnUpload);
        String url = (String) get("Users/Service_Providers/" + uid + "/profileImageUrl");
        File stored = new File(Uri.parse(url).getPath());
        // The upload is stored at user_images/Service_Providers/<uid>/profile_image and is not
        // empty.
        assertTrue(stored.getPath().endsWith("user_images/Service_Providers/" + uid + "/profile_image"));
        assertTrue(stored.length() > 0);
        assertEquals(url, get("Users/All_Users/" + uid + "/profileImageUrl"));
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            assertEquals(url, get(path + "/mine/userDp"));
            assertEquals("default", get(path + "/other/userDp"));
            // A post written after the upload keeps "default", so the rewrite happened once and
            // sets nothing for future posts.
            post(path + "/later", uid, "+237611111111"); // rewritten once: a later post keeps its own picture
            assertEquals("default", get(path + "/later/userDp"));
        }
        assertEquals(url, get("Product_Post/other/Comments/mine/userDp"));
        assertEquals("default", get("Product_Post/other/Comments/theirs/userDp"));
        // A finished upload closes the picture screen.
        assertTrue(activity.isFinishing());
    }

    /** Answers the cropper request as the cropper does once the gallery gave picked (null: it could not ask). */
    private static void crop(Activity activity, Intent request, Uri picked) {
        // The cropper is built from the request the screen sent, so it receives the same options.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        if (picked != null) {
            // The cropper's own started activity, its gallery request, is answered with RESULT_OK
            // and the picked Uri as data.
            shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        }
        // Whatever result code and Intent the cropper set are handed back to the screen as the
        // answer to its request.
        shadowOf(activity).receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
