package nl.ixmeno.inceptionmms;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.activities.InceptionBaseActivity;
import nl.ixmeno.inceptionmms.utils.DimensionUtils;

/**
 * Class responsible for loading the proper icon set.
 *
 */
public abstract class IconLoader {

    /**
     * Log tag used by the debug and warning messages in loadIcon.
     */
    private static final String TAG = "IconLoader";

    /**
     * All icons used in the application.
     */
    public enum UIIcon {
        /**
         * Several entries share one file (ic_action_list.png, ic_action_clock.png), so the icons
         * differ only in tag. The checkbox entries have an empty tag, so getUIIcon never returns
         * them; they are reachable only by naming the constant.
         */
        SIDEBAR_TITLE_ICON("ic_action_list.png", "uiIconSidebarTitle"),
        SIDEBAR_ANNOUNCEMENTS("ic_action_monolog.png", "uiIconSidebarAnnouncements"),
        SIDEBAR_MOST_RECENT("ic_action_clock.png", "uiIconSidebarMostRecent"),
        SIDEBAR_RECENTLY_PUBLISHED("ic_action_clock.png", "uiIconSidebarRecentlyPublished"),
        SIDEBAR_FAVORITES("ic_action_heart.png", "uiIconSidebarFavorites"),
        SIDEBAR_MUST_READ("btn_check_on_holo_light.png", "uiIconSidebarMustRead"),
        SIDEBAR_NAVIGATE("ic_action_list_2.png", "uiIconSidebarNavigate"),
        SIDEBAR_SETTINGS("ic_action_settings.png", "uiIconSidebarSettings"),
        SIDEBAR_LANGUAGE("ic_action_globe.png", "uiIconSidebarLanguage"),
        SIDEBAR_ABOUT("ic_action_info.png", "uiIconSidebarAbout"),
        SIDEBAR_LOGOUT("ic_action_io.png", "uiIconSidebarLogout"),
        SIDEBAR_METADATA("ic_action_list.png", "uiIconSidebarMetadata"),
        SIDEBAR_OFFLINE("ic_action_star_10.png", "uiIconSidebarOffline"),
        HEADER_BACK("ic_action_back.png", "uiIconBack"),
        HEADER_ICON("ic_action_list.png", "uiIconHeaderIcon"),
        HEADER_SEARCH("ic_action_search.png", "uiIconHeaderSearch"),
        HEADER_SEARCH_CANCEL("ic_action_cancel.png", "uiIconHeaderSearchCancel"),
        HEADER_METADATA("ic_action_document.png", "uiIconHeaderMetadata"),
        LIST_ICON("ic_action_forward.png", "uiIconListIcon"),
        CHECKBOX_OFF_DISABLED_FOCUSED_HOLO_DARK("btn_check_off_disabled_focused_holo_dark.png", ""),
        CHECKBOX_OFF_DISABLED_FOCUSED_HOLO_LIGHT("btn_check_off_disabled_focused_holo_light.png", ""),
        CHECKBOX_OFF_DISABLED_HOLO_DARK("btn_check_off_disabled_holo_dark.png", ""),
        CHECKBOX_OFF_DISABLED_HOLO_LIGHT("btn_check_off_disabled_holo_light.png", ""),
        CHECKBOX_OFF_FOCUSED_HOLO_DARK("btn_check_off_focused_holo_dark.png", ""),
        CHECKBOX_OFF_FOCUSED_HOLO_LIGHT("btn_check_off_focused_holo_light.png", ""),
        CHECKBOX_OFF_PRESSED_HOLO_DARK("btn_check_off_pressed_holo_dark.png", ""),
        CHECKBOX_OFF_PRESSED_HOLO_LIGHT("btn_check_off_pressed_holo_light.png", ""),
        CHECKBOX_OFF("btn_check_off.png", ""),
        CHECKBOX_ON_DISABLED_FOCUSED_HOLO_DARK("btn_check_on_disabled_focused_holo_dark.png", ""),
        CHECKBOX_ON_DISABLED_FOCUSED_HOLO_LIGHT("btn_check_on_disabled_focused_holo_light.png", ""),
        CHECKBOX_ON_DISABLED_HOLO_DARK("btn_check_on_disabled_holo_dark.png", ""),
        CHECKBOX_ON_DISABLED_HOLO_LIGHT("btn_check_on_disabled_holo_light.png", ""),
        CHECKBOX_ON_FOCUSED_HOLO_DARK("btn_check_on_focused_holo_dark.png", ""),
        CHECKBOX_ON_FOCUSED_HOLO_LIGHT("btn_check_on_focused_holo_light.png", ""),
        CHECKBOX_ON_PRESSED_HOLO_DARK("btn_check_on_pressed_holo_dark.png", ""),
        CHECKBOX_ON_PRESSED_HOLO_LIGHT("btn_check_on_pressed_holo_light.png", ""),
        CHECKBOX_ON("btn_check_on.png", ""),
        CHECKBOX_OFF_HOLO_DARK("btn_check_off_holo_dark.png", ""),
        CHECKBOX_OFF_HOLO_LIGHT("btn_check_off_holo_light.png", ""),
        CHECKBOX_ON_HOLO_DARK("btn_check_on_holo_dark.png", ""),
        CHECKBOX_ON_HOLO_LIGHT("btn_check_on_holo_light.png", "");

