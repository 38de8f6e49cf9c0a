package nl.ixmeno.inceptionmms.models;

/**
 * Document types as the API names them in the "type" field.
 */
public enum DocumentTypeEnum {
    HTML("html"),
    URL("url"),
    ATTACHED("attached"),
    FLOWCHART("flowchart"),
    UNKNOWN("unknown");

    private String key;

    private DocumentTypeEnum(final String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }

    /**
     * Matching ignores case. Null and unknown keys give UNKNOWN.
     */
    public static DocumentTypeEnum getTypeForString(String key) {
        for (DocumentTypeEnum e : DocumentTypeEnum.values()) {
            if (e.key().equalsIgnoreCase(key)) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
