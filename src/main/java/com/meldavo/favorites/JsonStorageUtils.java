package com.meldavo.favorites;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStorageUtils {


    /**
     * Checks to see if a json file named entityAlias + fileName exists in the current event's folder
     * under the external user data storage path, and if not, creates it.
     */

    static boolean createFavoritesOrNotesJsonFileForCurrentEventForEntity(String entityAlias, String fileName) {

        // Stays false unless the file already exists or is created. Any of these leaves it false:
        // a folder that cannot be made, no current event, or an IOException.
        boolean successfullyCreatedFile = false;
        //do we have a folder for user's data at the external storage path. If not, create one
        File userDataStorageFolder = new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath());
        // exists() is checked first, so mkdirs() runs only when the folder is missing. The result
        // is true if the folder is there either way.
        boolean hasFavoritesFolderAtExternalPath = userDataStorageFolder.exists() || userDataStorageFolder.mkdirs();
        if (hasFavoritesFolderAtExternalPath) {
            //now we have a user data folder , we need to check if we have a subdirectory for the current event
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                String currentEventIdentifier = currentEvent.getIdentifier();
                File eventFavoritesFolder = new File(userDataStorageFolder, currentEventIdentifier);
                boolean hasFavoritesFolderForEvent = eventFavoritesFolder.exists() || eventFavoritesFolder.mkdirs();
                if (hasFavoritesFolderForEvent) {
                    //we now have a favorites folder for the current event, let's check to see if the json file already exists, if not, create it.
                    File jsonFilePath = new File(eventFavoritesFolder, entityAlias + fileName);
                    if (!jsonFilePath.exists()) {
                        try {
                            successfullyCreatedFile = jsonFilePath.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        successfullyCreatedFile = true;
                    }

                }
            }
        }


        return successfullyCreatedFile;
    }

    public static File getCurrentEventNotesFileForEntity(DatabaseEntityHelper.DatabaseEntityAliases entityAliases) {
        String userDataFolderPath = MultiEventsApplication.getInstance().getExternalUserDataStoragePath();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String currentEventIdentifier = currentEvent.getIdentifier();
            // The path is joined by string concatenation, not by a File parent. To find the file
            // created above, the storage path must end with a separator, and the alias passed
            // there must equal this enum's string form. Returns null when there is no current
            // event or no file.
            File jsonFilePath = new File(userDataFolderPath + currentEventIdentifier, entityAliases + "_notes.json");
            if (jsonFilePath.exists()) {
                return jsonFilePath;
            }
        }

        return null;
    }

    /**
     * Each map key becomes a JSON key holding that note's object. A note whose put fails is left
     * out and the rest are still written. inMilliseconds is passed to every note unchanged.
     */
    public static JSONObject getJsonObjectFromHashMap(HashMap<String, Note> map, boolean inMilliseconds) {
        JSONObject jsonObject = new JSONObject();
        Enumeration<String> keys = Collections.enumeration(map.keySet());
        while (keys.hasMoreElements()) {
            String uuid = keys.nextElement();
            Note note = map.get(uuid);
            JSONObject noteJSON = note.toJSONObject(inMilliseconds);
            try {
                jsonObject.put(uuid, noteJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }
}
