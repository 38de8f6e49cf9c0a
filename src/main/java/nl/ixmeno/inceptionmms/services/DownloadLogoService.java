/*
 * Downloads the branding logo named in the preferences and records where it was saved.
 * onHandleIntent reads the LOGO URL and, when a network is reported but not yet connected, waits
 * up to five minutes for it to connect. It then saves the image under the logo folder of the app's
 * external files directory. On success the file path is stored as the CUSTOM_LOGO preference; on a
 * failed download that preference is removed.
 */
package nl.ixmeno.inceptionmms.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.utils.FileUtils;

public final class DownloadLogoService extends IntentService {

    private static final String TAG = "DownloadLogo";

    public DownloadLogoService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InceptionPreferences preferences = new InceptionPreferences(getApplicationContext());
        String logoUrl = preferences.getBranding(BrandingEnum.LOGO);
        // An empty LOGO branding value skips all work and leaves any existing CUSTOM_LOGO
        // preference as it is.
        if(!logoUrl.isEmpty()) {
            // check if we can start download
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();
            // The wait runs only when a network is reported but not connected; with no active
            // network at all, the download is attempted straight away.
            if (active_network!=null) {
                // The deadline is 300 000 ms ahead; with 30-second pauses the loop checks the
                // network about ten times before giving up.
                long endTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5*60);

                while (active_network == null || !active_network.isConnected()) {
                    synchronized (this) {
                        try {
                            if (endTime > System.currentTimeMillis()) {
                                Log.i(TAG, "Download logo service waiting for Internet connection.");
                                // The timed wait acts as a pause of up to 30 seconds between
                                // network checks.
                                wait(TimeUnit.SECONDS.toMillis(30));
                                active_network = connectivityManager.getActiveNetworkInfo();
                            } else {
                                Logger.getLogger(DownloadLogoService.class.getName()).log(Level.WARNING, "Download logo service timedout waiting for Internet.");
                                // A timeout stops the service and returns without touching the
                                // logo preference.
                                this.stopSelf();
                                return;
                            }
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the current pause short; the loop then checks
                            // the network and the deadline again.
                            Logger.getLogger(DownloadLogoService.class.getName()).log(Level.INFO, "Download logo service interrupted from wait status.");
                        }
                    }
                }
            }
            try {
                String directoryName = FileUtils.getLogoImagePath(((InceptionApplication) getApplication())
                        .getApplicationExternalFilesDir().getAbsolutePath());
                // The file name comes from the logo URL and is placed inside the logo directory.
                String logoImageFile = directoryName + "/" + FileUtils.getFileNameFromUrl(logoUrl);
                URL url = new URL(logoUrl);
                boolean downloaded = FileUtils.downloadFromUrl(url, logoImageFile);
                if(downloaded) {
                    preferences.savePreference(PreferencesEnum.CUSTOM_LOGO, logoImageFile);
                    Log.i(TAG, "Image downloaded and ready to use.");
                } else {
                    // A failed download clears CUSTOM_LOGO, so the preference does not keep
                    // pointing at an older file.
                    preferences.removePreference(PreferencesEnum.CUSTOM_LOGO);
                }
            } catch (MalformedURLException e) {
                // A malformed URL is only logged, and the logo preference stays unchanged.
                Logger.getLogger(DownloadLogoService.class.getName()).log(Level.SEVERE, null, e);
            }

        }

        Log.i(TAG, "Download logo service is finishing execution.");

    }

}
