package nl.ixmeno.inceptionmms.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.InceptionWebView;
import nl.ixmeno.inceptionmms.InceptionWebViewClient;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.menu.InceptionMenu;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.utils.FileUtils;

/**
 * Shows a flowchart's objective as HTML, together with the slider and right menus, using values
 * passed in the extras.
 */
public final class FlowchartObjectiveActivity extends InceptionBaseActivity {

	private int _bgColor = Color.WHITE;
	private int _textColor = Color.BLACK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flowchart_objective_activity);

		// Set the background color based on the branding values.
		_bgColor = InceptionBaseActivity.colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
		findViewById(android.R.id.content).setBackgroundColor(_bgColor);

		// Set the colors for the text elements.
		_textColor = InceptionBaseActivity.colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_TEXT_COLOR));

		// Get the extras bundle.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String title = extras.getString("title");
			String htmlContent = extras.getString("content");

			// Set provided properties.
			getSliderMenu().setOffline(!getAppPreferences().isOnline());

			// Init the menu with the correct selection.
			initMenu(InceptionMenu.FLOWCHART_MENU);

			// Init the right menu (with all the filters etc).
			initMenuRight(extras, "objective");

			// Load the action bar.
			initActionBar(true, false, true);

			// Missing boolean extras read as false, so the right menu gets no document unless
			// support is stated explicitly.
			if (extras.getBoolean("isFavoriteSupported")) {
				// The favorite state uses the "documentID" key, while the image path below uses
				// "id".
				setDocumentForRightMenu(extras.getLong("documentID"),
						extras.getBoolean("isFavorite"),
						extras.getBoolean("isSystemLink"));
			}

			// Set the title.
			TextView titleView = (TextView) findViewById(R.id.document_header_title);
			titleView.setText(title);
			titleView.setTextColor(_textColor);

			// Set the branding for the content divider.
			String bColor = getAppPreferences().getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
			if (!bColor.isEmpty()) {
				findViewById(R.id.header_element_line).setBackgroundColor(InceptionBaseActivity.colorValue(bColor));
			}

			InceptionWebView objectiveView = (InceptionWebView) findViewById(R.id.flowchart_objective_content);
			objectiveView.setWebViewClient(new InceptionWebViewClient(this, extras.getBoolean("forceLocal", false)));
			objectiveView.setBranding(_bgColor, _textColor);
			// Relative resources in the objective HTML resolve against this folder. The trailing
			// slash makes it a directory.
			String path = FileUtils.getTemporaryImagesPath(extras.getLong("id"), ((InceptionApplication) getApplication()).getApplicationExternalFilesDir().getAbsolutePath()) + "/";
			objectiveView.loadHTMLContentWithBasePath(path, htmlContent);
		}
	}

}
