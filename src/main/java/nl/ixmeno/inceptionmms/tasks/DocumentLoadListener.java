package nl.ixmeno.inceptionmms.tasks;

import android.content.Context;

import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.models.ApiErrorCodeEnum;
import nl.ixmeno.inceptionmms.models.Document;

/**
 * Implemented by the screen that starts a DocumentLoadTask; callbacks arrive on the main thread
 * through onPostExecute.
 */
public interface DocumentLoadListener {

    /**
     * Called when the document load task finished
     */
    void documentLoadFinished(Document document);

    /**
     * Called when the document load task failed or returned no document
     */
    void documentLoadError(ApiErrorCodeEnum errorCode, Document document);

    /**
     * Not called by DocumentLoadTask.
     */
    Context getBaseContext();

    /**
     * Return the application context that this listener can use
     */
    Context getApplicationContext();

    InceptionPreferences getAppPreferences();
}
