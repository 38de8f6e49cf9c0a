/*
 * Shows one announcement in a branded web view. A "description" extra (with "title") is rendered
 * at once, and a positive "id" extra starts a DataManager fetch. The fetched announcement is
 * rendered only if nothing was loaded yet, and an unread one lowers the app badge count. The
 * loaded flag shared by loadContent and the task keeps passed-in content from being replaced. Back
 * steps through the web view's history before leaving the screen.
 */
package nl.ixmeno.inceptionmms.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import nl.ixmeno.inceptionmms.DataManager;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.InceptionWebView;
import nl.ixmeno.inceptionmms.InceptionWebViewClient;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.Announcement;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.services.BadgeService;

/**
 * Activity representing an announcement, which contains all necessary information regarding said announcement.
 */
public final class AnnouncementActivity extends InceptionBaseActivity {

    private static final String TAG = "AnnouncementActivity";

    private InceptionWebView webview;
    /**
     * ARGB defaults of opaque white and black, replaced in onCreate by the branding colours.
     */
    private int bgcolor = 0xffffffff;
    private int textcolor = 0xff000000;
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_activity);
        Log.i(TAG,"Starting announcements display.");

        InceptionPreferences prefs = getAppPreferences();

        this.bgcolor = this.colorValue(prefs.getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
        findViewById(android.R.id.content).setBackgroundColor(this.bgcolor);

        this.textcolor = this.colorValue(prefs.getBranding(BrandingEnum.PRIMARY_TEXT_COLOR));

        final Bundle extras = getIntent().getExtras();
        // Only the presence of the "notificated" key counts, not its value. When present,
        // initActionBar receives false as its first argument.
        boolean notificated = true;

        if (extras == null || !extras.containsKey("notificated")) {
            notificated = false;
        }

        this.initMenu(InceptionMenu.NO_RIGHT_MENU); // Fill the sliding menu with the links

        this.initActionBar(!notificated, false, false);

        // Without extras nothing is rendered and webview stays null, which onBackPressed allows
        // for.
        if(extras != null) {
            String hcolor = prefs.getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
            if (!hcolor.isEmpty()) {
                findViewById(R.id.header_element_line).setBackgroundColor(
                        this.colorValue(hcolor));
            }
            this.webview = (InceptionWebView) this.findViewById(R.id.announcement_html_content);
            // Links inside the announcement are handled by InceptionWebViewClient, with forceLocal
            // defaulting to false when the extra is missing.
            webview.setWebViewClient(new InceptionWebViewClient(this, extras.getBoolean("forceLocal", false)));
            webview.setBranding(this.bgcolor, this.textcolor);

            if (extras.getString("description") != null) {
                this.loadContent(extras.getString("title"), extras.getString("description"));
            }

            // getLong returns 0 when "id" is absent, so no fetch starts. Otherwise the id is
            // narrowed to int for the task.
            if (extras.getLong("id") > 0) {
                new GetAnnouncementTask().execute((int) extras.getLong("id"));
            }
        }
    }

    public void loadContent(final String title, final String text) {
        ((TextView) this.findViewById(R.id.document_header_title)).setText(title);
        webview.loadHTMLContent(text, true);
        // Marks content as shown so that GetAnnouncementTask will not overwrite it.
        loaded = true;
        this.findViewById(R.id.announcement_details_loading).setVisibility(View.GONE);
        this.findViewById(R.id.announcement_details_content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            Log.i(TAG,"Back pressed handled by webview.");
        } else {
            super.onBackPressed();
        }
    }

    public class GetAnnouncementTask extends AsyncTask<Integer, Void, Announcement> {
        @Override
        protected Announcement doInBackground(Integer... id) {
            DataManager dataManager = new DataManager(getApplicationContext());
            return dataManager.getAnnouncement(id[0]);
        }

        @Override
        protected void onPostExecute(Announcement result) {
            if (!loaded && result != null) {
                loadContent(result.getTitle(), result.getDescription());
            }

            // The badge is lowered based only on the fetched unread flag, even when the content
            // came from the extras.
            if (result != null && result.getUnread()) {
                BadgeService.getInstance().decreaseBadgeNumber(getApplicationContext());
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
