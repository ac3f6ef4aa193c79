/*
 * Drives the phone verification, service provider and customer sign-up screens under Robolectric,
 * typing and clicking through Screens helpers. It then checks the started intents, the field
 * errors and what the database and auth hold afterwards. TestSupport gives each test an empty
 * database and no signed-in user, then supplies a phone-only account whose uid the sign-up screens
 * must extend with an email. The helpers at the end fill forms, answer image pickers and read
 * results; checkFormErrors and fillProviderForm depend on the form state left by the calls before
 * them.
 */
package com.garrazo.quickserve;

import static com.garrazo.quickserve.Screens.click;
import static com.garrazo.quickserve.Screens.text;
import static com.garrazo.quickserve.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Map;


/**
 * Robolectric runs the activities and dialogs on the JVM, and shadowOf exposes the started intents
 * and pending results that the assertions read.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() {
        // Each test begins with an empty database and nobody signed in, so records and the
        // signed-in user from one test cannot leak into another.
        TestSupport.reset();
    }

    @Test
    public void phoneVerificationSignsInAndOpensTheProvidersSignUp() {
        // The USER extra picks which sign-up screen follows verification; ServiceProvider leads to
        // ServiceProviderSignUp.
        PhoneVerificationActivity a = start(PhoneVerificationActivity.class, "USER", "ServiceProvider");
        // The number is typed without a prefix; the assertions below expect the screen to pass it
        // on as +237699000001.
        type(a, R.id.edtNumber, "699000001");
        click(a, R.id.btnVerifyNum);
        // The first click requests the SMS and reveals the code field; the second click, made
        // after the code is typed, signs in.
        assertEquals(View.VISIBLE, a.findViewById(R.id.edtVerificationCode).getVisibility());
        // smsCode reads the sent code back from the log, so the test knows the right code.
        type(a, R.id.edtVerificationCode, TestSupport.smsCode("+237699000001"));
        click(a, R.id.btnVerifyNum);

        // The next screen gets the full number, and the user is already signed in with it before
        // sign-up starts.
        assertStarted(a, ServiceProviderSignUp.class, "phoneNumber", "+237699000001");
        assertEquals("+237699000001", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void phoneVerificationRejectsBadInputAndOpensTheCustomersSignUp() {
        PhoneVerificationActivity a = start(PhoneVerificationActivity.class, "USER", "Customer");
        // With an empty number, the click only sets a field error; the code field stays hidden, so
        // no SMS was requested.
        click(a, R.id.btnVerifyNum);
        assertEquals(a.getString(R.string.please_enter_phone_number), error(a, R.id.edtNumber));
        assertEquals(View.GONE, a.findViewById(R.id.edtVerificationCode).getVisibility());

        type(a, R.id.edtNumber, "699000002");
        click(a, R.id.btnVerifyNum);
        // A code of three characters gets the invalid_verification_code error.
        type(a, R.id.edtVerificationCode, "123");
        click(a, R.id.btnVerifyNum);
        assertEquals(a.getString(R.string.invalid_verification_code), error(a, R.id.edtVerificationCode));
        String code = TestSupport.smsCode("+237699000002");
        // This picks a six-digit code that surely differs from the sent one: if the sent code
        // happens to be 000000, 111111 is typed instead.
        type(a, R.id.edtVerificationCode, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.btnVerifyNum);
        // The wrong code only has to give an error that mentions invalid; no screen opens and no
        // user is signed in.
        assertTrue(error(a, R.id.edtVerificationCode).contains("invalid"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Typing the sent code still succeeds after both failures and reaches CustomerSignUp.
        type(a, R.id.edtVerificationCode, code);
        click(a, R.id.btnVerifyNum);
        assertStarted(a, CustomerSignUp.class, "phoneNumber", "+237699000002");
    }

    @Test
    public void providerSignUpLinksTheEmailWritesTheRecordsAndOpensMain() throws Exception {
        // A phone-only account is signed in first; sign-up must add the email to this uid, which
        // the email sign-in at the end checks.
        String uid = TestSupport.signUp(null, null);
        // Three services are seeded; fillProviderForm asserts that the dialog lists exactly these
        // three.
        TestSupport.put("ServiceList", Arrays.asList("Plumbing", "Cleaning", "Tutoring"));
        ServiceProviderSignUp a = start(ServiceProviderSignUp.class, "phoneNumber", "+237699000003");
        fillProviderForm(a, "pat.plumber@example.com");
        // Items 0 and 2 were ticked, so the summary joins Plumbing and Tutoring with a comma.
        assertEquals("Plumbing, Tutoring", text(a, R.id.txt_service_selected));
        click(a, R.id.btnSignUp);

        Map<?, ?> provider = (Map<?, ?>) TestSupport.get("Users/Service_Providers/" + uid);
        assertEquals("Pat Plumber", provider.get("fullNames"));
        assertEquals(Arrays.asList("Plumbing", "Tutoring"), provider.get("services"));
        // verificationStatus is stored as the string false, not as a boolean.
        assertEquals("false", provider.get("verificationStatus"));
        assertEquals(a.getString(R.string.male), provider.get("gender"));
        assertEquals(a.getString(R.string.passport), provider.get("identification"));
        assertEquals("+237699000003", provider.get("phoneNumber"));
        // The record holds a PBKDF2 string, not Secret12 itself.
        assertTrue(TestSupport.isHashOf(provider.get("password"), "Secret12"));
        // Uploaded images are expected as files under the temp directory, in one folder per uid;
        // the profile URL is the file URI of profile_image there.
        File stored = new File(System.getProperty("java.io.tmpdir"), "storage-stand-in/user_images/Service_Providers/" + uid);
        assertEquals(Uri.fromFile(new File(stored, "profile_image")).toString(), provider.get("profileImageUrl"));
        assertTrue(new File(stored, "identification/front").isFile() && new File(stored, "identification/back").isFile());
        Map<?, ?> all = (Map<?, ?>) TestSupport.get("Users/All_Users/" + uid);
        // All_Users keeps the role with exactly this spelling and spacing, plus the same hashed
        // password and image URL.
        assertEquals("service Provider", all.get("role"));
        assertTrue(TestSupport.isHashOf(all.get("password"), "Secret12"));
        assertEquals(provider.get("profileImageUrl"), all.get("profileImageUrl"));
        // MainActivity gets currentUser Service_Providers, the same node name the record was
        // written under.
        assertStarted(a, MainActivity.class, "currentUser", "Service_Providers");

        // Signing out and back in by email proves the email was linked to the phone account,
        // because the uid is unchanged.
        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("pat.plumber@example.com", "Secret12").isSuccessful());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void providerSignUpShowsEachErrorAndWritesNothing() throws Exception {
        String uid = TestSupport.signUp(null, null);
        TestSupport.put("ServiceList", Arrays.asList("Plumbing", "Cleaning", "Tutoring"));
        ServiceProviderSignUp a = start(ServiceProviderSignUp.class, "phoneNumber", "+237699000004");
        // With nothing filled in, one click must show every error at once instead of stopping at
        // the first.
        click(a, R.id.btnSignUp);
        assertEquals(a.getString(R.string.please_upload_a_profile_image), text(a, R.id.txt_profile_Error));
        assertEquals(a.getString(R.string.please_enter_your_full_names), error(a, R.id.edtFullNames));
        assertEquals(a.getString(R.string.please_enter_email_address), error(a, R.id.edtEmail));
        assertEquals(a.getString(R.string.please_enter_your_password), error(a, R.id.edt_password));
        assertEquals(a.getString(R.string.please_select_a_service_s), text(a, R.id.txt_service_Error));
        assertEquals(a.getString(R.string.please_upload_front_copy_of_id), text(a, R.id.txt_iden_image_error));
        assertEquals(a.getString(R.string.please_select_a_gender), text(a, R.id.txt_gender_Error));
        assertEquals(a.getString(R.string.please_select_id_type), text(a, R.id.txt_doc_Error));
        // toggle_off shows the password: the field switches to visible-password text input.
        click(a, R.id.toggle_off);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) a.findViewById(R.id.edt_password)).getInputType());

        // With only the front ID image picked, the ID error moves on to the back image.
        pick(a, R.id.layout_id_front, Screens.gallery(Screens.png(Color.GRAY)));
        click(a, R.id.btnSignUp);
        assertEquals(a.getString(R.string.please_upload_back_copy_of_id), text(a, R.id.txt_iden_image_error));

        fillProviderForm(a, "bad@");
        checkFormErrors(a);
        // checkFormErrors ends with passwords that differ, so sign-up never succeeds and neither
        // node is written.
        assertNull(TestSupport.get("Users/Service_Providers/" + uid));
        assertNull(TestSupport.get("Users/All_Users/" + uid));

        // A service added while the screen is open is listed once, beside the others.
        TestSupport.put("ServiceList/3", "Painting");
        click(a, R.id.btnSelectService);
        // ServiceList/3 follows indices 0 to 2, so a count of four means the three seeded services
        // plus Painting, with no repeats.
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void customerSignUpLinksTheEmailWritesTheRecordsAndOpensMain() throws Exception {
        String uid = TestSupport.signUp(null, null);
        CustomerSignUp a = start(CustomerSignUp.class, "phoneNumber", "+237699000005");
        fillForm(a, "Cora Customer", "cora.customer@example.com", "Secret12", "Secret12");
        click(a, R.id.btnSignUp);

        Map<?, ?> customer = (Map<?, ?>) TestSupport.get("Users/Customers/" + uid);
        assertEquals("Cora Customer", customer.get("fullNames"));
        assertEquals("+237699000005", customer.get("phoneNumber"));
        // No image is picked on this screen, so the customer record stores the word default.
        assertEquals("default", customer.get("profileImageUrl"));
        assertTrue(TestSupport.isHashOf(customer.get("password"), "Secret12"));
        Map<?, ?> all = (Map<?, ?>) TestSupport.get("Users/All_Users/" + uid);
        assertEquals("cora.customer@example.com", all.get("email"));
        // All_Users also gets the email and the status online.
        assertEquals("online", all.get("status"));
        assertStarted(a, MainActivity.class, "currentUser", "Customers");
        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("cora.customer@example.com", "Secret12").isSuccessful());
    }

    @Test
    public void customerSignUpShowsEachErrorAndWritesNothing() {
        String uid = TestSupport.signUp(null, null);
        CustomerSignUp a = start(CustomerSignUp.class, "phoneNumber", "+237699000006");
        click(a, R.id.btnSignUp);
        assertEquals(a.getString(R.string.please_enter_your_full_names), error(a, R.id.edtFullNames));
        assertEquals(a.getString(R.string.please_enter_email_address), error(a, R.id.edtEmail));
        assertEquals(a.getString(R.string.please_enter_your_password), error(a, R.id.edt_password));

        // The form is complete except for an email that lacks a domain.
        fillForm(a, "Cora", "bad@", "Secret12", "Secret12");
        checkFormErrors(a);
        assertNull(TestSupport.get("Users/Customers/" + uid));
        assertNull(TestSupport.get("Users/All_Users/" + uid));
    }

    /** Invalid email, weak password (the requirements dialog), passwords that differ: each shows its error. */
    private static void checkFormErrors(Activity a) {
        // Precondition: the form already holds names, the email bad@ and Secret12 in both password
        // fields; each step below fixes the last error and exposes the next.
        click(a, R.id.btnSignUp);
        assertEquals(a.getString(R.string.please_enter_a_valid_email_address), error(a, R.id.edtEmail));
        type(a, R.id.edtEmail, "someone@example.com");
        // weakpass, which has only lowercase letters, is refused and the requirements dialog
        // opens.
        type(a, R.id.edt_password, "weakpass");
        click(a, R.id.btnSignUp);
        assertEquals(a.getString(R.string.password_too_weak), error(a, R.id.edt_password));
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // Exactly one showing dialog means that earlier clicks did not leave a second dialog open.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals(a.getString(R.string.password_requirements_details), ((TextView) rules.findViewById(android.R.id.message)).getText().toString());
        // Secret13 gets past the strength check but differs from the confirmation Secret12, so
        // only the mismatch error is left.
        type(a, R.id.edt_password, "Secret13");
        click(a, R.id.btnSignUp);
        assertEquals(a.getString(R.string.passwords_don_t_match), error(a, R.id.edt_cmf_password));
        // No screen was started at any step.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A valid provider form with that email: the profile image, ID images, two services, gender and ID type. */
    private static void fillProviderForm(Activity a, String email) throws Exception {
        // Each pick answers the screen's picker with a gray PNG from the gallery.
        pick(a, R.id.profile_image, Screens.gallery(Screens.png(Color.GRAY)));
        pick(a, R.id.layout_id_front, Screens.gallery(Screens.png(Color.GRAY)));
        pick(a, R.id.layout_id_back, Screens.gallery(Screens.png(Color.GRAY)));
        click(a, R.id.btnSelectService);
        AlertDialog services = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = services.getListView();
        // This needs exactly the three seeded services.
        assertEquals(3, list.getCount());
        // Ticks positions 0 and 2, which are Plumbing and Tutoring; the positive button then
        // commits the choice.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        services.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(a, R.id.radioMale);
        click(a, R.id.radioPassport);
        // The same password goes in both fields, so only the email can make the form fail.
        fillForm(a, "Pat Plumber", email, "Secret12", "Secret12");
    }

    static void fillForm(Activity a, String names, String email, String password, String confirm) {
        type(a, R.id.edtFullNames, names);
        type(a, R.id.edtEmail, email);
        type(a, R.id.edt_password, password);
        type(a, R.id.edt_cmf_password, confirm);
    }

    /** Clicks the view that asks for an image and answers the picker (through the cropper if it is one). */
    private static void pick(Activity a, int id, Uri image) {
        // The click must start an activity, otherwise request is null and the calls below cannot
        // run.
        click(a, id);
        Intent request = shadowOf(a).getNextStartedActivity();
        Intent result = new Intent().setData(image);
        // An explicit component means the cropper was launched. It is run with that request, its
        // own picker gets the image, and its result goes back to the screen in place of the raw
        // image. Otherwise the image answers the request directly.
        if (request.getComponent() != null) {
            CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
            shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, result);
            result = shadowOf(crop).getResultIntent();
        }
        // The result is matched to the request it answers, so the screen sees its own request
        // code.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
    }

    static <T extends Activity> T start(Class<T> type, String extra, String value) {
        // setup() creates, starts and resumes the activity; idle then runs the main-looper tasks
        // posted meanwhile, before the test acts.
        T activity = Robolectric.buildActivity(type, new Intent().putExtra(extra, value)).setup().get();
        TestSupport.idle();
        return activity;
    }

    static void assertStarted(Activity from, Class<?> type, String extra, String value) {
        // Takes the next started intent off the queue, so each call checks the start that follows
        // the one checked before; that intent must exist.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
    }

    static String error(Activity a, int id) {
        CharSequence error = ((TextView) a.findViewById(id)).getError();
        // Gives null when no error is set, so assertNull works; otherwise the CharSequence is
        // turned into a String for equals.
        return error == null ? null : error.toString();
    }
}
