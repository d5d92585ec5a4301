/*
 * Builds the frame of the open event, then, on a fresh start, opens the home screen, handles the
 * launch intent and starts a chain of start steps in which each step calls the next from its own
 * completion callback: loading image, splash image, EULA, event password, welcome video. The
 * startChainFinished flag records that the chain reached its last step and is kept in the saved
 * state, so a recreated activity replays the chain only if it was cut short. One Handler drives
 * both the title bar ad rotation and the start image timers, and onDestroy clears it. A receiver
 * registered in onCreate turns app broadcasts into snackbars, toasts, dialogs and package
 * installs.
 */
package com.meldavo.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.interfaces.TitleBarScrollListener;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.menu.MenuFragment;
import com.meldavo.notifications.SessionReminderNotificationMessage;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.ShortcutsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.SwipeGestureDetector;
import com.meldavo.widget.floatingbutton.CustomFloatingActionButton;
import com.meldavo.widget.floatingbutton.CustomFloatingActionsMenu;

import java.util.ArrayList;

/**
 * The frame of an event: toolbar, the menu in a drawer, the fragment container, the shortcuts
 * bar, the title bar ads and the floating buttons. At start it runs what the event's packages ask
 * for (loading and splash screens, EULA, event password, welcome video) over the home screen or
 * the meglink it was started with, and it shows the messages and installs the package updates
 * that arrive while the event is open.
 */
public class MainActivity extends BaseActivity implements TitleBarScrollListener {

    /**
     * Key in the event's shared preferences that showEula reads (default false) and sets to true
     * when the user accepts.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = "EULA_ACCEPTED";
    /**
     * Bundle key for startChainFinished; onCreate reads it to decide whether the start screens run
     * again after recreation.
     */
    private static final String STATE_START_CHAIN_FINISHED = "START_CHAIN_FINISHED";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private CustomFloatingActionsMenu floatingActionsMenu;
    private CustomFloatingActionButton floatingActionButton;
    private ImageView titleBarView;
    /**
     * Starts empty so that the size checks in the ad methods work when ads are disabled;
     * configureTitleBarAds replaces it with the configured list.
     */
    private ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> titleBarAds = new ArrayList<>();
    /**
     * Index of the ad on screen; the click listener reads it to open the link of that ad.
     */
    private int titleBarAdIndex = 0;
    /**
     * Stays null unless read mode is enabled, which dispatchTouchEvent checks before feeding it
     * touches.
     */
    private GestureDetector readModeGestureDetector;
    /**
     * Shared by the ad rotation and the start image timers, so the single
     * removeCallbacksAndMessages in onDestroy stops both.
     */
    private Handler handler = new Handler();
    /**
     * Set in showWelcomeVideo, the last step of the chain, or in onCreate when the restored state
     * says the chain had finished.
     */
    private boolean startChainFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // take the application style.
        setTheme(StylesAndThemesUtils.getApplicationStyle());
        super.onCreate(savedInstanceState);

