/*
 * Language picker screen. It shows one row for each locale named in the AVAILABLE_LOCALS
 * preference and marks the current language with a checked icon. On a tap it runs
 * SavePreferencesTask, with the chosen code passed from the click listener through the
 * updatedLanguage field. The task stores the code in the LANGUAGE preference, sends it to the
 * server through DataManager and then relaunches the app's launch activity, whose base-class
 * onCreate applies the stored language. Branding preferences colour the background, the header
 * line, the texts and the checkbox icons.
 */
package nl.ixmeno.inceptionmms.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.DataManager;
import nl.ixmeno.inceptionmms.IconLoader;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.ApiErrorCodeEnum;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;

public final class LanguageSettingActivity extends InceptionBaseActivity {

	/**
	 * Locale code such as "nl_NL", set by a click listener just before the task starts and read by
	 * the task on its background thread.
	 */
	private String updatedLanguage;
	
	/**
	 *
	 * Saves the selected language locally and sends it to the server.
	 * 
	 * Afterwards the activity is finished and the app's launch activity is started
	 * again with FLAG_ACTIVITY_CLEAR_TOP, so the new language is applied. On an
	 * invalid token the login activity is started as well.
	 * 
	 */
	public class SavePreferencesTask extends AsyncTask<Void, Void, ApiErrorCodeEnum> { 
	     
	     @Override
	     protected ApiErrorCodeEnum doInBackground(Void... params) {
	    	 
	    	 DataManager localDataManager = new DataManager(getApplicationContext());
	    	 
   			// Stored before sending, so the local choice is kept even when the server call ends in
   			// an error.
   			getAppPreferences().savePreference(PreferencesEnum.LANGUAGE, updatedLanguage);

	    	 localDataManager.sendPreferences(updatedLanguage);

	    	// An error reported by the DataManager is passed on to onPostExecute. Otherwise the
	    	// result is NO_ERROR.
	    	if (localDataManager.finishedWithError()) {
	    		return localDataManager.getLastError();
	    	}
	    	return ApiErrorCodeEnum.NO_ERROR;
	    }
	    
	    @Override
	    protected void onPostExecute(ApiErrorCodeEnum error){
	         super.onPostExecute(error);

	         // The picker is closed first. On INVALID_TOKEN the login activity is started, but the
	         // launch activity below is started in every case.
	         finish();
	         if (error == ApiErrorCodeEnum.INVALID_TOKEN) {
        		ActivityStarter.startLoginActivity(LanguageSettingActivity.this);
	         }

	         final Intent mIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
	         // CLEAR_TOP removes the activities stacked above an existing launch activity
	         // instance, so screens built in the old language above it are dropped.
	         mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         startActivity(mIntent);
	    }


	}
	
