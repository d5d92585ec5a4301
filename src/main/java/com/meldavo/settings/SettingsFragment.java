/*
 * Builds the general settings screen in code: onCreate assembles a PreferenceScreen with a
 * Wi-Fi-only checkbox, an optional sync checkbox and two rows that open other screens, then
 * installs it with setPreferenceScreen. The Wi-Fi key is scoped per event through the currentEvent
 * prefix, which onCreate completes before it creates that checkbox. onStart logs the screen view,
 * and onResume sets the localized activity title, so the title is reapplied each time the fragment
 * comes back to the foreground.
 */
package com.meldavo.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;

/**
 * Fragment class for General Settings
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * Key prefix. After onCreate it holds "event_" plus the current event identifier plus "_"
     * (identifier "42" gives "event_42_"), or just "event_" when no event is current.
     */
    String currentEvent = "event_";

    @Override
    public void onStart() {
        super.onStart();
        LoggingUtils.logViewInGA("Settings screen");
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(LocalizationManager.getString("menu_section_general_settings"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set Background to white
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before getUpdateOnlyWifiPreferences, which reads currentEvent to build its key.
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            currentEvent = currentEvent.concat( EventsManager.getInstance().getCurrentEvent().getIdentifier()).concat("_");
        }

        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        Preference preferenceOnlyWifi = getUpdateOnlyWifiPreferences();
        preferenceScreen.addPreference(preferenceOnlyWifi);

        // The sync checkbox is added only when the events manager reports networking attendee
        // management as enabled.
        if (EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()) {
            Preference syncFavoritesAndNotesPreference = getSyncFavoritesAndNotesPreference();
            preferenceScreen.addPreference(syncFavoritesAndNotesPreference);
        }

        Preference informationPreference = getApplicationInfoPreference("Event information", "", true);
        preferenceScreen.addPreference(informationPreference);
        informationPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Navigation is handed to FragmentLauncher, and returning true tells the framework
                // that the click was consumed.
                FragmentLauncher.openSupportFragment(getActivity());

                return true;
            }
        });

        Preference licencesPreference = getApplicationInfoPreference("Licences", "", true);
        preferenceScreen.addPreference(licencesPreference);
        licencesPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                FragmentLauncher.openLicensesFragment(getActivity());
                return true;
            }
        });

        setPreferenceScreen(preferenceScreen);
    }

    /**
     * Builds a plain row with name as its title and version as its summary. The enabled flag only
     * sets whether the row can be selected, so a non-selectable row ignores taps, and both callers
     * here pass an empty summary.
     */
    private Preference getApplicationInfoPreference(String name, String version, boolean enabled) {
        Preference aboutPrefs = new Preference(getActivity());
        aboutPrefs.setTitle(name);
        aboutPrefs.setSummary(version);
        aboutPrefs.setSelectable(enabled);
        return aboutPrefs;
    }

    private Preference getSyncFavoritesAndNotesPreference() {
        CustomCheckBoxPreference syncFavoritesPreference = new CustomCheckBoxPreference(getActivity());
        syncFavoritesPreference.setTitle(LocalizationManager.getString("setting_content_sync_enabled"));
        // Unlike the Wi-Fi key, this key has no event prefix, so one entry serves every event.
        syncFavoritesPreference.setKey(SettingsConstants.PREFERENCE_SYNC_FAVORITES_AND_NOTES);
        // The initial checked state comes from the sync manager rather than being read back from
        // the key.
        syncFavoritesPreference.setChecked(SyncFavoritesAndNotesManager.getInstance(getActivity()).isSyncFavoritesAndNotesEnabled());
        return syncFavoritesPreference;
    }

    private Preference getUpdateOnlyWifiPreferences() {
        CustomCheckBoxPreference checkBoxPreference;
        checkBoxPreference = new CustomCheckBoxPreference(getActivity());
        checkBoxPreference.setTitle(LocalizationManager.getString("setting_update_wifi_only"));
        // With the prefix "event_42_" the key becomes "event_42_PREFERENCE_KEY_ONLY_WIFI".
        checkBoxPreference.setKey(currentEvent + SettingsConstants.PREFERENCE_KEY_ONLY_WIFI);
        // The initial checked state comes from the events manager.
        checkBoxPreference.setChecked(EventsManager.getInstance().isOnlyOnWifiEnabled());
        return checkBoxPreference;
    }
}
