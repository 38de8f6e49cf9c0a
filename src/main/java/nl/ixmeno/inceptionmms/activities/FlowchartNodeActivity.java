package nl.ixmeno.inceptionmms.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.InceptionWebView;
import nl.ixmeno.inceptionmms.InceptionWebViewClient;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.models.BrandingEnum;
import nl.ixmeno.inceptionmms.utils.FileUtils;

/**
 * Shows the title and HTML content of one flowchart shape, taken from the "title", "content" and
 * "id" extras.
 */
public final class FlowchartNodeActivity extends InceptionBaseActivity {

	private int _bgColor = Color.WHITE;
	private int _textColor = Color.BLACK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flowchart_node_activity);

		// Set the background color based on the branding values.
		_bgColor = InceptionBaseActivity.colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_BACKGROUND_COLOR));
		findViewById(android.R.id.content).setBackgroundColor(_bgColor);

		// Set the colors for the text elements.
		_textColor = InceptionBaseActivity.colorValue(getAppPreferences().getBranding(BrandingEnum.PRIMARY_TEXT_COLOR));

		// Get the extras bundle.
		Bundle extras = getIntent().getExtras();

		// Without extras only the branded background is shown.
		if(extras != null) {
			String title = extras.getString("title");
			String htmlContent = extras.getString("content");

			// Load the action bar.
			initActionBar(true, false, false);

			// There are no icons to be shown.
			getActionBarCustom().hideSearchIcons();

			// Set the page title in the header bar.
			TextView titleView = (TextView) findViewById(R.id.document_header_title);
			titleView.setText(title);
			titleView.setTextColor(_textColor);

			// Set the branding for the content divider.
			String bColor = getAppPreferences().getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
			if (!bColor.isEmpty()) {
				findViewById(R.id.header_element_line).setBackgroundColor(InceptionBaseActivity.colorValue(bColor));
			}

			InceptionWebView flowchartNodeContentView = (InceptionWebView) findViewById(R.id.flowchart_node_content);
			flowchartNodeContentView.setWebViewClient(new InceptionWebViewClient(this, extras.getBoolean("forceLocal", false)));
			flowchartNodeContentView.setBranding(_bgColor, _textColor);
			// Relative resources in the HTML resolve against the document's temporary images
			// folder. The trailing slash makes the base a directory. A missing "id" reads as 0.
			String path = FileUtils.getTemporaryImagesPath(extras.getLong("id"), ((InceptionApplication)getApplication()).getApplicationExternalFilesDir().getAbsolutePath()) + "/";

			flowchartNodeContentView.loadHTMLContentWithBasePath(path, htmlContent);
		}
	}
}
