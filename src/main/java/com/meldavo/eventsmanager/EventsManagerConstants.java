/*
 * Collects the string constants the app shares: JSON key names for the app configuration, fixed
 * asset and package file names, broadcast action and extra names, and configuration package names.
 * Being interface fields, every one is implicitly public static final, so classes can reach them
 * through the interface name or by implementing it. Each value, the concatenations included, is a
 * compile-time constant that the compiler copies into each class using it, so changing a value
 * needs those classes rebuilt.
 */
package com.meldavo.eventsmanager;

/**
 * Constants for EventsManager application.
 */
public interface EventsManagerConstants {
    /**
     * The value "primary_color" is a different key from "primary_event_color" further down, so the
     * two constants cannot stand in for each other.
     */
    String PRIMARY_COLOR_CONFIG_KEY = "primary_color";
    /**
     * Not the same key as "show_in_events_list", which EVENTS_ACCESSIBILITY_STATUS_CONFIG_KEY
     * holds; the two differ only in wording.
     */
    String SHOW_EVENTS_LIST_CONFIG_KEY = "show_events_list";
    String GENERAL_DISPLAY_NAME = "display_name";
    
    /**
     * The trailing dot lets a simple class name be appended directly. For example, this prefix
     * plus "Foo" gives "com.meldavo.eventsmanager.configurations.Foo".
     */
    String CONFIGURATION_PACKAGES_HIERARCHY = "com.meldavo.eventsmanager.configurations.";
    /**
     * Has no trailing slash, so the two lines below supply their own joiners: ".tar" gives
     * "android_app_config.tar" and "/config.json" gives "android_app_config/config.json". Renaming
     * this directory renames both.
     */
    String APP_CONFIGURATION_DIRECTORY = "android_app_config";
    String APP_CONFIGURATION_PACKAGE_FILENAME = APP_CONFIGURATION_DIRECTORY + ".tar";
    String APP_CONFIGURATION_CONFIG_FILE_PATH = APP_CONFIGURATION_DIRECTORY + "/config.json";
    /**
     * Written as a plain literal rather than built from a directory constant, so it changes only
     * when edited here.
     */
    String EVENTS_CONTENT_PACKAGE_FILENAME = "android_events_content.tar";
    /**
     * Begins with a slash and has none at the end, so it fits straight after a base that has no
     * trailing slash; after a base that does, the result would carry two slashes.
     */
    String FIS_API_VERSION = "/v1";
    
    // Event database
    String DATABASE_AVAILABLE_LANGUAGES = "available_languages";
    String DATABASE_DEFAULT_LANGUAGE = "default_language";
    String DATABASE_FILES = "files";
    /**
     * Unlike the three key names above it, this is a file name with its extension, not a JSON key.
     */
    String DATABASE_NAME = "database.sqlite";
    
    /**
     * Bare file names with extensions and no directory part; whatever folder they sit in has to be
     * joined on separately.
     */
    String GENERAL_ICON = "icon.png";
    String HOME_SCREEN_EVENT_LOGO_FILE = "home_screen.png";
    String LOADING_SCREEN_IMAGE = "loading_screen.png";
    String SPLASH_SCREEN_IMAGE = "splash_screen.png";
    String TABLE_BANNER_ADS_IMAGE = "table_banner_ad.png";
    String BOTTOM_BANNER_IMAGE = "bottom_banner_ad.png";
    String WELCOME_VIDEO_FILE = "welcome_video.mp4";
    String EULA_FILE = "eula.html";

    /**
     * Despite the name, the value is the key string "app_download_url", not an address itself.
     */
    String APP_DOWNLOAD_URL = "app_download_url";
    
