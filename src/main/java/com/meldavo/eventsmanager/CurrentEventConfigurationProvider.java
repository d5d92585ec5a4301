/*
 * Exposes the settings of the currently selected event as plain static getters, so screens never
 * touch configuration objects directly. Every method except getDetailScreensMoreTabs asks the
 * EventsManager singleton for the current event. When one is present, it fetches a configuration
 * object by an "android_…" string key, casts it to the matching configuration type and returns one
 * value from it. When no event is selected, it returns a fixed fallback. Nothing is cached: each
 * call reads the event that is current at that moment, so results change as soon as the current
 * event changes.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.meldavo.adapters.listbottomlabel.BottomLabel;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.configurations.AboutScreenConfiguration;
import com.meldavo.eventsmanager.configurations.AnalyticsConfiguration;
import com.meldavo.eventsmanager.configurations.BottomBannerAdsConfiguration;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.eventsmanager.configurations.DetailScreensConfiguration;
import com.meldavo.eventsmanager.configurations.EulaScreenConfiguration;
import com.meldavo.eventsmanager.configurations.GeneralConfiguration;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.eventsmanager.configurations.ListCellsConfiguration;
import com.meldavo.eventsmanager.configurations.LoadingScreenConfiguration;
import com.meldavo.eventsmanager.configurations.MapsConfiguration;
import com.meldavo.eventsmanager.configurations.MenuConfiguration;
import com.meldavo.eventsmanager.configurations.MenuIconsConfiguration;
import com.meldavo.eventsmanager.configurations.PasswordsConfiguration;
import com.meldavo.eventsmanager.configurations.SessionsScreenConfiguration;
import com.meldavo.eventsmanager.configurations.SessionsTimetableScreenConfiguration;
import com.meldavo.eventsmanager.configurations.SplashScreenConfiguration;
import com.meldavo.eventsmanager.configurations.TableBannerAdsConfiguration;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.eventsmanager.configurations.WelcomeVideoConfiguration;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

/**
 * Stateless holder of static accessors; it has no fields, so it has nothing to initialise or
 * reset, and it can be called from anywhere without first creating an instance.
 */
public class CurrentEventConfigurationProvider {

    /**
     * Yields null rather than a language id when no event is selected, so callers must supply
     * their own language in that case.
     */
    public static String getDefaultLanguageId()
    {
        // The string key picks the configuration section and the cast fixes its type; each key in
        // this class is always paired with the same configuration class, and a mismatch would
        // raise ClassCastException at runtime.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DataConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_data")).getDefaultLanguage();
        return null;
    }

    /* AboutScreenConfiguration */

    public static boolean isShowFooterEnabled()
    {
        // The about-screen footer defaults to shown; this is one of several getters whose no-event
        // fallback is true rather than false.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((AboutScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_about_screen")).isShowFooterEnabled();
        // Fallback used only when no current event exists; the configured value otherwise wins
        // even if it is false.
        return true;
    }

    /* AnalyticsConfiguration */

    public static String getGoogleAnalyticsKey()
    {
        // Returns null without an event, so analytics setup has no key to use until an event has
        // been selected.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((AnalyticsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_analytics")).getGoogleAnalyticsKey();
        return null;
    }

    /* BottomBannerAdsConfiguration */

    public static Bitmap getBottomBannerAdsImage()
    {
        // Image, link and enabled flag for the bottom banner all come from the same
        // "android_bottom_banner_ads" section but are read by separate calls, each of which
        // repeats the current-event lookup.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).getImage();
        return null;
    }

