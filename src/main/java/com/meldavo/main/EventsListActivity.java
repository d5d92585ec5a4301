package com.meldavo.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.notifications.NotificationMessage;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.StylesAndThemesUtils;

/**
 * The launcher: the list of events (EventsListFragment), or straight into the default event when
 * the app has a single event. With app-level login the attendee signs in first. It also opens
 * what a beacon notification or another event's meglink points at.
 */
public class EventsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(EventsManager.getInstance().getPrimaryColor());
        setSupportActionBar(toolbar);
        StylesAndThemesUtils.configureStatusBar(this, toolbar);
        setTitle(R.string.app_name);

        if (savedInstanceState == null) {
            if (EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()
                    && !NetworkingManager.getInstance(this).isAttendeeLoggedInSuccessfully()) {
                // After the login, FragmentLauncher.handleNetworkingFragment opens the list or
                // the default event.
                FragmentUtils.openLoginScreen(this, "meglink://attendees/collection");
            } else if (!handleIntent(getIntent())) {
                FragmentUtils.openEventsListOrDefaultEvent(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()
                && !NetworkingManager.getInstance(this).isAttendeeLoggedInSuccessfully()) {
            return;
        }
        handleIntent(intent);
    }

    /**
     * Opens what the intent asks for: the meglink of a beacon notification
     * (BEACON_NOTIFICATION) or a meglink of another event (MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT).
     * Returns true when the intent asked for one of them.
     */
    private boolean handleIntent(Intent intent) {
        String action = intent.getAction();
        String meglink = null;

        if ("BEACON_NOTIFICATION".equals(action)) {
            // DalronorNotificationReceiver parks the message on the application before starting us.
            NotificationMessage message = MultiEventsApplication.getInstance().getBeaconNotificationMessage();
            MultiEventsApplication.getInstance().setBeaconNotificationMessage(null);
            if (message != null) {
                meglink = message.getNotificationUri();
            }
        } else if ("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT".equals(action)) {
            meglink = intent.getStringExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK");
        } else {
            return false;
        }
        // Handled once: a recreated activity does not open it again.
        intent.setAction(null);

        if (EventsManager.getInstance().isEventsListEnabled()) {
            FragmentUtils.showEventsListFragment(this);
            if (meglink != null) {
                // Posted, so that it runs after the list fragment has resumed (which clears the current event).
                final String link = meglink;
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        new MegDialogManager(EventsListActivity.this).redirectToMeglink(link);
                    }
                });
            }
        } else {
            // Single-event mode: the link opens inside the default event.
            FragmentUtils.launchDefaultEvent(this, meglink);
        }
        return true;
    }
}
