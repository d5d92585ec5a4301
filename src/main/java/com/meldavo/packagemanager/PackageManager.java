package com.meldavo.packagemanager;

import android.content.Context;
import android.content.Intent;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.utils.FileUtils;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts the tar packages and locates their files on the device.
 *
 * A package tar holds one top-level folder named after the package, e.g. android_app_config.tar
 * holds "android_app_config/config.json", and an event package "<identifier>.tar" holds
 * "<identifier>/<subpackage>/...". The events bundle is a tar of event package tars. Each
 * subpackage describes itself in "<root>/<identifier>/<subpackage>/config.json".
 */
public class PackageManager {
    public static final String PACKAGE_CONFIGURATION_FILE = "config.json";

    private static PackageManager instance = null;

    private Context context;
    private File packagesRootDirectory;

    public static PackageManager getInstance() {
        if (instance == null) {
            instance = new PackageManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPackagesRootDirectory(File packagesRootDirectory) {
        this.packagesRootDirectory = packagesRootDirectory;
    }

    /**
     * Expands the tar into the directory. The package identifier sent with the broadcasts is the
     * file name without ".tar", e.g. "android_app_config" or an event identifier.
     */
    public void extractPackageToDirectory(File packageFile, File directory, boolean deletePackageFileAfterExtraction) throws IOException {
        String packageIdentifier = packageFile.getName().replaceAll("\\.tar$", "");
        float packageLength = Math.max(1, packageFile.length());

        sendBroadcast(new Intent("BROADCAST_EXTRACT_PACKAGE_STARTED").putExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier));

        TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(packageFile)));
        try {
            ArchiveEntry entry;
            while ((entry = tarInputStream.getNextEntry()) != null) {
                File file = new File(directory, entry.getName());
                String directoryPath = directory.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(directoryPath) && !filePath.startsWith(directoryPath + File.separator)) {
                    throw new IOException("Package entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                writeStreamToFile(tarInputStream, file);

                Intent progressIntent = new Intent("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO");
                progressIntent.putExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier);
                progressIntent.putExtra("BROADCAST_PARAM_PROGRESS", Math.min(1f, tarInputStream.getBytesRead() / packageLength));
                sendBroadcast(progressIntent);
            }
        } finally {
            tarInputStream.close();
        }

        if (deletePackageFileAfterExtraction) {
            FileUtils.deleteRecursive(packageFile);
        }

        sendBroadcast(new Intent("BROADCAST_EXTRACT_PACKAGE_FINISHED").putExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier));
    }

    /**
     * Takes each event package tar out of the bundle into the directory and expands it there.
     * Returns false when anything fails; the caller reports the failure.
     */
    public boolean extractPackagesBundleToDirectory(File bundleFile, File directory) {
        sendBroadcast(new Intent("BROADCAST_EXTRACT_BUNDLE_STARTED"));
        float bundleLength = Math.max(1, bundleFile.length());

        try {
            TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(bundleFile)));
            try {
                ArchiveEntry entry;
                while ((entry = tarInputStream.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    File packageFile = new File(directory, new File(entry.getName()).getName());
                    writeStreamToFile(tarInputStream, packageFile);
                    extractPackageToDirectory(packageFile, directory, true);

                    Intent progressIntent = new Intent("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO");
                    progressIntent.putExtra("BROADCAST_PARAM_PROGRESS", Math.min(1f, tarInputStream.getBytesRead() / bundleLength));
                    sendBroadcast(progressIntent);
                }
            } finally {
                tarInputStream.close();
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error extracting the packages bundle " + bundleFile, e);
            return false;
        }

        sendBroadcast(new Intent("BROADCAST_EXTRACT_BUNDLE_FINISHED"));
        return true;
    }

    /**
     * The subpackage's config.json, or null when it is missing or unreadable.
     */
    public JSONObject getSubpackageConfiguration(String eventIdentifier, String packageName) {
        File configurationFile = getFile(eventIdentifier, packageName, PACKAGE_CONFIGURATION_FILE);
        if (configurationFile == null) {
            return null;
        }
        try {
            return FileUtils.getJSONObjectFromJSONFile(configurationFile);
        } catch (Exception e) {
            LoggingUtils.logMessage("Error reading configuration of package " + packageName + " for event " + eventIdentifier, e);
            return null;
        }
    }

    /**
     * Null when the subpackage has no such file.
     */
    public File getFile(String eventIdentifier, String packageName, String fileName) {
        File file = new File(getSubpackageDirectory(eventIdentifier, packageName), fileName);
        return file.exists() ? file : null;
    }

    public File getPackageDirectory(String eventIdentifier) {
        return new File(packagesRootDirectory, eventIdentifier);
    }

    public File getSubpackageDirectory(String eventIdentifier, String packageName) {
        return new File(getPackageDirectory(eventIdentifier), packageName);
    }

    /**
     * A downloaded subpackage is extracted here, so it holds "<subpackage>/..." and can be copied
     * over the event's package directory when it is applied.
     */
    public File getSubpackageUpdateDirectory(String eventIdentifier, String packageName) {
        return new File(new File(new File(packagesRootDirectory, "updates"), eventIdentifier), packageName);
    }

    private void writeStreamToFile(InputStream inputStream, File file) throws IOException {
        OutputStream outputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            outputStream.close();
        }
    }

    private void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
}
