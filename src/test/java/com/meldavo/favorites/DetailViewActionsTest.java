/*
 * Opens detail screens by meglink and taps their floating buttons through the Fav helpers, then
 * checks the result in three places: the intents the app started (from Robolectric's queue), the
 * alarms scheduled, and the fragment on top. Fav.tap clears queued intents before each click, so
 * nextIntent returns only what that click started.
 */
package com.meldavo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.map.MapParentViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailViewActionsTest {

    /** A session's buttons: favorite (with its reminder), share, add to calendar, note. */
    @Test
    public void sessionDetailActions() throws Exception {
        // Fav.openEvent starts the app afresh and opens the devcon30 home screen before the
        // session's detail.
        Host host = Fav.openEvent();
        host.step("meglink://SESSION/ses-01");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Alarms already scheduled are counted first, so the check below is relative to them.
        int alarmsBefore = shadowOf(alarms).getScheduledAlarms().size();

        Fav.tap(Fav.button(host, R.id.favoriteIndicator));
        assertTrue(FavoritesManager.getInstance(host.activity()).isFavorited(DatabaseEntityAliases.SESSION, "ses-01"));
        // Favoriting the session schedules exactly one reminder alarm.
        assertEquals(alarmsBefore + 1, shadowOf(alarms).getScheduledAlarms().size());

        Fav.tap(Fav.button(host, R.id.share));
        // The share button starts a chooser; the actual send intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = Fav.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Opening keynote: apps that keep working"));

        Fav.tap(Fav.button(host, R.id.add_to_calendar));
        Intent calendar = Fav.nextIntent();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Opening keynote: apps that keep working", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is passed in milliseconds.
        assertEquals(1907391600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Auditorium", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        Fav.tap(Fav.button(host, R.id.note_indicator));
        host.settle();
        assertTrue(Fav.top(host) instanceof NoteFragment);

        // Back returns to the session detail, whose favorite button toggles; the second tap
        // removes the favorite.
        host.step("back");
        Fav.tap(Fav.button(host, R.id.favoriteIndicator));
        assertFalse(FavoritesManager.getInstance(host.activity()).isFavorited(DatabaseEntityAliases.SESSION, "ses-01"));
    }

    /** An exhibitor's buttons: add to contacts, email (two addresses: pick one), navigate (KM apps) to its one booth. */
    @Test
    public void boothDetailActions() throws Exception {
        Host host = Fav.launch();
        // KM is set before the event opens because only KM apps offer map navigation from an
        // exhibitor.
        Fav.kmApp();
        host.step("meglink://events/devcon30/home_screen/collection");
        host.step("meglink://BOOTH/exh-02");

        Fav.tap(Fav.button(host, R.id.add_to_contacts));
        Intent contact = Fav.nextIntent();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Bluefin Software", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));

        Fav.tap(Fav.button(host, R.id.email));
        // The exhibitor has two addresses, so the email button first shows a picker dialog; item 1
        // is the second address.
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        picker.clickOnItem(1);
        Intent mail = Fav.nextIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("sales@exh-02.example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Fav.tap(Fav.button(host, R.id.navigation_button));
        host.settle();
        // Navigating to the one booth opens the map screen directly.
        assertTrue(Fav.top(host) instanceof MapParentViewFragment);
    }

    /** A location's button shows its annotation on the map. */
    @Test
    public void locationDetailShowsLocation() throws Exception {
        Host host = Fav.openEvent();
        host.step("meglink://LOCATION/loc-room-101");
        // The location_holder button shows the location's annotation on the map.
        Fav.tap(Fav.button(host, R.id.location_holder));
        host.settle();
        assertTrue(Fav.top(host) instanceof MapParentViewFragment);
    }
}
