/*
 * Lets a signed-in user create a new product post, or edit an existing one, in the Firebase
 * Realtime Database branch "Product_Post", with an optional image stored in Firebase Storage under
 * "productPost/". The launching intent's "key" extra picks the mode: "editPost" loads the post
 * named by "editPostId" into the form through a live query, and any other value starts a blank
 * form. On submit the five fields are validated first. Then the cropped or shown image is
 * compressed to JPEG and uploaded, its download URL is fetched, and the post map is written with
 * updateChildren. Profile fields copied into each post come from a second live listener on the
 * user's record, and onDestroy detaches the listeners.
 */
package com.garrazo.quickserve;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.garrazo.quickserve.Model.User;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Views are injected by ButterKnife.bind in onCreate, so no bound field may be touched before that
 * call.
 */
public class AddProductActivity extends AppCompatActivity {

    @BindView(R.id.edtSpecificProduct)
    MaterialEditText edtSpecificProduct;

    @BindView(R.id.btnSelectCategory)
    Button btnSelectCategory;

    /**
     * Holds the confirmed category; validation and submit read this text, not selectedCategory, so
     * only an OK-confirmed choice or a loaded post's category counts.
     */
    @BindView(R.id.txt_category_selected)
    TextView txt_category_selected;

    @BindView(R.id.edtProductDescription)
    EditText edtProductDescription;

    @BindView(R.id.edtTown)
    MaterialEditText edtTown;

    @BindView(R.id.edtResidentialLocation)
    MaterialEditText edtResidentialLocation;

    /**
     * Placeholder that is hidden once an image shows, whether from a crop or from the stored post
     * image.
     */
    @BindView(R.id.postImageLayout)
    LinearLayout postImageLayout;

    /**
     * Its drawable, not postImageResultUri alone, decides whether uploadRequest and beginUpdate
     * treat the post as having an image.
     */
    @BindView(R.id.postImage)
    ImageView postImage;

    @BindView(R.id.btnPostRequest)
    Button btnPostRequest;

    /**
     * Error line for the category, set and cleared by validateProductCategory.
     */
    @BindView(R.id.txtCategoryError)
    TextView txtCategoryError;

    /**
     * One dialog shared by every save path; updateNewProductToDatabase or a failure handler
     * dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Target of the current upload; each continuation reads this field, not a local reference,
     * when it asks for the download URL.
     */
    StorageReference userRequestPostStorageRef;

    /**
     * Kept so onDestroy can detach userInfoListener from the same reference it was added to.
     */
    DatabaseReference userInfoDatabase;

    // The edit query, and the live listeners that onDestroy removes.
    Query postPathQuery;

    /**
     * postListener stays null in create mode, which onDestroy checks before removing it.
     */
    ValueEventListener userInfoListener, postListener;

    /**
     * Set only by a successful crop in onActivityResult; it is null until then and is reset to
     * null after a successful save.
     */
    private Uri postImageResultUri;

    /**
     * Filled asynchronously by the profile listener; until its first snapshot arrives they are
     * null and go into the post map as null.
     */
    String userId, userName, userEmail, userPhoneNumber, userDp;

    /**
     * Stored values of the post being edited, filled by updatePostData's listener; a missing child
     * becomes the text "null" because of the string concatenation there.
     */
    String editTown, editResidentialQuarter, editDescription, editImage;

    /**
     * Same source as the line above; they prefill the category text and the specific type field.
     */
    String editProductCategory, editSpecificType;

    /**
     * Loaded in onCreate before any dialog can open; the dialog indexes it by the tapped row.
     */
    String[] productCategories;

    /**
     * Starts empty and survives between dialog openings, so pressing OK without tapping a row
     * writes the previous choice, or an empty text the first time.
     */
    String selectedCategory = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        // bind must follow setContentView, because it looks the views up in the inflated layout.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so getSupportActionBar below returns it for the
        // title calls.
        setSupportActionBar(toolbar);

        //getting ids from intent after clicking from another activity
        Intent intent = getIntent();
        // Concatenating with an empty string turns a missing extra into the text "null", so equals
        // never sees null and a plain launch lands in create mode.
        String isUpdateKey = "" + intent.getStringExtra("key");
        // Final because the submit listener captures it; in create mode it holds "null" and no
        // save path reads it.
        final String editPostId = "" + intent.getStringExtra("editPostId");

        productCategories = getResources().getStringArray(R.array.productCategory);

