/*
 * Holds the current event's favorite items in memory, one list per entity alias. Each list is read
 * from its JSON file the first time a method asks for it and written back whole after every
 * change. The public methods that read or change the map directly are synchronized on the
 * singleton, so their reads, toggles and file writes do not interleave. Cached lists are not tied
 * to an event, so switching events depends on loadAllFavoritesAndNotesOfCurrentEvent clearing the
 * map. The file helpers take the event from EventsManager at call time.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.content.Intent;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the favorites of the current event, one list of FavoriteItem per entity, read from and
 * written to the event's "<ALIAS>_favorites.json" files. An unstarred item stays in its list with
 * favorited false, so sync still sees when it was removed.
 */
public class FavoritesManager {

    public static final String FAVORITES_JSON_KEY_FAVORITED = "favorited";
    public static final String FAVORITES_JSON_KEY_TIMESTAMP = "timestamp";

    /**
     * The suffix appended to the alias name to form the file name. The same suffix is passed to
     * the file helpers below.
     */
    static final String FAVORITES_FILE_NAME = "_favorites.json";

    private static FavoritesManager instance;

    private Context context;
    /**
     * A lazily filled cache keyed by alias. An alias with no entry has not been read from disk
     * yet, while an empty list means the alias was read and held nothing.
     */
    private HashMap<DatabaseEntityAliases, ArrayList<FavoriteItem>> favoritesMap = new HashMap<DatabaseEntityAliases, ArrayList<FavoriteItem>>();

    private FavoritesManager(Context context) {
        this.context = context;
    }

