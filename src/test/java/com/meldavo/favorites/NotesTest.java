/*
 * Exercises the note screen reached from a session's detail view. openNote taps the note indicator
 * and requires a NoteFragment on top, the fields are filled through their EditTexts, and menu item
 * clicks on the host activity save, cancel or delete. Each action is followed by host.settle()
 * before results are read back from NotesManager. The main activity's floating menu state shows
 * whether the session currently has a note.
 */
package com.meldavo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** A session's note is added, edited and deleted in the note screen; the detail view shows whether it has one. */
    @Test
    public void addEditDeleteNote() throws Exception {
        Host host = Fav.openEvent();
        host.step("meglink://SESSION/ses-02");
        // One NotesManager instance is read after each settle, so its answers reflect every save
        // and delete in turn.
        NotesManager notes = NotesManager.getInstance(host.activity());

        openNote(host);
        ((EditText) Fav.top(host).getView().findViewById(R.id.note_title)).setText("Q&A");
        ((EditText) Fav.top(host).getView().findViewById(R.id.note)).setText("Ask about WAL");
        // Clicking edit_query is what stores the title and body, as the two reads below show.
        shadowOf(host.activity()).clickMenuItem(R.id.edit_query);
        host.settle();
        assertEquals("Q&A", notes.getNoteForItem(DatabaseEntityAliases.SESSION, "ses-02").getTitle());
        assertEquals("Ask about WAL", notes.getNoteBodyForItem(DatabaseEntityAliases.SESSION, "ses-02"));
        // True here means the detail view marks the session as having a note. After the delete
        // further down, it must turn false.
        assertTrue(((MainActivity) host.activity()).getFloatingActionsMenu().getNoteFloatingMenuButtonState());

        openNote(host);
        // Reopening loads the stored body into the field, so the edit starts from "Ask about WAL".
        EditText body = (EditText) Fav.top(host).getView().findViewById(R.id.note);
        assertEquals("Ask about WAL", body.getText().toString());
        body.setText("Ask about WAL mode");
        shadowOf(host.activity()).clickMenuItem(R.id.edit_query);
        host.settle();
        assertEquals("Ask about WAL mode", notes.getNoteBodyForItem(DatabaseEntityAliases.SESSION, "ses-02"));

        openNote(host);
        // Delete first asks for confirmation, and only the positive button removes the note.
        shadowOf(host.activity()).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(notes.objectHasNote(DatabaseEntityAliases.SESSION, "ses-02"));
        assertFalse(((MainActivity) host.activity()).getFloatingActionsMenu().getNoteFloatingMenuButtonState());
    }

    /** Cancelling after typing only a title asks whether to save, and saving keeps the title. */
    @Test
    public void cancelAfterATitleOnlyAsksToSave() throws Exception {
        Host host = Fav.openEvent();
        host.step("meglink://SESSION/ses-02");
        openNote(host);
        ((EditText) Fav.top(host).getView().findViewById(R.id.note_title)).setText("Q&A");
        // Only the title is filled and the body stays empty. Cancel still treats this as unsaved
        // content and shows a dialog instead of closing silently.
        shadowOf(host.activity()).clickMenuItem(R.id.cancel_button);
        host.settle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask != null && ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Q&A", NotesManager.getInstance(host.activity()).getNoteForItem(DatabaseEntityAliases.SESSION, "ses-02").getTitle());
    }

    /**
     * Used by both tests. It fails at once if the tap did not open the note screen, so the later
     * findViewById calls always run against a NoteFragment.
     */
    private static void openNote(Host host) {
        Fav.tap(Fav.button(host, R.id.note_indicator));
        host.settle();
        assertTrue(Fav.top(host) instanceof NoteFragment);
    }
}
