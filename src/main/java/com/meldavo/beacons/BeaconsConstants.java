/*
 * Shared string keys for the beacon feature. The broadcast keys name the action and extras of the
 * beacon message intent that DalronorBeaconsBootstrapper builds. The service and opt-in keys name
 * booleans that BeaconsManager stores in the event SharedPreferences.
 */
package com.meldavo.beacons;

public class BeaconsConstants {
    
    public final static String BROADCAST_BEACON_EVENT = "BROADCAST_BEACON_EVENT";
    public static final String BROADCAST_PARAM_MESSAGE_URL = "BROADCAST_PARAM_MESSAGE_URL";
    public static final String BROADCAST_PARAM_BEACON_ID = "BROADCAST_PARAM_BEACON_ID";
    public static final String BROADCAST_PARAM_BEACON_MESSAGE = "BROADCAST_PARAM_BEACON_MESSAGE";
    public static final String BROADCAST_PARAM_MESSAGE_TITLE = "BROADCAST_PARAM_MESSAGE_TITLE";
    public static final String BROADCAST_PARAM_MESSAGE_CONTENT = "BROADCAST_PARAM_MESSAGE_CONTENT";
    /**
     * The key's value differs from the constant's name, so senders and readers must both use this
     * constant rather than a literal copy of the name.
     */
    public final static String BROADCAST_PARAM_SHOW_IN_APP = "BROADCAST_PARAM_MESSAGE_SHOW_IN_APP";
    
    /**
     * These four keys are booleans in the event SharedPreferences, written with commit() and read
     * by BeaconsManager.
     */
    public static final String BEACONS_ENABLED_BY_USER = "BEACONS_ENABLED_BY_USER";
    public final static String BEACONS_SERVICE_STARTED = "BEACONS_SERVICE_STARTED";
    public final static String BEACONS_SERVICE_TERMINATED = "BEACONS_SERVICE_TERMINATED";
    public final static String BEACONS_START_SCREEN_DISPLAYED = "BEACONS_START_SCREEN_DISPLAYED";
    /**
     * Intent actions for beacon notifications. DalronorBeaconsBootstrapper sends the SHOW
     * action.
     */
    public final static String BEACONS_NOTIFICATION_ACTION_OPEN = "BEACONS_NOTIFICATION_ACTION_OPEN";
    public final static String BEACONS_NOTIFICATION_ACTION_SHOW = "BEACONS_NOTIFICATION_ACTION_SHOW";
    public final static String BEACONS_NOTIFICATION_ACTION_CLOSE = "BEACONS_NOTIFICATION_ACTION_CLOSE";
    
}
