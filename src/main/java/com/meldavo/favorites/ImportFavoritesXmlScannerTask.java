/*
 * Turns a scanned string into booth and session favorites. In the background the string is fetched
 * first if it is an address. It is then parsed, and each external id found is matched against the
 * database, which fills the two uuid lists. On the UI thread a confirmation dialog shows how many
 * were found. Clicking it stars them all and creates reminders for the sessions when reminders are
 * enabled. The lists are written only in doInBackground and read only after it has finished, so
 * the two threads never touch them at the same time.
 */
package com.meldavo.favorites;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.logging.LoggingUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;

/**
 * Imports a favorites list in the XML that ExportFavoritesXml writes (booths as kundennummer,
 * sessions as Veranstaltung, both by external id). The scanned string is either that XML or an
 * http(s) address serving it. After the user confirms, the matching booths and sessions are
 * starred.
 */
public class ImportFavoritesXmlScannerTask extends AsyncTask<String, Void, Boolean> {

    private FragmentActivity activity;
    /**
     * Each match adds one uuid. An external id that matches several rows adds all of them, and an
     * id that appears twice in the XML adds its uuids twice.
     */
    private ArrayList<String> boothUuids = new ArrayList<String>();
    private ArrayList<String> sessionUuids = new ArrayList<String>();

    public ImportFavoritesXmlScannerTask(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Trimmed so that whitespace around the scanned code does not hide the prefix. Any
            // string beginning with "http", "https" included, is treated as an address.
            String xml = params[0].trim();
            if (xml.startsWith("http")) {
                InputStream inputStream = new URL(xml).openStream();
                try {
                    // The delimiter "\\A" matches only at the start of input, so next() returns
                    // the whole stream as one token. An empty response throws, which the catch
                    // below turns into false.
                    xml = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
                } finally {
                    inputStream.close();
                }
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Holds the name of the innermost open element and is cleared at every end tag. Text
            // that follows a closing tag, such as whitespace between elements, is therefore never
            // read as an id.
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("kundennummer")) {
                        addUuidForExternalId(DatabaseEntityAliases.BOOTH, parser.getText().trim(), boothUuids);
                    } else if (tag.equals("Veranstaltung")) {
                        addUuidForExternalId(DatabaseEntityAliases.SESSION, parser.getText().trim(), sessionUuids);
                    }
                }
            }
            // True even when nothing matched, so the dialog can appear with both counts at zero.
            return true;
        } catch (Exception e) {
            // Network, parse and query errors all end here. The dialog is not shown, even if some
            // uuids were already collected.
            LoggingUtils.logMessage("Error importing favorites xml", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean parsed) {
        // Skipped when the activity is closing, because the dialog cannot be attached to an
        // activity that is finishing.
        if (parsed && !activity.isFinishing()) {
            new MegDialogManager(activity).showXmlImportDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button index is not checked, so any button wired to this listener starts
                    // the import.
                    importFavorites();
                }
            }, boothUuids.size(), sessionUuids.size());
        }
    }

    private void importFavorites() {
        FavoritesManager favoritesManager = FavoritesManager.getInstance(activity);
        SessionReminderManager sessionReminderManager = SessionReminderManager.getInstance(activity);
        for (String uuid : boothUuids) {
            favoritesManager.addItemToFavorites(DatabaseEntityAliases.BOOTH, uuid);
        }
        for (String uuid : sessionUuids) {
            favoritesManager.addItemToFavorites(DatabaseEntityAliases.SESSION, uuid);
            if (sessionReminderManager.isSessionRemindersEnabled()) {
                sessionReminderManager.createSessionReminder(uuid);
            }
        }
        // Sent once after all items are added, not once per item.
        favoritesManager.sendItemFavoriteStateChangedBroadcast(activity);
    }

    private void addUuidForExternalId(DatabaseEntityAliases alias, String externalId, ArrayList<String> uuids) {
        // Looks up the uuids of the alias's rows whose external id equals the text, passed as a
        // bound argument. A null cursor adds nothing.
        Cursor cursor = activity.getContentResolver().query(DatabaseUtils.getContentUri(alias), new String[]{EntityColumns.UUID},
                EntityColumns.EXTERNAL_ID + "=?", new String[]{externalId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uuids.add(cursor.getString(0));
            }
            cursor.close();
        }
    }
}
