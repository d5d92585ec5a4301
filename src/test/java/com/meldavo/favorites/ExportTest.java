/*
 * Covers the two ways favorites leave the app: mail intents whose text or attachment is checked,
 * and calendar inserts recorded by Robolectric's content resolver. Favorites and notes are added
 * straight through their managers before the favorites screens open, so each test starts from a
 * known set.
 */
package com.meldavo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.ListView;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.user_database.CalendarEntriesQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** On a KM app the favorites overview mails the favorite exhibitors and sessions as the XML list (by external id). */
    @Test
    public void exportFavoritesXmlByEmail() throws Exception {
        Host host = Fav.launch();
        Fav.kmApp();
        host.step("meglink://events/devcon30/home_screen/collection");
        // Added through the manager, not the UI, before the overview opens, so the overview reads
        // both favorites on its first load.
        FavoritesManager.getInstance(host.activity()).addItemToFavorites(DatabaseEntityAliases.BOOTH, "exh-02");
        FavoritesManager.getInstance(host.activity()).addItemToFavorites(DatabaseEntityAliases.SESSION, "ses-03");
        host.step("meglink://favorites_only");

        // The export button exists only on KM apps, which is why kmApp runs first.
        Fav.tap(Fav.button(host, R.id.favorites_export_email));
        Intent mail = Fav.nextIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The XML is attached as a file; its URI in EXTRA_STREAM is a file path that is read back
        // in UTF-8.
        String xml = new String(Files.readAllBytes(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()), "UTF-8");
        // The list names entries by their external ids (E002, S003), not by the uuids exh-02 and
        // ses-03 that were favorited.
        assertTrue(xml, xml.contains("<merkliste jahr=\"2030\" messe=\"DC30\"><aussteller><kundennummer>E002</kundennummer></aussteller>"
                + "<rahmenprogramm><Veranstaltung>S003</Veranstaltung></rahmenprogramm></merkliste>"));
    }

    /** The favorite sessions list mails its sessions (time, place and note) and adds them all to the device calendar. */
    @Test
    public void exportAndCalendarOfFavoriteSessions() throws Exception {
        Host host = Fav.openEvent();
        FavoritesManager.getInstance(host.activity()).addItemToFavorites(DatabaseEntityAliases.SESSION, "ses-02");
        // Arguments: an empty title, the body, a timestamp of 1 ms and false; only the body is
        // checked in the mail.
        NotesManager.getInstance(host.activity()).addNoteForItem(DatabaseEntityAliases.SESSION, "ses-02", "", "Bring laptop", 1L, false);
        host.step("meglink://favorites_only");
        ((ListView) Fav.top(host).getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        host.settle();

        Fav.tap(Fav.button(host, R.id.share));
        // The mail is built off the main thread, so this polls the looper until an intent appears
        // instead of taking the next one at once.
        Intent mail = Fav.awaitIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Offline first with SQLite") && body.contains("10:00") && body.contains("Room 101") && body.contains("Bring laptop"));

        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The device's calendar that takes new events, as the calendar provider names it.
        RoboCursor calendars = new RoboCursor();
        // One calendar with _ID 7 is offered on the calendars URI, so the app has a calendar to
        // put events in.
        calendars.setColumnNames(java.util.Arrays.asList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{7L}});
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        Fav.tap(Fav.button(host, R.id.add_to_calendar));
        // Other inserts may reach the resolver; only those into the events table count.
        java.util.List<ShadowContentResolver.InsertStatement> inserts = new java.util.ArrayList<ShadowContentResolver.InsertStatement>();
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) {
                inserts.add(insert);
            }
        }
        // One favorite session gives exactly one calendar event.
        assertEquals(1, inserts.size());
        assertEquals("Offline first with SQLite", inserts.get(0).getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertEquals(1907395200000L, (long) inserts.get(0).getContentValues().getAsLong(CalendarContract.Events.DTSTART));
        // The event goes into calendar 7, the one from the cursor above.
        assertEquals(7L, (long) inserts.get(0).getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID));
        // The app also keeps the new event's id for the session, so the entry can be found again.
        assertTrue(CalendarEntriesQueries.getInstance(host.activity()).getCalendarEventId("ses-02") != null);
        assertEquals(com.meldavo.LocalizationManager.getString("added_to_calendar"), ShadowToast.getTextOfLatestToast());
    }
}
