/*
 * Checks the rows of the preview, upcoming and flexible session lists against the event's data and
 * against sessions and lists inserted at run time through the content resolver. Each test opens
 * devcon30, moves to a link with host.step, and reads the list on screen through rowsOf.
 */
package com.meldavo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.SessionsListViewFragment;
import com.meldavo.listview.SessionsViewFragment;
import com.meldavo.listview.UpcomingSessionsListViewFragment;
import com.meldavo.main.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionListsTest {

    /**
     * A sessions screen holds its real list as a child fragment in sessionsContainer, while other
     * lists are the front fragment itself. In both cases the result is the text of every row the
     * adapter gives.
     */
    private static String rowsOf(Host host) {
        BaseFragment front = (BaseFragment) Screens.front(host);
        ListViewFragment list = front instanceof SessionsViewFragment
                ? (ListViewFragment) front.getChildFragmentManager().findFragmentById(R.id.sessionsContainer)
                : (ListViewFragment) front;
        return Screens.rows(list.getListView());
    }

    /**
     * Inserts a minimal session whose title and row_top are both the uuid, so its row can be found
     * by the uuid. access is set to 1, preview_session to the given flag, and the session lasts
     * exactly one hour (3600000 ms).
     */
    private static void addSession(Host host, String uuid, long start, int preview) {
        ContentValues session = new ContentValues();
        session.put("uuid", uuid);
        session.put("title", uuid);
        session.put("row_top", uuid);
        session.put("access", 1);
        session.put("preview_session", preview);
        session.put("start_time_epoch", start);
        session.put("end_time_epoch", start + 3600000);
        host.activity().getContentResolver().insert(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION), session);
    }

    /** The preview list holds only the sessions marked as previews. */
    @Test
    public void previewListsOnlyPreviewSessions() throws Exception {
        Host host = Screens.openEvent();
        host.step("meglink://sessions/preview");
        assertTrue(Screens.front(host) instanceof SessionsViewFragment);
        String rows = rowsOf(host);
        assertTrue(rows, rows.contains("Preview: next year's programme"));
        assertFalse(rows, rows.contains("Opening keynote"));
        assertFalse(rows, rows.contains("Indoor maps and routing"));
    }

    /**
     * Upcoming: main sessions from 15 minutes ago to the end of today, no previews; in a list's
     * upcoming variant only the list's items.
     */
    @Test
    public void upcomingListsTodaysNextSessions() throws Exception {
        Host host = Screens.openEvent();
        // Times are relative to now. up-now starts now. up-half-hour-ago starts 30 * 60000 ms
        // earlier, which is outside the 15-minute window. up-preview starts now but is a preview.
        long now = System.currentTimeMillis();
        addSession(host, "up-now", now, 0);
        addSession(host, "up-half-hour-ago", now - 30 * 60000, 0);
        addSession(host, "up-preview", now, 1);
        // The list's items are session uuids separated by spaces. It holds up-preview and
        // up-half-hour-ago but not up-now.
        ContentValues list = new ContentValues();
        list.put("uuid", "lst-up");
        list.put("title", "Starting soon");
        list.put("entity_type", "session");
        list.put("items", "up-preview up-half-hour-ago ses-01");
        list.put("access", 1);
        host.activity().getContentResolver().insert(DatabaseUtils.getContentUri(DatabaseEntityAliases.LISTS), list);

        host.step("meglink://sessions/upcoming");
        assertTrue(Screens.front(host) instanceof UpcomingSessionsListViewFragment);
        String rows = rowsOf(host);
        assertTrue(rows, rows.contains("up-now"));
        assertFalse(rows, rows.contains("up-half-hour-ago"));
        assertFalse(rows, rows.contains("up-preview"));
        assertFalse(rows, rows.contains("Opening keynote"));

        // The list's items set the query, so its preview item is in, while up-now is not.
        host.step("meglink://lists/lst-up/upcoming");
        assertTrue(Screens.front(host) instanceof UpcomingSessionsListViewFragment);
        assertTrue(host.texts().contains("Starting soon\n"));
        rows = rowsOf(host);
        // up-preview is shown although it is a preview, while up-half-hour-ago is still left out.
        // So in the list variant the time window still applies, but previews are not excluded.
        assertTrue(rows, rows.contains("up-preview"));
        assertFalse(rows, rows.contains("up-now"));
        assertFalse(rows, rows.contains("up-half-hour-ago"));
    }

    /** A flexible list shows its own items, as the list of its entity type, under its title. */
    @Test
    public void flexibleListsShowTheirItems() throws Exception {
        Host host = Screens.openEvent();
        host.step("meglink://lists/lst-01");
        assertTrue(Screens.front(host) instanceof SessionsViewFragment);
        assertTrue(host.texts().contains("Must-see sessions\n"));
        String rows = rowsOf(host);
        assertTrue(rows, rows.contains("Opening keynote"));
        assertTrue(rows, rows.contains("Design systems workshop"));
        assertFalse(rows, rows.contains("Push messages that people read"));

        host.step("meglink://lists/lst-02");
        ListViewFragment booths = (ListViewFragment) Screens.front(host);
        assertEquals(DatabaseEntityAliases.BOOTH, booths.getEntity());
        assertTrue(host.texts().contains("Featured exhibitors\n"));
        rows = rowsOf(host);
        assertTrue(rows, rows.contains("Acme Robotics"));
        assertTrue(rows, rows.contains("Bluefin Software"));
        assertFalse(rows, rows.contains("Cedar Analytics"));

        // A list that is not in the database opens nothing.
        host.step("meglink://lists/lst-none");
        // An identity check: the failing link leaves the previous booth list in front as the very
        // same fragment.
        assertTrue(Screens.front(host) == booths);
    }
}