    // Configuration JSON elements
    String GENERAL_PRIMARY_EVENT_COLOR_CONFIG_KEY = "primary_event_color";
    String GENERAL_SECONDARY_EVENT_COLOR_CONFIG_KEY = "secondary_event_color";
    String GENERAL_DEFAULT_FONT_COLOR_CONFIG_KEY = "default_font_color";
    String GENERAL_DEFAULT_BACKGROUND_COLOR_CONFIG_KEY = "default_background_color";
    String GENERAL_DOCUMENTS_LIST_ICONS_ENABLED_CONFIG_KEY = "documents_list_icons_enabled";
    String GENERAL_NEWS_LIST_ICONS_ENABLED_CONFIG_KEY = "news_list_icons_enabled";
    /**
     * The key says "description" in the singular while the constant says descriptions; only the
     * value has to match the JSON.
     */
    String GENERAL_SEARCH_IN_DESCRIPTIONS_ENABLED_CONFIG_KEY = "search_in_description_enabled";
    String GENERAL_DEFAULT_FAVORITE_HIGHLIGHT_COLOR_CONFIG_KEY = "default_favorite_highlight_color";
    String GENERAL_DEFAULT_NOTE_HIGHLIGHT_COLOR_CONFIG_KEY = "default_note_highlight_color";
    String GENERAL_FAVORITES_LIST_TAB_ORDER_CONFIG_KEY = "favorites_list_tab_order";
    String GENERAL_SETTINGS_IN_MENU_ENABLED = "settings_in_menu_enabled";
    String GENERAL_READ_MODE_ENABLED = "read_mode_enabled";
    /**
     * These three keys drop words from their constant names ("location_filter_enabled",
     * "messaging_enabled", "meetings_enabled"), so search by value when tracing them in the JSON.
     */
    String GENERAL_EXHIBITOR_LOCATION_FILTER_ENABLED = "location_filter_enabled";
    String GENERAL_NETWORKING_MESSAGES_ENABLED = "messaging_enabled";
    String GENERAL_NETWORKING_MEETINGS_ENABLED = "meetings_enabled";

    String APP_TYPE_CONFIG_KEY = "app_type";
    String SERVER_URL_CONFIG_KEY = "server_url";
    String EVENTS_CONFIG_ARRAY_KEY = "events";
    String EVENTS_IDENTIFIER_CONFIG_KEY = "identifier";
    String EVENTS_API_KEY_CONFIG_KEY = "api_key";
    String EVENTS_TITLE_CONFIG_KEY = "title_text";
    String EVENTS_START_DATE_CONFIG_KEY = "start_date";
    String EVENTS_END_DATE_CONFIG_KEY = "end_date";
    String EVENTS_TIMEZONE_CONFIG_KEY = "timezone";
    String EVENTS_LOCATION_CONFIG_KEY = "location_text";
    String EVENTS_LIST_IMAGE_FILENAME_CONFIG_KEY = "list_image_filename";
    String EVENTS_LANDSCAPE_IMAGE_FILENAME_CONFIG_KEY = "landscape_image_filename";
    /**
     * Holds "show_in_events_list"; the constant name talks of accessibility status but the key
     * does not.
     */
    String EVENTS_ACCESSIBILITY_STATUS_CONFIG_KEY = "show_in_events_list";

    String HOME_SCREEN_BACKGROUND_COLOR_CONFIG_KEY = "background_color";
    String HOME_SCREEN_CONTENT_TITLE_CONFIG_KEY = "home_content_title";
    String HOME_SCREEN_CONTENT_MEGLINK_CONFIG_KEY = "content_meglink";
    
    String HOME_SCREEN_SHORTCUTS_ARRAY_KEY = "shortcuts";
    String HOME_SCREEN_SHORTCUTS_MATERIAL_DESIGN_ENABLED_CONFIG_KEY = "shortcuts_material_design_enabled";
    String HOME_SCREEN_SHORTCUTS_BACKGROUND_COLOR_CONFIG_KEY = "shortcuts_background_color";
    String HOME_SCREEN_SHORTCUTS_FOREGROUND_COLOR_CONFIG_KEY = "shortcuts_foreground_color";

    /**
     * The shortcut item keys for uuid, image_normal and location hold the same strings as the menu
     * section keys further down, so either constant reads the same JSON field name.
     */
    String MENU_SHORTCUT_ITEM_KEY_STYLE = "style";
    String MENU_SHORTCUT_ITEM_KEY_UUID = "uuid";
    String MENU_SHORTCUT_ITEM_KEY_IMAGE_NORMAL = "image_normal";
    String MENU_SHORTCUT_ITEM_KEY_LOCATION = "location";
    
    String ANALYTICS_GOOGLE_ANALYTICS_CONFIG_KEY = "google_analytics_key";

    String APP_RATING_ENABLED_CONFIG_KEY = "app_rating_enabled";
    String APP_RATING_FREQUENCY_CONFIG_KEY = "app_rating_frequency";

    String TITLEBAR_ADS_SECTION = "ads";
    String TITLEBAR_ADS_KEY_FILENAME = "filename";
    String TITLEBAR_ADS_KEY_LINK = "link";
    String TITLEBAR_ADS_KEY_DURATION = "duration";
    /**
     * Nine constants in this file hold "enabled", four hold "link" and three hold "duration".
     * Equal strings cannot tell sections apart, so each picks the right setting only when read
     * from its own JSON object.
     */
    String TITLEBAR_ADS_ENABLED_CONFIG_KEY = "enabled";
    String TITLEBAR_ADS_DISPLAY_ORDER_CONFIG_KEY = "display_order";
    String TITLEBAR_ADS_HIDE_ENABLED_CONFIG_KEY = "hide_enabled";
    
