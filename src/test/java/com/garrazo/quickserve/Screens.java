package com.garrazo.quickserve;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/** What the account-screen tests share: starting screens, clicks, typing, errors, records. */
final class Screens {
    private static int users;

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

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        TestSupport.idle();
    }

    /** A signed-in user with an email account (password Secret1) and a record under Users/role and Users/All_Users. */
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

    /** A small PNG of one colour, saved to a file the test owns; its file:// Uri. */
    static Uri image(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The picture as a gallery app hands it out: a content:// Uri reading that file (ImageView
     * cannot decode a file:// Uri under Robolectric's legacy graphics).
     */
    static Uri gallery(Uri file) {
        Uri uri = Uri.parse("content://gallery.example" + file.getPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file.getPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    private Screens() {
    }
}
