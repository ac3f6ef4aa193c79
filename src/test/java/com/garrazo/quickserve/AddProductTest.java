/*
 * Robolectric tests that drive AddProductActivity through its widgets and then read the stored
 * database entries back. setUp resets state, signs up a user and seeds his All_Users record, so
 * every post carries that name and picture. Helpers open the form, fill the four text fields, pick
 * a category in the dialog, hand back a cropped image and check stored fields. Each helper idles
 * the looper where asynchronous work must finish before asserting. The tests cover a plain post,
 * one with an image, validation errors, and editing with and without images, including failing
 * uploads.
 */
package com.garrazo.quickserve;

import static com.garrazo.quickserve.ProductsTest.APP;
import static com.garrazo.quickserve.ProductsTest.category;
import static com.garrazo.quickserve.ProductsTest.post;
import static com.garrazo.quickserve.Screens.click;
import static com.garrazo.quickserve.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** AddProductActivity: a new post with or without an image, its errors, and edit mode. */
@RunWith(RobolectricTestRunner.class)
public class AddProductTest {
    /**
     * The signed-up user's uid, which stored posts must carry as userId.
     */
    String me;

    @Before
    public void setUp() {
        // Runs before signUp, so each test starts with no earlier users or posts.
        TestSupport.reset();
        me = TestSupport.signUp("ada@mail.test", "Secret1");
        // The form copies this name and picture into a post's userName and userDp.
        TestSupport.put("Users/All_Users/" + me, Map.of("fullNames", "Ada Poster", "profileImageUrl", "file:///ada.png"));
    }

    static AddProductActivity form(String editPostId) {
        Intent intent = new Intent(APP, AddProductActivity.class);
        // Edit mode needs both extras: key "editPost" and the id of the post to load.
        if (editPostId != null) intent.putExtra("key", "editPost").putExtra("editPostId", editPostId);
        AddProductActivity activity = Robolectric.buildActivity(AddProductActivity.class, intent).setup().get();
        // Idling lets the form's first database reads, such as loading the edited post, finish
        // before the test asserts.
        TestSupport.idle();
        return activity;
    }

    static void fill(Activity activity, String type, String description, String town, String quarter) {
        ((TextView) activity.findViewById(R.id.edtSpecificProduct)).setText(type);
        ((TextView) activity.findViewById(R.id.edtProductDescription)).setText(description);
        ((TextView) activity.findViewById(R.id.edtTown)).setText(town);
        ((TextView) activity.findViewById(R.id.edtResidentialLocation)).setText(quarter);
    }

    /** Opens the category dialog, taps item which, then the button. */
    static AlertDialog pick(Activity activity, int which, int button) {
        click(activity, R.id.btnSelectCategory);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick selects position which; the button then confirms or cancels that
        // choice.
        dialog.getListView().performItemClick(null, which, which);
        dialog.getButton(button).performClick();
        TestSupport.idle();
        return dialog;
    }

    /** Picks a new image (a content Uri, as a phone's picker gives) in the cropper and returns it to the form. */
    static void crop(Activity activity) {
        Uri uri = Screens.gallery(Screens.png(Color.GRAY));
        click(activity, R.id.postImage);
        // The cropper launch is intercepted and its result fed back with the Uri under the cropper
        // library's extra key, as if the user had finished cropping.
        Intent cropper = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(cropper, Activity.RESULT_OK,
                new Intent().putExtra("com.theartofdev.edmodo.cropper.URI", uri));
        TestSupport.idle();
    }

    /** The id of the one post there is. */
    static String postId() {
        // Takes the first key, so the result is meaningful only while Product_Post holds exactly
        // one post.
        return (String) ((Map<?, ?>) TestSupport.get("Product_Post")).keySet().iterator().next();
    }

    static Map<?, ?> stored(String id) {
        return (Map<?, ?>) TestSupport.get("Product_Post/" + id);
    }

