/*
 * Part of the stand-in for the Dalronor beacon SDK (a small replacement written from the app's
 * callers): the identity of an iBeacon.
 */
package com.dalronor.sdk.resolver;

import java.util.UUID;

public class BeaconId {
    private final UUID uuid;
    private final int majorId;
    private final int minorId;

    public BeaconId(UUID uuid, int majorId, int minorId) {
        this.uuid = uuid;
        this.majorId = majorId;
        this.minorId = minorId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajorId() {
        return majorId;
    }

    public int getMinorId() {
        return minorId;
    }

    /** The usual iBeacon notation, for example "f7826da6-...:1:2". */
    public String toTraditionalString() {
        return uuid + ":" + majorId + ":" + minorId;
    }
}
