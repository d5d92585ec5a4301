/*
 * Takes the sessions screen through its day, time and track spinners in portrait, and through its
 * timetable after a turn to landscape. The list or timetable is the child fragment in the front
 * SessionsViewFragment's sessionsContainer. Every spinner change is followed by host.settle so the
 * list is rebuilt before Screens.rows reads it.
 */
package com.meldavo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.listview.SessionsListViewFragment;
import com.meldavo.listview.SessionsTimetableFragment;
import com.meldavo.listview.SessionsViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    /**
     * Returns whatever fragment currently fills sessionsContainer: the session list in portrait
     * and the timetable after the landscape change.
     */
    private static Fragment child(Host host) {
        return Screens.front(host).getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
    }

    /** Sessions by day, with the time selector jumping to its hour and the track filter narrowing the list. */
    @Test
    public void sessionsByDayTimeAndTrack() throws Exception {
        Host host = Screens.openEvent();
        host.step("meglink://sessions/collection");
        assertTrue(Screens.front(host) instanceof SessionsViewFragment);
        SessionsListViewFragment sessions = (SessionsListViewFragment) child(host);
        View screen = sessions.getView();
        ListView list = sessions.getListView();

        Spinner days = (Spinner) screen.findViewById(R.id.first_spinner);
        // Each day row is a formatted date followed by the " | " separator and a newline from
        // Screens.rows, so the event has exactly these two days.
        assertEquals("Jun 11, 2030 | \nJun 12, 2030 | \n", Screens.rows(days));
        days.setSelection(0);
        host.settle();
        String rows = Screens.rows(list);
        assertTrue(rows, rows.contains("Opening keynote: apps that keep working"));
        assertTrue(rows, rows.contains("Indoor maps and routing"));
        // Day two, previews and subsessions are not in the first day's main list.
        assertFalse(rows, rows.contains("Accessibility in practice"));
        assertFalse(rows, rows.contains("Preview: next year"));

        days.setSelection(1);
        host.settle();
        rows = Screens.rows(list);
        assertTrue(rows, rows.contains("Accessibility in practice"));
        assertTrue(rows, rows.contains("Hands-on lab"));
        assertFalse(rows, rows.contains("Lab part 1"));
        assertFalse(rows, rows.contains("Opening keynote"));

        Spinner times = (Spinner) screen.findViewById(R.id.second_spinner);
        String hours = Screens.rows(times);
        assertTrue(hours, hours.startsWith("09:00 AM | \n10:00 AM | \n11:00 AM | \n"));
        // Index 2 is 11:00 AM. listItemSelectedPosition must move past the first row, and the row
        // at that index must show 11:00.
        times.setSelection(2);
        host.settle();
        assertTrue(sessions.listItemSelectedPosition > 0);
        String jumpedTo = Screens.rows(list).split("\n")[sessions.listItemSelectedPosition];
        assertTrue(jumpedTo, jumpedTo.contains("11:00"));
        // The day's last slot holds the list's last row.
        times.setSelection(times.getCount() - 1);
        host.settle();
        jumpedTo = Screens.rows(list).split("\n")[sessions.listItemSelectedPosition];
        assertTrue(jumpedTo, jumpedTo.contains("02:00 PM"));

        Spinner tracks = (Spinner) screen.findViewById(R.id.third_spinner);
        String trackNames = Screens.rows(tracks);
        assertTrue(trackNames, trackNames.startsWith("All tracks | \nMobile | \nCloud | \nDesign | \n"));
        // Index 2 is Cloud, since index 0 is All tracks. Day two is still chosen, so only day
        // two's Cloud sessions remain.
        tracks.setSelection(2);
        host.settle();
        rows = Screens.rows(list);
        assertTrue(rows, rows.contains("Hands-on lab"));
        assertFalse(rows, rows.contains("Accessibility in practice"));
        assertFalse(rows, rows.contains("Offline first with SQLite"));
    }

    /** Turned to landscape, the sessions screen becomes the timetable: a column per track, the day's sessions in them. */
    @Test
    public void landscapeShowsTheTimetable() throws Exception {
        Host host = Screens.openEvent();
        host.step("meglink://sessions/collection");
        // setQualifiers makes landscape resources load. onConfigurationChanged is then called by
        // hand with the orientation set to landscape, so the screen reacts to the turn.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(host.activity().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.activity().onConfigurationChanged(landscape);
        host.settle();

        assertTrue(child(host) instanceof SessionsTimetableFragment);
        Spinner days = (Spinner) host.activity().findViewById(R.id.timetable_day_spinner);
        days.setSelection(0);
        host.settle();
        String texts = host.texts();
        // The chosen date must come first, then the three track names as separate text entries in
        // column order.
        assertTrue(texts, texts.contains("Jun 11, 2030\nMobile\nCloud\nDesign\n"));
        assertTrue(texts, texts.contains("Opening keynote: apps that keep working"));
        assertFalse(texts, texts.contains("Accessibility in practice"));

        days.setSelection(1);
        host.settle();
        texts = host.texts();
        assertTrue(texts, texts.contains("Accessibility in practice"));
        assertFalse(texts, texts.contains("Opening keynote"));
    }
}