        /**
         * Asset file name relative to the scheme and density folder, for example
         * "ic_action_back.png" for HEADER_BACK.
         */
        private String file;
        /**
         * Tag that getUIIcon matches against; compared with equals, so case must match exactly.
         */
        private String tag;

        UIIcon(final String file, final String tag) {
            this.file = file;
            this.tag = tag;
        }

        /**
         * @return The filename for the icon.
         */
        public String getFilename() {
            return file;
        }

        /**
         * Finds the enum for the given tag.
         *
         * @param tag The tag for the UI icon enum to retrieve.
         * @return The icon enum matching the given tag.
         */
        public static UIIcon getUIIcon(final String tag){
           // A null or empty tag returns the fallback before the loop runs. Without this guard, an
           // empty tag would match the first checkbox entry.
           if((tag != null) && !tag.isEmpty()){
                // Scans in declaration order and returns the first exact match. For example,
                // "uiIconBack" gives HEADER_BACK.
                for(UIIcon icon : UIIcon.values()){
                    if(icon.tag.equals(tag)){
                        return icon;
                    }
                }
            }
            // Any tag that is unknown, null or empty falls back to SIDEBAR_TITLE_ICON, so callers
            // never get null.
            return SIDEBAR_TITLE_ICON;
        }
    }

    /**
     * Loads the correct icon for the given context, scheme and icon-backend-name.
     *
     * @param context The context for which the icon needs to be loaded.
     * @param scheme  The scheme for which the icon needs to be loaded.
     * @param icon    The UIIcon enum value indicating the icon to load.
     * @return The Bitmap for the given icon.
     */
    public static Bitmap loadIcon(final Context context, final String scheme, final UIIcon icon) {
        // The icon must not be null, because getFilename is called on it here even before the
        // context check.
        Log.d(TAG, String.format("Loading icon for %s scheme with file %s", scheme, icon.getFilename()));
        BufferedInputStream inputStream = null;
        Bitmap bm = null;
        // A null context skips all asset access, and the method falls through to return a null
        // bitmap.
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            try {
                // The context must be an InceptionBaseActivity, because it is cast for the density
                // lookup. Any other Context type throws ClassCastException here, and the
                // IOException handler below does not catch it.
                final String density = DimensionUtils.getDeviceScreenDensity(((InceptionBaseActivity) context));
                Log.d(TAG, String.format("Filepath is: [icons/%s/%s/%s]", scheme, density, icon.getFilename()));
                // With scheme "holo_light" and HEADER_BACK, this opens
                // icons/holo_light/<density>/ic_action_back.png. A missing file makes
                // AssetManager.open throw IOException.
                inputStream = new BufferedInputStream(assetManager.open(String.format("icons/%s/%s/%s", scheme, density, icon.getFilename())));
                // BitmapFactory.decodeStream returns null if the asset is not a decodable image,
                // so bm can be null even without an exception.
                bm = BitmapFactory.decodeStream(inputStream);
            } catch (IOException ex) {
                // A missing asset is logged, and bm stays null for the caller to handle.
                Logger.getLogger(IconLoader.class.getName()).log(Level.SEVERE, "Could not load asset file.", ex);
                Log.w(TAG, "Returning null bitmap...");
            } finally {
                // The stream is null when open failed, so it is closed only if it was actually
                // created.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        // Nothing usefull to do here.
                    }
                }
            }
            return bm;
        }

        Log.w(TAG, "Returning null bitmap...");
        return bm;
    }

    /**
     * Checks whether a given scheme is supported by the application.
     *
     * @param scheme The scheme to check.
     * @return true in case the application has a set of icons for this scheme; false otherwise.
     */
    public static boolean isSupportedScheme(final String scheme) {
        // Matching is exact and case-sensitive against sixteen scheme names, so "Holo_Light" or "
        // white" are rejected. The names here must match the folder names under icons/ that
        // loadIcon reads from.
        return (scheme != null) &&
                !scheme.isEmpty() &&
                (scheme.equals("black") ||
                        scheme.equals("blue_dark") ||
                        scheme.equals("blue_light") ||
                        scheme.equals("green_dark") ||
                        scheme.equals("green_light") ||
                        scheme.equals("holo_dark") ||
                        scheme.equals("holo_light") ||
                        scheme.equals("orange_dark") ||
                        scheme.equals("orange_light") ||
                        scheme.equals("purple_dark") ||
                        scheme.equals("purple_light") ||
                        scheme.equals("red_dark") ||
                        scheme.equals("red_light") ||
                        scheme.equals("white") ||
                        scheme.equals("yellow_dark") ||
                        scheme.equals("yellow_light"));
    }

}
