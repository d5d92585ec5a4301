/*
 * Reads whether the event's welcome video is enabled from the "config" object of the event
 * configuration, and turns the package's welcome_video.mp4 into an absolute path.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeVideoConfiguration extends EventConfiguration {

    private boolean enabled;

    public WelcomeVideoConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_welcome_video";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Without a configuration, the flag keeps its earlier value. With one, a missing "enabled"
        // key turns it off.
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
     * Path of the package's welcome_video.mp4, or null when the package has none.
     */
    public String getFilePath() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "welcome_video.mp4");
        if (file == null || !file.exists()) {
            return null;
        }
        // The method returns the path rather than the File, and only after the file has been found
        // to exist.
        return file.getAbsolutePath();
    }
}
