package com.meldavo.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CompoundButton;

import com.cyrevik.androidsdk.BeaconReporter;
import com.cyrevik.androidsdk.BeaconService;
import com.meldavo.ApplicationManager;
import com.meldavo.Host;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.inbox.message.Message;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.receiver.CyreVikNotificationReceiver;
import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.resolver.BeaconEvent;
import com.dalronor.sdk.resolver.BeaconId;

import org.jivesoftware.smack.util.SHA1;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stubs.beacons.BeaconsStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Beacons as the bundled app configuration enables them (Dalronor): the settings switch, and a beacon
 * coming into sight (an iBeacon advertisement handed to Android's Bluetooth LE scanner) for each
 * beacon service. The services' configurations come from the beacons stand-in
 * (stubs/server/beacons), reached at the vendors' hosts through the test JVM's https proxy:
 * beacon f7826da6-... 1/1 (both services) and 1/2 (Dalronor).
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    static final String BEACON = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private static String bundledConfig;

    /** The app's files and the SDKs' state outlive a test in this JVM: the bundled configuration comes back, scanning stops. */
    @After
    public void beaconsOff() throws Exception {
        if (bundledConfig != null) {
            Files.write(configFile().toPath(), bundledConfig.getBytes(StandardCharsets.UTF_8));
            bundledConfig = null;
            EventsManager.getInstance().loadDynamicAppConfiguration();
        }
        BeaconService.terminate(RuntimeEnvironment.getApplication());
        if (MultiEventsApplication.getInstance().getDalronorBootstrapper() != null) {
            MultiEventsApplication.getInstance().getDalronorBootstrapper().disableServiceCompletely(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void settingsSwitchStopsAndStartsScanning() throws Exception {
        Host host = launchWithBeacons();
        await(host, () -> scanner().getScanCallbacks().size() == 1);

        host.step("meglink://ibeacons");
        assertTrue(host.texts().contains("Use beacons"));
        CompoundButton toggle = (CompoundButton) host.activity().findViewById(R.id.activateBeaconsButton);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        host.settle();
        assertFalse(BeaconsManager.getInstance(host.activity()).isBeaconEnabledByUser());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(scanner().getScanCallbacks().isEmpty());

        toggle.performClick();
        await(host, () -> scanner().getScanCallbacks().size() == 1);
        assertTrue(BeaconsManager.getInstance(host.activity()).isBeaconsEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void dalronorBeaconMessageInFrontAndInBack() throws Exception {
        Host host = launchWithBeacons();
        await(host, () -> scanner().getScanCallbacks().size() == 1);

        // In front: the message goes to the inbox (keyed by the beacon) and shows as a snackbar.
        inSight(1, 1);
        assertTrue(snackbarShows(host, "Welcome"));
        host.settle();
        Message front = MessageQueries.getInstance(host.activity()).getMessageFromUuid(BEACON + "_1_1");
        assertEquals(4, front.getType());
        assertEquals("Welcome", front.getListViewTitle());

        // In back: the SDK broadcasts the action, and the receiver posts a notification. (The Host
        // leaves the events list started beneath the event, so the SDK is told of the back itself.)
        ActivityController<?> controller = ReflectionHelpers.getField(host, "controller");
        controller.pause().stop();
        MultiEventsApplication.getInstance().getDalronorBootstrapper().hostApplicationInBackground();
        host.settle();
        inSight(1, 2);
        host.settle();
        NotificationManager notifications = (NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hall B", shadowOf(notification).getContentTitle().toString());
        assertNull(MessageQueries.getInstance(host.activity()).getMessageFromUuid(BEACON + "_1_2"));
        Message back = MessageQueries.getInstance(host.activity()).getMessageFromUuid(
                SHA1.hex("Hall BYou are in Hall B. Tap to see the map.meglink://maps/collection"));
        assertEquals(4, back.getType());
    }

    @Test
    public void cyreVikBeaconMessageIsKeyedByCampaign() throws Exception {
        useBeaconService("cyrevik", "sample-key");
        Host host = launchWithBeacons();
        await(host, () -> scanner().getScanCallbacks().size() == 1);

        inSight(1, 1);
        assertTrue(snackbarShows(host, ApplicationManager.getApplicationName(host.activity())));
        host.settle();
        Message message = MessageQueries.getInstance(host.activity()).getMessageFromUuid("cyrevik-welcome");
        assertEquals(4, message.getType());
        assertEquals("meglink://news/collection", message.getMeglink());
    }

    /** An event logged while the stored events are being posted is kept, and goes with the next upload. */
    @Test
    public void anEventLoggedDuringAnUploadGoesWithTheNextOne() throws Exception {
        Host host = Host.launch();
        BeaconReporter reporter = new BeaconReporter(host.activity());
        String first = "campaign-" + UUID.randomUUID();
        String during = "campaign-" + UUID.randomUUID();
        reporter.logConversion(first, "tap");
        BeaconsStandIn.whileCapturing = () -> reporter.logConversion(during, "tap");
        try {
            reporter.uploadInBackground(host.activity(), "device-1");
            await(host, () -> captures().contains(first));
        } finally {
            BeaconsStandIn.whileCapturing = null;
        }
        reporter.uploadInBackground(host.activity(), "device-1");
        await(host, () -> captures().contains(during));
    }

    /** The capture batches the CyreVik stand-in has taken in. */
    static String captures() {
        try {
            return new String(new java.net.URL("https://api.capture-service.example/v1/capture").openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Beacons switched off again while the CyreVik configuration is on its way: no scanning starts when it comes. */
    @Test
    public void cyreVikSwitchedOffBeforeItsConfigurationComes() throws Exception {
        useBeaconService("cyrevik", "sample-key");
        Host host = launchWithBeacons();
        await(host, () -> scanner().getScanCallbacks().size() == 1);

        host.step("meglink://ibeacons");
        CompoundButton toggle = (CompoundButton) host.activity().findViewById(R.id.activateBeaconsButton);
        toggle.performClick();
        toggle.performClick();
        toggle.performClick();
        host.settle();
        assertFalse(BeaconsManager.getInstance(host.activity()).isBeaconEnabledByUser());
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void incompleteAndLinklessBeaconActions() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        MessageQueries messages = MessageQueries.getInstance(host.activity());

        // CyreVik: an action needs its text, target_url and campaignId, or nothing is stored.
        CyreVikNotificationReceiver receiver = new CyreVikNotificationReceiver(host.activity());
        String campaign = "campaign-" + UUID.randomUUID();
        for (String missing : new String[]{"text", "target_url", "campaignId"}) {
            Bundle content = cyreVikContent(campaign);
            content.remove(missing);
            receiver.onAction("enter", 1, content);
            assertNull(missing, messages.getMessageFromUuid(campaign));
        }
        receiver.onAction("enter", 1, cyreVikContent(campaign));
        assertEquals("meglink://news", messages.getMessageFromUuid(campaign).getMeglink());

        // Dalronor: a beacon event without an action is dropped; "http://nolink" gives a message without a link.
        DalronorBeaconsBootstrapper bootstrapper = new DalronorBeaconsBootstrapper(host.activity().getApplication());
        BeaconId silent = new BeaconId(UUID.fromString(BEACON), 7, 7);
        bootstrapper.presentBeaconEvent(new BeaconEvent(silent, null));
        assertNull(messages.getMessageFromUuid(BEACON + "_7_7"));
        BeaconId linkless = new BeaconId(UUID.fromString(BEACON), 7, 8);
        bootstrapper.presentBeaconEvent(new BeaconEvent(linkless, Action.fromJson(new JSONObject(
                "{\"type\":\"MESSAGE_URI\",\"uuid\":\"a\",\"title\":\"Info\",\"content\":\"Desk\",\"uri\":\"http://nolink\"}"))));
        Message message = messages.getMessageFromUuid(BEACON + "_7_8");
        assertNull(message.getMeglink());
        assertEquals("meglink://message/" + BEACON + "_7_8", message.getCellMeglink());
    }

    static Bundle cyreVikContent(String campaign) {
        Bundle content = new Bundle();
        content.putString("text", "Welcome");
        content.putString("target_url", "meglink://news");
        content.putString("campaignId", campaign);
        return content;
    }

    /** The app's configuration with another beacon service and API key. */
    static void useBeaconService(String service, String apiKey) throws Exception {
        File config = configFile();
        bundledConfig = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        JSONObject json = new JSONObject(bundledConfig);
        json.getJSONObject("config").put("beacons_service", service).put("beacons_api_key", apiKey);
        Files.write(config.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        EventsManager.getInstance().loadDynamicAppConfiguration();
    }

    /** The app with beacons as its configuration enables them, on devcon30, on a device with Bluetooth LE. */
    static Host launchWithBeacons() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        return host;
    }

    static File configFile() {
        return new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
    }

    static org.robolectric.shadows.ShadowBluetoothLeScanner scanner() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        return shadowOf(scanner);
    }

    /** An iBeacon advertisement (Apple manufacturer data: 0x02 0x15, UUID, major, minor, tx power) seen by the scanner. */
    static void inSight(int major, int minor) {
        UUID uuid = UUID.fromString(BEACON);
        ByteBuffer advertisement = ByteBuffer.allocate(27);
        advertisement.put((byte) 26).put((byte) 0xFF).put((byte) 0x4C).put((byte) 0x00).put((byte) 0x02).put((byte) 0x15);
        advertisement.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        advertisement.putShort((short) major).putShort((short) minor).put((byte) -59);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, advertisement.array()));
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Whether a snackbar with the text comes up (checked step by step: a snackbar stays a few seconds only). */
    static boolean snackbarShows(Host host, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !host.texts().contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return host.texts().contains(text);
    }

    static void await(Host host, BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
