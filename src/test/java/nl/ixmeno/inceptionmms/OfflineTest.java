/*
 * Tests the offline side under Robolectric: the sync service that copies offered documents and
 * their files into local storage, the StorageManager queries over what it stored, the announcement
 * fallback, the offline screens, and the offline-mode proposal. The class inherits server from
 * SignedInTest, and a new StorageManager is opened in openStorage before each test. Several tests
 * stop the server partway through so that later steps must rely on stored data. sync runs the
 * service until it stops itself, so most tests sync first and then read storage or launch screens.
 * Downloaded files are checked under the application's external files directory.
 */
package nl.ixmeno.inceptionmms;

import static nl.ixmeno.inceptionmms.TestSupport.context;
import static nl.ixmeno.inceptionmms.TestSupport.launch;
import static nl.ixmeno.inceptionmms.TestSupport.next;
import static nl.ixmeno.inceptionmms.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nl.ixmeno.inceptionmms.activities.LiveOfflineActivity;
import nl.ixmeno.inceptionmms.models.Announcement;
import nl.ixmeno.inceptionmms.models.Attachment;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.models.DocumentNavigateItem;
import nl.ixmeno.inceptionmms.models.DocumentTypeEnum;
import nl.ixmeno.inceptionmms.services.OfflineSyncService;
import nl.ixmeno.inceptionmms.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Offline sync, offline lists and reading, and the offline-mode proposal. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends SignedInTest {

    /**
     * Built on the application context before each test and used to read what the sync and the
     * screens have stored.
     */
    private StorageManager storage;

    @Before
    public void openStorage() {
        storage = new StorageManager(context());
    }

    /** Runs the sync service as an activity's offlineSync starts it. */
    private void sync() {
        ServiceController<OfflineSyncService> service = Robolectric.buildService(OfflineSyncService.class).create();
        service.startCommand(0, 1);
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Root of the downloaded files; the tests build a path per document kind under it.
     */
    private static String appFiles() {
        return ((InceptionApplication) context()).getApplicationExternalFilesDir().getAbsolutePath();
    }

    /**
     * Lists the ids of stored navigate items in the order storage returns them. Null means no
     * filter, and other text is a search. Tests compare whole lists, so the order is part of what
     * they check.
     */
    private List<Long> storedIds(String filter) {
        List<Long> ids = new ArrayList<>();
        for (DocumentNavigateItem item : storage.getDocumentNavigateItems(filter)) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Offered documents stored with their files; changed ones fetched again, others removed. */
    @Test
    public void syncStoresOfferedDocumentsAndDropsOthers() throws Exception {
        // Seeds a ready item with id 22 before syncing. No document 22 remains afterwards, which
        // shows that items not offered are removed.
        storage.addOfflineDocumentNavigateItem(new DocumentNavigateItem(22, 4, "Quality policy", 0,
                DocumentTypeEnum.HTML, "2026-12-12", "", "", ""));
        storage.setDocumentNavigateItemReady(22, true);
        sync();

        // The three kinds keep their files in different places: HTML images under docN/htmlimages,
        // attachments under documents/docN, and flowcharts under flowcharts/docN.
        assertEquals(List.of(13L, 12L, 11L), storedIds(null));
        Document html = storage.getDocument(11);
        // The stored HTML points at a relative diagram.png, which the sync saved beside the
        // document so the page reads offline.
        assertTrue(html.getHtmlContent().contains("src=\"diagram.png\""));
        assertTrue(new File(appFiles() + "/doc11/htmlimages/diagram.png").length() > 0);
        assertTrue(new File(appFiles() + "/documents/doc12/pump-manual.pdf").length() > 0);
        assertTrue(new File(appFiles() + "/flowcharts/doc13/flowchart.png").length() > 0);
        assertEquals(2, storage.getDocument(13).getFlowchartContent().getShapes().size());
        assertNull(storage.getDocument(22));

        // A stored version that differs from the offered one is fetched again.
        storage.setDocumentNavigateItemReady(11, false);
        // Items marked not ready are left out of the listing, so 11 drops out until the next sync
        // fetches it again, this time as version 3.
        assertEquals(List.of(13L, 12L), storedIds(null));
        sync();
        assertEquals(3, storage.getDocumentNavigateItem(11).getVersion());

        // A download that fails leaves no file that the attachment screen would take as stored.
        String missing = appFiles() + "/documents/doc12/missing.pdf";
        // downloadFromUrl reports a failed download by returning false, and the target path is
        // then checked to be absent.
        assertFalse(FileUtils.downloadFromUrl(new URL(server.getBaseUrl() + "/files/missing.pdf"), missing));
        assertFalse(new File(missing).exists());
    }

    /** A sync started while the network is still connecting goes on once it has connected. */
    @Test
    public void syncWaitsForTheNetworkToConnect() {
        // The shadow lets the test set the active network. A CONNECTING state makes the service
        // wait rather than sync.
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        ServiceController<OfflineSyncService> service = Robolectric.buildService(OfflineSyncService.class).create();
        service.startCommand(0, 1);
        // The test polls for the log line so the network is switched only once the service is
        // waiting. Switching it earlier would let the sync run without ever testing the wait.
        waitUntil(() -> ShadowLog.getLogsForTag("OfflineSyncService").stream()
                .anyMatch(log -> log.msg.equals("Offline service waiting for Internet connection.")));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wakes the service's 30-second wait early.
        waitUntil(() -> {
            // notifyAll needs the monitor of the service instance, hence the synchronized block.
            // The call is repeated on every poll because a single call could come before the
            // service enters its wait.
            synchronized (service.get()) {
                service.get().notifyAll();
            }
            return shadowOf(service.get()).isStoppedBySelf();
        });
        // Once woken on a connected network, the sync runs fully and stores the same three items
        // as a normal sync.
        assertEquals(List.of(13L, 12L, 11L), storedIds(null));
    }

    @Test
    public void storageReplacesChangedVersionsAndAnnouncements() {
        // refreshDocument keeps the stored copy when the version is unchanged (1 then 1 keeps
        // a.pdf) and replaces it when the version differs (2 brings c.pdf), whatever the
        // attachment holds.
        Document first = new Document(30, 1, "Manual", DocumentTypeEnum.ATTACHED, 0, "");
        first.setAttachmentContent(new Attachment("a.pdf", "", "u1"));
        storage.refreshDocument(first);
        Document same = new Document(30, 1, "Manual", DocumentTypeEnum.ATTACHED, 0, "");
        same.setAttachmentContent(new Attachment("b.pdf", "", "u2"));
        storage.refreshDocument(same);
        assertEquals("a.pdf", storage.getDocument(30).getAttachmentContent().getFilename());
        Document changed = new Document(30, 2, "Manual", DocumentTypeEnum.ATTACHED, 0, "");
        changed.setAttachmentContent(new Attachment("c.pdf", "", "u3"));
        storage.refreshDocument(changed);
        assertEquals("c.pdf", storage.getDocument(30).getAttachmentContent().getFilename());

        // Each successful call replaces the saved announcements; a failed one falls back to them.
        DataManager manager = new DataManager(context());
        // Calling twice before the server stops means a store that appended rather than replaced
        // would hold more than the three announcements checked below.
        manager.getAnnouncements();
        manager.getAnnouncements();
        server.stop();
        List<Announcement> fallback = manager.getAnnouncements();
        assertEquals(3, fallback.size());
        assertEquals("Plant closed on Friday", fallback.get(0).getTitle());
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview_home);
    }

    /** The offline lists, keyword and title search, and a stored document read offline. */
    @Test
    public void offlineListsSearchAndReading() {
        // Sync first so the offline list has three items. The main screen's offline menu entry
        // opens LiveOfflineActivity, which is taken back through next.
        sync();
        Activity main = launch(new Intent(ActivityStarter.INCEPTION_MAIN_ACTIVITY));
        main.findViewById(R.id.left_menu_offline_option).performClick();
        LiveOfflineActivity live = next(main);
        assertEquals(3, list(live).getAdapter().getCount());

        // The search opens a new offline screen by intent. The test launches that intent after
        // stopping the server, so its results must come from storage.
        live.findViewById(R.id.actionbar_search_show).performClick();
        EditText field = (EditText) live.findViewById(R.id.actionbar_search_text);
        field.setText("pump");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(live).getNextStartedActivity();
        assertEquals(ActivityStarter.OFFLINE_ACTIVITY, search.getAction());
        server.stop();
        Activity found = launch(search);
        assertEquals(1, list(found).getAdapter().getCount());
        // A filter of flow matches item 13 alone.
        assertEquals(List.of(13L), storedIds("flow"));
        // A search text that is no valid full-text query falls back to the titles.
        assertEquals(List.of(), storedIds("\"pump"));

        // The single result row is clicked at position 0. It opens an attachment screen whose
        // download text shows the stored file name pump-manual.pdf.
        ListView results = list(found);
        View row = results.getChildAt(0);
        results.performItemClick(row, 0, 0);
        Activity attached = next(found);
        assertEquals("pump-manual.pdf", ((TextView) attached.findViewById(R.id.document_download_text)).getText().toString());

        // Document 11 is opened from an intent by id and title. Its WebView is found by the id
        // 256, and the shadow returns the data last loaded into it.
        Activity html = launch(new Intent(ActivityStarter.HTML_DOCUMENT_DETAILS_ACTIVITY).putExtra("id", 11L).putExtra("title", "Safety"));
        WebView view = (WebView) html.findViewById(256);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Wear a helmet"));

        // Protocol-relative sources get https once each, however often they stand in the page.
        Document page = new Document(40, 1, "Page", DocumentTypeEnum.HTML, 0, "");
        // Both img tags carry the same source, so handling only one match, or prefixing one twice,
        // would break the expected string.
        page.setHtmlContent("<img src=\"//cdn.example.org/a.png\"><img src=\"//cdn.example.org/a.png\">");
        // Added straight to storage without a sync, so the screen reads id 40 from storage alone.
        storage.addDocument(page);
        Activity shown = launch(new Intent(ActivityStarter.HTML_DOCUMENT_DETAILS_ACTIVITY).putExtra("id", 40L).putExtra("title", "Page"));
        String data = shadowOf((WebView) shown.findViewById(256)).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("<img src=\"https://cdn.example.org/a.png\"><img src=\"https://cdn.example.org/a.png\">"));
    }

    /** When the server stops answering, the offline mode is proposed; yes opens it. */
    @Test
    public void lostConnectionProposesOfflineMode() {
        // The server is stopped before the main screen loads, so its first request fails and the
        // proposal dialog is already showing when launch returns.
        server.stop();
        Activity main = launch(new Intent(ActivityStarter.INCEPTION_MAIN_ACTIVITY).putExtra("list", 2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Pressing yes closes the main screen and starts the offline screen. The wait lets the
        // work started by the click finish before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitForTasks();
        assertTrue(main.isFinishing());
        assertEquals(ActivityStarter.OFFLINE_ACTIVITY, shadowOf(main).getNextStartedActivity().getAction());
    }
}
