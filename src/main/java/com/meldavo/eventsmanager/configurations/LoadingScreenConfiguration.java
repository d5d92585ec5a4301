/*
 * Reads an event's loading screen settings, an enabled flag and a display duration, from the
 * "config" object of the event configuration, and decodes the package's loading_screen.png for
 * display.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingScreenConfiguration extends EventConfiguration {

    private boolean enabled;
    private int duration;

    public LoadingScreenConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_loading_screen";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Without a configuration, every field keeps its earlier value. Once a configuration is
        // parsed, each absent key resets its field to false or 0 instead of keeping a stale value.
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");

            enabled = false;
            if (config.has("enabled")) {
                enabled = config.getBoolean("enabled");
            }

            // getInt also accepts numeric strings, so both 3 and "3" work.
            duration = 0;
            if (config.has("duration")) {
                duration = config.getInt("duration");
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The package's loading_screen.png, or null when there is none.
     */
    public Bitmap getImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "loading_screen.png");
        // The null check runs before exists(), so a package without the file yields null instead
        // of a NullPointerException.
        if (file == null || !file.exists()) {
            return null;
        }
        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
