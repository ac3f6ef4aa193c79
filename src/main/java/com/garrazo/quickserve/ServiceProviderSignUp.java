package com.garrazo.quickserve;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ServiceProviderSignUp extends AppCompatActivity {

    @BindView(R.id.toggle_off) ImageView fp_toggle_off;
    @BindView(R.id.toggle_on) ImageView fp_toggle_on;
    @BindView(R.id.cmf_toggle_off) ImageView cmf_toggle_off;
    @BindView(R.id.cmf_toggle_on) ImageView cmf_toggle_on;
    @BindView(R.id.btnSignUp) Button btnSignUp;
    @BindView(R.id.btnSelectService) Button selectService;
    @BindView(R.id.txt_service_selected) TextView txt_select_service;
    @BindView(R.id.edtFullNames) MaterialEditText userFullNamesInput;
    @BindView(R.id.edtEmail) MaterialEditText userEmailInput;
    @BindView(R.id.edt_password) MaterialEditText userFirstPassword;
    @BindView(R.id.edt_cmf_password) MaterialEditText userConfirmPassword;
    @BindView(R.id.txt_signIn)TextView txt_SignIn;
    @BindView(R.id.txt_service_Error)TextView txt_service_Error;
    @BindView(R.id.txt_profile_Error)TextView txt_profile_Error;
    @BindView(R.id.txt_iden_image_error)TextView txt_iden_image_error;
    @BindView(R.id.genderGroup) RadioGroup genderInput;
    @BindView(R.id.txt_gender_Error) TextView txt_gender_Error;
    @BindView(R.id.ident_select) RadioGroup idTypeInput;
    @BindView(R.id.txt_doc_Error) TextView txt_doc_Error;
    @BindView(R.id.passwordInfo) ImageView passwordInfo;
    @BindView(R.id.rootLayout) RelativeLayout rootLayout;

    //    identification
    @BindView(R.id.layout_id_front) RelativeLayout layout_id_front;
    @BindView(R.id.layout_id_back) RelativeLayout layout_id_back;
    @BindView(R.id.img_id_front) ImageView img_id_front;
    @BindView(R.id.img_id_back) ImageView img_id_back;
    @BindView(R.id.txt_id_front) TextView txt_id_front;
    @BindView(R.id.txt_id_back) TextView txt_id_back;
    public static int ID_FRONT_REQUEST_CODE = 200;
    public static int ID_BACK_REQUEST_CODE = 300;

//    TextViews
    @BindView(R.id.termsOfService) TextView termsOfService;

    ArrayList<String> serviceList;
    ValueEventListener serviceListListener;
    boolean[] checkedServiceItems = new boolean[0];

    @BindView(R.id.profile_image) CircularImageView profileImage;
    private Uri profileResultUri;
    private Uri idFrontUri;
    private Uri idBackUri;

    private FirebaseAuth mAuth;

    private FirebaseAuth.AuthStateListener firebaseAuthListener;
    String userId;

    private StorageReference imagesStorageRef;

    DatabaseReference mServiceProviderDatabase;

    SpotsDialog waitingDialog;

    String phoneNumber;

    RadioButton radioGender, radioDoc;
    int selectedDocId = 0;
    int selectedGenderId = 0;
    String genderText, documentText;

    ArrayList<Integer> mServiceItems = new ArrayList<>();
    ArrayList<String> servicesProvided = new ArrayList<>();
    HashMap providerInfo = new HashMap();

    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile(
                    "^(?=.*[a-z])(?=.*[A-Z])(?=.*[a-zA-Z])(?=.*[0-9]).{6,}$");

    /**
     * Attaches the base context to the view pump context wrapper.
     *
     * @param newBase The new base context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_provider_sign_up);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.service_provider_signUp);
        ButterKnife.bind(this);
        this.waitingDialog = new SpotsDialog(this);

        serviceList = new ArrayList<>();

        getServicesList();

        mAuth = FirebaseAuth.getInstance();

        phoneNumber = getIntent().getStringExtra("phoneNumber");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseDatabase.getInstance().getReference().child("ServiceList").removeEventListener(serviceListListener);
    }

    /**
     * Retrieves the list of services available from the Firebase Realtime Database and populates the local serviceList.
     */
    private void getServicesList() {
        DatabaseReference serviceListRef = FirebaseDatabase.getInstance().getReference().child("ServiceList");
        serviceListListener = serviceListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                serviceList.clear();
                mServiceItems.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        serviceList.add(ds.getValue().toString());
                    }
                }
                checkedServiceItems = new boolean[serviceList.size()];
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Handles button clicks and other interactions in the sign-up view.
     * <p>
     * This method is triggered by a click on various UI elements, such as buttons, terms of service,
     * and identification images. It performs specific actions based on the view ID associated with
     * the click event.
     *
     * @param v The view that was clicked.
     */
    public void setClicks(View v) {
        switch (v.getId()) {
            case R.id.btnSelectService:
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(ServiceProviderSignUp.this);
                mBuilder.setTitle(R.string.service_list);

                /**
                 * Handles both showing the service list and updating the list
                 * of selected services (mServiceItems) based on user interaction.
                 */
                mBuilder.setMultiChoiceItems(serviceList.toArray(new String[serviceList.size()]), checkedServiceItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
                        if (isChecked){
                            if (!mServiceItems.contains(position)) {
                                mServiceItems.add(position);
                            }
                        }else if(mServiceItems.contains(position)){
                            mServiceItems.remove(Integer.valueOf(position));
                        }
                    }
                });

                mBuilder.setCancelable(false);
                mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        String item = "";
                        servicesProvided.clear();
                        for (int i = 0; i < mServiceItems.size(); i++){
                            item += serviceList.get(mServiceItems.get(i));
                            servicesProvided.add(serviceList.get(mServiceItems.get(i)));
                            if (i != mServiceItems.size()-1){
                                item += ", ";
                            }
                        }
                        txt_select_service.setText(item);
                    }
                });
                mBuilder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        dialogInterface.dismiss();
                    }
                });
                mBuilder.setNeutralButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        for (int i = 0; i < checkedServiceItems.length; i++){
                            checkedServiceItems[i] = false;
                            mServiceItems.clear();
                            txt_select_service.setText("");
                            servicesProvided.clear();
                        }
                    }
                });
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
                break;

            case R.id.btnSignUp:
                //                get user input
                String email = userEmailInput.getText().toString().trim();
                String password = userFirstPassword.getText().toString().trim();

                if (checkProfileImage() |
                        validateFullNames() |
                        validateEmail() |
                        validatePassword() |
                        validateServiceSelected() |
                        checkIdentificationInputs() |
                        checkGenderInput() |
                        checkVerificationDoc()) {
                    if (checkProfileImage() &&
                            validateFullNames() &&
                            validateEmail() &&
                            validatePassword() &&
                            validateServiceSelected() &&
                            checkIdentificationInputs() &&
                            checkGenderInput() &&
                            checkVerificationDoc()) {
                        waitingDialog.show();

                        //                Firebase Authentication
                        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
                        mAuth.getCurrentUser().linkWithCredential(credential)
                                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        waitingDialog.dismiss();
                                        if (task.isSuccessful()) {
                                            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                            uploadIdFront();
                                            uploadIdBack();
                                            uploadProfileImage();
                                            saveInformationToDatabase();
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                String errorCode = e instanceof FirebaseAuthException ? ((FirebaseAuthException) e).getErrorCode() : "";
                                switch (errorCode) {
                                    case "ERROR_EMAIL_ALREADY_IN_USE":
                                        makeToastForUser(getString(R.string.the_email_address_is_already_in_use_by_another_account));
                                        userEmailInput.setError(getString(R.string.the_email_address_is_already_in_use_by_another_account));
                                        userEmailInput.requestFocus();
                                        break;
                                    case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                                        makeToastForUser(getString(R.string.this_credential_is_already_associated_with_a_different_user_account));
                                        break;
                                    case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                                        makeToastForUser(getString(R.string.an_account_already_exists_with_the_same_email_address_use_a_unique_email_address));
                                        break;
                                    case "ERROR_WEAK_PASSWORD":
                                        makeToastForUser(getString(R.string.the_given_password_is_invalid));
                                        userFirstPassword.setError(getString(R.string.the_password_is_invalid_it_must_6_characters_atleast));
                                        userFirstPassword.requestFocus();
                                        break;
                                    case "ERROR_USER_DISABLED":
                                        makeToastForUser(getString(R.string.account_associated_with_this_credentials_has_been_disabled_reach_out_to_our_customer_support));
                                        break;
                                    default:
                                        makeToastForUser(e.getLocalizedMessage());
                                        break;
                                }
                            }
                        });

                    }
                }
                break;


            case R.id.profile_image:
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(ServiceProviderSignUp.this);
                break;


            case R.id.passwordInfo:
                showPasswordRequirementDialog();
                break;

            case R.id.layout_id_front:
                Intent idFrontIntent = new Intent();
                idFrontIntent.setAction(Intent.ACTION_GET_CONTENT);
                idFrontIntent.setType("image/*");
                startActivityForResult(idFrontIntent, ID_FRONT_REQUEST_CODE);
                break;

            case R.id.layout_id_back:
                Intent idBackIntent = new Intent();
                idBackIntent.setAction(Intent.ACTION_GET_CONTENT);
                idBackIntent.setType("image/*");
                startActivityForResult(idBackIntent, ID_BACK_REQUEST_CODE);
                break;

            case R.id.termsOfService:
                Intent webViewIntent = new Intent(this, OpenWebsiteActivity.class);
                String title = getResources().getString(R.string.terms_of_service);
                webViewIntent.putExtra("title", title);
                webViewIntent.putExtra("webUrl", "https://app-terms.example/service-terms/");
                startActivity(webViewIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Displays a toast message to the user.
     *
     * @param s The message to display in the toast.
     */
    public void makeToastForUser(String s){
        Toast.makeText(ServiceProviderSignUp.this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves user-provided information to the Firebase Realtime Database under "Users/Service_Providers/userId".
     * The information includes full names, email, password hash, selected services, gender, identification type, etc.
     */
    private void saveInformationToDatabase() {
        mServiceProviderDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers").child(userId);

        String fullNames = userFullNamesInput.getText().toString().trim();
        String email = userEmailInput.getText().toString().trim();
        String password = userFirstPassword.getText().toString().trim();
        providerInfo = new HashMap<>();
        providerInfo.put("fullNames", fullNames);
        providerInfo.put("email", email);
        providerInfo.put("password", PasswordHash.of(password));
        providerInfo.put("services", servicesProvided);
        providerInfo.put("userId", userId);
        providerInfo.put("role", "service Provider");
        providerInfo.put("verificationStatus", "false");
        providerInfo.put("phoneNumber", phoneNumber);


        selectedGenderId = genderInput.getCheckedRadioButtonId();
        radioGender = findViewById(selectedGenderId);
        genderText = radioGender.getText().toString();
        providerInfo.put("gender", genderText);

        selectedDocId = idTypeInput.getCheckedRadioButtonId();
        radioDoc = findViewById(selectedDocId);
        documentText = radioDoc.getText().toString();
        providerInfo.put("identification", documentText);


        mServiceProviderDatabase.updateChildren(providerInfo).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()){
                    saveInformationToAllUsersDatabase();
                }else {
                    Toast.makeText(ServiceProviderSignUp.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Saves user-provided information to the Firebase Realtime Database under "Users/All_Users/userId".
     * The information includes full names, email, password hash, userId, role, etc.
     */
    private void saveInformationToAllUsersDatabase() {
        DatabaseReference mAllUsersDb = FirebaseDatabase.getInstance().getReference().child("Users").child("All_Users").child(userId);

        String fullNames = userFullNamesInput.getText().toString().trim();
        String email = userEmailInput.getText().toString().trim();
        String password = userFirstPassword.getText().toString().trim();
        providerInfo = new HashMap<>();
        providerInfo.put("fullNames", fullNames);
        providerInfo.put("email", email);
        providerInfo.put("password", PasswordHash.of(password));
        providerInfo.put("userId", userId);
        providerInfo.put("status", "online");
        providerInfo.put("role", "service Provider");
        providerInfo.put("typingTo", "noOne");
        providerInfo.put("phoneNumber", phoneNumber);

        mAllUsersDb.updateChildren(providerInfo).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()){
                    Toast.makeText(ServiceProviderSignUp.this, getResources().getString(R.string.account_created_successfully), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("currentUser", "Service_Providers");
                    startActivity(intent);
                    finish();
                }
            }
        });

    }


    /**
     * Checks if a profile image has been uploaded.
     * <p>
     * This method compares the current drawable of the profile image ImageView
     * to the default boy image. If they are the same, it indicates that the user
     * hasn't uploaded a custom profile image, and an error message is displayed.
     *
     * @return `true` if a profile image has been uploaded, `false` otherwise.
     */

    public boolean checkProfileImage(){
        Drawable.ConstantState constantState1 = getResources().getDrawable(R.drawable.ic_boy).getConstantState();
        Drawable.ConstantState constantState2 = profileImage.getDrawable().getConstantState();
        if (constantState2 == constantState1) {
            txt_profile_Error.setText(R.string.please_upload_a_profile_image);
            txt_profile_Error.requestFocus();
            return false;
        } else {
            txt_profile_Error.setText("");
            return true;
        }
    }

    /**
     * Validates the user's full names input.
     * <p>
     * This method checks if the full names input is empty. If so, it displays
     * an error message and returns false. Otherwise, it clears any existing
     * error and returns true.
     *
     * @return `true` if the full names input is valid, `false` otherwise.
     */
    private boolean validateFullNames() {
        String fullNames = userFullNamesInput.getText().toString().trim();

        if (fullNames.isEmpty()){
            userFullNamesInput.setError(getResources().getString(R.string.please_enter_your_full_names));
            userFullNamesInput.requestFocus();
            return false;
        }else {
            userFullNamesInput.setError(null);
            return true;
        }
    }

    /**
     * Validates the user's email address input.
     * <p>
     * This method checks if the email address is empty or if it matches a valid
     * email pattern. If it's invalid, it displays an error message and returns false.
     * Otherwise, it clears any existing error and returns true.
     *
     * @return `true` if the email address is valid, `false` otherwise.
     */
    private boolean validateEmail(){
        String email = userEmailInput.getText().toString().trim();

        if (email.isEmpty()){
            userEmailInput.setError(getResources().getString(R.string.please_enter_email_address));
            userEmailInput.requestFocus();
            return false;
        }else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            userEmailInput.setError(getResources().getString(R.string.please_enter_a_valid_email_address));
            userEmailInput.requestFocus();
            return false;
        }else {
            userEmailInput.setError(null);
            return true;
        }
    }

    /**
     * Validates the user's password inputs.
     * <p>
     * This method checks if the password and confirmation password are empty, match,
     * or meet the required password strength. It displays error messages and
     * returns false if any validation fails. Otherwise, it clears any existing
     * errors and returns true.
     *
     * @return `true` if the password inputs are valid, `false` otherwise.
     */
    private boolean validatePassword(){
        String firstPassword = userFirstPassword.getText().toString().trim();
        String confirmFirstPassword = userConfirmPassword.getText().toString().trim();

        if (firstPassword.isEmpty()){
            userFirstPassword.setError(getResources().getString(R.string.please_enter_your_password));
            userFirstPassword.requestFocus();
            passwordInfo.setVisibility(View.GONE);
            return false;
        }else if(confirmFirstPassword.isEmpty()){
            userConfirmPassword.setError(getResources().getString(R.string.please_confirm_password));
            userConfirmPassword.requestFocus();
            passwordInfo.setVisibility(View.GONE);
            return false;
        }else if (!PASSWORD_PATTERN.matcher(firstPassword).matches()){
            userFirstPassword.setError(getResources().getString(R.string.password_too_weak));
            userFirstPassword.requestFocus();
            showPasswordRequirementDialog();
            passwordInfo.setVisibility(View.VISIBLE);
            return false;
        }else if (!firstPassword.equals(confirmFirstPassword)){
            userFirstPassword.setError(getResources().getString(R.string.passwords_don_t_match));
            userConfirmPassword.setError(getResources().getString(R.string.passwords_don_t_match));
            userFirstPassword.requestFocus();
            passwordInfo.setVisibility(View.GONE);
            return false;
        }else {
            userFirstPassword.setError(null);
            userConfirmPassword.setError(null);
            passwordInfo.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Validates whether the user has selected at least one service.
     * <p>
     * This method checks if a service has been selected from the list. If not, it displays an error
     * message and returns false. Otherwise, it clears any existing error and returns true.
     *
     * @return `true` if at least one service is selected, `false` otherwise.
     */
    private boolean validateServiceSelected() {
        String serviceSelected = txt_select_service.getText().toString().trim();
        if (serviceSelected.matches("")) {
            txt_service_Error.setText(R.string.please_select_a_service_s);
            return false;
        } else {
            txt_service_Error.setText("");
            return true;
        }
    }


    private AlertDialog passwordReqDialog;
    /**
     * Displays a dialog with password requirements.
     * <p>
     * This method creates and shows an AlertDialog with information about the password requirements.
     * It also sets an icon and a positive button that dismisses the dialog and updates the UI.
     */
    private void showPasswordRequirementDialog() {
        if (passwordReqDialog != null) passwordReqDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceProviderSignUp.this);
        builder.setTitle(getResources().getString(R.string.password_requirements));
        builder.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.quickserve_logo, null));
        builder.setMessage(getResources().getString(R.string.password_requirements_details));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                passwordReqDialog.dismiss();
                dialog.dismiss();
                passwordInfo.setVisibility(View.VISIBLE);
            }
        });

        passwordReqDialog = builder.create();
        passwordReqDialog.show();
    }


    /**
     * Decides which password to show based on the toggle button clicked.
     *
     * @param view The clicked view. 
     */
    public void showToggle(View view) {
        switch (view.getId()) {
            case R.id.toggle_off:
                userFirstPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                fp_toggle_off.setVisibility(View.INVISIBLE);
                fp_toggle_on.setVisibility(View.VISIBLE);
                break;

            case R.id.toggle_on:
                userFirstPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);

                fp_toggle_on.setVisibility(View.INVISIBLE);
                fp_toggle_off.setVisibility(View.VISIBLE);
                break;

            case R.id.cmf_toggle_on:
                userConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);

                cmf_toggle_on.setVisibility(View.INVISIBLE);
                cmf_toggle_off.setVisibility(View.VISIBLE);
                break;

            case R.id.cmf_toggle_off:
                userConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                cmf_toggle_off.setVisibility(View.INVISIBLE);
                cmf_toggle_on.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }


    /**
     * Validates the user's gender selection.
     * <p>
     * This method checks if a gender has been selected from the radio buttons. If not, it displays
     * an error message and returns false. Otherwise, it clears any existing error and returns true.
     *
     * @return `true` if a gender is selected, `false` otherwise.
     */
    public boolean checkGenderInput() {
        int selectedGenderId = genderInput.getCheckedRadioButtonId();
        if (selectedGenderId == -1) {
            txt_gender_Error.setText(R.string.please_select_a_gender);
            return false;
        } else {
            txt_gender_Error.setText("");
            return true;
        }
    }

    /**
     * Validates the user's selection of an identification type.
     * <p>
     * This method checks if an identification type has been selected from the radio buttons. If
     * not, it displays an error message and returns false. Otherwise, it clears any existing error
     * and returns true.
     *
     * @return `true` if an identification type is selected, `false` otherwise.
     */
    public boolean checkVerificationDoc() {
        int selectedId = idTypeInput.getCheckedRadioButtonId();
        if (selectedId == -1) {
            txt_doc_Error.setText(R.string.please_select_id_type);
            return false;
        } else {
            txt_doc_Error.setText("");
            return true;
        }
    }

    /**
     * Uploads the user's profile image to Firebase Storage.
     * <p>
     * This method compresses the user's selected profile image, uploads it to Firebase Storage
     * under the "user_images" directory, and then saves the download URL to the Firebase Realtime
     * Database under the user's details.
     */
    private void uploadProfileImage() {
        if(profileResultUri != null ){
            imagesStorageRef = FirebaseStorage.getInstance().getReference().child("user_images").child("Service_Providers").child(userId).child("profile_image"); //user images storage
            mServiceProviderDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers").child(userId);


            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplication().getContentResolver(), profileResultUri);
            } catch (IOException e) {
                e.printStackTrace();
                makeToastForUser(getResources().getString(R.string.upload_failed));
                return;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            final UploadTask uploadTask = imagesStorageRef.putBytes(data);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.i("whatTheFuck:", exception.toString());
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if (!task.isSuccessful()) {
                                Log.i("problem",task.getException().toString());
                            }

                            return imagesStorageRef.getDownloadUrl();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()){
                                Uri downloadUri = task.getResult();
                                Log.i("seeThisUri",downloadUri.toString());

                                Map<String, Object> updates = new HashMap<>();
                                updates.put("profileImageUrl", downloadUri.toString());
                                mServiceProviderDatabase.updateChildren(updates);
                                FirebaseDatabase.getInstance().getReference().child("Users").child("All_Users").child(userId).child("profileImageUrl").setValue(downloadUri.toString());

                            }else {
                                Log.i("wentWrong","downloadUri failure");
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Uploads the front copy of the user's identification to Firebase Storage.
     * <p>
     * This method compresses the selected front ID image, uploads it to Firebase Storage under the
     * "user_images" directory, and associates it with the user's account.
     */
    private void uploadIdFront() {
        if(idFrontUri != null ){
            imagesStorageRef = FirebaseStorage.getInstance().getReference().child("user_images").child("Service_Providers").child(userId).child("identification").child("front"); //user images storage


            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplication().getContentResolver(), idFrontUri);
            } catch (IOException e) {
                e.printStackTrace();
                makeToastForUser(getResources().getString(R.string.upload_failed));
                return;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            imagesStorageRef.putBytes(data);
        }
    }

    /**
     * Uploads the back copy of the user's identification to Firebase Storage.
     * <p>
     * This method compresses the selected back ID image, uploads it to Firebase Storage under the
     * "user_images" directory, and associates it with the user's account.
     */
    private void uploadIdBack() {
        if(idBackUri != null ){
            imagesStorageRef = FirebaseStorage.getInstance().getReference().child("user_images").child("Service_Providers").child(userId).child("identification").child("back"); //user images storage


            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplication().getContentResolver(), idBackUri);
            } catch (IOException e) {
                e.printStackTrace();
                makeToastForUser(getResources().getString(R.string.upload_failed));
                return;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            imagesStorageRef.putBytes(data);
        }
    }

    /**
     * Validates the user's identification document inputs.
     * <p>
     * This method checks if both front and back images of the user's identification document have been
     * selected. It displays error messages and returns false if any of the images are missing. Otherwise,
     * it clears any existing error and returns true.
     *
     * @return `true` if both identification document images are selected, `false` otherwise.
     */
    public boolean checkIdentificationInputs() {
        Drawable.ConstantState idCardBack1 = getResources().getDrawable(R.drawable.id_back).getConstantState();
        Drawable.ConstantState frontImage = img_id_front.getDrawable().getConstantState();
        Drawable.ConstantState backImage = img_id_back.getDrawable().getConstantState();

        if (frontImage == idCardBack1) {
            txt_iden_image_error.setText(R.string.please_upload_front_copy_of_id);
            return false;
        } else if (backImage == idCardBack1) {
            txt_iden_image_error.setText(R.string.please_upload_back_copy_of_id);
            return false;
        } else if (frontImage == idCardBack1 && backImage == idCardBack1) {
            txt_iden_image_error.setText(R.string.please_upload_copies_of_identification_document);
            return false;
        } else {
            txt_iden_image_error.setText("");
            return true;
        }
    }

    /**
     * Handles the result of an activity, such as when a user selects an image from the gallery.
     * <p>
     * This method checks the request code to determine which activity has returned a result. It then
     * handles the result based on the activity type. For example, if the result is from the image
     * cropper, it sets the cropped image as the profile image.
     *
     * @param requestCode The request code of the activity.
     * @param resultCode  The result code returned by the activity.
     * @param data        The data returned by the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK){
                profileResultUri = result.getUri();
                profileImage.setImageURI(profileResultUri);
            }else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                makeToastForUser(getResources().getString(R.string.error) + result.getError().getMessage());
            }
        }

        if (requestCode == ID_FRONT_REQUEST_CODE && resultCode == RESULT_OK && data != null){
            idFrontUri = data.getData();
            Bitmap idFrontBitmap = null;
            try {
                idFrontBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), idFrontUri);
                img_id_front.setImageBitmap(idFrontBitmap);
                txt_id_front.setText("");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == ID_BACK_REQUEST_CODE && resultCode == RESULT_OK && data != null){
            idBackUri = data.getData();
            Bitmap idBackBitmap = null;
            try {
                idBackBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), idBackUri);
                img_id_back.setImageBitmap(idBackBitmap);
                txt_id_back.setText("");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }




}
