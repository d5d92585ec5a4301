/*
 * execute must be given two Booleans: params[0] says the user asked for the update, and params[1]
 * says a previous extraction failed. Both are kept in fields so withParameters can add them to
 * every broadcast. doInBackground broadcasts the start, fetches the version JSON and decides
 * updateExists. When there is an update it downloads the package, then runs EventsManager's
 * extraction, configuration reload and event preparation in that order, stopping at the first
 * false. onPostExecute broadcasts finished together with updateExists, or failed.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.logging.LoggingUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * Asks the backend for the app configuration's version (GET {server_url}/v1/app_configuration),
 * and when it is newer than the one on the device, or the last extraction failed, downloads the
 * package (GET {server_url}/v1/app_configuration/package) and installs it: extraction with the
 * _tmp backup and rollback, then the configuration and the events list are reloaded.
 * Parameters: updateRequestedByUser, updateRequestedByExtractionFailure.
 */
public class DownloadAppConfigurationPackageTask extends AsyncTask<Boolean, Void, Boolean> {

    private Context context;
    private boolean updateRequestedByUser;
    private boolean updateRequestedByExtractionFailure;
    /**
     * Set in doInBackground and read in onPostExecute; it stays false when the request fails
     * before the comparison.
     */
    private boolean updateExists;

    public DownloadAppConfigurationPackageTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        updateRequestedByUser = params[0];
        updateRequestedByExtractionFailure = params[1];
        // The start broadcast goes out before any network access and already carries the two flags
        // stored above.
        context.sendBroadcast(withParameters(new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED")));

        EventsManager eventsManager = EventsManager.getInstance();
        String url = eventsManager.getServerUrl() + EventsManagerConstants.FIS_API_VERSION + "/app_configuration";
        try {
            JSONObject versionJson = DownloadAndExtractEventContentTask.getJSONObject(url);
            // Example: server 5 against device 4 is an update, while 4 against 4 is not, unless an
            // extraction failure forces the same version to be installed again.
            updateExists = versionJson.getInt("version") > eventsManager.getAppConfigurationVersion() || updateRequestedByExtractionFailure;
            if (!updateExists) {
                // No update: true, so onPostExecute reports finished with updateExists false.
                return true;
            }

            // EventsManager.extractAppConfigurationPackage(false) extracts this file.
            File packageFile = new File(eventsManager.getAppConfigurationDirectory(), EventsManagerConstants.APP_CONFIGURATION_PACKAGE_FILENAME);
            DownloadAndExtractEventContentTask.downloadToFile(url + "/package", packageFile, null);
            if (!eventsManager.extractAppConfigurationPackage(false)) {
                return false;
            }
            // && stops at the first false, so prepareEvents only runs after
            // loadDynamicAppConfiguration succeeds.
            return eventsManager.loadDynamicAppConfiguration() && eventsManager.prepareEvents();
        } catch (Exception e) {
            LoggingUtils.logMessage("Error checking for and downloading the app configuration package", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            if (updateExists) {
                // The events' content status flags are recomputed only when a new configuration
                // was installed.
                EventsManager.getInstance().updateEventsContentStatusFlag();
            }
            Intent intent = withParameters(new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED"));
            intent.putExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", updateExists);
            context.sendBroadcast(intent);
        } else {
            context.sendBroadcast(withParameters(new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED")));
        }
    }

    private Intent withParameters(Intent intent) {
        intent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", updateRequestedByUser);
        intent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", updateRequestedByExtractionFailure);
        return intent;
    }
}
