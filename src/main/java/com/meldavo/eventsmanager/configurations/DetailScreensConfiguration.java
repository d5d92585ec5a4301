/*
 * Holds, for each entity type, the ordered list of section identifiers its detail screen shows,
 * plus two display flags. Each array starts with a built-in order. populateConfigurationValues
 * replaces an array only when its key is present in "config", parsing a comma-separated string
 * through toSegmentsArray. The getters return the stored arrays themselves, so callers share them
 * with this object.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailScreensConfiguration extends EventConfiguration {

    /**
     * These are the default orders used when a key is absent. A configured value replaces the
     * whole array rather than merging with it.
     */
    private String[] exhibitorTabs = {"image","title","contact_details","description","locations","related_products","related_people","related_sessions","related_documents","related_categories","brands"};
    private String[] sessionTabs = {"image","title","session_info","survey","description","locations","related_companies","related_people","related_sessions","related_documents"};
    private String[] productTabs = {"image","title","contact_details","description","locations","related_companies","related_sessions","related_documents"};
    private String[] personTabs = {"image_title","survey","contact_details","description","related_sessions","related_documents"};
    private String[] locationTabs = {"related_sessions"};
    private String[] attendeesTabs = {"ImageAndTitle","NetworkingButtons","Separator","Tags","AboutMe","AboutMyCompany","AttendeeContactDetails"};


    private boolean sectionHeaderShadingEnabled;
    private boolean showDescriptionInWebviewEnabled;

    public DetailScreensConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_detail_screens";
    }

    /**
     * Removes every space, then splits on commas: "image, title,description" becomes
     * {"image","title","description"}. Case is kept. An empty string yields a one-element array
     * holding an empty string.
     */
    static String[] toSegmentsArray(String string) {
        String[] splitted = string.replaceAll(" ", "").split(",");
        return splitted;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null){
            JSONObject config = configuration.getJSONObject("config");

            // The config key "company_tabs" feeds exhibitorTabs.
            if (config.has("company_tabs")) {
                String tabs = config.getString("company_tabs");
                exhibitorTabs = toSegmentsArray(tabs);
            }

            if (config.has("session_tabs")) {
                String tabs = config.getString("session_tabs");
                sessionTabs = toSegmentsArray(tabs);
            }

            if (config.has("product_tabs")) {
                String tabs = config.getString("product_tabs");
                productTabs = toSegmentsArray(tabs);
            }

            if (config.has("person_tabs")) {
                String tabs = config.getString("person_tabs");
                personTabs = toSegmentsArray(tabs);
            }

            if (config.has("location_tabs")) {
                String tabs = config.getString("location_tabs");
                locationTabs = toSegmentsArray(tabs);
            }

            if (config.has("attendee_sections")) {
                String tabs = config.getString("attendee_sections");
                attendeesTabs = toSegmentsArray(tabs);
            }


            // Both flags are reset on every populate, so a key missing from the package means its
            // default: shading on, webview description off.
            sectionHeaderShadingEnabled = true;
            if (config.has("section_header_shading_enabled")) {
                sectionHeaderShadingEnabled = config.getBoolean("section_header_shading_enabled");
            }

            showDescriptionInWebviewEnabled = false;
            if (config.has("description_in_webview_enabled")) {
                showDescriptionInWebviewEnabled = config.getBoolean("description_in_webview_enabled");
            }

        }
    }

    /**
     * Returns the stored array itself, so changing its elements changes what later callers see.
     */
    public String[] getExhibitorTabs() {
        return exhibitorTabs;
    }

    public String[] getSessionTabs() {
        return sessionTabs;
    }

    public String[] getProductTabs() {
        return productTabs;
    }

    public String[] getPersonTabs() {
        return personTabs;
    }

    public String[] getLocationTabs() {
        return locationTabs;
    }

    public String[] getAttendeesTabs() {
        return attendeesTabs;
    }

    public boolean isSectionHeaderShadingEnabled() {
        return sectionHeaderShadingEnabled;
    }

    public boolean isShowDescriptionInWebviewEnabled() {
        return showDescriptionInWebviewEnabled;
    }
}
