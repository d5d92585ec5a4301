/*
 * Writes errors and analytics entries to the Android log under fixed tags, with the Google
 * Analytics entries carrying the key from CurrentEventConfigurationProvider. It can also dump the
 * device log into an email offered through a chooser. All methods are static and keep no state.
 */
package com.meldavo.logging;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.meldavo.ApplicationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Error logging and analytics. Analytics entries go to the log, tagged with the current event's
 * Google Analytics key from its android_analytics package.
 */
public class LoggingUtils {
    private static final String TAG = "MultiEvents";
    private static final String ANALYTICS_TAG = "Analytics";

    public static void logMessage(String message, Throwable throwable) {
        // Callers may pass a null throwable to log only the message.
        Log.e(TAG, message, throwable);
    }

    /**
     * The entry is "action|meglink"; the meglink part may be empty.
     */
    public static void logInAnalytics(String entry) {
        // The limit of 2 keeps any further bars in the meglink part: "open|a|b" gives action
        // "open" and meglink "a|b", and an entry without a bar gives an empty meglink.
        String[] parts = entry.split("\\|", 2);
        Log.i(ANALYTICS_TAG, "action=" + parts[0] + " meglink=" + (parts.length > 1 ? parts[1] : ""));
    }

    public static void logEventInGA(String category, String action, String label) {
        Log.i(ANALYTICS_TAG, "GA " + CurrentEventConfigurationProvider.getGoogleAnalyticsKey() + " event category=" + category + " action=" + action + " label=" + label);
    }

    public static void logViewInGA(String view) {
        Log.i(ANALYTICS_TAG, "GA " + CurrentEventConfigurationProvider.getGoogleAnalyticsKey() + " view=" + view);
    }

    /**
     * Opens an email to the support address with the app's log as its text.
     */
    public static void sendLogcatMail(Activity activity) {
        StringBuilder log = new StringBuilder();
        try {
            // logcat -d prints the current log and exits, so the read loop ends at the end of that
            // output.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            logMessage("Error reading the log", e);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for email apps, and the chooser is titled with the
        // application name.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, ApplicationManager.getApplicationName(activity) + " log");
        intent.putExtra(Intent.EXTRA_TEXT, log.toString());
        activity.startActivity(Intent.createChooser(intent, ApplicationManager.getApplicationName(activity)));
    }
}
