package nl.ixmeno.inceptionmms;

public final class R {

    public static final class attr {

        public static final int buttonSize = 2130771968;
        public static final int circleCrop = 2130771969;
        public static final int colorScheme = 2130771970;
        public static final int font = 2130771971;
        public static final int fontProviderAuthority = 2130771972;
        public static final int fontProviderCerts = 2130771973;
        public static final int fontProviderFetchStrategy = 2130771974;
        public static final int fontProviderFetchTimeout = 2130771975;
        public static final int fontProviderPackage = 2130771976;
        public static final int fontProviderQuery = 2130771977;
        public static final int fontStyle = 2130771978;
        public static final int fontWeight = 2130771979;
        public static final int imageAspectRatio = 2130771980;
        public static final int imageAspectRatioAdjust = 2130771981;
        public static final int scopeUris = 2130771982;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2130837504;
    }

    public static final class color {

        public static final int blue = 2130903040;
        public static final int borderGrey = 2130903041;
        public static final int common_google_signin_btn_text_dark = 2130903042;
        public static final int common_google_signin_btn_text_dark_default = 2130903043;
        public static final int common_google_signin_btn_text_dark_disabled = 2130903044;
        public static final int common_google_signin_btn_text_dark_focused = 2130903045;
        public static final int common_google_signin_btn_text_dark_pressed = 2130903046;
        public static final int common_google_signin_btn_text_light = 2130903047;
        public static final int common_google_signin_btn_text_light_default = 2130903048;
        public static final int common_google_signin_btn_text_light_disabled = 2130903049;
        public static final int common_google_signin_btn_text_light_focused = 2130903050;
        public static final int common_google_signin_btn_text_light_pressed = 2130903051;
        public static final int common_google_signin_btn_tint = 2130903052;
        public static final int dark = 2130903053;
        public static final int grey = 2130903054;
        public static final int lightGrey = 2130903055;
        public static final int lightGrey2 = 2130903056;
        public static final int notification_action_color_filter = 2130903057;
        public static final int notification_icon_bg_color = 2130903058;
        public static final int notification_material_background_media_default_color = 2130903059;
        public static final int primary_text_default_material_dark = 2130903060;
        public static final int ripple_material_light = 2130903061;
        public static final int secondary_text_default_material_dark = 2130903062;
        public static final int secondary_text_default_material_light = 2130903063;
        public static final int white = 2130903064;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2130968576;
        public static final int compat_button_inset_vertical_material = 2130968577;
        public static final int compat_button_padding_horizontal_material = 2130968578;
        public static final int compat_button_padding_vertical_material = 2130968579;
        public static final int compat_control_corner_material = 2130968580;
        public static final int header_blueLine_height = 2130968581;
        public static final int header_count_corner_radius = 2130968582;
        public static final int header_list_padding_bottom = 2130968583;
        public static final int header_list_padding_left = 2130968584;
        public static final int header_list_padding_right = 2130968585;
        public static final int header_list_padding_top = 2130968586;
        public static final int iconSizeHeader_height = 2130968587;
        public static final int iconSizeHeader_width = 2130968588;
        public static final int iconSizeListArrow_height = 2130968589;
        public static final int iconSizeListArrow_width = 2130968590;
        public static final int iconSizeNormal_height = 2130968591;
        public static final int iconSizeNormal_width = 2130968592;
        public static final int list_padding = 2130968593;
        public static final int menuSizeNormal_height = 2130968594;
        public static final int menuSizeTop_height = 2130968595;
        public static final int notification_action_icon_size = 2130968596;
        public static final int notification_action_text_size = 2130968597;
        public static final int notification_big_circle_margin = 2130968598;
        public static final int notification_content_margin_start = 2130968599;
        public static final int notification_large_icon_height = 2130968600;
        public static final int notification_large_icon_width = 2130968601;
        public static final int notification_main_column_padding_top = 2130968602;
        public static final int notification_media_narrow_margin = 2130968603;
        public static final int notification_right_icon_size = 2130968604;
        public static final int notification_right_side_padding_top = 2130968605;
        public static final int notification_small_icon_background_padding = 2130968606;
        public static final int notification_small_icon_size_as_large = 2130968607;
        public static final int notification_subtext_size = 2130968608;
        public static final int notification_top_pad = 2130968609;
        public static final int notification_top_pad_large_text = 2130968610;
        public static final int shadow_width = 2130968611;
        public static final int slidingmenu_offset = 2130968612;
        public static final int textSizeBig = 2130968613;
        public static final int textSizeBig1 = 2130968614;
        public static final int textSizeMedium = 2130968615;
        public static final int textSizeNormal = 2130968616;
        public static final int textSizeSmall = 2130968617;
    }

