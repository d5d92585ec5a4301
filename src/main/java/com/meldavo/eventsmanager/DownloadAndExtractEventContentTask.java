/*
 * Runs in AsyncTask phases. onPreExecute marks the event Downloading at progress 0 and broadcasts
 * the start. doInBackground downloads the tar next to the event's package directory and extracts
 * it there. onProgressUpdate stores each fraction in the event and broadcasts the event's total
 * progress. onPostExecute sets the final content status and resets progress. The static helpers
 * getEventUrl, getJSONObject and downloadToFile are also called by CheckForContentUpdatesTask and
 * DownloadAppConfigurationPackageTask. Every broadcast carries the event identifier and a progress
 * float.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Downloads an event's content package (GET {server_url}/v1/events/{api_key}/package, the tar
 * "<identifier>.tar" that the bundle also holds) into the events content directory and extracts
 * it there. Download progress is reported with the BROADCAST_DOWNLOAD_EVENT_CONTENT_* broadcasts,
 * extraction progress by PackageManager through EventsManager.
 */
public class DownloadAndExtractEventContentTask extends AsyncTask<Void, Float, Boolean> {

    /**
     * Called on the downloading thread, so the implementation here forwards each fraction through
     * publishProgress to reach the UI thread.
     */
    interface ProgressListener {
        void onProgress(float progress);
    }

    private Context context;
    private Event event;

    public DownloadAndExtractEventContentTask(Context context, Event event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so listeners see Downloading before any
        // progress arrives.
        event.setContentStatus(Event.EventContentStatus.Downloading);
        event.setContentDownloadProgress(0f);
        sendBroadcast("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED", 0f);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The content directory is the parent of the package directory, so for identifier "e1" the
        // tar is <content>/e1.tar, beside the extracted package.
        File contentDirectory = PackageManager.getInstance().getPackageDirectory(event.getIdentifier()).getParentFile();
        File packageFile = new File(contentDirectory, event.getIdentifier() + ".tar");
        try {
            // The result of mkdirs is not checked; if the directory can't be made, opening the
            // file fails and the catch handles it.
            contentDirectory.mkdirs();
            downloadToFile(getEventUrl(event) + "/package", packageFile, new ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    publishProgress(progress);
                }
            });
        } catch (Exception e) {
            LoggingUtils.logMessage("Error downloading the content of event " + event.getIdentifier(), e);
            // A partial tar is removed so it can't be taken for a complete one.
            FileUtils.deleteRecursive(packageFile);
            return false;
        }

        // Forces a final 1 even when the server sent no length and no progress was published
        // during the download.
        publishProgress(1f);
        try {
            PackageManager.getInstance().extractPackageToDirectory(packageFile, contentDirectory, true);
        } catch (Exception e) {
            LoggingUtils.logMessage("Error extracting the content of event " + event.getIdentifier(), e);
            FileUtils.deleteRecursive(packageFile);
            // A failed extraction removes both the tar and the half-extracted package directory.
            FileUtils.deleteRecursive(PackageManager.getInstance().getPackageDirectory(event.getIdentifier()));
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        event.setContentDownloadProgress(values[0]);
        // The broadcast carries event.getTotalProgress() rather than the raw download fraction.
        sendBroadcast("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO", event.getTotalProgress());
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
            sendBroadcast("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED", 1f);
        } else {
            event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
            sendBroadcast("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED", 0f);
        }
        // Progress goes back to 0 after the final broadcast, whatever the outcome.
        event.setContentDownloadProgress(0f);
    }

    private void sendBroadcast(String action, float progress) {
        Intent intent = new Intent(action);
        intent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
        intent.putExtra("BROADCAST_PARAM_PROGRESS", progress);
        context.sendBroadcast(intent);
    }

    /**
     * {server_url}/v1/events/{api_key}
     */
    static String getEventUrl(Event event) {
        // Callers append "/package" or "/packages" to this base, which is built from the server
        // URL, the API version constant and the event's UUID.
        return EventsManager.getInstance().getServerUrl() + EventsManagerConstants.FIS_API_VERSION + "/events/" + event.getUuid();
    }

    static JSONObject getJSONObject(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, and getResponseCode is also where
            // a failed connection throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream inputStream = connection.getInputStream();
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            String body = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
            inputStream.close();
            return new JSONObject(body);
        } finally {
            // The connection is released whether parsing succeeds or throws.
            connection.disconnect();
        }
    }

    /**
     * Writes the response body to the file; the listener (or null) hears the fraction done.
     */
    static void downloadToFile(String url, File file, ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // getContentLength gives -1 when the length is unknown, and then no progress is
            // reported. Example: a length of 16384 and two full 8192-byte reads report 0.5, then
            // 1.0; Math.min caps the value if more bytes arrive than announced.
            float length = connection.getContentLength();
            // The parent directory must exist before FileOutputStream can create the file.
            file.getParentFile().mkdirs();
            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    total += read;
                    if (listener != null && length > 0) {
                        listener.onProgress(Math.min(1f, total / length));
                    }
                }
            } finally {
                // Both streams are closed even if a read or write throws; a partial file stays on
                // disk for the caller to delete.
                outputStream.close();
                inputStream.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