    String TABLE_BANNER_ADS_ENABLED_CONFIG_KEY = "enabled";
    String TABLE_BANNER_ADS_LINK_CONFIG_KEY = "link";

    String BOTTOM_BANNER_ADS_ENABLED_CONFIG_KEY = "enabled";
    String BOTTOM_BANNER_ADS_LINK_CONFIG_KEY = "link";

    String SPLASH_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String SPLASH_SCREEN_DURATION_CONFIG_KEY = "duration";
    String SPLASH_SCREEN_LINK_CONFIG_KEY = "link";

    String LOADING_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String LOADING_SCREEN_DURATION_CONFIG_KEY = "duration";

    String WELCOME_VIDEO_ENABLED_CONFIG_KEY = "enabled";

    String EULA_ENABLED_CONFIG_KEY = "enabled";
    
    String BEACONS_SERVICE_CONFIG_KEY = "beacons_service";
    String BEACONS_API_KEY_CONFIG_KEY = "beacons_api_key";
    String BEACONS_ENABLED_CONFIG_KEY = "beacons_enabled";
    String BEACONS_SHOW_INFO_SCREEN_CONFIG_KEY = "beacons_show_info_screen";

    /**
     * Event and documents passwords each get the same trio of keys, enabled, case sensitive and
     * value, told apart by their "event_" and "documents_" prefixes.
     */
    String PASSWORD_EVENT_ENABLED_CONFIG_KEY = "event_password_enabled";
    String PASSWORD_EVENT_CASE_SENSITIVE_CONFIG_KEY = "event_password_case_sensitive";
    String PASSWORD_EVENT_VALUE_CONFIG_KEY = "event_password_value";

    String PASSWORD_DOCUMENT_ENABLED_CONFIG_KEY = "documents_password_enabled";
    String PASSWORD_DOCUMENT_CASE_SENSITIVE_CONFIG_KEY = "documents_password_case_sensitive";
    String PASSWORD_DOCUMENT_VALUE_CONFIG_KEY = "documents_password_value";

    String DETAIL_SCREEN_SECTION_HEADER_SHADING_ENABLED = "section_header_shading_enabled";
    String DETAIL_SCREEN_SECTION_DESCRIPTION_IN_WEBVIEW_ENABLED = "description_in_webview_enabled";

    /**
     * The JSON key is "company_tabs" although the constant says exhibitor, and the attendee key
     * below ends in "sections", not "tabs".
     */
    String DETAIL_SCREEN_EXHIBITOR_TABS_CONFIG_KEY = "company_tabs";
    String DETAIL_SCREEN_LOCATION_TABS_CONFIG_KEY = "location_tabs";
    String DETAIL_SCREEN_PERSON_TABS_CONFIG_KEY = "person_tabs";
    String DETAIL_SCREEN_PRODUCT_TABS_CONFIG_KEY = "product_tabs";
    String DETAIL_SCREEN_ATTENDEES_TABS_CONFIG_KEY = "attendee_sections";
    String DETAIL_SCREEN_SESSION_TABS_CONFIG_KEY = "session_tabs";

    /**
     * All ten keys are "bottom_labels_" plus a plural list name; "productcategories" is written as
     * one word with no underscore.
     */
    String LIST_CELL_ATTENDEES_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_attendees";
    String LIST_CELL_BOOTHS_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_booths";
    String LIST_CELL_BRANDS_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_brands";
    String LIST_CELL_DOCUMENT_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_documents";
    String LIST_CELL_LISTS_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_lists";
    String LIST_CELL_NEWS_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_news";
    String LIST_CELL_PEOPLE_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_people";
    String LIST_CELL_PRODUCT_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_products";
    String LIST_CELL_PRODUCT_CATEGORIES_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_productcategories";
    String LIST_CELL_SESSIONS_BOTTOM_LABELS_CONFIG_KEY = "bottom_labels_sessions";

    /**
     * Of the session screen keys only "sessions_ordered_by_title" starts with "sessions_"; the
     * rest begin with show, reminders or separate.
     */
    String SESSIONS_SCREEN_SHOW_STAR_IN_LIST_CONFIG_KEY = "show_star_in_list";
    String SESSIONS_SCREEN_SHOW_SUBSESSIONS_IN_LOCATION_CONFIG_KEY = "show_subsessions_in_locations";
    String SESSIONS_SCREEN_REMINDER_ENABLED_CONFIG_KEY = "reminders_enabled";
    String SESSIONS_SCREEN_REMINDER_INTERVAL_CONFIG_KEY = "reminders_interval";
    String SESSIONS_SCREEN_ORDER_BY_TITLE_ENABLED_CONFIG_KEY = "sessions_ordered_by_title";
    String SESSIONS_SCREEN_SHOW_DATE_SELECTOR_CONFIG_KEY = "show_date_selector";
    String SESSIONS_SCREEN_SEPARATE_SESSIONS_AND_SUBSESSIONS_CONFIG_KEY = "separate_sessions_and_subsessions";

