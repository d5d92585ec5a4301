/*
 * Loads every localization file listed in the i18n package into memory, keyed by language code.
 * populateConfigurationValues walks the "files" array, resolves each file through PackageManager
 * and parses it with getLocalizationsFromFile. getLocalizations returns that map, which stays null
 * until a non-null configuration has been populated.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class I18nConfiguration extends EventConfiguration {


    private HashMap<String, JSONObject> localizations;

    public I18nConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_i18n";
    }


    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null) {
            JSONArray fileNames = configuration.getJSONArray("files");
            localizations = new HashMap<String, JSONObject>();
            for (int i = 0; i < fileNames.length(); i++) {
                String fileName = fileNames.getString(i);
                // The language code is the file name with ".json" removed, so "de.json" becomes
                // "de".
                String languageCode = fileName.replace(".json", "");

                File localizationFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, fileName);


                JSONObject languageLocalizations = getLocalizationsFromFile(localizationFile);

                // A file that cannot be found, read or parsed is still stored, mapped to null.
                localizations.put(languageCode, languageLocalizations);
            }
        }
    }

    /**
     * Reads the file line by line, restoring each newline, then parses the text with New Relic's
     * JSONObjectInstrumentation wrapper around JSONObject construction. Any exception, including
     * one from a null file, is logged and yields null.
     */
    private JSONObject getLocalizationsFromFile(File file){
        JSONObject localizations = null;

        try {
            String filePath = file.getPath();
            FileInputStream inputStream = new FileInputStream(filePath);
            StringBuilder builder = new StringBuilder();
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                bufferedReader.close();
            } finally {
                // The stream is closed in finally even when reading throws. Closing the buffered
                // reader above also closes this same stream.
                inputStream.close();
            }
            String jsonString = builder.toString();
            localizations = JSONObjectInstrumentation.init(jsonString);
        }catch (Exception e){
            LoggingUtils.logMessage("Get localizations from file error.", e);
        }



        return localizations;
    }

    public HashMap<String, JSONObject> getLocalizations() {
        return localizations;
    }
}
