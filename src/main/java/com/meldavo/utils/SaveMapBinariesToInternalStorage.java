/*
 * Looks up a location row by UUID, takes the URL from its image or PDF column, and downloads that
 * file to a path derived from the URL. The answer is true only when the file is in place. The
 * transfer runs on a new thread while the caller blocks in join. Bytes go to a ".part" file that
 * is renamed over the target only after a full read.
 */
package com.meldavo.utils;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a map location's image (map_url_full_url) or PDF (map_original_full_url) into the
 * event's assets folder, under the file name DocumentDownloadProgressFragment.downloadMap looks
 * for. The download runs on a worker thread; the caller waits for it.
 */
public class SaveMapBinariesToInternalStorage {

    public static boolean downloadMapImageBinaries(FragmentActivity activity, String locationUuid) {
        return downloadMapBinary(activity, locationUuid, EntityColumns.MAP_URL_FULL_URL);
    }

    public static boolean downloadMapPdfBinaries(FragmentActivity activity, String locationUuid) {
        return downloadMapBinary(activity, locationUuid, EntityColumns.MAP_ORIGINAL_FULL_URL);
    }

    private static boolean downloadMapBinary(FragmentActivity activity, String locationUuid, String urlColumn) {
        ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(activity, locationUuid, EntityColumns.UUID, true).toContentValues(activity);
        // A missing row or an empty URL in the chosen column gives false with no network access.
        if (location == null || TextUtils.isEmpty(location.getAsString(urlColumn))) {
            return false;
        }
        final String urlString = location.getAsString(urlColumn);
        final File file = getLocalFile(urlString);

        // A one-element array lets the anonymous Runnable hand back its result, since it can only
        // capture effectively final locals; join makes the write visible to this thread.
        final boolean[] success = {false};
        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                success[0] = download(urlString, file);
            }
        });
        download.start();
        try {
            download.join();
        } catch (InterruptedException e) {
            // An interrupted wait returns false while the download thread goes on by itself.
            return false;
        }
        return success[0];
    }

    /**
     * Where a downloaded map file is kept: the URL without "?", ":" and "%", plus its extension,
     * under the event's assets folder, as DocumentDownloadProgressFragment.downloadMap names it.
     */
    public static File getLocalFile(String urlString) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(urlString).toLowerCase();
        String localFilePath = urlString.replace("?", "").replace(":", "").replace("%", "") + "." + extension;
        return new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + localFilePath);
    }

    private static boolean download(String urlString, File file) {
        File partFile = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            // Any final status other than 200 gives false before any file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(partFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            connection.disconnect();
            // The result is the rename's, so a complete transfer that cannot be moved into place
            // still counts as failure.
            return partFile.renameTo(file);
        } catch (Exception e) {
            LoggingUtils.logMessage("Map download failed: " + urlString, e);
            // Only the partial data is removed; a file from an earlier successful download keeps
            // its place.
            partFile.delete();
            return false;
        } finally {
            // After the normal path these closes repeat harmlessly; they matter when an exception
            // left a stream or the connection open.
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
