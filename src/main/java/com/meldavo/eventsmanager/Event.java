/*
 * Holds one event's list metadata (dates, titles, images, accessibility, time zone) and
 * coordinates the download of its content and the installation of package updates. Package
 * configurations are reached by name: getConfiguration turns a package name into a configuration
 * class name, creates the instance by reflection, calls update() on it and caches it in
 * eventConfigurations, and loadAllConfigurations does this for every entry of packageNames.
 * checkForContentUpdates picks whether downloads are allowed from the connection type and the
 * Wi-Fi-only preference, then checkForAndDownloadUpdates starts a CheckForContentUpdatesTask that
 * shares the packageUpdatesInProgress table. The apply, delete and rename methods work on three
 * sibling directories per package: the current subpackage, its "_tmp" backup and its pending
 * update.
 */
package com.meldavo.eventsmanager;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class holds information about one event. Its package configurations
 * are loaded lazily through getConfiguration.
 */
public class Event {
	/**
	 * getAccessibilityStatusFromString maps "visible" to Accessible, "hidden" to Hidden and
	 * "disabled" to ComingSoon, ignoring case, and any other string to Undefined.
	 */
	public enum EventAccessibilityStatus {
		Undefined,
		Accessible,
		ComingSoon,
		Hidden
	}

	/**
	 * Starts as Undefined in the constructor; getTotalProgress reports non-zero progress only
	 * while this is Downloading or Extracting.
	 */
	public enum EventContentStatus {
		Undefined,
		ContentNotOnDevice,
		Downloading,
		Extracting,
		ContentOnDevice
	}

	/**
	 * loadAllConfigurations walks this array in order, so it also sets the order of
	 * eventConfigurations on a fresh event; a name whose derived class does not exist only gets
	 * logged and yields no configuration.
	 */
	public static String[] packageNames = new String[]{
			"android_about_screen",
            "android_analytics",
            "android_bottom_banner_ads",
            "android_data",
			"android_detail_screens",
			"android_eula_screen",
			"android_general",
            "android_home_screen",
            "android_i18n",
			"android_loading_screen",
			"android_maps",
			"android_menu",
			"android_passwords",
			"android_sessions_screen",
            "android_list_cells",
            "android_sessions_timetable_screen",
            "android_splash_screen",
			"android_table_banner_ads",
			"android_titlebar_ads",
			"android_welcome_video",
            "android_menu_icons"
	};

	private String identifier;
	private String uuid;
	/**
	 * The date strings and their millisecond values are stored independently; isPastEvent and
	 * isUpcoming read only endDateMillis.
	 */
	private String startDate;
	private String endDate;
	private long endDateMillis;
	private long startDateMillis;

	/**
	 * These filenames are resolved inside the "android_app_config" folder of the app configuration
	 * directory by the two image getters below.
	 */
	private String listLogoImageFilename;
	private String listLandscapeImageFilename;

	public String getIdentifier() {
		return identifier;
	}

	public String getUuid() {
		return uuid;
	}

	public long getEndDateMillis() {
		return endDateMillis;
	}

