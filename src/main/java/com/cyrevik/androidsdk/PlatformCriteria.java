package com.cyrevik.androidsdk;

/**
 * The platforms a service runs on.
 */
public class PlatformCriteria {
    private boolean ios;
    private boolean android;

    /** Made by BeaconConfig while it parses. */
    public PlatformCriteria(BeaconConfig config) {
    }

    public void setIos(boolean ios) {
        this.ios = ios;
    }

    public void setAndroid(boolean android) {
        this.android = android;
    }

    boolean isAndroid() {
        return android;
    }
}