	/**
	 *
	 * Initialize the language selection screen.
	 * Use the left menu and the action bar with the back button to go back.
	 * 
	 * Only the languages in the available locales are shown. Clicking a language
	 * other than the current one saves it. The current language is marked with
	 * a checked checkbox.
	 * 
	 * The branding colors are used for the background, the header line and the texts.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.language_setting_activity);
		initActionBar(true, false, false);
		getActionBarCustom().hideSearchIcons();
		
		initMenu(InceptionMenu.NO_RIGHT_MENU);
		
		// colorValue drops the first two characters, parses the rest as hex and subtracts
		// 0x1000000, which makes a six-digit colour opaque. For example, a string like "0xFF0000"
		// gives 0xFF0000 - 0x1000000 = 0xFFFF0000 as an int.
		int primaryBackgroundColor = InceptionBaseActivity.colorValue(this.getAppPreferences().getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
		findViewById(android.R.id.content).setBackgroundColor(primaryBackgroundColor);
		
		if (!queryForOfflineMode()) {
			findViewById(R.id.box_languageSelectList).setVisibility(View.GONE);
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			finish();
			return;
		}
		
		//Load branding color if set
		String backgroundColor = this.getAppPreferences().getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
		if (!backgroundColor.isEmpty()) {
			findViewById(R.id.header_element_line).setBackgroundColor(InceptionBaseActivity.colorValue(backgroundColor));
		}
		
		String primaryTextColor = this.getAppPreferences().getBranding(BrandingEnum.PRIMARY_TEXT_COLOR);
		if (!primaryTextColor.isEmpty()) {
			// The null check skips text views that the layout lacks, so the loop still works when
			// some rows are absent.
			for (int itemId : new int[] {	R.id.lang_settings_english_text_view, 
					R.id.lang_settings_dutch_text_view,
					R.id.lang_settings_french_text_view,
					R.id.lang_settings_germain_text_view,
					R.id.lang_settings_spanish_text_view}) {
				
					TextView langText = ((TextView)findViewById(itemId));
					if (langText != null) {
						langText.setTextColor(InceptionBaseActivity.colorValue(primaryTextColor));
					}
			}
		}

		String availableLocales = this.getAppPreferences().getPreference(PreferencesEnum.AVAILABLE_LOCALS);
		String preferredLocale = this.getAppPreferences().getPreference(PreferencesEnum.LANGUAGE);
		
		// A plain substring test: any value containing "en_US" shows the row, whatever separates
		// the codes. The same holds for the other four languages below.
		if (availableLocales.indexOf("en_US") != -1) {
			findViewById(R.id.selectLanguageBtn_English).setVisibility(View.VISIBLE);
			findViewById(R.id.selectLanguageBtn_English_Line).setVisibility(View.VISIBLE);
			// The current language gets no listener, so tapping it does nothing. The comparison
			// ignores case, so a stored "EN_US" also counts as current.
			if (!preferredLocale.equalsIgnoreCase("en_us")) {
				findViewById(R.id.selectLanguageBtn_English).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						updatedLanguage = "en_US";
						new SavePreferencesTask().execute();
					}
				});
			}
		}
		
		if (availableLocales.indexOf("nl_NL") != -1) {
			findViewById(R.id.selectLanguageBtn_Dutch).setVisibility(View.VISIBLE);
			findViewById(R.id.selectLanguageBtn_Dutch_Line).setVisibility(View.VISIBLE);
			if (!preferredLocale.equalsIgnoreCase("nl_nl")) {
				findViewById(R.id.selectLanguageBtn_Dutch).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						updatedLanguage = "nl_NL";
						new SavePreferencesTask().execute();
					}
				});
			}
		}
		
		if (availableLocales.indexOf("fr_FR") != -1) {
			findViewById(R.id.selectLanguageBtn_French).setVisibility(View.VISIBLE);
			findViewById(R.id.selectLanguageBtn_French_Line).setVisibility(View.VISIBLE);
			if (!preferredLocale.equalsIgnoreCase("fr_fr")) {
				findViewById(R.id.selectLanguageBtn_French).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						updatedLanguage = "fr_FR";
						new SavePreferencesTask().execute();
				}
			});
			}
		}
		if (availableLocales.indexOf("de_DE") != -1) {
			findViewById(R.id.selectLanguageBtn_German).setVisibility(View.VISIBLE);
			findViewById(R.id.selectLanguageBtn_German_Line).setVisibility(View.VISIBLE);
			if (!preferredLocale.equalsIgnoreCase("de_de")) {
				findViewById(R.id.selectLanguageBtn_German).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						updatedLanguage = "de_DE";
						new SavePreferencesTask().execute();
					}
				});
			}
		}
		if (availableLocales.indexOf("es_ES") != -1) {
			findViewById(R.id.selectLanguageBtn_Spanish).setVisibility(View.VISIBLE);
			findViewById(R.id.selectLanguageBtn_Spanish_Line).setVisibility(View.VISIBLE);
			if (!preferredLocale.equalsIgnoreCase("es_es")) {
				findViewById(R.id.selectLanguageBtn_Spanish).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						updatedLanguage = "es_ES";
						new SavePreferencesTask().execute();
					}
				});
			}
		}
		
		// Runs after the rows are set up. It only changes icons and never visibility.
		setupCheckboxes();
		
    }
	
	private void setupCheckboxes() {
		
		int[] checkboxIds = new int[] {R.id.selectLanguageCheckbox_English, R.id.selectLanguageCheckbox_Dutch, 
				R.id.selectLanguageCheckbox_French, R.id.selectLanguageCheckbox_German,
				R.id.selectLanguageCheckbox_Spanish};
				
		// The branding value is split on spaces. The first part names the icon source that
		// IconLoader checks. The second part picks light icons when it is "holo_light" and dark
		// icons otherwise.
		String[] iconPack = getAppPreferences().getBranding(BrandingEnum.ICONPACK_LIST_CHECKBOX).split(" ");

		// With an unsupported source no icon is touched and the layout's own images stay.
		if (IconLoader.isSupportedScheme(iconPack[0])) {
			//Load the "not checked" image to all checkboxes
			for (int checkboxId : checkboxIds) {
				ImageView checkbox = (ImageView)findViewById(checkboxId);
				if (checkbox != null) {
					Bitmap icon;
					if (iconPack[1].equals("holo_light")) {
						icon = IconLoader.loadIcon(this, iconPack[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_LIGHT);
					}
					else { 
						icon = IconLoader.loadIcon(this, iconPack[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_DARK);
					}
					// If loading fails, the checkbox keeps its layout image.
					if (icon != null) {
						checkbox.setImageBitmap(icon);
					}
				}
			}
			
			//Load the "checked" image to the checkbox of the current language
			String preferredLocale = getAppPreferences().getPreference(PreferencesEnum.LANGUAGE).toLowerCase(Locale.getDefault());
			// Only the language part counts: "nl_NL" and "nl_BE" both give "nl".
			String lang = preferredLocale.substring(0, 2);

			Bitmap icon;
			if (iconPack[1].equals("holo_light")) {
				icon = IconLoader.loadIcon(this, iconPack[0], IconLoader.UIIcon.CHECKBOX_ON_HOLO_LIGHT);
			}
			else { 
				icon = IconLoader.loadIcon(this, iconPack[0], IconLoader.UIIcon.CHECKBOX_ON_HOLO_DARK);
			}

			// Every box already shows the unchecked icon, so only the current language's box needs
			// changing.
			if (icon != null) {
				if (lang.equals("en")) {
					ImageView checkbox = (ImageView)findViewById(R.id.selectLanguageCheckbox_English);
					checkbox.setImageBitmap(icon);
				}
				else if (lang.equals("es")) {
					ImageView checkbox = (ImageView)findViewById(R.id.selectLanguageCheckbox_Spanish);
					checkbox.setImageBitmap(icon);
				}
				else if (lang.equals("fr")) {
					ImageView checkbox = (ImageView)findViewById(R.id.selectLanguageCheckbox_French);
					checkbox.setImageBitmap(icon);
				}
				else if (lang.equals("de")) {
					ImageView checkbox = (ImageView)findViewById(R.id.selectLanguageCheckbox_German);
					checkbox.setImageBitmap(icon);
				}
				else { 
					ImageView checkbox = (ImageView)findViewById(R.id.selectLanguageCheckbox_Dutch);
					checkbox.setImageBitmap(icon);
				}
			}
		}
	}

}
