/*
 * Runs the app's content-update path under Robolectric against package tars written beside the
 * served ones. serveGeneralVersion2 and serveData read a served tar with Packages, raise the
 * version in its config.json (for data also change its SQLite database) and write a new tar. The
 * tests then start an update through a meglink general/update step or checkForContentUpdates and
 * assert on the installed version, the files and the latest toast. onNetwork sets the active
 * network type for the Wi-Fi-only branch, and Packages.settleUntil drives the app until the
 * version changes. Each test deletes its tar in a finally block, and Host.forgetSingletons runs
 * before and after every test so that no singleton state carries over.
 */
package com.meldavo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldavo.Host;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.GeneralConfiguration;
import com.meldavo.packagemanager.PackageManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * meglink general/update: CheckForContentUpdatesTask finds a newer sub-package on the backend,
 * downloads it and MainActivity installs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {

    @Before
    @After
    public void newProcess() throws Exception {
        Host.forgetSingletons();
    }

    @Test
    public void generalUpdateInstallsTheNewerSubpackage() throws Exception {
        // The network is set before launch, so the update check finds Wi-Fi.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        final Event devcon = EventsManager.getInstance().getCurrentEvent();
        File newer = serveGeneralVersion2();
        try {
            host.step("meglink://general/update");
            Packages.settleUntil(host, () -> devcon.getConfiguration("android_general").getVersion() == 2);
        } finally {
            // Deleted in finally, so a failed wait can't leave version 2 served for the tests that
            // follow.
            newer.delete();
        }

        assertEquals(2, devcon.getConfiguration("android_general").getVersion());
        assertEquals("DevCon 2030 Updated", ((GeneralConfiguration) devcon.getConfiguration("android_general")).getDisplayName());
        File installed = PackageManager.getInstance().getSubpackageDirectory("devcon30", "android_general");
        assertTrue(new File(installed, "icon.png").isFile());
        // After the install, neither the _tmp backup of the old directory nor the download
        // directory may remain.
        assertFalse("backup removed", new File(installed + "_tmp").exists());
        assertFalse("download removed", PackageManager.getInstance().getSubpackageUpdateDirectory("devcon30", "android_general").exists());
        assertEquals(LocalizationManager.getString("updates_installed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckBranches() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        Event devcon = EventsManager.getInstance().getCurrentEvent();

        // Nothing newer: the user is told.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        devcon.checkForContentUpdates(host.activity(), true);
        host.settle();
        assertEquals(LocalizationManager.getString("no_updates_found"), ShadowToast.getTextOfLatestToast());

        File newer = serveGeneralVersion2();
        try {
            // On mobile data with "only on Wi-Fi", an automatic check downloads nothing.
            onNetwork(ConnectivityManager.TYPE_MOBILE);
            // On mobile data with false as the second argument, no download happens: the version
            // stays 1 and no update directory is created.
            devcon.checkForContentUpdates(host.activity(), false);
            host.settle();
            assertEquals(1, devcon.getConfiguration("android_general").getVersion());
            assertFalse(PackageManager.getInstance().getSubpackageUpdateDirectory("devcon30", "android_general").exists());

            // A package that breaks off after its config.json: an error, nothing left behind, the
            // installed one stays.
            int configEnd = 512 + (Packages.read(newer).get("android_general/config.json").length + 511) / 512 * 512;
            // The copy keeps exactly one block past configEnd, and the next line fills that block
            // with 'x', so the tar breaks off right after config.json.
            byte[] broken = Arrays.copyOf(Files.readAllBytes(newer.toPath()), configEnd + 512);
            Arrays.fill(broken, configEnd, broken.length, (byte) 'x');
            Files.write(newer.toPath(), broken);
            onNetwork(ConnectivityManager.TYPE_WIFI);
            devcon.checkForContentUpdates(host.activity(), true);
            host.settle();
        } finally {
            newer.delete();
        }
        // Checked after the finally block; the latest toast still reports the failed update.
        assertEquals(LocalizationManager.getString("updates_failed"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, devcon.getConfiguration("android_general").getVersion());
        assertFalse(PackageManager.getInstance().getSubpackageUpdateDirectory("devcon30", "android_general").exists());
        // The installed config.json still holds the old display name.
        assertTrue(new String(Files.readAllBytes(new File(PackageManager.getInstance().getSubpackageDirectory("devcon30", "android_general"), "config.json").toPath()), "UTF-8").contains("\"DevCon 2030\""));
    }

    @Test
    public void dataPackageUpdateReplacesTheDatabaseAndAnUnreadableOneIsUndone() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        final Event devcon = EventsManager.getInstance().getCurrentEvent();
        Map<String, byte[]> entries = Packages.read(new File(Packages.SERVED, "devcon30/android_data.tar"));
        // The original database bytes; both versions below are built from them, so version 3 does
        // not contain version 2's rename.
        byte[] database = entries.get("android_data/database_en.sqlite");
        // The same tar file is rewritten for version 2 and for version 3, and it is deleted in
        // finally.
        File newer = new File(Packages.SERVED, "devcon30/android_data-events-test.tar");
        try {
            // Version 2: a speaker's new name.
            serveData(newer, entries, 2, database, "UPDATE PERSON SET full_name = 'Ada Park-Lee' WHERE uuid = 'per-01'");
            host.step("meglink://general/update");
            Packages.settleUntil(host, () -> devcon.getConfiguration("android_data").getVersion() == 2);
            assertEquals("Ada Park-Lee", personName("per-01"));
            // The news carried over (3 bundled, 2 from the feed) take the place of the new file's same rows.
            assertEquals(5, newsRows());

            // Version 3 can't be read (no VERSION row): version 2 comes back, and the package's
            // version is reset so that the next check fetches it again.
            serveData(newer, entries, 3, database, "DELETE FROM VERSION");
            host.step("meglink://general/update");
            // A version of 0 is the reset that the failed install of version 3 leaves behind.
            Packages.settleUntil(host, () -> devcon.getConfiguration("android_data").getVersion() == 0);
        } finally {
            newer.delete();
        }
        assertEquals(0, devcon.getConfiguration("android_data").getVersion());
        // Version 3 was built from the original database, so this name can only come from version
        // 2 being restored.
        assertEquals("Ada Park-Lee", personName("per-01"));
        File installed = PackageManager.getInstance().getSubpackageDirectory("devcon30", "android_data");
        assertFalse(new File(installed + "_tmp").exists());
        assertFalse(PackageManager.getInstance().getSubpackageUpdateDirectory("devcon30", "android_data").exists());
    }

    private static void serveData(File tar, Map<String, byte[]> entries, int version, byte[] database, String change) throws Exception {
        // SQLiteDatabase needs a file path, so the bytes are first written to a temporary file.
        File copy = File.createTempFile("database", ".sqlite");
        Files.write(copy.toPath(), database);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(change);
        db.close();
        // JSONObject.put returns the same object, so the version is set and the object kept in one
        // expression.
        JSONObject config = new JSONObject(new String(entries.get("android_data/config.json"), "UTF-8")).put("version", version);
        entries.put("android_data/config.json", Packages.utf8(config.toString()));
        // The entries map is shared with the caller and is changed in place, so later calls see
        // these entries.
        entries.put("android_data/database_en.sqlite", Files.readAllBytes(copy.toPath()));
        copy.delete();
        Packages.write(tar, entries);
    }

    private static String personName(String uuid) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.PERSON),
                new String[]{"full_name"}, "uuid = ?", new String[]{uuid}, null)) {
            // Null when no person has this uuid.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static int newsRows() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS),
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Version 2 of devcon30's android_general beside the served one, with a new display name. */
    static File serveGeneralVersion2() throws Exception {
        Map<String, byte[]> entries = Packages.read(new File(Packages.SERVED, "devcon30/android_general.tar"));
        JSONObject config = new JSONObject(new String(entries.get("android_general/config.json"), "UTF-8"));
        config.put("version", 2);
        // The display name lives in the nested "config" object, not at the top level of
        // config.json.
        config.getJSONObject("config").put("display_name", "DevCon 2030 Updated");
        entries.put("android_general/config.json", Packages.utf8(config.toString()));
        return Packages.write(new File(Packages.SERVED, "devcon30/android_general-events-test.tar"), entries);
    }

    static void onNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected and available network of the given type, with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
