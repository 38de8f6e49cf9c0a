package nl.ixmeno.inceptionmms.activities;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.menu.InceptionActionBar;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.services.OfflineSyncService;

/**
 * The base class for the app's activities.<br/>
 * 
 * It sets up the custom action bar, the side menu and optionally<br/>
 * the right side menu, applies the language from the preferences and<br/>
 * starts the offline sync service when it is due.<br/>
 *
 */

public abstract class InceptionBaseActivity extends FragmentActivity {
	
	private static final String TAG = "InceptionBaseActivity";
	private InceptionPreferences mPreferences;
	private SlidingMenu menu;
	private InceptionActionBar actionBarCustom;
	private InceptionMenu sm;
	/**
	 * Set in onStart and onResume and cleared in onPause. proposeOfflineMode shows its dialog only
	 * while this is true, so never while the activity is paused.
	 */
	private volatile boolean running = false;


	/**
	 * 
	 * Use the custom action bar, instantiate the slider menu and the preferences
	 * and apply the language from the preferences.
	 * 
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Only the custom view is displayed, so the title and home icon come from
		// InceptionActionBar.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.action_bar_custom);

		this.sm = new InceptionMenu(this);
		// This must be created before setupInternationalizationWithPreferences and initActionBar,
		// because both read it.
		mPreferences = new InceptionPreferences(this.getBaseContext());
		
		// This runs inside onCreate before subclasses call setContentView, so their layouts are
		// inflated with the preferred locale.
		setupInternationalizationWithPreferences();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		running = true;
		//Run the offline sync check a second after starting
		Handler handler = new Handler();
		// The Handler is created on the main thread, so offlineSync runs there too. The runnable
		// is never removed and each onStart posts another one, so it can run after the activity
		// has stopped.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				offlineSync();
			}
		}, 1000);
	}
	
	/**
	 * Called when the activity will start interacting with the user.
	 * At this point, your activity is at the top of the activity stack, with user input going to it.
	 */
	public void onResume() {
		super.onResume();
		running = true;
	}
	
	/**
	 * Called when the system is about to start resuming another activity
	 */
	public void onPause() {
		running = false;
		super.onPause();
	}
	
	
	/**
	 *
	 * Initialize the action bar.
	 * 
	 * The title and the colors are taken from the branding, with defaults
	 * if they are not set.
	 *
	 * @param backBtn show a <-- like button on the left so that the user can leave the activity if he wants
	 * @param isTitleNeeded show a title in the action bar
	 * @param optMenu hide the search icons and show the options button that opens the right menu
	 */
	public void initActionBar(boolean backBtn, boolean isTitleNeeded, boolean optMenu) {
		
		String titleToSet = mPreferences.getBranding(BrandingEnum.NAME);
		if (titleToSet.isEmpty()) {
			titleToSet = getString(R.string.actionBarDefaultTitle);
		}
		
		//defaults
		int actionBarBackgroundColor = Color.WHITE;
		int actionBarTextColor = Color.WHITE;
		
		//values from Preferences for branding
		String color = mPreferences.getBranding(BrandingEnum.HEADER_BACKGROUND_COLOR);
        if (!color.isEmpty()) {
        	actionBarBackgroundColor = colorValue(color);
        }
        color = mPreferences.getBranding(BrandingEnum.HEADER_TEXT_COLOR);
        if (!color.isEmpty()) {
        	actionBarTextColor = colorValue(color);
        }

		// this.menu is passed as it is at this moment, so initMenu must be called first or the
		// action bar gets null.
		actionBarCustom = new InceptionActionBar(InceptionBaseActivity.this, 
				titleToSet, this.menu, backBtn, isTitleNeeded, actionBarTextColor, actionBarBackgroundColor);
		
		if (optMenu) {
			//Hide the search icons and show the button for the right menu instead
			actionBarCustom.hideSearchIcons();
			
			actionBarCustom.showOptionsMenu(new View.OnClickListener() {
				public void onClick(View v) {
					// The field is read at click time. A secondary menu exists only after
					// initMenuRight.
					menu.showSecondaryMenu();
				}
			});			
		}
	}

	/**
	 *
	 * Create the side menu on the left for the given layout type.
	 * 
	 */
	public void initMenu(int layoutType) {
		// The current menu (null on the first call) is passed in and replaced by the returned one.
		menu = this.sm.initMenu(menu, layoutType);
	}

	/**
	 * 
	 * Load the right side menu and mark the given element as checked.
	 * 
	 */
	public void initMenuRight(Bundle savedInstanceState, String checkedItem) {
		// This replaces the menu field, including one that initMenu built.
		menu = this.sm.initMenuRight(savedInstanceState);
		sm.setCheckedElement(checkedItem);
	}

	public void setDocumentForRightMenu(long docID) {
		sm.setDocumentID(docID);
	}

	public void setDocumentForRightMenu(long docID, boolean visible, boolean favorite) {
		sm.setDocumentID(docID);
		sm.enableFavoriteToggle(visible, favorite);
	}

	/**
	 *
	 * Getters for the pref, actionbar and menu of the class.
	 * 
	 */
	public InceptionPreferences getAppPreferences() {
		return mPreferences;
	}

	public InceptionActionBar getActionBarCustom() {
		return actionBarCustom;
	}

	public InceptionMenu getSliderMenu() {
		return sm;
	}

	public SlidingMenu getMenu() {
		return menu;
	}

	/**
	 * Whether the left menu is being shown or not.
	 * 
	 * @return true if the menu is showing
	 */
	public boolean isMenuShowing() {
		// initMenu or initMenuRight must have run first, because there is no null check here.
		return menu.isMenuShowing();
	}