        // Without an event (the process was restarted from a notification) there is nothing to
        // show: back to the events list.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            // The return skips setContentView, so the views and the drawer toggle stay null;
            // onPostCreate and the ad methods check for that.
            MultiEventsApplication.getInstance().restartApplication(this);
            return;
        }

        setContentView(R.layout.main_activity);

        // These look up views, so they run after setContentView.
        configureToolbarAndDrawer();
        configureTitleBarAds();
        configureShortcuts();

        floatingActionsMenu = (CustomFloatingActionsMenu) findViewById(R.id.floating_actions_menu);
        floatingActionButton = (CustomFloatingActionButton) findViewById(R.id.floating_action_button);

        if (CurrentEventConfigurationProvider.isReadModeEnabled()) {
            // dispatchTouchEvent gives this detector every touch before normal dispatch, so a
            // swipe is seen even when a child view consumes it.
            readModeGestureDetector = new GestureDetector(this, new SwipeGestureDetector(this));
        }

        // After each back stack change the fragment now on top decides whether the action bar
        // shows; with no BaseFragment on top, or no action bar, the bar is left as it was.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                BaseFragment lastFragment = FragmentUtils.getLastFragmentFromStack(MainActivity.this);
                if (lastFragment != null && getSupportActionBar() != null) {
                    if (lastFragment.shouldDisplayActionBar()) {
                        getSupportActionBar().show();
                    } else {
                        getSupportActionBar().hide();
                    }
                }
            }
        });

        // Registered on every create, including recreation; onDestroy unregisters it.
        registerBroadcastReceivers();

        // Beacons run in an event that allows them until the user switches them off (beacon settings).
        if (BeaconsManager.getInstance(this).isBeaconsEnabled()) {
            BeaconsManager.getInstance(this).startScanning(this);
        }

        // Three cases: a fresh start does the full setup, a recreation before the chain finished
        // only replays the start screens, and a recreation after it only restores the flag;
        // restored fragments come back through the fragment manager.
        if (savedInstanceState == null) {
            // The menu fragment is only added on a fresh start; after recreation the fragment
            // manager restores it into the drawer.
            getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, new MenuFragment()).commit();

            // A data package downloaded while the event was closed is installed before anything
            // reads the database.
            if (DatabaseUtils.downloadedDataPackageIsWaitingToBeInstalled()) {
                // Runs before the home screen is opened, so the first screen reads the new
                // database.
                installPackageUpdate(EventsManager.getInstance().getCurrentEvent(), "android_data");
            }

            // The home screen is opened first and the intent handled next; the start images then
            // cover whatever screen is in front.
            FragmentUtils.openHomeScreeenFragment(this);
            handleIntent(getIntent());
            showLoadingScreen();
        } else if (!savedInstanceState.getBoolean(STATE_START_CHAIN_FINISHED, false)) {
            // For example, a rotation during the splash image: the pending timers died with the
            // old activity's handler, so the chain starts again at the loading screen.
            showLoadingScreen();
        } else {
            startChainFinished = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreation after the welcome video step doesn't show the loading, splash and
        // EULA steps again.
        outState.putBoolean(STATE_START_CHAIN_FINISHED, startChainFinished);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is null when onCreate returned early; syncState here matches the indicator to
        // the drawer state after the layout is restored.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; the start chain is not run
        // again for a new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, so neither the next ad nor the end of a
        // start image runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Any exception from unregistering is logged instead of thrown; this covers the early
        // return of onCreate, where registerBroadcastReceivers never ran.
        try {
            unregisterReceiver(mainBroadcastReceiver);
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // The title goes through getToolBarTitle before the default handling; a null title stays
        // null.
        super.onTitleChanged(title == null ? null : StylesAndThemesUtils.getToolBarTitle(this, title), color);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (readModeGestureDetector != null) {
            // The detector's result is ignored; the touch is always dispatched normally too.
            readModeGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The drawer closes first; then the screen in front may use the back key itself (a web view
     * going back, a note asking to save); then the previous screen comes back. Back from the
     * first screen leaves the event.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        BaseFragment lastFragment = FragmentUtils.getLastFragmentFromStack(this);
        // A synthetic ACTION_UP back key is passed to the top fragment; a true result means the
        // fragment used it and nothing else happens.
        if (lastFragment != null && lastFragment.onKey(lastFragment.getView(), KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
            return;
        }

        // Popping the only remaining entry would leave the container without a screen, so with one
        // entry or none the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    //region Frame

    private void configureToolbarAndDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar below relies on setSupportActionBar having just installed this
        // toolbar.
        toolbar.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StylesAndThemesUtils.configureStatusBar(this, toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle passes drawer open and close on to the fragment on top of the stack, which
        // may react, for example by pausing its own content.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                BaseFragment lastFragment = FragmentUtils.getLastFragmentFromStack(MainActivity.this);
                if (lastFragment != null) {
                    lastFragment.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                BaseFragment lastFragment = FragmentUtils.getLastFragmentFromStack(MainActivity.this);
                if (lastFragment != null) {
                    lastFragment.onDrawerClosed(drawerView);
                }
            }
        };
        // The arrow and hamburger drawable take the event's font color so they contrast with the
        // primary-colored toolbar.
        drawerToggle.getDrawerArrowDrawable().setColor(CurrentEventConfigurationProvider.getEventFontColor());
        // Without the drawer indicator the navigation icon is the up arrow, which goes back.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without this listener the toggle would not see the drawer's slide and open/close events.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * The drawer indicator opens the menu; without it the toolbar shows the up arrow in the event's
     * font color.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        // Only acts on a real change, and does nothing before the toolbar was configured or when
        // onCreate returned early.
        if (drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled() != enabled) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
            if (!enabled) {
                // The up icon is set again each time the indicator is turned off, in the event's
                // font color.
                StylesAndThemesUtils.configureHomeAsUpIconInActionBar(this);
            }
        }
    }

    private void configureShortcuts() {
        ShortcutsManager shortcutsManager = ShortcutsManager.getInstance(this);
        shortcutsManager.setShortcutsLayoutView(findViewById(R.id.shortcutsBar));
        // Old shortcut views are cleared before customizeShortcutViews builds them again for this
        // layout.
        shortcutsManager.clearShortcutViews();
        shortcutsManager.customizeShortcutViews();
        // The bar is visible only with at least one shortcut.
        if (shortcutsManager.getShortcuts().size() > 0) {
            shortcutsManager.showShortcutsBar();
        } else {
            shortcutsManager.hideShortcutsBar();
        }
    }

    public CustomFloatingActionsMenu getFloatingActionsMenu() {
        return floatingActionsMenu;
    }

    public CustomFloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    //endregion

    //region Title bar ads

    /**
     * The ads take turns in the title bar, each for its duration in seconds; a tap opens the link
     * of the one shown.
     */
    private void configureTitleBarAds() {
        titleBarView = (ImageView) findViewById(R.id.titleBarView);
        // Hidden until showAdsTitleBar finds at least one ad.
        titleBarView.setVisibility(View.GONE);
        if (CurrentEventConfigurationProvider.isTitleBarAdsEnabled()) {
            // With ads disabled the list stays empty and nothing below runs.
            titleBarAds = CurrentEventConfigurationProvider.getTitleBarAdsList();
        }
        if (titleBarAds.size() > 0) {
            titleBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = titleBarAds.get(titleBarAdIndex).getLink();
                    if (!TextUtils.isEmpty(link)) {
                        FragmentLauncher.handleMeglink(MainActivity.this, null, link, 0, null);
                    }
                }
            });
            // Shows the first ad, which starts the rotation, then reveals the bar.
            showTitleBarAd(0);
            showAdsTitleBar();
        }
    }

    private void showTitleBarAd(int index) {
        // Reading titleBarAdIndex later in the runnable gives the same value as index, since only
        // this method sets it.
        titleBarAdIndex = index;
        TitlebarAdsConfiguration.TitlebarAdItem ad = titleBarAds.get(index);
        titleBarView.setImageBitmap(ad.getAdFile());
        // A single ad stays on screen and schedules nothing.
        if (titleBarAds.size() > 1) {
            // A duration of 0 or less falls back to 5 seconds. With three ads of 4, 0 and 10
            // seconds: ad 0 shows 4 s, ad 1 shows 5 s, ad 2 shows 10 s, then (2 + 1) % 3 = 0
            // starts again.
            int duration = ad.getDuration() > 0 ? ad.getDuration() : 5;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTitleBarAd((titleBarAdIndex + 1) % titleBarAds.size());
                }
            }, duration * 1000L);
        }
    }

    @Override
    public void hideAdsTitleBar() {
        // titleBarView is null when onCreate returned early.
        if (titleBarView != null) {
            titleBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAdsTitleBar() {
        // Scroll listeners can't reveal an empty bar: showing needs at least one ad.
        if (titleBarView != null && titleBarAds.size() > 0) {
            titleBarView.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region Start of the event

    /**
     * Opens a meglink of this event handed over by FragmentUtils.launchEvent, or the session of a
     * reminder notification tapped while no screen of the app was visible.
     */
    private void handleIntent(Intent intent) {
        if ("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT".equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            // The meglink extra is repacked into a bundle under the key FragmentLauncher reads.
            bundle.putString(FragmentLauncher.LAUNCH_FRAGMENT_BUNDLE_MEGLINK, intent.getStringExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK"));
            FragmentLauncher.handleMeglink(this, bundle);
            // Cleared after use so that the same intent, if handled again, doesn't open the link
            // twice.
            intent.setAction(null);
        }

        // Checked on every handled intent, whatever its action; the message is cleared on the
        // application before opening, so it is consumed once.
        SessionReminderNotificationMessage message = MultiEventsApplication.getInstance().getSessionReminderNotificationMessage();
        if (message != null) {
            MultiEventsApplication.getInstance().setSessionReminderhNotificationMessage(null);
            // The session's meglink is rebuilt from the reminder's event identifier and session
            // uuid.
            String meglink = SessionReminderManager.getMeglinkFromUuid(message.getSessionReminderEventIdentifier(), message.getSessionReminderUuid());
            FragmentLauncher.handleMeglink(this, "", meglink, 0, null);
        }
    }

    private void showLoadingScreen() {
        // Each disabled step calls the next directly, so the order stays loading, splash, EULA,
        // password, welcome video whichever steps are enabled.
        if (CurrentEventConfigurationProvider.isLoadingScreenEnabled()) {
            showStartScreenImage(CurrentEventConfigurationProvider.getLoadingScreenImage(),
                    CurrentEventConfigurationProvider.getLoadingScreenDuration(), null, new Runnable() {
                        @Override
                        public void run() {
                            showSplashScreen();
                        }
                    });
        } else {
            showSplashScreen();
        }
    }

    private void showSplashScreen() {
        if (CurrentEventConfigurationProvider.isSplashScreenEnabled()) {
            showStartScreenImage(CurrentEventConfigurationProvider.getSplashScreenImage(),
                    CurrentEventConfigurationProvider.getSplashScreenDuration(),
                    CurrentEventConfigurationProvider.getSplashScreenLink(), new Runnable() {
                        @Override
                        public void run() {
                            showEula();
                        }
                    });
        } else {
            showEula();
        }
    }

    /**
     * Shows the image over the whole window for the duration (seconds), then runs next. With a
     * link, a tap on the image ends it at once and opens the link.
     */
    private void showStartScreenImage(Bitmap image, int durationSeconds, final String link, final Runnable next) {
        // Loading and splash reuse this same view; each call replaces the image, the click
        // listener and the timer.
        final ImageView startScreenImage = (ImageView) findViewById(R.id.start_screen_image);
        startScreenImage.setImageBitmap(image);
        startScreenImage.setVisibility(View.VISIBLE);

        // The visibility check lets next run only once, whether the timer or a tap ends the image
        // first.
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (startScreenImage.getVisibility() == View.VISIBLE) {
                    startScreenImage.setVisibility(View.GONE);
                    next.run();
                }
            }
        };
        startScreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a link a tap does nothing and the image stays until the timer.
                if (!TextUtils.isEmpty(link)) {
                    // The timer is removed and the chain continued before the link is opened, so
                    // the next step isn't skipped.
                    handler.removeCallbacks(end);
                    end.run();
                    FragmentLauncher.handleMeglink(MainActivity.this, null, link, 0, null);
                }
            }
        });
        // A duration of 3 posts the end after 3000 ms; a duration of 0 ends it on the next pass of
        // the message loop.
        handler.postDelayed(end, durationSeconds * 1000L);
    }

    /**
     * The EULA is asked for once per event; declining leaves the event.
     */
    private void showEula() {
        if (CurrentEventConfigurationProvider.isEulaEnabled()
                && !EventsManager.getEventSharedPreferences(this).getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
            WebView eulaView = new WebView(this);
            // The EULA is a local file, loaded through a file URL built from the configured path.
            eulaView.loadUrl("file://" + CurrentEventConfigurationProvider.getEulaFilePath());

            // Not cancelable, so back or an outside tap can't close it without a choice.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(LocalizationManager.getString("eula_title"))
                    .setView(eulaView)
                    .setCancelable(false)
                    .setPositiveButton(LocalizationManager.getString("accept"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes the flag before the chain moves on, so a crash in a
                            // later step doesn't ask again.
                            EventsManager.getEventSharedPreferences(MainActivity.this).edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
                            showEventPasswordDialog();
                        }
                    })
                    .setNegativeButton(LocalizationManager.getString("decline"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing here ends the chain; startChainFinished stays false.
                            finish();
                        }
                    }).create();
            // The dialog isn't shown once the activity is finishing, since its window is going
            // away.
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            showEventPasswordDialog();
        }
    }

    /**
     * A password protected event asks for it until it was entered once; cancel leaves the event.
     */
    private void showEventPasswordDialog() {
        if (AuthenticationDialog.authenticationRequired(this)) {
            AuthenticationDialog dialog = new AuthenticationDialog(this);
            // The dialog can't be cancelled by back or an outside tap.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The chain goes on to the welcome video on any dismissal, but only while the
                    // activity is not finishing.
                    if (!isFinishing()) {
                        showWelcomeVideo();
                    }
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            showWelcomeVideo();
        }
    }

    private void showWelcomeVideo() {
        // Set before the video check, so the chain counts as finished whether or not a video
        // shows.
        startChainFinished = true;
        if (WelcomeVideoFragment.shouldDisplayWelcomeVideo(this)) {
            WelcomeVideoFragment.newInstance(null).show(getSupportFragmentManager(), "welcome_video");
        }
    }

    //endregion

    //region Broadcasts

    private void registerBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MULTI_EVENT_LAUNCH_EVENTS_LIST");
        intentFilter.addAction("BROADCAST_PUSH_MESSAGE_RECEIVED");
        intentFilter.addAction("BROADCAST_MESSAGE_RECEIVED");
        intentFilter.addAction("BROADCAST_NETWORKING_MEETING_RECEIVED");
        intentFilter.addAction("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL");
        intentFilter.addAction("BROADCAST_EVENT_NO_UPDATES");
        intentFilter.addAction("BROADCAST_EVENT_UPDATE_FINISHED");
        intentFilter.addAction("BROADCAST_EVENT_UPDATE_ERROR");
        intentFilter.addAction("BROADCAST_UPDATE_PERMISSIONS_FINISHED");
        // registerAppReceiver is inherited from BaseActivity.
        registerAppReceiver(mainBroadcastReceiver, intentFilter);
    }

    /**
     * Initialized with the activity, so it exists before onCreate registers it.
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A new MegDialogManager is made for each broadcast.
            MegDialogManager megDialogManager = new MegDialogManager(MainActivity.this);

            if (action.equals("MULTI_EVENT_LAUNCH_EVENTS_LIST")) {
                // A meglink of another event: the user is asked before the event is changed.
                megDialogManager.showChangeEventDialog(intent.getStringExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK"));

            } else if (action.equals("BROADCAST_PUSH_MESSAGE_RECEIVED")) {
                megDialogManager.showPushSnackbarNotification(intent.getStringExtra("BROADCAST_PARAM_MESSAGE_TITLE"),
                        intent.getStringExtra("BROADCAST_PARAM_MESSAGE_URL"));

            } else if (action.equals("BROADCAST_MESSAGE_RECEIVED")) {
                megDialogManager.showNetworkingMessageSnackbarNotification(intent.getStringExtra("BROADCAST_PARAM_RESULT"));

            } else if (action.equals("BROADCAST_NETWORKING_MEETING_RECEIVED")) {
                // A missing second parameter reads as 0.
                megDialogManager.showNetworkingMeetingMessageSnackbarNotification(intent.getStringExtra("BROADCAST_PARAM_RESULT"),
                        intent.getIntExtra("BROADCAST_SECOND_PARAM_RESULT", 0));

            } else if (action.equals("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL")) {
                Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                String eventIdentifier = intent.getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER");
                // Only updates for the event open here are installed; updates for other events are
                // ignored by this receiver.
                if (currentEvent != null && currentEvent.getIdentifier().equals(eventIdentifier)) {
                    installPackageUpdate(currentEvent, intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME"));
                }

            } else if (action.equals("BROADCAST_EVENT_NO_UPDATES")) {
                Toast.makeText(MainActivity.this, LocalizationManager.getString("no_updates_found"), Toast.LENGTH_SHORT).show();

            } else if (action.equals("BROADCAST_EVENT_UPDATE_FINISHED")) {
                Toast.makeText(MainActivity.this, LocalizationManager.getString("updates_installed"), Toast.LENGTH_SHORT).show();

            } else if (action.equals("BROADCAST_EVENT_UPDATE_ERROR")) {
                Toast.makeText(MainActivity.this, LocalizationManager.getString("updates_failed"), Toast.LENGTH_SHORT).show();

            } else if (action.equals("BROADCAST_UPDATE_PERMISSIONS_FINISHED")) {
                FragmentUtils.handleContentPermissionsUpdate(MainActivity.this);
            }
        }
    };

    /**
     * Installs a downloaded package update of the open event. For the database package the
     * user's values are carried into the new databases first; if the new database can't be
     * installed or read, the previous package comes back and its version is reset so the update
     * is fetched again. Other packages go back to their backup when the copy fails.
     */
    private void installPackageUpdate(Event event, String packageName) {
        if ("android_data".equals(packageName)) {
            // User data is copied into every downloaded language database before the package is
            // swapped in.
            DatabaseUtils.copyUserDataOnAllAvailableLanguageUpdateDatabases(this);
            boolean applied = event.applyDownloadedUpdateForPackage(packageName);
            // The database is reopened whatever the outcome, so the content provider reads the
            // files now on disk.
            MultiEventContentProvider.openDatabase(this);

            // Success needs both the applied package and a readable database; either failing takes
            // the restore path.
            if (applied && DatabaseUtils.isDatabaseReadable(this)) {
                DatabaseUtils.copyUserValuesFromPreviousToCurrentDatabase(this);
                event.deleteTmpAndUpdatePackageFiles(packageName);
            } else {
                LoggingUtils.logMessage("UPDATES LOG: The data package update could not be installed. (The app did not crash.)", null);
                DatabaseUtils.restoreDataPackageAfterUnsuccessfulUpdate(this);
                // With the version reset the data package counts as not installed, so the next
                // update check downloads it again.
                DatabaseUtils.resetDataPackageVersion();
            }
            // Permissions are handled after success and failure alike, since the database was
            // reopened either way.
            FragmentUtils.handleContentPermissionsUpdate(this);
        } else {
            if (event.applyDownloadedUpdateForPackage(packageName)) {
                event.deleteTmpAndUpdatePackageFiles(packageName);
            } else {
                // The failed current and update files are deleted and the kept copy renamed back
                // to current, then the package's configuration reloads from it.
                event.deleteCurrentAndUpdatePackageFiles(packageName);
                event.renameTmpToCurrentPackageFile(packageName);
                event.getConfiguration(packageName).update();
            }
        }
    }

    //endregion
}
