/*
 * Finds the event's SQLite database file inside the "android_data" package, choosing a
 * per-language file when the package ships several. populateConfigurationValues fills the list of
 * shipped file names and the default language. getDatabaseName combines that list with the device
 * language. getFile, databaseExist, getDatabasePath and getDatabaseFile all resolve through
 * PackageManager using the name getDatabaseName returns.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataConfiguration extends EventConfiguration {

    ArrayList<String> availableDatabases = new ArrayList<String>();
    String defaultLanguage;
    String defaultDatabaseName;

    public DataConfiguration(String eventIdentifier){
        super(eventIdentifier);
        packageName = "android_data";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration != null){
            JSONArray array = configuration.getJSONArray("files");

            for (int i = 0; i < array.length(); i++) {
                availableDatabases.add((String) array.get(i));
            }

            JSONObject config = configuration.getJSONObject("config");
            defaultLanguage = "de";
            defaultDatabaseName = "database.sqlite";


            if (config.has("available_languages")) {
                JSONObject languages = config.getJSONObject("available_languages");
                // default_language is read from config itself, not from the languages map, and
                // must be a key of that map or getString throws JSONException.
                defaultLanguage = config.getString("default_language");
                defaultDatabaseName = languages.getString(defaultLanguage);
            } else{
                // Without an "available_languages" map the file list is emptied, which makes
                // getDatabaseName fall back to the plain "database.sqlite".
                availableDatabases.clear();

            }

        }
    }

    public boolean databaseExist() {
        File db = getFile();
        return db != null && db.exists();
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public ArrayList<String> getAvailableDatabases(){
        return availableDatabases;
    }

    public String getDefaultDatabaseName() {
        return defaultDatabaseName;
    }

    public String getDatabasePath() {
        File databaseDirectory = getFile();
        return databaseDirectory.getPath();
    }


    public File getDatabaseFile(){
        return getFile();
    }

    public String getDatabaseName(){
        String databaseName;
        if (getAvailableDatabases().size() > 0){
            String currentLanguage = Utils.getDeviceDefaultLanguage();
            // Example: device language "fr" gives "database_fr.sqlite". If that name is not in
            // availableDatabases, the default-language name, such as "database_de.sqlite", is used
            // without checking that it is listed.
            databaseName = "database.sqlite".replace("database", "database_" + currentLanguage);
            String defaultDb = "database.sqlite".replace("database", "database_" + defaultLanguage);
            if(!getAvailableDatabases().contains(databaseName)){
                databaseName = defaultDb;
            }

        }else{
            databaseName = "database.sqlite";
        }
        return databaseName;

    }

    public File getFile(){
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, getDatabaseName());
        if (file != null) {
            return file;
        } else {
            return null;
        }

    }
}
