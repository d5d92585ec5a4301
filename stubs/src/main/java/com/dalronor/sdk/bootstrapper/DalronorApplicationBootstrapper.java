/*
 * Stands in for the Dalronor beacon SDK's application bootstrapper (a small replacement written
 * from the app's callers). On construction it fetches the beacon configuration (each beacon's
 * UUID, major, minor and action) from the vendor's server, api.dalronor.example, and scans for
 * iBeacons over Bluetooth LE. A configured beacon that comes into sight becomes a BeaconEvent:
 * while the app is in front (presentation delegation registered) it goes to presentBeaconEvent,
 * otherwise its action is broadcast under
 * "com.dalronor.sdk.Action" with the action com.dalronor.sdk.BEACON_ACTION to the app's receivers.
 */
package com.dalronor.sdk.bootstrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.resolver.BeaconEvent;
import com.dalronor.sdk.resolver.BeaconId;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DalronorApplicationBootstrapper {
    private static final String TAG = "Dalronor";
    private static final String BROADCAST_ACTION = "com.dalronor.sdk.BEACON_ACTION";
    private static final String EXTRA_ACTION = "com.dalronor.sdk.Action";
    /** Messages for sendEmptyMessage: the host came to the front, or went to the back. */
    private static final int MSG_HOST_IN_FOREGROUND = 1;
    private static final int MSG_HOST_IN_BACKGROUND = 2;
    /** A beacon counts as come into sight again after this long unseen. */
    private static final long OUT_OF_SIGHT_MILLIS = 30000;
    private static final int APPLE_COMPANY_ID = 0x004C;

    private final Application application;
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, Long> lastSeen = new HashMap<String, Long>();
    private boolean presentationDelegation;
    private boolean disabled;
    private boolean scanning;
    private boolean configured;
    private int startedActivities;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Scanning starts once the beacon configuration is in.
            if (!configured) {
                return;
            }
            if (msg.what == MSG_HOST_IN_FOREGROUND) {
                startScan(ScanSettings.SCAN_MODE_LOW_LATENCY);
            } else if (msg.what == MSG_HOST_IN_BACKGROUND) {
                startScan(ScanSettings.SCAN_MODE_LOW_POWER);
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onBeaconSeen(result);
        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                hostApplicationInForeground();
            }
        }

        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0 && --startedActivities == 0) {
                hostApplicationInBackground();
            }
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        public void onActivityDestroyed(Activity activity) {}
    };

    /**
     * presentationDelegation: whether beacon events go to presentBeaconEvent while the app is in
     * front.
     */
    public DalronorApplicationBootstrapper(Application application, boolean presentationDelegation) {
        this.application = application;
        this.presentationDelegation = presentationDelegation;
        startedActivities = isProcessInFront() ? 1 : 0;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Action> fetched = fetchConfiguration();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        actions.putAll(fetched);
                        configured = true;
                        sendEmptyMessage(startedActivities > 0 ? MSG_HOST_IN_FOREGROUND : MSG_HOST_IN_BACKGROUND);
                    }
                });
            }
        }).start();
    }

    /**
     * Called on the main thread for each beacon event while presentation delegation is registered.
     */
    public void presentBeaconEvent(BeaconEvent beaconEvent) {
    }

    public void hostApplicationInForeground() {
        presentationDelegation = true;
        sendEmptyMessage(MSG_HOST_IN_FOREGROUND);
    }

    public void hostApplicationInBackground() {
        sendEmptyMessage(MSG_HOST_IN_BACKGROUND);
        unRegisterFromPresentationDelegation();
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /** From now on beacon events are broadcast instead of presented. */
    public void unRegisterFromPresentationDelegation() {
        presentationDelegation = false;
    }

    /** Stops scanning and delivering for good. */
    public void disableServiceCompletely(Context context) {
        disabled = true;
        handler.removeCallbacksAndMessages(null);
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null && scanning) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    private boolean isProcessInFront() {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(application.getPackageName())) {
                    return process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
        }
        return false;
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private void startScan(int scanMode) {
        BluetoothLeScanner scanner = getScanner();
        if (disabled || scanner == null) {
            return;
        }
        if (scanning) {
            scanner.stopScan(scanCallback);
        }
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(scanMode).build(), scanCallback);
        scanning = true;
    }

    /**
     * {"beacons":[{"uuid":"...","major":1,"minor":2,"action":{...}}]}, keyed here by
     * "uuid:major:minor" with the UUID lowercased.
     */
    private Map<String, Action> fetchConfiguration() {
        Map<String, Action> fetched = new HashMap<String, Action>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.dalronor.example/v1/beacons").openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            in.close();
            connection.disconnect();
            JSONArray beacons = new JSONObject(out.toString("UTF-8")).getJSONArray("beacons");
            for (int i = 0; i < beacons.length(); i++) {
                JSONObject beacon = beacons.getJSONObject(i);
                BeaconId id = new BeaconId(UUID.fromString(beacon.getString("uuid")), beacon.getInt("major"), beacon.getInt("minor"));
                fetched.put(id.toTraditionalString(), Action.fromJson(beacon.getJSONObject("action")));
            }
        } catch (Exception e) {
            Log.w(TAG, "Beacon configuration not loaded", e);
        }
        return fetched;
    }

    /**
     * Reads the iBeacon frame of the Apple manufacturer data (0x02 0x15, 16-byte UUID, major,
     * minor, tx power) and delivers the beacon's action when it has come into sight.
     */
    private void onBeaconSeen(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (disabled || data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
        BeaconId id = new BeaconId(new UUID(buffer.getLong(), buffer.getLong()), buffer.getShort() & 0xFFFF, buffer.getShort() & 0xFFFF);
        String key = id.toTraditionalString();
        Action action = actions.get(key);
        long now = System.currentTimeMillis();
        Long seen = lastSeen.put(key, now);
        if (action == null || (seen != null && now - seen < OUT_OF_SIGHT_MILLIS)) {
            return;
        }
        if (presentationDelegation) {
            presentBeaconEvent(new BeaconEvent(id, action));
        } else {
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.setPackage(application.getPackageName());
            intent.putExtra(EXTRA_ACTION, action);
            application.sendBroadcast(intent);
        }
    }
}
