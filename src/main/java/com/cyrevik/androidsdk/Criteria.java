package com.cyrevik.androidsdk;

import java.util.Calendar;

/**
 * When a service may deliver: its dates, its platforms, and at least interval seconds after its
 * last delivery.
 */
public class Criteria {
    private DateCriteria dateCriteria;
    private PlatformCriteria platformCriteria;
    private int interval;

    /** Made by BeaconConfig while it parses. */
    public Criteria(BeaconConfig config) {
    }

    boolean allows(Calendar now, long lastDelivery) {
        return platformCriteria.isAndroid() && dateCriteria.allows(now)
                && now.getTimeInMillis() - lastDelivery >= interval * 1000L;
    }

    public void setDateCriteria(DateCriteria dateCriteria) {
        this.dateCriteria = dateCriteria;
    }

    public void setPlatformCriteria(PlatformCriteria platformCriteria) {
        this.platformCriteria = platformCriteria;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
