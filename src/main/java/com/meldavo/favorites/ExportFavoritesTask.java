/*
 * doInBackground builds the HTML body on the worker thread: it queries the entity's favorites
 * through DBQueriesProvider and looks up each row's note through NotesManager. onPostExecute then
 * receives that string on the UI thread and passes it to Utils.sendEmail, with a subject made of
 * the event's display name and a localized label.
 */
package com.meldavo.favorites;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;

/**
 * Builds an HTML list of the entity's favorites (title, for sessions also date, time and
 * location, and the item's note) and hands it to an email app.
 */
public class ExportFavoritesTask extends AsyncTask<Void, Void, String> {

    private FragmentActivity activity;
    private DatabaseEntityHelper.DatabaseEntityAliases alias;

    public ExportFavoritesTask(FragmentActivity activity, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        this.activity = activity;
        this.alias = alias;
    }

    @Override
    protected String doInBackground(Void... params) {
        StringBuilder body = new StringBuilder();
        Cursor cursor = DBQueriesProvider.getFavoritesQueryForEntity(activity, alias).toCursor(activity);
        if (cursor != null) {
            // Column indexes are looked up once. getColumnIndex returns -1 when the entity's query
            // has no such column, and the checks below then skip the date or the location.
            int startTimeIndex = cursor.getColumnIndex(EntityColumns.START_TIME_EPOCH);
            int locationIndex = cursor.getColumnIndex(EntityColumns.LOCATION_TITLE);
            while (cursor.moveToNext()) {
                // Database text is HTML-encoded so that characters such as < or & in a title
                // cannot break the markup. String.valueOf turns a null title into the text null
                // before encoding.
                body.append("<b>").append(TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))))).append("</b><br/>");
                // A null start time is skipped instead of being formatted.
                if (startTimeIndex != -1 && !cursor.isNull(startTimeIndex)) {
                    long startTime = cursor.getLong(startTimeIndex);
                    body.append(DateTimeUtils.getFormattedDate(activity, startTime)).append(" ")
                            .append(DateTimeUtils.getFormattedTimeWithoutSeconds(activity, startTime)).append("<br/>");
                }
                if (locationIndex != -1 && !TextUtils.isEmpty(cursor.getString(locationIndex))) {
                    body.append(TextUtils.htmlEncode(cursor.getString(locationIndex))).append("<br/>");
                }
                Note note = NotesManager.getInstance(activity).getNoteForItem(alias, cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)));
                if (note != null && !TextUtils.isEmpty(note.getBody())) {
                    body.append("<i>").append(TextUtils.htmlEncode(note.getBody())).append("</i><br/>");
                }
                body.append("<br/>");
            }
            // An empty or null cursor yields an empty body, and the email is still offered.
            cursor.close();
        }
        return body.toString();
    }

    @Override
    protected void onPostExecute(String body) {
        // The activity may have finished while the query ran, and in that case no email is opened.
        if (!activity.isFinishing()) {
            String subject = CurrentEventConfigurationProvider.getEventDisplayName() + " " + LocalizationManager.getString("menu_section_your_event_favorites");
            Utils.sendEmail(activity, null, subject, body);
        }
    }
}
