/*
 * Tests push messages, the badge counter, the language screen, the about and privacy screens,
 * branding colours and icons, and where java.util.logging records go, all under Robolectric and on
 * top of SignedInTest. Push messages go through push, which builds a MessagingService, hands it
 * one RemoteMessage and returns every notification the shadow NotificationManager holds. The
 * counts therefore add up across calls in one test. Screens are opened through launch and next,
 * and checked through their views, drawables and shadows.
 */
package nl.ixmeno.inceptionmms;

import static nl.ixmeno.inceptionmms.TestSupport.context;
import static nl.ixmeno.inceptionmms.TestSupport.launch;
import static nl.ixmeno.inceptionmms.TestSupport.next;
import static nl.ixmeno.inceptionmms.TestSupport.preferences;
import static nl.ixmeno.inceptionmms.TestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.activities.InceptionMainActivity;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.services.BadgeService;
import nl.ixmeno.inceptionmms.services.MessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Push messages, badge, language, about, branding and crash logging. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest extends SignedInTest {

    /**
     * Returns all notifications posted so far in the test, not just those from this message.
     */
    private static Notification[] push(Map<String, String> data) {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    /** Badge set, notification shown, a news message opening the announcement. */
    @Test
    public void pushMessage() {
        Map<String, String> data = new HashMap<>();
        // A message with only a badge value sets the badge to 7 and posts no notification, as the
        // first push shows.
        data.put("notification_badge", "7");
        assertEquals(0, push(data).length);
        assertEquals(7, BadgeService.getInstance().getBadgeNumber(context()));

        // Adding a title, a body, type news and id 1 makes the same map post one notification.
        data.put("notification_title", "News");
        data.put("notification_body", "The plant is closed on Friday");
        data.put("type", "news");
        data.put("id", "1");
        Notification[] shown = push(data);
        assertEquals(1, shown.length);
        assertEquals("News", shown[0].extras.getString(Notification.EXTRA_TITLE));
        // The pending intent's saved intent is what a tap would start, so building the main
        // activity with it reproduces the tap.
        Intent target = shadowOf(shown[0].contentIntent).getSavedIntent();
        assertEquals(ActivityStarter.INCEPTION_MAIN_ACTIVITY, target.getAction());
        // The controller is kept so the same activity can be recreated below.
        ActivityController<InceptionMainActivity> main = Robolectric.buildActivity(InceptionMainActivity.class, target).setup();
        waitForTasks();
        // The main screen passes the news id on to the announcement screen. Its header shows the
        // announcement's title, which differs from the notification body.
        Activity announcement = next(main.get());
        assertEquals("Plant closed on Friday",
                ((TextView) announcement.findViewById(R.id.document_header_title)).getText().toString());
        // Recreated, as when the device turns, the screen does not open the announcement again.
        main.recreate();
        waitForTasks();
        // Nothing is started after the recreate, so the announcement intent is handled once and is
        // not replayed with the restored state.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    /** The badge counts up and down and never below zero. */
    @Test
    public void badgeCount() {
        BadgeService badge = BadgeService.getInstance();
        // Set to 1, raised to 2, then lowered by 5: the count stops at 0 instead of reaching -3.
        badge.setBadgeNumber(context(), 1);
        badge.increaseBadgeNumber(context());
        assertEquals(2, badge.getBadgeNumber(context()));
        badge.decreaseBadgeNumber(context(), 5);
        assertEquals(0, badge.getBadgeNumber(context()));
    }

    /** Only available locales offered, the current one checked, a choice saved and sent. */
    @Test
    public void languageSetting() {
        // Dutch and German are visible and French is hidden. The checkbox colours are read at
        // pixel 12,12 of each bitmap, and the current language's box differs from an unchecked
        // one.
        Activity activity = launch(new Intent(ActivityStarter.LANGUAGE_SETTING_ACTIVITY));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectLanguageBtn_Dutch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectLanguageBtn_German).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.selectLanguageBtn_French).getVisibility());
        BitmapDrawable checked = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.selectLanguageCheckbox_English)).getDrawable();
        BitmapDrawable unchecked = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.selectLanguageCheckbox_Dutch)).getDrawable();
        assertEquals(0xFFE69138, checked.getBitmap().getPixel(12, 12));
        assertEquals(0xFF999999, unchecked.getBitmap().getPixel(12, 12));

        // Choosing Dutch saves nl_NL, closes the screen and restarts through a launcher intent
        // with CLEAR_TOP, so the screens are rebuilt in the new language.
        activity.findViewById(R.id.selectLanguageBtn_Dutch).performClick();
        waitForTasks();
        assertEquals("nl_NL", preferences().getPreference(PreferencesEnum.LANGUAGE));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A main screen launched afterwards carries the nl_NL locale in its configuration.
        Activity main = launch(new Intent(ActivityStarter.INCEPTION_MAIN_ACTIVITY));
        assertEquals(new Locale("nl", "NL"), main.getResources().getConfiguration().locale);

        // The server keeps the choice: the next login answers with it.
        preferences().removePreference(PreferencesEnum.LANGUAGE);
        TestSupport.signIn(server, "anna", "anna-secret");
        assertEquals("nl_NL", preferences().getPreference(PreferencesEnum.LANGUAGE));
    }

    /** The about screen with the version, and the privacy policy. */
    @Test
    public void aboutScreen() {
        Activity about = launch(new Intent(ActivityStarter.ABOUT_ACTIVITY));
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // The privacy link opens a screen that loads the policy into its WebView, and the shadow's
        // last loaded data is searched for one phrase of it.
        about.findViewById(R.id.privacy_policy).performClick();
        Activity policy = next(about);
        WebView view = (WebView) policy.findViewById(R.id.announcement_html_content);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Nothing is shared with anyone else"));
    }

    /** Branded colours on action bar, menu and list; icons from the packs. */
    @Test
    public void branding() {
        // A pack name with no matching icons, so the search icon falls back to the platform's
        // ic_menu_search, as the last assertion checks.
        preferences().saveBranding(BrandingEnum.ICONPACK_HEADER_SEARCH, "no_such_pack");
        Activity main = launch(new Intent(ActivityStarter.INCEPTION_MAIN_ACTIVITY));
        // The casts to ColorDrawable and GradientDrawable also check which kind of drawable each
        // branded view carries.
        assertEquals(0xFFCFE2F3, ((ColorDrawable) main.findViewById(R.id.actionbar_container).getBackground()).getColor());
        assertEquals(0xFF0B5394, ((TextView) main.findViewById(R.id.actionbar_title)).getCurrentTextColor());
        assertEquals("Demo Plant", ((TextView) main.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(0xFF0B5394, ((ColorDrawable) main.findViewById(R.id.left_menu_header_layout).getBackground()).getColor());
        assertEquals(0xFF0B5394, ((GradientDrawable) main.findViewById(R.id.search_results_count).getBackground()).getColors()[0]);

        // The announcements icon comes from its pack and is checked by its colour at pixel 12,12.
        BitmapDrawable announcements = (BitmapDrawable) ((ImageView) main.findViewById(R.id.sidebar_icon_announcements)).getDrawable();
        assertEquals(0xFFF4CCCC, announcements.getBitmap().getPixel(12, 12));
        Drawable search = ((ImageView) main.findViewById(R.id.actionbar_search_show)).getDrawable();
        assertEquals(android.R.drawable.ic_menu_search, shadowOf(search).getCreatedFromResId());
    }

    /** java.util.logging goes to logcat, exceptions to the crash reporter with user and server. */
    @Test
    public void crashLogging() {
        // Cleared so find only meets records logged in this test.
        ShadowLog.clear();
        // A WARNING record is expected in logcat at WARN, with a tag made of the last 30
        // characters of the logger name: vities.LanguageSettingActivity.
        Logger.getLogger("nl.ixmeno.inceptionmms.activities.LanguageSettingActivity").log(Level.WARNING, "plain record");
        // A SEVERE record with a throwable is expected to produce both a user identifier line,
        // built from the username and the server URL, and an exception reported line that carries
        // the same throwable.
        Logger.getLogger("nl.ixmeno.inceptionmms.DataManager").log(Level.SEVERE, "failed", new IllegalStateException("boom"));

        ShadowLog.LogItem plain = find("plain record");
        assertNotNull(plain);
        assertEquals(Log.WARN, plain.type);
        assertEquals("vities.LanguageSettingActivity", plain.tag);
        assertNotNull(find("user identifier = anna @ " + server.getBaseUrl()));
        ShadowLog.LogItem reported = find("exception reported");
        assertEquals("boom", reported.throwable.getMessage());
        // Checks find itself: a message that was never logged gives null.
        assertNull(find("no such line"));
    }

    /**
     * Returns the first logged item whose message contains the text, skipping items without a
     * message, or null when none matches.
     */
    private static ShadowLog.LogItem find(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(message)) {
                return item;
            }
        }
        return null;
    }
}