    /** Checks the post's values, given as key, value, key, value... */
    static void assertFields(Map<?, ?> post, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // keysAndValues[i] also serves as the failure message, naming the field that differs.
            assertEquals(keysAndValues[i], keysAndValues[i + 1], post.get(keysAndValues[i]));
        }
    }

    /** The post's image must be the URL of bytes kept in storage under productPost/. */
    static void assertStoredImage(Map<?, ?> post) {
        // The stored URL's path is read as a local file, so the upload must have written real
        // bytes there.
        File file = new File(Uri.parse((String) post.get("postImage")).getPath());
        assertEquals("productPost", file.getParentFile().getName());
        assertTrue(file.getName().startsWith("post_") && file.length() > 0);
    }

    @Test
    public void postWithoutImageIsStoredAndShownToOthers() {
        AddProductActivity activity = form(null);
        // Position 7 in the category array; category(7) gives the label the form should then show.
        pick(activity, 7, DialogInterface.BUTTON_POSITIVE);
        assertEquals(category(7), text(activity, R.id.txt_category_selected));
        fill(activity, "Tablet", "Almost new", "Douala", "Akwa");
        click(activity, R.id.btnPostRequest);

        String id = postId();
        Map<?, ?> post = stored(id);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Exactly 15 keys, and the next assertion checks all 15, so any extra or missing field
        // fails.
        assertEquals(15, post.size());
        // postTime equals postId, the counters start at "0", and a post without an image stores
        // "noImage".
        assertFields(post, "postId", id, "postTime", id, "userId", me, "userName", "Ada Poster",
                "userEmail", "ada@mail.test", "userPhoneNumber", user.getPhoneNumber(), "userDp", "file:///ada.png",
                "productCategory", category(7), "specificType", "Tablet", "productDescription", "Almost new",
                "userTown", "Douala", "userResidentialLocation", "Akwa", "pLikes", "0", "pComments", "0",
                "postImage", "noImage");
        assertEquals(APP.getString(R.string.product_updated_sucessful), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Switches away from the author before browsing category 7, so the listing is checked from
        // another account.
        TestSupport.signUp(null, null);
        assertEquals(List.of("Tablet"), ProductsTest.types(ProductsTest.browse("7")));
    }

    @Test
    public void postWithImageUploadsIt() {
        AddProductActivity activity = form(null);
        crop(activity);
        // Once an image is cropped, the image placeholder layout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.postImageLayout).getVisibility());
        pick(activity, 0, DialogInterface.BUTTON_POSITIVE);
        fill(activity, "Stroller", "Red", "Buea", "Molyko");
        click(activity, R.id.btnPostRequest);

        String id = postId();
        Map<?, ?> post = stored(id);
        // The uploaded file is named post_ followed by the post id.
        assertEquals("post_" + id, new File(Uri.parse((String) post.get("postImage")).getPath()).getName());
        assertStoredImage(post);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndTheDialogListsTheCategories() {
        AddProductActivity activity = form(null);
        // Submitting an empty form must set every error and write nothing.
        click(activity, R.id.btnPostRequest);
        assertEquals(APP.getString(R.string.please_select_a_service), text(activity, R.id.txtCategoryError));
        assertEquals(APP.getString(R.string.pllease_enter_your_specific_product_type), activity.edtSpecificProduct.getError());
        assertEquals(APP.getString(R.string.please_describe_your_request), activity.edtProductDescription.getError().toString());
        assertEquals(APP.getString(R.string.please_enter_your_town), activity.edtTown.getError());
        assertEquals(APP.getString(R.string.please_enter_your_residential_quarter), activity.edtResidentialLocation.getError());
        assertNull(TestSupport.get("Product_Post"));

        // pick returns the dialog, so its list can be compared entry by entry with the
        // productCategory array.
        ListView list = pick(activity, 4, DialogInterface.BUTTON_POSITIVE).getListView();
        String[] categories = APP.getResources().getStringArray(R.array.productCategory);
        assertEquals(categories.length, list.getAdapter().getCount());
        for (int i = 0; i < categories.length; i++) assertEquals(categories[i], list.getAdapter().getItem(i).toString());
        assertEquals(category(4), text(activity, R.id.txt_category_selected));
        click(activity, R.id.btnPostRequest);
        // A valid category clears its own error even though the other fields still fail.
        assertEquals("", text(activity, R.id.txtCategoryError));

        // Cancelling the dialog clears the selection, including the earlier pick of 4.
        pick(activity, 2, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(activity, R.id.txt_category_selected));
    }

    @Test
    public void editKeepsTheCountersAndTime() {
        // Seeds post 111, owned by me, in category 5; the form must prefill from it.
        post("111", me, 5, "Bread", "Limbe", "noImage");
        AddProductActivity activity = form("111");
        assertEquals("Bread", text(activity, R.id.edtSpecificProduct));
        assertEquals("About Bread", text(activity, R.id.edtProductDescription));
        assertEquals("Limbe", text(activity, R.id.edtTown));
        assertEquals("Place 111", text(activity, R.id.edtResidentialLocation));
        assertEquals(category(5), text(activity, R.id.txt_category_selected));

        ((TextView) activity.findViewById(R.id.edtTown)).setText("Kribi");
        click(activity, R.id.btnPostRequest);
        Map<?, ?> post = stored("111");
        // Only the town changed; the counters 3 and 2, postTime and the image must come through
        // from the stored post.
        assertFields(post, "userTown", "Kribi", "specificType", "Bread", "postId", "111", "postTime", "111",
                "pLikes", "3", "pComments", "2", "postImage", "noImage");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editKeepsOrAddsTheImage() throws Exception {
        post("222", me, 5, "Cake", "Limbe", "noImage");
        AddProductActivity activity = form("222");
        crop(activity);
        click(activity, R.id.btnPostRequest);
        // A post that had no image now has an upload in storage.
        assertStoredImage(stored("222"));

        activity = form("222");
        ImageView view = activity.findViewById(R.id.postImage);
        // Waits up to about five seconds (500 × 10 ms) for the existing image to load before
        // saving again.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        click(activity, R.id.btnPostRequest);
        // Saving after the old image has loaded still leaves a valid upload URL.
        assertStoredImage(stored("222"));
        assertTrue(activity.isFinishing());

        // A crop picked while the old image still loads is what the edit saves, though that load then fails.
        CountDownLatch loading = new CountDownLatch(1);
        Uri slow = Uri.parse("content://gallery.example/slow");
        // Reads of this Uri block until the latch opens and then fail, so the old image is still
        // loading when the crop arrives and errors only afterwards.
        shadowOf(APP.getContentResolver()).registerInputStreamSupplier(slow, () -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("gone");
                }
            };
        });
        post("444", me, 5, "Cake", "Limbe", slow.toString());
        activity = form("444");
        crop(activity);
        // Releasing the latch only after the crop fixes the order: the new crop first, the failing
        // old load second.
        loading.countDown();
        view = activity.findViewById(R.id.postImage);
        // Waits up to about a second for the failed old load to clear the view's drawable; the
        // save must still use the crop.
        for (int i = 0; i < 100 && view.getDrawable() != null; i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        click(activity, R.id.btnPostRequest);
        assertStoredImage(stored("444"));
    }

    @Test
    public void editBeforeTheOldImageShowsKeepsItAndFailedUploadsSaySo() throws Exception {
        post("333", me, 5, "Cake", "Limbe", "file:///cake.png");
        AddProductActivity activity = form("333");
        // Saving without waiting for the old image keeps the stored URL and the author's name
        // unchanged.
        click(activity, R.id.btnPostRequest);
        assertFields(stored("333"), "postImage", "file:///cake.png", "userName", "Ada Poster");
        assertTrue(activity.isFinishing());

        // A plain file where Storage's productPost folder goes makes every upload fail.
        File folder = new File(System.getProperty("java.io.tmpdir"), "storage-stand-in/productPost");
        File[] old = folder.listFiles();
        for (File file : old == null ? new File[0] : old) file.delete();
        folder.delete();
        folder.getParentFile().mkdirs();
        // createNewFile must succeed, showing that a plain file now occupies the folder's path.
        assertTrue(folder.createNewFile());
        try {
            // null runs a new post and "333" an edit; both must fail in the same way.
            for (String id : new String[] {null, "333"}) {
                activity = form(id);
                crop(activity);
                pick(activity, 5, DialogInterface.BUTTON_POSITIVE);
                fill(activity, "Cake", "Big", "Limbe", "Down Beach");
                click(activity, R.id.btnPostRequest);
                // After a failed upload, the progress dialog is dismissed and a toast reports the
                // failure.
                assertFalse(activity.progressDialog.isShowing());
                assertEquals(APP.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Removes the blocking file so later tests can upload again.
            folder.delete();
        }
        // Neither failure wrote anything: there is still one post, and 333 keeps its old image and
        // description.
        assertEquals(1, ((Map<?, ?>) TestSupport.get("Product_Post")).size());
        assertFields(stored("333"), "postImage", "file:///cake.png", "productDescription", "About Cake");
    }
}
