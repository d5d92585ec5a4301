/*
 * Part of the stand-in for the Dalronor beacon SDK (a small replacement written from the app's
 * callers): a beacon that came into sight and the action the configuration gives it.
 */
package com.dalronor.sdk.resolver;

import com.dalronor.sdk.action.Action;

public class BeaconEvent {
    private final BeaconId beaconId;
    private final Action action;

    public BeaconEvent(BeaconId beaconId, Action action) {
        this.beaconId = beaconId;
        this.action = action;
    }

    public BeaconId getBeaconId() {
        return beaconId;
    }

    public Action getAction() {
        return action;
    }
}
