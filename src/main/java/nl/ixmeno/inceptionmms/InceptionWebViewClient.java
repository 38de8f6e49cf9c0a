package nl.ixmeno.inceptionmms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.activities.AttachmentDetailsActivity;
import nl.ixmeno.inceptionmms.activities.InceptionBaseActivity;
import nl.ixmeno.inceptionmms.models.ApiErrorCodeEnum;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.tasks.DocumentLoadListener;
import nl.ixmeno.inceptionmms.tasks.DocumentLoadTask;
import nl.ixmeno.inceptionmms.utils.FileUtils;

public class InceptionWebViewClient extends WebViewClient implements DocumentLoadListener {

    private Context context;
    /**
     * When true, this is passed on to DocumentLoadTask and stops PDF links from being downloaded,
     * so such links fall through to the generic ACTION_VIEW path.
     */
    private boolean forceLocal;
    private ProgressDialog progress;

    public InceptionWebViewClient(Context context, boolean forceLocal) {
        this.context = context;
        this.forceLocal = forceLocal;
        // The dialog is built once and reused for every link, so the title, message and horizontal
        // style that a PDF download sets stay on it for later links.
        progress = new ProgressDialog(context);
        progress.setTitle(context.getString(R.string.loading));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // A second tap while a load is still running must not call show again on the same dialog.
        if (!progress.isShowing()) {
            progress.show();
        }

        if (url.startsWith("dldoc://")) {
            try {
                long docId = Long.parseLong(url.replace("dldoc://", ""));
                new DocumentLoadTask(this, forceLocal).execute(docId);
            } catch (NumberFormatException ex) {
                Logger.getLogger(InceptionWebViewClient.class.getName()).log(Level.SEVERE,
                        "Trying to load a doc based URL with an invalid ID",
                        ex);
                progress.dismiss();
                return false;
            }
            return true;
        } else if (url.endsWith("pdf") && !this.forceLocal) {
            progress.setMessage(context.getString(R.string.downloading));
            progress.setTitle(context.getString(R.string.please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The file name is the last path segment behind the hash of the whole URL, so
            // ".../docs/report.pdf" gives "<hash>_report.pdf" and each URL has its own cached file.
            // Returning true keeps the WebView on its page while the task downloads the file.
            new PDFOpeningTask(Integer.toHexString(url.hashCode()) + "_" + url.substring(url.lastIndexOf("/") + 1)).execute(url);
            return true;
        }

        // Every other URL leaves the app. True is returned even when no viewer is installed, so
        // the WebView never loads these links itself.
        progress.dismiss();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getString(R.string.no_installed_viewer), Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This covers plain page loads, which never reach a task callback that would close the
        // dialog.
        progress.dismiss();
    }

    @Override
    public InceptionPreferences getAppPreferences() {
        // Requires the context to be an InceptionBaseActivity, or this cast throws.
        return ((InceptionBaseActivity) context).getAppPreferences();
    }

    @Override
    public Context getBaseContext() {
        return ((InceptionBaseActivity) context).getBaseContext();
    }

    @Override
    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    @Override
    public void documentLoadFinished(final Document doc) {
        // A null document only closes the dialog. Otherwise the id, title and type key are
        // bundled, and ActivityStarter picks the screen from the document type.
        progress.dismiss();

        if (doc != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("id", doc.getId());
            bundle.putString("title", doc.getTitle());
            bundle.putString("type", doc.getType().key());
            ActivityStarter.startDocumentActivity(doc.getType(), (Activity) context, bundle);
        }
    }

    @Override
    public void documentLoadError(ApiErrorCodeEnum error, Document doc) {
        progress.dismiss();

        // Authentication failures close the current screen and open login, and every other error
        // shows a toast.
        if (error == ApiErrorCodeEnum.INVALID_CREDENTIALS
                || error == ApiErrorCodeEnum.INVALID_TOKEN ) {
            ((InceptionBaseActivity)context).finish();
            ActivityStarter.startLoginActivity((InceptionBaseActivity)context);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.document_load_error),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Downloads the URL given to execute into the file named in the constructor and publishes
     * percent progress to the shared dialog. A true result means the file is on disk and can be
     * opened.
     */
    private class PDFOpeningTask extends AsyncTask<String, Integer, Boolean>
    {
        private String filename;
        /**
         * Set in doInBackground and read in onPostExecute, which needs the same path to build the
         * content URI.
         */
        private String binaryDocumentFilePath;

        public PDFOpeningTask(String filename)
        {
            this.filename = filename;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            binaryDocumentFilePath = FileUtils.getGenericDownloadPath(
                    ((InceptionApplication) ((InceptionBaseActivity)context).getApplication()).getApplicationExternalFilesDir().toString() + "/",
                    filename);

            File downloadFile = new File(binaryDocumentFilePath);

            // An earlier download of the same URL has the same hash-based name and is reused
            // without any network request.
            if (downloadFile.exists()) {
                return true;
            }

            InputStream input = null;
            OutputStream output = null;
            try
            {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lengthOfFile = connection.getContentLength();

                // An unknown length (-1) or an empty body ends the task with false, because the
                // percent calculation below divides by this value.
                if (lengthOfFile <= 0) {
                    return false;
                }

                // download the file
                input = new BufferedInputStream(url.openStream());

                // If the file already exists at this point, nothing is written and the task still
                // returns true.
                if (downloadFile.createNewFile()) {
                    output = new FileOutputStream(downloadFile);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1)
                    {
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / lengthOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            }
            catch (IOException e)
            {
                // A file this task created holds only part of the PDF, so it is removed.
                if (output != null) {
                    downloadFile.delete();
                }
                return false;
            }
            finally {

                // Both streams are closed on every exit path, and a failed close is only logged,
                // so it does not change the result.
                try {
                    if (output != null) {
                        output.close();
                    }

                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(AttachmentDetailsActivity.class.getName()).log(Level.WARNING,
                            null,
                            ex);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // A false result only closes the dialog, and the user sees no message.
            progress.dismiss();

            if (result) {
                PackageManager packageManager = getApplicationContext().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared with that authority, or the URI cannot be built.
                Uri uri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        new File(binaryDocumentFilePath)
                );
                // For a file such as "1a2b3c_report.pdf" this yields "pdf", which MimeTypeMap
                // resolves to "application/pdf".
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
                extension = extension.replace(".","");
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                intent.setDataAndType(uri, mimeType);
                // The external viewer can read the content URI only through this temporary grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Asking the PackageManager first replaces the ActivityNotFoundException path with
                // a toast when nothing can show the file.
                List list = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            context.getString(R.string.no_installed_viewer),
                            Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }
}