	public long getStartDateMillis() {
		return startDateMillis;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Returns null when the file is missing; otherwise returns whatever Utils decodes from its
	 * absolute path.
	 */
	public Bitmap getListItemImage() {
		File listLogoImageFile = new File(
				EventsManager.getInstance().getAppConfigurationDirectory(),
				"android_app_config/" + listLogoImageFilename
		);

		return !listLogoImageFile.exists() ? null : Utils.getDecodedBitmapFromFile(listLogoImageFile.getAbsolutePath());
	}

	public Bitmap getListLandscapeImage() {
		File listLandscapeImageFile = new File(
				EventsManager.getInstance().getAppConfigurationDirectory(),
				"android_app_config/" + listLandscapeImageFilename
		);

		return !listLandscapeImageFile.exists() ? null : Utils.getDecodedBitmapFromFile(listLandscapeImageFile.getAbsolutePath());
	}

	private String listItemTitleText;

	public String getListItemTitleText() {
		return listItemTitleText;
	}

	private String listItemLocationText;

	public String getListItemLocationText() {
		return listItemLocationText;
	}

	private EventAccessibilityStatus accessibilityStatus;

	public EventAccessibilityStatus getAccessibilityStatus() {
		return accessibilityStatus;
	}

	private EventContentStatus contentStatus;

	public EventContentStatus getContentStatus() {
		return contentStatus;
	}

	public void setContentStatus(EventContentStatus contentStatus) {
		this.contentStatus = contentStatus;
	}

	/**
	 * Cache of configuration instances, holding at most one per configuration class, filled only
	 * by getConfiguration.
	 */
	private ArrayList<EventConfiguration> eventConfigurations;

	/**
	 * getTotalProgress weights these as fractions: download counts for the first 75 percent and
	 * extraction for the last 25 percent.
	 */
	private float contentExtractionProgress;
	private float contentDownloadProgress;

	/**
	 * The same table is handed to every CheckForContentUpdatesTask, so entries the task adds or
	 * removes are what checkForAndDownloadUpdates and isPackageUpdatesInProgress see here.
	 */
	private Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress;

	/**
	 * Zero means no day is chosen yet; getSelectedDay then fills it from the database.
	 */
	private long selectedDay;

	/**
	 * Most recent update-check task; it is kept so a new check starts only after this one has
	 * finished.
	 */
	CheckForContentUpdatesTask checkForContentUpdatesTask;

	/**
	 * IANA zone name from the event data; getTimeZone falls back to a default when it is null or
	 * empty.
	 */
	private String timezone;

	/**
	 * Returns null when the version query yields no row; otherwise returns the VERSION column as a
	 * string.
	 */
	public static String getDatabaseVersion(Context context) {

		ContentValues contentValues = DBQueriesProvider.getDBVersionQuery().toContentValues(context);
		String result = null;
		if (contentValues != null) {
			result = contentValues.getAsString(EntityColumns.VERSION);
		}
		return result;
	}

	/**
	 * The argument must not be null, because the first comparison calls a method on it.
	 */
	public static EventAccessibilityStatus getAccessibilityStatusFromString(String accessibilityStatusStr) {
		if (accessibilityStatusStr.equalsIgnoreCase("visible")) {
			return EventAccessibilityStatus.Accessible;
		} else if (accessibilityStatusStr.equalsIgnoreCase("hidden")) {
			return EventAccessibilityStatus.Hidden;
		} else if (accessibilityStatusStr.equalsIgnoreCase("disabled")) {
			return EventAccessibilityStatus.ComingSoon;
		}

		return EventAccessibilityStatus.Undefined;
	}

	/**
	 * New events start with status Undefined and both progress values at zero.
	 */
	public Event(String identifier, String uuid, String startDate, long startDateMillis, String endDate,
				 long endDateMillis, String listLogoImageFilename, String listLandscapeImageFilename,
				 String listItemTitleText, String listItemLocationText, String timezone, EventAccessibilityStatus accessibilityStatus) {
		this.eventConfigurations = new ArrayList<EventConfiguration>();
		this.packageUpdatesInProgress = new Hashtable<>();
		this.identifier = identifier;
		this.uuid = uuid;
		this.startDate = startDate;
		this.startDateMillis = startDateMillis;
		this.endDate = endDate;
		this.endDateMillis = endDateMillis;
		this.listLogoImageFilename = listLogoImageFilename;
		this.listLandscapeImageFilename = listLandscapeImageFilename;
		this.listItemTitleText = listItemTitleText;
		this.listItemLocationText = listItemLocationText;
		this.eventConfigurations = new ArrayList<EventConfiguration>();
		this.timezone = timezone;
		this.accessibilityStatus = accessibilityStatus;

		setContentStatus(EventContentStatus.Undefined);
		setContentDownloadProgress(0f);
		setContentExtractionProgress(0f);

	}

	/**
	 * When the check is not user-requested, Wi-Fi allows downloads; mobile data with Wi-Fi-only
	 * only logs and starts no check; and mobile data without Wi-Fi-only checks with downloads
	 * disabled. When the user requests it, Wi-Fi allows downloads; mobile data with Wi-Fi-only
	 * checks without downloads; and mobile data otherwise allows downloads. With neither
	 * connection nothing happens.
	 */
	public void checkForContentUpdates(Context context, boolean userRequestedUpdate) {

		boolean onlyOnWifi = EventsManager.getInstance().isOnlyOnWifiEnabled();

		if (!userRequestedUpdate) {
			if (onlyOnWifi) {
				if (NetworkUtils.isWifiConnected(context)) {
					checkForAndDownloadUpdates(context, true, userRequestedUpdate);
				} else if (NetworkUtils.is3GConnected(context)) {
					LoggingUtils.logMessage("UPDATES LOG: The user requested update, but preferences are in only wifi and he is on 3g.", null);
				}
			} else {
				if (NetworkUtils.isWifiConnected(context)) {
					checkForAndDownloadUpdates(context, true, userRequestedUpdate);
				} else if (NetworkUtils.is3GConnected(context)) {
					checkForAndDownloadUpdates(context, false, userRequestedUpdate);
				}
			}
		} else {
			if (onlyOnWifi) {
				if (NetworkUtils.isWifiConnected(context)) {
					checkForAndDownloadUpdates(context, true, userRequestedUpdate);
				} else if (NetworkUtils.is3GConnected(context)) {
					checkForAndDownloadUpdates(context, false, userRequestedUpdate);
				}
			} else {
				if (NetworkUtils.isWifiConnected(context)) {
					checkForAndDownloadUpdates(context, true, userRequestedUpdate);
				} else if (NetworkUtils.is3GConnected(context)) {
					checkForAndDownloadUpdates(context, true, userRequestedUpdate);
				}
			}

		}
	}

	public void downloadContent(Context context) {
		// The task receives this event, so it can read and update this object's status and
		// progress fields.
		DownloadAndExtractEventContentTask downloadAndExtractEventContentTask = new DownloadAndExtractEventContentTask(context, this);

		if (Build.VERSION.SDK_INT >= 11) {
			// Run on the thread pool executor so that more than one task can run at a time.
			downloadAndExtractEventContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			downloadAndExtractEventContentTask.execute();
		}
	}

	/**
	 * @param downloadEnabled Indicates whether there can be downloads or not
	 */
	public synchronized void checkForAndDownloadUpdates(final Context context, boolean downloadEnabled, boolean userRequestedContentUpdate) {

		// Make sure we load all configurations
		this.loadAllConfigurations();

		// If there is no task yet, create it; otherwise start a new one only when the previous one
		// has finished and no package updates are in progress
		if (checkForContentUpdatesTask != null) {
			// A task that is still pending or running makes this call a no-op, as does a finished
			// task while package updates remain in the shared table.
			if (checkForContentUpdatesTask.getStatus() == AsyncTask.Status.FINISHED) {
				Log.e("************", "Number of package updates in progress: " + this.packageUpdatesInProgress.size());
				if (this.packageUpdatesInProgress.size() == 0) {
					checkForContentUpdatesTask = new CheckForContentUpdatesTask(context, downloadEnabled, this.packageUpdatesInProgress, this
							, userRequestedContentUpdate);

					// Plain execute() runs on AsyncTask's default executor, unlike
					// downloadContent, which uses the thread pool.
					checkForContentUpdatesTask.execute();
				}
			}
		} else {
			// First call on this event: there is no earlier task to wait for.
			checkForContentUpdatesTask = new CheckForContentUpdatesTask(context, downloadEnabled, this.packageUpdatesInProgress
					, this, userRequestedContentUpdate);
			checkForContentUpdatesTask.execute();
		}
	}

	/**
	 * Backs up the current subpackage to a "_tmp" sibling, then copies the update directory into
	 * the event's package directory, and on success reloads the package configuration and
	 * broadcasts the install. It returns false when there is no current event or either copy
	 * fails. It does not restore the backup itself; renameTmpToCurrentPackageFile does that when
	 * called.
	 */
	public boolean applyDownloadedUpdateForPackage(String packageName) {
		boolean isApplySuccessful = false;

		String eventIdentifier = this.identifier;

		// The flag starts true and each failing step clears it, so later steps run only while it
		// stays true.
		isApplySuccessful = true;

		// Getting necessary directories
		File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(eventIdentifier, packageName);
		File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(eventIdentifier, packageName);
		// The copy target is the event-level package directory, not the subpackage directory, so
		// the update is copied in at that level.
		File eventContentDirectory = PackageManager.getInstance().getPackageDirectory(eventIdentifier);

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		// Without a current event nothing is copied and the method returns false.
		if (!(currentEvent != null)) {
			isApplySuccessful = false;
		}

		if (isApplySuccessful) {
			// Create the current event's package directory if it does not exist
			File currentEventCurrentPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(currentEvent.getIdentifier(), packageName);
			// mkdir creates only the last path level, so the parent package directory must already
			// exist for this to take effect.
			if (currentEventCurrentPackageDirectory != null && !currentEventCurrentPackageDirectory.exists()) {
				currentEventCurrentPackageDirectory.mkdir();
			}

			// Copy current package temporary, so we can move it back
			File eventPackageTmpDirectory = new File(eventPackageDirectory + "_tmp");
			if (!FileUtils.copyFolder(eventPackageDirectory, eventPackageTmpDirectory)) {
				LoggingUtils.logMessage(String.format("APPLY LOG: Failed to copy current package to tmp for package '%s'.", packageName).concat(" (The app did not crash.)"), null);
				isApplySuccessful = false;
			}
			// Try to copy the update folder to the current folder
			else if (!FileUtils.copyFolder(eventPackageUpdateDirectory, eventContentDirectory)) {
				LoggingUtils.logMessage(String.format("APPLY LOG: Failed to copy update to current for package '%s'.", packageName), null);
				isApplySuccessful = false;
			} else {
				// Reload the configuration from the applied package
				this.getConfiguration(packageName).update();

				EventsManager.getInstance().sendEventPackageUpdateInstalledBroadcast(identifier, packageName);
			}
		}

		return isApplySuccessful;
	}

	/**
	 * Uses the current event's identifier, not this event's. It removes only the backup and the
	 * pending update and leaves the current package in place.
	 */
	public void deleteTmpAndUpdatePackageFiles(String packageName) {
		String identifier = null;

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			identifier = currentEvent.getIdentifier();

			// Deleting necessary directories
			File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
			File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(identifier, packageName);
			File eventPackageTmpDirectory = new File(eventPackageDirectory + "_tmp");

			if (eventPackageTmpDirectory.exists()) {
				FileUtils.deleteRecursive(eventPackageTmpDirectory);
			}

			if (eventPackageUpdateDirectory.exists()) {
				FileUtils.deleteRecursive(eventPackageUpdateDirectory);
			}
		}
	}

