/*
 * Holds the app-wide event state as one lazily created shared instance. It reads
 * android_app_config/config.json under the app configuration directory into settings fields and
 * Event lists, copies and extracts configuration and event content packages through
 * PackageManager, and keeps the signed-in attendee in shared preferences. setContext and the
 * directory and asset-path setters have to run before the extract, load and prepare methods, which
 * read those fields. loadDynamicAppConfiguration fills the settings, and prepareEvents rebuilds
 * the all, upcoming, past and combined event lists that the lookups search. A registered receiver
 * turns extraction broadcasts into app-level broadcasts and updates each Event's content status
 * and progress as they arrive.
 */
package com.meldavo.eventsmanager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FileUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsManager {
    /**
     * Created on the first getInstance call and returned afterwards; the static preference helpers
     * read the current event through it.
     */
    private static EventsManager instance = null;

    /**
     * Set only through setContext. It is used for asset copies, preferences, broadcasts and
     * receiver registration, so those calls fail while it is still null.
     */
    private Context context;

    /**
     * Read from config.json; getServerUrl substitutes a built-in value when this is null or empty.
     */
    private String serverUrl;
    private String appType;
    /**
     * ARGB int from Color.parseColor; for example "#FF0000" becomes 0xFFFF0000.
     */
    private int primaryColor;
    private boolean appRatingEnabled;
    /**
     * Value of app_rating_frequency, reset to 0 on each load when the key is absent.
     */
    private int appRatingNoOfUses;
    private String appDownloadUrl;
    private boolean showEventsList;
    private boolean beaconsEnabled;
    private String beaconApiKey;
    private String beaconService;
    private boolean beaconsShowInfoScreen;

    private boolean networkingAttendeeManagementEnabled;
    private String networkingApiKey;
    private String networkingApiHost;
    /**
     * These eight fields are public and also have getters. Each load resets the enabled flags and
     * callback URLs to defaults, but the consumer keys change only when their keys are present.
     */
    public boolean networkingXingEnabled;
    public String networkingXingConsumerKey;
    public String networkingXingConsumerSecretKey;
    public String networkingXingCallBackUrl;
    public boolean networkingLinkedinEnabled;
    public String networkingLinkedinConsumerKey;
    public String networkingLinkedinConsumerSecretKey;
    public String networkingLinkedinCallBackUrl;
    /**
     * Holds the raw registration_type string, which the two isNetworkingRegistration checks
     * compare case-insensitively against enum names.
     */
    private String networkingRegistrationType;
    private String networkingXmppHost;
    private int networkingXmppPort;

    /**
     * Top-level version of config.json, read before the nested config object.
     */
    private int appConfigurationVersion;
    private boolean appLevelLoginEnabled;

    /**
     * In-memory attendee, restored from preferences in setContext and persisted by
     * setLoggedAttendee.
     */
    private Attendee loggedAttendee;

    /**
     * Every event in config.json order, rebuilt by prepareEvents and null until prepareEvents
     * first runs.
     */
    private ArrayList<Event> events;
    /**
     * Only set and read through their setters and getters; nothing in this class fills them.
     */
    private ArrayList<Event> tempUpComingEvents;
    private ArrayList<Event> tempPastEvents;

    /**
     * Sorted subsets of events, split by Event.isUpcoming at prepare time. An event stays in its
     * list until prepareEvents runs again.
     */
    private ArrayList<Event> upComingEvents;
    private ArrayList<Event> pastEvents;
    /**
     * Upcoming events first, then past ones, each in its sorted order; isEventAccessible searches
     * this list.
     */
    private ArrayList<Event> upcomingAndPastEvents;

    /**
     * When null, the static helpers fall back to app-wide preferences and getEventFromMeglink
     * falls back to the default event.
     */
    private Event currentEvent;

    /**
     * Root that holds the configuration ZIP and the extracted android_app_config folder.
     */
    private File appConfigurationDirectory;
    private File eventsContentDirectory;
    private String eventsConfigurationPackageFilePathInAssets;
    private String eventsContentBundleFilePathInAssets;

    /**
     * Keeps the last failure intent sent by extractBundledEventsContentPackages; the other senders
     * build local intents.
     */
    private Intent broadcastIntent;

    /**
     * Matched case-insensitively by name against the app_type string in isKMApp and isGlobitApp.
     */
    public enum AppType {
        DEFAULT,
        KM,
        GLOBIT
    }

    /**
     * Lazily creates the instance on the first call and returns that same instance on every later
     * call.
     */
    public static EventsManager getInstance() {
        if (instance == null) {
            instance = new EventsManager();
        }

        return instance;
    }

    /**
     * Picks one preferences file per current event by appending the identifier to a fixed prefix
     * with no separator, so "abc" gives "eventPreferencesabc". With no current event it returns
     * the app-wide preferences, so values written then belong to no event.
     */
    public static SharedPreferences getEventSharedPreferences(Context context) {
        SharedPreferences sharedPreferences;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String eventIdentifier = currentEvent.getIdentifier();
            sharedPreferences = context.getSharedPreferences("eventPreferences".concat(eventIdentifier), Context.MODE_PRIVATE);
        }
        else {
            sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
        }

        return sharedPreferences;
    }

    /**
     * Uses the same scheme with the "eventNotes" prefix, so "abc" gives "eventNotesabc" and notes
     * sit apart from event settings. Without a current event both helpers return the same app-wide
     * file.
     */
    public static SharedPreferences getEventNotesSharedPreferences(Context context) {
        SharedPreferences sharedPreferences;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String eventIdentifier = currentEvent.getIdentifier();
            sharedPreferences = context.getSharedPreferences("eventNotes".concat(eventIdentifier), Context.MODE_PRIVATE);
        }
        else {
            sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
        }

        return sharedPreferences;
    }

    //This method can be used for extraction of app configuration package from app bundle as well as from zip file in app_configuration folder
    //If extracting from bundle then force extract zip from bundle to override the existing zip (if exists)
    public boolean extractAppConfigurationPackage(boolean forceExtractZipFromBundle) {
        long startTime = System.currentTimeMillis();
        System.out.println("********** extractAppConfigurationPackage STARTED EXECUTION **********");

        File appConfigurationPackageFile = null;

        // Bundle mode replaces any ZIP in the directory with the one shipped in assets. Update
        // mode uses the ZIP already in the directory as it is.
        if (forceExtractZipFromBundle) {
            //If new download config needs to be extracted then overwrite existing zip (if exists) with app config zip from app bundle
            //Make sure the folder exists
            if (!appConfigurationDirectory.exists()) {
                // copyAsset writes into this folder, so it has to exist first; mkdirs also creates
                // any missing parents.
                appConfigurationDirectory.mkdirs();
            }
            try {
                //Copy app config ZIP from assets folder of bundle
                appConfigurationPackageFile = FileUtils.copyAsset(context, eventsConfigurationPackageFilePathInAssets, appConfigurationDirectory);
            } catch (IOException e) {
                LoggingUtils.logMessage("Error copying asset while extracting app configuration package", e);
                // Without the copied ZIP there is nothing to extract, so the method stops before
                // it touches the current configuration.
                return false;
            }
        }
        else  {
            //Get app configuration zip from folder
            appConfigurationPackageFile = new File(appConfigurationDirectory, EventsManagerConstants.APP_CONFIGURATION_PACKAGE_FILENAME);
        }

        //If it is an update then make a copy of the current app configuration folder and keep it until the ZIP is expanded
        //If expanding goes well then app config and assets have been updated, otherwise we revert by deleting failed folder and rename copy folder
        if (!forceExtractZipFromBundle) {
            // This is the folder that loadDynamicAppConfiguration and prepareEvents read
            // config.json from.
            File appConfigurationFolder = new File(appConfigurationDirectory, "android_app_config");
            if (appConfigurationFolder != null && !appConfigurationFolder.exists()) {
                if (!appConfigurationFolder.exists()) {
                    // Created empty when absent so that copyFolder below has a source to back up.
                    appConfigurationFolder.mkdir();
                }
            }

            // Backup sibling named by appending "_tmp" to the folder path, giving
            // android_app_config_tmp next to the original.
            File appConfigurationDirectoryTemp = new File(appConfigurationFolder + "_tmp");

            boolean copySuccess = FileUtils.copyFolder(appConfigurationFolder, appConfigurationDirectoryTemp);
            if (!copySuccess) {
                LoggingUtils.logMessage(String.format("APPLY LOG: Failed to copy app config to tmp."), null);
                FileUtils.deleteRecursive(appConfigurationDirectoryTemp);
                return true;
            }

            //Extract app configuration ZIP to app configuration directory
            boolean extractionSuccess = extractAppConfigurationPackageToDirectory(appConfigurationPackageFile);

            if (!extractionSuccess) {
                //Expanding ZIP failed, revert to existing app config
                FileUtils.deleteRecursive(appConfigurationPackageFile);
                FileUtils.deleteRecursive(appConfigurationFolder);
                boolean renameSuccess = appConfigurationDirectoryTemp.renameTo(appConfigurationFolder);
                if (!renameSuccess) {
                    LoggingUtils.logMessage(String.format("APPLY LOG: Failed to revert temp app config."), null);
                    // Returns false when the backup could not be renamed back to the configuration
                    // folder.
                    return false;
                }
                return true;
            }
            else {
                // After a successful extraction the backup copy is no longer needed.
                FileUtils.deleteRecursive(appConfigurationDirectoryTemp);
            }
        }
        else {
            //Extracting from bundle, so we can just extract the zip to folder
            boolean extractionSuccess = extractAppConfigurationPackageToDirectory(appConfigurationPackageFile);
            if (!extractionSuccess) {
                return false;
            }
        }

        long endTime = System.currentTimeMillis();
        // Elapsed time is printed in seconds with %f; for example 1500 ms prints 1.500000.
        System.out.println(String.format("********** extractAppConfigurationPackage FINISHED EXECUTION (%f) **********", ((float) (endTime - startTime) / 1000)));
        return true;
    }

    /**
     * Unpacks the given ZIP into appConfigurationDirectory through PackageManager. It logs any
     * exception and turns it into false, so both callers only branch on the boolean.
     */
    private boolean extractAppConfigurationPackageToDirectory(File appConfigurationPackageFile) {
        boolean extractionSuccess = false;
        try {
            //Expand the app configuration ZIP to app configuration path
            PackageManager.getInstance().extractPackageToDirectory(appConfigurationPackageFile, appConfigurationDirectory, false);
            extractionSuccess = true;
        } catch (Exception e) {
            LoggingUtils.logMessage("Error extracting the contents of the app configuration package", e);
            e.printStackTrace();
        }

        return extractionSuccess;
    }

    /**
     * Reads android_app_config/config.json into the settings fields. The keys read with plain get
     * calls (version, config, server_url, app_type, show_events_list, primary_color,
     * beacons_enabled) are required: a missing one throws, is logged, and makes the method return
     * false. Fields assigned before the failure keep their new values and the rest keep their old
     * ones.
     */
    public boolean loadDynamicAppConfiguration() {
        boolean loadSuccess = true;

        try {
            JSONObject configJsonObject = FileUtils.getJSONObjectFromJSONFile(new File(appConfigurationDirectory, "android_app_config/config.json"));
            //Get overall config version
            appConfigurationVersion = configJsonObject.getInt("version");

            //Get config parameters
            JSONObject configParametersJsonObject = configJsonObject.getJSONObject("config");
            serverUrl = configParametersJsonObject.getString("server_url");
            appType = configParametersJsonObject.getString("app_type");
            showEventsList = configParametersJsonObject.getBoolean("show_events_list");
            // parseColor throws IllegalArgumentException on an unknown format, and the catch below
            // turns that into false as well.
            primaryColor = Color.parseColor(configParametersJsonObject.getString("primary_color"));

            //Get app rating info, only if we have the "app_rating_enabled" key
            appRatingEnabled = false;
            if(configParametersJsonObject.has("app_rating_enabled")) {
                appRatingEnabled = configParametersJsonObject.getBoolean("app_rating_enabled");
            }
            //Get app rating uses info, only if we have the "app_rating_frequency" key
            appRatingNoOfUses = 0;
            if(configParametersJsonObject.has("app_rating_frequency")) {
                appRatingNoOfUses = configParametersJsonObject.getInt("app_rating_frequency");
            }

            // Reset to null so a URL from an earlier load does not survive once the key is
            // removed.
            appDownloadUrl = null;
            if(configParametersJsonObject.has("app_download_url")) {
                appDownloadUrl = configParametersJsonObject.getString("app_download_url");
            }

            //Get beacon info
            beaconsEnabled = configParametersJsonObject.getBoolean("beacons_enabled");
            beaconApiKey = "";
            if(configParametersJsonObject.has("beacons_api_key")){
                beaconApiKey = configParametersJsonObject.getString("beacons_api_key");}

            // Default service name, used when beacons_service is absent.
            beaconService = "dalronor";
            if(configParametersJsonObject.has("beacons_service")){
                beaconService = configParametersJsonObject.getString("beacons_service");}

            beaconsShowInfoScreen = false;
            if (configParametersJsonObject.has("beacons_show_info_screen")) {
                beaconsShowInfoScreen = configParametersJsonObject.getBoolean("beacons_show_info_screen");
            }

            //Get Networking info
            networkingXingCallBackUrl = "https://login.conference-app.example";
            if(configParametersJsonObject.has("xing_callback_url")){
                networkingXingCallBackUrl = configParametersJsonObject.getString("xing_callback_url");}

            networkingXingEnabled = true;
            if(configParametersJsonObject.has("xing_enabled")){
                networkingXingEnabled = configParametersJsonObject.getBoolean("xing_enabled");}

            // Not reset before reading, so when the key is absent the value from an earlier load
            // stays, or null on the first load. The three other consumer key fields below behave
            // the same way.
            if(configParametersJsonObject.has("xing_consumer_key")){
                networkingXingConsumerKey = configParametersJsonObject.getString("xing_consumer_key");}

            if(configParametersJsonObject.has("xing_consumer_secret")){
                networkingXingConsumerSecretKey = configParametersJsonObject.getString("xing_consumer_secret");}

            networkingLinkedinCallBackUrl = "https://login.conference-app.example";
            if(configParametersJsonObject.has("linkedin_callback_url")){
                networkingLinkedinCallBackUrl = configParametersJsonObject.getString("linkedin_callback_url");}

            networkingLinkedinEnabled = true;
            if(configParametersJsonObject.has("linkedin_enabled")){
                networkingLinkedinEnabled = configParametersJsonObject.getBoolean("linkedin_enabled");}

            if(configParametersJsonObject.has("linkedin_consumer_key")){
                networkingLinkedinConsumerKey = configParametersJsonObject.getString("linkedin_consumer_key");}

            if(configParametersJsonObject.has("linkedin_consumer_secret")){
                networkingLinkedinConsumerSecretKey = configParametersJsonObject.getString("linkedin_consumer_secret");}

            // Read here, but forced to false further down when attendee_management is missing, so
            // it only takes effect together with that object.
            if(configParametersJsonObject.has("app_level_login")){
                appLevelLoginEnabled = configParametersJsonObject.getBoolean("app_level_login");}

            networkingXmppHost = "xmpp.conference-app.example";
            if(configParametersJsonObject.has("xmpp_server_host")){
                networkingXmppHost = configParametersJsonObject.getString("xmpp_server_host");}

            // Default port, used when xmpp_server_port is absent; org.json getInt also accepts a
            // numeric string.
            networkingXmppPort = 5222;
            if(configParametersJsonObject.has("xmpp_server_port")){
                networkingXmppPort = configParametersJsonObject.getInt("xmpp_server_port");}

            // The default is the enum constant's name, so isNetworkingRegistrationClosed is true
            // unless registration_type says otherwise.
            networkingRegistrationType = NetworkingManager.NetworkingRegistrationType.REGISTRATION_CLOSED.name();
            if(configParametersJsonObject.has("registration_type")){
                networkingRegistrationType = configParametersJsonObject.getString("registration_type");}

            if (configParametersJsonObject.has("attendee_management")) {
                JSONObject attendeeManagementJsonObject = configParametersJsonObject.getJSONObject("attendee_management");
                // Without an enabled key the flag keeps its previous value.
                // isNetworkingAttendeeManagementEnabled also requires a non-empty uuid.
                if(attendeeManagementJsonObject.has("enabled")) {
                    networkingAttendeeManagementEnabled = attendeeManagementJsonObject.getBoolean("enabled");
                }
                if(attendeeManagementJsonObject.has("uuid")) {
                    networkingApiKey = attendeeManagementJsonObject.getString("uuid");
                }
                // This host default is applied only inside this branch; without
                // attendee_management the previous host is kept.
                networkingApiHost = "https://cms.conference-app.example/";
                if(attendeeManagementJsonObject.has("api_host")) {
                    networkingApiHost = attendeeManagementJsonObject.getString("api_host");
                }
            }
            else {
                // With no attendee_management object, both attendee management and app-level login
                // are switched off, overriding any app_level_login value read above.
                networkingAttendeeManagementEnabled = false;
                appLevelLoginEnabled = false;
            }

        } catch (Exception e) {
            // Catches every exception type, including JSON, parse and color errors, so a bad
            // config never propagates to the caller.
            LoggingUtils.logMessage("Error loading dynamic app configuration. The app did not crash. ", e);
            loadSuccess = false;
        }

        return loadSuccess;
    }

    /**
     * Rebuilds the event lists from the events array of config.json, reading the file again
     * itself. Each entry needs identifier, api_key, timezone, start_date, end_date, title_text,
     * location_text and show_in_events_list. A missing key stops the loop and returns false.
     * events, upComingEvents and pastEvents then hold only the earlier entries, and
     * upcomingAndPastEvents keeps the previous run's list.
     */
    public boolean prepareEvents() {
        boolean prepareSuccess = true;

        try {
            JSONObject configJsonObject = FileUtils.getJSONObjectFromJSONFile(new File(appConfigurationDirectory, "android_app_config/config.json"));
            JSONObject configParametersJsonObject = configJsonObject.getJSONObject("config");
            JSONArray eventsJsonArray = configParametersJsonObject.getJSONArray("events");

            // Fresh lists are made on each call, so callers that kept references to earlier lists
            // do not see the new entries.
            events = new ArrayList<>();
            pastEvents = new ArrayList<>();
            upComingEvents = new ArrayList<>();

            for (int i = 0; i < eventsJsonArray.length(); i++) {
                JSONObject eventsJsonObject = eventsJsonArray.getJSONObject(i);

                String eventIdentifier = eventsJsonObject.getString("identifier");
                String eventApiKey = eventsJsonObject.getString("api_key");

                String eventListItemTimezone = eventsJsonObject.getString("timezone");

                // Dates are epoch seconds stored as strings; for example "60" becomes 60000 ms.
                // Long.parseLong throws on non-numeric text, which fails the whole call.
                long eventStartDateMillis = Long.parseLong(eventsJsonObject.getString("start_date")) * 1000L;
                // The event's timezone string goes to the formatter together with the millis; the
                // raw millis are also kept on the Event.
                String eventStartDate = DateTimeUtils.getFormattedDate(context, eventStartDateMillis, eventListItemTimezone);

                long eventEndDateMillis = Long.parseLong(eventsJsonObject.getString("end_date")) * 1000L;
                String eventEndDate = DateTimeUtils.getFormattedDate(context, eventEndDateMillis, eventListItemTimezone);

                // Both image filenames are optional and stay null when their keys are absent.
                String eventListLogoImageFilename = null;
                if (eventsJsonObject.has("list_image_filename")) {
                    eventListLogoImageFilename = eventsJsonObject.getString("list_image_filename");
                }

                String eventListLandscapeImageFilename = null;
                if (eventsJsonObject.has("landscape_image_filename")) {
                    eventListLandscapeImageFilename = eventsJsonObject.getString("landscape_image_filename");
                }

                String eventListItemTitleText = eventsJsonObject.getString("title_text");
                String eventListItemLocationText = eventsJsonObject.getString("location_text");

                String accessibilityStatusString = eventsJsonObject.getString("show_in_events_list");
                // Mapped by Event.getAccessibilityStatusFromString; getNonHiddenEvents later keeps
                // only ComingSoon and Accessible.
                Event.EventAccessibilityStatus accessibilityStatus = Event.getAccessibilityStatusFromString(accessibilityStatusString);

                Event event = new Event(eventIdentifier, eventApiKey, eventStartDate, eventStartDateMillis, eventEndDate, eventEndDateMillis, eventListLogoImageFilename, eventListLandscapeImageFilename, eventListItemTitleText,
                        eventListItemLocationText, eventListItemTimezone, accessibilityStatus);
                events.add(event);

                //Fill upcoming and past events
                if (event.isUpcoming()) {
                    upComingEvents.add(event);
                }
                else {
                    pastEvents.add(event);
                }
            }

            //Sort events
            Collections.sort(upComingEvents, new UpcomingEventsComparator());
            Collections.sort(pastEvents, new PastEventsComparator());

            // This is a copy, so later changes to the combined list do not alter upComingEvents.
            upcomingAndPastEvents = new ArrayList<>(getUpComingEvents());
            upcomingAndPastEvents.addAll(getPastEvents());
        } catch (Exception e) {
            LoggingUtils.logMessage("Error preparing events", e);
            prepareSuccess = false;
        }

        return  prepareSuccess;
    }

    /**
     * Copies the prebundled events ZIP from assets into eventsContentDirectory and expands it
     * through PackageManager. Each of the two failure points sends its own failure action and
     * returns false; only success returns true.
     */
    public boolean extractBundledEventsContentPackages() {
        long startTime = System.currentTimeMillis();
        System.out.println("********** extractBundledEventsContentPackages STARTED EXECUTION **********");

        File eventsContentBundleFile = null;

        final long copyStartTime = System.currentTimeMillis();

        if (!eventsContentDirectory.exists()) {
            eventsContentDirectory.mkdirs();
        }
        try {
            //Copy ZIP from app bundle assets folder to device
            eventsContentBundleFile = FileUtils.copyAsset(context, eventsContentBundleFilePathInAssets, eventsContentDirectory);
        } catch (IOException e) {
            // Status flags are refreshed from the folders on disk, so each event reflects whatever
            // content already exists.
            updateEventsContentStatusFlag();
            LoggingUtils.logMessage("Error copying asset while extracting bundle events content packages", e);
            broadcastIntent = new Intent("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED");
            context.sendBroadcast(broadcastIntent);
            return false;
        }

        // Extraction timing starts just before the copy timing ends; both are printed in seconds,
        // so 2500 ms shows as 2.500000.
        final long extractionStartTime = System.currentTimeMillis();
        final long copyEndTime = System.currentTimeMillis();
        System.out.println(String.format("PERFORMANCE_LOG: Copy events bundle ZIP from Android bundle time: %f sec **********", ((float) (copyEndTime - copyStartTime) / 1000)));

        boolean extractionSuccess = PackageManager.getInstance().extractPackagesBundleToDirectory(eventsContentBundleFile, eventsContentDirectory);

        if (!extractionSuccess) {
            // The status refresh is posted to the main thread to run after 500 ms. The failure
            // broadcast and ZIP deletion below happen before it.
            Handler mHandler = new Handler(Looper.getMainLooper());

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateEventsContentStatusFlag();
                }
            },500);

            broadcastIntent = new Intent("BROADCAST_EXTRACT_BUNDLE_FAILED");
            context.sendBroadcast(broadcastIntent);
            // The copied ZIP is removed after a failed extraction; a later call copies it from
            // assets again.
            FileUtils.deleteRecursive(eventsContentBundleFile);
            return false;
        }
        else {
            //For performance testing
            final long extractionEndTime = System.currentTimeMillis();
            System.out.println(String.format("PERFORMANCE_LOG: Total events bundle ZIP extraction time: %f sec **********", ((float) (extractionEndTime - extractionStartTime) / 1000)));

            final long endTime = System.currentTimeMillis();
            System.out.println(String.format("********** extractBundledEventsContentPackages FINISHED EXECUTION (%f) **********", ((float) (endTime - startTime) / 1000)));
            return true;
        }
    }

    /**
     * Passes both flags, in this order, to a new DownloadAppConfigurationPackageTask built on the
     * held context.
     */
    public void checkAndDownloadAppConfigurationUpdates(boolean updateRequestedByUser, boolean updateRequestedByExtractionFailure) {
        new DownloadAppConfigurationPackageTask(context).execute(updateRequestedByUser, updateRequestedByExtractionFailure);
    }

    /**
     * Sets each event's content status from whether a folder named after its identifier exists
     * under the application's external event content path. It sends BROADCAST_EVENT_STATUS_UPDATED
     * for every event, changed or not, and overwrites Downloading or Extracting states too. Before
     * prepareEvents has run, events is null and nothing happens.
     */
    public void updateEventsContentStatusFlag() {
        //Check events folder whether there is a folder for each event or not, and accordingly set content status for each event
        if (events != null) {
            for (Event event:events) {
                File eventSpecificFolder = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath() + File.separator + event.getIdentifier());
                if (eventSpecificFolder.exists()) {
                    event.setContentStatus( Event.EventContentStatus.ContentOnDevice);
                }
                else {
                    event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
                }

                Intent broadcastIntent = new Intent("BROADCAST_EVENT_STATUS_UPDATED");
                broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
                context.sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * Broadcast with no extras; the next three senders work the same way through the context from
     * setContext.
     */
    public void sendEventPackagesUpdateErrorBroadcast() {
        Intent broadcastIntent = new Intent("BROADCAST_EVENT_UPDATE_ERROR");
        context.sendBroadcast(broadcastIntent);
    }

    public void sendEventPackagesUpdateFinishedBroadcast() {
        Intent broadcastIntent = new Intent("BROADCAST_EVENT_UPDATE_FINISHED");
        context.sendBroadcast(broadcastIntent);
    }

    public void sendEventPackagesNoUpdatesFoundBroadcast() {
        Intent broadcastIntent = new Intent("BROADCAST_EVENT_NO_UPDATES");
        context.sendBroadcast(broadcastIntent);
    }

    public void sendEventUpdateCheckedBroadcast() {
        Intent broadcastIntent = new Intent("BROADCAST_EVENT_UPDATE_CHECKED");
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Carries both the event identifier and the package name; the installed variant below uses the
     * same two extras.
     */
    public void sendEventPackageUpdateReadyToInstallBroadcast(String eventIdentifier, String packageName) {
        Intent broadcastIntent = new Intent("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL");
        broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", eventIdentifier);
        broadcastIntent.putExtra("BROADCAST_PARAM_PACKAGE_NAME", packageName);
        context.sendBroadcast(broadcastIntent);
    }

    public void sendEventPackageUpdateInstalledBroadcast(String eventIdentifier, String packageName) {
        Intent broadcastIntent = new Intent("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED");
        broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", eventIdentifier);
        broadcastIntent.putExtra("BROADCAST_PARAM_PACKAGE_NAME", packageName);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns true as soon as any event is Downloading or Extracting; one Extracting event among
     * five is enough. Needs events to be non-null, which means prepareEvents has run.
     */
    public boolean eventContentIsBeingDownloadedOrExtracted() {
        for (Event event:events) {
            if (event.getContentStatus() == Event.EventContentStatus.Downloading || event.getContentStatus() == Event.EventContentStatus.Extracting) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads END_TIME_EPOCH from the current event's database row through getSelectedEvent and
     * returns it as epoch millis. Returns 0 when there is no current event or no row.
     */
    public long getEventEndTimeInMillis() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent != null) {
            ContentValues contentValuesCurrentEventItem = currentEvent.getSelectedEvent(context);
            if (contentValuesCurrentEventItem != null) {
                Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(contentValuesCurrentEventItem.getAsString(EntityColumns.END_TIME_EPOCH));
                return endTime.getTimeInMillis();
            }
        }
        return 0L;
    }

    /**
     * Same as the end-time method but for START_TIME_EPOCH, with the same 0 fallback.
     */
    public long getEventStartTimeInMillis() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent != null) {
            ContentValues contentValuesCurrentEventItem = currentEvent.getSelectedEvent(context);
            if (contentValuesCurrentEventItem != null) {
                Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(contentValuesCurrentEventItem.getAsString(EntityColumns.START_TIME_EPOCH));
                return startTime.getTimeInMillis();
            }
        }
        return 0L;
    }

    /**
     * Float number of days from the start of the start day to the end of the end day. A span of
     * 216,000,000 ms gives 216000000 / 86400000 = 2.5; the divisor is 24 hours in milliseconds.
     */
    public float getTotalEventDays() {
        long eventStartDayInMillis = DateTimeUtils.getStartOfDay(getEventStartTimeInMillis());
        long eventEndDayInMillis = DateTimeUtils.getEndOfDay(getEventEndTimeInMillis());
        long diff = eventEndDayInMillis - eventStartDayInMillis;
        float totalEventDays = diff / (float)(24 * 60 * 60 * 1000);
        return totalEventDays;
    }

    /**
     * Both bounds are inclusive and widened to whole days, so the event counts as running for all
     * of its first and last day, not only between its exact times.
     */
    public boolean isCurrentEventRunningNow() {
        long currentDateInMillis = System.currentTimeMillis();
        long eventStartDayInMillis = DateTimeUtils.getStartOfDay(getEventStartTimeInMillis());
        long eventEndDayInMillis = DateTimeUtils.getEndOfDay(getEventEndTimeInMillis());
        return currentDateInMillis >= eventStartDayInMillis && currentDateInMillis <= eventEndDayInMillis;
    }

    /**
     * Linear search that returns the first case-sensitive identifier match, or null.
     * isEventAccessible compares identifiers ignoring case instead.
     */
    public Event getEventWithIdentifier(String eventIdentifier) {
        for (Event event : events) {
            if (event.getIdentifier().equals(eventIdentifier)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Same linear search, matching on the event uuid.
     */
    public Event getEventWithUuid(String eventUuid) {
        for (Event event : events) {
            if (event.getUuid().equals(eventUuid)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Returns the first entry of events in config file order, not of the sorted lists, and null
     * when there are none.
     */
    public Event getDefaultEvent() {
        return getEvents() != null && getEvents().size() != 0 ? getEvents().get(0) : null;
    }

    public Event getEventFromMeglink(String link) {
        String meglink = link;
        if (!link.contains("meglink") && !link.contains("meg-")) {
            meglink = "meglink://" + link;
        }

        String targetEventIdentifier;

        // && binds tighter than ||, so this reads (scheme present and not an events link) or (meg-
        // present and not an events link).
        if (meglink.contains("meglink://") && !meglink.contains("meglink://events") || meglink.contains("meg-") && !meglink.contains("meglink://events")) {
            //If it's a speaker, session or exhibitor link, then current event should be preferred, if null then default one
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                targetEventIdentifier = currentEvent.getIdentifier();
            }
            else {
                targetEventIdentifier = EventsManager.getInstance().getDefaultEvent().getIdentifier();
            }
        } else {
            //It's an event
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();

            if (currentEvent == null) {
                targetEventIdentifier = EventsManager.getInstance().getDefaultEvent().getIdentifier();
            }
            else {
                targetEventIdentifier = currentEvent.getIdentifier();
            }
        }

        // The chosen identifier is looked up again in events, so the result is null if the event
        // is missing from the current list.
        Event targetEvent = getEventWithIdentifier(targetEventIdentifier);
        return targetEvent;
    }

    /**
     * Updates memory and preferences together; the JSON is what gets persisted and later parsed
     * back, not the Attendee object.
     */
    public void setLoggedAttendee(Attendee attendee, JSONObject attendeeJson) {
        loggedAttendee = attendee;
        saveLoggedAttendeeToDisk(attendeeJson);
    }

    public Attendee getLoggedAttendee() {
        return loggedAttendee;
    }

    /**
     * Builds a new Attendee from every getter of the given one, replacing only the opted-out flag.
     * The argument and loggedAttendee stay unchanged; storing the result takes a setLoggedAttendee
     * call.
     */
    public Attendee getUpdatedOptInOutAttendee(Attendee attendee, boolean optedOut) {
        Attendee updatedAttendee = new Attendee(
                attendee.getUuid(),
                attendee.getTitle(),
                attendee.getFullName(),
                attendee.getFirstName(),
                attendee.getLastName(),
                attendee.getCompany(),
                attendee.getPosition(),
                attendee.getUrl(),
                attendee.getTableImageUrl(),
                attendee.getEtag(),
                optedOut,
                attendee.getImageUrl(),
                attendee.getDetailImageUrl(),
                attendee.getAboutMe(),
                attendee.getAboutMyCompany(),
                attendee.getPhone(),
                attendee.getEmail(),
                attendee.getWebSites(),
                attendee.getTwitter(),
                attendee.getXing(),
                attendee.getLinkedIn(),
                attendee.getTags());
        return updatedAttendee;
    }

    /**
     * Clears memory only: the JSON under SHARED_PREF_LOGGED_ATTENDEE remains, and
     * loadLoggedAttendeeFromDisk reads it back on the next setContext.
     */
    public void clearLoggedAttendee() {
        loggedAttendee = null;
    }

    /**
     * Serializes through the instrumentation wrapper and writes to the app-wide preferences under
     * a fixed key using commit, which writes synchronously.
     */
    private void saveLoggedAttendeeToDisk(JSONObject attendeeJson) {
        String attendeeData;
        if(attendeeJson instanceof JSONObject) {
            attendeeData = JSONObjectInstrumentation.toString(attendeeJson);
        }else {
            attendeeData = attendeeJson.toString();
        }
        ApplicationManager.getAppSharedPreferences(context).edit().putString("SHARED_PREF_LOGGED_ATTENDEE", attendeeData).commit();
    }

    /**
     * Parses the stored JSON back into loggedAttendee. If nothing is stored or the JSON is
     * invalid, loggedAttendee keeps its previous value.
     */
    private void loadLoggedAttendeeFromDisk() {
        String attendeeData = ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREF_LOGGED_ATTENDEE", null);
        if (attendeeData != null) {
            try {
                JSONObject attendeeDataJson = JSONObjectInstrumentation.init(attendeeData);
                loggedAttendee = Attendee.attendeeFromJSON(attendeeDataJson, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key is built per event: identifier "abc" gives "event_abc_PREFERENCE_KEY_ONLY_WIFI", as SettingsFragment writes it. With
     * no current event it is "event_PREFERENCE_KEY_ONLY_WIFI". It lives in the default
     * preferences, not in the per-event file, and defaults to true.
     */
    public boolean isOnlyOnWifiEnabled() {
        String prefix = "event_";
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            prefix = prefix.concat(EventsManager.getInstance().getCurrentEvent().getIdentifier()).concat("_");
        }
        boolean onlyOnWifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefix + "PREFERENCE_KEY_ONLY_WIFI", true);
        return onlyOnWifi;
    }

    /**
     * Relays extraction broadcasts. Bundle-level actions are renamed to PREBUNDLED_EVENTS actions.
     * Package-level actions become APP_CONFIGURATION actions for android_app_config; for other
     * packages they update the matching Event and become EVENT_CONTENT actions carrying its
     * identifier.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_STARTED")) {
                Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED");
                context.sendBroadcast(broadcastIntent);
            }
            else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_FINISHED")) {
                Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED");
                context.sendBroadcast(broadcastIntent);
            }
            else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO")) {
                // Progress is passed on unchanged, or 0 when the extra is missing.
                float progress = intent.getFloatExtra("BROADCAST_PARAM_PROGRESS", 0f);

                Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO");
                broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", progress);
                context.sendBroadcast(broadcastIntent);
            }
            else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_FAILED")) {
                Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED");
                context.sendBroadcast(broadcastIntent);
            }
            else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_STARTED")) {
                String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");
                // The configuration package is told apart from event packages only by this
                // identifier.
                if (packageIdentifier.equals("android_app_config")) {
                    Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED");
                    context.sendBroadcast(broadcastIntent);
                }
                else {
                    try {
                        Event event = getEventWithIdentifier(packageIdentifier);
                        // Identifiers that match no event are ignored and produce no broadcast.
                        if (event != null) {
                            // The Extracting status with progress reset to 0 marks the start of
                            // this event's extraction.
                            event.setContentStatus(Event.EventContentStatus.Extracting);
                            event.setContentExtractionProgress(0f);

                            Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED");
                            broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
                            context.sendBroadcast(broadcastIntent);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_FINISHED")) {
                String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");
                if (packageIdentifier.equals("android_app_config")) {
                    Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED");
                    context.sendBroadcast(broadcastIntent);
                }
                else {
                    try {
                        Event event = getEventWithIdentifier(packageIdentifier);
                        if (event != null) {
                            // Finished extraction means the content is on the device; progress
                            // goes back to 0 for any later run.
                            event.setContentStatus( Event.EventContentStatus.ContentOnDevice);
                            event.setContentExtractionProgress(0f);

                            Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED");
                            broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
                            context.sendBroadcast(broadcastIntent);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO")) {
                String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");
                // Progress for the configuration package is dropped.
                if (packageIdentifier.equals("android_app_config")) {
                    //No broadcast needed
                }
                else {
                    try {
                        float progress = intent.getFloatExtra("BROADCAST_PARAM_PROGRESS", 0f);

                        Event event = getEventWithIdentifier(packageIdentifier);
                        if (event != null) {
                            // Progress is stored on the event before broadcasting, so code that
                            // reads the event later sees the same value.
                            event.setContentExtractionProgress(progress);

                            Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO");
                            broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
                            broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", progress);
                            context.sendBroadcast(broadcastIntent);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * Called from setContext; each call registers the same receiver object on the context just
     * set.
     */
    private void registerBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_STARTED");
        intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_FINISHED");
        intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO");
        intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_FAILED");
        intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_STARTED");
        intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO");
        intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_FINISHED");
        intentFilter.addAction("BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED");

        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Uses the context held at call time. An exception, such as the one unregisterReceiver throws
     * for a receiver that is not registered, is logged and swallowed.
     */
    public void unregisterBroadcastReceivers() {
        try {
            if (broadcastReceiver != null) {
                context.unregisterReceiver(broadcastReceiver);
            }
        }
        catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }

    }


    /**
     * Order matters: PackageManager gets the context first, then the stored attendee is read from
     * preferences through it, and the receiver is registered last. Methods that send broadcasts or
     * read preferences depend on this call.
     */
    public void setContext(Context context) {
        this.context = context;

        PackageManager.getInstance().setContext(this.context);

        loadLoggedAttendeeFromDisk();

        registerBroadcastReceivers();
    }

    /**
     * Also makes this folder PackageManager's packages root, so both classes work on the same
     * directory.
     */
    public void setEventsContentDirectory(File eventsContentDirectory) {
        this.eventsContentDirectory = eventsContentDirectory;
        PackageManager.getInstance().setPackagesRootDirectory(this.eventsContentDirectory);
    }

    public void setEventsConfigurationPackageFilePathInAssets(String eventsConfigurationPackageFilePathInAssets) {
        this.eventsConfigurationPackageFilePathInAssets = eventsConfigurationPackageFilePathInAssets;
    }

    public void setEventsContentBundleFilePathInAssets(String eventsContentBundleFilePathInAssets) {
        this.eventsContentBundleFilePathInAssets = eventsContentBundleFilePathInAssets;
    }

    public File getAppConfigurationDirectory() {
        return appConfigurationDirectory;
    }

    /**
     * Has to be set before any extract, load or prepare call, since they all resolve paths against
     * it.
     */
    public void setAppConfigurationDirectory(File appConfigurationDirectory) {
        this.appConfigurationDirectory = appConfigurationDirectory;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public ArrayList<Event> getUpcomingAndPastEvents() {
        return upcomingAndPastEvents;
    }

    /**
     * Matches the identifier, ignoring case, against getNonHiddenEvents of the combined list, so
     * "ABC" matches a visible "abc". Needs prepareEvents to have filled that list.
     */
    public boolean isEventAccessible(Event event) {

        ArrayList<Event> accessibleEvents = getNonHiddenEvents(getUpcomingAndPastEvents());

        for (Event accessibleEvent : accessibleEvents) {
            if (event.getIdentifier().equalsIgnoreCase(accessibleEvent.getIdentifier())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies two filters in turn. With app-level login on and permissions present, only events
     * PermissionsManager allows pass; then only ComingSoon and Accessible statuses are kept. Input
     * order is preserved and the result is always a new list.
     */
    public ArrayList<Event> getNonHiddenEvents(ArrayList<Event> events) {
        ArrayList<Event> nonHiddenEvents = new ArrayList<>();
        ArrayList<Event> accessibleEvents =  new ArrayList<>();

        //If app has permissions then return only permitted events, i.e. "accessibleEvents" array, the one with permitted events,
        //otherwise return all events, the full list of events from type "events"
        if (EventsManager.getInstance().isAppLevelLoginEnabled() && PermissionsManager.getInstance(context).permissionsExist()) {
            for (Event event : events) {
                boolean hasEventPermissions = PermissionsManager.getInstance(context).isEventAccessible(event);

                if (hasEventPermissions) {
                    accessibleEvents.add(event);
                }
            }
        } else {
            // Refers to the argument rather than copying it; the loop below only reads it.
            accessibleEvents = events;
        }

        // With the permission filter off, a null argument gives an empty result.
        if (accessibleEvents != null) {
            for (Event nextEvent : accessibleEvents) {
                Event.EventAccessibilityStatus accessibilityStatus = nextEvent.getAccessibilityStatus();

                switch (accessibilityStatus) {
                    case ComingSoon:
                    case Accessible:
                        nonHiddenEvents.add(nextEvent);
                        break;
                    default:
                        continue;
                }
            }
        }

        return nonHiddenEvents;
    }

    public ArrayList<Event> getPastEvents() {
        return pastEvents;
    }

    public ArrayList<Event> getUpComingEvents() {
        return upComingEvents;
    }

    public Event getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Changes which preferences files the static helpers return and which event
     * getEventFromMeglink resolves to.
     */
    public void setCurrentEvent(Event currentEvent) {
        this.currentEvent = currentEvent;
    }

    public String getServerUrl() {
        String serverUrl = this.serverUrl;
        if (TextUtils.isEmpty(serverUrl)) {
            //Default server url, for safety when config does not contain this value
            serverUrl = "https://fis.conference-app.example";
        }

        return serverUrl;
    }

    public ArrayList<Event> getTempUpComingEvents() {
        return tempUpComingEvents;
    }

    public void setTempUpComingEvents(ArrayList<Event> tempUpComingEvents) {
        this.tempUpComingEvents = tempUpComingEvents;
    }

    public ArrayList<Event> getTempPastEvents() {
        return tempPastEvents;
    }

    public void setTempPastEvents(ArrayList<Event> tempPastEvents) {
        this.tempPastEvents = tempPastEvents;
    }

    public String getAppType() {
        return appType;
    }

    /**
     * Case-insensitive, so app_type "km" or "KM" both match; isGlobitApp compares the same way.
     */
    public boolean isKMApp() {
        return EventsManager.getInstance().getAppType().equalsIgnoreCase(AppType.KM.name());
    }

    public boolean isGlobitApp() {
        return EventsManager.getInstance().getAppType().equalsIgnoreCase(AppType.GLOBIT.name());
    }

    public int getAppRatingNoOfUses() {
        return appRatingNoOfUses;
    }

    public String getAppDownloadUrl(){return  appDownloadUrl;}

    public boolean isAppRatingEnabled(){
        return appRatingEnabled;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * True when the configured flag is on, when events is null, or when the count is anything but
     * one. With the flag off, 3 events give true and exactly 1 gives false.
     */
    public boolean isEventsListEnabled(){
        return isAppEventsListEnabled() || getEvents() == null || getEvents().size() != 1;
    }

    public boolean isAppEventsListEnabled(){
        return showEventsList;
    }

    public boolean isBeaconsEnabled() {
        return beaconsEnabled;
    }

    public String getBeaconApiKey() {
        return beaconApiKey;
    }

    public String getBeaconService() {
        return beaconService;
    }

    public boolean isBeaconsShowInfoScreenEnabled() {
        return beaconsShowInfoScreen;
    }

    /**
     * Needs the enabled flag and a uuid that TextUtils.isEmpty does not reject, so neither null
     * nor "" passes.
     */
    public boolean isNetworkingAttendeeManagementEnabled() {
        return networkingAttendeeManagementEnabled && !TextUtils.isEmpty(networkingApiKey) && networkingApiKey.length() > 0;
    }

    public int getAppConfigurationVersion() {
        return appConfigurationVersion;
    }

    public boolean isAppLevelLoginEnabled() {
        return appLevelLoginEnabled;
    }

    /**
     * Compares case-insensitively with the enum names; a value that matches neither makes both
     * this method and isNetworkingRegistrationOpen return false.
     */
    public boolean isNetworkingRegistrationClosed() {
        return networkingRegistrationType.equalsIgnoreCase(NetworkingManager.NetworkingRegistrationType.REGISTRATION_CLOSED.name());
    }

    public boolean isNetworkingRegistrationOpen() {
        return networkingRegistrationType.equalsIgnoreCase(NetworkingManager.NetworkingRegistrationType.REGISTRATION_OPEN.name());
    }

    public String getNetworkApiHost() {
        return networkingApiHost;
    }

    public String getNetworkApiKey() {
        return networkingApiKey;
    }

    public boolean isNetworkingXingEnabled() {
        return networkingXingEnabled;
    }

    public String getXingConsumerKey() {
        return networkingXingConsumerKey;
    }

    public String getXingConsumerSecretKey() {
        return networkingXingConsumerSecretKey;
    }

    public boolean isNetworkingLinkedinEnabled() {
        return networkingLinkedinEnabled;
    }

    public String getLinkedinConsumerKey() {
        return networkingLinkedinConsumerKey;
    }

    public String getLinkedinConsumerSecretKey() {
        return networkingLinkedinConsumerSecretKey;
    }

    public String getNetworkingXingCallBackUrl() {
        return networkingXingCallBackUrl;
    }

    public String getNetworkingLinkedinCallBackUrl() {
        return networkingLinkedinCallBackUrl;
    }

    public String getNetworkXmppHost() {
        return networkingXmppHost;
    }

    /**
     * Returns 5222 unless xmpp_server_port was present in the last successful load.
     */
    public int getNetworkXmppPort() {
        return networkingXmppPort;
    }
}
