/*
 * Runs the SDK's whole cycle from static state. init fetches the configuration on a background
 * thread and hands it to start on the main thread, which records the app start, begins the
 * Bluetooth LE scan and schedules the once-a-second exit check. Each scan result becomes a
 * sighting that onSighting records and matches against every trigger's region. The first match of
 * a trigger marks it inside and may deliver its enter actions, and checkExits later marks it
 * outside and may deliver its exit actions. deliver applies the service's criteria, hands each
 * action to the receivers and reports it, while terminate cancels a pending start, stops the scan
 * and clears the state.
 */
package com.cyrevik.androidsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrevik.androidsdk.utils.ActionReceiver;
import com.cyrevik.androidsdk.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the SDK. init fetches the service configuration for the API key, scans for
 * iBeacons over Bluetooth LE, matches each sighting against the services' trigger regions and
 * criteria, and delivers the actions of the triggers that fire to the registered receivers. App
 * start, scans, notifications and conversions are recorded and uploaded through BeaconReporter.
 * The server is the vendor's, api.capture-service.example.
 */
public class BeaconService {
    private static final String TAG = "CyreVik";
    /** How often the triggers are checked for a region that was left. */
    private static final long EXIT_CHECK_MILLIS = 1000;
    /** A beacon of the configuration is recorded as a scan at most this often. */
    private static final long SCAN_LOG_MILLIS = 60000;

