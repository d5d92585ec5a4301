/*
 * Reads two separate password settings of one event, one guarding the event and one guarding its
 * documents, from the "config" object of the event configuration. Each has an enabled flag, a
 * case-sensitivity flag and a value. The getters only return what populateConfigurationValues last
 * parsed, and no comparison with an entered password happens here.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordsConfiguration extends EventConfiguration {

    private boolean eventPasswordEnabled;
    private boolean eventPasswordCaseSensitive;
    private String eventPasswordValue;

    private boolean documentsPasswordEnabled;
    private boolean documentsPasswordCaseSensitive;
    private String documentsPasswordValue;

    public PasswordsConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_passwords";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // When no configuration is loaded, all six fields keep their previous values.
        if (configuration != null) {
            // A configuration without a "config" object makes getJSONObject throw JSONException
            // before any field is reset.
            JSONObject config = configuration.getJSONObject("config");

            // Absent keys leave a password disabled, case-insensitive and without a value.
            eventPasswordEnabled = false;
            if (config.has("event_password_enabled")) {
                eventPasswordEnabled = config.getBoolean("event_password_enabled");
            }

            eventPasswordCaseSensitive = false;
            if (config.has("event_password_case_sensitive")) {
                eventPasswordCaseSensitive = config.getBoolean("event_password_case_sensitive");
            }

            eventPasswordValue = null;
            if (config.has("event_password_value")) {
                // getString also converts a non-string value, so a numeric password such as 1234
                // comes back as "1234".
                eventPasswordValue = config.getString("event_password_value");
            }

            documentsPasswordEnabled = false;
            if (config.has("documents_password_enabled")) {
                documentsPasswordEnabled = config.getBoolean("documents_password_enabled");
            }

            documentsPasswordCaseSensitive = false;
            if (config.has("documents_password_case_sensitive")) {
                documentsPasswordCaseSensitive = config.getBoolean("documents_password_case_sensitive");
            }

            documentsPasswordValue = null;
            if (config.has("documents_password_value")) {
                documentsPasswordValue = config.getString("documents_password_value");
            }
        }
    }

    public boolean isEventPasswordEnabled() {
        return eventPasswordEnabled;
    }

    public boolean isEventPasswordCaseSensitive() {
        return eventPasswordCaseSensitive;
    }

    /**
     * This is null when the key was absent. The enabled flag and the value are read separately, so
     * a password can be enabled while its value is null.
     */
    public String getEventPasswordValue() {
        return eventPasswordValue;
    }

    public boolean isDocumentsPasswordEnabled() {
        return documentsPasswordEnabled;
    }

    public boolean isDocumentsPasswordCaseSensitive() {
        return documentsPasswordCaseSensitive;
    }

    public String getDocumentsPasswordValue() {
        return documentsPasswordValue;
    }
}