    String ABOUT_SCREEN_SHOW_FOOTER_CONFIG_KEY = "show_footer";

    String SESSION_TIMETABLE_SCREEN_LOCATION_DISPLAYED_HORIZONTALLY_ENABLED_CONFIG_KEY = "location_displayed_horizontally";
    /**
     * Holds "enabled" like the other section flags, while its neighbour is the more specific
     * "location_displayed_horizontally".
     */
    String SESSION_TIMETABLE_SCREEN_ENABLED_CONFIG_KEY = "enabled";

    String MAPS_NAVIGATION_ENABLED_CONFIG_KEY = "navigation_enabled";
    String MAPS_FAVORITES_ENABLED_CONFIG_KEY = "favorites_enabled";
    /**
     * The logo keys say "exhibitor" while their constants say booth, and the info keys below say
     * "booth" while their constants say exhibitor; match on the value.
     */
    String MAPS_BOOTH_LOGOS_ENABLED_CONFIG_KEY = "exhibitor_logo_enabled";
    String MAPS_BOOTH_LOGOS_ZOOM_LEVEL_CONFIG_KEY = "exhibitor_logo_zoom_level";
    String MAPS_PIN_COLOR_CONFIG_KEY = "pin_color";
    String MAPS_EXHIBITOR_INFO_ENABLED_CONFIG_KEY = "booth_info_enabled";
    String MAPS_EXHIBITOR_INFO_TOP_TEXT_COLOR_CONFIG_KEY = "booth_info_top_text_color";
    String MAPS_EXHIBITOR_INFO_BOTTOM_TEXT_COLOR_CONFIG_KEY = "booth_info_bottom_text_color";   

    /**
     * The twenty-two PACKAGE_NAME values, APP_CONFIGURATION_DIRECTORY and
     * EVENTS_CONTENT_PACKAGE_FILENAME all begin with this text, but none is built from this
     * constant, so changing it alters none of them.
     */
    String ANDROID_PREFIX = "android_";
    
    // Menu configuration fields
    String MENU_ARRAY_KEY = "menu";
    String MENU_KEY_ITEMS = "items";
    String MENU_SECTION_KEY_EXPANDABLE = "expandable";
    String MENU_SECTION_KEY_EXPANDED = "expanded";
    String MENU_SECTION_KEY_IMAGE_NORMAL = "image_normal";
    String MENU_SECTION_KEY_LOCATION = "location";
    String MENU_SECTION_KEY_UUID = "uuid";
    /**
     * Title, configuration and version keys are shared by shortcut items and menu sections, so one
     * constant reads the field in either kind of entry.
     */
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_TITLE = "title";
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_CONFIGURATION = "configuration";
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_VERSION = "version";

    String DALRONOR_BEACONS_SERVICE = "dalronor";
    String BEACON_INSIDE_BEACONS_SERVICE = "cyrevik";

    /**
     * Every broadcast and parameter name here has a value equal to its own constant name, so the
     * values are unique among them and a logged string maps straight back to its constant.
     */
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO";
    String BROADCAST_EXTRACT_EVENT_CONTENT_STARTED = "BROADCAST_EXTRACT_EVENT_CONTENT_STARTED";
    String BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED = "BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED";
    String BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO";
    String BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED = "BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED";
    String BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED = "BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED";

    String BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED = "BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED";
    
    String BROADCAST_EVENT_UPDATE_CHECKED = "BROADCAST_EVENT_UPDATE_CHECKED";
    String BROADCAST_EVENT_NO_UPDATES = "BROADCAST_EVENT_NO_UPDATES";
    String BROADCAST_EVENT_UPDATE_FINISHED = "BROADCAST_EVENT_UPDATE_FINISHED";
    String BROADCAST_EVENT_UPDATE_ERROR = "BROADCAST_EVENT_UPDATE_ERROR";
    String BROADCAST_EVENT_STATUS_UPDATED = "BROADCAST_EVENT_STATUS_UPDATED";
    /**
     * The BROADCAST_PARAM names, though kept among the actions, follow the same rule of value
     * equal to name.
     */
    String BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER = "BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER";
    String BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL = "BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL";
    String BROADCAST_PARAM_EVENT_IDENTIFIER = "BROADCAST_PARAM_EVENT_IDENTIFIER";
    String BROADCAST_PARAM_PROGRESS = "BROADCAST_PARAM_PROGRESS";
    String BROADCAST_PARAM_PACKAGE_NAME = "BROADCAST_PARAM_PACKAGE_NAME";
    String BROADCAST_PARAM_ACTION_UPDATE_EXISTS = "BROADCAST_PARAM_ACTION_UPDATE_EXISTS";
    String BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL = "BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL";
    String BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED = "BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED";

    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED";

