/*
 * Loads one document off the main thread and reports the result to a DocumentLoadListener.
 * doInBackground fetches the document for the first id passed to execute and keeps it in a field.
 * onPostExecute then reads that field on the UI thread and calls one of the listener's two
 * methods. With no listener, nothing is fetched and no callback is made.
 */
package nl.ixmeno.inceptionmms.tasks;

import android.os.AsyncTask;
import android.util.Log;

import nl.ixmeno.inceptionmms.DataManager;
import nl.ixmeno.inceptionmms.models.ApiErrorCodeEnum;
import nl.ixmeno.inceptionmms.models.Document;

public final class DocumentLoadTask extends AsyncTask<Long, Integer, ApiErrorCodeEnum> {

    private static final String TAG = "DocumentLoadTask";

    private boolean forceLocal;

    private DocumentLoadListener listener;

    private Document document;

    public DocumentLoadTask(DocumentLoadListener listener, boolean forceLocal) {
        this.listener = listener;
        this.forceLocal = forceLocal;
    }

    @Override
    protected ApiErrorCodeEnum doInBackground(Long... params) {
        // only loads when listener is set
        if (listener != null) {
            Log.i(TAG, "Starting document download task.");
            DataManager manager = new DataManager(listener.getApplicationContext());
            // Only params[0] is read, so execute must be given at least one id.
            this.document = manager.getDocument(params[0], false, forceLocal);
            if (manager.finishedWithError()) {
                return manager.getLastError();
            }
        }
        return ApiErrorCodeEnum.NO_ERROR;
    }

    @Override
    protected void onPostExecute(ApiErrorCodeEnum errorCode) {
        super.onPostExecute(errorCode);
        if (listener != null) {
            Log.i(TAG, "Post-processing document download request.");
            // A NO_ERROR result with a null document still goes to documentLoadError, with
            // NO_ERROR as its code.
            if (errorCode == ApiErrorCodeEnum.NO_ERROR && this.document != null) {
                listener.documentLoadFinished(this.document);
            } else {
                listener.documentLoadError(errorCode, this.document);
            }
        }
    }
}
