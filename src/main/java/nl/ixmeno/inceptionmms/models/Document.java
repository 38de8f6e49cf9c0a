/*
 * Holds one document's fields as given to a constructor, an ordered name-to-value metadata map
 * filled through addMetadataValue, and one content slot per document type that callers fill
 * through the setters after construction. The six-argument constructor leaves favoriteSupported
 * and the four state flags false. The ten-argument one delegates to it and then sets
 * favoriteSupported to true along with the given flags, so isFavoriteSupported tells which
 * constructor made the object. isHtml, isAttached and isFlowchart only compare the type, so they
 * say nothing about whether the matching content has been set.
 */
package nl.ixmeno.inceptionmms.models;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A document with its metadata and the content that belongs to its type: HTML, a URL, an attached
 * file or a flowchart. Favourite, system-link and read-receipt state is known only for documents
 * made with the longer constructor.
 */
public final class Document {
    private long id;
    private int version;
    private String title;
    private DocumentTypeEnum type;
    private int childCount;
    private String keywords;
    /**
     * Set only by the longer constructor; it tells callers whether favorite, systemLink,
     * readReceipt and read hold real values or only the default false.
     */
    private boolean favoriteSupported;
    private boolean favorite;
    private boolean systemLink;
    private boolean readReceipt;
    private boolean read;
    // Kept in the order the values were added.
    private Map<String, String> metadata = new LinkedHashMap<String, String>();
    private String htmlContent;
    private String urlContent;
    private Attachment attachmentContent;
    private Flowchart flowchartContent;

    public Document(long id, int version, String title, DocumentTypeEnum type, int childCount, String keywords) {
        this.id = id;
        this.version = version;
        this.title = title;
        this.type = type;
        this.childCount = childCount;
        this.keywords = keywords;
    }

    /**
     * Runs the short constructor first so the shared fields are set before the extra flags.
     */
    public Document(long id, int version, String title, DocumentTypeEnum type, int childCount, String keywords,
            boolean isFavorite, boolean isSystemLink, boolean hasReadReceipt, boolean hasRead) {
        this(id, version, title, type, childCount, keywords);
        this.favoriteSupported = true;
        this.favorite = isFavorite;
        this.systemLink = isSystemLink;
        this.readReceipt = hasReadReceipt;
        this.read = hasRead;
    }

    public long getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public DocumentTypeEnum getType() {
        return type;
    }

    public int getChildCount() {
        return childCount;
    }

    public String getKeywords() {
        return keywords;
    }

    public boolean isFavoriteSupported() {
        return favoriteSupported;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isSystemLink() {
        return systemLink;
    }

    public boolean hasReadReceipt() {
        return readReceipt;
    }

    public boolean hasRead() {
        return read;
    }

    /**
     * A repeated name replaces the earlier value but keeps the position where that name was first
     * added.
     */
    public void addMetadataValue(String name, String value) {
        metadata.put(name, value);
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in this document.
     */
    public Map<String, String> getMetadata() {
        return metadata;
    }

    public boolean isHtml() {
        return type == DocumentTypeEnum.HTML;
    }

    public boolean isAttached() {
        return type == DocumentTypeEnum.ATTACHED;
    }

    public boolean isFlowchart() {
        return type == DocumentTypeEnum.FLOWCHART;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setUrlContent(String urlContent) {
        this.urlContent = urlContent;
    }

    public Attachment getAttachmentContent() {
        return attachmentContent;
    }

    public void setAttachmentContent(Attachment attachmentContent) {
        this.attachmentContent = attachmentContent;
    }

    public Flowchart getFlowchartContent() {
        return flowchartContent;
    }

    public void setFlowchartContent(Flowchart flowchartContent) {
        this.flowchartContent = flowchartContent;
    }
}
