/*
 * Base class for document screens. It maps document load errors to a user action: a toast and
 * back, a return to login, an offer of offline mode, or an error toast. It also shows a button
 * that marks the current document as read through a background task.
 */
package nl.ixmeno.inceptionmms.activities;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.DataManager;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.models.ApiErrorCodeEnum;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.tasks.DocumentLoadListener;

/**
 * The abstract class for showing all documents.
 *
 */
public abstract class AbstractDocumentActivity extends InceptionBaseActivity
        implements DocumentLoadListener {

    /**
     * Set by enableHasReadButton before the button can be tapped, and read by HasReadTask to say
     * which document to mark.
     */
    protected long documentID;
    /**
     * When true, the generic error toast says the document is not available offline instead of
     * giving the processing error.
     */
    boolean offline = false;

    /**
     * Callback for when the document could not be loaded, as an error occurred
     * @param error
     */
    @Override
    public void documentLoadError(ApiErrorCodeEnum error, Document doc) {
        // User is sent back for an unsupported flowchart
        if (error == ApiErrorCodeEnum.OUTPUT_PARSING) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.flowchart_unsupported),
                    Toast.LENGTH_LONG).show();
            this.onBackPressed();
        } else if(error == ApiErrorCodeEnum.INVALID_CREDENTIALS
                || error == ApiErrorCodeEnum.INVALID_TOKEN ) {
            this.finish();
            ActivityStarter.startLoginActivity(this);
        }
        else if(error == ApiErrorCodeEnum.NO_RESPONSE) {
            proposeOfflineMode();
        }
        else {
            String message = this.getResources().getString(R.string.error_processing_request);
            if(offline)
                message = this.getResources().getString(R.string.error_document_not_available_offline);
            Toast.makeText(this,message, Toast.LENGTH_LONG).show();
            this.onBackPressed();
        }
    }

    /**
     * Allow the user to indicate that they have already read this document
     * @param doc
     */
    protected void enableHasReadButton(Document doc) {
        // The layout must contain R.id.must_read, or setVisibility below fails on a null view.
        final View hasReadButton = this.findViewById(R.id.must_read);

        documentID = doc.getId();
        hasReadButton.setVisibility(View.VISIBLE);
        hasReadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new HasReadTask().execute();
            }
        });
    }

    public class HasReadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            DataManager dataManager = new DataManager(getApplicationContext());
            // A false result leaves the button visible, so the user can tap it again.
            return dataManager.markAsRead(documentID);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (!result) {
                // TODO: handle error?
                return;
            }

            final View hasReadButton = AbstractDocumentActivity.this.findViewById(R.id.must_read);
            hasReadButton.setVisibility(View.GONE);
        }
    }

}
