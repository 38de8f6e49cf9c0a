/*
 * Maps each setting to a fixed key string, returned by key(), and code that reads or writes a
 * setting goes by that string. Every constant here has its own distinct key.
 */
package nl.ixmeno.inceptionmms.models;

/**
 * Each constant holds the key under which InceptionPreferences stores that setting.
 */
public enum PreferencesEnum {
    TOKEN("token"),
    USERNAME("username"),
    SERVER_BASE_URL("server_base_url"),
    DEVICE("device"),
    DEVICE_TOKEN("device_token"),
    LANGUAGE("language"),
    AVAILABLE_LOCALS("available_locals"),
    OFFLINE_POLL_INTERVAL("offline_poll_interval"),
    VERSION("version"),
    HAS_NEWS("has_news"),
    HAS_READ_RECEIPTS("has_read_receipts"),
    HAS_RECENT_DOCUMENTS("has_recent_documents"),
    STARTPAGE("startpage"),
    CUSTOM_LOGO("custom_logo"),
    LAST_OFFLINE_REQUEST("last_offline_request"),
    ONLINE("online"),
    STORAGE_DIR("storage_dir");

    /**
     * Fixed per constant; the constructor is its only writer.
     */
    private String key;

    private PreferencesEnum(final String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
