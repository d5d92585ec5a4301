/*
 * Sets the logged attendee's event permissions directly through EventsManager.setLoggedAttendee,
 * or fetches them from the backend with a real session token, and checks what the app then offers:
 * event accessibility, menu sections and items, home-screen shortcuts, the events list and the
 * PERSON rows marked accessible in the content database. The permissions JSON is keyed by each
 * event's API key, with optional menu uuids and content uuids per entity type; the tests expect an
 * event whose key is absent to be inaccessible. useConfiguration rewrites the device configuration
 * to switch app-level login and expo25's list visibility. Each test starts and ends with no
 * attendee and fresh singletons.
 */
package com.meldavo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.meldavo.ApplicationManager;
import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.eventsmanager.configurations.MenuConfiguration;
import com.meldavo.listview.EventsListFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FragmentUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in attendee's permissions (PermissionsManager) decide which events, menu entries and
 * content rows the app offers.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void newProcess() throws Exception {
        // The attendee is cleared through the current EventsManager before the singletons are
        // dropped, so a login from one test does not reach the next.
        EventsManager.getInstance().clearLoggedAttendee();
        Host.forgetSingletons();
    }

    @Test
    public void permissionsFilterTheEventsMenuAndContent() throws Exception {
        EventsManager eventsManager = EventsManager.getInstance();
        PermissionsManager permissions = PermissionsManager.getInstance(context);
        Event devcon = eventsManager.getEventWithIdentifier("devcon30");
        Event expo = eventsManager.getEventWithIdentifier("expo25");

        // No attendee: no permissions, everything is open.
        assertFalse(permissions.permissionsExist());
        // With no permissions at all, an event is accessible without being named anywhere.
        assertTrue(permissions.isEventAccessible(expo));

        // The attendee may see devcon30 only: its sessions section with two entries, the sessions
        // shortcut and two persons.
        logIn(new JSONObject().put("devcon30-key", new JSONObject()
                .put("menu", new JSONArray().put("menu_section_your_event").put("menu-sessions").put("menu-speakers").put("home-sessions"))
                .put("content", new JSONObject().put("PERSON", new JSONArray().put("per-01").put("per-02")))));
        assertTrue(permissions.isEventAccessible(devcon));
        assertFalse(permissions.isEventAccessible(expo));

        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");

        // Only per-01 and per-02 keep access = 1 in the content database, read sorted by uuid.
        assertEquals(List.of("per-01", "per-02"), accessiblePersons());
        List<String> menu = new ArrayList<>();
        for (MenuSection section : ((MenuConfiguration) devcon.getConfiguration("android_menu")).getMenuSections()) {
            menu.add(section.getUuid());
            for (MenuShortcutItem item : section.getMenuItems()) {
                menu.add(item.getUuid());
            }
        }
        // home_uuid stays in the menu though the permissions never name it, while unnamed sections
        // and items are dropped.
        assertTrue(menu.toString(), menu.containsAll(List.of("home_uuid", "menu_section_your_event", "menu-sessions", "menu-speakers")));
        assertFalse(menu.toString(), menu.contains("menu-exhibitors") || menu.contains("menu_section_networking"));
        List<String> shortcuts = new ArrayList<>();
        for (MenuShortcutItem item : ((HomeScreenConfiguration) devcon.getConfiguration("android_home_screen")).getShortcuts()) {
            shortcuts.add(item.getUuid());
        }
        // Of the home-screen shortcuts, only the named home-sessions remains.
        assertEquals(List.of("home-sessions"), shortcuts);

        // With app-level login, the events list offers only the permitted events that are shown
        // (visible or coming soon).
        useConfiguration(true, "disabled");
        // With app-level login and expo25 set to disabled, the list keeps only devcon30, the one
        // event permitted.
        ArrayList<Event> offered = eventsManager.getNonHiddenEvents(eventsManager.getUpcomingAndPastEvents());
        assertEquals(1, offered.size());
        assertEquals("devcon30", offered.get(0).getIdentifier());
        assertFalse(eventsManager.isEventAccessible(eventsManager.getEventWithIdentifier("expo25")));
        logIn(new JSONObject().put("devcon30-key", new JSONObject()).put("expo25-key", new JSONObject()));
        // Once both API keys are permitted, expo25 is offered as well, though its list setting is
        // disabled.
        assertEquals(2, eventsManager.getNonHiddenEvents(eventsManager.getUpcomingAndPastEvents()).size());
        useConfiguration(true, "hidden");
        // Set to hidden, expo25 is left out even though it is permitted.
        assertEquals(1, eventsManager.getNonHiddenEvents(eventsManager.getUpcomingAndPastEvents()).size());
    }

    @Test
    public void permissionUpdatesComeFromTheBackendWithTheSessionToken() throws Exception {
        Host host = Host.launch();
        PermissionsManager permissions = PermissionsManager.getInstance(context);
        Event expo = EventsManager.getInstance().getEventWithIdentifier("expo25");
        logIn(new JSONObject().put("devcon30-key", new JSONObject()));

        // Without a session token nothing is asked.
        permissions.checkForPermissionsUpdates();
        // Without a session token the check asks nothing, so expo25 stays inaccessible.
        host.settle();
        assertFalse(permissions.isEventAccessible(expo));

        // With it, the backend's permissions (both events) replace them, and its ETag is kept.
        NetworkingManager.getInstance(context).setSessionToken(sessionToken());
        permissions.checkForPermissionsUpdates();
        // The backend answer permits both events and replaces the local ones; the wait ends when
        // expo25 becomes accessible.
        Packages.settleUntil(host, () -> permissions.isEventAccessible(expo));
        assertTrue(permissions.isEventAccessible(expo));
        // The ETag of that answer is kept in the app's shared preferences under PERMISSIONS_ETAG
        // and goes with the next check.
        String etag = ApplicationManager.getAppSharedPreferences(context).getString("PERMISSIONS_ETAG", null);
        assertTrue(etag != null && !etag.isEmpty());

        // Unchanged on the backend (304): what the device has stays.
        logIn(new JSONObject().put("devcon30-key", new JSONObject()));
        permissions.checkForPermissionsUpdates();
        host.settle();
        // The local permissions were reset to devcon30 only; the backend answers 304 for the kept
        // ETag, so they are not replaced and expo25 stays closed.
        assertFalse(permissions.isEventAccessible(expo));
    }

    @Test
    public void aNewerAnswerWithoutLimitsOpensTheContentAgain() throws Exception {
        logIn(new JSONObject().put("devcon30-key", new JSONObject()
                .put("content", new JSONObject().put("PERSON", new JSONArray().put("per-01").put("per-02")))));
        Host host = Host.launch();
        NetworkingManager.getInstance(context).setSessionToken(sessionToken());
        // Opening the event applies the two-person limit to the content database.
        host.step("meglink://events/devcon30/home_screen/collection");
        assertEquals(List.of("per-01", "per-02"), accessiblePersons());

        // The backend serves the event without limits: pull-to-refresh on the events list of a new
        // start, then the event again shows every person.
        host = Host.launch();
        ((EventsListFragment) ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        // The wait ends once an ETag is stored, the sign that the backend's permissions answer was
        // applied.
        Packages.settleUntil(host, () -> ApplicationManager.getAppSharedPreferences(context).getString("PERMISSIONS_ETAG", null) != null);
        host.step("meglink://events/devcon30/home_screen/collection");
        // Without limits every PERSON row is accessible again; the test expects eight.
        assertEquals(8, accessiblePersons().size());
    }

    @Test
    public void withAppLevelLoginAnotherEventsLinkWaitsForTheLogin() throws Exception {
        useConfiguration(true, "visible");
        Host host = Host.launch();
        // With app-level login on, the last fragment on the stack after launch is taken as the
        // login screen.
        BaseFragment login = FragmentUtils.getLastFragmentFromStack((FragmentActivity) host.activity());
        assertNotNull(login);

        host.step("meglink://events/expo25/home_screen/collection");

        assertTrue(host.activity() instanceof EventsListActivity);
        // The link to another event leaves the events list in front with the same login fragment
        // on top.
        assertSame(login, FragmentUtils.getLastFragmentFromStack((FragmentActivity) host.activity()));
    }

    /** A session token of the attendee API stand-in, as its login gives it to Anna. */
    private static String sessionToken() throws Exception {
        // Posts the login JSON to the attendee API running locally and returns the session_token
        // field of its JSON answer.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8766/v1/networks/attendee-management-key/auth/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write("{\"email\":\"anna@example.com\",\"password\":\"secret1\"}".getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("session_token");
    }

    /** The attendee as the login stores it, with these event permissions. */
    private void logIn(JSONObject eventPermissions) throws Exception {
        JSONObject attendee = new JSONObject().put("uuid", "att-events-test").put("first_name", "Pat").put("last_name", "Lee")
                .put("permissions", new JSONObject().put("events", eventPermissions));
        // The attendee JSON is passed both as parsed by attendeeFromJSON and as is, with the
        // permissions under permissions.events.
        EventsManager.getInstance().setLoggedAttendee(Attendee.attendeeFromJSON(attendee, null), attendee);
    }

    /** The device's app configuration with app-level login on and expo25 shown as given, loaded as at a start. */
    private static void useConfiguration(boolean appLevelLogin, String expoShown) throws Exception {
        EventsManager eventsManager = EventsManager.getInstance();
        File configFile = new File(eventsManager.getAppConfigurationDirectory(), "android_app_config/config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
        // Index 1 of the events array is expo25 in the bundled configuration, which the
        // events-list test also relies on.
        config.getJSONObject("config").put("app_level_login", appLevelLogin).getJSONArray("events").getJSONObject(1).put("show_in_events_list", expoShown);
        Files.write(configFile.toPath(), Packages.utf8(config.toString()));
        // Reloads the file and prepares the events, as a start does; && skips preparing if loading
        // fails.
        assertTrue(eventsManager.loadDynamicAppConfiguration() && eventsManager.prepareEvents());
    }

    private List<String> accessiblePersons() {
        List<String> uuids = new ArrayList<>();
        // Only rows with access = 1 are listed, ordered by uuid, so lists compare in a fixed
        // order.
        try (Cursor cursor = context.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.PERSON),
                new String[]{"uuid"}, "access = 1", null, "uuid")) {
            while (cursor.moveToNext()) {
                uuids.add(cursor.getString(0));
            }
        }
        return uuids;
    }
}
