/*
 * Covers the entry screens: the welcome screen's routing of a signed-in user, the login form, the
 * sign-up role choice, password reset and the terms links. Each test resets TestSupport state,
 * sets up accounts and Users records directly, and starts activities with SignUpTest.start. It
 * checks the started intents with assertStarted or the shadow's next started activity. Routing
 * picks the role from the Users node that holds a record for the uid, and it answers only once.
 */
package com.garrazo.quickserve;

import static com.garrazo.quickserve.SignUpTest.assertStarted;
import static com.garrazo.quickserve.Screens.click;
import static com.garrazo.quickserve.SignUpTest.error;
import static com.garrazo.quickserve.SignUpTest.start;
import static com.garrazo.quickserve.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void welcomeSendsARegisteredUserToMainWithHisRole() {
        // A provider record holding only a phone number is enough for the welcome screen to route
        // to Main with the Service_Providers role and finish.
        String provider = TestSupport.signUp("wes.welcome@example.com", "Secret12");
        TestSupport.put("Users/Service_Providers/" + provider + "/phoneNumber", "+237699000011");
        WelcomeScreenActivity a = start(WelcomeScreenActivity.class, "", "");
        assertStarted(a, MainActivity.class, "currentUser", "Service_Providers");
        assertTrue(a.isFinishing());

        // Resetting between cases drops the previous account, so each case is routed from its own
        // record alone.
        TestSupport.reset();
        registeredCustomer("cy.welcome@example.com");
        a = start(WelcomeScreenActivity.class, "", "");
        assertStarted(a, MainActivity.class, "currentUser", "Customers");

        TestSupport.reset();
        // An account with no Users record gets no routing: the welcome layout shows and nothing
        // starts.
        TestSupport.signUp("una.welcome@example.com", "Secret12");
        a = start(WelcomeScreenActivity.class, "", "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.welcomeLayout).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void routingAnswersOnceSoALaterNameOrPhoneChangeOpensNothing() {
        String customer = registeredCustomer("cy.once@example.com");
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, "", "");
        assertStarted(welcome, MainActivity.class, "currentUser", "Customers");
        // Changing the record after routing would start Main again if the screen kept listening;
        // the null next intent shows it does not.
        TestSupport.put("Users/Customers/" + customer + "/fullNames", "Cy Renamed");
        TestSupport.put("Users/Customers/" + customer + "/phoneNumber", "+237699000014");
        assertNull(shadowOf(welcome).getNextStartedActivity());

        TestSupport.reset();
        LoginActivity login = customerLogsIn("carla.once@example.com");
        assertStarted(login, MainActivity.class, "currentUser", "Customers");
        // The same rule holds for login: a later name change opens no second Main.
        TestSupport.put("Users/Customers/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/fullNames", "Carla Renamed");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A signed-in customer with a name and a phone number; returns the uid. */
    private static String registeredCustomer(String email) {
        // A phone number and a full name under Customers are what the welcome screen routes on.
        String customer = TestSupport.signUp(email, "Secret12");
        TestSupport.put("Users/Customers/" + customer + "/phoneNumber", "+237699000013");
        TestSupport.put("Users/Customers/" + customer + "/fullNames", "Cy");
        return customer;
    }

    /** A customer account, signed out, logs in again on the login screen. */
    private static LoginActivity customerLogsIn(String email) {
        String uid = TestSupport.signUp(email, "Secret12");
        TestSupport.put("Users/Customers/" + uid + "/fullNames", "Carla");
        // Signing out after sign-up makes the login screen perform a real sign-in instead of
        // routing an existing session.
        FirebaseAuth.getInstance().signOut();
        LoginActivity a = start(LoginActivity.class, "", "");
        type(a, R.id.edtEmail, email);
        type(a, R.id.edt_password, "Secret12");
        click(a, R.id.btnLogin);
        return a;
    }

    @Test
    public void welcomeWithoutNetworkShowsTheDialogWhoseOkCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the welcome screen report no connection with an alert
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelcomeScreenActivity a = start(WelcomeScreenActivity.class, "", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.you_need_internet_connection_to_proceed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's OK button finishes the welcome screen; idling lets the click run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void signUpChoiceOpensPhoneVerificationForTheRole() {
        Activity a = start(WelcomeScreenActivity.class, "", "");
        chooseRole(a, R.id.btnSignUp, R.id.btn_customer);
        // The USER extra uses its own role names, Customer and ServiceProvider, not the Users node
        // names.
        assertStarted(a, PhoneVerificationActivity.class, "USER", "Customer");

        a = start(LoginActivity.class, "", "");
        chooseRole(a, R.id.txt_signUp, R.id.btn_serviceProvider);
        assertStarted(a, PhoneVerificationActivity.class, "USER", "ServiceProvider");
    }

    @Test
    public void loginOpensMainWithTheAccountsRole() {
        LoginActivity a = customerLogsIn("carla.login@example.com");
        assertStarted(a, MainActivity.class, "currentUser", "Customers");
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginRejectsBadInputAndTogglesThePassword() {
        TestSupport.signUp("dan.login@example.com", "Secret12");
        FirebaseAuth.getInstance().signOut();
        LoginActivity a = start(LoginActivity.class, "", "");
        // An empty form flags both fields at once, and an email without a domain gets the format
        // error.
        click(a, R.id.btnLogin);
        assertEquals(a.getString(R.string.please_enter_email_address), error(a, R.id.edtEmail));
        assertEquals(a.getString(R.string.please_enter_your_password), error(a, R.id.edt_password));
        type(a, R.id.edtEmail, "dan@");
        click(a, R.id.btnLogin);
        assertEquals(a.getString(R.string.please_enter_a_valid_email_address), error(a, R.id.edtEmail));

        // An unknown email and a wrong password each give a toast plus an error on the matching
        // field, sign no one in and start nothing.
        type(a, R.id.edtEmail, "nobody.login@example.com");
        type(a, R.id.edt_password, "Secret12");
        click(a, R.id.btnLogin);
        String noAccount = a.getString(R.string.no_matching_account_found_please_check_info_and_try_again);
        assertEquals(noAccount, ShadowToast.getTextOfLatestToast());
        assertEquals(noAccount, error(a, R.id.edtEmail));
        type(a, R.id.edtEmail, "dan.login@example.com");
        type(a, R.id.edt_password, "Wrong123");
        click(a, R.id.btnLogin);
        String incorrect = a.getString(R.string.incorrect_password_please_check_and_try_again);
        assertEquals(incorrect, ShadowToast.getTextOfLatestToast());
        assertEquals(incorrect, error(a, R.id.edt_password));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(a).getNextStartedActivity());

        TextView password = a.findViewById(R.id.edt_password);
        // The toggles switch between a masked and a plain text field, each revealing the opposite
        // toggle.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(a, R.id.toggle_off);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toggle_on).getVisibility());
        click(a, R.id.toggle_on);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toggle_off).getVisibility());

        type(a, R.id.edt_password, "Secret12");
        click(a, R.id.btnLogin);
        // With the password corrected, login routes to Main, here with the Service_Providers role.
        assertStarted(a, MainActivity.class, "currentUser", "Service_Providers");
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        TestSupport.signUp("erin.reset@example.com", "Secret12");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class, "", "");
        click(login, R.id.txt_forgotPassword);
        // The forgot-password link opens the reset screen, which is then built from that same
        // intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordResetActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(PasswordResetActivity.class, next).setup().get();

        click(a, R.id.btnResetPassword);
        assertEquals(a.getString(R.string.please_enter_email_address), error(a, R.id.edtEmail));
        type(a, R.id.edtEmail, "erin@");
        click(a, R.id.btnResetPassword);
        assertEquals(a.getString(R.string.please_enter_a_valid_email_address), error(a, R.id.edtEmail));
        type(a, R.id.edtEmail, "nobody.reset@example.com");
        click(a, R.id.btnResetPassword);
        // An unknown address shows the auth error text, containing "no user record", on the email
        // field and keeps the screen open.
        assertTrue(error(a, R.id.edtEmail).contains("no user record"));
        assertFalse(a.isFinishing());

        type(a, R.id.edtEmail, "erin.reset@example.com");
        click(a, R.id.btnResetPassword);
        assertEquals(a.getString(R.string.password_reset_mail_sent), ShadowToast.getTextOfLatestToast());
        // The reset mail is seen only through the message logged under the FirebaseAuth tag.
        assertEquals("Password reset mail sent to erin.reset@example.com", ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg);
        assertTrue(a.isFinishing());
    }

    @Test
    public void termsOpenTheWebsiteScreen() {
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, "", "");
        click(welcome, R.id.termsOfService);
        OpenWebsiteActivity site = Robolectric.buildActivity(OpenWebsiteActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The website screen shows the title extra in its action bar and loads the URL in its
        // WebView.
        assertEquals(site.getString(R.string.terms_of_service), site.getSupportActionBar().getTitle().toString());
        assertEquals("https://www.company.example/terms-of-service/", shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());

        // The provider sign-up screen links to a terms URL of its own, which differs from the
        // welcome screen's link.
        ServiceProviderSignUp signUp = start(ServiceProviderSignUp.class, "phoneNumber", "+237699000012");
        click(signUp, R.id.termsOfService);
        assertStarted(signUp, OpenWebsiteActivity.class, "webUrl", "https://app-terms.example/service-terms/");
    }

    /** Opens the sign-up choice with the view at link and picks the role button. */
    private static void chooseRole(Activity a, int link, int role) {
        click(a, link);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(role).performClick();
        // Picking a role closes the choice dialog before the next screen is checked.
        assertFalse(dialog.isShowing());
    }
}
