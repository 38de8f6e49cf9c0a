/*
 * Wraps two private SharedPreferences files: one holds general settings keyed by PreferencesEnum,
 * and the other holds branding values keyed by BrandingEnum. The constructor seeds the storage
 * directory setting with the app's internal files path when it is missing. Typed save overloads
 * and getters read and write single keys; every write uses apply, so the new value is visible in
 * memory at once and saved to disk in the background. Each getter catches the ClassCastException
 * raised when a key holds another type and returns a fallback, so a key written as an int and read
 * as a String yields the default.
 */
package nl.ixmeno.inceptionmms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;

/**
 * Class for saving preferences.
 *
 */
public final class InceptionPreferences {

    private static final String TAG = "InceptionPreferences";

    /**
     * Store for the general settings. Every PreferencesEnum getter and setter, including isOnline,
     * reads or writes this file.
     */
    private SharedPreferences preferences;
    /**
     * Separate store for branding strings, so branding and settings can be changed independently.
     */
    private SharedPreferences branding;

    private final String preferencesIdentifier = "INCEPTIONPREFERENCES";
    private final String brandingIdentifier = "INCEPTIONBRANDING";

    public InceptionPreferences(Context context) {

        // MODE_PRIVATE keeps both files readable only by this app.
        preferences = context.getSharedPreferences(preferencesIdentifier, Context.MODE_PRIVATE);
        branding = context.getSharedPreferences(brandingIdentifier, Context.MODE_PRIVATE);

        // A missing key also yields "" here, so both a first run and a blank stored value trigger
        // the rebuild. A value that is already set is never overwritten.
        if (preferences.getString(PreferencesEnum.STORAGE_DIR.key(), "").isEmpty()) {
            Log.i(TAG, "Storage directory is empty, rebuilding.");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PreferencesEnum.STORAGE_DIR.key(), context.getFilesDir().getPath());
            editor.apply();
        }
    }

    public void savePreference(final PreferencesEnum key, final String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key.key(), value);
        editor.apply();
    }

    /**
     * A stored value of another type makes getString throw; the catch then returns defaultValue
     * unchanged.
     */
    public String getPreference(final PreferencesEnum key, final String defaultValue) {
        String value = defaultValue;
        try {
            value = preferences.getString(key.key(), defaultValue);
        } catch (ClassCastException cce) {
            Logger.getLogger(InceptionPreferences.class.getName()).log(Level.WARNING, "Tried to get a preferece that was not a valid String.", cce);
        }
        return value;
    }

    /**
     * Uses an empty string as the default, so callers cannot tell an absent key from an empty
     * stored value.
     */
    public String getPreference(final PreferencesEnum key) {
        return getPreference(key, "");
    }

    public void savePreference(final PreferencesEnum key, final int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key.key(), value);
        editor.apply();
    }

    /**
     * Returns 0 both for an absent key and for a type mismatch.
     */
    public int getIntPreference(final PreferencesEnum key) {
        try {
            return preferences.getInt(key.key(), 0);
        } catch (ClassCastException cce) {
            Logger.getLogger(InceptionPreferences.class.getName()).log(Level.WARNING, "Tried to get a preferece that was not a valid Integer.", cce);
            return 0;
        }
    }

    public void savePreference(final PreferencesEnum key, final long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key.key(), value);
        editor.apply();
    }

    public long getLongPreference(final PreferencesEnum key) {
        try {
            return preferences.getLong(key.key(), 0);
        } catch (ClassCastException cce) {
            Logger.getLogger(InceptionPreferences.class.getName()).log(Level.WARNING, "Tried to get a preferece that was not a valid Long.", cce);
            return 0;
        }
    }

    public void savePreference(final PreferencesEnum key, final boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key.key(), value);
        editor.apply();
    }

    public boolean getBooleanPreference(final PreferencesEnum key) {
        try {
            return preferences.getBoolean(key.key(), false);
        } catch (ClassCastException cce) {
            Logger.getLogger(InceptionPreferences.class.getName()).log(Level.WARNING, "Tried to get a preferece that was not a valid Boolean.", cce);
            return false;
        }
    }

    /**
     * Defaults to true when the key was never written, but returns false when the stored value is
     * not a boolean.
     */
    public boolean isOnline() {
        try {
            return preferences.getBoolean(PreferencesEnum.ONLINE.key(), true);
        } catch (ClassCastException cce) {
            Logger.getLogger(InceptionPreferences.class.getName()).log(Level.WARNING, "Tried to get a preferece that was not a valid Boolean.", cce);
            return false;
        }
    }

    public void setOnline(final boolean online) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PreferencesEnum.ONLINE.key(), online);
        editor.apply();
    }

    public void removePreference(final PreferencesEnum key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key.key());
        editor.apply();
    }

    public void saveBranding(final BrandingEnum key, final String value) {
        SharedPreferences.Editor editor = branding.edit();
        editor.putString(key.key(), value);
        editor.apply();
    }

    /**
     * If the branding file is unavailable, or the key is absent, the default declared on the
     * BrandingEnum constant is returned.
     */
    public String getBranding(BrandingEnum key) {
        if (branding == null) {
            return key.defaultValue();
        }
        return branding.getString(key.key(), key.defaultValue());
    }

}