    public static final class drawable {

        public static final int border_bottom_document_header = 2131034112;
        public static final int border_bottom_grey = 2131034113;
        public static final int border_bottom_light_dark = 2131034114;
        public static final int box_search_result = 2131034115;
        public static final int button = 2131034116;
        public static final int button_download_binary_document = 2131034117;
        public static final int button_grey = 2131034118;
        public static final int button_no_background = 2131034119;
        public static final int button_no_border = 2131034120;
        public static final int common_full_open_on_phone = 2131034121;
        public static final int common_google_signin_btn_icon_dark = 2131034122;
        public static final int common_google_signin_btn_icon_dark_focused = 2131034123;
        public static final int common_google_signin_btn_icon_dark_normal = 2131034124;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131034125;
        public static final int common_google_signin_btn_icon_disabled = 2131034126;
        public static final int common_google_signin_btn_icon_light = 2131034127;
        public static final int common_google_signin_btn_icon_light_focused = 2131034128;
        public static final int common_google_signin_btn_icon_light_normal = 2131034129;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131034130;
        public static final int common_google_signin_btn_text_dark = 2131034131;
        public static final int common_google_signin_btn_text_dark_focused = 2131034132;
        public static final int common_google_signin_btn_text_dark_normal = 2131034133;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131034134;
        public static final int common_google_signin_btn_text_disabled = 2131034135;
        public static final int common_google_signin_btn_text_light = 2131034136;
        public static final int common_google_signin_btn_text_light_focused = 2131034137;
        public static final int common_google_signin_btn_text_light_normal = 2131034138;
        public static final int common_google_signin_btn_text_light_normal_background = 2131034139;
        public static final int excel = 2131034140;
        public static final int generic = 2131034141;
        public static final int googleg_disabled_color_18 = 2131034142;
        public static final int googleg_standard_color_18 = 2131034143;
        public static final int gradient = 2131034144;
        public static final int gradient_horizontal = 2131034145;
        public static final int ic_launcher = 2131034146;
        public static final int logo = 2131034147;
        public static final int menu_bottom_gradient_unselected = 2131034148;
        public static final int notification_action_background = 2131034149;
        public static final int notification_bg = 2131034150;
        public static final int notification_bg_low = 2131034151;
        public static final int notification_bg_low_normal = 2131034152;
        public static final int notification_bg_low_pressed = 2131034153;
        public static final int notification_bg_normal = 2131034154;
        public static final int notification_bg_normal_pressed = 2131034155;
        public static final int notification_icon_background = 2131034156;
        public static final int notification_template_icon_bg = 2131034157;
        public static final int notification_template_icon_low_bg = 2131034158;
        public static final int notification_tile_bg = 2131034159;
        public static final int notify_panel_notification_icon_bg = 2131034160;
        public static final int pdf = 2131034161;
        public static final int shadow_menu_left = 2131034162;
        public static final int shadow_menu_right = 2131034163;
        public static final int tap = 2131034164;
        public static final int word = 2131034165;
    }

    public static final class id {

