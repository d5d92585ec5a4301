/*
 * Reads the event's about-screen package and exposes one flag, whether the footer is shown. The
 * flag is true when the "config" object has no "show_footer" key, and stays false when no
 * configuration was loaded.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutScreenConfiguration extends EventConfiguration {

    private boolean showFooterEnabled;

    public AboutScreenConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_about_screen";
    }


    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");

            // The flag is reset before the lookup, so repopulating with a package that dropped the
            // key goes back to showing the footer.
            showFooterEnabled = true;
            if (config.has("show_footer")) {
                showFooterEnabled = config.getBoolean("show_footer");
            }
        }
    }

    public boolean isShowFooterEnabled() {
        return showFooterEnabled;
    }
}
