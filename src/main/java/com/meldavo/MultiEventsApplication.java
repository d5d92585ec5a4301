package com.meldavo;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import com.meldavo.beacons.DalronorBeaconsBootstrapper;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.EventsListActivity;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.notifications.NotificationMessage;
import com.meldavo.notifications.SessionReminderNotificationMessage;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.provider.MultiEventContentProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: prepares the app configuration and the bundled events at start and holds the
 * process-wide paths, the provider authority and the objects the activities share.
 */
public class MultiEventsApplication extends Application {
    private static MultiEventsApplication instance;

    private int startedActivities = 0;
    private DalronorBeaconsBootstrapper dalronorBootstrapper;
    private ExecutorService mapNavigationExecutorService;
    private NotificationMessage beaconNotificationMessage;
    private SessionReminderNotificationMessage sessionReminderNotificationMessage;

    public static MultiEventsApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The activities' start and stop keep the visibility count.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) { startedActivities++; }
            public void onActivityStopped(Activity activity) { startedActivities--; }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });

        // Packages are extracted under the events content directory, which EventsManager also
        // hands on to PackageManager together with the same context.
        PackageManager.getInstance().setContext(this);
        PackageManager.getInstance().setPackagesRootDirectory(new File(getExternalEventContentStoragePath()));

        EventsManager eventsManager = EventsManager.getInstance();
        eventsManager.setContext(this);
        eventsManager.setAppConfigurationDirectory(new File(getFilesDir(), "app_configuration"));
        eventsManager.setEventsContentDirectory(new File(getExternalEventContentStoragePath()));
        eventsManager.setEventsConfigurationPackageFilePathInAssets(EventsManagerConstants.APP_CONFIGURATION_PACKAGE_FILENAME);
        eventsManager.setEventsContentBundleFilePathInAssets(EventsManagerConstants.EVENTS_CONTENT_PACKAGE_FILENAME);

        MultiEventContentProvider.addContentProviderURI();

        NetworkStateManager.getInstance().startMonitoring(this);

        // First start: the configuration package comes out of the bundle. Later starts use what
        // is on the device, which configuration updates may have replaced.
        File configFile = new File(eventsManager.getAppConfigurationDirectory(), EventsManagerConstants.APP_CONFIGURATION_CONFIG_FILE_PATH);
        if (!configFile.exists()) {
            eventsManager.extractAppConfigurationPackage(true);
        }
        eventsManager.loadDynamicAppConfiguration();
        eventsManager.prepareEvents();

        // The bundled events are extracted once; the events' content status then follows their
        // folders.
        if (!new File(getExternalEventContentStoragePath()).exists()) {
            eventsManager.extractBundledEventsContentPackages();
        }
        eventsManager.updateEventsContentStatusFlag();
    }

    public boolean isActivityVisible() {
        return startedActivities > 0;
    }

    /**
     * The authority of MultiEventContentProvider as the manifest declares it.
     */
    public String getContentProvider() {
        try {
            return getPackageManager().getProviderInfo(new ComponentName(this, MultiEventContentProvider.class), 0).authority;
        } catch (NameNotFoundException e) {
            LoggingUtils.logMessage("Content provider is not declared in the manifest", e);
            return null;
        }
    }

    public Uri getContentURI() {
        return Uri.parse("content://" + getContentProvider());
    }

    public String getExternalEventContentStoragePath() {
        return new File(getExternalFilesDir(null), "events").getPath();
    }

    public String getExternalEventAssetsStoragePath() {
        return new File(getExternalFilesDir(null), "assets").getPath();
    }

    /**
     * Ends with a separator: JsonStorageUtils joins the event identifier to it by concatenation.
     */
    public String getExternalUserDataStoragePath() {
        return new File(getExternalFilesDir(null), "user_data").getPath() + File.separator;
    }

    public String getApplicationPackage() {
        return getPackageName();
    }

    public String getApplicationVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            LoggingUtils.logMessage("Application version not found", e);
            return null;
        }
    }

    /**
     * Leaves the event and goes back to the events list as a fresh task.
     */
    public void restartApplication(Activity activity) {
        EventsManager.getInstance().setCurrentEvent(null);
        Intent intent = new Intent(activity, EventsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A bootstrapper switched off in the beacon settings (disableServiceCompletely) stays off, so
     * switching beacons on again starts a new one.
     */
    public void initializeDalronorBeacons() {
        if (dalronorBootstrapper != null) {
            dalronorBootstrapper.disableServiceCompletely(this);
        }
        dalronorBootstrapper = new DalronorBeaconsBootstrapper(this);
    }

    public DalronorBeaconsBootstrapper getDalronorBootstrapper() {
        return dalronorBootstrapper;
    }

    public ExecutorService getMapNavigationExecutorService() {
        if (mapNavigationExecutorService == null) {
            mapNavigationExecutorService = Executors.newSingleThreadExecutor();
        }
        return mapNavigationExecutorService;
    }

    public NotificationMessage getBeaconNotificationMessage() {
        return beaconNotificationMessage;
    }

    public void setBeaconNotificationMessage(NotificationMessage beaconNotificationMessage) {
        this.beaconNotificationMessage = beaconNotificationMessage;
    }

    public SessionReminderNotificationMessage getSessionReminderNotificationMessage() {
        return sessionReminderNotificationMessage;
    }

    public void setSessionReminderhNotificationMessage(SessionReminderNotificationMessage sessionReminderNotificationMessage) {
        this.sessionReminderNotificationMessage = sessionReminderNotificationMessage;
    }
}
