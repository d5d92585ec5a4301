/*
 * Reads two timetable screen flags of one event from the "config" object of the event
 * configuration: whether the screen is enabled, and how locations are laid out.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionsTimetableScreenConfiguration extends EventConfiguration {

    private boolean enabled;
    private boolean locationYAxisEnabled;

    public SessionsTimetableScreenConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_sessions_timetable_screen";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Without a configuration, both flags keep their earlier values, which are false until
        // first set.
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");

            enabled = false;
            if (config.has("enabled")) {
                enabled = config.getBoolean("enabled");
            }

            // This field is filled from the key location_displayed_horizontally, and a missing key
            // gives false.
            locationYAxisEnabled = false;
            if (config.has("location_displayed_horizontally")) {
                locationYAxisEnabled = config.getBoolean("location_displayed_horizontally");
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether the timetable shows the locations horizontally.
     */
    public boolean isLocationYAxisEnabled() {
        return locationYAxisEnabled;
    }
}