        public static final int about_address_text_view = 2131099648;
        public static final int about_contact_email_text_view = 2131099649;
        public static final int about_contact_fax_text_view = 2131099650;
        public static final int about_contact_phone_text_view = 2131099651;
        public static final int about_contact_text_view = 2131099652;
        public static final int about_contact_version_label = 2131099653;
        public static final int about_contact_website_text_view = 2131099654;
        public static final int about_email2_text_view = 2131099655;
        public static final int about_email_text_view = 2131099656;
        public static final int about_fax_text_view = 2131099657;
        public static final int about_helpdesk_email_text_view = 2131099658;
        public static final int about_helpdesk_phone = 2131099659;
        public static final int about_phone2_text_view = 2131099660;
        public static final int about_phone_text_view = 2131099661;
        public static final int about_website_text_view = 2131099662;
        public static final int action0 = 2131099663;
        public static final int action_container = 2131099664;
        public static final int action_divider = 2131099665;
        public static final int action_image = 2131099666;
        public static final int action_text = 2131099667;
        public static final int actionbar_container = 2131099668;
        public static final int actionbar_navigation = 2131099669;
        public static final int actionbar_options_menu = 2131099670;
        public static final int actionbar_search_clear = 2131099671;
        public static final int actionbar_search_show = 2131099672;
        public static final int actionbar_search_text = 2131099673;
        public static final int actionbar_title = 2131099674;
        public static final int actions = 2131099675;
        public static final int adjust_height = 2131099676;
        public static final int adjust_width = 2131099677;
        public static final int announcement_details_content = 2131099678;
        public static final int announcement_details_loading = 2131099679;
        public static final int announcement_html_content = 2131099680;
        public static final int app_version = 2131099681;
        public static final int arrow_image = 2131099682;
        public static final int async = 2131099683;
        public static final int auto = 2131099684;
        public static final int blocking = 2131099685;
        public static final int box_languageSelectList = 2131099686;
        public static final int cancel_action = 2131099687;
        public static final int chronometer = 2131099688;
        public static final int container = 2131099689;
        public static final int dark = 2131099690;
        public static final int data_container = 2131099691;
        public static final int data_loading = 2131099692;
        public static final int date_textview = 2131099693;
        public static final int document_download_container = 2131099694;
        public static final int document_download_description = 2131099695;
        public static final int document_download_image = 2131099696;
        public static final int document_download_text = 2131099697;
        public static final int document_header_title = 2131099698;
        public static final int document_list_fragment_main = 2131099699;
        public static final int document_metadata_table_container = 2131099700;
        public static final int end_padder = 2131099701;
        public static final int flowchart = 2131099702;
        public static final int flowchart_node_content = 2131099703;
        public static final int flowchart_objective_content = 2131099704;
        public static final int forever = 2131099705;
        public static final int header_element_line = 2131099706;
        public static final int header_gradient = 2131099707;
        public static final int html_content_view = 2131099708;
        public static final int icon = 2131099709;
        public static final int icon_group = 2131099710;
        public static final int icon_only = 2131099711;
        public static final int info = 2131099712;
        public static final int italic = 2131099713;
        public static final int lang_settings_dutch_text_view = 2131099714;
        public static final int lang_settings_english_text_view = 2131099715;
        public static final int lang_settings_french_text_view = 2131099716;
        public static final int lang_settings_germain_text_view = 2131099717;
        public static final int lang_settings_spanish_text_view = 2131099718;
        public static final int left_menu_header_layout = 2131099719;
        public static final int left_menu_header_line = 2131099720;
        public static final int left_menu_header_text = 2131099721;
        public static final int left_menu_offline_option = 2131099722;
        public static final int light = 2131099723;
        public static final int line1 = 2131099724;
        public static final int line3 = 2131099725;
        public static final int list_header_title = 2131099726;
        public static final int listview_home = 2131099727;
        public static final int loading = 2131099728;
        public static final int loading_home_communications = 2131099729;
        public static final int login = 2131099730;
        public static final int login_form = 2131099731;
        public static final int login_logo = 2131099732;
        public static final int login_status = 2131099733;
        public static final int login_status_message = 2131099734;
        public static final int media_actions = 2131099735;
        public static final int menu_forgot_password = 2131099736;
        public static final int menu_metadata = 2131099737;
        public static final int menu_search = 2131099738;
        public static final int menu_slider_about = 2131099739;
        public static final int menu_slider_announcements = 2131099740;
        public static final int menu_slider_favorite = 2131099741;
        public static final int menu_slider_language = 2131099742;
        public static final int menu_slider_logout = 2131099743;
        public static final int menu_slider_most_recent = 2131099744;
        public static final int menu_slider_must_read = 2131099745;
        public static final int menu_slider_navigate = 2131099746;
        public static final int menu_slider_navigate_root_content = 2131099747;
        public static final int menu_slider_recently_published = 2131099748;
        public static final int menu_slider_right_details = 2131099749;
        public static final int menu_slider_right_details_checkbox = 2131099750;
        public static final int menu_slider_right_favorite = 2131099751;
        public static final int menu_slider_right_favorite_checkbox = 2131099752;
        public static final int menu_slider_right_flowchart = 2131099753;
        public static final int menu_slider_right_flowchart_checkbox = 2131099754;
        public static final int menu_slider_right_metadata = 2131099755;
        public static final int menu_slider_right_metadata_checkbox = 2131099756;
        public static final int menu_slider_right_objective = 2131099757;
        public static final int menu_slider_right_objective_checkbox = 2131099758;
        public static final int menu_slider_settings = 2131099759;
        public static final int must_read = 2131099760;
        public static final int must_read_title = 2131099761;
        public static final int none = 2131099762;
        public static final int normal = 2131099763;
        public static final int notification_background = 2131099764;
        public static final int notification_main_column = 2131099765;
        public static final int notification_main_column_container = 2131099766;
        public static final int open_document_button = 2131099767;
        public static final int password = 2131099768;
        public static final int privacy_policy = 2131099769;
        public static final int progressbar = 2131099770;
        public static final int results_view = 2131099771;
        public static final int righ_menu_header_text = 2131099772;
        public static final int right_icon = 2131099773;
        public static final int right_menu_header_layout = 2131099774;
        public static final int right_menu_header_line = 2131099775;
        public static final int right_menu_header_text = 2131099776;
        public static final int right_side = 2131099777;
        public static final int search_results_count = 2131099778;
        public static final int selectLanguageBtn_Dutch = 2131099779;
        public static final int selectLanguageBtn_Dutch_Line = 2131099780;
        public static final int selectLanguageBtn_English = 2131099781;
        public static final int selectLanguageBtn_English_Line = 2131099782;
        public static final int selectLanguageBtn_French = 2131099783;
        public static final int selectLanguageBtn_French_Line = 2131099784;
        public static final int selectLanguageBtn_German = 2131099785;
        public static final int selectLanguageBtn_German_Line = 2131099786;
        public static final int selectLanguageBtn_Spanish = 2131099787;
        public static final int selectLanguageBtn_Spanish_Line = 2131099788;
        public static final int selectLanguageCheckbox_Dutch = 2131099789;
        public static final int selectLanguageCheckbox_English = 2131099790;
        public static final int selectLanguageCheckbox_French = 2131099791;
        public static final int selectLanguageCheckbox_German = 2131099792;
        public static final int selectLanguageCheckbox_Spanish = 2131099793;
        public static final int server_url = 2131099794;
        public static final int sidebar_icon_about = 2131099795;
        public static final int sidebar_icon_announcements = 2131099796;
        public static final int sidebar_icon_favorites = 2131099797;
        public static final int sidebar_icon_header = 2131099798;
        public static final int sidebar_icon_language = 2131099799;
        public static final int sidebar_icon_logout = 2131099800;
        public static final int sidebar_icon_most_recent = 2131099801;
        public static final int sidebar_icon_must_read = 2131099802;
        public static final int sidebar_icon_navigate = 2131099803;
        public static final int sidebar_icon_recently_published = 2131099804;
        public static final int sidebar_icon_settings = 2131099805;
        public static final int sidebar_icon_title_right_doc = 2131099806;
        public static final int sidebar_icon_title_right_flow = 2131099807;
        public static final int sidebar_offline_icon = 2131099808;
        public static final int sign_in_button = 2131099809;
        public static final int sliding_menu_left_navigate_root = 2131099810;
        public static final int sliding_menu_left_navigate_root_text = 2131099811;
        public static final int standard = 2131099812;
        public static final int status_bar_latest_event_content = 2131099813;
        public static final int tag1 = 2131099814;
        public static final int tag2 = 2131099815;
        public static final int tag_textview = 2131099816;
        public static final int text = 2131099817;
        public static final int text2 = 2131099818;
        public static final int time = 2131099819;
        public static final int title = 2131099820;
        public static final int title_textview = 2131099821;
        public static final int username = 2131099822;
        public static final int webview = 2131099823;
        public static final int wide = 2131099824;
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 2131165184;
        public static final int google_play_services_version = 2131165185;
        public static final int num_cols = 2131165186;
        public static final int status_bar_notification_info_maxnum = 2131165187;
    }

