/*
 * Reads an event's bottom banner ad settings, an enabled flag and a link, from the "config" object
 * of the event configuration, and decodes the banner bitmap from the event's package files. The
 * constructor sets the package and image name after the base constructor has run, and that order
 * is what lets a subclass swap both for another banner.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomBannerAdsConfiguration extends EventConfiguration {

    private boolean enabled;
    private String link;
    /**
     * Protected, unlike the other fields, so a subclass constructor can point getImage at a
     * different file.
     */
    protected String imageFileName;

    public BottomBannerAdsConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_bottom_banner_ads";
        imageFileName = "bottom_banner_ad.png";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");

            enabled = false;
            if (config.has("enabled")) {
                enabled = config.getBoolean("enabled");
            }

            link = null;
            if (config.has("link")) {
                link = config.getString("link");
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLink() {
        return link;
    }

    /**
     * The banner image of the package (bottom_banner_ad.png here), or null when there is none.
     */
    public Bitmap getImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, imageFileName);
        if (file == null || !file.exists()) {
            return null;
        }
        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
