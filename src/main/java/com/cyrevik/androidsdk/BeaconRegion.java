package com.cyrevik.androidsdk;

import java.util.Arrays;
import java.util.Map;

/**
 * The beacons of one trigger and when it fires: on entering, on leaving, the weakest signal
 * (range, in dBm; 0 takes any) that counts as inside, and the seconds without a sighting after
 * which the region counts as left (delay).
 */
public class BeaconRegion {
    private boolean enter;
    private boolean exit;
    private int range;
    private int delay;
    /** Lowercased UUID to major to minors, as BeaconConfig parses them. */
    private Map ids;

    /** Made by BeaconConfig while it parses. */
    public BeaconRegion(BeaconConfig config) {
    }

    /**
     * True when ids list the sighted UUID, major and minor.
     */
    static boolean lists(Map ids, BeaconSighting sighting) {
        Map majors = (Map) ids.get(sighting.getUuid().toString().toLowerCase());
        Integer[] minors = majors == null ? null : (Integer[]) majors.get(sighting.getMajor());
        return minors != null && Arrays.asList(minors).contains(sighting.getMinor());
    }

    boolean isInside(BeaconSighting sighting) {
        return lists(ids, sighting) && (range == 0 || sighting.getRssi() >= range);
    }

    public void setEnter(boolean enter) {
        this.enter = enter;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void setIds(Map ids) {
        this.ids = ids;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    boolean isEnter() {
        return enter;
    }

    boolean isExit() {
        return exit;
    }

    int getDelay() {
        return delay;
    }
}
