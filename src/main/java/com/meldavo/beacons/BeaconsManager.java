/*
 * Process-wide switch for beacon scanning and the checks that say whether beacons can be used.
 * startScanning and stopBeaconsScanning turn the Bluetooth adapter on or off and persist the
 * user's choice plus started/terminated flags. They then start or stop whichever SDK EventsManager
 * names, "dalronor" or "cyrevik". The availability checks combine EventsManager's beacon setting,
 * the BLE system feature and a nonempty API key. The settings fragment drives the start and stop
 * calls, and the flags outlive the process because every write goes through commit().
 */
package com.meldavo.beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cyrevik.androidsdk.BeaconService;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.receiver.CyreVikNotificationReceiver;

public class BeaconsManager {
    
    Context context = null;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    static volatile BeaconsManager instance = null;
    
    /**
     * Only the first caller's context is used, reduced to its application context, so no Activity
     * is kept alive by the singleton.
     */
    public static BeaconsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BeaconsManager.class) {
                if (instance == null) {
                    instance = new BeaconsManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    public BeaconsManager(Context context) {
        this.context = context;
    }

    /**
     * The parameter context goes to the CyreVik SDK, while preferences use the stored field. Any
     * exception is printed and swallowed, so steps already done stay done.
     */
    public void startScanning(Context context) {
        try {
            if (!isBluetoothEnabled()) {
                enableBluetooth();
            }
            
            // Both flags are written before either SDK starts, so a failing SDK call still leaves
            // them true.
            setBeaconEnabledByUser(true);
            setStartBeaconService();

            // The two checks compare one service name with different strings, so at most one SDK
            // is started per call.
            if (isDalronorServiceAvailable()) {
                MultiEventsApplication.getInstance().initializeDalronorBeacons();
            }

            if (isCyreVikServiceAvailable()) {
                BeaconService.init(context, EventsManager.getInstance().getBeaconApiKey());
                BeaconService.registerReceiver(context, new CyreVikNotificationReceiver(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one SDK is stopped, and Dalronor takes precedence. The adapter is switched off
     * unconditionally, whatever its state was before scanning started.
     */
    void stopBeaconsScanning(Context context) {
        setBeaconEnabledByUser(false);
        
        if (isDalronorServiceAvailable()) {
            MultiEventsApplication.getInstance().getDalronorBootstrapper().disableServiceCompletely(context);
        } else if (isCyreVikServiceAvailable()) {
            BeaconService.terminate(context);
        }
        
        terminateBeaconService();
        disableBluetooth();
    }
    
    public boolean isBeaconsEnabled() {
        boolean isBeaconsEnabled = false;
        // isBeaconServiceAvailable already repeats the first two tests, so the result is
        // availability AND the user flag. For example, an empty API key gives false even when the
        // user opted in.
        if (EventsManager.getInstance().isBeaconsEnabled() && isLEBluetoothAvailable() && isBeaconServiceAvailable()) {
            isBeaconsEnabled = isBeaconEnabledByUser();
        }
        return isBeaconsEnabled; 
    }
    
    public boolean isBeaconServiceAvailable() {
        return EventsManager.getInstance().isBeaconsEnabled() && isLEBluetoothAvailable() && !TextUtils.isEmpty(EventsManager.getInstance().getBeaconApiKey());
    }
    
    public boolean isDalronorServiceAvailable() {
        // The comparison ignores case, so "Dalronor" or "DALRONOR" both select this SDK.
        return EventsManager.getInstance().getBeaconService().equalsIgnoreCase("dalronor");
    }

    public boolean isCyreVikServiceAvailable() {
        return EventsManager.getInstance().getBeaconService().equalsIgnoreCase("cyrevik");
    }
    
    public void setStartBeaconService() {
        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(context.getApplicationContext());
        // Only ever set to true here. Nothing in this class resets it or the terminated flag, so
        // after a stop and a restart both read true.
        sharedPref.edit().putBoolean(BeaconsConstants.BEACONS_SERVICE_STARTED, true).commit();
    }

    public boolean isBeaconServiceStarted() {
        Context appContext = context.getApplicationContext();
        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(appContext);
        boolean beaconServiceStarted = sharedPref.getBoolean(BeaconsConstants.BEACONS_SERVICE_STARTED, false);
        return beaconServiceStarted;
    }

    public void terminateBeaconService() {
        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(context.getApplicationContext());
        sharedPref.edit().putBoolean(BeaconsConstants.BEACONS_SERVICE_TERMINATED, true).commit();
    }

    public boolean isBeaconServiceTerminated() {
        Context appContext = context.getApplicationContext();
        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(appContext);
        boolean beaconsTerminated = sharedPref.getBoolean(BeaconsConstants.BEACONS_SERVICE_TERMINATED, false);
        return beaconsTerminated;
    }

    public boolean isBeaconStartScreenDisplayed() {
        Context appContext = context.getApplicationContext();
        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(appContext);
        boolean beaconsStartScreenDisplayed = sharedPref.getBoolean(BeaconsConstants.BEACONS_START_SCREEN_DISPLAYED, false);
        return beaconsStartScreenDisplayed;
    }

    public void setBeaconStartScreenDisplayed(boolean isDisplayed) {
        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(context);
        sharedPref.edit().putBoolean(BeaconsConstants.BEACONS_START_SCREEN_DISPLAYED, isDisplayed).commit();
    }
    
    public boolean isBeaconEnabledByUser() {
        Context appContext = context.getApplicationContext();
        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(appContext);
        // The default is true, so a user who never touched the switch counts as opted in.
        boolean beaconsEnabledByUser = sharedPref.getBoolean(BeaconsConstants.BEACONS_ENABLED_BY_USER, true);
        return beaconsEnabledByUser;
    }

    public void setBeaconEnabledByUser(boolean isBeaconEnabledByUser) {

        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(context);
        sharedPref.edit().putBoolean(BeaconsConstants.BEACONS_ENABLED_BY_USER, isBeaconEnabledByUser).commit();
    }

    private boolean isBluetoothEnabled() {
        // A device without a Bluetooth adapter returns null here and is reported as disabled.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        boolean isBluetoothEnabled = false;
        if (mBluetoothAdapter != null) {
            isBluetoothEnabled = mBluetoothAdapter.isEnabled();
        }
        return isBluetoothEnabled;
    }


    private boolean isLEBluetoothAvailable() {
        // Checks only that the hardware supports BLE, not whether the adapter is on.
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    private void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // enable() starts the switch-on asynchronously, so the adapter may still be turning on
            // when startScanning goes on to initialise the SDKs.
            mBluetoothAdapter.enable();
        }
    }
    
    private void disableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }
    }

}
