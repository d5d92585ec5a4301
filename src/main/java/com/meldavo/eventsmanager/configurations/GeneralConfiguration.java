/*
 * Parses the event's general package into a display name, feature flags, theme colors and the
 * favorites tab order, and loads the event icon from the same package. Every value gets a
 * hard-coded default first and is overwritten only when its key appears in "config". Colors go
 * through Color.parseColor, so a malformed color string throws IllegalArgumentException out of
 * populateConfigurationValues. getNoteHighlightColor derives its result from the current event's
 * primary and secondary colors, which it gets from CurrentEventConfigurationProvider.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralConfiguration extends EventConfiguration {


    private String displayName;

    private boolean documentsListIconsEnabled;
    private boolean searchInDescriptionsEnabled;
    private boolean rssImagesEnabled;

    private int primaryColor;
    private int secondaryColor;
    private int fontColor;
    private int backgroundColor;
    private int favoriteHighlightColor;
    private int noteHighlightColor;

    /**
     * The default favorites tab order is already in upper case, matching the form toSegmentsArray
     * produces.
     */
    private String[] favoritesListTabsOrderArray =  {"BOOTH", "SESSION", "DOCUMENT", "PRODUCT", "PERSON", "BRAND","ATTENDEES"};
    private boolean exhibitorsLocationFilterEnabled;

    private boolean isNetworkingMeetingsEnabled;
    private boolean isNetworkingMessagesEnabled;
    private boolean isReadModeEnabled;
    private boolean isSettingsInMenuEnabled;

    public GeneralConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_general";
    }

    /**
     * Upper-cases the string, removes spaces and splits on commas, so "booth, session" gives
     * {"BOOTH","SESSION"}.
     */
    static String[] toSegmentsArray(String string) {

        String toUpperCaseString = string.toUpperCase();
        String[] splitted = toUpperCaseString.replaceAll(" ", "").split(",");
        return splitted;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null){
            JSONObject config = configuration.getJSONObject("config");

            // displayName defaults to an empty string, not null, when the key is missing.
            displayName = "";
            if(config.has("display_name")){
                displayName = config.getString("display_name");
            }

            // Each value is reset to its default before the lookup, so a repeated populate does
            // not keep values from an earlier package.
            documentsListIconsEnabled = true;
            if (config.has("documents_list_icons_enabled")) {
                documentsListIconsEnabled = config.getBoolean("documents_list_icons_enabled");
            }

            searchInDescriptionsEnabled = true;
            if (config.has("search_in_description_enabled")) {
                searchInDescriptionsEnabled = config.getBoolean("search_in_description_enabled");
            }

            rssImagesEnabled = true;
            if (config.has("news_list_icons_enabled")) {
                rssImagesEnabled = config.getBoolean("news_list_icons_enabled");
            }

            // Color.parseColor returns an ARGB int. "#0074c8" carries no alpha, so the result is
            // fully opaque: 0xFF0074C8.
            primaryColor = Color.parseColor("#0074c8");
            if (config.has("primary_event_color")) {
                primaryColor = Color.parseColor(config.getString("primary_event_color"));
            }

            secondaryColor = Color.parseColor("#f6ce3c");
            if (config.has("secondary_event_color")) {
                secondaryColor = Color.parseColor(config.getString("secondary_event_color"));
            }

            fontColor = Color.parseColor("#ffffff");
            if (config.has("default_font_color")) {
                fontColor = Color.parseColor(config.getString("default_font_color"));
            }

            backgroundColor = Color.parseColor("#ffffff");
            if (config.has("default_background_color")) {
                backgroundColor = Color.parseColor(config.getString("default_background_color"));
            }

            favoriteHighlightColor = Color.parseColor("#FFDA00");
            if (config.has("default_favorite_highlight_color")) {
                favoriteHighlightColor = Color.parseColor(config.getString("default_favorite_highlight_color"));
            }

            noteHighlightColor = 0xFFFFFF00;
            if (config.has("default_note_highlight_color")) {
                noteHighlightColor = Color.parseColor(config.getString("default_note_highlight_color"));
            }

            // A configured order fully replaces the seven-entry default, and its entries are
            // upper-cased by toSegmentsArray.
            if (config.has("favorites_list_tab_order")) {
                String order = config.getString("favorites_list_tab_order");
                favoritesListTabsOrderArray = toSegmentsArray(order);
            }

            // The location filter and read mode default to off, while the meetings, messaging and
            // settings-in-menu flags below default to on.
            exhibitorsLocationFilterEnabled = false;
            if (config.has("location_filter_enabled")) {
                exhibitorsLocationFilterEnabled = config.getBoolean("location_filter_enabled");

            }

            isNetworkingMeetingsEnabled = true;
            if (config.has("meetings_enabled")) {
                isNetworkingMeetingsEnabled = config.getBoolean("meetings_enabled");

            }

            isNetworkingMessagesEnabled = true;
            if (config.has("messaging_enabled")) {
                isNetworkingMessagesEnabled = config.getBoolean("messaging_enabled");

            }

            isReadModeEnabled = false;
            if (config.has("read_mode_enabled")) {
                isReadModeEnabled = config.getBoolean("read_mode_enabled");

            }

            isSettingsInMenuEnabled = true;
            if (config.has("settings_in_menu_enabled")) {
                isSettingsInMenuEnabled = config.getBoolean("settings_in_menu_enabled");

            }
        }
    }

    /**
     * Rewrites any "session_related" entry to "SESSION" inside the stored array, so the change
     * persists and the returned array is shared with this object. Example:
     * {"BOOTH","SESSION_RELATED"} becomes {"BOOTH","SESSION"}.
     */
    public String[] getFavoritesListTabsOrderArray() {
        for(int i=0; i < favoritesListTabsOrderArray.length; i++){
            if(favoritesListTabsOrderArray[i].equalsIgnoreCase("session_related")){
                favoritesListTabsOrderArray[i] = "SESSION";
            }
        }
        return favoritesListTabsOrderArray;
    }

    /**
     * Decodes icon.png from the general package, and returns null when PackageManager has no such
     * file.
     */
    public Bitmap getEventIcon() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "icon.png");
        if (file == null) {
            return null;
        }

        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    /**
     * Uses the same lookup as getEventIcon but returns the absolute path instead of a decoded
     * bitmap.
     */
    public String getEventIconFilePath() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "icon.png");
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public boolean isDocumentsListIconsEnabled() {
        return documentsListIconsEnabled;
    }

    public boolean isSearchInDescriptionsEnabled() {
        return searchInDescriptionsEnabled;
    }

    public boolean isRssImagesEnabled() {
        return rssImagesEnabled;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFavoriteHighlightColor() {
        return favoriteHighlightColor;
    }

    /**
     * Delegates to getNoteColor, which derives the color from the current event's colors.
     */
    public int getNoteHighlightColor() {
        return getNoteColor();
    }

    public boolean isExhibitorLocationFilterEnabled() {
        return exhibitorsLocationFilterEnabled;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isNetworkingMeetingsEnabled() {
        return isNetworkingMeetingsEnabled;
    }

    public boolean isNetworkingMessagesEnabled() {
        return isNetworkingMessagesEnabled;
    }

    public boolean isReadModeEnabled() {
        return false;
    }

    public boolean isSettingsInMenuEnabled() {
        return isSettingsInMenuEnabled;
    }

    /**
     * When the two colors differ, uses the secondary color, except that a yellow secondary maps to
     * blue and a white secondary maps to yellow. When the two are equal, uses yellow, or blue if
     * that shared color is itself yellow. Example: primary 0xFF0074C8 with secondary 0xFFFFFFFF
     * gives 0xFFFFFF00.
     */
    private int getNoteColor() {
        // The colors come from CurrentEventConfigurationProvider, not from this instance's parsed
        // fields, so the result follows whichever event that provider reports.
        int primary_color = CurrentEventConfigurationProvider.getEventPrimaryColor();
        int secondary_color = CurrentEventConfigurationProvider.getEventSecondaryColor();

        int noteColor;
        if (secondary_color != primary_color) {
            if (secondary_color == 0xFFFFFF00) { // yellow
                noteColor = 0xFF0000FF; // blue
            } else if  (secondary_color == 0xFFFFFFFF) { // white
                noteColor = 0xFFFFFF00; // yellow
            } else {
                noteColor = secondary_color;
            }
        } else {
            if (primary_color != 0xFFFFFF00) { // yellow
                noteColor = 0xFFFFFF00; // yellow
            } else {
                noteColor = 0xFF0000FF; // blue
            }
        }
        return noteColor;
    }


}
