package nl.ixmeno.inceptionmms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.utils.DimensionUtils;

/**
 * Inception implementation for WebViews.
 */
public final class InceptionWebView extends WebView {

    private static final String TAG = "InceptionWebView";

    public static final String DEFAULT_MIMETYPE = "text/html";
    public static final String DEFAULT_ENCODING = "utf-8";

    private int bgcolor = Color.WHITE;
    private int textcolor = Color.BLACK;

    private final String parsingScript = "(function (){" +
            " var i;" +
            " if(document.links) {" +
            " var link;" +
            " for(i = 0; i < document.links.length; i++) {" +
            " link = document.links[i];" +
            " if(link.type == '2' && link.id != null && link.id != '' && !isNaN(link.id)) {" +
            " link.href = 'dldoc://' + link.id;" +
            " } } }" +
            " var areas = document.getElementsByTagName('area');" +
            " if(areas.length > 0)\u00a0{" +
            " var area;" +
            " for(i = 0; i < areas.length; i++) {" +
            " area = areas[i];" +
            " if(area.getAttribute('type') == '2' && area.id != null && area.id != '' && !isNaN(area.id)) {" +
            " area.href = 'dldoc://' + area.id;" +
            " } } }" +
            " var e = document.getElementsByClassName('oembed-provider-youtube');" +
            " for (var i = 0; i < e.length; i++) {" +
            " e[i].style.position = 'relative';" +
            " var link = document.createElement('a');" +
            " link.setAttribute('href', e[i].getAttribute('data-oembed'));" +
            " link.style.cssText = 'position:absolute;top:0;left:0;right:0;bottom:0;';" +
            " e[i].appendChild(link);" +
            " } }());";

    @SuppressLint("SetJavaScriptEnabled")
    public InceptionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Set default text size
        getSettings().setDefaultFontSize(DimensionUtils.parseSPString(getContext().getString(R.dimen.textSizeNormal)));

        // enable virtual zooming
        getSettings().setSupportZoom(true);
        // Pinch zoom is on, and the on-screen zoom buttons are hidden.
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }

    /**
     * Loads HTML content into the WebViewClient.
     *
     * @param htmlContent The HTML content to show in the WebView.
     * @param modifyTags  Whether the link-rewriting javascript is injected.
     */
    public void loadHTMLContent(final String htmlContent, final boolean modifyTags
    ) {
        String html = htmlContent;
        // The script is appended after the document, so it runs once the links it rewrites have
        // been parsed.
        if (modifyTags) {
            // Inject javascript in HTML page to replace the document links with custom uri.
            html += getJavascriptBlock();
        }

        // Inject viewport meta tag.
        html = html.replace("<head>", "<head><meta name=\"viewport\" content=\"width=device-width; maximum-scale=5.0; user-scalable=1; initial-scale=1.0\">");
        // Only a literal lowercase "<head>" receives the viewport tag. The style block is appended
        // last, after any styles in the content.
        Log.d(TAG, html);
        loadDataWithBaseURL(null, html + getStyleBlock(), DEFAULT_MIMETYPE, DEFAULT_ENCODING, null);
    }

    /**
     * Loads HTML content into the WebViewClient where the HTML content has a base path reference.
     *
     * @param basePath    The path to the folder that can be used as the base for document loading.
     * @param htmlContent The HTML content to show in the WebView.
     */
    public void loadHTMLContentWithBasePath(final String basePath, final String htmlContent) {
        // Inject javascript in HTML page to replace the document links with custom uri.
        String html = htmlContent + getJavascriptBlock();

        html += getStyleBlock();

        Pattern sourceTagRegex = Pattern.compile("src=\"(.*?)\"");
        // The matcher scans html as it was at this point. Reassigning html below does not change
        // which matches are found.
        Matcher srcMatcher = sourceTagRegex.matcher(html);
        while (srcMatcher.find()) {
            String group = srcMatcher.group(0);

            //External absolute URL
            if (!isServerUrl(srcMatcher.group(1), InceptionApplication.getAppSettings().getPreference(PreferencesEnum.SERVER_BASE_URL))) {
                //External relative URL > make absolute URL
                if (srcMatcher.group(1).startsWith("//")) {
                    html = html.replace(group, "src=\"https:" + srcMatcher.group(1) + "\"");
                }
            }

            //Internal URL > add token
            else {
                html = html.replace(group, group.substring(0,
                        group.length() - 1) + (srcMatcher.group(1).contains("?") ? "&" : "?") + "token=" + InceptionApplication.getAppSettings().getPreference(PreferencesEnum.TOKEN, "") + "\"");
            }
        }

        // Relative src values are left untouched and resolve against basePath.
        loadDataWithBaseURL("file://" + basePath, html, DEFAULT_MIMETYPE, DEFAULT_ENCODING, null);
    }

    private static boolean isServerUrl(final String url, final String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty() || !url.startsWith(baseUrl)) {
            return false;
        }
        if (baseUrl.endsWith("/") || url.length() == baseUrl.length()) {
            return true;
        }
        final char next = url.charAt(baseUrl.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * Set the color this web view will use to draw the available area.
     *
     * @param background The background color for this view.
     * @param text       The text color for this view.
     */
    public void setBranding(final int background, final int text) {
        this.bgcolor = background;
        this.textcolor = text;
    }

    private String getStyleBlock() {
        // substring(2) drops the alpha byte: Color.WHITE 0xFFFFFFFF gives "ffffffff", then
        // "ffffff". Colors need alpha of at least 0x10; below that the hex string is shorter than
        // eight digits and color digits are lost.
        return "<style type=\"text/css\">" +
                "html,body { background-color: #" + Integer.toHexString(bgcolor).substring(2) + "; color: #" + Integer.toHexString(textcolor).substring(2) + "; " +
                "text-align: justify; padding: 0; margin: 0; }" +
                " p {padding: 0;}" + //remove padding from paragraphs
                " img { height: auto !important; max-width: 100%; }" +
                "</style>";
    }

    /**
     * Injects default Javascript to parse the HTML source for references used in the Inception API.
     */
    public void injectDefaultJavascript() {
        // Runs the script on the page already loaded, e.g. content loaded with modifyTags false.
        // This depends on the JavaScript setting in the constructor.
        loadUrl("javascript:" + parsingScript);
    }

    private String getJavascriptBlock() {
        return "<script>" + parsingScript + "</script>";
    }
}
