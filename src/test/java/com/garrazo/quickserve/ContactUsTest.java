package com.garrazo.quickserve;

import static com.garrazo.quickserve.Screens.error;
import static com.garrazo.quickserve.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Picks the subject at that position and types the message, then taps Send. */
    private static void send(ContactUsActivity activity, int subject, String message) {
        ((Spinner) activity.findViewById(R.id.categorySpinner)).setSelection(subject);
        TestSupport.idle();
        Screens.type(activity, R.id.edtMessage, message);
        Screens.click(activity, R.id.btn_send);
    }

    /** Taps WhatsApp or email in the send-via dialog. */
    private static void via(int option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emailCarriesTheComposedMessage() {
        String uid = Screens.user("Customers", "Carla");
        String email = (String) TestSupport.get("Users/All_Users/" + uid + "/email");
        ContactUsActivity activity = Screens.start(ContactUsActivity.class, null);
        assertEquals("Carla", text(activity, R.id.edtName));
        assertEquals(email, text(activity, R.id.edtEmail));

        send(activity, 2, "Add more plumbers");
        assertEquals("Suggestion", text(activity, R.id.edtSubject));
        via(R.id.btnEmail);
        Intent mail = Screens.next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("QuickServe Help Center!!\nFull Names: Carla.\nEmail: " + email + ".\nSubject: Suggestion.\n"
                + "Message: Add more plumbers.\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyFieldsShowErrorsAndWhatsAppNeedsTheApp() {
        Screens.user("Customers", "Carla");
        ContactUsActivity activity = Screens.start(ContactUsActivity.class, null);
        send(activity, 0, " ");
        assertEquals("", text(activity, R.id.edtSubject));
        assertEquals(activity.getString(R.string.please_select_a_subject), error(activity, R.id.edtSubject));
        assertEquals(activity.getString(R.string.please_type_your_message), error(activity, R.id.edtMessage));
        assertNull(ShadowDialog.getLatestDialog());

        send(activity, 1, "Hello");
        via(R.id.btnWhatsApp);
        assertEquals(activity.getString(R.string.you_need_whatsapp_to_send_message), ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(activity));
    }
}