	/**
	 *
	 * If the side menu is shown, close it.
	 * If it is not shown, the default behavior for back button<br/>
	 * is used.
	 * 
	 */
	public void onBackPressed() {
		if (menu != null && menu.isMenuShowing()) {
			menu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		if (menu != null) {
			// A new InceptionMenu is used rather than sm, and the returned menu is kept.
			menu = new InceptionMenu(this).resizeMenu(menu);
		}
	}	
		
	/**
	 * Start the offline sync service if logged in, the poll interval has passed
	 * and the service is not running yet.
	 */
	public void offlineSync() {
		String token = mPreferences.getPreference(PreferencesEnum.TOKEN, "");
		if (!token.isEmpty()) {
			long offlinePollIntervalInMinutes = mPreferences.getIntPreference(PreferencesEnum.OFFLINE_POLL_INTERVAL);
			long lastPollTime = mPreferences.getLongPreference(PreferencesEnum.LAST_OFFLINE_REQUEST);
	        long timeDifference = System.currentTimeMillis() - lastPollTime;
	        // toMinutes truncates. With a 30 minute interval, 29 min 59 s since the last poll
	        // gives 29 and is not due, while 30 min gives 30 and is due. An interval of 0 is
	        // always due unless the clock went back.
	        long timeDifferenceInMinutes = TimeUnit.MILLISECONDS.toMinutes(timeDifference);
	        if (timeDifferenceInMinutes >= offlinePollIntervalInMinutes) {
	        	//Set preference here already, so that if an activity starts a new, it won't
	        	//try to run offline sync again imediately.
	        	mPreferences.savePreference(PreferencesEnum.LAST_OFFLINE_REQUEST, System.currentTimeMillis());
	        	
	            // Check if the service is running already
	            boolean isServiceRunning = false;
	            // The timestamp is already saved at this point, so the next check waits a full
	            // interval even when the service turns out to be running.
	            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	            // Integer.MAX_VALUE asks for every running service. On newer Android versions only
	            // the app's own services are listed, which still covers OfflineSyncService.
	            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	            	if (OfflineSyncService.class.getName().equals(service.service.getClassName())) {
	            		isServiceRunning = true;
	            	   break ;
	            	}
	             }
	            if (!isServiceRunning) {
	                //Start it
            		Intent offlineSyncService = new Intent(this, OfflineSyncService.class);
            		this.startService(offlineSyncService);
		        }
	        }
		}
	}
	
	/**
	 * This always returns true here. LanguageSettingActivity closes itself only when an override
	 * returns false.
	 */
	public boolean queryForOfflineMode() {
		return true;
	}
	
	public boolean hasConnectivity() {		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network.
		if (info == null || !info.isConnected()) {
		    return false;
		} else {
		    return true;
		}
	}
	
	
	public void proposeOfflineMode() {
		if (running) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE:
		                // Yes opens the offline activity and finishes this one.
		                ActivityStarter.start(InceptionBaseActivity.this, ActivityStarter.OFFLINE_ACTIVITY);
		                finish();
		                break;
	
		            // Retry finishes this activity and starts it again with the same intent. No
		            // has a null listener and only closes the dialog.
		            case DialogInterface.BUTTON_NEUTRAL:
			            finish();
			            startActivity(getIntent());		            
			           break;
		            }
		        }
		    };
		
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getResources().getString(R.string.error_internet_lost_title));
			builder.setMessage(getResources().getString(R.string.error_internet_lost_message)).setPositiveButton(android.R.string.yes, dialogClickListener)
			    .setNeutralButton(R.string.retry, dialogClickListener).setNegativeButton(android.R.string.no, null).show();
		}
		else {
			Log.d(TAG, "Would propose offline mode, but activity not running");
		}
	}

	/**
	 * 
	 * Convert hex string color to integer value
	 * 
	 * @param hexStringOfColor HEX string of color to convert
	 * @return the color value, or 0 if the string can't be parsed
	 */
	static  public int colorValue(String hexStringOfColor) {
		int result = 0;
		try {
			// The first two characters are dropped and six hex digits of RGB remain. Subtracting
			// 0x1000000 sets the alpha to FF in 32-bit arithmetic. For example, "0x336699" gives
			// 0x336699 - 0x1000000 = 0xFF336699. Only NumberFormatException is caught, so the
			// string needs at least two characters.
			result = Integer.valueOf(hexStringOfColor.substring(2),16) - 0x1000000;
		} catch (NumberFormatException e) {
			//Ignore and return default
		}
		return result;
	}
	
	/**
	 *
	 * Setup language based on preferences, not the default locale of the phone/tablet.
	 * Falls back to en_US if no valid language_country preference is set.
	 * 
	 */
	public final void setupInternationalizationWithPreferences() {
    	Resources res;
    	Configuration conf;
    	Context con = this.getBaseContext();
       
		res = con.getResources();
		conf = res.getConfiguration();

		// Only "language_country" with exactly two parts is used. "nl_NL" gives nl and NL, while
		// the default "en", "nl_" (split drops the trailing empty part) and "a_b_c" all fall back
		// to en_US.
		String preferredLocale = mPreferences.getPreference(PreferencesEnum.LANGUAGE, "en");
		String language = "en";
		String country = "US";
		//If there is an _, assume it's the right format
		if (preferredLocale.contains("_")) {
			String[] values = preferredLocale.split("_");
			if (values.length == 2) {
				language = values[0];
				country = values[1];
			}
		}
		
		conf.locale = new Locale(language, country);
		// This changes the resources of the base context, so later getString calls and inflated
		// layouts use this locale.
		con.getResources().updateConfiguration(conf, con.getResources().getDisplayMetrics());
	}
}
