package com.meldavo.eventsmanager;

import java.util.Comparator;

/**
 * Sorts by start date descending, so the most recent past event comes first.
 */
class PastEventsComparator implements Comparator<Event> {

    @Override
    public int compare(Event o1, Event o2) {
        Long startmillis1 = o1.getStartDateMillis();
        Long startmillis2 = o2.getStartDateMillis();

        return startmillis2.compareTo(startmillis1);
    }
}
