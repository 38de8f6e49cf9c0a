/*
 * Builds and drives a custom header bar inside an activity whose layout already holds the
 * actionbar_* views. The constructor looks those views up, applies colors and branded icons, and
 * wires the click handlers. The navigation button either closes the activity (back mode,
 * optionally opening the navigate screen first) or opens the sliding left menu. The search button
 * swaps the title for a text field, and the keyboard's search action calls search(), which
 * restores the title and starts an offline or online search activity with the typed words.
 * setOfflineMode and setNavigateToRoot change state that the handlers read at click time, so they
 * still take effect after construction.
 */
package nl.ixmeno.inceptionmms.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.IconLoader;
import nl.ixmeno.inceptionmms.IconLoader.UIIcon;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.activities.InceptionBaseActivity;
import nl.ixmeno.inceptionmms.activities.LiveOfflineActivity;
import nl.ixmeno.inceptionmms.models.BrandingEnum;

public final class InceptionActionBar {
    private ImageButton btnSearchShow;
    private ImageButton btnSearchClear;
    private EditText txtSearch;
    private ImageButton btnNavigation;
    private TextView title;
    
    private Activity context;
    private SlidingMenu leftMenu;
    /**
     * Read by search() and false until setOfflineMode is called. It is one of two routes to the
     * offline search; being inside a LiveOfflineActivity is the other.
     */
    private boolean isOfflineMode;
    private boolean isBackNavigation;
    /**
     * Consulted only in back mode, where it makes the navigate activity start before the current
     * one finishes.
     */
    private boolean navigateToRoot;

    /**
     * Precondition: context must contain every actionbar_* view looked up here and must be an
     * InceptionBaseActivity, because customizeIcons casts it to read the branding preferences
     * (otherwise a ClassCastException is thrown). Passing -1 for either color keeps the layout's
     * own color.
     */
    public InceptionActionBar(final Activity context, String title, final SlidingMenu leftMenu, boolean navigateBack, boolean hasNoSearchButtons, 
            int titleTextColor, int actionbarBackgroundColor) {
        this.context = context;
        this.isBackNavigation = navigateBack;
        this.leftMenu = leftMenu;

        RelativeLayout container = (RelativeLayout)context.findViewById(R.id.actionbar_container);
        
        // -1 means: keep the layout's default background
        if(actionbarBackgroundColor != -1) {
            container.setBackgroundColor(actionbarBackgroundColor);
        }
        container.setVisibility(View.VISIBLE);
        
        this.title = (TextView)context.findViewById(R.id.actionbar_title);
        btnNavigation = (ImageButton)context.findViewById(R.id.actionbar_navigation);
        
        this.txtSearch = (EditText)context.findViewById(R.id.actionbar_search_text);
        btnSearchClear = (ImageButton)context.findViewById(R.id.actionbar_search_clear);
        btnSearchShow = (ImageButton)context.findViewById(R.id.actionbar_search_show);
        
        if(titleTextColor != -1) {
            this.title .setTextColor(titleTextColor);
        }
        this.title.setText(title);
        
        // With hasNoSearchButtons true, the navigation and search-show buttons keep whatever
        // visibility the layout gives them.
        if(!hasNoSearchButtons ) {
            btnNavigation.setVisibility(View.VISIBLE);
            btnSearchShow.setVisibility(View.VISIBLE);
        }
        
        // navigateBack picks which branded image the navigation button gets: the back icon or the
        // header icon.
        customizeIcons(context, navigateBack);
        
        setOnClickListeners();
    }
    
    public void setNavigateToRoot(boolean navigateToRoot) {
        this.navigateToRoot = navigateToRoot;
    }
    

    /***
     * Hides the search icon.
     */
    public void hideSearchIcons() {
        // Only the search-show button is hidden; the navigation button and an already open search
        // field stay as they are.
        btnSearchShow.setVisibility(View.GONE);
    }
    
    /***
     * To show the context dependent options menu.
     * @param onClickListener listener invoked when the options menu button is clicked
     */
    public void showOptionsMenu(OnClickListener onClickListener) {
        // Each call makes the button visible and replaces any earlier listener, so only the last
        // one passed is active. Its image was already branded by customizeIcons in the
        // constructor.
        ImageButton btnOptionMenu = (ImageButton)context.findViewById(R.id.actionbar_options_menu);
        btnOptionMenu.setVisibility(View.VISIBLE);
        btnOptionMenu.setOnClickListener(onClickListener);
    }

