package com.garrazo.quickserve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** What the screen tests share: screens, clicks, typing, records, pictures. */
final class Screens {
    private static int users, pictures;

    /** Starts the screen with extra currentUser = role (when not null), visible. */
    static <A extends Activity> A start(Class<A> screen, String role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (role != null) intent.putExtra("currentUser", role);
        A activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        TestSupport.idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types the text into the field, then clicks the button. */
    static void submit(Activity activity, int field, String text, int button) {
        type(activity, field, text);
        click(activity, button);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertError(Activity activity, int field, int message) {
        assertEquals(str(message), String.valueOf(((TextView) activity.findViewById(field)).getError()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static FirebaseUser me() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the view and checks that it opened that screen; the screen's Intent. */
    static Intent opens(Activity activity, int id, Class<? extends Activity> screen) {
        click(activity, id);
        Intent intent = next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestSupport.idle();
    }

    /** A signed-in user, password Secret1, with his record under Users/<role> and Users/All_Users. */
    static String user(String role, String name) {
        String email = name.toLowerCase() + (++users) + "@mail.example"; // accounts outlive a test
        String uid = TestSupport.signUp(email, "Secret1");
        Map<String, Object> record = new HashMap<>();
        record.put("fullNames", name);
        record.put("email", email);
        record.put("phoneNumber", "+237611111111");
        record.put("password", "Secret1");
        record.put("profileImageUrl", "default");
        TestSupport.put("Users/" + role + "/" + uid, record);
        TestSupport.put("Users/All_Users/" + uid, record);
        return uid;
    }

    /** A post of that user under Customer_Post_Request or Product_Post. */
    static void post(String path, String userId, String phone) {
        Map<String, Object> post = new HashMap<>();
        post.put("userId", userId);
        post.put("userPhoneNumber", phone);
        post.put("userDp", "default");
        TestSupport.put(path, post);
    }

    /** A small PNG of one colour. */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The picture in a file the test owns; its file:// Uri. */
    static Uri file(byte[] png) throws IOException {
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), png);
        return Uri.fromFile(file);
    }

    /**
     * The picture as a gallery app hands it out, a content:// Uri (ImageView cannot decode a
     * file:// Uri under Robolectric's legacy graphics).
     */
    static Uri gallery(byte[] png) {
        Uri uri = Uri.parse("content://gallery.example/images/" + ++pictures);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        return uri;
    }

    private Screens() {
    }
}
