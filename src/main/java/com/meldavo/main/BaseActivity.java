package com.meldavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;

import com.meldavo.R;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;

/**
 * Base of the two activities: it runs the app configuration update and keeps whether one is in
 * progress, offers the snackbar layout, and shows the snackbars and dialogs both activities give:
 * session reminders, beacon messages and a failed extraction of the bundled events.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean appPerformingConfigurationUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED");
        intentFilter.addAction("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED");
        intentFilter.addAction("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED");
        intentFilter.addAction("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED");
        intentFilter.addAction("sessionReminderMessageReceived");
        intentFilter.addAction("BROADCAST_BEACON_EVENT");
        registerAppReceiver(baseBroadcastReceiver, intentFilter);
    }

    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within
        // the app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseBroadcastReceiver);
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    /**
     * Checks the server for a newer app configuration (and with it the events list) and
     * downloads it; the outcome comes back as BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_*.
     *
     * @param userRequested     the user asked for it (refresh, meglink general/update)
     * @param extractionFailure the bundled configuration or events could not be extracted
     */
    public void performAppConfigurationUpdate(boolean userRequested, boolean extractionFailure) {
        appPerformingConfigurationUpdate = true;
        EventsManager.getInstance().checkAndDownloadAppConfigurationUpdates(userRequested, extractionFailure);
    }

    public boolean isAppPerformingConfigurationUpdate() {
        return appPerformingConfigurationUpdate;
    }

    public CoordinatorLayout getSnackBarCoordinatorLayout() {
        return (CoordinatorLayout) findViewById(R.id.snackbar_coordinator_layout);
    }

    private BroadcastReceiver baseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED")
                    || action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED")) {
                appPerformingConfigurationUpdate = false;

            } else if (action.equals("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED")
                    || action.equals("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED")) {
                // The bundled events could not be set up: after the user's OK they come from the
                // server instead.
                new MegDialogManager(BaseActivity.this).showExtractionCrashDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performAppConfigurationUpdate(true, true);
                    }
                });

            } else if (action.equals("sessionReminderMessageReceived")) {
                new MegDialogManager(BaseActivity.this).showSessionReminderSnackbarNotification(
                        intent.getStringExtra(Intent.EXTRA_TEXT),
                        intent.getStringExtra("NOTIFICATION_SESSION_UUID"),
                        intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER"));

            } else if (action.equals("BROADCAST_BEACON_EVENT")) {
                new MegDialogManager(BaseActivity.this).showBeaconSnackBarNotification(
                        intent.getStringExtra("BROADCAST_PARAM_MESSAGE_TITLE"),
                        intent.getStringExtra("BROADCAST_PARAM_MESSAGE_URL"));
            }
        }
    };
}
