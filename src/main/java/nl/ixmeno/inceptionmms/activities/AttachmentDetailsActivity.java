/*
 * Displays one attachment document and opens its file in an external viewer. onCreate applies the
 * branding colours, sets the header and menus, and starts a DocumentLoadTask when offline or when
 * queryForOfflineMode returns true; the loaded document then arrives in documentLoadFinished. That
 * callback stores the document, renders its description in a web view and wires the download
 * container so that a tap starts AttachmentOpeningTask with the attachment URL plus a token
 * parameter. The task reuses or downloads the file on a background thread, reports progress to the
 * shared mProgressDialog, and hands the file to a viewer through a FileProvider URI. The inherited
 * offline flag decides whether the dialog is created and whether a download is attempted.
 */
package nl.ixmeno.inceptionmms.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.InceptionWebView;
import nl.ixmeno.inceptionmms.InceptionWebViewClient;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.StorageManager;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.tasks.DocumentLoadTask;
import nl.ixmeno.inceptionmms.utils.FileUtils;

/**
 * Shows details of an attachment.
 */
public final class AttachmentDetailsActivity extends AbstractDocumentActivity {

  @SuppressWarnings("unused")
  private static final String TAG = "AttachmentDetailsActivity";

  /**
   * Set in documentLoadFinished before the click listener exists, so AttachmentOpeningTask can
   * read its id, filename and version when a tap starts it.
   */
  private Document doc;
  /**
   * Kept as a field because documentLoadFinished reads the forceLocal extra from it again.
   */
  private Bundle extrasBundle;
  private int bgColor = Color.WHITE;
  private int textColor = Color.BLACK;
  /**
   * Created per tap only when online; onProgressUpdate and onPostExecute use it, and onPostExecute
   * skips it when offline.
   */
  private ProgressDialog mProgressDialog;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.attachment_details_activity);

    bgColor = colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
    findViewById(android.R.id.content).setBackgroundColor(bgColor);
    textColor = colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_TEXT_COLOR));

    extrasBundle = getIntent().getExtras();

    if (extrasBundle != null) {
      // An id of 0, whether passed or defaulted, is treated as no document, and the screen is then
      // left without header, menus or a load.
      long docId = extrasBundle.getLong("id", 0);
      if (docId != 0) {
        offline = !getAppPreferences().isOnline();

        TextView headerTitle = (TextView) findViewById(R.id.document_header_title);
        headerTitle.setText(extrasBundle.getString("title"));
        headerTitle.setTextColor(textColor);

        getSliderMenu().setOffline(offline);
        initMenu(InceptionMenu.DOCUMENT_MENU);
        initMenuRight(
                extrasBundle,
                "details"
        );

        initActionBar(true, false, true);
        // Show line below header element.
        String lineColor = getAppPreferences().getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
        if (!lineColor.isEmpty()) {
          findViewById(R.id.header_element_line).setBackgroundColor(colorValue(lineColor));
        }
        // Loading starts only in these two cases; otherwise this method starts no load and
        // documentLoadFinished is not reached from here.
        if (offline || queryForOfflineMode()) {
          new DocumentLoadTask(
              this,
              extrasBundle.getBoolean("forceLocal", false)
          ).execute(docId);
        }
      }
    }
  }

  @Override
  public void documentLoadFinished(Document document) {
    if (document != null) {
      doc = document;
      if (document.isFavoriteSupported()) {
        setDocumentForRightMenu(
                document.getId(),
                document.isFavorite(),
                document.isSystemLink()
        );
      }

      if (document.hasReadReceipt() && !document.hasRead()) {
        enableHasReadButton(document);
      }

      final LinearLayout documentDetailsLayoutButton = (LinearLayout) findViewById(
          R.id.document_download_container);

      // Built once per loaded document and captured by the click listener, so every tap downloads
      // from the same URL with the token read at load time.
      final String documentUrl = document.getAttachmentContent().getUrl()
          + "?token="
          + getAppPreferences().getPreference(PreferencesEnum.TOKEN, "");

      documentDetailsLayoutButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!offline) {
            // A dialog left from an earlier tap is dismissed before the field is replaced, so it
            // does not stay on screen without a reference.
            if (mProgressDialog != null) {
              mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(AttachmentDetailsActivity.this);
            mProgressDialog.setMessage(getString(R.string.downloading));
            mProgressDialog.setTitle(getString(R.string.please_wait));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
          }
          // Started even when offline, in which case the task only checks for a file downloaded
          // earlier and never touches the network.
          new AttachmentOpeningTask().execute(documentUrl);
        }
      });

      final ImageView downloadImage = (ImageView) findViewById(R.id.document_download_image);
      downloadImage.setImageResource(FileUtils.getDocumentIcon(
          document.getAttachmentContent().getFilename()));

      TextView downloadText = (TextView) findViewById(R.id.document_download_text);
      downloadText.setText(document.getAttachmentContent().getFilename());

      // Add description (if any) as WebView to container.
      InceptionWebView webView = (InceptionWebView) findViewById(R.id.document_download_description);
      InceptionWebViewClient webViewClient = new InceptionWebViewClient(
          this,
          extrasBundle.getBoolean("forceLocal", false)
      ) {
        @Override
        public void onPageFinished(WebView view, String url) {
          // The download button is revealed only after the description page has finished, so it
          // cannot be tapped while the page is still loading.
          findViewById(R.id.data_loading).setVisibility(View.GONE);
          documentDetailsLayoutButton.setVisibility(View.VISIBLE);
        }
      };

      webView.setWebViewClient(webViewClient);
      webView.setId(256);

      webView.setBranding(bgColor, textColor);
      webView.loadHTMLContent(document.getAttachmentContent().getDescription(), true);
      webView.setVisibility(View.VISIBLE);

    }
  }

  /**
   * Takes the download URL, publishes a percentage or -1 for an unknown length, and returns
   * whether the file at binaryDocumentFilePath is ready to open.
   */
  private class AttachmentOpeningTask extends AsyncTask<String, Integer, Boolean> {

    private String binaryDocumentFilePath;
    private Boolean indeterminate = false;

    @Override
    protected void onProgressUpdate(Integer... progress) {
      // -1 is published by doInBackground when the server gives no content length; the bar becomes
      // indeterminate and its number and percent labels are cleared.
      if (progress[0] == -1) {
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setProgressPercentFormat(null);
      } else {
        mProgressDialog.setProgress(progress[0]);
      }

    }

    @Override
    protected Boolean doInBackground(String... sUrl) {

      // The target path is built from the document id, the filename and the documents folder under
      // the application's external files directory.
      binaryDocumentFilePath = FileUtils.getDocumentDownloadFilePath(doc.getId(),
              doc.getAttachmentContent().getFilename(), ((InceptionApplication) getApplication())
                      .getApplicationExternalFilesDir() + "/documents/");

      if (binaryDocumentFilePath == null) {
        return false; // No file path, can't continue.
      }

      // Offline, the path is usable only when the file was downloaded before.
      if (offline) {
        return new File(binaryDocumentFilePath).exists();
      }

      File binaryDocumentFile = new File(binaryDocumentFilePath);

      // Check if file was downloaded before
      if (binaryDocumentFile.exists()) {

        // @TODO: Read first KB of content and do validation to see if
        // binary file
        // has been fully downloaded?
        StorageManager mgr = new StorageManager(getBaseContext());
        // The locally stored copy of the document supplies the version that the existing file
        // belongs to, which is compared with the version just loaded.
        Document storedDocument = mgr.getDocument(doc.getId());

        // File exists and versions match (so should be checked for
        // validity) show it
        if (storedDocument != null && storedDocument.getVersion() == doc.getVersion()) {
          return true;
        } else {
          binaryDocumentFile.delete(); // Wrong version found, wipe
          // that file.
        }
      }

      // Download file
      int count;
      InputStream input = null;
      OutputStream output = null;
      HttpURLConnection urlconnection;

      try {
        // createNewFile returns false when a file is still at the path, for example after a failed
        // delete, and the task then gives up.
        if (binaryDocumentFile.createNewFile()) {
          output = new FileOutputStream(binaryDocumentFile);
        } else {
          return false;
        }
        // Getting file length
        URL url = new URL(sUrl[0]);
        urlconnection = (HttpURLConnection) url.openConnection();
        // getContentLength returns -1 when the length is unknown, which switches the dialog to
        // indeterminate mode.
        int lengthOfFile = urlconnection.getContentLength();
        if (lengthOfFile < 0) {
          publishProgress(-1); // Indeterminate progress.
        }

        // Downloading the file
        input = new BufferedInputStream(urlconnection.getInputStream());

        // Writing bytes to file
        long total = 0;
        byte[] data = new byte[1048];
        while ((count = input.read(data)) != -1) {
          total += count;
          // Publishing the progress....
          if (lengthOfFile > 0) {
            // total is a long, so the product cannot overflow for large files; with 524 bytes read
            // of 2096, 524 * 100 / 2096 gives 25.
            publishProgress((int)(total * 100 / lengthOfFile)); // If we know
            // the file
            // size, user
            // can see
            // percentage
          }
          output.write(data, 0, count);
        }
        output.flush();
        // An empty response body is reported as failure, and its empty file removed.
        if (total == 0) {
          binaryDocumentFile.delete();
        }
        return total != 0;
      } catch (IOException e) {
        Logger.getLogger(AttachmentDetailsActivity.class.getName()).log(
            Level.WARNING,
            "Unable to download attached file.",
            e
        );
        // A file this task created holds only part of the attachment, so it is removed.
        if (output != null) {
          binaryDocumentFile.delete();
        }
        return false;
      } finally {
        // Both streams are closed on every path after they were opened, including the error path,
        // and a failed close is only logged.
        try {
          if (output != null) {
            output.close();
          }
          if (input != null) {
            input.close();
          }
        } catch (IOException ex) {
          Logger.getLogger(AttachmentDetailsActivity.class.getName()).log(Level.WARNING, null, ex);
        }
      }

    }

    @Override
    protected void onPostExecute(Boolean success) {

      // Offline taps never created a dialog, so it is dismissed only when online.
      if (!offline) {
        mProgressDialog.dismiss();
      }

      if (success) {

        PackageManager packageManager = getApplicationContext().getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_VIEW);

        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for this package, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider",
                new File(binaryDocumentFilePath));
        // The extension comes from the URI string, lowercased with any dot removed; "report.PDF"
        // gives "pdf", which MimeTypeMap maps to "application/pdf".
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                .toLowerCase().replace(".", "");

        intent.setDataAndType(uri,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension));
        // Without this grant the receiving viewer could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Matching activities are queried first so that a missing viewer shows a toast instead of
        // startActivity failing.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
        if (list.isEmpty()) {
          Toast.makeText(
              getApplicationContext(),
              getString(R.string.no_installed_viewer),
              Toast.LENGTH_SHORT
          ).show();
        } else {
          startActivity(intent);
        }

      }

    }
  }


}