    public static final class layout {

        public static final int about_activity = 2131230720;
        public static final int action_bar_custom = 2131230721;
        public static final int announcement_activity = 2131230722;
        public static final int attachment_details_activity = 2131230723;
        public static final int document_footer = 2131230724;
        public static final int document_header = 2131230725;
        public static final int document_list_fragment = 2131230726;
        public static final int document_metadata_activity = 2131230727;
        public static final int document_url_activity = 2131230728;
        public static final int flowchart_details_layout = 2131230729;
        public static final int flowchart_node_activity = 2131230730;
        public static final int flowchart_objective_activity = 2131230731;
        public static final int header_element_blue_line = 2131230732;
        public static final int header_element_gradient = 2131230733;
        public static final int header_lists = 2131230734;
        public static final int htmldocument_details_activity = 2131230735;
        public static final int inception_main_activity = 2131230736;
        public static final int language_setting_activity = 2131230737;
        public static final int list_item_announcement = 2131230738;
        public static final int list_item_documents = 2131230739;
        public static final int login_activity = 2131230740;
        public static final int navigate_activity = 2131230741;
        public static final int notification_action = 2131230742;
        public static final int notification_action_tombstone = 2131230743;
        public static final int notification_media_action = 2131230744;
        public static final int notification_media_cancel_action = 2131230745;
        public static final int notification_template_big_media = 2131230746;
        public static final int notification_template_big_media_custom = 2131230747;
        public static final int notification_template_big_media_narrow = 2131230748;
        public static final int notification_template_big_media_narrow_custom = 2131230749;
        public static final int notification_template_custom_big = 2131230750;
        public static final int notification_template_icon_group = 2131230751;
        public static final int notification_template_lines_media = 2131230752;
        public static final int notification_template_media = 2131230753;
        public static final int notification_template_media_custom = 2131230754;
        public static final int notification_template_part_chronometer = 2131230755;
        public static final int notification_template_part_time = 2131230756;
        public static final int search_activity = 2131230757;
        public static final int sliding_menu_left = 2131230758;
        public static final int sliding_menu_left_navigate_item = 2131230759;
        public static final int sliding_menu_right_document = 2131230760;
        public static final int sliding_menu_right_flowchart = 2131230761;
        public static final int splash_screen = 2131230762;
    }

