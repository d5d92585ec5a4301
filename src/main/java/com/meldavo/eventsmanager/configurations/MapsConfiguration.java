/*
 * Reads the "android_maps" configuration's "config" object into map display settings: switches for
 * navigation, favorites and the exhibitor logo, the logo zoom level, an exhibitor info panel
 * switch with two text colors, and the pin color. populateConfigurationValues first resets each
 * setting to its default, then overwrites it when its key is present; the getters only return the
 * stored values.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Color;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps Configuration
 */
public class MapsConfiguration extends EventConfiguration {

    /**
     * Check if the navigation is enabled in maps
     */
    private boolean navigationEnabled;

    /**
     * Check if favorites are enabled
     */
    private boolean favoritesEnabled;

    /**
     * Check if the exhibitor information panel is enabled
     */
    private boolean exhibitorInfoEnabled;

    /**
     * The color of the title text in exhibitor information panel
     */
    private int exhibitorInfoTitleColor;

    /**
     * The color of the location text in exhibitor information panel
     */
    private int exhibitorInfoLocationColor;

    /**
     * The zoom level value for the exhibitor's logo
     */
    private int exhibitorLogoZoomLevel;

    /**
     * Check if the exhibitor logo is enabled in maps
     */
    private boolean exhibitorLogoEnabled;

    /**
     * The map pin color
     */
    private int mapPinColor;

    public MapsConfiguration(String eventIdentifier) {

        super(eventIdentifier);

        packageName = "android_maps";
    }

    protected void populateConfigurationValues() throws JSONException {

        // Without a loaded configuration every setting keeps its previous value, which is the Java
        // default (false or 0) if this never ran with data.
        if (configuration != null) {

            JSONObject config = configuration.getJSONObject("config");

            // Resetting before each check stops a value from an earlier populate from surviving
            // when a newer configuration drops the key.
            navigationEnabled = false;

            if (config.has("navigation_enabled")) {

                navigationEnabled = config.getBoolean("navigation_enabled");
            }

            favoritesEnabled = false;

            if (config.has("favorites_enabled")) {

                favoritesEnabled = config.getBoolean("favorites_enabled");
            }

            exhibitorLogoEnabled = false;

            if (config.has("exhibitor_logo_enabled")) {

                exhibitorLogoEnabled = config.getBoolean("exhibitor_logo_enabled");
            }

            // The zoom level defaults to 10 when "exhibitor_logo_zoom_level" is absent.
            exhibitorLogoZoomLevel = 10;

            if (config.has("exhibitor_logo_zoom_level")) {

                exhibitorLogoZoomLevel = config.getInt("exhibitor_logo_zoom_level");
            }

            // Unlike the other switches, this one defaults to true; it and the two colors below
            // are read from keys with the "booth_info" prefix.
            exhibitorInfoEnabled = true;

            if (config.has("booth_info_enabled")) {

                exhibitorInfoEnabled = config.getBoolean("booth_info_enabled");
            }

            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for text it cannot parse. That exception is unchecked and
            // is not the declared JSONException.
            exhibitorInfoTitleColor = Color.parseColor("#000000");

            if (config.has("booth_info_top_text_color")) {

                exhibitorInfoTitleColor = Color.parseColor(config.getString("booth_info_top_text_color"));
            }

            exhibitorInfoLocationColor = Color.parseColor("#000000");

            if (config.has("booth_info_bottom_text_color")) {

                exhibitorInfoLocationColor = Color.parseColor(config.getString("booth_info_bottom_text_color"));
            }

            // The pin color defaults to the platform constant Color.RED.
            mapPinColor = Color.RED;

            if (config.has("pin_color")) {

                mapPinColor = Color.parseColor(config.getString("pin_color"));
            }
        }
    }

    /**
     * Getter methods
     */

    public boolean isNavigationEnabled() {

        return navigationEnabled;
    }

    public boolean isFavoritesNavigationEnabled() {

        // Returns the navigationEnabled flag read from "navigation_enabled", the same value as
        // isNavigationEnabled.
        return navigationEnabled;
    }

    public boolean isFavoritesEnabled() {

        return favoritesEnabled;
    }

    public boolean isExhibitorInfoEnabled() {

        return exhibitorInfoEnabled;
    }

    public int getExhibitorInfoTitleColor() {

        return exhibitorInfoTitleColor;
    }

    public int getExhibitorInfoLocationColor() {

        return exhibitorInfoLocationColor;
    }

    public int getExhibitorLogoZoomLevel() {

        return exhibitorLogoZoomLevel;
    }

    public boolean isExhibitorLogoEnabled() {

        return exhibitorLogoEnabled;
    }

    public int getMapPinColor() {

        return mapPinColor;
    }
}
