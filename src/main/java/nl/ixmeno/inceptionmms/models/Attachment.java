/*
 * An immutable holder for an attachment's filename, description and url, all set once in the
 * constructor.
 */
package nl.ixmeno.inceptionmms.models;

public final class Attachment
{    
    private String filename;
    private String description;
    private String url;
        
    public Attachment(String filename, String description, String url)    
    {
        this.filename = filename;
        this.description = description;
        this.url = url;
    }

    public String getFilename()
    {
        return filename;
    }

    public String getDescription()
    {
        return description;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    /**
     * Each field adds to the hash, with null counted as 0. equals compares the same three fields
     * null-safely, so two attachments with equal fields always produce the same hash.
     */
    @Override
    public int hashCode() {
        int prime = 89;
        int hash = 7;
        hash = hash * prime + (filename != null ? filename.hashCode() : 0);
        hash = hash * prime + (description != null ? description.hashCode() : 0);
        hash = hash * prime + (url != null ? url.hashCode() : 0);
        return hash;
    }
    
    @Override
    public boolean equals(final Object other)
    {
        if (other == null) {
            return false;
        }
        // Compares exact classes; because Attachment is final, this rejects only objects of other
        // types.
        if (getClass() != other.getClass()) {
            return false;
        }
        
        final Attachment attachment = (Attachment) other;
        if ((this.filename == null) ? attachment.filename != null : !this.filename.equals(attachment.filename)) {
            return false;
        }
        if ((this.description == null) ? attachment.description != null : !this.description.equals(attachment.description)) {
            return false;
        }
        if ((this.url == null) ? attachment.url != null : !this.url.equals(attachment.url)) {
            return false;
        }
        return true;       
    }
}