    public static final class menu {

        public static final int document = 2131296256;
        public static final int login = 2131296257;
        public static final int main = 2131296258;
    }

    public static final class mipmap {

        public static final int ic_launcher = 2131361792;
    }

    public static final class string {

        public static final int about_address = 2131427328;
        public static final int about_contact = 2131427329;
        public static final int about_contact_email = 2131427330;
        public static final int about_contact_fax = 2131427331;
        public static final int about_contact_phone = 2131427332;
        public static final int about_contact_website = 2131427333;
        public static final int about_email = 2131427334;
        public static final int about_fax = 2131427335;
        public static final int about_helpdesk = 2131427336;
        public static final int about_helpdesk_email = 2131427337;
        public static final int about_helpdesk_phone = 2131427338;
        public static final int about_phone = 2131427339;
        public static final int about_website = 2131427340;
        public static final int accept_read_receipt = 2131427341;
        public static final int actionBarDefaultTitle = 2131427342;
        public static final int action_offline_mode = 2131427343;
        public static final int action_sign_in_register = 2131427344;
        public static final int action_sign_in_short = 2131427345;
        public static final int announcements_temporarily_unavailable_error = 2131427346;
        public static final int announcements_unavailable_error = 2131427347;
        public static final int app_name = 2131427348;
        public static final int app_version = 2131427349;
        public static final int com_crashlytics_android_build_id = 2131427350;
        public static final int common_google_play_services_enable_button = 2131427351;
        public static final int common_google_play_services_enable_text = 2131427352;
        public static final int common_google_play_services_enable_title = 2131427353;
        public static final int common_google_play_services_install_button = 2131427354;
        public static final int common_google_play_services_install_text = 2131427355;
        public static final int common_google_play_services_install_title = 2131427356;
        public static final int common_google_play_services_notification_channel_name = 2131427357;
        public static final int common_google_play_services_notification_ticker = 2131427358;
        public static final int common_google_play_services_unknown_issue = 2131427359;
        public static final int common_google_play_services_unsupported_text = 2131427360;
        public static final int common_google_play_services_update_button = 2131427361;
        public static final int common_google_play_services_update_text = 2131427362;
        public static final int common_google_play_services_update_title = 2131427363;
        public static final int common_google_play_services_updating_text = 2131427364;
        public static final int common_google_play_services_wear_update_text = 2131427365;
        public static final int common_open_on_phone = 2131427366;
        public static final int common_signin_button_text = 2131427367;
        public static final int common_signin_button_text_long = 2131427368;
        public static final int default_web_client_id = 2131427369;
        public static final int document_load_error = 2131427370;
        public static final int downloading = 2131427371;
        public static final int empty = 2131427372;
        public static final int error_announcements_list_not_available = 2131427373;
        public static final int error_document_list_not_available = 2131427374;
        public static final int error_document_list_not_available_offline = 2131427375;
        public static final int error_document_not_available_offline = 2131427376;
        public static final int error_document_not_found = 2131427377;
        public static final int error_download_file_message = 2131427378;
        public static final int error_download_file_title = 2131427379;
        public static final int error_download_flowchart_message = 2131427380;
        public static final int error_download_flowchart_title = 2131427381;
        public static final int error_field_required = 2131427382;
        public static final int error_incorrect_password = 2131427383;
        public static final int error_internet_lost_message = 2131427384;
        public static final int error_internet_lost_title = 2131427385;
        public static final int error_invalid_email = 2131427386;
        public static final int error_invalid_server_url = 2131427387;
        public static final int error_processing_request = 2131427388;
        public static final int error_unable_autologin_no_internet = 2131427389;
        public static final int error_unable_login_no_internet = 2131427390;
        public static final int fcm_fallback_notification_channel_label = 2131427391;
        public static final int firebase_database_url = 2131427392;
        public static final int flowchart_unsupported = 2131427393;
        public static final int gcm_defaultSenderId = 2131427394;
        public static final int google_api_key = 2131427395;
        public static final int google_app_id = 2131427396;
        public static final int google_crash_reporting_api_key = 2131427397;
        public static final int google_storage_bucket = 2131427398;
        public static final int home_25_most_recent = 2131427399;
        public static final int home_favorites = 2131427400;
        public static final int home_last_views = 2131427401;
        public static final int home_must_read = 2131427402;
        public static final int home_offline = 2131427403;
        public static final int home_recently_published = 2131427404;
        public static final int invalid_credentials = 2131427405;
        public static final int invalid_login_due_to_offline = 2131427406;
        public static final int lang_settings_confirm_popup_title = 2131427407;
        public static final int lang_settings_dutch = 2131427408;
        public static final int lang_settings_english = 2131427409;
        public static final int lang_settings_french = 2131427410;
        public static final int lang_settings_german = 2131427411;
        public static final int lang_settings_spanish = 2131427412;
        public static final int left_menu_offline_option = 2131427413;
        public static final int loading = 2131427414;
        public static final int login_progress_signing_in = 2131427415;
        public static final int menu_forgot_password = 2131427416;
        public static final int menu_logout = 2131427417;
        public static final int menu_metadata = 2131427418;
        public static final int menu_settings = 2131427419;
        public static final int no_installed_viewer = 2131427420;
        public static final int ok = 2131427421;
        public static final int please_wait = 2131427422;
        public static final int press_back_again_to_exit = 2131427423;
        public static final int privacy_policy = 2131427424;
        public static final int project_id = 2131427425;
        public static final int prompt_password = 2131427426;
        public static final int prompt_server_url = 2131427427;
        public static final int prompt_username = 2131427428;
        public static final int retry = 2131427429;
        public static final int search = 2131427430;
        public static final int search_hint = 2131427431;
        public static final int search_label = 2131427432;
        public static final int search_results_for = 2131427433;
        public static final int sliding_menu_left_about = 2131427434;
        public static final int sliding_menu_left_announcements = 2131427435;
        public static final int sliding_menu_left_favorite = 2131427436;
        public static final int sliding_menu_left_language = 2131427437;
        public static final int sliding_menu_left_logout = 2131427438;
        public static final int sliding_menu_left_make_a_choice = 2131427439;
        public static final int sliding_menu_left_most_recently_viewed = 2131427440;
        public static final int sliding_menu_left_must_read = 2131427441;
        public static final int sliding_menu_left_navigate = 2131427442;
        public static final int sliding_menu_left_recently_published = 2131427443;
        public static final int sliding_menu_left_settings = 2131427444;
        public static final int sliding_menu_other_settings = 2131427445;
        public static final int sliding_menu_right_details = 2131427446;
        public static final int sliding_menu_right_favorite = 2131427447;
        public static final int sliding_menu_right_flowchart = 2131427448;
        public static final int sliding_menu_right_metadata = 2131427449;
        public static final int sliding_menu_right_objective = 2131427450;
        public static final int sliding_menu_right_options = 2131427451;
        public static final int status_bar_notification_info_overflow = 2131427452;
        public static final int txtLoading_home_communications = 2131427453;
        public static final int unknouwn_error_message = 2131427454;
    }

