package nl.ixmeno.inceptionmms.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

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
        setDateFromString(date);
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

    /**
     * Same rules as Announcement: date only (10 characters), date plus hours and minutes (16) or
     * the full form. Null, empty or unparsable input leaves the date null.
     */
    private void setDateFromString(String stringDate) {
        if (stringDate == null || stringDate.isEmpty()) {
            date = null;
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (stringDate.length() == 10) {
                    stringDate = stringDate + " 00:00:00";
                } else if (stringDate.length() == 16) {
                    stringDate = stringDate + ":00";
                }
                date = sdf.parse(stringDate);
            } catch (ParseException ex) {
                date = null;
                Logger.getLogger(DocumentNavigateItem.class.getName()).log(Level.WARNING, "Invalid date format when parsing string.", ex);
            }
        }
    }

    /**
     * Uses the same pattern as parsing, so the stored form reads back the same. Null without a
     * date.
     */
    public String getISODate() {
        String stringDate = null;
        if (date != null) {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            stringDate = sdf.format(date);
        }
        return stringDate;
    }
}
