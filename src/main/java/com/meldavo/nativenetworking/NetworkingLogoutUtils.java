/*
 * Tears down a logged-in networking attendee at three depths and toggles opt-out. logoutUser
 * resets login state through NetworkingManager, closes networking fragments, broadcasts the logout
 * and refreshes shortcuts. logoutUserCompletely adds clearing the fully-authenticated flag.
 * handleNetworkingLogout first unregisters the device, then runs the complete logout, wipes stored
 * user data, clears the back stack and restarts the app when app-level login is enabled. Every
 * logout path casts its Context to FragmentActivity, so callers must pass an activity of that
 * type.
 */
package com.meldavo.nativenetworking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NetworkingMessagingManager;
import com.meldavo.utils.FragmentUtils;

public class NetworkingLogoutUtils {

    /**
     * Log out logged in attendee without unregistering from server and send the logout broadcast.
     */
    public static void logoutUser(Context context) {
        // Each call resets one piece of login state through the NetworkingManager singleton: the
        // session token and authentication email go to null and the success flags go to false.
        NetworkingManager.getInstance(context).setSessionToken(null);
        NetworkingManager.getInstance(context).setLoggedAttendeeAuthenticationEmail(null);
        NetworkingManager.getInstance(context).setAccessCodeAuthenticationSuccessful(false);
        NetworkingManager.getInstance(context).setAttendeeSignedUpSuccessfully(false);
        NetworkingManager.getInstance(context).setAttendeeLoggedInSuccessfully(false);
        // Favorites and notes sync is switched back on. This is the only setting in this block set
        // to true rather than cleared.
        SyncFavoritesAndNotesManager.getInstance(context).setSyncFavoritesAndNotesEnabled(true);
        NetworkingManager.getInstance(context).setAttendeeEmailAuthenticatedSuccessfully(false);

        // Close opened networking fragments
        FragmentUtils.removeAllNetworkingFragmentsFromStack((FragmentActivity) context);

        // Like the fragment cleanup just before it, this cast throws ClassCastException for a
        // Context that is not a FragmentActivity. In that case the method stops before the
        // shortcut refresh.
        sendLogoutSuccessfulBroadcast((FragmentActivity) context);

        // Ask home screen shortcuts to refresh
        FragmentUtils.sendRefreshShortcutsBroadcast(context);
    }

    /**
     * Log out logged in attendee and mark that app is not authenticated. Sends broadcast
     */
    public static void logoutUserCompletely(Context context) {
        logoutUser(context);
        // logoutUser leaves this flag untouched, which is what separates a complete logout from a
        // plain one.
        NetworkingManager.getInstance(context).setAttendeeFullyAuthenticatedSuccessful(false);

        // logoutUser has already sent this same action, so each call here delivers it to receivers
        // twice.
        sendLogoutSuccessfulBroadcast((FragmentActivity) context);
    }

    /**
     * Handles networking logout - unregister device from
     * server, clear all logged in attendee data and send broadcast.
     */
    public static void handleNetworkingLogout(final FragmentActivity activity) {
        // Runs before logoutUserCompletely, so the session token is still set when the device is
        // unregistered.
        NetworkingManager.getInstance(activity).unregisterDeviceFromNetworking();

        logoutUserCompletely(activity);
        // Only this path wipes persisted data. The two lighter logout methods leave the databases,
        // favorites and notes in place.
        clearAllUserData(activity);
        FragmentUtils.clearFragmentBackStack(activity);

        // The restart happens only when app-level login is enabled. Otherwise the user stays in
        // the current activity with an empty back stack.
        if (EventsManager.getInstance().isAppLevelLoginEnabled() == true) {
            MultiEventsApplication.getInstance().restartApplication(activity);
        }

        // This is the third send in one call, after one from logoutUser and one from
        // logoutUserCompletely, so a receiver sees the action three times per networking logout.
        sendLogoutSuccessfulBroadcast(activity);
    }

    private static void sendLogoutSuccessfulBroadcast(FragmentActivity activity) {
        // A null activity skips the broadcast instead of throwing.
        if (activity != null) {
            Intent successfulLogoutIntent = new Intent(NetworkingConstants.BROADCAST_NETWORKING_LOGOUT_SUCCESSFUL);
            activity.sendBroadcast(successfulLogoutIntent);
        }
    }

    /**
     * Handles opt out.
     */
    public static void handleNetworkingOptOut(FragmentActivity activity) {
        if (activity != null) {
            // The opted-out flag is set before disconnecting from the messaging server. A null
            // activity makes the whole method do nothing.
            NetworkingManager.getInstance(activity).setLoggedAttendeeOptedOut(true);

            // Disconnect from messaging server
            NetworkingMessagingManager.getInstance(activity).disconnect(true);
        }
    }

    /**
     * Handles opt in.
     */
    public static void handleNetworkingOptIn(FragmentActivity activity) {
        if (activity != null) {
            // The flag is cleared before reconnecting, the mirror order of handleNetworkingOptOut.
            // A null activity again makes the method do nothing.
            NetworkingManager.getInstance(activity).setLoggedAttendeeOptedOut(false);

            // Reconnect to messaging server
            NetworkingMessagingManager.getInstance(activity).connectToMessagingServerImmediate();
        }
    }

    /**
     * Deletes networking preferences, attendee, message and meeting database content, and
     * session reminders, favorites and notes.
     */
    private static void clearAllUserData(Context context) {
        // Preferences go first, then each store is emptied through its own singleton. The
        // messaging disconnect and the sync-manager reset come last.
        clearNetworkingSharedPreferences(context);
        AttendeeQueries.getInstance(context).deleteAttendeeDatabaseContents();
        MessageQueries.getInstance(context).deleteAllMessages();
        MeetingQueries.getInstance(context).deleteAllMeetings();
        SessionReminderManager.getInstance(context).deleteSesssionReminders();
        FavoritesManager.getInstance(context).deleteFavorites();
        NotesManager.getInstance(context).deleteNotes();
        EventsManager.getInstance().clearLoggedAttendee();
        NetworkingMessagingManager.getInstance(context).disconnect(true);
        SyncFavoritesAndNotesManager.getInstance(context).resetSyncManager();
    }

    /**
     * Removes networking related shared preferences.
     */
    private static void clearNetworkingSharedPreferences(Context context) {
        // All removals collect in one editor and take effect together at apply(). Removing a key
        // that is not present has no effect.
        SharedPreferences.Editor prefsEditor = ApplicationManager.getAppSharedPreferences(context).edit();

        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_KEY_SESSION_TOKEN);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_SIGNUP_SUCCESSFUL);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_LOGIN_SUCCESSFUL);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL);
        // A literal key rather than a NetworkingConstants field. It must match, character for
        // character, the key its writer uses.
        prefsEditor.remove("PREFERENCE_SYNC_FAVORITES_AND_NOTES");
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_SYNC_FAVORITES_OFFLINE_REMINDER);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_SYNC_FAVORITES_LOGIN_REMINDER);
        prefsEditor.remove(NetworkingConstants.SHARED_PREFERENCE_LAST_SYNC_FAVORITES_AND_NOTES_TIMESTAMP);

        // Delete logged attendee from shared preferences
        prefsEditor.remove("SHARED_PREF_LOGGED_ATTENDEE");

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process already see the keys gone.
        prefsEditor.apply();
    }
}
