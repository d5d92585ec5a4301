/*
 * Parses the home screen package into a background color, shortcut items, a content link and a
 * content title, and exposes the home logo image. populateConfigurationValues reads the first
 * element of the shortcuts array to set version, drops that element for version 2, and hands the
 * rest to MenuParser. getShortcuts then filters the parsed list through PermissionsManager when
 * the current event has menu permissions.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.menu.MenuParser;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenConfiguration extends EventConfiguration {

    private ArrayList<MenuShortcutItem> shortcutsList = new ArrayList<MenuShortcutItem>();
    private int backgroundColor;
    private int version;
    private boolean shortcutsMaterialDesignEnabled = true;
    private String contentMeglink = null;
    private String contentTitle = null;

    public HomeScreenConfiguration(String eventIdentifier){
        super(eventIdentifier);

        packageName = "android_home_screen";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");

            // Unlike the optional keys below, background_color is required: a missing key makes
            // getString throw JSONException.
            backgroundColor = Color.parseColor(config.getString("background_color"));

            shortcutsMaterialDesignEnabled = true;
            if (config.has("shortcuts_material_design_enabled")) {
                shortcutsMaterialDesignEnabled  = config.getBoolean("shortcuts_material_design_enabled");
            }

            contentMeglink = null;
            if (config.has("content_meglink")) {
                contentMeglink  = config.getString("content_meglink");
            }

            contentTitle = null;
            if (config.has("home_content_title")) {
                contentTitle  = config.getString("home_content_title");
            }

            // shortcuts is required and must hold a JSONObject at index 0, because setVersion
            // reads it before any items are parsed. An empty array throws.
            JSONArray menuItemsArray = config.getJSONArray("shortcuts");
            setVersion(menuItemsArray);

            // version 2 arrays carry the version object as their first element
            if (version == 2){
                menuItemsArray = getMenuItemsArrayWithoutVersion(menuItemsArray);
            }
            // A parsing failure leaves an empty shortcut list instead of propagating, so
            // populateConfigurationValues still completes.
            try {
                shortcutsList = MenuParser.parseShortcutItems(menuItemsArray);
            } catch (Exception e) {
                shortcutsList = new ArrayList<MenuShortcutItem>();
                e.printStackTrace();
            }
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Bitmap getEventLogoImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "home_screen.png");
        if (file == null) {
            return null;
        }

        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    /**
     * Copies every element from index 1 onward. For version 2 input [versionObject, a, b] the
     * result is [a, b].
     */
    private JSONArray getMenuItemsArrayWithoutVersion(JSONArray menuItemsArray) throws JSONException {
        JSONArray newMenuItemsArray = new JSONArray();
        for (int i = 1; i < menuItemsArray.length(); i++){
            newMenuItemsArray.put(menuItemsArray.get(i));
        }
        return newMenuItemsArray;
    }

    /**
     * Returns the parsed list unchanged when there is no current event or that event has no menu
     * permissions. Otherwise it returns what getAccessibleMenuItems yields for the event. The
     * unfiltered result is the shared field itself.
     */
    public ArrayList<MenuShortcutItem> getShortcuts(){
        ArrayList<MenuShortcutItem> filteredItems = shortcutsList;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        PermissionsManager permissionsManager = PermissionsManager.getInstance(MultiEventsApplication.getAppContext());
        if (currentEvent != null){
            boolean menuPermissionsExistForEvent = permissionsManager.menuPermissionsExistForEvent(currentEvent.getUuid());
            if (menuPermissionsExistForEvent){
                ArrayList<MenuShortcutItem> items = shortcutsList;
                filteredItems = permissionsManager.getAccessibleMenuItems(currentEvent, items);
            }
        }

        return filteredItems;
    }

    @Override
    public int getVersion(){
        return version;
    }

    /**
     * Reads element 0 of the shortcuts array. Only for version 2 is that element removed
     * afterwards; for other versions it is also passed to MenuParser with the items.
     */
    private void setVersion(JSONArray json) throws JSONException {
        final JSONObject menuConfigurationObject =  json.getJSONObject(0);
        version = MenuParser.getMenuShortcutsVersion(menuConfigurationObject);
    }

    public boolean isShortcutsMaterialDesignEnabled(){
        return shortcutsMaterialDesignEnabled;
    }

    public String getHomeScreenContentMeglink() {
        return contentMeglink;
    }

    /**
     * A null or empty configured title falls back to the localized "home_content_title" string.
     */
    public String getHomeScreenContentTitle() {
        return TextUtils.isEmpty(contentTitle) ? LocalizationManager.getString("home_content_title") : contentTitle;
    }
}
