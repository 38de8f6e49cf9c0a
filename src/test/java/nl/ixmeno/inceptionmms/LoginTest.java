/*
 * Drives LoginActivity under Robolectric against a server that is started before each test and
 * stopped after it. The tests check what a sign-in leaves in the preferences, which screen it
 * opens and which errors or dialogs it shows. Most tests go through submit, which builds a new
 * activity, fills the three form fields, clicks sign-in and waits for background tasks, so
 * assertions can read the finished state as soon as it returns. Tests of the stored-session path
 * instead write preferences, or call TestSupport.signIn, before the activity is built.
 */
package nl.ixmeno.inceptionmms;

import static nl.ixmeno.inceptionmms.TestSupport.preferences;
import static nl.ixmeno.inceptionmms.TestSupport.waitForTasks;
import static nl.ixmeno.inceptionmms.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.ServerSocket;

import nl.ixmeno.inceptionmms.activities.LoginActivity;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.services.BadgeService;
import nl.ixmeno.inceptionmms.services.DownloadLogoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/** Signing in, auto-login, device registration and the custom logo. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Assigned in startServer before every test and stopped in stopServer after it, so each test
     * gets its own running server.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup() takes the new activity through its lifecycle up to a visible screen before the
     * fields are filled. The activity is returned only after waitForTasks, so the sign-in request
     * and whatever it triggers have already run.
     */
    private LoginActivity submit(String url, String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.server_url)).setText(url);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        // Without this wait, callers would check preferences, errors and started activities before
        // the login work had finished.
        waitForTasks();
        return activity;
    }

    /**
     * Reads the error text set on one form field. It is null when the field has none, which the
     * invalid-token test relies on.
     */
    private static CharSequence error(LoginActivity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    /** A login stores the session, opens the main screen and registers the device. */
    @Test
    public void loginStoresSessionOpensMainAndRegistersDevice() {
        // The URL is given with a trailing slash, while the assertion below expects the stored
        // base URL without it, so the login drops the slash before saving.
        LoginActivity activity = submit(server.getBaseUrl() + "/", "anna", "anna-secret");

        InceptionPreferences prefs = preferences();
        assertEquals(server.getBaseUrl(), prefs.getPreference(PreferencesEnum.SERVER_BASE_URL));
        assertEquals("anna", prefs.getPreference(PreferencesEnum.USERNAME));
        assertFalse(prefs.getPreference(PreferencesEnum.TOKEN).isEmpty());
        assertEquals("en_US", prefs.getPreference(PreferencesEnum.LANGUAGE));
        assertEquals(30, prefs.getIntPreference(PreferencesEnum.OFFLINE_POLL_INTERVAL));
        assertEquals("5.2", prefs.getPreference(PreferencesEnum.VERSION));
        assertTrue(prefs.getBooleanPreference(PreferencesEnum.HAS_READ_RECEIPTS));
        assertEquals("Demo Plant", prefs.getBranding(BrandingEnum.NAME));
        assertEquals(2, BadgeService.getInstance().getBadgeNumber(activity));
        // isFinishing shows the login screen closed itself, and the main screen's intent is taken
        // from the shadow's queue of started activities.
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityStarter.INCEPTION_MAIN_ACTIVITY, main.getAction());

        // The device is registered with the Firebase token.
        assertTrue(prefs.getIntPreference(PreferencesEnum.DEVICE) > 0);
        assertFalse(prefs.getPreference(PreferencesEnum.DEVICE_TOKEN).isEmpty());

        // A null token unregisters it again.
        activity.new RegisterDeviceTask().execute((String) null);
        waitForTasks();
        // A registered device had a DEVICE value above zero, so 0 here means the registration was
        // dropped.
        assertEquals(0, prefs.getIntPreference(PreferencesEnum.DEVICE));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() {
        // Only the password is wrong, so the invalid-credentials message lands on the password
        // field and no token or next screen results.
        LoginActivity activity = submit(server.getBaseUrl(), "anna", "wrong");
        assertEquals(activity.getString(R.string.invalid_credentials), error(activity, R.id.password).toString());
        assertTrue(preferences().getPreference(PreferencesEnum.TOKEN).isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** An https server that does not answer ends as an http one does: the offline proposal. */
    @Test
    public void unansweredServerProposesOfflineModeOverHttpAndHttps() throws Exception {
        // A ServerSocket on port 0 lets the system pick a free port. Closing it at once leaves a
        // port where nothing listens, so both schemes meet a refused connection instead of an
        // answer.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        for (String scheme : new String[] {"http://", "https://"}) {
            LoginActivity activity = submit(scheme + "127.0.0.1:" + port, "anna", "anna-secret");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The scheme is passed as the assertion message, so a failure names the pass that
            // broke.
            assertTrue(scheme, dialog != null && dialog.isShowing());
            // Dismissed so that if the https pass shows no dialog of its own, the latest dialog
            // found is this one and isShowing fails instead of passing.
            dialog.dismiss();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
            assertTrue(preferences().getPreference(PreferencesEnum.TOKEN).isEmpty());
        }
    }

    @Test
    public void formChecksFieldsAndServerUrl() {
        // Each submit builds a new activity, so each check sees only the errors of its own form.
        String required = "This field is required";
        assertEquals(required, error(submit("", "anna", "x"), R.id.server_url).toString());

        LoginActivity activity = submit("example.org/", "", "x");
        assertEquals("https://example.org", ((EditText) activity.findViewById(R.id.server_url)).getText().toString());
        assertEquals(required, error(activity, R.id.username).toString());

        // A scheme with no host is treated as an invalid URL rather than an empty one, so it gets
        // its own message.
        assertEquals(activity.getString(R.string.error_invalid_server_url),
                error(submit("http://", "anna", "x"), R.id.server_url).toString());
        // With the server and username filled in, only the empty password is flagged.
        assertEquals(required, error(submit("example.org", "anna", ""), R.id.password).toString());
    }

    /** A stored token and server URL sign in when the login screen opens. */
    @Test
    public void autoLoginFromStoredToken() {
        // Signs in before the activity exists, so the stored token and URL are already there when
        // the login screen opens.
        TestSupport.signIn(server, "anna", "anna-secret");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The auto-login runs in the background, so the started main screen is only queued after
        // this wait.
        waitForTasks();
        assertEquals(ActivityStarter.INCEPTION_MAIN_ACTIVITY, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void autoLoginWithInvalidTokenStaysOnLogin() {
        // Stores only the URL and a token the server rejects, instead of signing in.
        preferences().savePreference(PreferencesEnum.SERVER_BASE_URL, server.getBaseUrl());
        preferences().savePreference(PreferencesEnum.TOKEN, "expired");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForTasks();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        // A rejected stored token shows no credentials error. The form is simply left visible and
        // the screen stays open.
        assertNull(error(activity, R.id.password));
    }

    /** The branding logo is downloaded and the next login screen shows it. */
    @Test
    public void customLogoIsDownloadedAndShown() {
        LoginActivity activity = submit(server.getBaseUrl(), "anna", "anna-secret");
        Intent service;
        // Takes started-service intents off the shadow's queue, discarding those for other
        // classes, until the one for DownloadLogoService comes up.
        while ((service = shadowOf(activity).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(DownloadLogoService.class.getName())) {
            // other services started at login
        }
        // Robolectric records the start without running the service, so the service is built from
        // that intent and its start command is run here.
        Robolectric.buildService(DownloadLogoService.class, service).create().startCommand(0, 1);
        // The download finishes off the test thread, so the test polls until CUSTOM_LOGO holds a
        // value.
        waitUntil(() -> !preferences().getPreference(PreferencesEnum.CUSTOM_LOGO).isEmpty());

        // Removing the token keeps the next login screen from signing in on its own, so it stays
        // open and its logo view can be read.
        preferences().removePreference(PreferencesEnum.TOKEN);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView logo = (ImageView) next.findViewById(R.id.login_logo);
        // The logo view's drawable is checked as a bitmap 64 pixels wide, the size the test
        // expects from the stored logo.
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }
}