    public static FavoritesManager getInstance(Context context) {
        // Double-checked creation. Only the first caller's context matters, and only its
        // application context is kept, so the singleton holds no activity.
        if (instance == null) {
            synchronized (FavoritesManager.class) {
                if (instance == null) {
                    instance = new FavoritesManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Drops what is held for the previous event, so favorites and notes are read again from the
     * current event's files.
     */
    public synchronized void loadAllFavoritesAndNotesOfCurrentEvent() {
        favoritesMap.clear();
        // Each name in favoriteEntityNames must be a DatabaseEntityAliases constant, otherwise
        // valueOf throws IllegalArgumentException.
        for (String entityName : FavoriteEntityUtils.favoriteEntityNames) {
            getFavoriteItems(DatabaseEntityAliases.valueOf(entityName));
        }
        NotesManager.getInstance(context).loadAllNotesOfCurrentEvent();
    }

    /**
     * Writes the favorites and notes held in memory to the current event's files, creating any
     * file that is missing.
     */
    public synchronized void copyFavoritesAndNotes() {
        for (String entityName : FavoriteEntityUtils.favoriteEntityNames) {
            // getFavoriteItems first reads an entity that is not yet in memory from its file, then
            // it is written back. Every entity file therefore exists afterwards, provided the file
            // can be created.
            saveFavorites(DatabaseEntityAliases.valueOf(entityName));
        }
        NotesManager.getInstance(context).saveAllNotes();
    }

    public synchronized void deleteFavorites() {
        for (String entityName : FavoriteEntityUtils.favoriteEntityNames) {
            // Notes are left untouched here. Once the map is cleared, the next read finds no file
            // and starts from an empty list.
            File file = getCurrentEventFile(DatabaseEntityAliases.valueOf(entityName), FAVORITES_FILE_NAME);
            if (file != null) {
                file.delete();
            }
        }
        favoritesMap.clear();
    }

    public boolean entityCanBeAddedToFavorites(DatabaseEntityAliases alias) {
        // The comparison is by name, so a null alias becomes the text null and is never found.
        return Arrays.asList(FavoriteEntityUtils.favoriteEntityNames).contains(String.valueOf(alias));
    }

    public synchronized boolean isFavorited(DatabaseEntityAliases alias, String uuid) {
        FavoriteItem item = findItem(alias, uuid);
        // An unknown uuid and an item stored with favorited false both count as not favorited.
        return item != null && item.isFavorited();
    }

    public synchronized void addItemToFavorites(DatabaseEntityAliases alias, String uuid) {
        setItemFavorited(alias, uuid, true);
    }

    public synchronized void removeItemFromFavorites(DatabaseEntityAliases alias, String uuid) {
        setItemFavorited(alias, uuid, false);
    }

    /**
     * SQL condition selecting the entity's favorited rows, e.g. "SESSION.uuid in ('a','b') and
     * SESSION.access = '1'".
     */
    public synchronized String getFavoriteUuidsQueryForEntity(DatabaseEntityAliases alias) {
        return DBQueriesProvider.getFavoriteUuidsQueryForEntity(alias, getFavoritedUuids(alias));
    }

    /**
     * The favorited uuids of the entity, comma separated.
     */
    public synchronized String getFavoriteUuidsStringForEntity(DatabaseEntityAliases alias) {
        getFavoriteItems(alias);
        // The call above ensures the alias has an entry in the map before DBQueriesProvider reads
        // the map directly.
        return DBQueriesProvider.getFavoriteUuidsStringForEntity(alias, favoritesMap);
    }

    public synchronized int getFavoritesCountForEntity(DatabaseEntityAliases alias) {
        return getFavoritedUuids(alias).size();
    }

    /**
     * The total shown on a favorites menu badge: the counts of the overview the location opens
     * (favorites only, notes only, or both), added up over its entities.
     */
    public int getFavoritesAndNotesTotalCount(String location) {
        DatabaseEntityAliases listType = DatabaseEntityAliases.FAVORITES_AND_NOTES;
        // Matching uses case-sensitive substrings, hence the three spellings of favorites-only.
        // For example, "favorites_only_list" gives FAVORITES_ONLY and "my_notes" gives NOTES_ONLY.
        // "favorites_and_notes" contains "favorite", so it stays FAVORITES_AND_NOTES. A null
        // location throws NullPointerException.
        if (location.contains("favorites_only") || location.contains("favoritesOnly") || location.contains("favoritesonly")) {
            listType = DatabaseEntityAliases.FAVORITES_ONLY;
        } else if (!location.contains("favorite") && location.contains("note")) {
            listType = DatabaseEntityAliases.NOTES_ONLY;
        }
        int count = 0;
        for (FavoriteEntity favoriteEntity : FavoriteEntityUtils.getMarkableEntitiesKM(context, listType)) {
            count += favoriteEntity.getEntityCount();
        }
        return count;
    }

    public void sendItemFavoriteStateChangedBroadcast(Context context) {
        context.sendBroadcast(new Intent("BROADCAST_ITEM_FAVORITED_STATE_CHANGED"));
    }

    private ArrayList<String> getFavoritedUuids(DatabaseEntityAliases alias) {
        ArrayList<String> uuids = new ArrayList<String>();
        for (FavoriteItem item : getFavoriteItems(alias)) {
            if (item.isFavorited()) {
                uuids.add(item.getUuid());
            }
        }
        return uuids;
    }

    private FavoriteItem findItem(DatabaseEntityAliases alias, String uuid) {
        for (FavoriteItem item : getFavoriteItems(alias)) {
            // The stored uuid's equals is used, so a null uuid argument simply finds nothing.
            if (item.getUuid().equals(uuid)) {
                return item;
            }
        }
        return null;
    }

    private void setItemFavorited(DatabaseEntityAliases alias, String uuid, boolean favorited) {
        FavoriteItem item = findItem(alias, uuid);
        if (item == null) {
            // A uuid seen for the first time is appended with the current time, even when it is
            // being removed, so the removal is also recorded.
            getFavoriteItems(alias).add(new FavoriteItem(uuid, System.currentTimeMillis(), favorited));
        } else {
            item.setFavorited(favorited);
            item.setTimestampInMillis(System.currentTimeMillis());
        }
        // The whole entity file is rewritten on every toggle, and the timestamp is refreshed even
        // when the state does not change.
        saveFavorites(alias);
    }

    /**
     * The entity's list, read from its file the first time it is asked for.
     */
    private ArrayList<FavoriteItem> getFavoriteItems(DatabaseEntityAliases alias) {
        ArrayList<FavoriteItem> items = favoritesMap.get(alias);
        if (items == null) {
            items = new ArrayList<FavoriteItem>();
            // A missing, empty or unreadable file gives an empty object, so the alias is still
            // cached, as an empty list.
            JSONObject json = readJsonFile(getCurrentEventFile(alias, FAVORITES_FILE_NAME));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String uuid = keys.next();
                JSONObject itemJson = json.optJSONObject(uuid);
                // Values that are not objects are skipped. A missing timestamp reads as 0 and a
                // missing flag as not favorited.
                if (itemJson != null) {
                    items.add(new FavoriteItem(uuid, itemJson.optLong(FAVORITES_JSON_KEY_TIMESTAMP, 0),
                            itemJson.optBoolean(FAVORITES_JSON_KEY_FAVORITED, false)));
                }
            }
            favoritesMap.put(alias, items);
        }
        return items;
    }

    private void saveFavorites(DatabaseEntityAliases alias) {
        JSONObject json = new JSONObject();
        try {
            for (FavoriteItem item : getFavoriteItems(alias)) {
                json.put(item.getUuid(), item.toJSONObject(true));
            }
        } catch (JSONException e) {
            // After a JSONException, the items put so far are still written below.
            e.printStackTrace();
        }
        writeJsonFile(alias, FAVORITES_FILE_NAME, json);
    }

    /**
     * The current event's file for the entity, in the folder that
     * JsonStorageUtils.createFavoritesOrNotesJsonFileForCurrentEventForEntity makes. Null when
     * there is no current event.
     */
    static File getCurrentEventFile(DatabaseEntityAliases alias, String fileName) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return null;
        }
        // The layout is external user data path, then the event identifier folder, then the alias
        // followed by fileName, with the alias turned into text by string concatenation.
        return new File(new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath(), currentEvent.getIdentifier()), alias + fileName);
    }

    /**
     * An empty object when the file is missing, empty or unreadable.
     */
    static JSONObject readJsonFile(File file) {
        if (file != null && file.exists()) {
            StringBuilder content = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which JSON parsing accepts because
                    // newlines between tokens are only whitespace.
                    content.append(line);
                }
                reader.close();
                if (content.length() > 0) {
                    return new JSONObject(content.toString());
                }
            } catch (IOException e) {
                LoggingUtils.logMessage("Error reading " + file.getName(), e);
            } catch (JSONException e) {
                LoggingUtils.logMessage("Error reading " + file.getName(), e);
            }
        }
        return new JSONObject();
    }

    static void writeJsonFile(DatabaseEntityAliases alias, String fileName, JSONObject json) {
        // Nothing is written unless the helper returns true. FileWriter then replaces the file's
        // whole content.
        if (JsonStorageUtils.createFavoritesOrNotesJsonFileForCurrentEventForEntity(alias.toString(), fileName)) {
            try {
                FileWriter writer = new FileWriter(getCurrentEventFile(alias, fileName));
                writer.write(json.toString());
                writer.close();
            } catch (IOException e) {
                LoggingUtils.logMessage("Error writing " + alias + fileName, e);
            }
        }
    }
}
