/*
 * Serves notes per entity from a cache in the singleton. The first access to an entity reads its
 * file for the current event, and every change rewrites that whole file. Most methods are
 * synchronized on the instance, so cache reads, changes and file writes from different threads run
 * one at a time. Notes added through addNoteForItem keep the timestamp they are given, which lets
 * sync keep server times.
 */
package com.meldavo.favorites;

import android.content.Context;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the notes of the current event, one map of uuid to Note per entity, read from and written
 * to the event's "<ALIAS>_notes.json" files.
 */
public class NotesManager {

    static final String NOTES_FILE_NAME = "_notes.json";

    /**
     * Created once by getInstance and shared by every caller.
     */
    private static NotesManager instance;

    private Context context;
    /**
     * A missing key means the entity's file has not been read yet. After the first access the
     * entity keeps an entry, even if it is empty.
     */
    private HashMap<DatabaseEntityAliases, HashMap<String, Note>> notesMap = new HashMap<DatabaseEntityAliases, HashMap<String, Note>>();

    private NotesManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, not the caller's, so the singleton holds no activity. The
     * context given on later calls is ignored.
     */
    public static NotesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NotesManager.class) {
                if (instance == null) {
                    instance = new NotesManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Drops the notes held for the previous event; each entity's file is read again when asked for.
     */
    synchronized void loadAllNotesOfCurrentEvent() {
        // Clearing is enough, because getNotes reads the file again for whichever event is current
        // at that moment.
        notesMap.clear();
    }

    synchronized void saveAllNotes() {
        // saveNotes goes through getNotes, so an entity never accessed is first read from its file
        // and then written back with the same content.
        for (String entityName : FavoriteEntityUtils.noteEntityNames) {
            saveNotes(DatabaseEntityAliases.valueOf(entityName));
        }
    }

    public synchronized void deleteNotes() {
        for (String entityName : FavoriteEntityUtils.noteEntityNames) {
            File file = FavoritesManager.getCurrentEventFile(DatabaseEntityAliases.valueOf(entityName), NOTES_FILE_NAME);
            // getCurrentEventFile can return null, for instance when there is no current event,
            // and such an entity is skipped.
            if (file != null) {
                file.delete();
            }
        }
        // Cleared after the files are deleted, so the next access reads the files again instead of
        // serving stale notes.
        notesMap.clear();
    }

    public boolean canEntityHaveNotes(DatabaseEntityAliases alias) {
        // Compares the alias's string form with the entries in noteEntityNames, which the other
        // methods pass to valueOf as enum constant names.
        return Arrays.asList(FavoriteEntityUtils.noteEntityNames).contains(String.valueOf(alias));
    }

    public synchronized boolean objectHasNote(DatabaseEntityAliases alias, String uuid) {
        return getNotes(alias).containsKey(uuid);
    }

    public synchronized Note getNoteForItem(DatabaseEntityAliases alias, String uuid) {
        return getNotes(alias).get(uuid);
    }

    /**
     * The stored body, or "" when the item has no note.
     */
    public String getNoteBodyForItem(DatabaseEntityAliases alias, String uuid) {
        Note note = getNoteForItem(alias, uuid);
        return (note != null) ? note.getBody() : "";
    }

    /**
     * Adds or replaces the item's note. With sendBroadcast set, open favorites lists are told to
     * refresh.
     */
    public synchronized void addNoteForItem(DatabaseEntityAliases alias, String uuid, String title, String body, long timestampInMillis, boolean sendBroadcast) {
        // Replaces any earlier note for the uuid, so an item never has more than one note.
        getNotes(alias).put(uuid, new Note(uuid, title, body, timestampInMillis));
        // The file is rewritten on every single change rather than in batches.
        saveNotes(alias);
        if (sendBroadcast) {
            FavoritesManager.getInstance(context).sendItemFavoriteStateChangedBroadcast(context);
        }
    }

    public synchronized void removeNoteForItem(DatabaseEntityAliases alias, String uuid, boolean sendBroadcast) {
        getNotes(alias).remove(uuid);
        saveNotes(alias);
        if (sendBroadcast) {
            FavoritesManager.getInstance(context).sendItemFavoriteStateChangedBroadcast(context);
        }
    }

    /**
     * SQL condition selecting the entity's rows that have a note.
     */
    public synchronized String getAllNoteUuidsQueryForEntity(DatabaseEntityAliases alias) {
        // Passes a copy of the uuids, so the caller gets a snapshot of the notes at the moment of
        // the call.
        return DBQueriesProvider.getFavoriteUuidsQueryForEntity(alias, new ArrayList<String>(getNotes(alias).keySet()));
    }

    public synchronized int getNotesCountForEntity(DatabaseEntityAliases alias) {
        return getNotes(alias).size();
    }

    public synchronized List<String> getUuidsWithNotesForEntity(DatabaseEntityAliases alias) {
        // A copy, so callers can iterate over it while notes are added or removed.
        return new ArrayList<String>(getNotes(alias).keySet());
    }

    /**
     * The entity's notes, read from its file the first time they are asked for.
     */
    private HashMap<String, Note> getNotes(DatabaseEntityAliases alias) {
        HashMap<String, Note> notes = notesMap.get(alias);
        if (notes == null) {
            notes = new HashMap<String, Note>();
            // Each key of the file's object is a uuid. Values that are not JSON objects are
            // skipped.
            JSONObject json = FavoritesManager.readJsonFile(FavoritesManager.getCurrentEventFile(alias, NOTES_FILE_NAME));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String uuid = keys.next();
                JSONObject noteJson = json.optJSONObject(uuid);
                if (noteJson != null) {
                    notes.put(uuid, new Note(noteJson));
                }
            }
            // Cached even when empty, so a missing or empty file is read only once per event.
            notesMap.put(alias, notes);
        }
        return notes;
    }

    private void saveNotes(DatabaseEntityAliases alias) {
        FavoritesManager.writeJsonFile(alias, NOTES_FILE_NAME, JsonStorageUtils.getJsonObjectFromHashMap(getNotes(alias), true));
    }
}
