/*
 * Runs the logged-in networking features against the attendee API, each test starting from
 * Net.loggedIn or Net.openEvent and driving screens through meglinks, clicks and dialogs. Other
 * attendees act through Net.call with their own session tokens, so changes come from outside the
 * app. The checks read both sides: the app's screens and local rows (stored), and the server's
 * state (stateOf, blocked, aboutMe). Server reads inside await conditions go through small helpers
 * that wrap checked exceptions, since a BooleanSupplier cannot throw them. Attendees signed up
 * during a test get random emails, so reruns against the same server do not collide.
 */
package com.meldavo.networking;

import static com.meldavo.networking.Net.await;
import static com.meldavo.networking.Net.click;
import static com.meldavo.networking.Net.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.detailview.DetailViewSectionQueryFactory;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/** The logged-in attendee's networking: attendees, meetings, availability, profile, logout and the favorites sync. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingAttendeesTest {

    /**
     * Derived from the email the way Net.uuidOf does it; used both in meglinks and for local row
     * lookups.
     */
    static final String BEN = Net.uuidOf("ben@example.com");

    @Test
    public void attendeeListDetailAndSync() throws Exception {
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        // The redirect meglink opened the attendee list after login.
        assertTrue(screen(host) instanceof AttendeesListFragment);
        await(host, () -> host.texts().contains("Anna Berger"));
        // Waiting for the stored company shows that the first sync wrote BEN's row locally.
        await(host, () -> stored(host, BEN) != null && "Northwind".equals(stored(host, BEN).getCompany()));

        // Ben changes his profile elsewhere: the next sync fetches the changed section only.
        String ben = Net.login("ben@example.com", "secret2");
        // A random suffix makes the company a value no earlier run left behind, so the await below
        // passes only once this sync has fetched it.
        String company = "Northwind " + UUID.randomUUID().toString().substring(0, 6);
        Net.call("PUT", "me", "{\"attendee\":{\"company\":\"" + company + "\"}}", ben);
        // The sync is requested directly rather than waited on; await keeps settling until the
        // stored row changes.
        AttendeesSyncManager.getInstance(host.activity()).sync();
        await(host, () -> company.equals(stored(host, BEN).getCompany()));

        // A second sync asked for while one runs follows it, and the two end with one finish broadcast.
        host.settle();
        java.util.concurrent.atomic.AtomicInteger finished = new java.util.concurrent.atomic.AtomicInteger();
        host.activity().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                finished.incrementAndGet();
            }
        }, new android.content.IntentFilter("BROADCAST_NETWORKING_ATTENDEES_SYNC_FINISHED"));
        // Two calls in a row, so the second is requested while the first runs.
        AttendeesSyncManager.getInstance(host.activity()).sync();
        AttendeesSyncManager.getInstance(host.activity()).sync();
        // The answers come one at a time: the first one's sections are asked for before the next answer is taken.
        Thread.sleep(1000);
        // The sleeps give the background requests time to answer. Each runOneTask runs a single
        // queued main-looper task, so the answers are handled one by one.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        await(host, () -> finished.get() > 0);
        // The extra settle gives a late second broadcast the chance to arrive before the count is
        // checked.
        host.settle();
        assertEquals(1, finished.get());

        host.step("meglink://attendees/" + BEN);
        assertTrue(screen(host) instanceof AttendeeDetailViewFragment);
        // The detail screen shows the changed company as well.
        await(host, () -> host.texts().contains("Ben Carter") && host.texts().contains(company));
        // The opt-in/out section reads the attendee's row, as the buttons section does.
        assertEquals(DetailViewSectionQueryFactory.getQueryForDetailViewSection(host.activity(), "NetworkingButtons", "meglink://ATTENDEES/" + BEN).query,
                DetailViewSectionQueryFactory.getQueryForDetailViewSection(host.activity(), "OptInOut", "meglink://ATTENDEES/" + BEN).query);
    }

    @Test
    public void anAttendeeShownStaysShownWhenTheActivityIsRecreated() throws Exception {
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        host.step("meglink://attendees/" + BEN);
        await(host, () -> host.texts().contains("Ben Carter"));

        // Turning the device recreates the activity, and its screens from their saved state.
        ActivityController<?> controller = ReflectionHelpers.getField(host, "controller");
        // The controller sits in a private field of Host and is read by reflection.
        controller.recreate();
        host.settle();
        // The restored top screen must again be the detail screen and show the attendee.
        assertTrue(screen(host) instanceof AttendeeDetailViewFragment);
        await(host, () -> host.texts().contains("Ben Carter"));
    }

    private static com.meldavo.nativenetworking.database.Attendee stored(Host host, String uuid) {
        // Null until a sync has stored the attendee's row.
        return com.meldavo.nativenetworking.database.AttendeeQueries.getInstance(host.activity()).getAttendee(uuid);
    }

    @Test
    public void meetingRequestListDetailAcceptAndCancel() throws Exception {
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        // BEN's own token, used to read and change meetings from that side.
        String ben = Net.login("ben@example.com", "secret2");
        host.step("meglink://attendees/" + BEN);
        await(host, () -> host.texts().contains("Request a meeting"));
        click(host, "Request a meeting");
        // Confirms the request in the dialog it opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The title changes to "Meeting request sent" once the server has accepted the request.
        await(host, () -> "Meeting request sent".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Read with http rather than call because the meetings list is a JSON array, which call
        // would turn into null.
        JSONArray bens = new JSONArray(Net.http("GET", Net.API + "meetings?state=pending", null, ben));
        assertEquals(1, bens.length());
        // The pending meeting's uuid is kept so its state can be checked after the cancel below.
        String requested = bens.getJSONObject(0).getString("uuid");

        // A second request to Ben: the server's 422 meeting_already_exists, with a way to the pending one.
        click(host, "Request a meeting");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(host, () -> "Request already pending".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The dialog's positive button leads to the pending meeting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(screen(host) instanceof MeetingDetailViewFragment);
        await(host, () -> host.texts().contains("Cancel"));
        click(host, "Cancel");
        // Read from BEN's side with his token: the server now has the meeting cancelled.
        await(host, () -> stateOf(requested, ben).equals("cancelled"));

        // Ben asks Anna; she finds it in her meetings and accepts it.
        String asked = Net.call("POST", "meetings/speed", new JSONObject().put("event_uuid", EventsManager.getInstance().getCurrentEvent().getUuid())
                .put("invitee_uuid", Net.uuidOf("anna@example.com")).toString(), ben).getJSONObject("meeting").getString("uuid");
        host.step("meglink://networking/meetings");
        assertTrue(screen(host) instanceof MeetingsListFragment);
        await(host, () -> host.texts().contains("Ben Carter"));
        // meeting_uuid in the meglink opens that meeting's detail, where Accept is shown.
        host.step("meglink://networking/meetings?meeting_uuid=" + asked);
        await(host, () -> host.texts().contains("Accept"));
        click(host, "Accept");
        await(host, () -> stateOf(asked, ben).equals("accepted"));

        // No free slot left with Nina: the server's 422 no_matching_time_found.
        String nina = "nina-" + UUID.randomUUID() + "@example.com";
        String ninaToken = Net.call("POST", "auth/signup", new JSONObject().put("first_name", "Nina").put("last_name", "Noslot")
                .put("email", nina).put("password", "nina-pass").toString(), null).getString("session_token");
        // The verification mail's body is fetched as a URL, which verifies the address.
        Net.http("GET", Net.lastMail(nina, "Please verify your email address"), null, null);
        String eventUuid = EventsManager.getInstance().getCurrentEvent().getUuid();
        JSONArray spans = Net.call("GET", "me/availability?event_uuid=" + eventUuid, null, ninaToken).getJSONObject("availability").getJSONArray("event_time_spans");
        // All of the event's spans are written back as blocked, leaving no free time for a
        // meeting.
        Net.call("PUT", "me/availability?event_uuid=" + eventUuid, new JSONObject().put("availability", new JSONObject().put("blocked_time_spans", spans)).toString(), ninaToken);
        String ninaUuid = Net.call("GET", "me", null, ninaToken).getJSONObject("attendee").getString("uuid");
        // Synced so the new attendee's profile can be opened in the app.
        AttendeesSyncManager.getInstance(host.activity()).sync();
        host.step("meglink://attendees/" + ninaUuid);
        await(host, () -> host.texts().contains("Request a meeting"));
        click(host, "Request a meeting");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(host, () -> "No time slot available".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void aMeetingRequestToAnAttendeeWhoOptedOutMeanwhileSaysItCouldNotBeSent() throws Exception {
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        String omar = "omar-" + UUID.randomUUID() + "@example.com";
        String omarToken = Net.call("POST", "auth/signup", new JSONObject().put("first_name", "Omar").put("last_name", "Optout")
                .put("email", omar).put("password", "omar-pass").toString(), null).getString("session_token");
        Net.http("GET", Net.lastMail(omar, "Please verify your email address"), null, null);
        String omarUuid = Net.call("GET", "me", null, omarToken).getJSONObject("attendee").getString("uuid");
        AttendeesSyncManager.getInstance(host.activity()).sync();
        // Waits for the local row so the profile opens with a stored attendee.
        await(host, () -> stored(host, omarUuid) != null);
        host.step("meglink://attendees/" + omarUuid);
        await(host, () -> host.texts().contains("Request a meeting"));

        // Omar opts out while his profile is shown: the server's 422 invalid_invitee, the request could not be sent.
        Net.call("PUT", "me", "{\"attendee\":{\"opted_out\":true}}", omarToken);
        click(host, "Request a meeting");
        // Kept so it can be compared with the latest dialog at the end.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(host, () -> "The meeting request could not be sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Still the confirmation: the failure is shown only as a toast, with no new dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == confirm);
    }

    private static String stateOf(String meeting, String token) {
        // Checked exceptions are wrapped so the helper can run inside await's BooleanSupplier.
        try {
            return Net.call("GET", "meetings/" + meeting, null, token).getJSONObject("meeting").getString("state");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void availability() throws Exception {
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        // The app's own session token, used to read the server's availability directly.
        String token = NetworkingManager.getInstance(host.activity()).getSessionToken();
        String eventUuid = EventsManager.getInstance().getCurrentEvent().getUuid();
        // Opened from the menu, and again while it is open: the new screen takes the old one's place.
        host.step("meglink://networking/availability");
        host.step("meglink://networking/availability");
        AttendeeMeetingsAvailabilityFragment availability = (AttendeeMeetingsAvailabilityFragment) screen(host);
        // Waits for the slot button; the click below toggles that one slot.
        ToggleButton slot = toggle(host, R.id.btnAvailableTime);
        slot.performClick();
        // Done is sent as the action bar would send it, with no mode object. Saving must leave
        // exactly one blocked span on the server.
        availability.onActionItemClicked(null, new RoboMenuItem(R.id.done));
        await(host, () -> blocked(token, eventUuid) == 1);
        // Done leaves it for the profile rather than opening it again.
        await(host, () -> screen(host) instanceof AttendeeDetailViewFragment);
    }

    @Test
    public void profileEdit() throws Exception {
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        String token = NetworkingManager.getInstance(host.activity()).getSessionToken();
        host.step("meglink://networking/edit_profile");
        EditProfileFragment edit = (EditProfileFragment) screen(host);
        // The about text is loaded from the profile, and the field is found by its current text.
        await(host, () -> Net.find(host.activity().getWindow().getDecorView(), "Hi, I am Anna.") != null);
        ((EditText) Net.find(host.activity().getWindow().getDecorView(), "Hi, I am Anna.")).setText("Hi, I am Anna, building apps.");
        // Done saves the edit, and the server's about_me shows it once the request has ended.
        edit.onActionItemClicked(null, new RoboMenuItem(R.id.done));
        await(host, () -> aboutMe(token).equals("Hi, I am Anna, building apps."));
        // Ends the action mode if the screen is still on top, after which the screen leaves the
        // stack.
        finishActionMode(host, edit);
        assertFalse(screen(host) instanceof EditProfileFragment);
        // The local logged attendee carries the new text too, not only the server.
        assertEquals("Hi, I am Anna, building apps.", EventsManager.getInstance().getLoggedAttendee().getAboutMe());
    }

    private static ToggleButton toggle(Host host, int id) {
        // Waits until the view exists so the cast below is not given null.
        Net.await(host, () -> Net.view(host, id) != null);
        return (ToggleButton) Net.view(host, id);
    }

    /** Ends the screen's action mode as the framework does when the mode finishes, if the mode did not end it yet. */
    private static void finishActionMode(Host host, android.view.ActionMode.Callback screen) {
        host.settle();
        // Runs only if the screen is still on top, so a mode that already ended is not ended
        // twice.
        if (Net.screen(host) == screen) {
            screen.onDestroyActionMode(null);
            host.settle();
        }
    }

    private static int blocked(String token, String eventUuid) {
        try {
            // Counts the blocked spans the server holds for the event.
            return Net.call("GET", "me/availability?event_uuid=" + eventUuid, null, token).getJSONObject("availability").getJSONArray("blocked_time_spans").length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String aboutMe(String token) {
        try {
            // optString gives an empty string when about_me is missing, so the equals inside await
            // does not throw.
            return Net.call("GET", "me", null, token).getJSONObject("attendee").optString("about_me");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void logoutUnregistersTheDevice() throws Exception {
        // A fresh ANDROID_ID for each run, read back so the test knows which id the app registers.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + UUID.randomUUID());
        String deviceId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        String token = NetworkingManager.getInstance(host.activity()).getSessionToken();
        // Registered at login: a second device makes two.
        assertEquals(2, Net.call("POST", "devices", "{\"device_id\":\"probe\"}", token).getInt("devices"));
        // The probe device is removed again, leaving only the login's registration.
        Net.call("DELETE", "devices/probe", null, token);

        host.step("meglink://networking/logout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log out", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog logs out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(NetworkingManager.getInstance(host.activity()).isAttendeeLoggedInSuccessfully());
        assertEquals(null, EventsManager.getInstance().getLoggedAttendee());
        // The app's device id is no longer registered, so deleting it now reports
        // device_not_found.
        assertEquals("device_not_found", Net.call("DELETE", "devices/" + deviceId, null, token).getString("code"));
    }

    @Test
    public void favoritesAndNotesSyncAtLogin() throws Exception {
        // Starts logged out, so the favorite and note below are made before any login.
        Host host = Net.openEvent();
        FavoritesManager favorites = FavoritesManager.getInstance(host.activity());
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "ses-01");
        NotesManager.getInstance(host.activity()).addNoteForItem(DatabaseEntityAliases.SESSION, "ses-02", "Offline first", "Ask about sync", System.currentTimeMillis(), false);
        // Clara's other device starred ses-03.
        String clara = Net.login("clara@example.com", "secret3");
        String eventUuid = EventsManager.getInstance().getCurrentEvent().getUuid();
        // A favorite set on the server only, timestamped now.
        Net.call("PUT", "favorites?event_uuid=" + eventUuid, "{\"favorites\":{\"sessions\":{\"ses-03\":{\"timestamp\":" + System.currentTimeMillis()
                + ",\"favorited\":true}}},\"notes\":{}}", clara);

        // Logged in by hand rather than with Net.loggedIn, which would open the event again after
        // the local favorite and note were made.
        NetworkingManager.getInstance(host.activity()).setAccessCodeAuthenticationSuccessful(true);
        NetworkingManager.getInstance(host.activity()).setAttendeeSignedUpSuccessfully(true);
        host.step("meglink://attendees/collection");
        Net.type(host, R.id.edtTxtEmailOrUsername, "clara@example.com");
        Net.type(host, R.id.edtTxtPassword, "secret3");
        Net.view(host, R.id.btnLoginWithEmailAndPassword).performClick();
        // Waits until the favorite set on the server has arrived locally.
        Net.await(host, () -> FavoritesManager.getInstance(host.activity()).isFavorited(DatabaseEntityAliases.SESSION, "ses-03"));
        // The favorite made offline is kept and was sent up: the server now holds it, along with
        // the note body.
        assertTrue(favorites.isFavorited(DatabaseEntityAliases.SESSION, "ses-01"));
        JSONObject server = Net.call("GET", "favorites?event_uuid=" + eventUuid, null, clara);
        assertTrue(server.getJSONObject("favorites").getJSONObject("sessions").getJSONObject("ses-01").getBoolean("favorited"));
        assertEquals("Ask about sync", server.getJSONObject("notes").getJSONObject("sessions").getJSONObject("ses-02").getString("body"));
    }
}
