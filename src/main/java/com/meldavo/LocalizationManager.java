/*
 * getString chooses either the current event's language-to-strings map or, without an event, the
 * process-wide cache that loadAppLocalization fills from the configuration files. It then returns
 * the first listed language's value for the key, or the key itself.
 */
package com.meldavo;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.I18nConfiguration;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Localized texts by key. In an event they come from the event's android_i18n package: the device
 * language, then the event's default language, then the key itself. Before an event is chosen
 * they come from the app configuration package's android_i18n folder (<language>.json).
 */
public class LocalizationManager {
    /**
     * Holds an entry for each language looked up, null when its file is missing or unreadable, so
     * each file is read at most once per process; a file that changes afterwards is not reread.
     */
    private static HashMap<String, JSONObject> appLocalizations = new HashMap<String, JSONObject>();

    public static String getString(String key) {
        Map<String, JSONObject> localizations;
        String defaultLanguage;
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            localizations = ((I18nConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_i18n")).getLocalizations();
            defaultLanguage = CurrentEventConfigurationProvider.getDefaultLanguageId();
        } else {
            defaultLanguage = MultiEventsApplication.getAppContext().getString(R.string.app_default_language);
            // Both candidate languages are cached before the lookup, so the loop below sees every
            // file that exists.
            loadAppLocalization(Utils.getDeviceDefaultLanguage());
            loadAppLocalization(defaultLanguage);
            localizations = appLocalizations;
        }

        if (localizations != null) {
            // The device language wins over the default. A language that is null, has no strings
            // or lacks the key passes on to the next; when both are the same language it is simply
            // checked twice.
            for (String language : new String[]{Utils.getDeviceDefaultLanguage(), defaultLanguage}) {
                JSONObject strings = language != null ? localizations.get(language) : null;
                if (strings != null && strings.has(key)) {
                    return strings.optString(key);
                }
            }
        }
        // Also reached when the event gives no localizations, so the key itself is shown as the
        // text.
        return key;
    }

    private static void loadAppLocalization(String language) {
        if (!appLocalizations.containsKey(language)) {
            JSONObject strings = null;
            File file = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/android_i18n/" + language + ".json");
            if (file.exists()) {
                try {
                    strings = FileUtils.getJSONObjectFromJSONFile(file);
                } catch (Exception e) {
                    LoggingUtils.logMessage("Error reading app localizations " + file, e);
                }
            }
            // A null entry marks a language without a usable file and stops later calls from
            // looking for it again.
            appLocalizations.put(language, strings);
        }
    }
}
