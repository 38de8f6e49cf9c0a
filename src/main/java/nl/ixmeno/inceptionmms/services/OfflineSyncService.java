/*
 * Keeps a local copy of the documents marked for offline use in step with the server.
 * onHandleIntent waits up to five minutes for a connection and fetches the offline list through
 * DataManager. It lets removeUnused drop stored documents whose id and version no longer match
 * that list, then re-downloads each missing or outdated document. Before a document is stored,
 * processImageURLs downloads its images into a temporary folder and rewrites the img sources.
 * Attachments and flowchart images are downloaded next, with ensureInsideFolder keeping their
 * target paths inside the expected folder, and each item's ready flag records the outcome.
 */
package nl.ixmeno.inceptionmms.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.DataManager;
import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.StorageManager;
import nl.ixmeno.inceptionmms.models.Document;
import nl.ixmeno.inceptionmms.models.DocumentNavigateItem;
import nl.ixmeno.inceptionmms.models.FlowchartShape;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;
import nl.ixmeno.inceptionmms.utils.FileUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class OfflineSyncService extends IntentService {

    private static final String TAG = "OfflineSyncService";
    /**
     * This field is set in onHandleIntent before removeUnused runs, and removeUnused reads it, so
     * it must be assigned first.
     */
    private StorageManager storage;

    public OfflineSyncService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // check if we can start download
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();
        // The wait runs only when a network is reported but not connected; with no active network
        // reported, the whole sync is skipped.
        if (active_network!=null) {
            // The deadline is 300 000 ms ahead, checked after each pause of up to 30 seconds,
            // which gives about ten checks.
            long endTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5*60);

            while (active_network == null || !active_network.isConnected()) {
                synchronized (this) {
                    try {
                        if (endTime > System.currentTimeMillis()) {
                            Log.i(TAG, "Offline service waiting for Internet connection.");
                            wait(TimeUnit.SECONDS.toMillis(30));
                            active_network = connectivityManager.getActiveNetworkInfo();
                        } else {
                            Logger.getLogger(OfflineSyncService.class.getName()).log(Level.WARNING, "Offline service timedout waiting for Internet.");
                            this.stopSelf();
                            return;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt only cuts one pause short; the loop checks the network and
                        // the deadline again.
                        Logger.getLogger(OfflineSyncService.class.getName()).log(Level.INFO, "Offline service interrupted from wait status.");
                    }
                }
            }

            DataManager dataManager = new DataManager(getApplicationContext());
            this.storage = new StorageManager(getApplicationContext());
            ArrayList<DocumentNavigateItem> offlineNavigateItems = new ArrayList<>(dataManager.getOfflineDocumentsList());
            // Pruning runs before the download loop, so stale entries are removed before fresh
            // ones are added.
            this.removeUnused(offlineNavigateItems);

            for (DocumentNavigateItem offlineItem : offlineNavigateItems) {
                Log.i(TAG, String.format("Offline service is downloading a document with ID %s, and type %s.", offlineItem.getId(), offlineItem.getType()));
                DocumentNavigateItem storedItem = storage.getDocumentNavigateItem(offlineItem.getId());
                // Only new or version-changed items are fetched; an item whose stored version
                // matches is left untouched, whatever its ready flag says.
                if (storedItem == null || offlineItem.getVersion() != storedItem.getVersion()) {
                    Log.i(TAG, String.format("No offline document stored with ID %s or versions mismatch.", offlineItem.getId()));
                    Document doc = dataManager.getDocument(offlineItem.getId(), true, false);
                    // A null document skips the item, so it is neither stored nor marked ready.
                    if (doc != null) {
                        String tmpImagesPath = FileUtils.getTemporaryImagesPath(doc.getId(), ((InceptionApplication) getApplication())
                                .getApplicationExternalFilesDir().getAbsolutePath());
                        if (doc.isHtml()) {
                            String processedHtml = this.processImageURLs(doc.getHtmlContent(), tmpImagesPath);
                            doc.setHtmlContent(processedHtml);
                        } else if (doc.isFlowchart()) {
                            // Each flowchart shape carries its own HTML, so the images of every
                            // shape are localised separately.
                            for(FlowchartShape shape : doc.getFlowchartContent().getShapes()) {
                                String processedHtml = this.processImageURLs(shape.getHtmlContent(), tmpImagesPath);
                                shape.setHtmlContent(processedHtml);
                            }
                        }
                        // The old list item and document are deleted before the new ones are
                        // added, so a re-download replaces them rather than duplicating them.
                        // Storing happens before the file downloads, so the item exists even if
                        // those downloads fail.
                        storage.deleteDocumentListItem(offlineItem.getId());
                        storage.deleteDocument(doc.getId());
                        storage.addOfflineDocumentNavigateItem(offlineItem);
                        storage.addDocument(doc);
                        boolean isDownloaded;
                        try {
                            if (doc.isAttached()) {
                                String folder = ((InceptionApplication) getApplication()).getApplicationExternalFilesDir()
                                        .getAbsolutePath() + "/documents/";
                                String filePath = FileUtils.getDocumentDownloadFilePath(doc.getId(), doc.getAttachmentContent()
                                        .getFilename(), folder);
                                // Throws IOException when the resolved path leaves the documents
                                // folder; the catch below then marks the item not ready and
                                // nothing is downloaded.
                                ensureInsideFolder(filePath, folder);
                                // The stored token, or an empty string when none exists, is
                                // appended to the attachment URL as a query parameter.
                                isDownloaded = FileUtils.downloadFromUrl(new URL(doc.getAttachmentContent().getUrl()
                                        +"?token="+ InceptionApplication.getAppSettings().getPreference(PreferencesEnum.TOKEN, "")), filePath);
                                storage.setDocumentNavigateItemReady(doc.getId(), isDownloaded);
                            } else if (doc.isFlowchart()) {
                                String folder = ((InceptionApplication) getApplication()).getApplicationExternalFilesDir()
                                        .getAbsolutePath() + "/flowcharts/";
                                String filePath = FileUtils.getDocumentDownloadFilePath(doc.getId(), doc.getFlowchartContent()
                                        .getImageName(), folder);
                                ensureInsideFolder(filePath, folder);
                                Log.i(TAG, String.format("Downloading image for flowchart document. URL[%s]", filePath));

                                isDownloaded = FileUtils.downloadFromUrl(new URL(doc.getFlowchartContent().getImageUrl()), filePath);
                                storage.setDocumentNavigateItemReady(doc.getId(), isDownloaded);
                            } else {
                                // Plain HTML documents have no extra file, so they are ready as
                                // soon as they are stored.
                                storage.setDocumentNavigateItemReady(doc.getId(), true);
                            }
                        } catch (IOException ex) {
                            // This also covers malformed URLs and failed path checks, since
                            // MalformedURLException is an IOException; in every such case the item
                            // is marked not ready.
                            Logger.getLogger(OfflineSyncService.class.getName()).log(Level.SEVERE, "Could not download a document for offline usage.", ex);
                            storage.setDocumentNavigateItemReady(doc.getId(), false);
                        }
                    }
                }
            }
        }

        Log.i(TAG, "Offline service is finishing execution.");

    }

    /**
     * Compares canonical paths, which resolve . and .. segments. Example: folder /x/documents/ and
     * filePath /x/documents/../a.pdf give base /x/documents and target /x/a.pdf, which fails the
     * prefix test. Appending the separator also rejects a sibling such as /x/documents2/a.pdf, as
     * well as the folder itself.
     */
    private static void ensureInsideFolder(String filePath, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        if (!target.startsWith(base + File.separator)) {
            throw new IOException("File path is outside of folder " + folder + ": " + filePath);
        }
    }

    /**
     * Downloads every absolute img source into tmpImagesPath and points the tag at the bare file
     * name.
     */
    private String processImageURLs(String htmlText, String tmpImagesPath) {
        org.jsoup.nodes.Document document = Jsoup.parse(htmlText);
        Elements imgElements = document.select("img");
        for (Element imgItem : imgElements) {
            try {
                // Relative or empty src values throw MalformedURLException and are left unchanged.
                URL imageUrl = new URL(imgItem.attr("src"));
                String filePath = imageUrl.getFile();
                String[] name_parts = filePath.split("/");
                if (name_parts.length > 0) {
                    filePath = name_parts[name_parts.length - 1];
                }
                boolean isDownloaded = FileUtils.downloadFromUrl(imageUrl, tmpImagesPath + "/" + filePath);
                if(isDownloaded) {
                    // A failed download keeps the original remote src.
                    imgItem.attr("src", filePath);
                }
            } catch(MalformedURLException ex) {
                Logger.getLogger(OfflineSyncService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Jsoup wraps its input in a full html/head/body document, so the returned string is a
        // complete page even when the input was a fragment.
        return document.toString();
    }

    /**
     * A stored item survives only when some offline item has both the same id and the same
     * version; a version change alone is enough to remove it.
     */
    private void removeUnused(final ArrayList<DocumentNavigateItem> offlineDocuments) {
        // remove documents that are no longer needed in offline mode
        ArrayList<DocumentNavigateItem> storedItems = new ArrayList<>(storage.getDocumentNavigateItems(null));

        for (DocumentNavigateItem storedItem : storedItems) {
            boolean isFound = false;
            for(DocumentNavigateItem offlineItem : offlineDocuments) {
                if(storedItem.getId() == offlineItem.getId() && storedItem.getVersion() == offlineItem.getVersion()) {
                    isFound = true;
                    break;
                }
            }
            if(!isFound) {
                storage.removeOfflineDocument(storedItem.getId());
            }
        }
    }

}
