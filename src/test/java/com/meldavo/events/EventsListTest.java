/*
 * Drives the events list under Robolectric: each test starts from fresh singletons, may rewrite
 * and reload the device's app configuration through EventsManager, then launches the app with Host
 * and checks the front activity, the current event and the texts on screen. Taps go through
 * tapRow, which finds a visible row by the Event tagged on it. Background downloads and
 * configuration updates are awaited with Packages.settleUntil.
 */
package com.meldavo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.meldavo.Host;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.adapters.EventListItemAdapter;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.EventsListFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * The events list: the launcher shows it, a tap opens an event or downloads its content, pull to
 * refresh installs a newer app configuration; a single-event configuration starts in the event.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsListTest {

    /**
     * Runs both before and after each test, so no test sees singletons left by another.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        Host.forgetSingletons();
    }

    @Test
    public void launcherListsTheEventsAndATapOpensOne() throws Exception {
        Host host = Host.launch();
        assertTrue(host.activity() instanceof EventsListActivity);
        // Passing host.texts() as the message prints every text on screen when the title is
        // missing.
        assertTrue(host.texts(), host.texts().contains("Meldavo Developer Conference 2030"));

        tapRow(host, "devcon30");

        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("devcon30", EventsManager.getInstance().getCurrentEvent().getIdentifier());
        assertTrue(host.texts(), host.texts().contains("DevCon 2030"));
    }

    @Test
    public void singleEventConfigurationStartsInTheEvent() throws Exception {
        // The device's configuration says: no events list, one event.
        EventsManager eventsManager = EventsManager.getInstance();
        File configFile = new File(eventsManager.getAppConfigurationDirectory(), "android_app_config/config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
        JSONArray events = config.getJSONObject("config").getJSONArray("events");
        // Turns the events list off and keeps only the second entry of the events array, which the
        // check below expects to be expo25.
        config.getJSONObject("config").put("show_events_list", false).put("events", new JSONArray().put(events.get(1)));
        Files.write(configFile.toPath(), Packages.utf8(config.toString()));
        // The edited file takes effect only once it is reloaded and the events are prepared; &&
        // skips prepareEvents if loading fails.
        assertTrue(eventsManager.loadDynamicAppConfiguration() && eventsManager.prepareEvents());
        eventsManager.updateEventsContentStatusFlag();

        Host host = Host.launch();

        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("expo25", eventsManager.getCurrentEvent().getIdentifier());
    }

    @Test
    public void tappingAnEventWithoutContentDownloadsAndExtractsIt() throws Exception {
        // Handles the broadcasts queued by the first start's extraction now, before expo25's
        // content is deleted.
        shadowOf(Looper.getMainLooper()).idle(); // the first start's extraction broadcasts
        File eventsDir = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath());
        FileUtils.deleteRecursive(new File(eventsDir, "expo25"));
        // Deleting the directory alone does not change the status; the flags are recomputed so
        // expo25 reads ContentNotOnDevice.
        EventsManager.getInstance().updateEventsContentStatusFlag();
        final Event expo = EventsManager.getInstance().getEventWithIdentifier("expo25");
        assertEquals(Event.EventContentStatus.ContentNotOnDevice, expo.getContentStatus());

        Host host = Host.launch();
        // tapRow searches only the rows shown, so the past-events selection is picked first, where
        // expo25 is expected.
        host.activity().findViewById(R.id.rdbPastEvents).performClick();
        host.settle();
        tapRow(host, "expo25");
        // settleUntil settles up to 30 times until the status is ContentOnDevice, then once more
        // for what the background work posts.
        Packages.settleUntil(host, () -> expo.getContentStatus() == Event.EventContentStatus.ContentOnDevice);

        assertEquals(Event.EventContentStatus.ContentOnDevice, expo.getContentStatus());
        assertTrue(new File(eventsDir, "expo25/android_data/database_en.sqlite").isFile());
        assertTrue(new File(eventsDir, "expo25/android_general/config.json").isFile());
        assertFalse("the downloaded tar is removed", new File(eventsDir, "expo25.tar").exists());
        // A tap on an event without content only downloads it; the list stays in front, and a
        // second tap opens the event.
        assertTrue(host.activity() instanceof EventsListActivity);

        tapRow(host, "expo25");
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("expo25", EventsManager.getInstance().getCurrentEvent().getIdentifier());
    }

    @Test
    public void pullToRefreshInstallsANewerAppConfiguration() throws Exception {
        Host host = Host.launch();
        assertFalse(host.texts().contains("Meldavo Summit 2030"));

        // The backend gets version 2 of the app configuration, with a new event.
        Map<String, byte[]> entries = Packages.read(new File(Packages.BUILD, "assets/android_app_config.tar"));
        JSONObject config = new JSONObject(new String(entries.get("android_app_config/config.json"), "UTF-8"));
        // Version 2 is what the wait and the final check key on; summit30 is appended as a visible
        // event.
        config.put("version", 2);
        config.getJSONObject("config").getJSONArray("events").put(new JSONObject()
                .put("identifier", "summit30").put("api_key", "summit30-key").put("timezone", "Europe/Berlin")
                .put("start_date", "1907650800").put("end_date", "1907737200").put("title_text", "Meldavo Summit 2030")
                .put("location_text", "Munich").put("show_in_events_list", "visible"));
        entries.put("android_app_config/config.json", Packages.utf8(config.toString()));
        // The rewritten tar is served beside the bundled packages; the finally block deletes it so
        // later tests get the original.
        File newer = Packages.write(new File(Packages.SERVED, "android_app_config-events-test.tar"), entries);
        try {
            EventsListFragment list = (EventsListFragment) ((FragmentActivity) host.activity()).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            list.onRefresh();
            Packages.settleUntil(host, () -> EventsManager.getInstance().getAppConfigurationVersion() == 2);
            // One more settle after the version changes, so the list shows the new event before
            // its texts are read.
            host.settle();
        } finally {
            newer.delete();
        }

        assertEquals(2, EventsManager.getInstance().getAppConfigurationVersion());
        assertNotNull(EventsManager.getInstance().getEventWithIdentifier("summit30"));
        assertTrue(host.texts(), host.texts().contains("Meldavo Summit 2030"));
        assertFalse("the backup is gone", new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config_tmp").exists());
    }

    /** Taps the list row of the event, as the user does. */
    private static void tapRow(Host host, String identifier) {
        // Only current child views are searched, so a row scrolled out of view is not found and
        // the method throws.
        ListView list = (ListView) host.activity().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Object event = row.getTag(EventListItemAdapter.EVENT_TAG);
            if (event instanceof Event && ((Event) event).getIdentifier().equals(identifier)) {
                // Child indexes count from the first visible row: with row 3 first visible and the
                // match at child 2, position 5 is clicked.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row for " + identifier + ":\n" + host.texts());
    }
}