    /**
     * Follows the same value-equals-name rule as the broadcast strings.
     */
    String BEACON_NOTIFICATION = "BEACON_NOTIFICATION";

    /**
     * Both strings equal their constant names; the second is the first with "_MEGLINK" appended.
     */
    String MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT = "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT";
    String MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK = "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK";

    /**
     * Same text as APP_CONFIGURATION_DIRECTORY but a separate literal, so the two stay equal only
     * while both are edited together.
     */
    String PACKAGE_NAME_APP_CONFIGURATION = "android_app_config";
    String PACKAGE_NAME_DATA = "android_data";
    String PACKAGE_NAME_HOME_SCREEN = "android_home_screen";
    String PACKAGE_NAME_MENU_ICONS = "android_menu_icons";
    String PACKAGE_NAME_MENU = "android_menu";
    String PACKAGE_NAME_MAPS = "android_maps";
    String PACKAGE_NAME_GENERAL = "android_general";
    String PACKAGE_NAME_LIST_CELLS = "android_list_cells";
    String PACKAGE_NAME_TITLEBAR_ADS = "android_titlebar_ads";
    String PACKAGE_NAME_TABLE_BANNER_ADS = "android_table_banner_ads";
    String PACKAGE_NAME_BOTTOM_BANNER_ADS = "android_bottom_banner_ads";
    String PACKAGE_NAME_SPLASH_SCREEN = "android_splash_screen";
    String PACKAGE_NAME_SESSIONS_TIMETABLE_SCREEN = "android_sessions_timetable_screen";
    String PACKAGE_NAME_LOADING_SCREEN = "android_loading_screen";
    String PACKAGE_NAME_WELCOME_VIDEO = "android_welcome_video";
    String PACKAGE_NAME_EULA_SCREEN = "android_eula_screen";
    String PACKAGE_NAME_DETAIL_SCREENS = "android_detail_screens";
    String PACKAGE_NAME_I18N = "android_i18n";
    String PACKAGE_NAME_PASSWORDS = "android_passwords";
    String PACKAGE_NAME_ANALYTICS = "android_analytics";
    String PACKAGE_NAME_SESSIONS_SCREEN = "android_sessions_screen";
    String PACKAGE_NAME_ABOUT_SCREEN = "android_about_screen";

    /**
     * The callback, consumer key, consumer secret and enabled keys come in two matching sets of
     * four, differing only in their leading service word.
     */
    String NETWORKING_XING_CALLBACKURL = "xing_callback_url";
    String NETWORKING_XING_CONSUMER_KEY = "xing_consumer_key";
    String NETWORKING_XING_CONSUMER_SECRET = "xing_consumer_secret";
    String NETWORKING_XING_ENABLED = "xing_enabled";
    String NETWORKING_LINKEDIN_CALLBACKURL = "linkedin_callback_url";
    String NETWORKING_LINKEDIN_CONSUMER_KEY = "linkedin_consumer_key";
    String NETWORKING_LINKEDIN_CONSUMER_SECRET = "linkedin_consumer_secret";
    String NETWORKING_LINKEDIN_ENABLED = "linkedin_enabled";
    String NETWORKING_REGISTRATION_TYPE = "registration_type";
    String NETWORKING_ATTENDEE_MANAGEMENT = "attendee_management";
    /**
     * Only "enabled", equal to the section flags earlier in the file, so the JSON object it is
     * read from is what makes it distinct.
     */
    String NETWORKING_ATTENDEE_MANAGEMENT_ENABLED = "enabled";
    String NETWORKING_APP_LEVEL_LOGIN = "app_level_login";
    String NETWORKING_API_HOST = "api_host";
    /**
     * The value is "uuid", the same string as the menu uuid keys, so this constant names a JSON
     * field called uuid, not a key value.
     */
    String NETWORKING_API_KEY = "uuid";
    String NETWORKING_XMPP_HOST = "xmpp_server_host";
    /**
     * Host and port are separate keys, so the port comes from its own field rather than from the
     * host string.
     */
    String NETWORKING_XMPP_PORT = "xmpp_server_port";
}
