/*
 * Checks under Robolectric that the splash activity, once set up, finishes and starts the login
 * activity, and that the login activity built from that same intent shows its form with the status
 * view gone.
 */
package nl.ixmeno.inceptionmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import nl.ixmeno.inceptionmms.activities.LoginActivity;
import nl.ixmeno.inceptionmms.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher finishes and opens the login screen. */
    @Test
    public void splashOpensLogin() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so a second call would not return it again.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
    }
}
