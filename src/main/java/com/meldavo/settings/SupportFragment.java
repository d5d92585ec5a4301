/*
 * Shows a read-only information screen. onCreate gathers the app, content and code versions and
 * the environment, then builds three categories on a fresh PreferenceScreen: application details,
 * one version row per package of the current event, and a share row that mails logcat output. The
 * information rows are not selectable, so only the share row responds to taps. onStart logs the
 * view, and onResume sets the title each time the fragment resumes.
 */
package com.meldavo.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;

/**
 * Fragment class for Information
 */
public class SupportFragment extends PreferenceFragment {

    /**
     * onCreate extends this to "event_", the current event identifier and "_", for example
     * "event_42_".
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

        getActivity().setTitle(LocalizationManager.getString("Information"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set Background to white
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            currentEvent = currentEvent.concat( EventsManager.getInstance().getCurrentEvent().getIdentifier()).concat("_");
        }

        // The four values are read once per onCreate, so the rows show the values from when the
        // fragment was created, not from when it resumes.
        final String DB_VERSION = Event.getDatabaseVersion(getActivity());
        final String APP_VERSION = MultiEventsApplication.getInstance().getApplicationVersionName(getActivity());
        final String APP_BRANCH = ApplicationManager.getInstance(getActivity()).getApplicationBranch();
        final String APP_ENV = ApplicationManager.getInstance(getActivity()).getEnvironment();

        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        CustomPreferenceCategory customPreferenceCategory = new CustomPreferenceCategory(getActivity());
        customPreferenceCategory.setTitle("Application Information");
        // Each category is added to the screen before rows are added to it, because an Android
        // PreferenceGroup must be attached to a PreferenceManager before it accepts children.
        preferenceScreen.addPreference(customPreferenceCategory);

        customPreferenceCategory.addPreference(getApplicationInfoPreference("App Version", APP_VERSION, false));
        customPreferenceCategory.addPreference(getApplicationInfoPreference("Content Version", DB_VERSION, false));
        customPreferenceCategory.addPreference(getApplicationInfoPreference("Code Version", APP_BRANCH, false));
        // All four rows pass false, so they only display their summary value and do nothing when
        // tapped.
        customPreferenceCategory.addPreference(getApplicationInfoPreference("Environment", APP_ENV, false));

        final CustomPreferenceCategory packagesPreferencesCategory = new CustomPreferenceCategory(getActivity());
        packagesPreferencesCategory.setTitle("Packages Information");
        // The category is added even when no event is current, which leaves an empty "Packages
        // Information" heading.
        preferenceScreen.addPreference(packagesPreferencesCategory);
        // One row per entry of Event.packageNames, in that order, with the version as summary,
        // e.g. 3 becomes "3". Rows are added only when there is a current event, which needs a
        // configuration for every listed package.
        if (EventsManager.getInstance().getCurrentEvent() != null) for (String packageName : Event.packageNames){
           int version = EventsManager.getInstance().getCurrentEvent().getConfiguration(packageName).getVersion();
            Preference pacakgePreference = getApplicationInfoPreference(packageName, Integer.toString(version), false);
            packagesPreferencesCategory.addPreference(pacakgePreference);
        }

        CustomPreferenceCategory shareCustomPreferenceCategory = new CustomPreferenceCategory(getActivity());
        shareCustomPreferenceCategory.setTitle("Share");
        preferenceScreen.addPreference(shareCustomPreferenceCategory);

        final Preference sendApplicationInformation = getApplicationInfoPreference("Send application information", "", true);
        // Returning true marks the click as handled.
        sendApplicationInformation.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                LoggingUtils.sendLogcatMail(getActivity());
                return true;
            }
        });
        shareCustomPreferenceCategory.addPreference(sendApplicationInformation);

        setPreferenceScreen(preferenceScreen);
    }

    /**
     * Works like the builder in SettingsFragment: name becomes the title, the value becomes the
     * summary, and enabled sets whether the row can be selected.
     */
    private Preference getApplicationInfoPreference(String name, String version, boolean enabled) {
        Preference aboutPrefs = new Preference(getActivity());
        aboutPrefs.setTitle(name);
        aboutPrefs.setSummary(version);
        aboutPrefs.setSelectable(enabled);
        return aboutPrefs;
    }

}
