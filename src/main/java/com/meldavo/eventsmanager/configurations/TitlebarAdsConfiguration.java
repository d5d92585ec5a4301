/*
 * Reads the "config" object of an event's JSON configuration into an enabled flag, a hide flag, an
 * ordered list of ad IDs and a list of ad items. populateConfigurationValues splits
 * "display_order" with toSegmentsArray. Only when the ads are enabled and that order is non-empty
 * does it walk the IDs and build one TitlebarAdItem per distinct ID from the "ads" object. Each
 * item's image is loaded through getTitleBarItemImage from this event's package files. The getters
 * return whatever the last population produced.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and populates titlebar ads configurations for an event
 *
 */
public class TitlebarAdsConfiguration extends EventConfiguration{
    private String[] displayOrder;
    private boolean enabled;
    private boolean hideTitleBarEnabled;
    private TitlebarAdsList titlebarAdsList;

    public TitlebarAdsConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        // getTitleBarItemImage passes this package name when it looks up image files.
        this.packageName = "android_titlebar_ads";
    }

    /**
     * Lowercases, removes spaces and splits on commas, so "Top, Bottom" gives ["top","bottom"];
     * the keys under "ads" must therefore be lowercase to match. An empty string gives [""] and
     * null input throws NullPointerException.
     */
    static String[] toSegmentsArray(String commaSeparatedSegmenstsViewSources) {
        return commaSeparatedSegmenstsViewSources.toLowerCase().replaceAll(" ", "").split(",");
    }

    /**
     * Loads the titlebar ads configurations into the class variables
     * @throws JSONException
     */
    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            this.enabled = config.getBoolean("enabled");
            // The defaults are reset on every population, so a config without these keys does not
            // keep values from an earlier load.
            hideTitleBarEnabled = false;
            if (config.has("hide_enabled")) {
                hideTitleBarEnabled = config.getBoolean("hide_enabled");
            }
            displayOrder = new String[0];

            if (config.has("display_order")) {
                displayOrder = toSegmentsArray(config.getString("display_order"));
            }
            // A fresh list is created even when the ads are disabled, so getTitlebarAdsList
            // returns an empty list rather than null after a config has been loaded.
            titlebarAdsList = new TitlebarAdsList();

            // An empty "display_order" splits to [""], so checking the first element skips the
            // loop in that case.
            if(enabled && displayOrder.length > 0 && !displayOrder[0].equals("")) {
                JSONObject titlebarAdsItems = config.getJSONObject("ads");
                List<String> titleBarItems = Arrays.asList(displayOrder);
                for (String titleBarId: titleBarItems) {
                    // A repeated ID is kept only at its first position, and empty segments such as
                    // the middle one in "a,,b" are skipped.
                    if (!titlebarAdsList.getShortcutIDs().contains(titleBarId) && !TextUtils.isEmpty(titleBarId)) {
                        // A missing key under "ads" throws JSONException, and a value that is not
                        // an object fails the cast with ClassCastException.
                        JSONObject titlebarItemInfo = (JSONObject) titlebarAdsItems.get(titleBarId);
                        String titlebarAdItemID = titleBarId;
                        Bitmap titlebarAdFile = null;
                        int titlebarAdDuration = 0;
                        String titlebarAdLink = "";

                        if(titlebarItemInfo.has("filename")){
                            titlebarAdFile = getTitleBarItemImage(titlebarItemInfo.getString("filename"));
                        }
                        if(titlebarItemInfo.has("link")){
                            titlebarAdLink = titlebarItemInfo.getString("link");
                        }
                        if(titlebarItemInfo.has("duration")){
                            // A duration that is not numeric throws NumberFormatException and
                            // aborts the whole population.
                            titlebarAdDuration = Integer.parseInt(titlebarItemInfo.getString("duration"));
                        }

                        TitlebarAdItem titlebarAdItem = new TitlebarAdItem(titlebarAdItemID, titlebarAdFile, titlebarAdLink, titlebarAdDuration);
                        // The ID and the item are appended together, so index i in both lists
                        // refers to the same ad, and the contains check above sees every ID added
                        // so far.
                        titlebarAdsList.addShortcutID(titlebarAdItemID);
                        titlebarAdsList.addShortcut(titlebarAdItem);
                    }
                }
            }
        }
    }

    public class TitlebarAdItem {
        private String id;
        private Bitmap adFile;
        private String link;
        private int duration;

        public TitlebarAdItem(String id, Bitmap adFile, String link, int duration) {
            this.id = id;
            this.adFile = adFile;
            this.link = link;
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public Bitmap getAdFile() {
            return adFile;
        }

        public String getLink() {
            return link;
        }

        public int getDuration() {
            return duration;
        }
    }

    public class TitlebarAdsList {
        /**
         * Holds items in display order, parallel to the ID list below.
         */
        private ArrayList<TitlebarAdItem> titlebarAdItems;
        private ArrayList<String> titlebadAdItemIds;

        public TitlebarAdsList() {
            titlebarAdItems = new ArrayList<TitlebarAdItem>();
            titlebadAdItemIds = new ArrayList<String>();
        }

        private void addShortcut(TitlebarAdItem titlebarAdItem) {
            this.titlebarAdItems.add(titlebarAdItem);
        }

        private void addShortcutID(String id) {
            this.titlebadAdItemIds.add(id);
        }

        public ArrayList<TitlebarAdItem> getTitleBarAdItems() {
            return this.titlebarAdItems;
        }

        public ArrayList<String> getShortcutIDs() {
            return this.titlebadAdItemIds;
        }
    }

    public String[] getDisplayOrder() {
        return this.displayOrder;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isHideTitleBarEnabled() {
        return this.hideTitleBarEnabled;
    }

    public TitlebarAdsList getTitlebarAdsList() {
        return titlebarAdsList;
    }

    /**
     * Gets the title bar images from storage
     * @param titlebarAdFilename Name of the image
     * @return Bitmap with the image
     */
    public Bitmap getTitleBarItemImage(String titlebarAdFilename) {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, titlebarAdFilename);
        // When the package has no such file, null is returned and the item keeps a null image.
        if(file == null){
            return null;
        }
        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
