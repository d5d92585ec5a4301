/*
 * Renders one session's timing section from the first row of the adapter's cursor, and for KM
 * events it also offers other occurrences of the same recurring session. getView copies that row
 * into the shared contentValues field and then fills either the plain time and duration views or
 * the KM date, time and "more" links. configureKMMore stores the inherited uuid,
 * recurringSessionId and startTimeEpoch in fields, and onClick reuses them later to requery the
 * sibling sessions, so a click only works after a KM getView has run. Picking a session in the
 * dialog opens it through FragmentLauncher.
 */
package com.meldavo.detailview.sections;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The click listener is only attached to the time and date containers by configureKMMore, and only
 * when more than one sibling row exists.
 */
public class SessionInfoSectionAdapter extends MegCursorAdapter implements View.OnClickListener {

    Context context;
    String meglink;
    int layoutId;

    /**
     * Holds the current row for all configure methods; it is refilled on each getView, so the
     * helpers must run after the copy.
     */
    private ContentValues contentValues = new ContentValues();

    /**
     * Both fields are set by configureKMMore and read in onClick, which must repeat the same
     * sibling queries.
     */
    private String recurringSessionId;
    private String startTimeEpoch;

    public SessionInfoSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        this.context = context;
        layoutId = layout;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        // A section always shows at most one item, whatever the cursor's row count, because only
        // the first row is rendered.
        return cursor != null && cursor.getCount() > 0 ? 1 : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is reused when given, so it may still show text or visibility set by an earlier
        // row.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }

        Cursor cursor = getCursor();
        // Nothing is filled when the cursor is missing, closed or empty, and the inflated layout
        // is returned as is.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

