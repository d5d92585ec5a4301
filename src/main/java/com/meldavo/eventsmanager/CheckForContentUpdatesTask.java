/*
 * doInBackground first lists every package whose server version is higher than the local
 * configuration's, then broadcasts that the check ran, then downloads. Each download clears the
 * update directory, fetches the tar beside it, extracts into the directory and broadcasts
 * ready-to-install. The caller's packageUpdatesInProgress table holds a package's entry only
 * during that attempt. onPostExecute reports an error if the check or any download failed. It
 * reports finished only when downloads were enabled, updates existed and all of them succeeded.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Compares the version of each of an event's packages with the backend's
 * (GET {server_url}/v1/events/{api_key}/packages) and, when downloads are enabled, downloads each
 * newer one (GET {server_url}/v1/events/{api_key}/packages/{name}) into its update directory.
 * While a package downloads it is listed in packageUpdatesInProgress; once it is ready,
 * BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL tells the app to install it.
 */
public class CheckForContentUpdatesTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private boolean downloadEnabled;
    /**
     * Owned and shared by the caller; Hashtable's methods are synchronized, so other threads can
     * read it while doInBackground puts and removes entries.
     */
    private Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress;
    private Event event;
    private boolean userRequestedUpdate;
    /**
     * Filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
     * UI thread.
     */
    private ArrayList<PackageUpdateInfo> updates = new ArrayList<>();

    public CheckForContentUpdatesTask(Context context, boolean downloadEnabled, Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress,
                                      Event event, boolean userRequestedUpdate) {
        this.context = context;
        this.downloadEnabled = downloadEnabled;
        this.packageUpdatesInProgress = packageUpdatesInProgress;
        this.event = event;
        this.userRequestedUpdate = userRequestedUpdate;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // A failed request, a non-200 status or malformed JSON all land in the catch, which
            // ends the task with false before any broadcast.
            JSONArray packages = DownloadAndExtractEventContentTask.getJSONObject(DownloadAndExtractEventContentTask.getEventUrl(event) + "/packages").getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++) {
                JSONObject serverPackage = packages.getJSONObject(i);
                String packageName = serverPackage.getString("name");
                EventConfiguration configuration = event.getConfiguration(packageName);
                // Example: server version 3 against local version 2 is an update, and a package
                // with no local configuration counts as version 0, so any positive server version
                // qualifies.
                int localVersion = (configuration != null) ? configuration.getVersion() : 0;
                if (serverPackage.getInt("version") > localVersion) {
                    updates.add(new PackageUpdateInfo(packageName, serverPackage.getInt("version")));
                }
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("UPDATES LOG: Error checking for content updates of event " + event.getIdentifier(), e);
            return false;
        }
        // Sent only after a check that succeeded, and before any download.
        EventsManager.getInstance().sendEventUpdateCheckedBroadcast();

        if (updates.isEmpty()) {
            // Only a check the user asked for reports that nothing was found.
            if (userRequestedUpdate) {
                EventsManager.getInstance().sendEventPackagesNoUpdatesFoundBroadcast();
            }
            return true;
        }
        // Updates were found but are not fetched; returning true with downloadEnabled false makes
        // onPostExecute send nothing.
        if (!downloadEnabled) {
            LoggingUtils.logMessage("UPDATES LOG: Updates found, but downloads are off on this network.", null);
            return true;
        }

        boolean success = true;
        for (PackageUpdateInfo update : updates) {
            String packageName = update.getPackageName();
            // Listed before any file work, so observers see the package as in progress for the
            // whole attempt.
            packageUpdatesInProgress.put(packageName, update);
            File updateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(event.getIdentifier(), packageName);
            // The tar lies in the update directory's parent and is named after the package: for
            // "maps" it is maps.tar.
            File packageFile = new File(updateDirectory.getParentFile(), packageName + ".tar");
            try {
                // Clears leftovers from an earlier attempt, so extraction starts from an empty
                // directory.
                FileUtils.deleteRecursive(updateDirectory);
                DownloadAndExtractEventContentTask.downloadToFile(DownloadAndExtractEventContentTask.getEventUrl(event) + "/packages/" + packageName, packageFile, null);
                PackageManager.getInstance().extractPackageToDirectory(packageFile, updateDirectory, true);
                EventsManager.getInstance().sendEventPackageUpdateReadyToInstallBroadcast(event.getIdentifier(), packageName);
            } catch (Exception e) {
                LoggingUtils.logMessage(String.format("UPDATES LOG: Error downloading package '%s' of event %s", packageName, event.getIdentifier()), e);
                // Both the tar and the partly filled directory are removed, and the loop carries
                // on with the next package; one failure makes the whole result false.
                FileUtils.deleteRecursive(packageFile);
                FileUtils.deleteRecursive(updateDirectory);
                success = false;
            }
            // Reached after both success and failure, so no entry stays listed once its attempt
            // ends.
            packageUpdatesInProgress.remove(packageName);
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Sends at most one of the two broadcasts, and none when the check found nothing or
        // downloads were off.
        if (!success) {
            EventsManager.getInstance().sendEventPackagesUpdateErrorBroadcast();
        } else if (downloadEnabled && !updates.isEmpty()) {
            EventsManager.getInstance().sendEventPackagesUpdateFinishedBroadcast();
        }
    }
}
