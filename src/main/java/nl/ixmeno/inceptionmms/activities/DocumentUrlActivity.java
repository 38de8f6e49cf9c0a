/*
 * Shows the web page named by the "url" extra in an InceptionWebView, with the "title" extra in
 * the header. A progress bar stays visible until a page finishes loading; then the web view is
 * shown and default JavaScript is injected into it. Back first steps through the web view's
 * history before leaving the screen.
 */
package nl.ixmeno.inceptionmms.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import nl.ixmeno.inceptionmms.InceptionWebView;
import nl.ixmeno.inceptionmms.InceptionWebViewClient;
import nl.ixmeno.inceptionmms.R;
import nl.ixmeno.inceptionmms.models.BrandingEnum;

/**
 * Activity for showing URL docs.
 */
public final class DocumentUrlActivity extends InceptionBaseActivity {

  private InceptionWebView webview;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.document_url_activity);

    Bundle extrasBundle = getIntent().getExtras();
    if (extrasBundle != null) {
      // Missing title or url extras default to empty strings.
      String title = extrasBundle.getString("title", "");
      String url = extrasBundle.getString("url", "");
      // Set up action bar
      initActionBar(true, false, false);

      getActionBarCustom().hideSearchIcons();
      // Set title
      TextView headerTitle = (TextView) findViewById(R.id.document_header_title);
      headerTitle.setText(title);
      // Show line below header element.
      String lineColor = getAppPreferences().getBranding(BrandingEnum.SIDEBAR_TITLE_BACKGROUND_COLOR);
      if (!lineColor.isEmpty()) {
        findViewById(R.id.header_element_line).setBackgroundColor(colorValue(lineColor));
      }
      webview = (InceptionWebView) findViewById(R.id.webview);
      InceptionWebViewClient webViewClient = new InceptionWebViewClient(this, false) {
        @Override
        public void onPageFinished(WebView view, String url) {
          findViewById(R.id.progressbar).setVisibility(View.GONE);
          findViewById(R.id.webview).setVisibility(View.VISIBLE);
          // onPageFinished runs for each page the view finishes, so the script is injected again
          // after every navigation.
          webview.injectDefaultJavascript();
        }
      };
      webview.setWebViewClient(webViewClient);
      webview.loadUrl(url);
    }
  }

  @Override
  public void onBackPressed() {
    // webview stays null when the activity started without extras, so Back then simply closes the
    // screen.
    if (webview != null && webview.canGoBack()) {
      webview.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