        //validate the ids- i.e get the value whether new post is uploaded or the post is to be updated
        if (isUpdateKey.equals("editPost")) {
            getSupportActionBar().setTitle(R.string.update_product);
            btnPostRequest.setText(getResources().getString(R.string.update_product));
            // Starts the live query that fills the form; the fields stay empty until its first
            // snapshot arrives.
            updatePostData(editPostId);
        } else {
            getSupportActionBar().setTitle(R.string.add_new_product);
            btnPostRequest.setText(getResources().getString(R.string.post_product));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation click simply closes the activity without saving anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectCategoryDialog();
            }
        });

        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cropper with guidelines; its result comes back through
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(AddProductActivity.this);
            }
        });

        // getCurrentUser must be non-null here, so the screen needs a signed-in user; the uid must
        // be set before the profile listener builds its path on the next line.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        getCurrentUserInfoForPosting();

        // Created before any click can reach a save path that shows it.
        progressDialog = new ProgressDialog(this);

        btnPostRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //fetch all entries from the user side...i.e the request entries from the user
                String specificType = edtSpecificProduct.getText().toString();
                // The category is read from the text view, so a dialog row tapped but not
                // confirmed with OK is not submitted.
                String productCategory = txt_category_selected.getText().toString();
                String productDescription = edtProductDescription.getText().toString();
                String userTown = edtTown.getText().toString();
                String userResidentialLocation = edtResidentialLocation.getText().toString();

                if (isUpdateKey.equals("editPost")) {
                    // The single | runs all five validators, so every empty field shows its error
                    // at once. The && line then proceeds only when all pass, and re-running them
                    // in order leaves focus on the first failing field. If all five fail, the
                    // outer test is false and focus stays on the description, the last one
                    // evaluated.
                    if (validateUserTown() | validateResidentialLocation() | validateProductCategory() | validateSpecificProduct() | validateProductDescription()) {
                        if (validateUserTown() && validateResidentialLocation() && validateProductCategory() && validateSpecificProduct() && validateProductDescription()) {
                            // editPostId comes from the intent, so the edited post keeps its
                            // database key.
                            beginUpdate(specificType, productCategory, productDescription, userTown,
                                    userResidentialLocation, editPostId);
                        }
                    }
                } else {

                    // Same two-stage validation as the edit branch.
                    if (validateUserTown() | validateResidentialLocation() | validateProductCategory() | validateSpecificProduct() | validateProductDescription()) {
                        if (validateUserTown() && validateResidentialLocation() && validateProductCategory() && validateSpecificProduct() && validateProductDescription()) {
                            // Both outcomes call uploadRequest, which makes its own image decision
                            // from postImage and postImageResultUri.
                            if (postImageResultUri == null) {
                                uploadRequest(specificType, productCategory, productDescription, userTown,
                                        userResidentialLocation);
                            } else {
                                uploadRequest(specificType, productCategory, productDescription, userTown,
                                        userResidentialLocation);
                            }
                        }
                    }
                }
            }
        });
    }

    private void showSelectCategoryDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getResources().getString(R.string.select_your_service));
        mBuilder.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.quickserve_logo, null));
        // Not cancelable, so the dialog closes only through OK or Cancel.
        mBuilder.setCancelable(false);
        // checkedItem -1 opens the list with no row preselected; a tap only stores that row's text
        // in selectedCategory until OK is pressed.
        mBuilder.setSingleChoiceItems(productCategories, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                selectedCategory = productCategories[which];
            }
        });

        mBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Example: tapping the third row then OK shows productCategories[2]; OK with no
                // tap in this or any earlier opening shows empty text, which
                // validateProductCategory rejects.
                txt_category_selected.setText(selectedCategory);
                dialogInterface.dismiss();
            }
        });

        mBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel clears any earlier confirmed category, while selectedCategory keeps its
                // value for the next opening.
                txt_category_selected.setText("");
                dialogInterface.dismiss();
            }
        });

        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * Profile fields copied into every post. The listener stays attached until onDestroy, so later
     * profile changes refresh them while the screen is open.
     */
    private void getCurrentUserInfoForPosting() {
        //profile of the current user, attached to every post
        userInfoDatabase = FirebaseDatabase.getInstance().getReference().child("Users")
                .child("All_Users").child(userId);
        // addValueEventListener fires once with the current data and again on each change; the
        // returned listener is kept for removal in onDestroy.
        userInfoListener = userInfoDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing profile record leaves the fields as they were, which is null on the
                // first load.
                if (dataSnapshot.exists()) {
                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    User user = dataSnapshot.getValue(User.class);
                    userName = user.getFullNames();
                    // Email and phone come from the signed-in account rather than from the profile
                    // record.
                    userEmail = firebaseUser.getEmail();
                    userPhoneNumber = firebaseUser.getPhoneNumber();
                    userDp = user.getProfileImageUrl();
                }
            }

            // Read errors are ignored, so the profile fields just keep their previous values.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Precondition: editImage must already be filled by updatePostData's listener. The stored
     * image value is checked first, so a post that had an image always re-uploads whatever
     * postImage shows, whether or not a new crop was picked, and keeps its URL while postImage
     * shows nothing.
     */
    private void beginUpdate(String specificType, String productCategory, String productDescription,
                             String userTown, String userResidentialLocation, String postId) {

        // The dialog stays up until updateNewProductToDatabase or an upload failure handler
        // dismisses it.
        progressDialog.setMessage(getResources().getString(R.string.update_product));
        progressDialog.show();

        // The third branch is reached when postImage shows nothing, e.g. the old image has not
        // loaded yet; it keeps the stored image value.
        if (!editImage.equals("noImage") && postImage.getDrawable() != null) {
            //previous post already had an image
            updateUserPostWithOldImage(specificType, productCategory, productDescription, userTown,
                    userResidentialLocation, postId);
        } else if (postImage.getDrawable() != null) {
            //previous post was without image but new one now has image
            updateUserPostWithNewImage(specificType, productCategory, productDescription, userTown,
                    userResidentialLocation, postId);
        } else {
            //post without a new image
            updateUserPostWithoutImage(specificType, productCategory, productDescription, userTown,
                    userResidentialLocation, postId);
        }
    }

    private void updateUserPostWithOldImage(String specificType, String productCategory,
                                            String productDescription, String userTown,
                                            String userResidentialLocation, String postId) {

        // A new storage name per save, so the re-encoded image goes to a fresh object instead of
        // overwriting the old one.
        String imageName = String.valueOf(System.currentTimeMillis());
        DatabaseReference mProductPostRef = FirebaseDatabase.getInstance().getReference()
                .child("Product_Post").child(postId);

        StorageReference uploadTaskRef = FirebaseStorage.getInstance().getReference()
                .child("productPost/" + "post_" + imageName);

        userRequestPostStorageRef = uploadTaskRef;
        // Re-encodes whatever bitmap the view currently shows; the drawable must be a
        // BitmapDrawable or this cast throws.
        Bitmap bitmap = ((BitmapDrawable) postImage.getDrawable()).getBitmap();

        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        // JPEG quality 40 out of 100 gives a smaller upload with less detail; each edit
        // re-compresses an image that was already compressed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, boas);
        byte[] data = boas.toByteArray();

        UploadTask uploadTask = userRequestPostStorageRef.putBytes(data);
        // Failure dismisses the dialog and shows a toast; success chains a download-URL request,
        // because the URL can only be fetched after the upload finishes.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("whatTheFuck:", e.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Attached after the upload has succeeded, so then runs with a successful task and
                // returns the getDownloadUrl task whose result the next listener receives.
                uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            Log.i("problem", task.getException().toString());
                        }
                        return userRequestPostStorageRef.getDownloadUrl();
                    }

                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        if (task.isSuccessful()) {
                            Uri downloadUri = task.getResult();
                            Log.i("seeThisUri", downloadUri.toString());

                            // Only these keys are listed, so updateChildren leaves postId,
                            // postTime, pLikes and pComments of the stored post unchanged.
                            HashMap<Object, String> attrs = new HashMap<>();
                            attrs.put("userId", userId);
                            attrs.put("userName", userName);
                            attrs.put("userDp", userDp);
                            attrs.put("userEmail", userEmail);
                            attrs.put("productCategory", productCategory);
                            attrs.put("productDescription", productDescription);
                            attrs.put("userTown", userTown);
                            attrs.put("userResidentialLocation", userResidentialLocation);
                            attrs.put("userPhoneNumber", userPhoneNumber);
                            attrs.put("specificType", specificType);
                            attrs.put("postImage", downloadUri.toString());

                            updateNewProductToDatabase(mProductPostRef, attrs);
                        } else {
                            // A failed URL lookup ends the save with a toast and leaves the form
                            // as typed.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Final step of every save path, create and update alike: updateChildren writes only the keys
     * in attrs under mProductPostRef, creating the node if absent, and a null value such as an
     * unloaded profile field removes that child.
     */
    private void updateNewProductToDatabase(DatabaseReference mProductPostRef, HashMap attrs) {

        mProductPostRef.updateChildren(attrs).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                // Dismissed first, so the dialog closes whether or not the write succeeded.
                progressDialog.dismiss();
                // On success the form is cleared and the screen closes; on failure the form keeps
                // its input so the user can submit again.
                if (task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), R.string.product_updated_sucessful, Toast.LENGTH_SHORT).show();
                    edtSpecificProduct.setText("");
                    edtProductDescription.setText("");
                    edtResidentialLocation.setText("");
                    edtTown.setText("");
                    postImageResultUri = null;
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "" + task.getException(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Writes back the stored image value: the "noImage" marker that updatePostData and beginUpdate
     * test for, or the old image's URL.
     */
    private void updateUserPostWithoutImage(String specificType, String productCategory,
                                            String productDescription, String userTown,
                                            String userResidentialLocation, String postId) {

        // No storage work here, so the write goes straight to updateNewProductToDatabase and the
        // post keeps its other stored keys.
        DatabaseReference mProductPostRef = FirebaseDatabase.getInstance().getReference()
                .child("Product_Post").child(postId);

        HashMap<Object, String> attrs = new HashMap<>();
        attrs.put("userId", userId);
        attrs.put("userName", userName);
        attrs.put("userDp", userDp);
        attrs.put("userEmail", userEmail);
        attrs.put("productCategory", productCategory);
        attrs.put("specificType", specificType);
        attrs.put("productDescription", productDescription);
        attrs.put("userTown", userTown);
        attrs.put("userResidentialLocation", userResidentialLocation);
        attrs.put("userPhoneNumber", userPhoneNumber);
        attrs.put("postImage", editImage);

        updateNewProductToDatabase(mProductPostRef, attrs);
    }

    private void updateUserPostWithNewImage(String specificType, String productCategory,
                                            String productDescription, String userTown,
                                            String userResidentialLocation, String postId) {

        // Millisecond timestamp used only as the storage object name; the post keeps its existing
        // database key.
        String imageName = String.valueOf(System.currentTimeMillis());
        //reference to the post in the Product_Post branch
        DatabaseReference mProductPostRef = FirebaseDatabase.getInstance().getReference()
                .child("Product_Post").child(postId);

        // Both this check and the crop uri check below must hold for an upload to start.
        if (postImage.getDrawable() != null) {

            StorageReference uploadTaskRef = FirebaseStorage.getInstance().getReference()
                    .child("productPost/" + "post_" + imageName);

            if (postImageResultUri != null) {

                userRequestPostStorageRef = uploadTaskRef;

                Bitmap bitmap = null;
                try {
                    // getBitmap decodes the cropped file through the content resolver; an
                    // IOException ends the save with a toast and leaves the form intact.
                    bitmap = MediaStore.Images
                            .Media.getBitmap(getApplicationContext().getContentResolver(), postImageResultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, boas);
                byte[] data = boas.toByteArray();

                UploadTask uploadTask = userRequestPostStorageRef.putBytes(data);
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i("whatTheFuck:", e.toString());
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                if (!task.isSuccessful()) {
                                    Log.i("problem", task.getException().toString());
                                }
                                return userRequestPostStorageRef.getDownloadUrl();
                            }

                        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    Uri downloadUri = task.getResult();
                                    Log.i("seeThisUri", downloadUri.toString());

                                    // As in the old-image path, only these keys are written, so
                                    // likes, comments and postTime keep their stored values.
                                    HashMap<Object, String> attrs = new HashMap<>();
                                    attrs.put("userId", userId);
                                    attrs.put("userName", userName);
                                    attrs.put("userDp", userDp);
                                    attrs.put("userEmail", userEmail);
                                    attrs.put("productCategory", productCategory);
                                    attrs.put("productDescription", productDescription);
                                    attrs.put("specificType", specificType);
                                    attrs.put("userTown", userTown);
                                    attrs.put("userResidentialLocation", userResidentialLocation);
                                    attrs.put("userPhoneNumber", userPhoneNumber);
                                    attrs.put("postImage", downloadUri.toString());

                                    updateNewProductToDatabase(mProductPostRef, attrs);
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private void updatePostData(final String postId) {

        // Matches children whose postId field equals the given id; uploadRequest stores postId
        // equal to the node's key, so for its posts the match is the node at that key.
        postPathQuery = FirebaseDatabase.getInstance().getReference()
                .child("Product_Post")
                .orderByChild("postId").equalTo(postId);

        // This listener stays attached until onDestroy, so each later change to the post rewrites
        // the form fields, including ones already edited.
        postListener = postPathQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Loops over every match; if several matched, the last one's values are what
                    // remain in the form and the edit fields.
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        //get the parsed values...the DataSnapShot is like the HashMap in which the values are parsed
                        editTown = "" + ds.child("userTown").getValue();
                        editResidentialQuarter = "" + ds.child("userResidentialLocation").getValue();
                        editDescription = "" + ds.child("productDescription").getValue();
                        // "noImage" is the marker uploadRequest writes for posts without a
                        // picture; a missing child reads as "null" here.
                        editImage = "" + ds.child("postImage").getValue();
                        editProductCategory = "" + ds.child("productCategory").getValue();
                        editSpecificType = "" + ds.child("specificType").getValue();

                        //now populate the objects with the above variables
                        edtTown.setText(editTown);
                        edtResidentialLocation.setText(editResidentialQuarter);
                        edtProductDescription.setText(editDescription);
                        txt_category_selected.setText(editProductCategory);
                        edtSpecificProduct.setText(editSpecificType);
                        if (!editImage.equals("noImage")) {
                            // Hides the placeholder and makes the background transparent so the
                            // loaded image shows; Glide loads asynchronously, so postImage may
                            // still be empty if the user submits early.
                            postImageLayout.setVisibility(View.GONE);
                            postImage.setBackgroundColor(Color.parseColor("#00000000"));
                            Glide.with(getApplicationContext()).load(editImage).into(postImage);
                        }
                    }
                }
            }

            // Errors are ignored; the form stays as it was.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void uploadRequest(String specificType, String productCategory,
                               String productDescription, String userTown,
                               String userResidentialLocation) {

        // Shown until updateNewProductToDatabase or a failure handler dismisses it.
        progressDialog.setMessage(getString(R.string.updating_product));
        progressDialog.show();

        // One timestamp serves as the database key, the postId and postTime fields, and the
        // storage object name; e.g. a value T gives Product_Post/T and productPost/post_T.
        String postId = String.valueOf(System.currentTimeMillis());

        //reference to the new post in the Product_Post branch
        DatabaseReference mProductPostRef = FirebaseDatabase.getInstance().getReference()
                .child("Product_Post").child(postId);

        //then if the post has image...
        if (postImage.getDrawable() != null) {
            //storage reference for the post image
            StorageReference uploadTaskRef = FirebaseStorage.getInstance().getReference()
                    .child("productPost/" + "post_" + postId);

            //upload the cropped post image
            if (postImageResultUri != null) {

                // Assigned before the upload because the continuation below reads this field for
                // getDownloadUrl.
                userRequestPostStorageRef = uploadTaskRef;

                Bitmap bitmap = null;
                try {
                    // Decodes the cropped file at full size; an IOException ends the save with a
                    // toast and keeps the form.
                    bitmap = MediaStore.Images
                            .Media.getBitmap(getApplicationContext().getContentResolver(), postImageResultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, boas);
                byte[] data = boas.toByteArray();

                UploadTask uploadTask = userRequestPostStorageRef.putBytes(data);
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i("whatTheFuck:", e.toString());
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                if (!task.isSuccessful()) {
                                    Log.i("problem", task.getException().toString());
                                }
                                return userRequestPostStorageRef.getDownloadUrl();
                            }

                        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    Uri downloadUri = task.getResult();
                                    Log.i("seeThisUri", downloadUri.toString());

                                    // A new post starts with pLikes and pComments as the string
                                    // "0" and with postTime equal to postId.
                                    HashMap<Object, String> attrs = new HashMap<>();
                                    attrs.put("userId", userId);
                                    attrs.put("userName", userName);
                                    attrs.put("userDp", userDp);
                                    attrs.put("postId", postId);
                                    attrs.put("userEmail", userEmail);
                                    attrs.put("productCategory", productCategory);
                                    attrs.put("pLikes", "0");
                                    attrs.put("pComments", "0");
                                    attrs.put("specificType", specificType);
                                    attrs.put("productDescription", productDescription);
                                    attrs.put("postTime", postId);
                                    attrs.put("userTown", userTown);
                                    attrs.put("userResidentialLocation", userResidentialLocation);
                                    attrs.put("userPhoneNumber", userPhoneNumber);
                                    attrs.put("postImage", downloadUri.toString());

                                    updateNewProductToDatabase(mProductPostRef, attrs);
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }

        } else {
            //saving the data without the image

            HashMap<Object, String> attrs = new HashMap<>();
            // Without a drawable no upload runs, and the post is written straight away.
            attrs.put("userId", userId);
            attrs.put("userName", userName);
            attrs.put("userDp", userDp);
            attrs.put("postId", postId);
            attrs.put("userEmail", userEmail);
            attrs.put("productCategory", productCategory);
            attrs.put("specificType", specificType);
            attrs.put("productDescription", productDescription);
            attrs.put("pLikes", "0");
            attrs.put("pComments", "0");
            attrs.put("postTime", postId);
            attrs.put("userTown", userTown);
            attrs.put("userResidentialLocation", userResidentialLocation);
            attrs.put("userPhoneNumber", userPhoneNumber);
            // The marker that updatePostData and beginUpdate test to recognise a post without an
            // image.
            attrs.put("postImage", "noImage");

            updateNewProductToDatabase(mProductPostRef, attrs);
        }
    }

    /**
     * Text is trimmed first, so a category made only of spaces counts as missing; the error is
     * cleared once it is filled.
     */
    private boolean validateProductCategory() {
        if (txt_category_selected.getText().toString().trim().isEmpty()) {
            txtCategoryError.setText(getResources().getString(R.string.please_select_a_service));
            txtCategoryError.requestFocus();
            return false;
        } else {
            txtCategoryError.setText(null);
        }
        return true;
    }

    /**
     * Returns false and focuses the field when the trimmed text is empty, otherwise clears the
     * field's error so a later submit updates the message.
     */
    private boolean validateSpecificProduct() {
        if (edtSpecificProduct.getText().toString().trim().isEmpty()) {
            edtSpecificProduct.setError(getString(R.string.pllease_enter_your_specific_product_type));
            edtSpecificProduct.requestFocus();
            return false;
        } else {
            edtSpecificProduct.setError(null);
        }
        return true;
    }

    /**
     * Same rule for the description: whitespace-only input fails and keeps focus here.
     */
    private boolean validateProductDescription() {
        if (edtProductDescription.getText().toString().trim().isEmpty()) {
            edtProductDescription.setError(getResources().getString(R.string.please_describe_your_request));
            edtProductDescription.requestFocus();
            return false;
        } else {
            edtProductDescription.setError(null);
        }
        return true;
    }

    /**
     * Same rule for the town field; it runs first in the submit chain.
     */
    private boolean validateUserTown() {
        if (edtTown.getText().toString().trim().isEmpty()) {
            edtTown.setError(getResources().getString(R.string.please_enter_your_town));
            edtTown.requestFocus();
            return false;
        } else {
            edtTown.setError(null);
        }
        return true;
    }

    /**
     * Same rule for the residential location field; it runs second in the submit chain.
     */
    private boolean validateResidentialLocation() {
        if (edtResidentialLocation.getText().toString().trim().isEmpty()) {
            edtResidentialLocation.setError(getResources().getString(R.string.please_enter_your_residential_quarter));
            edtResidentialLocation.requestFocus();
            return false;
        } else {
            edtResidentialLocation.setError(null);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled; other request codes reach just the superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // postImageResultUri changes only on RESULT_OK, so a cancelled crop keeps any earlier
            // crop and the image shown.
            if (resultCode == RESULT_OK) {
                postImageResultUri = result.getUri();
                if (postImageResultUri != null) {
                    postImageLayout.setVisibility(View.GONE);
                    // An old image still loading would otherwise replace or clear the crop.
                    Glide.with(getApplicationContext()).clear(postImage);
                    postImage.setImageURI(postImageResultUri);
                    // A transparent background lets the cropped image show without the view's
                    // background color behind it.
                    postImage.setBackgroundColor(Color.parseColor("#00000000"));
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userInfoListener is always attached in onCreate, so it is removed unconditionally, while
        // postListener exists only in edit mode.
        userInfoDatabase.removeEventListener(userInfoListener);
        if (postListener != null) postPathQuery.removeEventListener(postListener);
    }
}
