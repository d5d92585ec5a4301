/*
 * Covers the password-protected documents list. Opening the documents collection shows an
 * AuthenticationDialog, and EventStartTest.enterPassword fills it in and verifies it. A stored
 * DOCUMENT_authenticated flag then lets later visits skip the dialog. Tapping a row starts a
 * download that ends in an ACTION_VIEW intent for a PDF, and awaitStartedActivity waits for that
 * intent while running the main looper. rowWithText finds the list row that holds a given label,
 * so performItemClick gets that row's real position and id.
 */
package com.meldavo.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.Host;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.eventsmanager.EventsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Test
    public void theDocumentsPasswordOpensTheListAndATapDownloadsAndShowsTheDocument() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        host.step("meglink://documents/collection");
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password instanceof AuthenticationDialog && password.isShowing());
        EventStartTest.enterPassword(password, "Docs");
        host.settle();
        assertFalse(password.isShowing());
        // The label only appears after the right password. host.texts() is the failure message, so
        // a miss shows what the screen held.
        assertTrue(host.texts(), host.texts().contains("Floor plan"));

        View row = rowWithText(host.activity().getWindow().getDecorView(), "Floor plan");
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // The click goes through the ListView with the position and item id it reports for the
        // row, as a real tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent view = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File document = new File(view.getData().getPath());
        // Canonical paths resolve any ".." segments before the prefix test, and the trailing "/"
        // keeps a sibling directory with the same name prefix from matching.
        assertTrue(document.getCanonicalPath().startsWith(new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath()).getCanonicalPath() + "/"));
        // The shown file must equal the bundled doc-06.pdf byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("src/main/bundle/files/documents/doc-06.pdf").toPath()),
                Files.readAllBytes(document.toPath())));
    }

    /** The screen turns while a document downloads: the download goes on and the document is shown once. */
    @Test
    public void aDocumentDownloadingWhenTheScreenTurnsIsShownOnce() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        host.step("meglink://documents/collection");
        EventStartTest.enterPassword(ShadowDialog.getLatestDialog(), "Docs");
        host.settle();
        View row = rowWithText(host.activity().getWindow().getDecorView(), "Floor plan");
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Host keeps its ActivityController in a private field named controller. recreate()
        // rebuilds the activity while the download runs, the way a turn of the screen does.
        ActivityController<?> controller = ReflectionHelpers.getField(host, "controller");
        controller.recreate();

        Intent view = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        host.settle();
        // A second started activity here would mean the document was shown twice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No error toast means the download survived the recreation.
        assertFalse(com.meldavo.LocalizationManager.getString("error_occured").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWrongOrEmptyDocumentsPasswordKeepsTheListClosedUntilTheRightOne() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        host.step("meglink://documents/collection");
        Dialog password = ShadowDialog.getLatestDialog();
        // The empty string, a prefix and a trailing space are each rejected with the same alert
        // while the dialog stays open. Since both "Docs" and "docs" succeed in these tests, case
        // does not matter but whitespace does.
        for (String wrong : new String[]{"", "doc", "docs "}) {
            EventStartTest.enterPassword(password, wrong);
            host.settle();
            assertTrue(password.isShowing());
            assertEquals("The password is wrong.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Each alert is dismissed, so every round starts with only the password dialog
            // showing.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // None of the wrong attempts stored the flag.
        assertFalse(EventsManager.getEventSharedPreferences(host.activity()).getBoolean("DOCUMENT_authenticated", false));
        // Cancel closes only the dialog.
        password.findViewById(R.id.btnAuthenticationDialogCancel).performClick();
        host.settle();
        assertFalse(password.isShowing());
        // This cancel leaves the activity running, whereas cancelling the event password in
        // EventStartTest finishes it.
        assertFalse(host.activity().isFinishing());
        assertFalse(host.texts().contains("Floor plan"));

        host.step("meglink://documents/collection");
        EventStartTest.enterPassword(ShadowDialog.getLatestDialog(), "docs");
        host.settle();
        assertTrue(EventsManager.getEventSharedPreferences(host.activity()).getBoolean("DOCUMENT_authenticated", false));
        // Once entered, the list opens without asking.
        host.step("back");
        Dialog before = ShadowDialog.getLatestDialog();
        host.step("meglink://documents/collection");
        // The latest dialog is the same object before and after reopening, which proves no new
        // password dialog was created.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertTrue(host.texts().contains("Floor plan"));
    }

    /** Runs the app's queued and background work until it starts another app's activity. */
    static Intent awaitStartedActivity() throws InterruptedException {
        // Each of the up to 100 rounds advances the main looper by 100 ms and then sleeps 50 ms of
        // real time so background threads can finish. That is about 5 seconds of wall time before
        // the AssertionError.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * A depth-first search that returns null when no TextView holds exactly the text. A match
     * outside any ListView is returned as the TextView itself.
     */
    public static View rowWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = rowWithText(child, text);
                if (found != null) {
                    // As the recursion unwinds, the first ListView on the path swaps the found
                    // view for its direct child, the row. Outer levels pass that row up unchanged,
                    // so callers can cast getParent() to ListView.
                    return view instanceof ListView ? child : found;
                }
            }
        }
        return null;
    }
}