	/**
	 * Removes the current subpackage and the pending update but leaves any "_tmp" backup.
	 */
	public void deleteCurrentAndUpdatePackageFiles(String packageName) {
		String identifier = null;

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			identifier = currentEvent.getIdentifier();

			// Deleting necessary directories
			File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
			File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(identifier, packageName);

			if (eventPackageDirectory.exists()) {
				FileUtils.deleteRecursive(eventPackageDirectory);
			}

			if (eventPackageUpdateDirectory.exists()) {
				FileUtils.deleteRecursive(eventPackageUpdateDirectory);
			}
		}
	}

	/**
	 * Restores the "_tmp" backup by renaming it over the current package path; the result of
	 * renameTo is not checked, and nothing happens when no backup exists.
	 */
	public void renameTmpToCurrentPackageFile(String packageName) {
		String identifier;

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			identifier = currentEvent.getIdentifier();

			// Restore the backup of the current package
			File eventPackageCurrentDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
			File eventPackageTmpDirectory = new File(eventPackageCurrentDirectory + "_tmp");

			if (eventPackageTmpDirectory.exists()) {
				eventPackageTmpDirectory.renameTo(eventPackageCurrentDirectory);
			}
		}
	}

	/**
	 * Example: "android_sessions_timetable_screen" becomes
	 * "com.meldavo.eventsmanager.configurations.SessionsTimetableScreenConfiguration".
	 * Every "android_" occurrence is removed, not just the prefix. StringTokenizer skips empty
	 * tokens, so charAt(0) always has a character.
	 */
	private String getConfigurationClassNameByPackageName(String packageName) {
		StringBuilder configurationClassNameBuilder = new StringBuilder("com.meldavo.eventsmanager.configurations.");
		// Every occurrence of "android_" is removed, not just the prefix.
		packageName = packageName.replace("android_", "");

		StringTokenizer stringTokenizer = new StringTokenizer(packageName, "_");
		while (stringTokenizer.hasMoreElements()) {
			StringBuilder token = new StringBuilder(stringTokenizer.nextToken());
			// Only the first letter of each token is changed, so "list_cells" yields "List" +
			// "Cells" and the rest keeps its case.
			token.setCharAt(0, Character.toUpperCase(token.charAt(0)));
			configurationClassNameBuilder.append(token);
		}
		configurationClassNameBuilder.append("Configuration");

		return configurationClassNameBuilder.toString();
	}

	/**
	 * Returns the cached instance for the derived class, or a new instance after it has been
	 * updated and cached. It returns null when the class does not exist or cannot be created, and
	 * nothing is cached in that case.
	 */
	public EventConfiguration getConfiguration(String packageName) {
		EventConfiguration returnEventConfiguration = null;

		String configurationClassName = getConfigurationClassNameByPackageName(packageName);

		// Trying to find a class with the provided name
		Class configurationClass = null;
		try {
			configurationClass = Class.forName(configurationClassName);
		} catch (ClassNotFoundException e) {
			String errorMessage = String.format("Cannot find appropriate configuration class for package with name '%s' ", packageName);
			LoggingUtils.logMessage(errorMessage, e);

			return null;
		}

		// Check if there's already an instance ready for us
		for (EventConfiguration eventConfiguration : eventConfigurations) {
			// Exact class equality, so an instance of a subclass does not match the requested
			// class.
			if (eventConfiguration.getClass() == configurationClass) {
				returnEventConfiguration = eventConfiguration;
				break;
			}
		}

		// If there's no already ready instance, create it
		if (returnEventConfiguration == null) {
			try {
				// getConstructor finds only public constructors, so the class needs a public
				// constructor that takes a single String.
				Constructor constructor = configurationClass.getConstructor(String.class);
				returnEventConfiguration = (EventConfiguration) constructor.newInstance(this.identifier);

				if (returnEventConfiguration != null) {
					// update() runs before the add, so an exception from update() is caught below
					// and the instance is not cached; a later call tries again.
					returnEventConfiguration.update();
					this.eventConfigurations.add(returnEventConfiguration);
				}
			} catch (Exception e) {
				String errorMessage = String.format("Cannot find appropriate constructor or cannot instantiate configuration class for package with name '%s' ", configurationClass.getSimpleName());
				LoggingUtils.logMessage(errorMessage, e);

				return null;
			}
		}

		return returnEventConfiguration;
	}

	/***
	 * Makes sure we load all package configurations.
	 */
	private void loadAllConfigurations() {
		// The return values are ignored; the calls exist only to create and cache any missing
		// configurations.
		for (String packageName : packageNames) {
			this.getConfiguration(packageName);
		}
	}

	/**
	 * Returns the live list, so callers see instances added later by getConfiguration.
	 */
	public ArrayList<EventConfiguration> getEventConfigurations() {
		return eventConfigurations;
	}

	/**
	 * True from the end time onward; an event exactly at its end counts as both past and upcoming,
	 * because isUpcoming also accepts equality.
	 */
	public boolean isPastEvent() {
		long currentTime = System.currentTimeMillis();

		if (currentTime >= endDateMillis) {
			return true;
		} else {
			return false;
		}
	}

	public float getTotalProgress() {
		float progress = 0f;

		// Example: Downloading at 0.4 gives 0.3; Extracting at 0.5 after a download gives 0.75 +
		// 0.25 * 0.5 = 0.875; Extracting at 0.5 with download progress 0 gives 0.5. Any other
		// status gives 0, including ContentOnDevice.
		float firstBlockPercentage = 0.75f;
		float secondBlockPercentage = 1f - firstBlockPercentage;

		if (contentStatus == EventContentStatus.Downloading) {
			progress = firstBlockPercentage * contentDownloadProgress;
		} else if (contentStatus == EventContentStatus.Extracting) {
			if (contentDownloadProgress == 0f) { // Nothing was downloaded
				progress = contentExtractionProgress;
			} else {
				progress = firstBlockPercentage + secondBlockPercentage * contentExtractionProgress;
			}
		}

		return progress;
	}

	public boolean isPackageUpdatesInProgress() {
		boolean isPackageUpdatesInProgress;
		// The constructor always assigns the table, so in practice the result depends only on
		// whether the shared table has entries.
		if (this.packageUpdatesInProgress == null) {
			isPackageUpdatesInProgress = false;
		} else {
			if (this.packageUpdatesInProgress.size() == 0) {
				isPackageUpdatesInProgress = false;
			} else {
				isPackageUpdatesInProgress = true;
			}
		}

		return isPackageUpdatesInProgress;
	}


	/**
	 * True until the end time passes, so an event that is currently running also counts as
	 * upcoming.
	 */
	public boolean isUpcoming() {
		long currentTime = System.currentTimeMillis();
		return currentTime <= getEndDateMillis();
	}

	public void setContentExtractionProgress(float contentExtractionProgress) {
		this.contentExtractionProgress = contentExtractionProgress;
	}

	public float getContentDownloadProgress() {
		return contentDownloadProgress;
	}

	public void setContentDownloadProgress(float contentDownloadProgress) {
		this.contentDownloadProgress = contentDownloadProgress;
	}

	/**
	 * Uses no field of this event; the query alone decides which row is returned.
	 */
	public ContentValues getSelectedEvent(Context context) {
		return DBQueriesProvider.getDBEventQuery().toContentValues(context);
	}

	public TimeZone getTimeZone() {
		String timeZoneName;
		if (!TextUtils.isEmpty(timezone)) {
			timeZoneName = timezone;
		} else {
			timeZoneName = "Europe/Berlin"; // Default
		}
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise.
		return TimeZone.getTimeZone(timeZoneName);
	}

	/**
	 * Loads the value lazily from the current event's database row and stores it on this event.
	 * Once it is non-zero it is kept, so setSelectedDay(0) forces a re-read. If there is no
	 * current event or no row, it stays 0.
	 */
	public long getSelectedDay(Context context) {

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();


		if (selectedDay == 0 && (currentEvent != null)) {
			ContentValues eventData = currentEvent.getSelectedEvent(context);
			if (eventData != null) {
				// The START_TIME_EPOCH column is parsed into a Calendar, and its millisecond value
				// becomes the selected day.
				Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(eventData.getAsString(EntityColumns.START_TIME_EPOCH));
				selectedDay = calendar.getTimeInMillis();
			}
		}
		return selectedDay;
	}

	public void setSelectedDay(long selectedDay) {
		this.selectedDay = selectedDay;
	}
}
