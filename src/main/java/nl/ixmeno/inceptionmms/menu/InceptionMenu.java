/*
 * Builds the app's sliding side menus around an activity and wires them up: a left navigation menu
 * and, when asked, a right menu for a document or a flowchart. initMenu creates the SlidingMenu
 * and picks layouts from the option constant and the offline flag. It then colors headers and
 * items from the branding preferences, attaches the menu to the activity, hooks up the left items
 * and starts a background load of the top-level navigation entries. The hosting activity then
 * calls initMenuRight with its bundle, and may call setCheckedElement and enableFavoriteToggle to
 * mark the current right item and show the favorite checkbox. Three AsyncTask inner classes do the
 * server work for logout, the navigation list and the favorite toggle, reading the shared
 * activity, document id and favorite state from the enclosing instance.
 */
package nl.ixmeno.inceptionmms.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.DataManager;
import nl.ixmeno.inceptionmms.IconLoader;
import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.activities.InceptionBaseActivity;
import nl.ixmeno.inceptionmms.models.ApiErrorCodeEnum;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.DocumentNavigateItem;
import nl.ixmeno.inceptionmms.models.DocumentTypeEnum;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.utils.DimensionUtils;

public final class InceptionMenu {

    /**
     * Values for the options argument of initMenu; the value is also kept as rightMenuOption so
     * initMenuRight knows which right-menu items to wire.
     */
    public static final int NO_RIGHT_MENU = 0;
    public static final int DOCUMENT_MENU = 1;
    public static final int FLOWCHART_MENU = 2;

    /**
     * Static, so every instance and every inner task reads the activity passed to the most recent
     * constructor call; the constructor casts to Activity, so a non-Activity context fails there
     * with a ClassCastException.
     */
    private static Activity context;

    // width in DP
    private float menuFixedWidth;
    // minimum distance in DP, must always be on the left for touch
    private float minimumLateralSize;

    /**
     * The menu that is actually attached and returned; it is replaced inside initMenu, so methods
     * that look up views through it only work after initMenu has run.
     */
    private SlidingMenu menu;
    /**
     * Which right menu was built; initMenuRight reads it to choose between the details listener
     * and the two flowchart listeners.
     */
    private int rightMenuOption;
    /**
     * Favorite state of the shown document; ToggleFavoriteTask sends its negation to the server
     * and then overwrites it with the server's answer.
     */
    private boolean isFavorite;
    private boolean isFavoriteSupported;
    /**
     * Set only by enableFavoriteToggle; when true the favorite row shows a disabled checked box
     * and the row itself is disabled.
     */
    private boolean isSystemLink;
    /**
     * Read only by initMenu; when true and a right menu is requested, only the right menu is built
     * and everything for the left menu is skipped.
     */
    private boolean offline;
    /**
     * Document sent in the right-menu bundle and by ToggleFavoriteTask; it stays 0 until
     * setDocumentID is called.
     */
    private long documentID;
    /**
     * Source of branding colors, icon packs and feature flags, fetched from the activity in
     * initMenu; every other method that reads it depends on initMenu having run first.
     */
    private InceptionPreferences preferences;

    /**
     * The widths set here are reassigned to the same values in resizeMenu, so changing them here
     * alone does not change the layout.
     */
    public InceptionMenu(Context cont) {
        this.menuFixedWidth = 500;
        this.minimumLateralSize = 70;

        context = (Activity) cont;
    }

