package com.cyrevik.androidsdk;

/**
 * One campaign service of the configuration: its triggers and the criteria that allow delivery.
 */
public class MonitoredService {
    private String id;
    private ServiceTrigger[] triggers;
    private Criteria criteria;

    /** When this service last delivered actions, for the criteria's interval. */
    long lastDelivery;

    /** Made by BeaconConfig while it parses. */
    public MonitoredService(BeaconConfig config) {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTriggers(ServiceTrigger[] triggers) {
        this.triggers = triggers;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    String getId() {
        return id;
    }

    ServiceTrigger[] getTriggers() {
        return triggers;
    }

    Criteria getCriteria() {
        return criteria;
    }
}
