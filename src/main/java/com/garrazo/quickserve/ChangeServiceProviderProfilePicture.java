/*
 * Lets a signed-in service provider replace their profile picture. onCreate keeps a live listener
 * on the provider's record under Users/Service_Providers/<uid> to show the current image. Tapping
 * the image opens a square cropper, whose result comes back through onActivityResult; the crop is
 * previewed and the upload button appears. Uploading compresses the crop to JPEG, stores it in
 * Firebase Storage and fetches its download URL. That URL is written to the provider record and
 * copied into All_Users, this user's requests, posts and post comments before the screen closes.
 * The shared fields userId, mCustomerDatabaseRef and imagesStorageRef tie these steps together.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChangeServiceProviderProfilePicture extends AppCompatActivity {
    String userId;
    /**
     * Uri of the last successful crop; it stays null until onActivityResult gets RESULT_OK, and
     * uploadProfileImage only uploads when it is set.
     */
    private Uri profileResultUri;
    /**
     * Storage location of the profile image, assigned on each upload and read again by the
     * continuation to ask for the download URL.
     */
    StorageReference imagesStorageRef;
    DatabaseReference mCustomerDatabaseRef;
    String mProfileImageUrl;
    @BindView(R.id.btnUpload)
    Button btnUpload;
    @BindView(R.id.profile_image)
    CircularImageView profileImage;
    /**
     * Progress dialog shown when an upload starts; the decode error, upload failure and
     * URL-completion callbacks each dismiss it.
     */
    private   SpotsDialog waitingDialog;
    /**
     * Handle returned by addValueEventListener, kept so onDestroy can remove that same listener.
     */
    private ValueEventListener profileListener;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_service_provider_profile_picture);
        ButterKnife.bind(this);
        // Requires a signed-in Firebase user; the uid keys both the database record and the
        // storage path, so the two stay matched per user.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mCustomerDatabaseRef = FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers").child(userId);
        waitingDialog = new SpotsDialog(ChangeServiceProviderProfilePicture.this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.change_profile_image));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This is a persistent listener that fires again on every change to the provider record,
        // so the preview reloads after profileImageUrl is rewritten, until onDestroy removes it.
        profileListener = mCustomerDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only a record with child fields is read as a map; a record without
                // profileImageUrl leaves the current preview untouched.
                if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    if (map.get("profileImageUrl") != null) {
                        mProfileImageUrl = map.get("profileImageUrl").toString();
                        // Glide is given the application context rather than the activity, so the
                        // load is not bound to this screen's lifecycle.
                        Glide.with(getApplicationContext()).load(mProfileImageUrl).into(profileImage);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Click handler dispatched by view id: tapping the image starts cropping, and tapping the
     * upload button starts the upload.
     */
    public void setClicks(View view) {
        switch (view.getId()) {
            case R.id.profile_image: {
                // Opens the cropper with guidelines and a fixed 1:1 ratio, so the picture fits the
                // circular view; the result returns to onActivityResult under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(ChangeServiceProviderProfilePicture.this);
                break;
            }
            case R.id.btnUpload: {
                uploadProfileImage();
                break;
            }
        }
    }
    private void uploadProfileImage() {
        waitingDialog.show();
        if (profileResultUri != null) {
            // The path is the same for every upload by this user, so a new picture replaces the
            // stored object instead of adding another one.
            imagesStorageRef = FirebaseStorage.getInstance().getReference().child("user_images").child("Service_Providers").child(userId).child("profile_image");
            Bitmap bitmap = null;
            try {
                // Decodes the cropped file into a Bitmap; if that fails, the dialog is dismissed,
                // a toast is shown and the upload is abandoned before anything is written.
                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), profileResultUri);
            } catch (IOException e) {
                e.printStackTrace();
                waitingDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 40 out of 100 keeps the upload small at the cost of detail; the
            // bytes are sent in a single putBytes call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] imageData = baos.toByteArray();
            final UploadTask uploadTask = imagesStorageRef.putBytes(imageData);
            // A failed upload only dismisses the dialog and logs the error; the user sees no toast
            // on this path.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    waitingDialog.dismiss();
                    Log.i("whatTheFuck:", e.toString());
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The download URL can only be requested once the object exists, so the
                    // request is chained after the upload; because this runs inside onSuccess, the
                    // task has already succeeded when then() runs.
                    uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if (!task.isSuccessful()) {
                                Log.i("problem", task.getException().toString());
                            }
                            return imagesStorageRef.getDownloadUrl();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // The dialog closes whether or not the URL was obtained; only a
                            // success goes on to write the URL anywhere.
                            waitingDialog.dismiss();
                            if (task.isSuccessful()) {
                                Uri url = task.getResult();
                                Log.i("seeThisUri", url.toString());
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.profile_picture_updated), Toast.LENGTH_SHORT).show();
                                // updateChildren with a one-key map changes only profileImageUrl
                                // and leaves the provider's other fields as they are.
                                Map newImage = new HashMap();
                                newImage.put("profileImageUrl", url.toString());
                                mCustomerDatabaseRef.updateChildren(newImage);
                                // The URL is copied into the request, post, comment and All_Users
                                // copies of this user's picture; finish is then called without
                                // waiting for any of these writes.
                                updateUserProfileForAllRequest(url.toString());
                                updateUserProfileForAllProductPost(url.toString());
                                updateUserProfileForAllUsersDb(url.toString());
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Overwrites just the profileImageUrl leaf of this user's All_Users entry.
     */
    private void updateUserProfileForAllUsersDb(final String url) {
        FirebaseDatabase.getInstance().getReference().child("Users").child("All_Users").child(userId).child("profileImageUrl").setValue(url);
    }
    private void updateUserProfileForAllRequest(final String url) {
        // Only this user's requests get userDp set to the new URL.
        FirebaseDatabase.getInstance().getReference().child("Customer_Post_Request").orderByChild("userId").equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String push_key2 = ds.getKey();
                    // dataSnapshot.getRef() is the Customer_Post_Request node the query ran on, so
                    // child(key) addresses each matching request directly.
                    dataSnapshot.getRef().child(push_key2).child("userDp").setValue(url);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    private void updateUserProfileForAllProductPost(final String url) {
        DatabaseReference allProductPostDb = FirebaseDatabase.getInstance().getReference().child("Product_Post");
        // As with requests, only this user's posts get userDp set.
        allProductPostDb.orderByChild("userId").equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        String push_key3 = ds.getKey();
                        dataSnapshot.getRef().child(push_key3).child("userDp").setValue(url);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // A second read loads the whole Product_Post node, because this user's comments can sit
        // under posts owned by anyone; each post that has a Comments child gets its own query.
        allProductPostDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        final String key = ds.getKey();
                        if (ds.hasChild("Comments")) {
                            // ds.child(key).getKey() returns the last path segment, which is key
                            // itself, so this is the post's own push key.
                            String pushKeyForCommentOwner = "" + ds.child(key).getKey();
                            FirebaseDatabase.getInstance().getReference().child("Product_Post").child(pushKeyForCommentOwner).child("Comments").orderByChild("userId").equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Sets userDp on each comment in that post whose userId is
                                    // this user; this inner ds and dataSnapshot shadow the outer
                                    // loop's.
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        final String pushKey4 = ds.getKey();
                                        dataSnapshot.getRef().child(pushKey4).child("userDp").setValue(url);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCustomerDatabaseRef.removeEventListener(profileListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                profileResultUri = result.getUri();
                // Shows the crop in the circle straight away; nothing is uploaded until the
                // now-visible button is tapped.
                profileImage.setImageURI(profileResultUri);
                if (profileResultUri != null) {
                    btnUpload.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error, the message is appended to the localized error text; a
                // cancelled crop matches neither branch and changes nothing.
                Exception error = result.getError();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error) + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
