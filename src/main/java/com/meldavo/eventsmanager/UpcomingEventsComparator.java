/*
 * Orders events by start time in milliseconds, ascending, so sorting puts the earliest-starting
 * event first.
 */
package com.meldavo.eventsmanager;

import java.util.Comparator;

class UpcomingEventsComparator implements Comparator<Event> {

    @Override
    public int compare(Event o1, Event o2) {
        Long startMillis1 = o1.getStartDateMillis();
        Long startMillis2 = o2.getStartDateMillis();

        return startMillis1.compareTo(startMillis2);
    }
}
