package com.garrazo.quickserve;

import static com.garrazo.quickserve.Screens.click;
import static com.garrazo.quickserve.Screens.error;
import static com.garrazo.quickserve.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static void passwords(Activity activity, String current, String fresh, String confirm) {
        type(activity, R.id.edt_current_password, current);
        type(activity, R.id.edt_new_password, fresh);
        type(activity, R.id.edt_comFirm_password, confirm);
        click(activity, R.id.updatePassword);
    }

    private static boolean signsIn(String email, String password) {
        FirebaseAuth.getInstance().signOut();
        return FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).isSuccessful();
    }

    @Test
    public void changePasswordChangesTheAccountPassword() {
        String uid = Screens.user("Customers", "Carla");
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        ChangePasswordActivity activity = Screens.start(ChangePasswordActivity.class, null);
        int[][] eyes = {{R.id.edt_current_password, R.id.current_toggle_off, R.id.current_toggle_on},
                {R.id.edt_new_password, R.id.new_toggle_off, R.id.new_toggle_on},
                {R.id.edt_comFirm_password, R.id.new_cmf__toggle_off, R.id.new_cmf_toggle_on}};
        for (int[] eye : eyes) {
            TextView field = activity.findViewById(eye[0]);
            click(activity, eye[1]);
            assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType());
            assertEquals(View.VISIBLE, activity.findViewById(eye[2]).getVisibility());
            click(activity, eye[2]);
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
            assertEquals(View.VISIBLE, activity.findViewById(eye[1]).getVisibility());
        }

        passwords(activity, "Secret1", "Better22", "Better22");
        assertEquals(activity.getString(R.string.password_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("Better22", TestSupport.get("Users/Customers/" + uid + "/password"));
        assertEquals("Better22", TestSupport.get("Users/All_Users/" + uid + "/password"));
        assertTrue(signsIn(email, "Better22"));
        assertFalse(signsIn(email, "Secret1"));
    }

    @Test
    public void changePasswordShowsEachError() {
        Screens.user("Customers", "Carla");
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        ChangePasswordActivity activity = Screens.start(ChangePasswordActivity.class, null);
        View info = activity.findViewById(R.id.passwordInfo);

        passwords(activity, "", "Better22", "Better22");
        assertEquals(activity.getString(R.string.please_enter_current_password), error(activity, R.id.edt_current_password));
        passwords(activity, "Secret1", "", "");
        assertEquals(activity.getString(R.string.please_enter_new_password), error(activity, R.id.edt_new_password));
        passwords(activity, "Secret1", "better", "better");
        assertEquals(activity.getString(R.string.password_too_weak), error(activity, R.id.edt_new_password));
        assertEquals(View.VISIBLE, info.getVisibility());
        passwords(activity, "Secret1", "Better22", "");
        assertEquals(activity.getString(R.string.please_confirm_password), error(activity, R.id.edt_comFirm_password));
        assertEquals(View.GONE, info.getVisibility());
        passwords(activity, "Secret1", "Secret1", "Secret1");
        assertEquals(activity.getString(R.string.enter_a_different_unique_password), error(activity, R.id.edt_current_password));
        passwords(activity, "Secret1", "Better22", "Better23");
        assertEquals(activity.getString(R.string.passwords_don_t_match), error(activity, R.id.edt_comFirm_password));

        String notCorrect = activity.getString(R.string.your_password_is_not_correct_please_recheck_and_try_again);
        passwords(activity, "Wrong11", "Better22", "Better22");
        assertEquals(notCorrect, ShadowToast.getTextOfLatestToast());
        assertEquals(notCorrect, error(activity, R.id.edt_current_password));
        assertFalse(activity.isFinishing());
        assertTrue(signsIn(email, "Secret1"));
    }

    @Test
    public void changePhoneNumberUpdatesAccountRecordsAndOwnPosts() {
        String uid = Screens.user("Service_Providers", "Paul");
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            Screens.post(path + "/mine", uid, "+237611111111");
            Screens.post(path + "/other", "someoneElse", "+237622222222");
        }
        ChangePhoneNumberActivity activity = Screens.start(ChangePhoneNumberActivity.class, "Service_Providers");
        ((Spinner) activity.findViewById(R.id.countryCode)).setSelection(2); // +33
        type(activity, R.id.edtNumber, "612345678");
        click(activity, R.id.btnVerifyNum);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edtVerificationCode).getVisibility());
        assertEquals(activity.getString(R.string.verify), Screens.text(activity, R.id.btnVerifyNum));

        type(activity, R.id.edtVerificationCode, TestSupport.smsCode("+33612345678"));
        click(activity, R.id.btnVerifyNum);
        assertEquals("+33612345678", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals("+33612345678", TestSupport.get("Users/Service_Providers/" + uid + "/phoneNumber"));
        assertEquals("+33612345678", TestSupport.get("Users/All_Users/" + uid + "/phoneNumber"));
        for (String path : new String[]{"Customer_Post_Request", "Product_Post"}) {
            assertEquals("+33612345678", TestSupport.get(path + "/mine/userPhoneNumber"));
            assertEquals("+237622222222", TestSupport.get(path + "/other/userPhoneNumber"));
        }
        assertEquals(activity.getString(R.string.phone_number_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePhoneNumberShowsEachError() {
        String uid = Screens.user("Customers", "Carla");
        ChangePhoneNumberActivity activity = Screens.start(ChangePhoneNumberActivity.class, "Customers");
        click(activity, R.id.btnVerifyNum);
        assertEquals(activity.getString(R.string.please_enter_phone_number), error(activity, R.id.edtNumber));
        assertEquals(View.GONE, activity.findViewById(R.id.edtVerificationCode).getVisibility());

        type(activity, R.id.edtNumber, "670000009");
        click(activity, R.id.btnVerifyNum);
        click(activity, R.id.btnVerifyNum);
        assertEquals(activity.getString(R.string.enter_verification_code), error(activity, R.id.edtVerificationCode));
        type(activity, R.id.edtVerificationCode, "123");
        click(activity, R.id.btnVerifyNum);
        assertEquals(activity.getString(R.string.invalid_verification_code), error(activity, R.id.edtVerificationCode));
        type(activity, R.id.edtVerificationCode, TestSupport.smsCode("+237670000009").equals("000000") ? "111111" : "000000");
        click(activity, R.id.btnVerifyNum);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid"));
        assertEquals("+237611111111", TestSupport.get("Users/Customers/" + uid + "/phoneNumber"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changeNameAndEmailSaveTheNewValue() {
        String uid = Screens.user("Service_Providers", "Paul");
        ChangeNameActivity name = Screens.start(ChangeNameActivity.class, "Service_Providers");
        assertEquals("Paul", Screens.text(name, R.id.edtValue));
        type(name, R.id.edtValue, "Paul Eto");
        click(name, R.id.btnSave);
        assertEquals("Paul Eto", TestSupport.get("Users/Service_Providers/" + uid + "/fullNames"));
        assertEquals("Paul Eto", TestSupport.get("Users/All_Users/" + uid + "/fullNames"));
        assertTrue(name.isFinishing());

        ChangeEmailActivity email = Screens.start(ChangeEmailActivity.class, "Service_Providers");
        assertEquals(TestSupport.get("Users/All_Users/" + uid + "/email"), Screens.text(email, R.id.edtValue));
        type(email, R.id.edtValue, "eto@mail.example");
        click(email, R.id.btnSave);
        assertEquals("eto@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("eto@mail.example", TestSupport.get("Users/Service_Providers/" + uid + "/email"));
        assertEquals("eto@mail.example", TestSupport.get("Users/All_Users/" + uid + "/email"));
        assertTrue(email.isFinishing());
    }

    @Test
    public void changeNameAndEmailRejectBadValues() {
        String uid = Screens.user("Customers", "Carla");
        String oldEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        ChangeNameActivity name = Screens.start(ChangeNameActivity.class, "Customers");
        type(name, R.id.edtValue, " ");
        click(name, R.id.btnSave);
        assertEquals(name.getString(R.string.please_enter_your_full_names), error(name, R.id.edtValue));

        ChangeEmailActivity email = Screens.start(ChangeEmailActivity.class, "Customers");
        type(email, R.id.edtValue, "");
        click(email, R.id.btnSave);
        assertEquals(email.getString(R.string.please_enter_email_address), error(email, R.id.edtValue));
        type(email, R.id.edtValue, "carla.mail.example");
        click(email, R.id.btnSave);
        assertEquals(email.getString(R.string.please_enter_a_valid_email_address), error(email, R.id.edtValue));
        assertFalse(name.isFinishing() || email.isFinishing());
        assertEquals("Carla", TestSupport.get("Users/All_Users/" + uid + "/fullNames"));
        assertEquals(oldEmail, TestSupport.get("Users/All_Users/" + uid + "/email"));
        assertEquals(oldEmail, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