    public static String getBottomBannerAdsLink()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).getLink();
        return null;
    }

    /**
     * Bottom banners are off by default, so getBottomBannerAdsImage and getBottomBannerAdsLink
     * returning null without an event never meet an enabled banner in that state.
     */
    public static boolean isBottomBannerAdsEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).isEnabled();
        return false;
    }

    /* DetailScreensConfiguration */

    public static boolean isSectionHeaderShadingEnabled()
    {
        // Both detail-screen display flags default to true when no event is selected.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).isSectionHeaderShadingEnabled();
        return true;
    }

    public static boolean isShowDescriptionInWebviewEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).isShowDescriptionInWebviewEnabled();
        return true;
    }

    /**
     * Does not consult the current event at all. It joins two literal tab ids into the text
     * "description, contact_details" and passes that to Utils.toSegmentsArray, so the result is
     * the same with or without a selected event.
     */
    public static String[] getDetailScreensMoreTabs()
    {
        // Fixed tabs, independent of the event configuration
        return Utils.toSegmentsArray("description".toString() + ", " + "contact_details".toString());
    }

    /**
     * Each detail-screen tab getter returns a new empty array when there is no event, never null,
     * so callers can loop over the result without a null check.
     */
    public static String[] getDetailScreensLocationTabs()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getLocationTabs();
        // A fresh zero-length array is created on every call rather than shared.
        return new String[]{};
    }


    public static String[] getDetailScreensAttendeesTabs()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getAttendeesTabs();
        return new String[]{};
    }

    public static String[] getDetailScreensSessionTabs()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getSessionTabs();
        return new String[]{};
    }

    public static String[] getDetailScreensProductTabs()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getProductTabs();
        return new String[]{};
    }

    public static String[] getDetailScreensPersonTabs()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPersonTabs();
        return new String[]{};
    }

    public static String[] getDetailScreensExhibitorTabs()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getExhibitorTabs();
        return new String[]{};
    }


    /* EulaScreenConfiguration */

    public static String getEulaFilePath()
    {
        // Goes through two objects, the configured file and then its path. With no event the
        // result is null rather than an empty path.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).getFile().getPath();
        return null;
    }
    /**
     * The EULA is off by default, which keeps getEulaFilePath's null fallback from being asked for
     * while no event is selected.
     */
    public static boolean isEulaEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).isEnabled();
        return false;
    }

    /* GeneralConfiguration */

    public static String getEventDisplayName()
    {
        // Starts from the empty string, so the no-event result is "" and not null, unlike most
        // text getters here.
        String displayName = "";
        if (EventsManager.getInstance().getCurrentEvent() != null)
        {
            displayName = ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getDisplayName();
            // TextUtils.isEmpty treats both null and "" as empty. A configured name "Expo" is
            // returned as is, while a null or "" name falls back to the event's list item title.
            if (TextUtils.isEmpty(displayName))
                displayName = EventsManager.getInstance().getCurrentEvent().getListItemTitleText();
        }
        // Either the configured name, the list title fallback, or "" when no event is selected.
        return displayName;
    }

    public static Bitmap getEventIcon()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getEventIcon();
        return null;
    }

    public static String getEventIconFilePath()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getEventIconFilePath();
        return null;
    }

    public static int getEventFontColor()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFontColor();
        // "#ffffff" is parsed as six-digit RGB, so the fallback is fully opaque white;
        // getEventBackgroundColor uses the same white, so without an event the font and background
        // colours are identical.
        return Color.parseColor("#ffffff");
    }

    public static int getEventBackgroundColor()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getBackgroundColor();
        return Color.parseColor("#ffffff");
    }

    public static int getFavoriteHighlightColor()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFavoriteHighlightColor();
        // The six-digit form gets alpha 0xFF from Color.parseColor, so this fallback highlight is
        // opaque.
        return Color.parseColor("#FFDA00");
    }
    public static int getNoteHighlightColor()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getNoteHighlightColor();
        // Uses the Color.YELLOW constant instead of a parsed string, so the fallback differs from
        // the favourite highlight fallback.
        return Color.YELLOW;
    }

    public static int getEventSecondaryColor()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getSecondaryColor();
        return Color.parseColor("#f6ce3c");
    }

    public static int getEventPrimaryColor()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getPrimaryColor();
        // Unlike the other colour getters, the fallback is not a constant; it is taken from
        // EventsManager itself, so it can differ between apps.
        return EventsManager.getInstance().getPrimaryColor();
    }

    /**
     * Reads the configuration's RSS-images flag; the getter name refers to news list icons, and
     * the value is passed through unchanged.
     */
    public static boolean isNewsListIconsEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isRssImagesEnabled();
        return false;
    }

    public static boolean isSearchInDescriptionsEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isSearchInDescriptionsEnabled();
        return true;
    }

    /**
     * @return Whether icons are shown in the documents list.
     */
    public static boolean isDocumentListIconsEnabled()
    {
        // When a current event exists, the configured flag decides even if it is false; true
        // applies only when no event is selected.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isDocumentsListIconsEnabled();
        return true;
    }

    /**
     *
     * @return Order of the tabs in the Favorites List Screen.
     */
    public static String[] getFavoritesListTabsOrderArray()
    {
        // Without an event the tab order is an empty array, so a caller building tabs from it gets
        // no tabs at all.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFavoritesListTabsOrderArray();
        return new String[]{};
    }

    public static boolean isExhibitorLocationFilterEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isExhibitorLocationFilterEnabled();
        return true;
    }

    public static boolean isNetworkingMeetingsEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNetworkingMeetingsEnabled();
        return true;
    }

    public static boolean isNetworkingMessagesEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNetworkingMessagesEnabled();
        return true;
    }

    public static boolean isReadModeEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isReadModeEnabled();
        return true;
    }

    public static boolean isSettingsInMenuEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isSettingsInMenuEnabled();
        return true;
    }

    /* HomeScreenConfiguration */

    public static ArrayList<MenuShortcutItem> getHomeJson() throws Exception{
        // Declared to throw Exception, so callers must catch or propagate it even though the
        // no-event branch cannot throw.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcuts();
        // Without an event the shortcut list is a new empty ArrayList, while getMenuJson returns
        // null in the same situation; callers must treat the two differently.
        return new ArrayList<>();
    }

    public static boolean isShortcutsMaterialDesignEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).isShortcutsMaterialDesignEnabled();
        return false;
    }

    /**
     * Both home-screen content getters return null when no event is selected.
     */
    public static String getHomeScreenContentMeglink()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getHomeScreenContentMeglink();
        return null;
    }

    public static String getHomeScreenContentTitle()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getHomeScreenContentTitle();
        return null;
    }

    /**
     * Falls back to opaque white, the same as getEventBackgroundColor's fallback.
     */
    public static int getHomeScreenBackgroundColor()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getBackgroundColor();
        return Color.parseColor("#ffffff");
    }

    public static Bitmap getHomeScreenEventImage()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getEventLogoImage();
        return null;
    }

    /* MapsConfiguration */

    public static int getMapPinColor()
    {
        // Starts from Color.RED and overwrites it only when a current event exists, so red is the
        // pin colour with no event. The local variable's name does not match the value it holds.
        int mapExhibitorInfoBottomTextColor = Color.RED;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            mapExhibitorInfoBottomTextColor = ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getMapPinColor();
        return mapExhibitorInfoBottomTextColor;
    }

    public static int getMapExhibitorInfoBottomTextColor()
    {
        // Returns the configured location colour as the bottom text colour; with no event both
        // exhibitor info text colours fall back to opaque white.
        int mapExhibitorInfoBottomTextColor = Color.parseColor("#ffffff");
        if (EventsManager.getInstance().getCurrentEvent() != null)
            mapExhibitorInfoBottomTextColor = ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoLocationColor();
        return mapExhibitorInfoBottomTextColor;
    }

    public static int getMapExhibitorInfoTopTextColor()
    {
        int mapExhibitorInfoTopTextColor = Color.parseColor("#ffffff");
        if (EventsManager.getInstance().getCurrentEvent() != null)
            mapExhibitorInfoTopTextColor = ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoTitleColor();
        return mapExhibitorInfoTopTextColor;
    }

    /**
     * Exhibitor info, exhibitor logos and map favourites all default to false when no event is
     * selected.
     */
    public static boolean isMapExhibitorInfoEnabled()
    {
        boolean mapExhibitorInfoEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            mapExhibitorInfoEnabled = ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorInfoEnabled();
        return mapExhibitorInfoEnabled;
    }

    public static boolean isMapExhibitorLogosEnabled()
    {
        boolean mapExhibitorLogosEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            mapExhibitorLogosEnabled = ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorLogoEnabled();
        return mapExhibitorLogosEnabled;
    }

    public static int getMapExhibitorLogoZoomLevel()
    {
        // Defaults to 10 when no event is selected and otherwise returns the configured zoom
        // level. The local variable's name says size, but it holds the zoom level.
        int mapExhibitorLogoSize = 10;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            mapExhibitorLogoSize = ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorLogoZoomLevel();
        return mapExhibitorLogoSize;
    }

    public static boolean isMapFavoritesEnabled()
    {
        boolean mapFavoritesEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            mapFavoritesEnabled = ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isFavoritesEnabled();
        return mapFavoritesEnabled;
    }

    /**
     * Map navigation additionally requires the app to be a KM app.
     */
    public static boolean isMapNavigationEnabled()
    {
        boolean mapNavigationEnabled = false;
        // The && short-circuits, so isKMApp is only queried when the map configuration has
        // navigation switched on. Either false gives false.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            mapNavigationEnabled = ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isNavigationEnabled() && EventsManager.getInstance().isKMApp();
        return mapNavigationEnabled;
    }

    /**
     * Returns early with false when no event is selected, before any configuration lookup.
     */
    public static boolean isFavoritesNavigationEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() == null)
            return false;
        // Kept in a local variable so it can be null-checked before use, unlike the other map
        // getters, which call through the cast result directly.
        MapsConfiguration mapsConfiguration = (MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps");
        // When the event has no configuration under "android_maps", the result is false instead of
        // a call on null.
        if (mapsConfiguration != null)
            return mapsConfiguration.isFavoritesNavigationEnabled();
        return false;
    }

    /* MenuConfiguration */

    public static ArrayList<MenuSection> getMenuJson() throws Exception
    {
        // Declared to throw Exception, so callers of the menu sections need a try block even when
        // no event is selected.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MenuConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu")).getMenuSections();
        // Null, not an empty list, when no event is selected; code iterating the sections must
        // check for null first.
        return null;
    }

    public static int getMenuVersion()
    {
        // Version 0 is the no-event value, so a caller that compares versions sees 0 until an
        // event is selected.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MenuConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu")).getVersion();
        return 0;
    }

    /* MenuIconsConfiguration */

    public static Drawable getMenuItemIcon(Context context, String iconName)
    {
        // Passes context and iconName through unchanged to the icon configuration; with no event
        // the result is a null Drawable, so callers must handle a missing icon.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MenuIconsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu_icons")).getMenuItemIcon(context, iconName);
        return null;
    }

    /* PasswordsConfiguration */

    public static boolean isDocumentsPasswordCaseSensitiveEnabled()
    {
        // The password getters share one pattern: the default is assigned first and replaced only
        // when a current event exists. Without an event every password is disabled, its value is
        // null and case sensitivity is off.
        boolean documentPasswordIsCaseSensitive = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            documentPasswordIsCaseSensitive = ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordCaseSensitive();
        return documentPasswordIsCaseSensitive;
    }

    public static String getDocumentsPasswordValue()
    {
        // A null value here pairs with isDocumentsPasswordEnabled returning false without an
        // event, so a check that consults the enabled flag first never reaches the null value in
        // that state.
        String documentPasswordValue = null;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            documentPasswordValue = ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getDocumentsPasswordValue();
        return documentPasswordValue;
    }

    /**
     * Only the configured flag turns document password protection on; with no event it is always
     * off.
     */
    public static boolean isDocumentsPasswordEnabled()
    {
        boolean documentPasswordEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            documentPasswordEnabled = ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordEnabled();
        return documentPasswordEnabled;
    }

    public static String getEventPasswordValue()
    {
        String eventPasswordValue = null;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            eventPasswordValue = ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getEventPasswordValue();
        return eventPasswordValue;
    }

    public static boolean isEventPasswordCaseSensitiveEnabled()
    {
        boolean eventPasswordIsCaseSensitive = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            eventPasswordIsCaseSensitive = ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordCaseSensitive();
        return eventPasswordIsCaseSensitive;
    }

    public static boolean isEventPasswordEnabled()
    {
        boolean eventPasswordEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            eventPasswordEnabled = ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordEnabled();
        return eventPasswordEnabled;
    }

    /* SessionsScreenConfiguration */

    public static boolean isSessionOrderByTitleEnabled()
    {
        boolean sessionOrderByTitle = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            sessionOrderByTitle = ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isOrderByTitleEnabled();
        return sessionOrderByTitle;
    }

    /**
     * Returns the configuration's reminder duration unchanged; the unit is whatever that
     * configuration uses. With no event it is 0, alongside reminders being disabled.
     */
    public static int getSessionReminderInterval()
    {
        int sessionReminderInterval = 0;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            sessionReminderInterval = ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).getReminderDuration();
        return sessionReminderInterval;
    }

    public static boolean isSessionRemindersEnabled()
    {
        boolean sessionRemindersEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            sessionRemindersEnabled = ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isReminderEnabled();
        return sessionRemindersEnabled;
    }

    public static boolean isShowSubsessionsInLocationEnabled()
    {
        boolean showSubsessionsInLocationEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            showSubsessionsInLocationEnabled = ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowSubsessionsInLocationEnabled();
        return showSubsessionsInLocationEnabled;
    }

    public static boolean isShowStarInListEnabled()
    {
        boolean showStarInListEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            showStarInListEnabled = ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowStarInListEnabled();
        return showStarInListEnabled;
    }

    public static boolean isShowDateSelectorEnabled()
    {
        // One of the two session-screen flags that default to true; the remaining session-screen
        // flags default to false.
        boolean showDateSelectorEnabled = true;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            showDateSelectorEnabled = ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowDateSelectorEnabled();
        return showDateSelectorEnabled;
    }

    public static boolean isSeparateSessionsAndSubsessionsEnabled()
    {
        // Defaults to true without an event, so sessions and subsessions are kept separate unless
        // a current event's configuration says otherwise.
        boolean separateSessionsAndSubsessionsEnabled = true;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            separateSessionsAndSubsessionsEnabled = ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isSeparateSessionsAndSubsessionsEnabled();
        return separateSessionsAndSubsessionsEnabled;
    }

    /* SessionsTimetableScreenConfiguration */

    public static boolean isSessionsTimetableLocationDisplayedHorizontallyEnabled()
    {
        // Returns the configuration's location-Y-axis flag as is, under a getter name that speaks
        // of horizontal display; false when no event is selected.
        boolean displayLocationHorizontally = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            displayLocationHorizontally = ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isLocationYAxisEnabled();
        return displayLocationHorizontally;
    }

    public static boolean isSessionsTimetableScreenEnabled()
    {
        boolean sessionsTimetableScreenEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            sessionsTimetableScreenEnabled = ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isEnabled();
        return sessionsTimetableScreenEnabled;
    }

    /* LoadingScreenConfiguration */

    public static boolean isLoadingScreenEnabled()
    {
        // The loading screen is disabled with no event, and its duration and image fall back to 0
        // and null.
        boolean loadingSplashEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            loadingSplashEnabled = ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).isEnabled();
        return loadingSplashEnabled;
    }

    public static int getLoadingScreenDuration()
    {
        // Duration 0 is returned when no event is selected; any time unit comes from the
        // configuration.
        int loadingSplashDuration = 0;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            loadingSplashDuration = ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getDuration();
        return loadingSplashDuration;
    }

    public static Bitmap getLoadingScreenImage()
    {
        Bitmap loadingSplashImage = null;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            loadingSplashImage = ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getImage();
        return loadingSplashImage;
    }

    /* SplashScreenConfiguration */

    public static int getSplashScreenDuration()
    {
        // The splash screen follows the same defaults as the loading screen: duration 0, null link
        // and image, and disabled.
        int splashScreenDuration = 0;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            splashScreenDuration = ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getDuration();
        return splashScreenDuration;
    }

    /**
     * A null link means nothing to open; it is also what an event without a link configured may
     * return.
     */
    public static String getSplashScreenLink()
    {
        String splashScreenLink = null;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            splashScreenLink = ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getLink();
        return splashScreenLink;
    }

    public static Bitmap getSplashScreenImage()
    {
        Bitmap splashScreenImage = null;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            splashScreenImage = ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getImage();
        return splashScreenImage;
    }

    public static boolean isSplashScreenEnabled()
    {
        boolean splashScreenEnabled = false;
        if (EventsManager.getInstance().getCurrentEvent() != null)
            splashScreenEnabled = ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).isEnabled();
        return splashScreenEnabled;
    }

    /* TableBannerAdsConfiguration */

    public static Bitmap getTableBannerAdsImage()
    {
        // The table banner image, link and flag come from "android_table_banner_ads" and default
        // to null, null and false.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getImage();
        return null;
    }

    public static String getTableBannerAdsLink()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getLink();
        return null;
    }

    public static boolean isTableBannerAdsEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).isEnabled();
        return false;
    }

    /* WelcomeVideoConfiguration */

    public static String getWelcomeVideoFilePath()
    {
        // The welcome video path is null and the video disabled when no event is selected.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((WelcomeVideoConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video")).getFilePath();
        return null;
    }

    public static boolean isWelcomeVideoEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((WelcomeVideoConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video")).isEnabled();
        return false;
    }

    /* TitlebarAdsConfiguration */

    public static ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> getTitleBarAdsList()
    {
        // Reaches through the configuration's ad list object to its items. With no event it
        // returns a new empty ArrayList rather than null.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getTitlebarAdsList().getTitleBarAdItems();
        return new ArrayList<>();
    }

    public static String[] getTitleBarAdsDisplayOrder()
    {
        // An empty array, not null, when no event is selected, matching the empty ad list from
        // getTitleBarAdsList.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getDisplayOrder();
        return new String[]{};
    }

    public static boolean isTitleBarAdsEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).isEnabled();
        return false;
    }

    /**
     * Reads the hide-title-bar flag from the title bar ads section; false when no event is
     * selected, so the title bar stays visible.
     */
    public static boolean isHideTitleBarEnabled()
    {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).isHideTitleBarEnabled();
        return false;
    }

    /* ListCellsConfiguration */

    public static ArrayList<BottomLabel> getCellBottomLabelListForEntity(DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAliases)
    {
        // Forwards the entity alias to the list cells configuration, which picks the bottom labels
        // for that entity type; with no event every entity gets a new empty label list.
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((ListCellsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_list_cells")).getBottomLabelListForEntity(databaseEntityAliases);
        return new ArrayList<>();
    }
}
