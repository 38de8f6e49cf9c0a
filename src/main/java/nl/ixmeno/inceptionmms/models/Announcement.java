/*
 * Holds one announcement whose date is stored as a Date parsed from text, and provides the shared
 * date parsing and formatting helpers that DocumentNavigateItem also calls. equals and hashCode
 * use id, date, title and description. tag and unread take no part, so two announcements that
 * differ only in those fields compare equal.
 */
package nl.ixmeno.inceptionmms.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Announcement {
	private long id;
    private Date date;
	private String title;
	private String description;
	private String tag;
	private Boolean unread;
	
	public Announcement(long id, String date, String title, String description, String tag, Boolean unread) {
	    this.id = id;
		this.title = title;
		this.description = description;
		this.tag = tag;
		setDateFromString(date);
		this.unread = unread;
	}
	
	public long getId() {
	    return id;
	}

	public Date getDate() {
        return date;
    }
	
	public String getTitle() {
	    return title;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns null when there is no date. The month name follows the default locale, and HH is a
	 * 24-hour clock, so 13:05 prints as 13:05.
	 */
	public final String getFormattedDate() {
	    String stringDate = null;
	    if(date != null) {
	        // A new formatter is made on each call, so no formatter state is shared between calls
	        // or threads.
	        stringDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(date);
	    }
	    return stringDate;
	}
	
	public final void setDateFromString(String stringDate) {
	    date = parseDate(stringDate);
	}

	/** The rules of setDateFromString; DocumentNavigateItem parses its dates with them too. */
	static Date parseDate(String stringDate) {
	    Date date;
	    if(stringDate == null || stringDate.isEmpty()) {
	        date = null;
	    } else {
	        try {
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            // Short inputs are padded to the full pattern: a 10-character date-only string
	            // gets midnight appended, and a 16-character date-and-minute string gets zero
	            // seconds. A string of any other length is parsed as given.
	            if(stringDate.length() == 10) {
	                stringDate = stringDate + " 00:00:00";
	            } else if(stringDate.length() == 16) {
                    stringDate = stringDate + ":00";
                }
	            date = sdf.parse(stringDate);
            }
            catch (ParseException ex) {
                date = null;
                Logger.getLogger(Announcement.class.getName()).log(Level.WARNING, "Invalid date format when parsing string.", ex);
            }
	    }
	    return date;
	}
	
	public final String getISODate() {
	    return formatISODate(date);
	}

	/** The form of getISODate, for DocumentNavigateItem too. */
	static String formatISODate(Date date) {
	    String stringDate = null;
	    if(date != null) {
	        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        stringDate = sdf.format(date);
        }
        return stringDate;
	}

    @Override
    public int hashCode() {
        int prime = 71;
        int hash = 5;
        // Folds the upper and lower 32 bits of the long id together, as Long.hashCode does, so the
        // high bits of the id also affect the hash.
        hash = hash * prime + (int) (id ^ (id >>> 32));
        hash = hash * prime + ((date == null) ? 0 : date.hashCode());
        hash = hash * prime + ((title == null) ? 0 : title.hashCode());
        hash = hash * prime + ((description == null) ? 0 : description.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        Announcement ann = (Announcement) other;
        if(this.id != ann.id)
            return false;
        // The reference check covers the case where both dates are null. After it, a null on this
        // side alone means the objects are unequal.
        if(this.date != ann.date && (this.date == null || !this.date.equals(ann.date)))
            return false;
        if((this.title == null) ? ann.title != null : !this.title.equals(ann.title))
            return false;
        if((this.description == null) ? ann.description != null : !this.description.equals(ann.description))
            return false;

        return true;
    }

    public String getTag() {
        return tag;
    }

    public Boolean getUnread() {
        return unread;
    }	
}
