/*
 * Reads whether the event's EULA screen is enabled from the "config" object of the event
 * configuration, and finds the package's eula.html through the package manager.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EulaScreenConfiguration extends EventConfiguration {

    private boolean enabled;

    public EulaScreenConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_eula_screen";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // With no configuration loaded, the flag keeps its earlier value, which is false until a
        // configuration sets it. A configuration without a "config" object makes getJSONObject
        // throw.
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");

            enabled = false;
            if (config.has("enabled")) {
                enabled = config.getBoolean("enabled");
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The package's eula.html.
     */
    public File getFile() {
        return PackageManager.getInstance().getFile(eventIdentifier, packageName, "eula.html");
    }
}
