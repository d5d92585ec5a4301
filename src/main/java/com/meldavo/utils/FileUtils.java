/*
 * Small file helpers for copying an asset or a folder tree, deleting a tree, reading a JSON file
 * and listing a directory. The copy methods share copyStream, which streams through an 8 KB buffer
 * and closes both streams when it ends, even after an error.
 */
package com.meldavo.utils;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Copies the asset into the directory under the asset's file name and returns the copy.
     */
    public static File copyAsset(Context context, String assetPath, File directory) throws IOException {
        // Only the last name of the asset path is kept, e.g. "data/events.json" becomes
        // directory/events.json, overwriting any file already there.
        File file = new File(directory, new File(assetPath).getName());
        copyStream(context.getAssets().open(assetPath), new FileOutputStream(file));
        return file;
    }

    /**
     * Copies the source folder's contents into the target folder, creating it and overwriting
     * files of the same name. Returns false when anything fails.
     */
    public static boolean copyFolder(File source, File target) {
        try {
            if (source.isDirectory()) {
                if (!target.exists() && !target.mkdirs()) {
                    return false;
                }
                for (String child : source.list()) {
                    // Recursion stops at the first failure and leaves what was already copied in
                    // place.
                    if (!copyFolder(new File(source, child), new File(target, child))) {
                        return false;
                    }
                }
            } else {
                // A plain file overwrites its target; inside a tree, the directory branch above
                // has already created the parent.
                copyStream(new FileInputStream(source), new FileOutputStream(target));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                // Children go first, since File.delete removes only empty directories; the results
                // of the deletes are not checked.
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    public static JSONObject getJSONObjectFromJSONFile(File file) throws IOException, JSONException {
        InputStream inputStream = new FileInputStream(file);
        // The buffer is sized from the file length, and the loop repeats because one read may
        // return fewer bytes than asked for.
        byte[] buffer = new byte[(int) file.length()];
        try {
            int offset = 0;
            int read;
            while (offset < buffer.length && (read = inputStream.read(buffer, offset, buffer.length - offset)) != -1) {
                offset += read;
            }
        } finally {
            inputStream.close();
        }
        // The bytes are decoded as UTF-8 before parsing.
        return JSONObjectInstrumentation.init(new String(buffer, "UTF-8"));
    }

    /**
     * The names of the entries in the directory; empty when it does not exist.
     */
    public static ArrayList<String> getListOfFilesInDirectory(String path) {
        ArrayList<String> fileNames = new ArrayList<String>();
        // File.list returns null when the path is not a directory or cannot be read, which yields
        // the empty list.
        String[] names = new File(path).list();
        if (names != null) {
            for (String name : names) {
                fileNames.add(name);
            }
        }
        return fileNames;
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }
}