    private void setOnClickListeners() {
        btnNavigation.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Back mode takes precedence, so with navigateBack the left menu never opens. With
                // no back mode and a null menu, the click does nothing.
                if(isBackNavigation) {                    
                    if(navigateToRoot) {
                        ActivityStarter.start(context, ActivityStarter.NAVIGATE_ACTIVITY);
                    }
                    context.finish();                    
                } else if(leftMenu != null) {
                    leftMenu.showMenu();
                }
            }
        });
        
        btnSearchShow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enters search mode: the title and show button give way to the text field and its
                // clear button. Focus is requested first so that the forced soft keyboard types
                // into the field.
                btnSearchShow.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                txtSearch.setVisibility(View.VISIBLE);
                txtSearch.requestFocus();
                btnSearchClear.setVisibility(View.VISIBLE);
                
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtSearch, InputMethodManager.SHOW_FORCED);
            }
        });
        
        btnSearchClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnSearchShow.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                // Leaves search mode without searching; the typed text is discarded and the
                // keyboard is hidden through the field's window token.
                txtSearch.setText("");
                txtSearch.setVisibility(View.GONE);
                btnSearchClear.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
            }
        });

        txtSearch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for any other
                // action leaves it to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Public so that callers can submit the field's text directly. It puts the bar back into title
     * mode and launches a search even when the text is empty, passing an empty string.
     */
    public void search() {
        btnSearchShow.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        txtSearch.setVisibility(View.GONE);
        btnSearchClear.setVisibility(View.GONE);
        
        Bundle b = new Bundle();
        // The words must be read before the next line clears the field, or the bundle would carry
        // an empty string.
        b.putString("searchKeyWords", txtSearch.getText().toString());
        txtSearch.setText("");
        
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than hides the keyboard, so the outcome depends on whether the
        // keyboard is showing at this moment.
        imm.toggleSoftInputFromWindow( txtSearch.getWindowToken(), InputMethodManager.SHOW_FORCED, 0
         );
        
        // Either the offline flag or being inside a LiveOfflineActivity sends the same bundle to
        // the offline screen; otherwise it goes to the search screen.
        if(isOfflineMode() || context instanceof LiveOfflineActivity) {
            ActivityStarter.start(context, ActivityStarter.OFFLINE_ACTIVITY, b);
        } else {
            ActivityStarter.start(context, ActivityStarter.SEARCH_ACTIVITY, b);
        }
            
    }
    
    public boolean isOfflineMode()
    {
        return isOfflineMode;
    }

    public void setOfflineMode(boolean isOfflineMode)
    {
        this.isOfflineMode = isOfflineMode;
    }
    
    /**
     * All four buttons are handled the same way: read the branding scheme, and replace the
     * layout's image only when IconLoader accepts the scheme and both the button and the loaded
     * bitmap are non-null. The isBackNavigation parameter is the constructor's navigateBack, not
     * the field.
     */
    private void customizeIcons(Activity context, boolean isBackNavigation) {
        InceptionPreferences pref = ((InceptionBaseActivity)context).getAppPreferences();        
        
        String navigationIconScheme;
        Bitmap navigationIconBitmap;
        if(isBackNavigation) {
            navigationIconScheme  = pref.getBranding(BrandingEnum.ICONPACK_HEADER_BACK);
            navigationIconBitmap = IconLoader.loadIcon(context, navigationIconScheme, UIIcon.HEADER_BACK);
        } else {
            navigationIconScheme  = pref.getBranding(BrandingEnum.ICONPACK_HEADER_ICON);
            navigationIconBitmap = IconLoader.loadIcon(context, navigationIconScheme, UIIcon.HEADER_ICON);
        }
        if(IconLoader.isSupportedScheme(navigationIconScheme)) {
            ImageButton navigationBtn = (ImageButton)context.findViewById(R.id.actionbar_navigation);
            if(navigationBtn != null && navigationIconBitmap != null) {
                navigationBtn.setImageBitmap(navigationIconBitmap);
            }
        }
        
        String optionsMenuIconScheme  = pref.getBranding(BrandingEnum.ICONPACK_HEADER_METADATA);
        if(IconLoader.isSupportedScheme(optionsMenuIconScheme)) {
            ImageButton optionsMenuBtn = (ImageButton)context.findViewById(R.id.actionbar_options_menu);
            Bitmap optionsMenuIconBitmap = IconLoader.loadIcon(context, optionsMenuIconScheme, UIIcon.HEADER_METADATA);
            if(optionsMenuBtn != null && optionsMenuIconBitmap != null) {
                optionsMenuBtn.setImageBitmap(optionsMenuIconBitmap);
            }
        }
        
        String searchOpenIconScheme  = pref.getBranding(BrandingEnum.ICONPACK_HEADER_SEARCH);
        if(IconLoader.isSupportedScheme(searchOpenIconScheme)) {
            ImageButton searchOpenBtn = (ImageButton)context.findViewById(R.id.actionbar_search_show);
            Bitmap searchOpenIconBitmap = IconLoader.loadIcon(context, searchOpenIconScheme, UIIcon.HEADER_SEARCH);
            if(searchOpenBtn != null && searchOpenIconBitmap != null) {
                searchOpenBtn.setImageBitmap(searchOpenIconBitmap);
            }
        }
        
        String searchCancelIconScheme  = pref.getBranding(BrandingEnum.ICONPACK_HEADER_SEARCH_CANCEL);
        if(IconLoader.isSupportedScheme(searchCancelIconScheme)) {
            ImageButton searchCancelBtn = (ImageButton)context.findViewById(R.id.actionbar_search_clear);
            Bitmap searchCancelBitmap = IconLoader.loadIcon(context, searchCancelIconScheme, UIIcon.HEADER_SEARCH_CANCEL);
            if(searchCancelBtn != null && searchCancelBitmap != null) {
                searchCancelBtn.setImageBitmap(searchCancelBitmap);
            }
        }
    }
}
