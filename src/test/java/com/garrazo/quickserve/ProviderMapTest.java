/*
 * Exercises the service provider's map screen under Robolectric: the online switch, the location
 * permission flow, an assigned customer request with its pickup marker and route, accepting,
 * completing, declining and cancelling it, and what happens once the screen or app closes. setUp
 * resets TestSupport's data, starts FcmSendServer and signs up the provider before each test.
 * Helpers build state in a fixed order: grantLocation and moveTo feed the shadow location manager,
 * openMap launches MainActivity as a provider and stores its map fragment's view and GoogleMap in
 * the fields, and assign writes the records of a request. Each check runs right after a
 * TestSupport.put or a click, and reads back through TestSupport.get, the views and the map.
 */
package com.garrazo.quickserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FcmSendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProviderMapTest {
    /**
     * Used to resolve strings for the view and toast checks and to read the Location_sp shared
     * preference.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The signed-up provider's id; every database path the tests write or check is built from it.
     */
    private String uid;
    /**
     * Set by openMap; calling openMap again replaces activity, view and map with those of a newly
     * built MainActivity.
     */
    private MainActivity activity;
    private View view;
    private GoogleMap map;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Points the quickserve.fcm.url system property at the server started here; nextMessage
        // later reads what that server received.
        System.setProperty("quickserve.fcm.url", FcmSendServer.start());
        uid = TestSupport.signUp(null, null);
        TestSupport.put("Users/Service_Providers/" + uid + "/fullNames", "Paul Provider");
    }

    /**
     * Grants both fine and coarse location; without this grant the map hides the switch and shows
     * the restart alert, as locationPermissionIsAskedByTheMap checks.
     */
    static void grantLocation() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device reports this location; two seconds pass. */
    static void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The wall-clock time and the elapsed-realtime stamp are filled in because Android treats
        // a Location lacking either as incomplete.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper for two seconds runs every main-thread task due within that span,
        // including location callbacks posted by the simulated update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static MainActivity open(String role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currentUser", role);
        // setup() takes the activity through create, start and resume before idle drains the work
        // they posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    static GoogleMap mapOf(Fragment fragment) {
        // A one-element array holds the map because the lambda cannot assign a local variable; the
        // result stays null if the callback never runs during idle.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestSupport.idle();
        return map[0];
    }

    /** Whether a shown view under root has this text. */
    static boolean shows(View root, String text) {
        // A TextView leaf matches only when isShown holds, that is, when it and every ancestor are
        // visible, and its text is exactly equal.
        if (root instanceof TextView) return root.isShown() && text.equals(((TextView) root).getText().toString());
        // Children are searched depth first; a view that is neither a TextView nor a ViewGroup
        // yields false.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void openMap() {
        activity = open("Service_Providers");
        // The map fragment is found by its tag, so a change of that tag in MainActivity makes
        // fragment null here.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("ServiceProviderMapFragment");
        view = fragment.getView();
        map = mapOf(fragment);
    }

    /** Permission granted, the map open, the switch on and a first location update. */
    private void online() {
        // The order matters: the first location exists before the switch goes on, so going online
        // stores 4.05, 9.7; the later update to 4.06, 9.71 then becomes the start of any route the
        // assign tests check.
        grantLocation();
        moveTo(4.05, 9.7);
        openMap();
        click(R.id.locationSwitch);
        moveTo(4.06, 9.71);
    }

    private void click(int id) {
        // Each click is followed by idle so listeners and database callbacks finish before the
        // next assertion.
        view.findViewById(id).performClick();
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value: map("a", 1, "b", 2) gives {a=1, b=2}; an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** A customer (with a device token and this picture) asks this provider for a service. */
    private void assign(String customer, String picture) {
        TestSupport.put("Users/Customers/" + customer, map("fullNames", "Carl Customer", "phoneNumber", "+237699000001", "profileImageUrl", picture));
        // The customer's token is this device's own token, so the "to" field of a sent message can
        // be compared with getToken().
        TestSupport.put("Tokens/" + customer + "/token", FirebaseInstanceId.getInstance().getToken());
        TestSupport.put("Customer_Request/" + customer + "/l", Arrays.asList(4.1, 9.8));
        // The provider's Customer_Request is written last, after the customer record, token and
        // pickup location it refers to; its status starts as waiting and arrived as no.
        TestSupport.put("Users/Service_Providers/" + uid + "/Customer_Request", map("customerServiceId", customer,
                "customerService", "Plumbing", "request", map("status", "waiting", "arrived", "no")));
    }

    private void assertEnded(String customer) {
        // A finished service removes both the provider's request and the customer's pickup entry,
        // clears all markers and routes, and hides the customer panel.
        assertNull(TestSupport.get("Users/Service_Providers/" + uid + "/Customer_Request"));
        assertNull(TestSupport.get("Customer_Request/" + customer));
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(View.GONE, visibility(R.id.customerInfo));
    }

    /** Waits for the FCM stand-in to receive one more message than before; returns it. */
    private static String nextMessage(int before) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, since the server receives on another
        // thread; the following assertEquals fails on zero new messages and also on two or more.
        for (int i = 0; i < 100 && FcmSendServer.messages().size() <= before; i++) Thread.sleep(50);
        List<String> messages = FcmSendServer.messages();
        assertEquals(before + 1, messages.size());
        return messages.get(before);
    }

    @Test
    public void switchPutsTheProviderOnlineAndOffline() {
        grantLocation();
        moveTo(4.05, 9.7);
        openMap();
        assertEquals(View.VISIBLE, visibility(R.id.locationSwitch));
        assertEquals(View.GONE, visibility(R.id.restartAppAlert));

        // The first click goes online: the location is stored as the list [lat, lng], the camera
        // centers on it and the Location_sp preference becomes true.
        click(R.id.locationSwitch);
        assertEquals(Arrays.asList(4.05, 9.7), TestSupport.get("Service_Providers_Available/" + uid + "/l"));
        assertEquals(new LatLng(4.05, 9.7), map.getCameraPosition().target);
        assertTrue(shows(view, app.getString(R.string.back_online)));
        assertTrue(app.getSharedPreferences("Location_sp", 0).getBoolean("Location_sp", false));
        // While online, each location update overwrites the stored entry.
        moveTo(4.06, 9.71);
        assertEquals(Arrays.asList(4.06, 9.71), TestSupport.get("Service_Providers_Available/" + uid + "/l"));

        // A marker the screen did not add, so the check after switching off shows that every
        // marker is cleared.
        map.addMarker(new MarkerOptions().position(new LatLng(1, 1)));
        click(R.id.locationSwitch);
        assertNull(TestSupport.get("Service_Providers_Available/" + uid));
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(shows(view, app.getString(R.string.offline)));
        assertFalse(app.getSharedPreferences("Location_sp", 0).getBoolean("Location_sp", true));
        // The third click goes online again; the reopened screen restores the checked switch from
        // the preference and centers on the last location, 4.06, 9.71.
        click(R.id.locationSwitch);
        openMap(); // the app opened again: still online
        assertTrue(((CompoundButton) view.findViewById(R.id.locationSwitch)).isChecked());
        assertEquals(new LatLng(4.06, 9.71), map.getCameraPosition().target);
    }

    private void answerPermissionRequest(int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The same result is passed for both requested permissions: -1 is
        // PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
        TestSupport.idle();
    }

    @Test
    public void locationPermissionIsAskedByTheMap() {
        // No permission is granted here, so opening the map triggers the request that
        // answerPermissionRequest reads back.
        moveTo(4.05, 9.7);
        openMap();
        assertEquals(View.GONE, visibility(R.id.locationSwitch));
        assertEquals(View.VISIBLE, visibility(R.id.restartAppAlert));

        answerPermissionRequest(-1);
        assertEquals(app.getString(R.string.please_provide_the_required_permissions), ShadowToast.getTextOfLatestToast());

        openMap();
        // The shadow grant comes before the granted answer so that the screen, which may check the
        // permission again on the answer, sees it held.
        grantLocation();
        answerPermissionRequest(0);
        assertEquals(View.VISIBLE, visibility(R.id.locationSwitch));
        assertEquals(View.GONE, visibility(R.id.restartAppAlert));
        click(R.id.locationSwitch);
        assertEquals(Arrays.asList(4.05, 9.7), TestSupport.get("Service_Providers_Available/" + uid + "/l"));
    }

    @Test
    public void assignedCustomerIsShownWithPickupAndRoute() {
        online();
        assign("carl", "default");

        assertEquals(View.VISIBLE, visibility(R.id.customerInfo));
        assertEquals("Carl Customer", text(R.id.customerName));
        assertEquals("+237699000001", text(R.id.customerPhone));
        assertEquals("Service Category: Plumbing", text(R.id.serviceType));
        assertEquals(View.VISIBLE, visibility(R.id.button_layout));
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(4.1, 9.8), map.getMarkers().get(0).getPosition());
        // The route runs from the provider's last location, 4.06, 9.71, to the customer's pickup,
        // 4.1, 9.8.
        assertEquals(Arrays.asList(new LatLng(4.06, 9.71), new LatLng(4.1, 9.8)), map.getPolylines().get(0).getPoints());
        moveTo(4.07, 9.72);
        // While a customer is assigned, updates go under Service_Providers_Working and the
        // provider's Available entry is gone.
        assertEquals(Arrays.asList(4.07, 9.72), TestSupport.get("Service_Providers_Working/" + uid + "/l"));
        assertNull(TestSupport.get("Service_Providers_Available/" + uid));
    }

    @Test
    public void acceptNotifiesTheCustomerThenCompleteAndCongrats() throws Exception {
        online();
        assign("carl", "default");
        int before = FcmSendServer.messages().size();

        click(R.id.serviceAccepted);
        assertEquals("accepted", TestSupport.get("Users/Service_Providers/" + uid + "/Customer_Request/request/status"));
        assertEquals(View.GONE, visibility(R.id.button_layout));
        // Accepting sends exactly one message addressed to carl's token with the accepted text.
        String message = nextMessage(before);
        assertTrue(message, message.contains("\"to\":\"" + FirebaseInstanceId.getInstance().getToken() + "\""));
        assertTrue(message, message.contains("\"receiver\":\"carl\""));
        assertTrue(message, message.contains(app.getString(R.string.service_request_accepted)));

        // The complete button appears only after arrived becomes yes, written here as the
        // customer's side would.
        TestSupport.put("Users/Service_Providers/" + uid + "/Customer_Request/request/arrived", "yes");
        assertEquals(View.VISIBLE, visibility(R.id.btnJobCompleted));
        click(R.id.btnJobCompleted);
        assertEquals("completed", TestSupport.get("Users/Service_Providers/" + uid + "/Customer_Request/request/status"));

        // A congrats status written from outside opens the dialog; its positive button ends the
        // service.
        TestSupport.put("Users/Service_Providers/" + uid + "/Customer_Request/request/status", "congrats");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEnded("carl");
    }

    @Test
    public void declineAndCancelEndTheServiceOnly() throws Exception {
        // A second customer's pickup written before the test, so it can show that decline and
        // cancel remove only carl's entry.
        TestSupport.put("Customer_Request/dora/l", Arrays.asList(4.2, 9.9));
        online();
        assign("carl", "default");
        assertEquals(1, map.getPolylines().size());
        click(R.id.serviceDeclined);
        assertEnded("carl");
        assertEquals(Arrays.asList(4.2, 9.9), TestSupport.get("Customer_Request/dora/l"));

        assign("carl", "default");
        int before = FcmSendServer.messages().size();
        click(R.id.cancel_layout);
        // Cancel asks first: the request stays in place until the dialog's positive button is
        // pressed.
        assertEquals("carl", TestSupport.get("Users/Service_Providers/" + uid + "/Customer_Request/customerServiceId"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        String message = nextMessage(before);
        assertTrue(message, message.contains("\"receiver\":\"carl\""));
        assertTrue(message, message.contains(app.getString(R.string.service_request_canceled)));
        assertEnded("carl");
        assertEquals(Arrays.asList(4.2, 9.9), TestSupport.get("Customer_Request/dora/l"));
    }

    @Test
    public void movedPickupKeepsOneMarkerAndEachCongratsShowsOneDialog() {
        online();
        assign("carl", "default");
        // Moving the pickup moves the existing marker rather than adding a second one.
        TestSupport.put("Customer_Request/carl/l", Arrays.asList(4.17, 9.87));
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(4.17, 9.87), map.getMarkers().get(0).getPosition());
        click(R.id.serviceDeclined);
        assertEnded("carl");

        assign("dora", "default");
        TestSupport.put("Users/Service_Providers/" + uid + "/Customer_Request/request/status", "congrats");
        // Counts every dialog still showing, so a congrats listener left over from carl's service
        // would push the count above one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void acceptBeforeArrivalAndArrivalBeforeAnyStatus() {
        online();
        assign("carl", "default");
        String request = "Users/Service_Providers/" + uid + "/Customer_Request/request";
        // The request node is removed, so accepting has no status or arrived field to build on.
        TestSupport.put(request, null);
        click(R.id.serviceAccepted);
        // Accepting writes only the status field, leaving the record as {status=accepted}.
        assertEquals(map("status", "accepted"), TestSupport.get(request));
        assertEquals(View.GONE, visibility(R.id.btnJobCompleted));
        // The whole request is replaced by one with arrived = yes and no status, and the complete
        // button still appears.
        TestSupport.put(request, map("arrived", "yes"));
        assertEquals(View.VISIBLE, visibility(R.id.btnJobCompleted));
    }

    @Test
    public void closedMapFollowsNoLocationNorRequest() {
        grantLocation();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("currentUser", "Service_Providers")).setup();
        TestSupport.idle();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The open map has registered for location updates; after destroy no listener remains.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        main.pause().stop().destroy();
        TestSupport.idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assign("carl", "default"); // a listener of the closed map would crash here
        // The pickup write is read back to show that the assign writes went through after the
        // screen was gone.
        assertEquals(Arrays.asList(4.1, 9.8), TestSupport.get("Customer_Request/carl/l"));
    }

    @Test
    public void unverifiedProviderIsStoppedAndCustomerCanBeViewedAndMessaged() throws Exception {
        grantLocation();
        // The value is the string "false", and opening the map with it shows a blocking dialog.
        TestSupport.put("Users/Service_Providers/" + uid + "/verificationStatus", "false");
        openMap();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        File picture = new File(app.getCacheDir(), "carl.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 PNG in the cache directory whose file Uri becomes the customer's
            // profileImageUrl.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assign("carl", Uri.fromFile(picture).toString());
        assertLoaded(view.findViewById(R.id.customerProfileImage));

        click(R.id.customerProfileImage);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullImageViewActivity.class.getName(), image.getComponent().getClassName());
        FullImageViewActivity full = Robolectric.buildActivity(FullImageViewActivity.class, image).setup().get();
        assertEquals("Carl Customer", full.getSupportActionBar().getTitle());
        assertLoaded(full.findViewById(R.id.fullImage));
        // With ImageUri "default" the full-image screen shows the ic_boy drawable instead of
        // loading a picture.
        full = Robolectric.buildActivity(FullImageViewActivity.class, image.putExtra("ImageUri", "default")).setup().get();
        assertEquals(R.drawable.ic_boy, shadowOf(((ImageView) full.findViewById(R.id.fullImage)).getDrawable()).getCreatedFromResId());

        click(R.id.message_layout);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("carl", chat.getStringExtra("userId"));
        // The dialog's close button finishes the whole activity.
        dialog.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Waits for Glide to put the loaded picture (not the placeholder) into the view. */
    private static void assertLoaded(ImageView view) throws InterruptedException {
        // Polls up to 100 times at 50 ms and idles each round so Glide's main-thread callbacks
        // run.
        for (int i = 0; i < 100 && !loaded(view); i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        assertTrue(loaded(view));
    }

    private static boolean loaded(ImageView view) {
        // Loaded means a BitmapDrawable that was not created from the ic_boy resource.
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.ic_boy;
    }

    @Test
    public void killedAppTakesTheProviderOffline() {
        TestSupport.put("Service_Providers_Available/" + uid + "/l", Arrays.asList(4.05, 9.7));
        open("Service_Providers");
        // Opening MainActivity starts OnAppKilled; that same Intent builds the service so
        // onTaskRemoved can be called directly.
        Intent started = shadowOf((Application) app).getNextStartedService();
        OnAppKilled service = Robolectric.buildService(OnAppKilled.class, started).create().get();
        service.onTaskRemoved(new Intent());
        TestSupport.idle();
        assertNull(TestSupport.get("Service_Providers_Available/" + uid));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
