/*
 * Checks how FavoritesManager and NotesManager store data per event, by reading the JSON files
 * they write as well as asking the managers. setUp makes devcon30 the current event; switchTo
 * changes the event and reloads that event's files into memory, which is also how a test simulates
 * a new start. file reads a stored JSON file under the external user data path, in a folder named
 * by the event identifier, and favoriteRows runs the same query as the favorites list.
 */
package com.meldavo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.EventsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules of the favorites and notes storage: one JSON file per entity and event, kept in step with memory. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesStorageTest {

    /**
     * The application context, shared by both managers.
     */
    private Context app;
    private FavoritesManager favorites;
    private NotesManager notes;

    @Before
    public void openDevcon30() {
        // Both managers are fetched before switchTo, which loads the favorites of the event it
        // switches to.
        app = RuntimeEnvironment.getApplication();
        favorites = FavoritesManager.getInstance(app);
        notes = NotesManager.getInstance(app);
        switchTo("devcon30");
    }

    /** As FragmentUtils.launchEvent switches events: the new current event's files are read. */
    private void switchTo(String identifier) {
        // The current event is set before loading, so the load reads the new event's files and not
        // the previous event's.
        EventsManager.getInstance().setCurrentEvent(EventsManager.getInstance().getEventWithIdentifier(identifier));
        favorites.loadAllFavoritesAndNotesOfCurrentEvent();
    }

    private static JSONObject file(String identifier, String name) throws Exception {
        // Each event's files sit in a folder named by its identifier under the external user data
        // path.
        File file = new File(new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath(), identifier), name);
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** The uuids of the rows that the favorites list of the entity shows. */
    private List<String> favoriteRows(DatabaseEntityAliases alias) {
        List<String> uuids = new ArrayList<>();
        // The cursor comes from the same query that the entity's favorites list uses, so this
        // shows what the user would see.
        Cursor cursor = DBQueriesProvider.getFavoritesQueryForEntity(app, alias).toCursor(app);
        while (cursor.moveToNext()) {
            uuids.add(cursor.getString(cursor.getColumnIndex("uuid")));
        }
        cursor.close();
        return uuids;
    }

    @Test
    public void favoritesAreStoredWithStateAndTimestamp() throws Exception {
        // Taken before the add, so the stored timestamp can be bounded on both sides.
        long before = System.currentTimeMillis();
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "ses-02");
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "ses-03");
        JSONObject added = file("devcon30", "SESSION_favorites.json").getJSONObject("ses-02");
        assertTrue(added.getBoolean("favorited"));
        assertTrue(added.getLong("timestamp") >= before && added.getLong("timestamp") <= System.currentTimeMillis());
        // The list query shows both favorites, here in the order ses-02, ses-03.
        assertEquals("[ses-02, ses-03]", favoriteRows(DatabaseEntityAliases.SESSION).toString());

        // An unstarred item stays in the file, unstarred, with the time it was removed; it is no longer counted.
        favorites.removeItemFromFavorites(DatabaseEntityAliases.SESSION, "ses-02");
        // The file is read again after the removal, so this checks the stored state and not
        // memory.
        JSONObject removed = file("devcon30", "SESSION_favorites.json").getJSONObject("ses-02");
        assertFalse(removed.getBoolean("favorited"));
        // The removal time is never earlier than the add time.
        assertTrue(removed.getLong("timestamp") >= added.getLong("timestamp"));
        assertEquals(1, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.SESSION));
        // With only ses-03 left, the uuid string is that single uuid.
        assertEquals("ses-03", favorites.getFavoriteUuidsStringForEntity(DatabaseEntityAliases.SESSION));

        // Read back from the file as on the next start.
        switchTo("devcon30");
        // After reloading from the file, the unstarred entry is read back as not favorited.
        assertFalse(favorites.isFavorited(DatabaseEntityAliases.SESSION, "ses-02"));
        assertTrue(favorites.isFavorited(DatabaseEntityAliases.SESSION, "ses-03"));

        // Brands can't be favorites, documents can.
        assertTrue(favorites.entityCanBeAddedToFavorites(DatabaseEntityAliases.DOCUMENT));
        // BRAND is refused, unlike DOCUMENT.
        assertFalse(favorites.entityCanBeAddedToFavorites(DatabaseEntityAliases.BRAND));
    }

    @Test
    public void notesAreStoredInMillisecondsAndReplaced() throws Exception {
        // An item without a note gives an empty body, not null.
        assertEquals("", notes.getNoteBodyForItem(DatabaseEntityAliases.PERSON, "per-01"));
        notes.addNoteForItem(DatabaseEntityAliases.PERSON, "per-01", "Call", "About the talk", 1907391601999L, false);
        // The same item again replaces the first note, so the count stays at one.
        notes.addNoteForItem(DatabaseEntityAliases.PERSON, "per-01", "Call back", "After the talk", 1907391602999L, false);
        assertEquals(1, notes.getNotesCountForEntity(DatabaseEntityAliases.PERSON));

        File notesFile = JsonStorageUtils.getCurrentEventNotesFileForEntity(DatabaseEntityAliases.PERSON);
        assertNotNull(notesFile);
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(notesFile.toPath()), "UTF-8")).getJSONObject("per-01");
        // The timestamp keeps its millisecond part (the trailing 999), unchanged.
        assertEquals(1907391602999L, stored.getLong("timestamp"));
        assertEquals("After the talk", stored.getString("body"));

        switchTo("devcon30");
        Note note = notes.getNoteForItem(DatabaseEntityAliases.PERSON, "per-01");
        assertEquals("Call back", note.getTitle());
        // After the reload the note read back has the second title and its exact milliseconds.
        assertEquals(1907391602999L, note.getTimestampInMillis());

        notes.removeNoteForItem(DatabaseEntityAliases.PERSON, "per-01", false);
        assertFalse(notes.objectHasNote(DatabaseEntityAliases.PERSON, "per-01"));
        // Removing the last note leaves an empty JSON object in the file (length 0 keys), not an
        // absent file.
        assertEquals(0, file("devcon30", "PERSON_notes.json").length());
        // DOCUMENT can be a favorite but can't have notes.
        assertFalse(notes.canEntityHaveNotes(DatabaseEntityAliases.DOCUMENT));
    }

    @Test
    public void countsAndPerEventFiles() throws Exception {
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "ses-01");
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "ses-02");
        notes.addNoteForItem(DatabaseEntityAliases.SESSION, "ses-02", "", "Seats?", 1L, false);
        notes.addNoteForItem(DatabaseEntityAliases.SESSION, "ses-03", "", "Slides", 1L, false);
        assertEquals(2, favorites.getFavoritesAndNotesTotalCount("meglink://favorites_only"));
        assertEquals(2, favorites.getFavoritesAndNotesTotalCount("meglink://notes_only"));
        // Favorites ses-01 and ses-02 plus notes on ses-02 and ses-03 give three distinct items,
        // because ses-02 has both and counts once.
        assertEquals(3, favorites.getFavoritesAndNotesTotalCount("meglink://favorites_and_notes"));

        // Another event has its own files.
        switchTo("expo25");
        // expo25 has no session favorites of its own; devcon30's are not visible here.
        assertEquals(0, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.SESSION));
        assertFalse(notes.objectHasNote(DatabaseEntityAliases.SESSION, "ses-02"));
        favorites.addItemToFavorites(DatabaseEntityAliases.BOOTH, "exh-01");
        // The favorite is written to expo25's folder.
        assertTrue(file("expo25", "BOOTH_favorites.json").has("exh-01"));

        switchTo("devcon30");
        // Back on devcon30 its own counts and notes are read again, and expo25's booth favorite is
        // absent.
        assertEquals(2, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.SESSION));
        assertFalse(favorites.isFavorited(DatabaseEntityAliases.BOOTH, "exh-01"));
        assertEquals("Seats?", notes.getNoteBodyForItem(DatabaseEntityAliases.SESSION, "ses-02"));
    }
}
