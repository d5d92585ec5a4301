/*
 * Holds an event's analytics settings from the package "android_analytics".
 * populateConfigurationValues reads the "config" object of the inherited configuration JSON and
 * keeps its optional google_analytics_key, which getGoogleAnalyticsKey returns.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsConfiguration extends EventConfiguration {

    private String googleAnalyticsKey;

    public AnalyticsConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_analytics";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null) {
            // getJSONObject throws JSONException when "config" is missing, and this method passes
            // it on rather than catching it.
            JSONObject config = configuration.getJSONObject("config");

            // Reset before each read, so a key missing from a newer configuration doesn't survive;
            // null means no key.
            googleAnalyticsKey = null;
            if (config.has("google_analytics_key")) {
                googleAnalyticsKey = config.getString("google_analytics_key");
            }
        }
    }

    public String getGoogleAnalyticsKey() {
        return googleAnalyticsKey;
    }
}
