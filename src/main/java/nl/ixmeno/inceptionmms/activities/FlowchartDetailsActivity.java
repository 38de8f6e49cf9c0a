package nl.ixmeno.inceptionmms.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.StorageManager;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.models.FlowchartShape;
import nl.ixmeno.inceptionmms.models.Point;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.tasks.DocumentLoadTask;
import nl.ixmeno.inceptionmms.utils.FileUtils;

/**
 * Shows a document's flowchart image. The document is loaded first, then its image is downloaded.
 * A tap on the image is mapped back to image coordinates and opens the shape found at that point.
 */
public final class FlowchartDetailsActivity extends AbstractDocumentActivity {

	private static final String TAG = FlowchartDetailsActivity.class.getSimpleName();

	private float[] _coordinates;

	private Document _flowchart;
	
	private Bundle _extrasBundle;
	
	private int _bgColor = Color.WHITE;
	private int _textColor = Color.BLACK;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flowchart_details_layout);

		// Set the background color based on the branding values.
		_bgColor = InceptionBaseActivity.colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
		findViewById(android.R.id.content).setBackgroundColor(_bgColor);
		
		// Set the colors for the text elements.
		_textColor = InceptionBaseActivity.colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_TEXT_COLOR));
		
		// Image x and y of the latest press, overwritten on every ACTION_DOWN.
		_coordinates = new float[2];

		// Get the extras bundle (we use it also in documentLoadFinished)
		_extrasBundle = getIntent().getExtras();

		if (_extrasBundle != null) {
			// An id of 0 is treated as absent, and then nothing is loaded.
			long documentId = _extrasBundle.getLong("id", 0);
			if(documentId != 0) {
				// Check if we are in offline mode (can be either because we don't have a
				// connection or when the enduser chose to enter offline mode manually).
				offline = !getAppPreferences().isOnline();

				// Set the title explicitly so we can also display it in offline mode.
				TextView titleView = (TextView) findViewById(R.id.document_header_title);
				titleView.setText(_extrasBundle.getString("title"));
				titleView.setTextColor(_textColor);

				// Set provided properties.
				getSliderMenu().setOffline(offline);

				// Init the menu with the correct selection.
				initMenu(InceptionMenu.FLOWCHART_MENU);

				// Init the right menu (with all the filters etc).
                initMenuRight(_extrasBundle, "flowchart");

				// Load the action bar.
				initActionBar(true, false, true);

				// Set the branding for the content divider.
				String bColor = getAppPreferences().getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
				if (!bColor.isEmpty()) {
					findViewById(R.id.header_element_line).setBackgroundColor(InceptionBaseActivity.colorValue(bColor));
				}

				// The document is loaded only when offline or when queryForOfflineMode returns
				// true.
				if(offline || queryForOfflineMode()) {
					DocumentLoadTask docTask = new DocumentLoadTask(this, _extrasBundle.getBoolean("forceLocal", false));
					docTask.execute(documentId);
				}
			}
		}
	}

	public final void downloadFinished(String filePath) {
		try {
			findViewById(R.id.data_loading).setVisibility(View.GONE);
			final Bitmap flowchartImage = FileUtils.getBitmapFromFile(filePath);
			final ImageViewTouch zoomImageView = (ImageViewTouch) findViewById(R.id.flowchart);
			flowchartImage.getHeight();
			flowchartImage.getWidth();
			zoomImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			zoomImageView.setDoubleTapEnabled(false);
			zoomImageView.setVisibility(View.VISIBLE);
			// The bitmap is set only after layout, so FIT_TO_SCREEN can use the real view size.
			// The listener removes itself on the first call so later layout passes don't reset the
			// image.
			zoomImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Before Jelly Bean only the older removeGlobalOnLayoutListener name exists.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						zoomImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						zoomImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					zoomImageView.setImageBitmap(flowchartImage);
				}
			});
			zoomImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
				@Override
				public void onSingleTapConfirmed() {
					Log.i(TAG, String.format("Flowchart Tap done [%.3f,%.3f]", _coordinates[0], _coordinates[1]));
					if (_coordinates != null) {
						// The cast truncates toward zero, so a press at 12.9 hits point 12.
						Point point = new Point((long)_coordinates[0], (long)_coordinates[1]);

						// Relies on _flowchart, which documentLoadFinished sets before it starts
						// the image download.
						FlowchartShape shape = _flowchart.getFlowchartContent().getShapeByPoint(point);
						if(shape != null) {
							Bundle shapeExtras = new Bundle();
							// The flowchart id lets the node activity resolve images in the
							// flowchart's temporary images folder.
							shapeExtras.putLong("id", _flowchart.getId());
							shapeExtras.putString("title", shape.getTitle());
							shapeExtras.putString("content", shape.getHtmlContent());
							ActivityStarter.start(FlowchartDetailsActivity.this, ActivityStarter.FLOWCHART_NODE_ACTIVITY, shapeExtras);
						}
					}
				}
			});
			zoomImageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
						float[] f = new float[9];
						Matrix matrix = zoomImageView.getImageMatrix();
						if (matrix == null) return false;
						// Matrix value layout: f[0] is scale X, f[2] is translate X, f[4] is scale
						// Y, f[5] is translate Y. Example: a touch at x=300 with translate 100 and
						// scale 2 gives image x (300-100)/2 = 100.
						matrix.getValues(f);

						// Translate the touch position into image coordinates.
						_coordinates[0] = (event.getX() - f[2]) / f[0];
						_coordinates[1] = (event.getY() - f[5]) / f[4];
						Log.i(TAG, String.format("Flowchart coordinates [%.3f,%.3f]", _coordinates[0], _coordinates[1]));
					}
					// Returning false leaves the event to ImageViewTouch, so zoom, pan and
					// single-tap detection still work. The tap listener then reads the coordinates
					// stored here on ACTION_DOWN.
					return false;
				}
			});
		} catch (FileNotFoundException e) {
			// On a missing file only a log entry is made. The loading indicator is already hidden
			// and the image stays invisible.
			Logger.getLogger(FlowchartDetailsActivity.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	@Override
	public void documentLoadFinished(Document flowchart) {
		// Return when the flowchart is null or when we don't have the metadata bundle.
		if (flowchart == null || _extrasBundle == null) return;

		// Store the loaded flowchart.
		_flowchart = flowchart;

        // Set the proper values for the right menu.
        if(_flowchart.isFavoriteSupported()) {
            setDocumentForRightMenu(_flowchart.getId(), _flowchart.isFavorite(), _flowchart.isSystemLink());
        }

		// Enable the HasRead button if needed.
		if(_flowchart.hasReadReceipt() && !_flowchart.hasRead()) {
			enableHasReadButton(_flowchart);
		}

		// Store the content for the main document.
		if (_flowchart.getFlowchartContent() != null) {
			String htmlPage = _flowchart.getFlowchartContent().getObjective();
			// A missing objective is stored as an empty string.
			if (htmlPage == null) {
				htmlPage = "";
			}
			_extrasBundle.putString("content", htmlPage);

			// Check if we have permission to write to the external storage.
			if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
				 (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) ) {
				// First load the flowchart image.
				FlowchartDownloadTask imageTask = new FlowchartDownloadTask();
				// An empty token is sent when none is stored.
				imageTask.execute(_flowchart.getFlowchartContent().getImageUrl() + "?token=" + getAppPreferences().getPreference(PreferencesEnum.TOKEN, ""));

				// When we show content, set the container statement properly.
				findViewById(R.id.data_container).setVisibility(View.VISIBLE);
			} else {
				// When we don't have permission, hide the loading statement.
				findViewById(R.id.data_loading).setVisibility(View.GONE);
			}
		}
	}

	/**
	 *
	 * This AsyncTask will actually load an image in the background.
	 *
	 */
	private class FlowchartDownloadTask extends AsyncTask<String, Integer, Boolean> {
		private String binaryDocumentFilePath;

		@Override
		protected Boolean doInBackground(String... sUrl) {
			this.binaryDocumentFilePath = FileUtils.getDocumentDownloadFilePath(_flowchart.getId(),
					_flowchart.getFlowchartContent().getImageName(),
					((InceptionApplication) getApplication()).getApplicationExternalFilesDir() + "/flowcharts/");

			// If we are in offline mode, set the path and quit.
			if (offline) {
				return true;
			}

			// Download the file if it doesn't exist or is out of sync.
			File f = new File(binaryDocumentFilePath);
			// A cached image is reused only when the stored document has the same version as the
			// flowchart. Otherwise the file is deleted and downloaded again.
			if(f.exists()) {
				// First check if there is an associated document and check its version against the flowchart version.
				StorageManager storageManager = new StorageManager(getBaseContext());
				Document document = storageManager.getDocument(_flowchart.getId());

				if(document == null || document.getVersion() != _flowchart.getVersion()) {
					// Delete the old flowchart image.
					f.delete();
				} else {
					// The document was previously downloaded and we have the latest version, just return the document.
					return true;
				}
			}

			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(sUrl[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				int fileLength = connection.getContentLength();
				input = new BufferedInputStream(connection.getInputStream());

				if (!f.exists()) {
					f.createNewFile();
				}

				output = new BufferedOutputStream(new FileOutputStream(binaryDocumentFilePath));

				byte[] data = new byte[1024];
				long total = 0;
				int count, progress;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percentage of the announced length. Example: 512 of 2048 bytes gives 25.
					progress = (int) (total * 100 / fileLength);
					publishProgress(progress);
					output.write(data, 0, count);
				}
				output.flush();
				// An empty response counts as failure, and its empty file is removed. onPostExecute
				// calls downloadFinished whatever the result.
				if (total == 0) {
					f.delete();
				}
				return total != 0;
			} catch (IOException e) {
				Logger.getLogger(FlowchartDownloadTask.class.getName()).log(Level.WARNING, "Unable to download the flowchart image.", e);
				// A file this task wrote holds only part of the image, so it is removed.
				if (output != null) {
					f.delete();
				}
				return false;
			} finally {
				// Errors while closing are ignored so they don't change the returned result.
				if (output != null) {
					try {
						output.close();
					} catch (IOException ignored) {}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {}
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so downloadFinished may update views.
			downloadFinished(this.binaryDocumentFilePath);
		}
	}
}
