/*
 * Each test makes a package operation fail and then checks the files on disk: a configuration
 * package cut off mid-archive, an event subpackage update announced with no update directory, and
 * an event download the backend cannot serve. Bytes read before are compared with bytes after, and
 * the tests look for leftover _tmp backups and tars.
 */
package com.meldavo.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.meldavo.Host;
import com.meldavo.MultiEventsApplication;
import com.meldavo.adapters.EventListItemAdapter;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.packagemanager.PackageManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * Package extraction and rollback: a configuration or event package that fails leaves the one on
 * the device in place (the "_tmp" backup comes back), and a failed download leaves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageRulesTest {

    @Before
    @After
    public void newProcess() throws Exception {
        Host.forgetSingletons();
    }

    @Test
    public void appConfigurationUpdateThatBreaksOffIsRolledBack() throws Exception {
        EventsManager eventsManager = EventsManager.getInstance();
        File directory = eventsManager.getAppConfigurationDirectory();
        File config = new File(directory, "android_app_config/config.json");
        byte[] before = Files.readAllBytes(config.toPath());

        // The downloaded package overwrites config.json, then breaks off.
        File downloaded = new File(directory, EventsManagerConstants.APP_CONFIGURATION_PACKAGE_FILENAME);
        // The entry's JSON is itself cut off, so even its extracted text could not load as a
        // configuration.
        Packages.write(downloaded, Map.of("android_app_config/config.json", Packages.utf8("{\"version\": 9, \"conf")));
        // Keeps the first 1024 bytes, which with 512-byte tar blocks are the entry's header and
        // its single content block, and fills the next block with 'x', so the entry is intact but
        // what follows is no valid tar block.
        byte[] broken = Arrays.copyOf(Files.readAllBytes(downloaded.toPath()), 1536);
        Arrays.fill(broken, 1024, 1536, (byte) 'x');
        Files.write(downloaded.toPath(), broken);

        // The call still returns true; the checks after it show the earlier config.json back byte
        // for byte, no _tmp backup and the download deleted.
        assertTrue(eventsManager.extractAppConfigurationPackage(false));
        assertArrayEquals(before, Files.readAllBytes(config.toPath()));
        assertFalse(new File(directory, "android_app_config_tmp").exists());
        assertFalse(downloaded.exists());
        assertTrue(eventsManager.loadDynamicAppConfiguration());
        assertEquals(1, eventsManager.getAppConfigurationVersion());
    }

    @Test
    public void eventPackageUpdateThatCannotBeAppliedGoesBackToTheInstalledOne() throws Exception {
        Host host = Host.launch();
        // Opening the event first makes devcon30 the current event.
        host.step("meglink://events/devcon30/home_screen/collection");
        Event devcon = EventsManager.getInstance().getCurrentEvent();
        File installed = PackageManager.getInstance().getSubpackageDirectory("devcon30", "android_general");
        byte[] before = Files.readAllBytes(new File(installed, "config.json").toPath());

        // Ready to install, but the downloaded files are gone: the copy fails.
        assertFalse(PackageManager.getInstance().getSubpackageUpdateDirectory("devcon30", "android_general").exists());
        // Announces an update as ready while its update directory is absent, as asserted just
        // above, so copying it in fails.
        EventsManager.getInstance().sendEventPackageUpdateReadyToInstallBroadcast("devcon30", "android_general");
        host.settle();

        assertArrayEquals(before, Files.readAllBytes(new File(installed, "config.json").toPath()));
        assertTrue(new File(installed, "icon.png").isFile());
        // The backup directory is the installed path with _tmp appended; it must be gone after the
        // rollback.
        assertFalse(new File(installed + "_tmp").exists());
        assertEquals(1, devcon.getConfiguration("android_general").getVersion());
    }

    @Test
    public void failedEventDownloadLeavesNothingAndCanBeTappedAgain() throws Exception {
        // An event the backend has no package for (404).
        EventsManager eventsManager = EventsManager.getInstance();
        File configFile = new File(eventsManager.getAppConfigurationDirectory(), "android_app_config/config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
        // Copies the first event through its JSON text, so the original entry is left unchanged,
        // and gives the copy its own identifier, API key and title.
        config.getJSONObject("config").getJSONArray("events").put(new JSONObject(config.getJSONObject("config").getJSONArray("events").getJSONObject(0).toString())
                .put("identifier", "ghost30").put("api_key", "ghost30-key").put("title_text", "Ghost Conference"));
        Files.write(configFile.toPath(), Packages.utf8(config.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eventsManager.loadDynamicAppConfiguration() && eventsManager.prepareEvents());
        eventsManager.updateEventsContentStatusFlag();
        Host host = Host.launch();

        ListView list = (ListView) host.activity().findViewById(android.R.id.list);
        // The row is found by its plain view tag holding the Event, and its position comes from
        // the ListView rather than from counting children.
        View row = list.findViewWithTag(eventsManager.getEventWithIdentifier("ghost30"));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();

        File eventsDir = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath());
        Event ghost = eventsManager.getEventWithIdentifier("ghost30");
        assertEquals(Event.EventContentStatus.ContentNotOnDevice, ghost.getContentStatus());
        // The row's status tag must also be back to ContentNotOnDevice, so the row can be tapped
        // again.
        assertEquals(Event.EventContentStatus.ContentNotOnDevice, row.getTag(EventListItemAdapter.EVENT_CONTENT_STATUS_TAG));
        assertFalse(new File(eventsDir, "ghost30").exists());
        assertFalse(new File(eventsDir, "ghost30.tar").exists());
    }
}
