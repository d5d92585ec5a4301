/*
 * Reads the "android_sessions_screen" configuration's "config" object into session list settings:
 * reminders and their interval, ordering by title, subsessions in locations, the list star, the
 * date selector, and separating sessions from subsessions. populateConfigurationValues resets each
 * setting to its default and overrides it only when its key is present; the getters return the
 * stored values unchanged.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session Screen configuration
 */
public class SessionsScreenConfiguration extends EventConfiguration {

    /**
     * Enable/Disable Reminders.
     * Default is disabled
     */
    private boolean reminderEnabled;

    /**
     * Set reminder duration time
     */
    private int reminderDuration;

    /**
     * Enable/Disable sessions ordered by title.
     * Default is disabled.
     */
    private boolean orderByTitleEnabled;

    /**
     * Enable/Disable subsessions shown in locations.
     * Default is disabled.
     */
    private boolean showSubsessionsInLocation;

    /**
     * Enable/Disable the star in the list.
     * Default is enabled.
     */
    private boolean showStarInList;

    /**
     * Enable/Disable the date selector.
     * Default is enabled.
     */
    private boolean showDateSelector;

    /**
     * Enable/Disable the separation of Sessions And Subsessions.
     * Default is disabled.
     */
    private boolean separateSessionsAndSubsessionsEnabled;

    public SessionsScreenConfiguration(String eventIdentifier) {

        super(eventIdentifier);

        packageName = "android_sessions_screen";
    }

    protected void populateConfigurationValues() throws JSONException {

        // Without a loaded configuration all settings keep their previous values, which are false
        // and 0 if this never ran with data. The documented enabled defaults for the star and date
        // selector therefore apply only after a populate with data.
        if (configuration != null) {

            JSONObject config = configuration.getJSONObject("config");

            reminderEnabled = false;

            if (config.has("reminders_enabled")) {

                reminderEnabled = config.getBoolean("reminders_enabled");
            }

            // The interval is zero when "reminders_interval" is absent.
            reminderDuration = 0;

            if (config.has("reminders_interval")) {

                // The interval is read as a string and parsed as a base-10 int, so "15" gives 15.
                // Text such as "15 min" throws NumberFormatException, an unchecked exception
                // outside the declared JSONException, and stops the remaining settings from being
                // read.
                reminderDuration = Integer.parseInt(config.getString("reminders_interval"));
            }

            orderByTitleEnabled = false;

            if (config.has("sessions_ordered_by_title")) {

                orderByTitleEnabled = config.getBoolean("sessions_ordered_by_title");
            }

            showSubsessionsInLocation = false;

            if (config.has("show_subsessions_in_locations")) {

                showSubsessionsInLocation = config.getBoolean("show_subsessions_in_locations");
            }

            // The star and the date selector default to shown; every other switch here defaults to
            // off.
            showStarInList = true;

            if (config.has("show_star_in_list")) {

                showStarInList = config.getBoolean("show_star_in_list");
            }

            showDateSelector = true;

            if (config.has("show_date_selector")) {

                showDateSelector = config.getBoolean("show_date_selector");
            }

            separateSessionsAndSubsessionsEnabled = false;

            if (config.has("separate_sessions_and_subsessions")) {

                separateSessionsAndSubsessionsEnabled = config.getBoolean("separate_sessions_and_subsessions");
            }
        }
    }

    /**
     * Getter methods
     */

    public boolean isReminderEnabled() {

        return reminderEnabled;
    }

    public int getReminderDuration() {

        return reminderDuration;
    }

    public boolean isOrderByTitleEnabled() {

        return orderByTitleEnabled;
    }

    public boolean isShowSubsessionsInLocationEnabled() {

        return showSubsessionsInLocation;
    }

    public boolean isShowStarInListEnabled() {

        return showStarInList;
    }

    public boolean isShowDateSelectorEnabled() {

        return showDateSelector;
    }

    public boolean isSeparateSessionsAndSubsessionsEnabled() {

        return separateSessionsAndSubsessionsEnabled;
    }
}
