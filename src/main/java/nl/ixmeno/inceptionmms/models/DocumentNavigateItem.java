package nl.ixmeno.inceptionmms.models;

import java.util.Date;

/**
 * One entry of a document list: enough to show the row and to open the document.
 */
public final class DocumentNavigateItem {
    private long id;
    private int version;
    private String title;
    private int childrenCount;
    private DocumentTypeEnum type;
    private Date date;
    private String url;
    private String leftTag;
    private String rightTag;

    public DocumentNavigateItem(long id, int version, String title, int childrenCount, DocumentTypeEnum type,
            String date, String url, String leftTag, String rightTag) {
        this.id = id;
        this.version = version;
        this.title = title;
        this.childrenCount = childrenCount;
        this.type = type;
        this.url = url;
        this.leftTag = leftTag;
        this.rightTag = rightTag;
        this.date = Announcement.parseDate(date);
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

    public int getChildrenCount() {
        return childrenCount;
    }

    public DocumentTypeEnum getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getLeftTag() {
        return leftTag;
    }

    public String getRightTag() {
        return rightTag;
    }

    public boolean isUrl() {
        return type == DocumentTypeEnum.URL;
    }

    /** Announcement's ISO form, so the stored form reads back the same. Null without a date. */
    public String getISODate() {
        return Announcement.formatISODate(date);
    }
}