    /**
     * Bound to the main looper, so start and every exit check run on the main thread rather than
     * on the fetch thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<ActionReceiver> receivers = new ArrayList<ActionReceiver>();
    /**
     * Keyed by UUID_major_minor; the value is the timestamp of the last sighting of that beacon
     * that was recorded as a scan.
     */
    private static final Map<String, Long> scansLogged = new HashMap<String, Long>();
    private static Context context;
    private static String apiKey;
    private static BeaconReporter reporter;
    private static BeaconConfig config;
    /**
     * Raised by every init and terminate; a fetch starts scanning only if no init or terminate
     * came after it.
     */
    private static int generation;

    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BeaconSighting sighting = BeaconSighting.fromScanResult(result);
            // Results are ignored while no configuration is set, such as after terminate has
            // cleared it.
            if (sighting != null && config != null) {
                onSighting(sighting);
            }
        }
    };

    private static final Runnable exitCheck = new Runnable() {
        @Override
        public void run() {
            checkExits();
            // Reschedules itself, so the check repeats every second until terminate or a later
            // start removes it.
            handler.postDelayed(this, EXIT_CHECK_MILLIS);
        }
    };

    /**
     * Fetches the configuration in the background, then records the app start and starts scanning.
     */
    public static void init(Context context, final String apiKey) {
        BeaconService.context = context.getApplicationContext();
        BeaconService.apiKey = apiKey;
        // One reporter serves every later init; a repeated init only replaces the context and the
        // key.
        if (reporter == null) {
            reporter = new BeaconReporter(BeaconService.context);
        }
        final String url = "https://api.capture-service.example/v1/config?api_key=" + Uri.encode(apiKey);
        // started captures this call's generation. If init is called twice, the first fetch comes
        // back with started 1 while generation is 2, and its result is thrown away; a terminate in
        // between discards it the same way.
        final int started = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = HttpUtils.get(BeaconService.context, url);
                // A failed or non-2xx request yields null, which start reports as a missing
                // configuration.
                final BeaconConfig fetched = json == null ? null : BeaconConfig.fromJson(json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started == generation) {
                            start(fetched);
                        }
                    }
                });
            }
        }).start();
    }

    public static void registerReceiver(Context context, ActionReceiver receiver) {
        receivers.add(receiver);
    }

    /**
     * Stops scanning and forgets the configuration and the receivers.
     */
    public static void terminate(Context context) {
        // Invalidates any fetch still in flight so that it cannot start scanning after this call.
        generation++;
        BluetoothLeScanner scanner = getScanner();
        // config is set only by start, right before startScan, so a non-null config tells whether
        // a scan with scanCallback needs stopping.
        if (scanner != null && config != null) {
            scanner.stopScan(scanCallback);
        }
        handler.removeCallbacks(exitCheck);
        config = null;
        receivers.clear();
        scansLogged.clear();
    }

    static String getApiKey() {
        return apiKey;
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private static void start(BeaconConfig fetched) {
        if (fetched == null || context == null) {
            Log.w(TAG, "No service configuration for the API key");
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int btState = adapter != null && adapter.isEnabled() ? 1 : 0;
        int btSupport = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ? 1 : 0;
        // The app start is recorded and uploaded even when scanning cannot begin below.
        reporter.logAppStart(btState, btSupport, fetched.getServices().length);
        reporter.uploadInBackground(context, BeaconReporter.getAndroidId(context));

        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            Log.w(TAG, "Bluetooth LE is off or missing; not scanning");
            return;
        }
        // A configuration already set means a scan with the same callback is running, so it is
        // stopped before the new one starts.
        if (config != null) {
            scanner.stopScan(scanCallback);
        }
        config = fetched;
        scanner.startScan(scanCallback);
        // Removing the pending check first keeps a single exit-check chain when start runs again.
        handler.removeCallbacks(exitCheck);
        handler.postDelayed(exitCheck, EXIT_CHECK_MILLIS);
    }

    private static void onSighting(BeaconSighting sighting) {
        String key = sighting.getUuid() + "_" + sighting.getMajor() + "_" + sighting.getMinor();
        Long logged = scansLogged.get(key);
        // Only beacons listed in the configuration are recorded, each at most once a minute. For
        // example, sightings at 0 s, 30 s and 61 s are recorded at 0 s and 61 s.
        if (BeaconRegion.lists(config.getBeaconRegions(), sighting)
                && (logged == null || sighting.getTimestamp() - logged >= SCAN_LOG_MILLIS)) {
            scansLogged.put(key, sighting.getTimestamp());
            reporter.logScan(sighting, null);
        }
        // Every trigger of every service is tested, so one sighting can enter several triggers. A
        // trigger that is already inside only has lastSighting refreshed, which keeps checkExits
        // from timing it out.
        for (MonitoredService service : config.getServices()) {
            for (ServiceTrigger trigger : service.getTriggers()) {
                BeaconRegion region = trigger.getBeaconRegion();
                if (region.isInside(sighting)) {
                    trigger.lastSighting = sighting;
                    if (!trigger.inside) {
                        trigger.inside = true;
                        if (region.isEnter()) {
                            deliver(service, trigger, "enter");
                        }
                    }
                }
            }
        }
    }

    /**
     * A region counts as left once none of its beacons has been seen for its delay.
     */
    private static void checkExits() {
        if (config == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (MonitoredService service : config.getServices()) {
            for (ServiceTrigger trigger : service.getTriggers()) {
                BeaconRegion region = trigger.getBeaconRegion();
                // With a delay of 10, a trigger last seen at t stays inside until more than 10000
                // ms have passed. Because the check runs every second, the exit is noticed up to
                // about a second later.
                if (trigger.inside && now - trigger.lastSighting.getTimestamp() > region.getDelay() * 1000L) {
                    trigger.inside = false;
                    if (region.isExit()) {
                        deliver(service, trigger, "exit");
                    }
                }
            }
        }
    }

    private static void deliver(MonitoredService service, ServiceTrigger trigger, String triggerName) {
        Calendar now = Calendar.getInstance();
        // The criteria gate the whole service: after a delivery, the service's other triggers wait
        // out the same interval. A refused delivery is not retried, because the caller has already
        // changed inside. lastDelivery starts at 0, so the interval never holds back the first
        // delivery.
        if (!service.getCriteria().allows(now, service.lastDelivery)) {
            return;
        }
        service.lastDelivery = now.getTimeInMillis();
        for (TriggerAction action : trigger.getActions()) {
            Log.d(TAG, "Service " + service.getId() + " " + triggerName + ": action " + action.getType());
            // A copy is iterated so that a receiver registering another receiver during onAction
            // does not disturb the loop.
            for (ActionReceiver receiver : new ArrayList<ActionReceiver>(receivers)) {
                receiver.onAction(triggerName, action.getType(), action.getContent());
            }
            reporter.logNotification(action.getCampaignId(), trigger.lastSighting, false, triggerName);
            reporter.logConversion(action.getCampaignId(), triggerName);
        }
        // A single upload follows the reports of all the actions.
        reporter.uploadInBackground(context, BeaconReporter.getAndroidId(context));
    }
}
