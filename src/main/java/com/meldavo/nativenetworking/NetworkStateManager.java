/*
 * Holds the latest two connectivity states in a lazily created singleton. Both states read Offline
 * until startMonitoring measures the real state and registers for the system connectivity
 * broadcast. Each system broadcast moves the current state into the previous one, measures again
 * and sends the app's own broadcast, so listeners compare the two getters to see what changed.
 */
package com.meldavo.nativenetworking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.meldavo.utils.NetworkUtils;

/**
 * Follows the device's connectivity and announces each change with
 * BROADCAST_NETWORK_STATE_CHANGED; the receivers read the current and previous states here.
 */
public class NetworkStateManager {
    private static NetworkStateManager instance = null;

    public enum NetworkState {
        Online,
        Offline
    }

    /**
     * Offline is only a placeholder until startMonitoring runs.
     */
    private NetworkState currentNetworkState = NetworkState.Offline;
    private NetworkState previousNetworkState = NetworkState.Offline;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The previous state is copied before the new reading. A system broadcast that leaves
            // the device online still resends, with both states Online, so receivers must compare
            // the states to spot a real transition.
            previousNetworkState = currentNetworkState;
            currentNetworkState = isConnectedToNetwork(context) ? NetworkState.Online : NetworkState.Offline;
            context.sendBroadcast(new Intent("BROADCAST_NETWORK_STATE_CHANGED"));
        }
    };

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        return instance;
    }

    /**
     * Called once by the application with its own context.
     */
    public void startMonitoring(Context context) {
        // Setting previous equal to current means monitoring starts with no transition visible.
        currentNetworkState = isConnectedToNetwork(context) ? NetworkState.Online : NetworkState.Offline;
        previousNetworkState = currentNetworkState;
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetworkState getCurrentNetworkState() {
        return currentNetworkState;
    }

    public NetworkState getPreviousNetworkState() {
        return previousNetworkState;
    }

    public boolean isConnectedToNetwork(Context context) {
        return NetworkUtils.isInternetActivated(context);
    }
}
