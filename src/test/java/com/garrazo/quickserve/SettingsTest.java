/*
 * Drives the settings screen and the account screens it opens under Robolectric, with TestSupport
 * supplying the in-memory database and auth state. Each test resets that state, creates a
 * signed-in user with user(role, name), starts an activity, then clicks or submits through the
 * Screens helpers. It checks the started intents, toasts, field errors and the database paths
 * afterwards. Role strings such as "Customers" or "Service_Providers" are both the database node
 * under Users and the currentUser extra that the account screens receive. Private helpers bundle
 * repeated flows: logging out, sending a contact message, filling the password form and checking a
 * sign-in.
 */
package com.garrazo.quickserve;

import static com.garrazo.quickserve.Screens.assertError;
import static com.garrazo.quickserve.Screens.click;
import static com.garrazo.quickserve.Screens.dialogButton;
import static com.garrazo.quickserve.Screens.me;
import static com.garrazo.quickserve.Screens.next;
import static com.garrazo.quickserve.Screens.opens;
import static com.garrazo.quickserve.Screens.post;
import static com.garrazo.quickserve.Screens.start;
import static com.garrazo.quickserve.Screens.str;
import static com.garrazo.quickserve.Screens.submit;
import static com.garrazo.quickserve.Screens.text;
import static com.garrazo.quickserve.Screens.toast;
import static com.garrazo.quickserve.Screens.type;
import static com.garrazo.quickserve.Screens.user;
import static com.garrazo.quickserve.TestSupport.get;
import static com.garrazo.quickserve.TestSupport.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String STORE = "play.google.com/store/apps/details?id=com.garrazo.quickserve";
    /**
     * Base of every help page URL; assertWebsite appends a page path ending in a slash, e.g. SITE
     * + "terms/".
     */
    private static final String SITE = "https://service-app.example/";

    @Before
    public void setUp() {
        // Each test starts from empty database and auth state, so uids and stored records from one
        // test never reach another.
        TestSupport.reset();
    }

    private static void assertOpens(Activity activity, int button, Class<? extends Activity> screen, String role) {
        // getStringExtra returns null when the extra is absent, so passing null for role asserts
        // that the opened screen gets no currentUser at all.
        assertEquals(role, opens(activity, button, screen).getStringExtra("currentUser"));
    }

    /**
     * title is a string resource id compared with the title extra by its text, and page is the
     * path appended to SITE for the webUrl extra.
     */
    private static void assertWebsite(Activity activity, int button, int title, String page) {
        Intent intent = opens(activity, button, OpenWebsiteActivity.class);
        assertEquals(str(title), intent.getStringExtra("title"));
        assertEquals(SITE + page, intent.getStringExtra("webUrl"));
    }

    private static void logout(Activity activity) {
        click(activity, R.id.logout);
        // Confirming the dialog is what signs out: after the positive button the current user must
        // be null.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(me());
        Intent welcome = next(activity);
        assertEquals(WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());
        // Only these two flag bits are compared, by masking, so other flags on the welcome intent
        // do not fail the check.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, welcome.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customerButtonsDoTheirJobs() {
        // A customer sees every settings row except the services picker, which only providers get.
        user("Customers", "Carla");
        var activity = start(SettingsActivity.class, null);

        assertEquals(View.GONE, activity.findViewById(R.id.changeServices).getVisibility());
        // Password and contact screens are expected without a role extra; the phone, name and
        // email screens receive the customer role.
        assertOpens(activity, R.id.changePassword, ChangePasswordActivity.class, null);
        assertOpens(activity, R.id.changePhoneNumber, ChangePhoneNumberActivity.class, "Customers");
        assertOpens(activity, R.id.changeName, ChangeNameActivity.class, "Customers");
        assertOpens(activity, R.id.changeEmail, ChangeEmailActivity.class, "Customers");
        assertOpens(activity, R.id.contactUs, ContactUsActivity.class, null);
        assertWebsite(activity, R.id.termsOfService, R.string.terms_of_service, "terms/");
        assertWebsite(activity, R.id.privacyPolicy, R.string.privacy_policy, "privacy/");
        assertWebsite(activity, R.id.supportCenter, R.string.customer_support_center, "customer-support-center/");

        click(activity, R.id.shareApp);
        // The share button starts a chooser, so the real share intent is read back from the
        // chooser's EXTRA_INTENT.
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // Expected share text is the promo string, a newline, then the store link with an http
        // scheme.
        assertEquals(str(R.string.getting_access_to_basic_services_has_never_been_easier_with_the_quickServe_app)
                + "\nhttp://" + STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.rateApp);
        // The first rate tap targets the market scheme; at this point activity resolution is not
        // checked, so that start succeeds.
        assertEquals("market://details?id=com.garrazo.quickserve", next(activity).getDataString());
        shadowOf(activity.getApplication()).checkActivities(true); // no store app answers now, a browser does
        // Registering a browser for the http store URL gives the fallback intent somewhere to
        // resolve, so the second tap must end on the web link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + STORE));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web,
                ShadowResolveInfo.newResolveInfo("Browser", "browser.example", "browser.example.Main"));
        click(activity, R.id.rateApp);
        assertEquals("http://" + STORE, next(activity).getDataString());

        click(activity, R.id.logout);
        // The negative button cancels logout, so the user must still be signed in before the real
        // logout runs.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(me());
        logout(activity);
    }

    @Test
    public void providerPicksServicesAndLogsOutOfAvailability() {
        // The provider case seeds the service names the picker will list, and an availability
        // entry at a location so that logout's removal can be seen.
        String uid = user("Service_Providers", "Paul");
        put("ServiceList", Arrays.asList("Plumbing", "Cleaning", "Painting"));
        new GeoFire(FirebaseDatabase.getInstance().getReference("Service_Providers_Available"))
                .setLocation(uid, new GeoLocation(4.05, 9.7));
        var activity = start(SettingsActivity.class, null);
        // A provider gets the provider support centre page and title instead of the customer one.
        assertWebsite(activity, R.id.supportCenter, R.string.service_provider_support_center,
                "service-provider-support-center/");

        click(activity, R.id.changeServices);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item clicks at positions 2 and then 0 tick Painting and then Plumbing; the assertion
        // below expects them saved in that tap order, not in list order.
        list.performItemClick(list.getChildAt(2), 2, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Painting", "Plumbing"), get("Users/Service_Providers/" + uid + "/services"));

        // The availability entry exists before logout and must be gone after it, so logging out a
        // provider also clears that location.
        assertNotNull(get("Service_Providers_Available/" + uid));
        logout(activity);
        assertNull(get("Service_Providers_Available/" + uid));
    }

    /** Picks the subject at that position and types the message, then taps Send. */
    private static void send(ContactUsActivity activity, int subject, String message) {
        ((Spinner) activity.findViewById(R.id.categorySpinner)).setSelection(subject);
        // Selecting the spinner item posts its callback, which fills the subject field; idling
        // runs it before the form is submitted.
        TestSupport.idle();
        submit(activity, R.id.edtMessage, message, R.id.btn_send);
    }

    /** Taps WhatsApp or email in the send-via dialog. */
    private static void via(int option) {
        // The send-via choice is the latest dialog shown after a successful send.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        // Idling lets the click's work finish, such as starting an intent or showing a toast,
        // before the caller checks it.
        TestSupport.idle();
    }

    @Test
    public void contactUsEmailCarriesTheComposedMessage() {
        String uid = user("Customers", "Carla");
        String email = (String) get("Users/All_Users/" + uid + "/email");
        var activity = start(ContactUsActivity.class, null);
        // The name and email fields are prefilled from the user's record, so a registered user
        // need not type them.
        assertEquals("Carla", text(activity, R.id.edtName));
        assertEquals(email, text(activity, R.id.edtEmail));

        send(activity, 2, "Add more plumbers");
        // Spinner position 2 puts Suggestion in the subject field; the composed mail then uses
        // that subject.
        assertEquals("Suggestion", text(activity, R.id.edtSubject));
        via(R.id.btnEmail);
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body has one line per field, each ending in a full stop and newline: heading, Full
        // Names, Email, Subject, Message.
        assertEquals("QuickServe Help Center!!\nFull Names: Carla.\nEmail: " + email + ".\nSubject: Suggestion.\n"
                + "Message: Add more plumbers.\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactUsShowsErrorsAndWhatsAppNeedsTheApp() {
        user("Customers", "Carla");
        var activity = start(ContactUsActivity.class, null);
        // Position 0 leaves the subject blank and a message of one space counts as empty, so both
        // fields get an error and no send-via dialog appears.
        send(activity, 0, " ");
        assertEquals("", text(activity, R.id.edtSubject));
        assertError(activity, R.id.edtSubject, R.string.please_select_a_subject);
        assertError(activity, R.id.edtMessage, R.string.please_type_your_message);
        assertNull(ShadowDialog.getLatestDialog());

        send(activity, 1, "Hello");
        // No WhatsApp is installed in the test environment, so the choice shows a toast and starts
        // nothing.
        via(R.id.btnWhatsApp);
        assertEquals(str(R.string.you_need_whatsapp_to_send_message), toast());
        assertNull(next(activity));
    }

    @Test
    public void contactUsWithoutARecordSendsTheTypedNameAndEmail() {
        // signUp creates only an auth account with no Users record, so the name and email come
        // from what is typed; position 4 yields the Support subject.
        TestSupport.signUp("dora@mail.example", "Secret1");
        var activity = start(ContactUsActivity.class, null);
        type(activity, R.id.edtName, "Dora");
        type(activity, R.id.edtEmail, "dora@mail.example");
        send(activity, 4, "Help");
        via(R.id.btnEmail);
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("QuickServe Help Center!!\nFull Names: Dora.\nEmail: dora@mail.example.\nSubject: Support.\n"
                + "Message: Help.\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Fills the current and new password fields, then types the confirmation and taps update in
     * one submit call.
     */
    private static void passwords(Activity activity, String current, String fresh, String confirm) {
        type(activity, R.id.edt_current_password, current);
        type(activity, R.id.edt_new_password, fresh);
        submit(activity, R.id.edt_comFirm_password, confirm, R.id.updatePassword);
    }

    private static boolean signsIn(String email, String password) {
        // Signing out first makes the check depend only on the given credentials, not on the
        // session already open.
        FirebaseAuth.getInstance().signOut();
        return FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).isSuccessful();
    }

    @Test
    public void changePasswordChangesTheAccountPassword() throws Exception {
        String uid = user("Customers", "Carla");
        String email = me().getEmail();
        var activity = start(ChangePasswordActivity.class, null);
        // Each row holds a password field, its show toggle and its hide toggle; tapping one toggle
        // changes the field's input type and reveals the other toggle.
        int[][] eyes = {{R.id.edt_current_password, R.id.current_toggle_off, R.id.current_toggle_on},
                {R.id.edt_new_password, R.id.new_toggle_off, R.id.new_toggle_on},
                {R.id.edt_comFirm_password, R.id.new_cmf__toggle_off, R.id.new_cmf_toggle_on}};
        for (int[] eye : eyes) {
            TextView field = activity.findViewById(eye[0]);
            click(activity, eye[1]);
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType());
            assertEquals(View.VISIBLE, activity.findViewById(eye[2]).getVisibility());
            click(activity, eye[2]);
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
            assertEquals(View.VISIBLE, activity.findViewById(eye[1]).getVisibility());
        }

        // Secret1 is the password the user was created with, used as the correct current password.
        passwords(activity, "Secret1", "Better22", "Better22");
        assertEquals(str(R.string.password_updated), toast());
        assertTrue(activity.isFinishing());
        // Both the role record and the All_Users record must hold a value that isHashOf matches to
        // the new password, and auth must accept only the new password.
        assertTrue(TestSupport.isHashOf(get("Users/Customers/" + uid + "/password"), "Better22"));
        assertTrue(TestSupport.isHashOf(get("Users/All_Users/" + uid + "/password"), "Better22"));
        assertTrue(signsIn(email, "Better22"));
        assertFalse(signsIn(email, "Secret1"));
    }

    @Test
    public void changePasswordShowsEachError() {
        user("Customers", "Carla");
        String email = me().getEmail();
        var activity = start(ChangePasswordActivity.class, null);
        View info = activity.findViewById(R.id.passwordInfo);

        // Each call triggers one rule in turn: empty current, empty new, too weak, empty
        // confirmation, unchanged password, mismatch.
        passwords(activity, "", "Better22", "Better22");
        assertError(activity, R.id.edt_current_password, R.string.please_enter_current_password);
        passwords(activity, "Secret1", "", "");
        assertError(activity, R.id.edt_new_password, R.string.please_enter_new_password);
        passwords(activity, "Secret1", "better", "better");
        assertError(activity, R.id.edt_new_password, R.string.password_too_weak);
        // The password rules panel shows after a weak password and hides again once the new
        // password passes, as checked two steps later.
        assertEquals(View.VISIBLE, info.getVisibility());
        passwords(activity, "Secret1", "Better22", "");
        assertError(activity, R.id.edt_comFirm_password, R.string.please_confirm_password);
        assertEquals(View.GONE, info.getVisibility());
        // A new password equal to the current one is reported on the current-password field, not
        // on the new one.
        passwords(activity, "Secret1", "Secret1", "Secret1");
        assertError(activity, R.id.edt_current_password, R.string.enter_a_different_unique_password);
        passwords(activity, "Secret1", "Better22", "Better23");
        assertError(activity, R.id.edt_comFirm_password, R.string.passwords_don_t_match);

        // A wrong current password gives both a field error and a toast, keeps the screen open and
        // leaves Secret1 working.
        passwords(activity, "Wrong11", "Better22", "Better22");
        int notCorrect = R.string.your_password_is_not_correct_please_recheck_and_try_again;
        assertError(activity, R.id.edt_current_password, notCorrect);
        assertEquals(str(notCorrect), toast());
        assertFalse(activity.isFinishing());
        assertTrue(signsIn(email, "Secret1"));
    }

    @Test
    public void changePhoneNumberUpdatesAccountRecordsAndOwnPosts() {
        String uid = user("Service_Providers", "Paul");
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            // Each post node gets one post owned by this user and one owned by someone else, so
            // the test can show that only own posts are rewritten.
            post(path + "/mine", uid, "+237611111111");
            post(path + "/other", "someoneElse", "+237622222222");
        }
        var activity = start(ChangePhoneNumberActivity.class, "Service_Providers");
        ((Spinner) activity.findViewById(R.id.countryCode)).setSelection(2); // +33
        // The first tap sends the number, here +33 with 612345678, and turns the button into
        // Verify with the code field shown.
        submit(activity, R.id.edtNumber, "612345678", R.id.btnVerifyNum);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edtVerificationCode).getVisibility());
        assertEquals(str(R.string.verify), text(activity, R.id.btnVerifyNum));

        // The code that TestSupport issued for the full number completes the change of the auth
        // phone number.
        submit(activity, R.id.edtVerificationCode, TestSupport.smsCode("+33612345678"), R.id.btnVerifyNum);
        assertEquals("+33612345678", me().getPhoneNumber());
        // The new number must reach the auth user, both Users records and only the user's own
        // posts in both post nodes.
        assertEquals("+33612345678", get("Users/Service_Providers/" + uid + "/phoneNumber"));
        assertEquals("+33612345678", get("Users/All_Users/" + uid + "/phoneNumber"));
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            assertEquals("+33612345678", get(path + "/mine/userPhoneNumber"));
            assertEquals("+237622222222", get(path + "/other/userPhoneNumber"));
        }
        assertEquals(str(R.string.phone_number_updated_successfully), toast());
        assertTrue(activity.isFinishing());
        // The posts are rewritten once: a post written afterwards keeps its own number.
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            post(path + "/later", uid, "+237633333333");
            assertEquals("+237633333333", get(path + "/later/userPhoneNumber"));
        }
    }

    @Test
    public void changePhoneNumberShowsEachError() {
        String uid = user("Customers", "Carla");
        var activity = start(ChangePhoneNumberActivity.class, "Customers");
        // With no number typed, the code field stays hidden.
        click(activity, R.id.btnVerifyNum);
        assertError(activity, R.id.edtNumber, R.string.please_enter_phone_number);
        assertEquals(View.GONE, activity.findViewById(R.id.edtVerificationCode).getVisibility());
        // "12" is refused by verification; the toast starts with the error string and the progress
        // view is hidden again.
        submit(activity, R.id.edtNumber, "12", R.id.btnVerifyNum);
        assertTrue(toast().startsWith(str(R.string.error)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_dialog).getVisibility());

        submit(activity, R.id.edtNumber, "670000009", R.id.btnVerifyNum);
        // After a valid number is sent, an empty code and a three-digit code fail with field
        // errors before any check.
        click(activity, R.id.btnVerifyNum);
        assertError(activity, R.id.edtVerificationCode, R.string.enter_verification_code);
        submit(activity, R.id.edtVerificationCode, "123", R.id.btnVerifyNum);
        assertError(activity, R.id.edtVerificationCode, R.string.invalid_verification_code);
        // Picks a six-digit code that cannot equal the one issued, so the failure path is always
        // taken.
        String wrong = TestSupport.smsCode("+237670000009").equals("000000") ? "111111" : "000000";
        submit(activity, R.id.edtVerificationCode, wrong, R.id.btnVerifyNum);
        assertTrue(toast().contains("invalid"));
        // The stored number stays the one user() created the account with, and the screen stays
        // open.
        assertEquals("+237611111111", get("Users/Customers/" + uid + "/phoneNumber"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changeNameAndEmailSaveTheNewValue() {
        String uid = user("Service_Providers", "Paul");
        // The name and email screens share the edtValue field and btnSave button, and each is
        // prefilled with the current value.
        var name = start(ChangeNameActivity.class, "Service_Providers");
        assertEquals("Paul", text(name, R.id.edtValue));
        submit(name, R.id.edtValue, "Paul Eto", R.id.btnSave);
        assertEquals("Paul Eto", get("Users/Service_Providers/" + uid + "/fullNames"));
        assertEquals("Paul Eto", get("Users/All_Users/" + uid + "/fullNames"));
        assertTrue(name.isFinishing());

        var email = start(ChangeEmailActivity.class, "Service_Providers");
        assertEquals(get("Users/All_Users/" + uid + "/email"), text(email, R.id.edtValue));
        submit(email, R.id.edtValue, "eto@mail.example", R.id.btnSave);
        // A new email reaches the auth user and both Users records before the screen closes.
        assertEquals("eto@mail.example", me().getEmail());
        assertEquals("eto@mail.example", get("Users/Service_Providers/" + uid + "/email"));
        assertEquals("eto@mail.example", get("Users/All_Users/" + uid + "/email"));
        assertTrue(email.isFinishing());
    }

    @Test
    public void changeNameAndEmailRejectBadValues() {
        String uid = user("Customers", "Carla");
        String oldEmail = me().getEmail();
        var name = start(ChangeNameActivity.class, "Customers");
        // A single space counts as an empty name.
        submit(name, R.id.edtValue, " ", R.id.btnSave);
        assertError(name, R.id.edtValue, R.string.please_enter_your_full_names);

        var email = start(ChangeEmailActivity.class, "Customers");
        submit(email, R.id.edtValue, "", R.id.btnSave);
        assertError(email, R.id.edtValue, R.string.please_enter_email_address);
        // A value without an @ sign fails the email format check after passing the empty check.
        submit(email, R.id.edtValue, "carla.mail.example", R.id.btnSave);
        assertError(email, R.id.edtValue, R.string.please_enter_a_valid_email_address);
        // Neither screen closes and nothing stored changes, in the database or in auth.
        assertFalse(name.isFinishing() || email.isFinishing());
        assertEquals("Carla", get("Users/All_Users/" + uid + "/fullNames"));
        assertEquals(oldEmail, get("Users/All_Users/" + uid + "/email"));
        assertEquals(oldEmail, me().getEmail());
    }
}