    public static final class style {

        public static final int AppBaseTheme = 2131492864;
        public static final int AppTheme = 2131492865;
        public static final int LoginFormContainer = 2131492866;
        public static final int MyActionBar = 2131492867;
        public static final int TextAppearance_Compat_Notification = 2131492868;
        public static final int TextAppearance_Compat_Notification_Info = 2131492869;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131492870;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492871;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131492872;
        public static final int TextAppearance_Compat_Notification_Media = 2131492873;
        public static final int TextAppearance_Compat_Notification_Time = 2131492874;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131492875;
        public static final int TextAppearance_Compat_Notification_Title = 2131492876;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131492877;
        public static final int Widget_Compat_NotificationActionContainer = 2131492878;
        public static final int Widget_Compat_NotificationActionText = 2131492879;
        public static final int menu_bottom_text_active = 2131492880;
        public static final int menu_bottom_text_inactive = 2131492881;
    }

    public static final class styleable {

        public static final int[] FontFamily = { 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = { 2130771971, 2130771978, 2130771979 };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;

        public static final int[] LoadingImageView = { 2130771969, 2130771980, 2130771981 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] SignInButton = { 2130771968, 2130771970, 2130771982 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class xml {

        public static final int network_security_config = 2131623936;
        public static final int provider_paths = 2131623937;
    }
}
