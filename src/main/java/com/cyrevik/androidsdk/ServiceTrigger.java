package com.cyrevik.androidsdk;

/**
 * A region and the actions delivered when the device enters or leaves it. It also keeps whether
 * the device is inside and the last sighting that counted.
 */
public class ServiceTrigger {
    private TriggerAction[] actions;
    private BeaconRegion beaconRegion;

    boolean inside;
    BeaconSighting lastSighting;

    /** Made by BeaconConfig while it parses. */
    public ServiceTrigger(BeaconConfig config) {
    }

    public void setActions(TriggerAction[] actions) {
        this.actions = actions;
    }

    public void setBeaconRegion(BeaconRegion beaconRegion) {
        this.beaconRegion = beaconRegion;
    }

    TriggerAction[] getActions() {
        return actions;
    }

    BeaconRegion getBeaconRegion() {
        return beaconRegion;
    }
}
