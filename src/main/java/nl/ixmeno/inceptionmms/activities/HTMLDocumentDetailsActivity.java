package nl.ixmeno.inceptionmms.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.InceptionWebView;
import nl.ixmeno.inceptionmms.InceptionWebViewClient;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.tasks.DocumentLoadTask;
import nl.ixmeno.inceptionmms.utils.FileUtils;

/**
 * Shows a document as HTML. onCreate starts the load, and documentLoadFinished renders the result
 * into the web view.
 */
public final class HTMLDocumentDetailsActivity extends AbstractDocumentActivity {

	private Bundle extrasBundle;
	private InceptionWebView htmlContentView;
	
	private int _bgColor = Color.WHITE;
	private int _textColor = Color.BLACK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmldocument_details_activity);

		// Set the background color based on the branding values.
		_bgColor = InceptionBaseActivity.colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
		findViewById(android.R.id.content).setBackgroundColor(_bgColor);
		
		// Set the colors for the text elements.
		_textColor = InceptionBaseActivity.colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_TEXT_COLOR));

		// Get the extras bundle (we use it also in documentLoadFinished)
		extrasBundle = getIntent().getExtras();

		if(extrasBundle != null) {
			long documentId = extrasBundle.getLong("id", 0);
			// An id of 0 is treated as absent, and then no document is loaded.
			if(documentId != 0) {
				// Check if we are in offline mode (can be either because we don't have a
				// connection or when the enduser chose to enter offline mode manually).
				offline = !getAppPreferences().isOnline();

				// Set the title explicitly so we can also display it in offline mode.
				TextView titleView = (TextView) findViewById(R.id.document_header_title);
				titleView.setText(extrasBundle.getString("title"));
				titleView.setTextColor(_textColor);

				// Enable/Disable the menu items depending on the network state.
				getSliderMenu().setOffline(offline);

				// Init the menu with the correct selection.
				initMenu(InceptionMenu.DOCUMENT_MENU);

				// Init the right menu (with all the filters etc).
				initMenuRight(extrasBundle, "details");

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
					DocumentLoadTask docTask = new DocumentLoadTask(this, extrasBundle.getBoolean("forceLocal", false));
					docTask.execute(documentId);
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Back first walks the web view's history. The view is null until a document has loaded,
		// so before that the default back behaviour applies.
		if (htmlContentView != null && htmlContentView.canGoBack()) {
			htmlContentView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Assumes a non-null document, and an extrasBundle set in onCreate, since both are
	 * dereferenced without checks.
	 */
	@Override
	public void documentLoadFinished(final Document document) {
		// Set the proper values for the right menu.
		if(document.isFavoriteSupported()) {
			setDocumentForRightMenu(document.getId(), document.isFavorite(), document.isSystemLink());
		}

		// Enable the HasRead button if needed.
		if(document.hasReadReceipt() && !document.hasRead()) {
			enableHasReadButton(document);
		}

		htmlContentView = (InceptionWebView) findViewById(R.id.html_content_view);

		// The loading indicator stays visible and the content hidden until the page has finished
		// loading.
		htmlContentView.setWebViewClient(new InceptionWebViewClient(this, extrasBundle.getBoolean("forceLocal", false)) {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hide the loading statement and show the page content.
				HTMLDocumentDetailsActivity.this.findViewById(R.id.data_loading).setVisibility(View.GONE);
				HTMLDocumentDetailsActivity.this.findViewById(R.id.data_container).setVisibility(View.VISIBLE);
			}
		});
		htmlContentView.setId(256);
		htmlContentView.setScrollContainer(false);
		htmlContentView.setBranding(_bgColor, _textColor);
		// Relative image links in the HTML resolve against the document's temporary images folder.
		// The trailing slash makes it a directory.
		String path = FileUtils.getTemporaryImagesPath(document.getId(), ((InceptionApplication) getApplication()).getApplicationExternalFilesDir().getAbsolutePath()) + "/";
		htmlContentView.loadHTMLContentWithBasePath(path, document.getHtmlContent());
		htmlContentView.setVisibility(View.VISIBLE);
	}

}
