/*
 * Opens each document screen straight from an intent carrying id, title and type, then checks what
 * it shows and what it starts. The cases cover HTML with tokenised image links and link handling,
 * PDF links downloaded to a temp folder and handed to a viewer through the FileProvider, and
 * attachments. They also cover flowchart taps, URL documents, metadata, favourites and error
 * exits. A before-each step clears FileProvider's static root cache, and installPdfViewer
 * registers a fake viewer so the package manager resolves PDF view intents. pdfServer runs a raw
 * socket server for downloads that must differ from the shared test server.
 */
package nl.ixmeno.inceptionmms;

import static nl.ixmeno.inceptionmms.TestSupport.launch;
import static nl.ixmeno.inceptionmms.TestSupport.next;
import static nl.ixmeno.inceptionmms.TestSupport.preferences;
import static nl.ixmeno.inceptionmms.TestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.ixmeno.inceptionmms.models.PreferencesEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The document screens. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest extends SignedInTest {

    /**
     * Runs before every test; without it, a later test would resolve content URIs against the
     * storage folder of an earlier one.
     */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static cache, while each Robolectric test has its own
        // external storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Sends type as a plain string, in the lowercase form DocumentTypeEnum uses.
     */
    private static <T extends Activity> T open(String action, long id, String title, String type) {
        Intent intent = new Intent(action).putExtra("id", id).putExtra("title", title).putExtra("type", type);
        return launch(intent);
    }

    private static ShadowWebView web(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    /** Lets the device know a PDF viewer, as an installed viewer app would. */
    private static void installPdfViewer() {
        // Matches ACTION_VIEW with the default category and the PDF MIME type, the three parts a
        // PDF view intent must satisfy to resolve here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception; the fixed type does not throw it, so it is
            // rethrown unchecked.
            throw new AssertionError(e);
        }
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // Registering both the activity and its filter is what lets the package manager resolve a
        // PDF view intent to it.
        shadowOf(TestSupport.context().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(TestSupport.context().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static String appFiles() {
        return ((InceptionApplication) TestSupport.context()).getApplicationExternalFilesDir().getAbsolutePath();
    }

    /** HTML shown with tokenised server images; dldoc links and PDF links handled. */
    @Test
    public void htmlDocument() {
        Activity activity = open(ActivityStarter.HTML_DOCUMENT_DETAILS_ACTIVITY, 11, "Safety instructions", "html");
        WebView view = (WebView) activity.findViewById(256);
        assertEquals(View.VISIBLE, view.getVisibility());
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Wear a helmet"));
        // The image URL must end with token= and the stored token right before the closing quote,
        // so nothing is appended after the token.
        assertTrue(html.contains("/files/diagram.png?token=" + preferences().getPreference(PreferencesEnum.TOKEN) + "\""));

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A dldoc link is taken over by the client, which returns true, and opens the attachment
        // screen for the number after the scheme, here id 12.
        assertTrue(client.shouldOverrideUrlLoading(view, "dldoc://12"));
        waitForTasks();
        Intent attached = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityStarter.ATTACHMENT_DETAILS_ACTIVITY, attached.getAction());
        assertEquals(12L, attached.getLongExtra("id", 0));

        installPdfViewer();
        // A PDF on the server is downloaded into the temp folder under a prefixed name ending in
        // _report.pdf and shown through the content provider URI.
        client.shouldOverrideUrlLoading(view, server.getBaseUrl() + "/files/report.pdf");
        waitForTasks();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getData().toString().startsWith("content://nl.ixmeno.inceptionmms.provider/external_files/temp/"));
        assertTrue(viewer.getData().getLastPathSegment().endsWith("_report.pdf"));
        // Checks that the file on disk, found again from the URI's last segment, is not empty.
        assertTrue(downloaded(viewer).length() > 0);
    }

    private static File downloaded(Intent viewer) {
        // Maps a content URI back to the file under the app's external temp folder by its last
        // path segment.
        return new File(appFiles() + "/temp/" + viewer.getData().getLastPathSegment());
    }

    /**
     * Serves one PDF from a socket of its own: a request for the length answers with the file's
     * length; with drop, the download that follows breaks off after its first part.
     */
    private static String pdfServer(String name, boolean drop) throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back for the returned
        // URL.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            String body = "%PDF-1.4 " + name;
            for (int request = 0; ; request++) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads up to the blank line that ends the headers; any request body is
                    // ignored.
                    while (!in.readLine().isEmpty()) {
                        // request headers
                    }
                    // request % 2 relies on calls alternating between a length request and a
                    // download. With drop set, odd requests send a chunked body with no closing
                    // zero-length chunk, and the socket then closes, which ends the stream early.
                    String answer = drop && request % 2 == 1
                            ? "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(body.length()) + "\r\n" + body + "\r\n"
                            : "Content-Length: " + body.length() + "\r\n\r\n" + body;
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + answer).getBytes());
                } catch (IOException e) {
                    // Any socket error, including accept failing once the socket is closed, ends
                    // the thread.
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/files/" + name;
    }

    /** Each PDF link has its own cached file, a broken-off download is not kept, and a link no app opens is told. */
    @Test
    public void pdfLinksAndLinksNoAppOpens() throws Exception {
        Activity activity = open(ActivityStarter.HTML_DOCUMENT_DETAILS_ACTIVITY, 11, "Safety instructions", "html");
        WebView view = (WebView) activity.findViewById(256);
        WebViewClient client = shadowOf(view).getWebViewClient();
        installPdfViewer();
        client.shouldOverrideUrlLoading(view, server.getBaseUrl() + "/files/report.pdf");
        waitForTasks();
        // Drains the viewer intent from the first download so the next check sees only the second.
        shadowOf(activity).getNextStartedActivity();
        client.shouldOverrideUrlLoading(view, pdfServer("report.pdf", false));
        waitForTasks();
        Intent other = shadowOf(activity).getNextStartedActivity();
        // The same file name from a different server must not reuse the first cached file, so the
        // content must be the second server's body.
        assertEquals("%PDF-1.4 report.pdf", new String(Files.readAllBytes(downloaded(other).toPath())));

        String broken = pdfServer("broken.pdf", true);
        client.shouldOverrideUrlLoading(view, broken);
        waitForTasks();
        // The broken link is tried twice, because if the first broken download had been kept, the
        // second tap would open it.
        client.shouldOverrideUrlLoading(view, broken);
        waitForTasks();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With activity checking on, starting an intent that no app resolves fails as it would on
        // a device, which the mailto check relies on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:qa@example.org"));
        assertEquals(activity.getString(R.string.no_installed_viewer), ShadowToast.getTextOfLatestToast());
    }

    /** The attachment is downloaded and handed to a viewer; mark as read. */
    @Test
    public void attachedDocumentAndMarkAsRead() {
        Activity activity = open(ActivityStarter.ATTACHMENT_DETAILS_ACTIVITY, 12, "Pump manual", "attached");
        WebView description = (WebView) activity.findViewById(256);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Operating manual"));
        // Page finished is called by hand because the shadow web view does not load the page
        // itself, and the download row is expected only afterwards.
        shadowOf(description).getWebViewClient().onPageFinished(description, null);
        View download = activity.findViewById(R.id.document_download_container);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals("pump-manual.pdf", ((TextView) activity.findViewById(R.id.document_download_text)).getText().toString());

        // Before any viewer is installed, the tap ends in the no-viewer toast.
        download.performClick();
        waitForTasks();
        assertEquals(activity.getString(R.string.no_installed_viewer), ShadowToast.getTextOfLatestToast());

        installPdfViewer();
        download.performClick();
        waitForTasks();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://nl.ixmeno.inceptionmms.provider/external_files/documents/doc12/pump-manual.pdf",
                viewer.getData().toString());
        // The viewer must get read permission on the content URI, or it could not open the file.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The must-read button marks it as read on the server and disappears.
        View mustRead = activity.findViewById(R.id.must_read);
        assertEquals(View.VISIBLE, mustRead.getVisibility());
        mustRead.performClick();
        waitForTasks();
        assertEquals(View.GONE, mustRead.getVisibility());
        // The server's must-read list is expected to hold one document after this one is marked.
        assertEquals(1, new DataManager(TestSupport.context()).getMustReadDocuments().size());
    }

    /** A download that fails leaves no file that a later tap would open. */
    @Test
    public void failedAttachmentDownloadIsNotOpenedLater() {
        // Stores the fetched document 12 through StorageManager before the server goes down.
        new StorageManager(TestSupport.context()).addDocument(new DataManager(TestSupport.context()).getDocument(12, true, false));
        Activity activity = open(ActivityStarter.ATTACHMENT_DETAILS_ACTIVITY, 12, "Pump manual", "attached");
        View download = activity.findViewById(R.id.document_download_container);
        installPdfViewer();
        // Stopping the server makes both download taps fail; the second tap checks that no partial
        // file from the first is opened.
        server.stop();
        download.performClick();
        waitForTasks();
        download.performClick();
        waitForTasks();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(appFiles() + "/documents/doc12/pump-manual.pdf").exists());
    }

    private static void tap(ImageViewTouch image, float imageX, float imageY) {
        float[] f = new float[9];
        Matrix matrix = image.getImageMatrix();
        matrix.getValues(f);
        // Converts image coordinates to view coordinates with the matrix's scale (f[0], f[4]) and
        // translation (f[2], f[5]). For example, with scale 2 and offset 10, image x 50 gives 110.
        float x = f[2] + imageX * f[0];
        float y = f[5] + imageY * f[4];
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper for a second so any delayed tap handling runs before the test
        // checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The flowchart image, a tap on a shape, and the objective from the right menu. */
    @Test
    public void flowchartDocument() {
        Activity activity = open(ActivityStarter.FLOWCHART_DETAILS_ACTIVITY, 13, "Incident flow", "flowchart");
        ImageViewTouch image = (ImageViewTouch) activity.findViewById(R.id.flowchart);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(100, image.getDrawable().getIntrinsicWidth());

        // Point 50,60 is expected to lie outside every shape, so nothing opens, while 50,30 hits
        // the Report shape.
        tap(image, 50, 60);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(image, 50, 30);
        Activity node = next(activity);
        assertEquals("Report", ((TextView) node.findViewById(R.id.document_header_title)).getText().toString());
        assertTrue(web(node, R.id.flowchart_node_content).getLastLoadDataWithBaseURL().data.contains("Report the incident"));

        activity.findViewById(R.id.menu_slider_right_objective).performClick();
        Activity objective = next(activity);
        assertTrue(web(objective, R.id.flowchart_objective_content).getLastLoadDataWithBaseURL().data.contains("How to handle an incident"));
    }

    @Test
    public void unsupportedFlowchartLeaves() {
        Activity activity = open(ActivityStarter.FLOWCHART_DETAILS_ACTIVITY, 21, "Old evacuation flow", "flowchart");
        // Flowchart 21 is one the screen cannot show, so it toasts and finishes.
        assertEquals(activity.getString(R.string.flowchart_unsupported), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** A URL document from a list's open button, and the browser from a row tap. */
    @Test
    public void urlDocument() {
        Activity root = launch(new Intent(ActivityStarter.NAVIGATE_ACTIVITY));
        ListView list = (ListView) root.findViewById(R.id.listview_home);
        // The second row is the URL document in the root list.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        row.findViewById(R.id.open_document_button).performClick();
        Activity url = next(root);
        // The open button shows the URL in the app's own web view, while a row tap starts an
        // ACTION_VIEW intent for it.
        assertEquals(server.getBaseUrl() + "/files/site.html", shadowOf((WebView) url.findViewById(R.id.webview)).getLastLoadedUrl());

        list.performItemClick(row, 1, 1);
        Intent browser = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getBaseUrl() + "/files/site.html", browser.getData().toString());
    }

    /** Metadata from the right menu; the favourite toggle. */
    @Test
    public void metadataAndFavourite() {
        Activity activity = open(ActivityStarter.HTML_DOCUMENT_DETAILS_ACTIVITY, 11, "Safety instructions", "html");
        View favourite = activity.findViewById(R.id.menu_slider_right_favorite);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        // The document starts as a favourite: the first tap removes it and the second adds it
        // back.
        favourite.performClick();
        waitForTasks();
        assertEquals(0, new DataManager(TestSupport.context()).getFavorites().size());
        favourite.performClick();
        waitForTasks();
        assertEquals(1, new DataManager(TestSupport.context()).getFavorites().size());

        activity.findViewById(R.id.menu_slider_right_metadata).performClick();
        Activity metadata = next(activity);
        ViewGroup table = (ViewGroup) metadata.findViewById(R.id.document_metadata_table_container);
        TableLayout rows = (TableLayout) table.getChildAt(0);
        // There are two metadata rows, and the name cell is wrapped in a layout, hence the nested
        // getChildAt.
        assertEquals(2, rows.getChildCount());
        ViewGroup first = (ViewGroup) rows.getChildAt(0);
        assertEquals("Author", ((TextView) ((ViewGroup) first.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("QA team", ((TextView) first.getChildAt(1)).getText().toString());
        // 0xFF000000 is opaque black, checked for both the value text and the header title.
        assertEquals(0xFF000000, ((TextView) first.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) metadata.findViewById(R.id.document_header_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, metadata.findViewById(R.id.data_container).getVisibility());
    }

    @Test
    public void unknownDocumentAndInvalidToken() throws Exception {
        // An unknown id gives the processing-error toast and closes the screen.
        Activity missing = open(ActivityStarter.HTML_DOCUMENT_DETAILS_ACTIVITY, 999, "Gone", "html");
        assertEquals(missing.getString(R.string.error_processing_request), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        // An answer without a document object leaves the screen instead of crashing.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A throwaway JDK HTTP server on a free loopback port answers every path with an empty
        // JSON object.
        empty.createContext("/", exchange -> {
            byte[] body = "{}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        preferences().savePreference(PreferencesEnum.SERVER_BASE_URL, "http://127.0.0.1:" + empty.getAddress().getPort());
        Activity unanswered = open(ActivityStarter.HTML_DOCUMENT_DETAILS_ACTIVITY, 11, "Safety instructions", "html");
        // Stopped with no delay once the screen has run; the base URL is then restored so later
        // steps reach the shared server.
        empty.stop(0);
        assertTrue(unanswered.isFinishing());
        preferences().savePreference(PreferencesEnum.SERVER_BASE_URL, server.getBaseUrl());

        preferences().savePreference(PreferencesEnum.TOKEN, "expired");
        Activity denied = open(ActivityStarter.ATTACHMENT_DETAILS_ACTIVITY, 12, "Pump manual", "attached");
        // A rejected token during the attachment load also closes the screen and starts login.
        assertTrue(denied.isFinishing());
        assertEquals(ActivityStarter.LOGIN_ACTIVITY, shadowOf(denied).getNextStartedActivity().getAction());
    }
}