    /**
     * The options value decides the menu mode and which layouts are inflated. Right-menu header
     * colors are applied only when a right menu exists and the sidebar title background color is
     * set; the title text color sits inside that same check, so a text color without a background
     * color is ignored.
     */
    public SlidingMenu initMenu(SlidingMenu slidingMenu, int options) {
        this.menu = slidingMenu;

        rightMenuOption = options;
        
        // A new SlidingMenu is built on the stored activity and replaces the one passed in; this
        // new object is the one configured and returned from here on.
        menu = new SlidingMenu(context);
        preferences = ((InceptionBaseActivity) context).getAppPreferences();

        String backgroundColor = this.preferences.getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
        String textColor = this.preferences.getBranding(BrandingEnum.SIDEBAR_TITLE_TEXT_COLOR);
        boolean leftMenu = true;

        // Online with a right menu: both sides, with the left layout as primary and the right
        // layout as secondary. Offline: only the right menu, as the primary layout in RIGHT mode.
        // Any other nonzero option sets the mode without inflating a right layout.
        if (options != NO_RIGHT_MENU) {
            if (!this.isOffline()) {
                menu.setMode(SlidingMenu.LEFT_RIGHT);
                menu.setMenu(R.layout.sliding_menu_left);
                if (options == DOCUMENT_MENU) {
                    menu.setSecondaryMenu(R.layout.sliding_menu_right_document);
                } else if (options == FLOWCHART_MENU) {
                    menu.setSecondaryMenu(R.layout.sliding_menu_right_flowchart);
                }
            } else {
                // With leftMenu false the left header branding, the left listeners and the
                // navigation download below are all skipped, since no left layout was inflated.
                leftMenu = false;
                menu.setMode(SlidingMenu.RIGHT);
                if (options == DOCUMENT_MENU) {
                    menu.setMenu(R.layout.sliding_menu_right_document);
                } else if (options == FLOWCHART_MENU) {
                    menu.setMenu(R.layout.sliding_menu_right_flowchart);
                }
            }

            // These lookups go through the menu before it is attached; the null checks cover
            // layouts that lack a given header view.
            if (!backgroundColor.isEmpty()) {
                LinearLayout headerLayout = (LinearLayout) menu.findViewById(R.id.right_menu_header_layout);
                if (headerLayout != null) {
                    headerLayout.setBackgroundColor(InceptionBaseActivity.colorValue(backgroundColor));
                }

                View headerLine = menu.findViewById(R.id.right_menu_header_line);
                if (headerLine != null) {
                    headerLine.setBackgroundColor(InceptionBaseActivity.colorValue(backgroundColor));
                }

                TextView headerText = (TextView) menu.findViewById(R.id.righ_menu_header_text);
                if (headerText != null) {
					headerText.setTextColor(InceptionBaseActivity.colorValue(textColor));
                }
            }
        } else {
            // only one left menu
            menu.setMode(SlidingMenu.LEFT);
            menu.setMenu(R.layout.sliding_menu_left);
        }

        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN); // we want the
        // user to drag only
        // from the margins

        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow_menu_left);
        menu = resizeMenu(menu);
        menu.setFadeDegree(0.35f);
        // Attaching puts the menu views into the activity window, and the activity-based lookups
        // in setLeftMenuOnClickListeners and initMenuRight rely on that, so it must happen before
        // them.
        menu.attachToActivity(context, SlidingMenu.SLIDING_WINDOW);

        if (leftMenu) {
            
            if (!backgroundColor.isEmpty()) {
                LinearLayout headerLayout = (LinearLayout) menu.findViewById(R.id.left_menu_header_layout);
                if (headerLayout != null) {
                    headerLayout.setBackgroundColor(InceptionBaseActivity.colorValue(backgroundColor));
                }

                View headerLine = menu.findViewById(R.id.left_menu_header_line);
                if (headerLine != null) {
                    headerLine.setBackgroundColor(InceptionBaseActivity.colorValue(backgroundColor));
                }

                TextView headerText = (TextView) menu.findViewById(R.id.left_menu_header_text);
                if (headerText != null) {
					headerText.setTextColor(InceptionBaseActivity.colorValue(textColor));
                }
            }

            // Add onclicklisteners to the categories
            setLeftMenuOnClickListeners();
            // Loads the top-level navigation entries off the main thread; the result fills the
            // navigate section later, after this method has already returned.
            NavigationDownloadTask task = new NavigationDownloadTask();
            task.execute();
        }
        // Ids from both side menus are listed together; ids missing from the inflated layouts
        // return null and are skipped in setMenuItemBranding, so one list serves every mode.
        int[] main_menu_items = new int[] {
                R.id.menu_slider_announcements, R.id.menu_slider_favorite,
                R.id.menu_slider_most_recent,
                R.id.menu_slider_recently_published,
                R.id.menu_slider_must_read, R.id.menu_slider_navigate,
                R.id.left_menu_offline_option, R.id.menu_slider_settings,
                R.id.menu_slider_right_objective,
                R.id.menu_slider_right_flowchart,
                R.id.menu_slider_right_metadata,
                R.id.menu_slider_right_favorite, R.id.menu_slider_right_details };

        for (int menu_item : main_menu_items) {
            setMenuItemBranding(menu_item);
        }


        // left menu sub items
        int[] sub_menu_items = new int[] { R.id.menu_slider_about, R.id.menu_slider_language, R.id.menu_slider_logout};

        // The about, language and logout rows get the level-one sidebar colors instead of the
        // top-level ones.
        for (int sub_menu_item : sub_menu_items) {
            setSubMenuItemBranding(sub_menu_item);
        }

        // Icons are swapped last, once the layouts exist, and all right-menu checkboxes start
        // unchecked.
        customizeIcons();


        return menu;
    }

    /**
     * Resolves one item by id and applies the top-level sidebar colors; an id absent from the menu
     * is silently skipped.
     */
    private void setMenuItemBranding(int id) {
        LinearLayout menuItem = (LinearLayout) menu.findViewById(id);
        String backgroundColor = preferences.getBranding(BrandingEnum.SIDEBAR_BACKGROUND_COLOR);
        String textColor = preferences.getBranding(BrandingEnum.SIDEBAR_TEXT_COLOR);
        String separatorColor = preferences.getBranding(BrandingEnum.SIDEBAR_SEPARATOR_COLOR);
        // The same fixed pressed color is used for every item, whatever the branding says.
        String pressedColor = "FF000000";


        if (menuItem != null) {
            setMenuItemBranding(menuItem, backgroundColor, textColor, separatorColor, pressedColor);
        }
    }

    private void setSubMenuItemBranding(int id) {
        LinearLayout subMenuItem = (LinearLayout) menu.findViewById(id);
        if (subMenuItem != null) {
            setSubMenuItemBranding(subMenuItem);
        }
    }

    private void setSubMenuItemBranding(LinearLayout subMenuItem) {
        String subBackgroundColor = preferences.getBranding(BrandingEnum.SIDEBAR_LEVEL1_BACKGROUND_COLOR);
        String subTextColor = preferences.getBranding(BrandingEnum.SIDEBAR_LEVEL1_TEXT_COLOR);
        String subSeparatorColor = preferences.getBranding(BrandingEnum.SIDEBAR_LEVEL1_SEPARATOR_COLOR);
        String pressedColor = "FF000000";

        setMenuItemBranding(subMenuItem, subBackgroundColor, subTextColor, subSeparatorColor, pressedColor);
    }

    /**
     * Builds a two-state background in which pressed shows the flat pressed color and enabled
     * shows the background over a separator layer. StateListDrawable uses the first state that
     * matches, so pressed is added first to take priority over enabled. An empty background color
     * keeps the layout's own background but still recolors the label.
     */
    private void setMenuItemBranding(LinearLayout menuItem, String backgroundColor, String textColor, String separatorColor, String pressedColor) {

        if (!backgroundColor.isEmpty()) {
            int background = InceptionBaseActivity.colorValue(backgroundColor);
            int separator = InceptionBaseActivity.colorValue(separatorColor);
            int pressed = InceptionBaseActivity.colorValue(pressedColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            int separatorSizeLayer = DimensionUtils.convertDpToPixel(context, 1);
            LayerDrawable normal = new LayerDrawable(new Drawable[]{new ColorDrawable(separator), new ColorDrawable(background)});
            // Insetting the top layer at the bottom by one dp lets the separator color show as a
            // one-dp line under each item.
            normal.setLayerInset(1, 0, 0, 0, separatorSizeLayer);

            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);

            menuItem.setBackgroundDrawable(stateListDrawable);
        }

        // Only a child tagged menulabel is recolored; items without that tag keep their text
        // color.
        TextView menuLabel = (TextView) menuItem.findViewWithTag("menulabel");
        if (menuLabel != null) {
            menuLabel.setTextColor(InceptionBaseActivity.colorValue(textColor));
        }

    }

    /**
     * Looks views up through the activity, so it must run after the menu is attached. Each list
     * entry passes a list code to the main activity: 1 announcements, 2 most recent, 3 recently
     * published, 4 favorites, 5 must read.
     */
    private void setLeftMenuOnClickListeners() {

        // we show the button only if there are some news items
        if (!preferences.getBooleanPreference(PreferencesEnum.HAS_NEWS)) {
            context.findViewById(R.id.menu_slider_announcements).setVisibility(View.GONE);
        } else {
            LinearLayout menuSliderAnnouncement = (LinearLayout) context.findViewById(R.id.menu_slider_announcements);
            menuSliderAnnouncement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu without animation before starting the next activity; every
                    // item below does the same.
                    menu.showContent(false);
                    Bundle bundle = new Bundle();
                    bundle.putInt("list", 1);
                    ActivityStarter.start(context, ActivityStarter.INCEPTION_MAIN_ACTIVITY, bundle);
                }
            });
        }

        LinearLayout menuSliderMostRecent = (LinearLayout) context.findViewById(R.id.menu_slider_most_recent);
        menuSliderMostRecent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent(false);
                Bundle bundle = new Bundle();
                bundle.putInt("list", 2);
                ActivityStarter.start(context, ActivityStarter.INCEPTION_MAIN_ACTIVITY, bundle);
            }
        });

        // Recently published and must read follow the same rule as announcements: when their
        // preference flag is false the row is hidden and gets no listener.
        if (!preferences.getBooleanPreference(PreferencesEnum.HAS_RECENT_DOCUMENTS)) {
            context.findViewById(R.id.menu_slider_recently_published).setVisibility(View.GONE);
        } else {
            LinearLayout menuSliderRecentlyPublished = (LinearLayout) context.findViewById(R.id.menu_slider_recently_published);
            menuSliderRecentlyPublished.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu.showContent(false);
                    Bundle bundle = new Bundle();
                    bundle.putInt("list", 3);
                    ActivityStarter.start(context, ActivityStarter.INCEPTION_MAIN_ACTIVITY, bundle);
                }
            });
        }

        LinearLayout menuSetFavorite = (LinearLayout) context.findViewById(R.id.menu_slider_favorite);
        menuSetFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent(false);
                Bundle bundle = new Bundle();
                bundle.putInt("list", 4);
                ActivityStarter.start(context, ActivityStarter.INCEPTION_MAIN_ACTIVITY, bundle);
            }
        });

        if (!preferences.getBooleanPreference(PreferencesEnum.HAS_READ_RECEIPTS)) {
            context.findViewById(R.id.menu_slider_must_read).setVisibility(View.GONE);
        } else {
            LinearLayout menuSetMustRead = (LinearLayout) context.findViewById(R.id.menu_slider_must_read);
            menuSetMustRead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.showContent(false);

                    Bundle bundle = new Bundle();
                    bundle.putInt("list", 5);

                    ActivityStarter.start(context, ActivityStarter.INCEPTION_MAIN_ACTIVITY, bundle);
                }
            });
        }


        // Navigate and the live/offline switch open their screens without a bundle.
        LinearLayout menuSetNavigate = (LinearLayout) context.findViewById(R.id.menu_slider_navigate);
        menuSetNavigate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent(false);
                ActivityStarter.start(context, ActivityStarter.NAVIGATE_ACTIVITY);
            }
        });

        LinearLayout menuSetLiveOnOffline = (LinearLayout) context.findViewById(R.id.left_menu_offline_option);
        menuSetLiveOnOffline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent(false);
                ActivityStarter.start(context, ActivityStarter.LIVE_OFFLINE_ACTIVITY);
            }
        });

        LinearLayout languageButton = (LinearLayout) context.findViewById(R.id.menu_slider_language);
        // The language row appears only when more than one locale is listed; for example "en;nl"
        // splits into two entries and shows it, while "en" alone hides it.
        if (preferences.getPreference(PreferencesEnum.AVAILABLE_LOCALS).split(";").length > 1 ) {
            languageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu.showContent(false);
                    ActivityStarter.start(context, ActivityStarter.LANGUAGE_SETTING_ACTIVITY);
                }
            });
        } else {
            languageButton.setVisibility(View.GONE);
        }
        context.findViewById(R.id.menu_slider_about).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.showContent(false);
                ActivityStarter.start(context, ActivityStarter.ABOUT_ACTIVITY);
            }
        });

        LinearLayout menuSetOut = (LinearLayout) context.findViewById(R.id.menu_slider_logout);
        menuSetOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server logout runs in the background and its result is ignored; the token is
                // removed and the login screen opened right away without waiting for it.
                LogoutTask task = new LogoutTask();
                task.execute();

                // delete token
                InceptionApplication.getAppSettings().removePreference(PreferencesEnum.TOKEN);

                menu.showContent(false);

                // return to login screen
                ActivityStarter.startLoginActivity(context);
                // Finishing removes this activity from the stack after logging out.
                context.finish();
            }
        });
    }

    /**
     * Keeps the menu 500dp wide but always leaves at least 70dp of content exposed for touch.
     * Example: a 1080px screen at density 2 gives 1000px and 140px; 1000 exceeds 1080-140=940, so
     * the width becomes 940 and the behind offset 140. At 2560px the 1000px width fits and the
     * offset is 1560.
     */
    public SlidingMenu resizeMenu(SlidingMenu menu) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;

        float density = metrics.density;

        menuFixedWidth = 500;
        minimumLateralSize = 70;

        // convert to pixels
        int fixWidth = (int) (menuFixedWidth * density + 0.5f);
        int minimumSize = (int) (minimumLateralSize * density + 0.5f);

        // check that the fixed width is not more than expected, at least one
        // side of the screen must be left to touch
        fixWidth = fixWidth > widthPixels - minimumSize ? widthPixels
                - minimumSize : fixWidth;

        // set the right
        menu.setBehindOffset(widthPixels - fixWidth);

        return menu;
    }

    /**
     * Copies the current document id and favorite flags into the caller's bundle, so values from
     * setDocumentID and enableFavoriteToggle are included only if set before this call. Every
     * listener captures that same bundle; it closes the menu, finishes the current activity and
     * starts its target with the bundle.
     */
    public SlidingMenu initMenuRight(final Bundle bundle) {
        bundle.putLong("documentID", documentID);
        bundle.putBoolean("isFavorite", isFavorite);
        bundle.putBoolean("isSystemLink", isSystemLink);
        bundle.putBoolean("isFavoriteSupported", isFavoriteSupported);
        if (rightMenuOption == DOCUMENT_MENU) {
            context.findViewById(R.id.menu_slider_right_details).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.showContent(false);
                    context.finish();
                    // The document type comes from the bundle's type string, which the caller must
                    // already have put there.
                    ActivityStarter.startDocumentActivity(DocumentTypeEnum.getTypeForString(bundle.getString("type")), context, bundle);
                }
            });
        } else if (rightMenuOption == FLOWCHART_MENU) {
            context.findViewById(R.id.menu_slider_right_objective).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.showContent(false);
                    context.finish();
                    ActivityStarter.start(context, ActivityStarter.FLOWCHART_OBJECTIVE_ACTIVITY, bundle);
                }
            });

            context.findViewById(R.id.menu_slider_right_flowchart).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.showContent(false);
                    context.finish();
                    // The flowchart details screen is started with the top-clearing variant,
                    // unlike the other right-menu items.
                    ActivityStarter.startClearingTop(context, ActivityStarter.FLOWCHART_DETAILS_ACTIVITY, bundle);
                }
            });
        }

        context.findViewById(R.id.menu_slider_right_metadata).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showContent(false);
                context.finish();
                ActivityStarter.start(context, ActivityStarter.DOCUMENT_METADATA_ACTIVITY, bundle);
            }
        });

        // hide the favorite Button by default
        context.findViewById(R.id.menu_slider_right_favorite).setVisibility(View.GONE);

        // The row stays hidden until enableFavoriteToggle makes it visible, so that call must come
        // after this one or the row is hidden again.
        context.findViewById(R.id.menu_slider_right_favorite).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleFavoriteTask task = new ToggleFavoriteTask();
                task.execute();
            }
        });

        return menu;
    }

    /**
     * The checkbox branding value holds a pack name and a theme separated by a space, and at least
     * two tokens are required. The named right item gets the checked icon and unknown names change
     * nothing; light themes use the disabled checked icon here, dark themes the plain checked one.
     */
    public void setCheckedElement(String item) {
        String [] parts =  preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_CHECKBOX).split(" ");
        IconLoader.UIIcon cbOnIcon;

        // the icon should be checked when it is selected
        if (parts[1].equals("holo_light")){
            cbOnIcon = IconLoader.UIIcon.CHECKBOX_ON_DISABLED_HOLO_LIGHT;
        } else {
            cbOnIcon = IconLoader.UIIcon.CHECKBOX_ON_HOLO_DARK;
        }

        if (item.equals("details")) {
            updateIcon(R.id.menu_slider_right_details_checkbox, parts[0], cbOnIcon);
        } else if (item.equals("flowchart")) {
            updateIcon(R.id.menu_slider_right_flowchart_checkbox, parts[0], cbOnIcon);
        } else if (item.equals("objective")) {
            updateIcon(R.id.menu_slider_right_objective_checkbox, parts[0], cbOnIcon);
        } else if (item.equals("metadata")) {
            updateIcon(R.id.menu_slider_right_metadata_checkbox, parts[0], cbOnIcon);
        }

    }

    public void setDocumentID(long documentID) {
        this.documentID = documentID;
    }

    /**
     * When a favorite option is available, show the button
     */
    public void enableFavoriteToggle(boolean isFavorite, boolean isSystemLink){
        this.isFavorite = isFavorite;
        this.isSystemLink = isSystemLink;
        this.isFavoriteSupported = true;

        String [] parts =  preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_CHECKBOX).split(" ");
        IconLoader.UIIcon cbFavoriteIcon;
        // A system link takes priority over the favorite flag: it shows a disabled checked box,
        // and the row is disabled below so it cannot be toggled.
        boolean isLight = parts[1].equals("holo_light");

        // Update favorite icon state and show it
        if (this.isSystemLink) {
            if (isLight) {
                cbFavoriteIcon = IconLoader.UIIcon.CHECKBOX_ON_DISABLED_HOLO_LIGHT;
            } else {
                cbFavoriteIcon = IconLoader.UIIcon.CHECKBOX_ON_DISABLED_HOLO_DARK;
            }
        } else if (isFavorite) {
            if (isLight) {
                cbFavoriteIcon = IconLoader.UIIcon.CHECKBOX_ON_HOLO_LIGHT;
            } else {
                cbFavoriteIcon = IconLoader.UIIcon.CHECKBOX_ON_HOLO_DARK;
            }
        } else {
            if (isLight) {
                cbFavoriteIcon = IconLoader.UIIcon.CHECKBOX_OFF_HOLO_LIGHT;
            } else {
                cbFavoriteIcon = IconLoader.UIIcon.CHECKBOX_OFF_HOLO_DARK;
            }
        }

        updateIcon(R.id.menu_slider_right_favorite_checkbox, parts[0], cbFavoriteIcon);
        if (this.isSystemLink) {
            context.findViewById(R.id.menu_slider_right_favorite).setEnabled(false);
        }
        // Showing the row reverses the hiding done in initMenuRight.
        context.findViewById(R.id.menu_slider_right_favorite).setVisibility(View.VISIBLE);
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Must be set before initMenu, the only place the flag is read.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Each icon is replaced only when its branding names a supported pack; otherwise the layout's
     * default image stays. Most recent, recently published and must read all use the
     * most-recent-docs pack, and both right headers use the title pack with the metadata icon.
     */
    private void customizeIcons() {
        // set a image depending on the branding
        // left sidebar
        updateIcon(R.id.sidebar_icon_announcements, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_ANNOUNCEMENTS), IconLoader.UIIcon.SIDEBAR_ANNOUNCEMENTS);
        updateIcon(R.id.sidebar_icon_most_recent, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_MOST_RECENT_DOCS), IconLoader.UIIcon.SIDEBAR_MOST_RECENT);
        updateIcon(R.id.sidebar_icon_recently_published, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_MOST_RECENT_DOCS), IconLoader.UIIcon.SIDEBAR_RECENTLY_PUBLISHED);
        updateIcon(R.id.sidebar_icon_favorites, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_FAVORITES), IconLoader.UIIcon.SIDEBAR_FAVORITES);
        updateIcon(R.id.sidebar_icon_must_read, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_MOST_RECENT_DOCS), IconLoader.UIIcon.SIDEBAR_MUST_READ);
        updateIcon(R.id.sidebar_icon_navigate, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_NAVIGATE), IconLoader.UIIcon.SIDEBAR_NAVIGATE);
        updateIcon(R.id.sidebar_icon_settings, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_SETTINGS), IconLoader.UIIcon.SIDEBAR_SETTINGS);

        // sub-menu options
        updateIcon(R.id.sidebar_icon_language, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_LANGUAGE), IconLoader.UIIcon.SIDEBAR_LANGUAGE);
        updateIcon(R.id.sidebar_icon_about, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_ABOUT), IconLoader.UIIcon.SIDEBAR_ABOUT);
        updateIcon(R.id.sidebar_icon_logout, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_LOGOUT), IconLoader.UIIcon.SIDEBAR_LOGOUT);

        //Header
        updateIcon(R.id.sidebar_icon_header, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_TITLE), IconLoader.UIIcon.SIDEBAR_TITLE_ICON);
        updateIcon(R.id.sidebar_offline_icon, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_OFFLINE), IconLoader.UIIcon.SIDEBAR_OFFLINE);

        // right sidebar headers
        updateIcon(R.id.sidebar_icon_title_right_doc, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_TITLE), IconLoader.UIIcon.SIDEBAR_METADATA);
        updateIcon(R.id.sidebar_icon_title_right_flow, preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_TITLE), IconLoader.UIIcon.SIDEBAR_METADATA);

        String[] parts = preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_CHECKBOX).split(" ");
        if (parts[1].equals("holo_light")) {
            updateIcon(R.id.menu_slider_right_details_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_LIGHT);
            updateIcon(R.id.menu_slider_right_metadata_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_LIGHT);
            updateIcon(R.id.menu_slider_right_favorite_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_LIGHT);
            updateIcon(R.id.menu_slider_right_objective_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_LIGHT);
            updateIcon(R.id.menu_slider_right_flowchart_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_LIGHT);
        } else {
            updateIcon(R.id.menu_slider_right_details_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_DARK);
            updateIcon(R.id.menu_slider_right_metadata_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_DARK);
            updateIcon(R.id.menu_slider_right_favorite_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_DARK);
            updateIcon(R.id.menu_slider_right_objective_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_DARK);
            updateIcon(R.id.menu_slider_right_flowchart_checkbox, parts[0], IconLoader.UIIcon.CHECKBOX_OFF_HOLO_DARK);
        }
    }

    /**
     * Looks the view up through the menu rather than the activity, so it works on both sides. The
     * view keeps its current image when the scheme is unsupported, the view is missing or no
     * bitmap loads.
     */
    private void updateIcon(int id, String packName, IconLoader.UIIcon icon) {
        if (IconLoader.isSupportedScheme(packName)) {
            ImageView imageView = (ImageView) menu.findViewById(id);
            if (imageView != null) {
                Bitmap bitmap = IconLoader.loadIcon(context, packName, icon);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Logs out on the server off the main thread and returns the last API error or NO_ERROR;
     * onPostExecute does nothing with the result.
     */
    public class LogoutTask extends AsyncTask<String, Void, ApiErrorCodeEnum> {
        @Override
        protected ApiErrorCodeEnum doInBackground(String... voids) {
            DataManager dm = new DataManager(context.getApplicationContext());

            dm.logout();

            if (dm.finishedWithError()) {
                return dm.getLastError();
            }
            return ApiErrorCodeEnum.NO_ERROR;
        }

        @Override
        protected void onPostExecute(ApiErrorCodeEnum errorCodeEnum) {

        }
    }

    /**
     * Fetches the navigation entries for id 0 on a worker thread, then builds the navigate section
     * on the main thread.
     */
    public class NavigationDownloadTask extends AsyncTask<Void, Integer, List<DocumentNavigateItem>> {

        @Override
        protected List<DocumentNavigateItem> doInBackground(Void... voids) {
            DataManager dm = new DataManager(context.getApplicationContext());
            return dm.getNavigationItems(0L);
        }

        @Override
        protected void onPostExecute(List<DocumentNavigateItem> documentNavigateItems) {
            super.onPostExecute(documentNavigateItems);

            // A null list leaves the navigate section as it was.
            if (documentNavigateItems != null) {

                FrameLayout frameLayout = (FrameLayout) context.findViewById(R.id.menu_slider_navigate_root_content);
                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);
                containerLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                // Each entry gets its own LeftMenuRootView built from its id, its title and the
                // menu; the view it returns gets level-one branding and is stacked in list order
                // in the vertical container.
                for (int i = 0; i < documentNavigateItems.size(); i++) {
                    LeftMenuRootView rootView = new LeftMenuRootView(context, documentNavigateItems.get(i).getId(),
                            documentNavigateItems.get(i).getTitle(), menu);

                    LinearLayout viewFromRootView = (LinearLayout) rootView.addView(containerLayout);
                    setSubMenuItemBranding(rootView.getMenuItem());
                    containerLayout.addView(viewFromRootView);
                }


                // Removing all children first means a repeated load shows the fresh list instead
                // of appending to it; if the frame is absent, the built views are discarded.
                if (frameLayout != null) {
                    frameLayout.removeAllViews();
                    frameLayout.addView(containerLayout);
                }
            }
        }
    }

    /**
     * Asks the server to set the opposite of the current favorite state and takes the returned
     * value as the new state, so the icon reflects what the server reported rather than what was
     * requested.
     */
    public class ToggleFavoriteTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            DataManager dm = new DataManager(context.getApplicationContext());
            return dm.toggleFavorite(documentID, !isFavorite);
        }

        @Override
        protected void onPostExecute(Boolean favorite) {
            isFavorite = favorite;
            String[] parts = preferences.getBranding(BrandingEnum.ICONPACK_SIDEBAR_CHECKBOX).split(" ");
            IconLoader.UIIcon favoriteIcon;

            // the icon should be checked when it is selected
            if (parts[1].equals("holo_light")) {
                if (isFavorite) {
                    favoriteIcon = IconLoader.UIIcon.CHECKBOX_ON_HOLO_LIGHT;
                } else {
                    favoriteIcon = IconLoader.UIIcon.CHECKBOX_OFF_HOLO_LIGHT;
                }
            } else {
                if (isFavorite) {
                    favoriteIcon = IconLoader.UIIcon.CHECKBOX_ON_HOLO_DARK;
                } else {
                    favoriteIcon = IconLoader.UIIcon.CHECKBOX_OFF_HOLO_DARK;
                }
            }

            updateIcon(R.id.menu_slider_right_favorite_checkbox, parts[0], favoriteIcon);
        }
    }

}
