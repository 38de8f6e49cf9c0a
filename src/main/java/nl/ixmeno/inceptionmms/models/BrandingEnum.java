/*
 * Lists the branding settings as constants. Each pairs a lowercase key with the default string
 * used for that setting, and the key is what toString returns and what getTypeForString matches.
 * Defaults are plain strings that are not parsed here. Some are empty, and the two checkbox
 * entries hold two space-separated words.
 */
package nl.ixmeno.inceptionmms.models;

public enum BrandingEnum {
    NAME("name", "Inception MMS"),
    LOGO("logo", ""),
    ICON("icon", ""),
    HEADER_BACKGROUND_COLOR("header_background_color", "FFe0e0e0"),
    HEADER_TEXT_COLOR("header_text_color", "FF11a1d1"),    
    PRIMARY_TEXT_COLOR("primary_text_color", "FF000000"),        
    PRIMARY_BACKGROUND_COLOR("primary_background_color", "FFFFFFFF"),
    SIDEBAR_TITLE_BACKGROUND_COLOR("sidebar_title_background_color", "FF11A1D1"),
    SIDEBAR_TITLE_TEXT_COLOR("sidebar_title_text_color", "FFFFFFFF"),        
    SIDEBAR_BACKGROUND_COLOR("sidebar_background_color", "FF000000"),
    SIDEBAR_TEXT_COLOR("sidebar_text_color", "FFFFFFFF"),    
    SIDEBAR_SEPARATOR_COLOR("sidebar_separator_color", "FF333333"),
    SIDEBAR_LEVEL1_BACKGROUND_COLOR("sidebar_level1_background_color", "FF222222"),
    SIDEBAR_LEVEL1_TEXT_COLOR("sidebar_level1_text_color", "FFFFFFFF"),        
    SIDEBAR_LEVEL1_SEPARATOR_COLOR("sidebar_level1_separator_color", "FF555555"),    
    LIST_HEADER_TEXT_COLOR("list_header_text_color", "FF333333"),        
    LIST_HEADER_BACKGROUND_COLOR("list_header_background_color", "FFBFBFBF"),
    LIST_COUNT_TEXT_COLOR("list_count_text_color", "FFFFFFFF"),    
    LIST_COUNT_BACKGROUND_COLOR("list_count_background_color", "FF666666"),
    LIST_TAG1_TEXT_COLOR("list_tag1_text_color", "FF11A1D1"),
    LIST_TAG2_TEXT_COLOR("list_tag2_text_color", "FF11A1D1"),    
    LIST_TAP_ACTION_TEXT_COLOR("list_tap_action_text_color", "FF000000"),
    LIST_TAP_ACTION_BACKGROUND_COLOR("list_tap_action_background_color", "FF7CD8F4"),
    ICONPACK_HEADER_ICON("header_icon", "holo_light"),
    ICONPACK_HEADER_SEARCH_CANCEL("header_search_cancel", "holo_light"),
    ICONPACK_HEADER_BACK("header_back", "holo_light"),
    ICONPACK_HEADER_SEARCH("header_search", "holo_light"),
    ICONPACK_HEADER_METADATA("header_metadata", "holo_light"),
    ICONPACK_LIST("list_icon", "blue_dark"),
    ICONPACK_SIDEBAR_ABOUT("sidebar_about", "holo_dark"),
    ICONPACK_SIDEBAR_OFFLINE("sidebar_offline", "holo_dark"),
    ICONPACK_SIDEBAR_MOST_RECENT_DOCS("sidebar_most_recent_docs", "holo_dark"),
    ICONPACK_SIDEBAR_RECENTLY_PUBLISHED("sidebar_recently_published", "holo_dark"),
    ICONPACK_SIDEBAR_SETTINGS("sidebar_settings", "holo_dark"),
    ICONPACK_SIDEBAR_FAVORITES("sidebar_favorites", "holo_dark"),
    ICONPACK_SIDEBAR_MUST_READ("sidebar_must_read", "holo_dark"),
    ICONPACK_SIDEBAR_NAVIGATE("sidebar_navigate", "holo_dark"),
    ICONPACK_SIDEBAR_ANNOUNCEMENTS("sidebar_announcements", "holo_dark"),
    ICONPACK_SIDEBAR_LOGOUT("sidebar_logout", "holo_dark"),
    ICONPACK_SIDEBAR_TITLE("sidebar_title_icon", "holo_dark"),
    ICONPACK_SIDEBAR_LANGUAGE("sidebar_language", "holo_dark"),
    ICONPACK_SIDEBAR_METADATA("sidebar_metadata", "holo_dark"),    
    ICONPACK_LIST_CHECKBOX("list_checkbox", "orange_dark holo_light"),
    ICONPACK_SIDEBAR_CHECKBOX("sidebar_checkbox", "orange_dark holo_light");
    
    private String key;
    private String defaultValue;

    /**
     * The first parameter becomes key. key and defaultValue are assigned only here, so both are
     * fixed for each constant.
     */
    private BrandingEnum(final String value, final String defaultValue) {
        this.key = value;
        this.defaultValue = defaultValue;
    }

    public String key() {
        return key;
    }
    
    public String defaultValue() {
        return defaultValue;
    }
    
    /**
     * Returns the key, not the constant name, so BrandingEnum.valueOf cannot turn this result back
     * into a constant; getTypeForString does that instead.
     */
    @Override
    public String toString() {
        return key;
    }
    
    /**
     * A linear scan in declaration order with a case-insensitive compare, so "header_icon" and
     * "HEADER_ICON" both give ICONPACK_HEADER_ICON. An unknown key returns null, and so does a
     * null key, because equalsIgnoreCase(null) is false. All keys are distinct, so at most one
     * constant can match.
     */
    public static BrandingEnum getTypeForString(String key) {
        for(BrandingEnum e : BrandingEnum.values()) {
            if(e.key().equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null;
    }
    
}
