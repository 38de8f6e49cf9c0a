/*
 * Shows the About page. It applies branding colours from preferences to the background, the header
 * line and a fixed set of text views, then fills in the app version and sets up the action bar and
 * sliding menu. Tapping the privacy policy link reads an HTML asset and opens it in the
 * announcement screen.
 */
package nl.ixmeno.inceptionmms.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.BrandingEnum;

/**
 * Activity representing the About page of the application.
 */
public final class AboutActivity extends InceptionBaseActivity {

    private static final String TAG = "AboutActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        Log.i(TAG,"Showing about activity.");

        InceptionPreferences prefs = getAppPreferences();

        //set branding
        int color = this.colorValue(prefs.getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
        // The background is coloured whatever the stored value is, while the header and text
        // colours below are applied only when their values are non-empty.
        findViewById(android.R.id.content).setBackgroundColor(color);

        String hcolor = prefs.getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
        // An empty value leaves the header line with its layout colour.
        if (!hcolor.isEmpty()) {
            findViewById(R.id.header_element_line).setBackgroundColor(
                    this.colorValue(hcolor));
        }

        String c = prefs.getBranding(BrandingEnum.PRIMARY_TEXT_COLOR);
        if (!c.isEmpty()) {
            // The null check in the loop lets this list name views that a given layout does not
            // contain.
            int[] tvIds = {R.id.about_contact_text_view, R.id.about_address_text_view,
                    R.id.about_phone_text_view, R.id.about_contact_phone_text_view,
                    R.id.about_fax_text_view, R.id.about_contact_fax_text_view,
                    R.id.about_email_text_view, R.id.about_contact_email_text_view,
                    R.id.about_website_text_view, R.id.about_contact_website_text_view,
                    R.id.about_phone2_text_view, R.id.about_helpdesk_phone,
                    R.id.about_email2_text_view, R.id.about_helpdesk_email_text_view,
                    R.id.about_contact_version_label};

            for (int id : tvIds) {
                TextView tv = (TextView) findViewById(id);
                if (tv != null) {
                    tv.setTextColor(this.colorValue(c));
                }
            }

            // This sits inside the text-colour branch, so the version label is filled only when
            // PRIMARY_TEXT_COLOR is set.
            TextView versionTextView = (TextView) findViewById(R.id.app_version);
            if (versionTextView != null) {
                try {
                    Context context = getApplicationContext();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
                    // Joins the localized label and the package versionName with a single space.
                    // Any lookup failure leaves the label's layout text in place.
                    versionTextView.setText(String.format("%s %s", getString(R.string.app_version), packageInfo.versionName));
                } catch (Exception e) {
                    //something went wrong getting the version, ignore
                }
            }
        }

        initActionBar(true, false, false);

        getActionBarCustom().hideSearchIcons();

        initMenu(InceptionMenu.NO_RIGHT_MENU); // Fill the sliding menu with the links

        // link to view the privacy policy
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                StringBuilder text = new StringBuilder();
                BufferedReader br = null;

                try {
                    // readLine drops line breaks, so the asset's lines are joined end to end into
                    // one HTML string.
                    br = new BufferedReader(new InputStreamReader(getAssets().open("privacy_policy.html"), "UTF-8"));

                    for (String line; (line = br.readLine()) != null;) {
                        text.append(line);
                    }
                } catch (IOException ignored) {
                    // do nothing. Pass an empty string from here, so the page is still loadable
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException ex) {
                        // do nothing
                    }
                }

                // The HTML goes under "description", which AnnouncementActivity renders at once.
                // No "id" is passed, so that screen does not fetch anything.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.privacy_policy));
                bundle.putString("description", text.toString());
                Intent intent = new Intent(ActivityStarter.ANNOUNCEMENT_ACTIVITY);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }
}