            // KM events show date and time separately, with links to recurring sessions.
            if (EventsManager.getInstance().isKMApp()) {
                configureKMSessionDetails(convertView);
            } else {
                configureSessionDetails(convertView);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Cursor cursor;

        // The time container lists siblings at a different time and the date container lists
        // siblings on a different day; any other view is ignored.
        if (viewId == R.id.time_container) {
            cursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentTime(uuid, recurringSessionId, startTimeEpoch).toCursor(context);
        } else if (viewId == R.id.date_container) {
            cursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentDay(uuid, recurringSessionId, startTimeEpoch).toCursor(context);
        } else {
            return;
        }

        List<ContentValues> sessions = cursorToList(cursor);
        cursor.close();

        ArrayAdapter<ContentValues> adapter = createArrayAdapter(sessions);
        AlertDialog dialog = createAlertDialog(adapter);

        // The context is cast to FragmentActivity, so this adapter needs an activity context, and
        // the dialog is not shown while that activity is finishing.
        if (dialog != null && !dialog.isShowing() && context != null && !((FragmentActivity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the start–end clock range and, except in the Globit app, the length of the session;
     * each view stays at its layout visibility when its data is missing.
     */
    private void configureSessionDetails(View view) {
        String startTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
        String endTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);

        TextView timeTextView = (TextView) view.findViewById(R.id.time);
        if (timeTextView != null && !TextUtils.isEmpty(startTimeEpoch) && !TextUtils.isEmpty(endTimeEpoch)) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(LocalizationManager.getString("meg_time") + ": " +
                    getClockString(startTimeEpoch, endTimeEpoch));
        }

        TextView durationTextView = (TextView) view.findViewById(R.id.duration);
        if (durationTextView != null && !EventsManager.getInstance().isGlobitApp()) {
            if (!TextUtils.isEmpty(startTimeEpoch) && !TextUtils.isEmpty(endTimeEpoch)) {
                // Both epochs must parse as longs, or a NumberFormatException is thrown; for
                // example start 1000 and end 4600 give a duration of 3600 passed to DateTimeUtils.
                long duration = Long.parseLong(endTimeEpoch) - Long.parseLong(startTimeEpoch);
                String daysString = DateTimeUtils.getDurationInDaysHoursMinutes(duration);
                if (daysString != null) {
                    durationTextView.setVisibility(View.VISIBLE);
                    durationTextView.setText(LocalizationManager.getString("duration") + ": " + daysString);
                }
            }
        }
    }

    /**
     * The date needs only the start time, while the time range needs both start and end;
     * configureKMMore runs even when neither is shown.
     */
    private void configureKMSessionDetails(View view) {
        TextView dateTxt = (TextView) view.findViewById(R.id.date);
        TextView timeTxt = (TextView) view.findViewById(R.id.time);

        if (contentValues != null) {
            String startTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
            String endTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);

            if (dateTxt != null && !TextUtils.isEmpty(startTimeEpoch)) {
                String dateText = DateTimeUtils
                        .getWeekdayAndMediumFormattedDate(context,
                                Long.valueOf(startTimeEpoch));
                dateTxt.setText(dateText);
                dateTxt.setVisibility(View.VISIBLE);
            }

            if (timeTxt != null && !TextUtils.isEmpty(startTimeEpoch)
                    && !TextUtils.isEmpty(endTimeEpoch)) {
                String timeText = getClockString(startTimeEpoch, endTimeEpoch);
                timeTxt.setText(timeText);
                timeTxt.setVisibility(View.VISIBLE);
            }
        }

        configureKMMore(view);
    }

    private void configureKMMore(View view) {
        // This assigns the inherited uuid field that onClick later passes to the sibling queries.
        uuid = contentValues.getAsString(EntityColumns.UUID);

        String startTime = contentValues.getAsString(EntityColumns.START_TIME_EPOCH);
        if (!TextUtils.isEmpty(startTime)) {
            // Integer division by 1000 drops the remainder, so a stored value of 90500 becomes
            // "90"; the same value is sent to the queries here and in onClick.
            startTimeEpoch = String.valueOf(contentValues.getAsLong(EntityColumns.START_TIME_EPOCH) / 1000);
            recurringSessionId = contentValues.getAsString(EntityColumns.RECURRING_SESSION);

            Cursor differentTimeCursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentTime(uuid, recurringSessionId, startTimeEpoch).toCursor(context);
            Cursor differentDayCursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentDay(uuid, recurringSessionId, startTimeEpoch).toCursor(context);

            // A "more" link appears only when the query returns more than one row, and the
            // container gets this click listener only if its label view exists.
            if (differentTimeCursor.getCount() > 1) {
                TextView timeMoreTxt = (TextView) view.findViewById(R.id.time_more);
                if (timeMoreTxt != null) {
                    timeMoreTxt.setText(LocalizationManager.getString("more_locations"));
                    timeMoreTxt.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    timeMoreTxt.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.time_container).setOnClickListener(this);
                }
            }

            if (differentDayCursor.getCount() > 1) {
                TextView dateMoreTxt = (TextView) view.findViewById(R.id.date_more);
                if (dateMoreTxt != null) {
                    dateMoreTxt.setText(LocalizationManager.getString("more_locations"));
                    dateMoreTxt.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    dateMoreTxt.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.date_container).setOnClickListener(this);
                }
            }

            // Both cursors are used only for their counts and are closed here; onClick runs the
            // queries again to get the rows.
            differentTimeCursor.close();
            differentDayCursor.close();
        }
    }

    private String getClockString(String startTimeEpoch, String endTimeEpoch) {
        Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeEpoch);
        Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeEpoch);

        String format;
        // The pattern follows the device's 12/24-hour setting, and both ends of the range use the
        // same pattern.
        if (DateTimeUtils.is12HoursFormat(context)) {
            format = "hh:mm a";
        } else {
            format = "kk:mm";
        }

        return DateFormat.format(format, startTime) + " - " + DateFormat.format(format, endTime);
    }

    /**
     * The do-while copies the current row before it calls moveToNext, so the cursor must have at
     * least one row.
     */
    private List<ContentValues> cursorToList(@NonNull Cursor sessionCursor) {
        List<ContentValues> sessions = new ArrayList<>();

        sessionCursor.moveToFirst();
        do {
            ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(sessionCursor, cv);
            sessions.add(cv);
        } while (sessionCursor.moveToNext());

        return sessions;
    }

    private ArrayAdapter<ContentValues> createArrayAdapter(List<ContentValues> sessions) {
        // The base adapter would show each ContentValues through its string form, so getView
        // overrides the text with the session's date and time.
        return new ArrayAdapter<ContentValues>(context, R.layout.km_simple_list_item, R.id.text_view, sessions) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ContentValues session = getItem(position);

                // dateTimeText is the string containing the date and time for the current session
                long startTimeEpoch = session.getAsLong(EntityColumns.START_TIME_EPOCH);
                String dateTimeText = DateTimeUtils.getWeekdayAndMediumFormattedDate(context, startTimeEpoch);
                dateTimeText += " - ";
                dateTimeText += DateTimeUtils.getFormattedTimeWithoutSeconds(context, startTimeEpoch);

                TextView textView = (TextView) view.findViewById(R.id.text_view);
                textView.setText(dateTimeText);

                return view;
            }
        };
    }

    private AlertDialog createAlertDialog(final ArrayAdapter<ContentValues> arrayAdapter) {
        return new AlertDialog.Builder(context)
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen row's UUID is built into a sessions meglink, so the detail
                        // view of that session is opened.
                        String uuid = arrayAdapter.getItem(which).getAsString(EntityColumns.UUID);
                        FragmentLauncher.handleMeglink((FragmentActivity) context, null, "meglink://sessions/" + uuid, 0, null);
                    }
                })
                .create();
    }

}
