/*
 * Chooses which list the home screen shows and puts it in R.id.container: either an announcements
 * fragment or a documents fragment with a list type. The start page preference and the news and
 * recent-documents flags pick a default, and the intent extras "list" and "forceLocal" override
 * it. onResume can then swap in the favourites or must-read list, and opens an announcement once
 * for each notification id. The last handled id survives recreation through the saved state, and
 * leaving from the task root needs a second back press.
 */
package nl.ixmeno.inceptionmms.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.fragments.AnnouncementsListFragment;
import nl.ixmeno.inceptionmms.fragments.DocumentsListFragment;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;

public final class InceptionMainActivity extends InceptionBaseActivity {

	/**
	 * Id of the last announcement opened from the intent extras. 0 means none yet, which matches
	 * the 0 that onResume skips.
	 */
	private long notificationID = 0;
	/**
	 * Time in ms of the last back press that showed the exit toast. Because it starts at 0, the
	 * first press always shows the toast.
	 */
	private long lastBackPress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			notificationID = savedInstanceState.getLong("notificationID");
		}
		
		setContentView(R.layout.inception_main_activity);
		this.initMenu(InceptionMenu.NO_RIGHT_MENU);
		this.initActionBar(false, false, false);
		
		String pref =  this.getAppPreferences().getPreference(PreferencesEnum.STARTPAGE);
		boolean showAnnouncements = this.getAppPreferences().getBooleanPreference(PreferencesEnum.HAS_NEWS);
		
		// Codes: 1 announcements, 2 last viewed, 3 recently published, 4 favourites, 5 must-read.
		// For example, start page "news" with HAS_NEWS off gives 2. Start page "mrp" without
		// HAS_RECENT_DOCUMENTS falls through to the last two branches and gives 1 or 2, depending
		// on HAS_NEWS.
		int list;
		if (pref.equalsIgnoreCase("news") && this.getAppPreferences().getBooleanPreference(PreferencesEnum.HAS_NEWS)) {
			list = 1;
		}
		else if (pref.equalsIgnoreCase("mru") || (pref.equalsIgnoreCase("news") && !showAnnouncements)) {
    		list = 2;
    	}
    	else if (pref.equalsIgnoreCase("mrp") && this.getAppPreferences().getBooleanPreference(PreferencesEnum.HAS_RECENT_DOCUMENTS)) {
    		list = 3;
    	}
    	else if (pref.equalsIgnoreCase("favorites")) {
    		list = 4;
    	}
    	else if (pref.equalsIgnoreCase("readreceipts")) {
    		list = 5;
    	}
    	else if (showAnnouncements) {
    		list = 1;
    	}
    	else {
    		list = 2;
    	}
		
		final Bundle b = getIntent().getExtras();
		boolean forceLocal = false;
		if (b != null) {
	    	// Any extras replace the choice made from the preferences. A bundle without "list"
	    	// yields 0, which shows announcements, the same as 1.
	    	list = b.getInt("list");
	    	forceLocal = b.getBoolean("forceLocal", false);
		}
		if (list == 0 || list == 1) {
			final AnnouncementsListFragment frag = new AnnouncementsListFragment();

			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.container, frag)
					.commit();
		}
		else {
			final DocumentsListFragment frag = new DocumentsListFragment();
			frag.setOfflineMode(false);
			frag.setForceLocal(forceLocal);
			if (list == 2) {
				frag.setListType("last_viewed");
			}
			else if (list == 3) {
				frag.setListType("recently_published");
			}
			else if (list == 4) {
				frag.setListType("favorite");
			}
			else if (list == 5) {
				frag.setListType("must_read");
			}
			
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.container, frag)
					.commit();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		final Bundle b = getIntent().getExtras();
		int list = 0;
		boolean forceLocal = false;
		if (b != null) {
	    	list = b.getInt("list");
	    	forceLocal = b.getBoolean("forceLocal", false);
		}
    	// Only favourites and must-read are rebuilt on every resume, replacing the fragment
    	// committed in onCreate, so these two lists are reloaded each time the screen comes back.
    	if (list == 4 || list == 5) {
			final DocumentsListFragment frag = new DocumentsListFragment();
			frag.setOfflineMode(false);
			frag.setForceLocal(forceLocal);
			if (list == 4) {
				frag.setListType("favorite");
			}
			else if (list == 5) {
				frag.setListType("must_read");
			}
			
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.container, frag)
					.commit();
    	}
		// Opens the announcement only for a nonzero id that differs from the last one handled, so
		// resuming with the same intent does not open it again.
		if (b != null && b.containsKey("id") && b.getLong("id") != 0 && b.getLong("id") != notificationID) {
			notificationID = b.getLong("id"); //Don't start the announcement activity from this notification again

			ActivityStarter.start(this, ActivityStarter.ANNOUNCEMENT_ACTIVITY, b);
		}		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so that a recreated screen does not open the same announcement again.
		outState.putLong("notificationID", notificationID);
	}

	@Override
	public void onBackPressed() {
		// When the menu is open, the base class closes it instead of leaving the activity.
		if (isMenuShowing()) {
			//The menu is showing. Lets close it instead of the activity
			super.onBackPressed();
		} else if (this.isTaskRoot()) {
			//If we're at the root task, require a second back press to leave the app
			long currentTime = System.currentTimeMillis();
			// Two presses within 5000 ms exit. A later press only shows the toast again and
			// restarts the window.
			if ((currentTime - lastBackPress) > 5000) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_LONG).show();
				lastBackPress = currentTime;
			} else {
				//Continue exiting the app, which is what we wanted to do
				super.onBackPressed();
			}
		}
		else {
			super.onBackPressed();
		}
	}
}
