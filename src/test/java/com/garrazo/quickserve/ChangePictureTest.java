package com.garrazo.quickserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChangePictureTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** A loaded picture, not the placeholder (Glide clears the view while it loads). */
    private static boolean showsPicture(ImageView view) {
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.ic_boy;
    }

    @Test
    public void pickedPictureIsUploadedToStorageRecordsAndOwnPosts() throws Exception {
        String uid = Screens.user("Service_Providers", "Paul");
        String oldUrl = Screens.image(Color.RED).toString();
        TestSupport.put("Users/Service_Providers/" + uid + "/profileImageUrl", oldUrl);
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            Screens.post(path + "/mine", uid, "+237611111111");
            Screens.post(path + "/other", "someoneElse", "+237622222222");
        }
        ChangeServiceProviderProfilePicture activity = Screens.start(ChangeServiceProviderProfilePicture.class, null);
        ImageView picture = activity.findViewById(R.id.profile_image);
        for (int i = 0; i < 200 && !showsPicture(picture); i++) {
            Thread.sleep(20); // Glide decodes on its own threads
            TestSupport.idle();
        }
        assertTrue(showsPicture(picture));

        Screens.click(activity, R.id.profile_image);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.btnUpload).getVisibility());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Uri picked = Screens.gallery(Screens.image(Color.BLUE));
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnUpload).getVisibility());

        Screens.click(activity, R.id.btnUpload);
        String url = (String) TestSupport.get("Users/Service_Providers/" + uid + "/profileImageUrl");
        File stored = new File(Uri.parse(url).getPath());
        assertTrue(stored.getPath().endsWith("user_images/Service_Providers/" + uid + "/profile_image"));
        assertTrue(stored.length() > 0);
        assertEquals(url, TestSupport.get("Users/All_Users/" + uid + "/profileImageUrl"));
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            assertEquals(url, TestSupport.get(path + "/mine/userDp"));
            assertEquals("default", TestSupport.get(path + "/other/userDp"));
        }
        assertTrue(activity.isFinishing());
    }
}
