package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TableBannerAdsConfiguration extends EventConfiguration {

    private boolean enabled;
    private String link;

    public TableBannerAdsConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_table_banner_ads";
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
     * The banner image table_banner_ad.png of the package, or null when there is none.
     */
    public Bitmap getImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "table_banner_ad.png");
        if (file == null || !file.exists()) {
            return null;
        }
        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
