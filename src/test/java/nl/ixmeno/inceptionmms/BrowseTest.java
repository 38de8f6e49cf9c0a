/*
 * Drives the main screen and the screens it opens under Robolectric. It checks which list fragment
 * starts first, back handling, list rows, left-menu entries, tree navigation, search, and the
 * paths back to login. Each test builds its activity through the main helper, which passes an
 * optional list index as the "list" extra, and then reads views by id. The launch, next,
 * preferences and waitForTasks helpers come from TestSupport. The counts and titles asserted are
 * those of the test data the tests run against.
 */
package nl.ixmeno.inceptionmms;

import static nl.ixmeno.inceptionmms.TestSupport.launch;
import static nl.ixmeno.inceptionmms.TestSupport.next;
import static nl.ixmeno.inceptionmms.TestSupport.preferences;
import static nl.ixmeno.inceptionmms.TestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import nl.ixmeno.inceptionmms.activities.AnnouncementActivity;
import nl.ixmeno.inceptionmms.activities.InceptionMainActivity;
import nl.ixmeno.inceptionmms.activities.NavigateActivity;
import nl.ixmeno.inceptionmms.fragments.AnnouncementsListFragment;
import nl.ixmeno.inceptionmms.fragments.DocumentsListFragment;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.services.BadgeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the menus and the lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends SignedInTest {

    /**
     * A null list leaves the extra off, so the screen falls back to the stored start page. A
     * number picks the list directly, as main(5) giving must_read shows.
     */
    private static InceptionMainActivity main(Integer list) {
        Intent intent = new Intent(ActivityStarter.INCEPTION_MAIN_ACTIVITY);
        if (list != null) {
            intent.putExtra("list", list);
        }
        return launch(intent);
    }

    /**
     * Returns whatever fragment sits in the container, or null if none is attached.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview_home);
    }

    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.search_results_count)).getText().toString();
    }

    /**
     * Builds a fresh row from the adapter without recycling, so assertions see the row exactly as
     * the adapter binds it for that position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The start list follows the stored start page and flags, or the "list" extra. */
    @Test
    public void mainScreenPicksStartList() {
        // With no extra, the announcements list is expected first under the preferences the test
        // starts with.
        assertTrue(shown(main(null)) instanceof AnnouncementsListFragment);

        // The start page key mrp is expected to map to the recently_published list type.
        preferences().savePreference(PreferencesEnum.STARTPAGE, "mrp");
        DocumentsListFragment recent = (DocumentsListFragment) shown(main(null));
        assertEquals("recently_published", recent.getListType());

        // A news start page while HAS_NEWS is false is expected to fall back to last_viewed.
        preferences().savePreference(PreferencesEnum.STARTPAGE, "news");
        preferences().savePreference(PreferencesEnum.HAS_NEWS, false);
        assertEquals("last_viewed", ((DocumentsListFragment) shown(main(null))).getListType());

        assertEquals("must_read", ((DocumentsListFragment) shown(main(5))).getListType());
        assertTrue(shown(main(1)) instanceof AnnouncementsListFragment);

        // A list whose view is taken away and given back loads again.
        InceptionMainActivity lastViewed = main(2);
        Fragment fragment = shown(lastViewed);
        // Detaching and then attaching, each committed at once, recreates the fragment's view.
        // waitForTasks lets the reload finish before visibility is checked.
        lastViewed.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        lastViewed.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        waitForTasks();
        assertEquals(View.VISIBLE, list(lastViewed).getVisibility());
    }

    @Test
    public void backTwiceLeaves() {
        InceptionMainActivity activity = main(null);
        // The first back press only shows the toast, and the second one, right after, finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The announcements list, unread ones in bold, times on a 24-hour clock, and one opened. */
    @Test
    public void announcementsListAndOneOpened() {
        InceptionMainActivity activity = main(1);
        ListView list = list(activity);
        assertEquals("3", count(activity));
        TextView first = (TextView) row(list, 0).findViewById(R.id.title_textview);
        assertEquals("Plant closed on Friday", first.getText().toString());
        // Masking with BOLD checks the bold bit alone, so other style bits do not matter.
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle() & Typeface.BOLD);
        TextView second = (TextView) row(list, 1).findViewById(R.id.title_textview);
        // A row with no typeface set counts as not bold.
        assertEquals(0, second.getTypeface() == null ? 0 : second.getTypeface().getStyle() & Typeface.BOLD);

        assertEquals("05-Dec-2026 14:00", ((TextView) row(list, 1).findViewById(R.id.date_textview)).getText().toString());
        // Passing the bold first row as convertView checks that the adapter clears bold when it
        // reuses a view for an already read announcement.
        TextView reused = (TextView) list.getAdapter().getView(1, row(list, 0), list).findViewById(R.id.title_textview);
        assertEquals(0, reused.getTypeface().getStyle() & Typeface.BOLD);

        // With the badge at 2, opening one unread announcement is expected to bring it down to 1.
        BadgeService.getInstance().setBadgeNumber(activity, 2);
        View tapped = list.getChildAt(0);
        // Clicks the laid-out child rather than a fresh row, so the view whose typeface is checked
        // after finishing is the one the list actually shows.
        list.performItemClick(tapped, 0, list.getAdapter().getItemId(0));
        AnnouncementActivity announcement = next(activity);
        assertEquals("Plant closed on Friday",
                ((TextView) announcement.findViewById(R.id.document_header_title)).getText().toString());
        assertEquals(View.VISIBLE, announcement.findViewById(R.id.announcement_details_content).getVisibility());
        assertEquals(1, BadgeService.getInstance().getBadgeNumber(activity));
        announcement.finish();
        TextView read = (TextView) tapped.findViewById(R.id.title_textview);
        assertEquals(0, read.getTypeface() == null ? 0 : read.getTypeface().getStyle() & Typeface.BOLD);
    }

    /** The document lists, each opened from its left-menu entry. */
    @Test
    public void documentListsFromLeftMenu() {
        // Fetches document 12 through DataManager before any list opens, so the lists start from
        // the state that fetch leaves.
        new DataManager(TestSupport.context()).getDocument(12, false, false);
        InceptionMainActivity activity = main(1);
        // Each pair is a menu view id and the row count its list must show, checked both as the
        // header text and as the adapter size.
        int[][] entries = {
                {R.id.menu_slider_most_recent, 1}, {R.id.menu_slider_recently_published, 7},
                {R.id.menu_slider_favorite, 1}, {R.id.menu_slider_must_read, 2}};
        for (int[] entry : entries) {
            activity.findViewById(entry[0]).performClick();
            Activity opened = next(activity);
            assertEquals(String.valueOf(entry[1]), count(opened));
            assertEquals(entry[1], list(opened).getAdapter().getCount());
        }
    }

    /** Root entries in the left menu, children listed, a deeper level opened, back. */
    @Test
    public void navigateTree() {
        InceptionMainActivity activity = main(null);
        // The root entries sit in the first child of the content container, not in the container
        // itself.
        ViewGroup roots = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.menu_slider_navigate_root_content)).getChildAt(0);
        assertEquals(4, roots.getChildCount());
        assertEquals("Procedures", ((TextView) roots.getChildAt(0).findViewById(R.id.sliding_menu_left_navigate_root_text)).getText().toString());

        roots.getChildAt(0).performClick();
        NavigateActivity procedures = next(activity);
        assertEquals(3, list(procedures).getAdapter().getCount());
        // The navigation action-bar button finishes this screen and starts the navigate action
        // again.
        procedures.findViewById(R.id.actionbar_navigation).performClick();
        assertTrue(procedures.isFinishing());
        assertEquals(ActivityStarter.NAVIGATE_ACTIVITY, shadowOf(procedures).getNextStartedActivity().getAction());

        activity.findViewById(R.id.menu_slider_navigate).performClick();
        NavigateActivity root = next(activity);
        ListView list = list(root);
        assertEquals(4, list.getAdapter().getCount());
        View folder = list.getChildAt(0);
        // Tapping a folder row opens a deeper NavigateActivity whose header is the folder's title.
        list.performItemClick(folder, 0, 0);
        NavigateActivity deeper = next(root);
        assertEquals(3, list(deeper).getAdapter().getCount());
        assertEquals("Procedures", ((TextView) deeper.findViewById(R.id.list_header_title)).getText().toString());
    }

    /** Search from the action bar. */
    @Test
    public void searchFromActionBar() {
        InceptionMainActivity activity = main(null);
        activity.findViewById(R.id.actionbar_search_show).performClick();
        EditText field = (EditText) activity.findViewById(R.id.actionbar_search_text);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("pump");
        // Firing the search action from the keyboard, not from a button, is what starts the
        // results screen.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = next(activity);
        assertEquals("1", count(results));
        assertEquals("Pump manual", ((TextView) row(list(results), 0).findViewById(R.id.title)).getText().toString());

        // A query of spaces only is expected to start no load and show no list.
        Intent empty = new Intent(ActivityStarter.SEARCH_ACTIVITY).putExtra("searchKeyWords", "  ");
        Activity none = launch(empty);
        assertEquals(View.GONE, none.findViewById(R.id.loading_home_communications).getVisibility());
        assertEquals(View.GONE, list(none).getVisibility());
    }

    /** An invalid token sends the user back to the login screen. */
    @Test
    public void invalidTokenGoesToLogin() {
        // A token the server rejects makes the main screen finish and start the login action.
        preferences().savePreference(PreferencesEnum.TOKEN, "expired");
        InceptionMainActivity activity = main(null);
        assertTrue(activity.isFinishing());
        assertEquals(ActivityStarter.LOGIN_ACTIVITY, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Logout from the left menu ends the session on the server and shows the login screen. */
    @Test
    public void logoutFromLeftMenu() {
        InceptionMainActivity activity = main(null);
        activity.findViewById(R.id.menu_slider_logout).performClick();
        waitForTasks();
        // The stored token is expected to read back empty, not null, since isEmpty is called on
        // it.
        assertTrue(preferences().getPreference(PreferencesEnum.TOKEN).isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(ActivityStarter.LOGIN_ACTIVITY, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
