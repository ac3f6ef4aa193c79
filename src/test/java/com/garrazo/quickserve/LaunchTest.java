/*
 * Checks that the manifest's launcher entry is WelcomeScreenActivity and that, started from
 * TestSupport.reset with no sign-up, it shows the welcome layout with login and sign-up buttons.
 */
package com.garrazo.quickserve;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void startingSignedOutShowsTheWelcomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Comparing class names pins the manifest's launcher entry to this activity; the same
        // intent then starts it.
        assertEquals(WelcomeScreenActivity.class.getName(), launch.getComponent().getClassName());

        WelcomeScreenActivity activity = Robolectric.buildActivity(WelcomeScreenActivity.class, launch).setup().get();
        // Idling lets work posted during setup finish, so a layout hidden afterwards would fail
        // the check.
        TestSupport.idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeLayout).getVisibility());
        // Labels are compared with the string resources rather than literals, so the check follows
        // whatever text the resources hold.
        assertEquals(context.getString(R.string.login), ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals(context.getString(R.string.sign_up), ((Button) activity.findViewById(R.id.btnSignUp)).getText().toString());
    }
}
