package com.meldavo.settings;

/**
 * Interface including all shared variables and constants regarding settings
 */
public interface SettingsConstants {

    /**
     * Prefixed per event by SettingsFragment, e.g. "event_42_PREFERENCE_KEY_ONLY_WIFI".
     */
    public static final String PREFERENCE_KEY_ONLY_WIFI = "PREFERENCE_KEY_ONLY_WIFI";

    /**
     * Used without an event prefix, so all events share it.
     */
    public static final String PREFERENCE_SYNC_FAVORITES_AND_NOTES = "PREFERENCE_SYNC_FAVORITES_AND_NOTES";
}
