/*
 * Draws one day's sessions as a grid: a header row plus blocks placed at exact offsets in a
 * RelativeLayout. onCreateView loads the distinct session days into the spinner, picks the
 * starting day and calls showDay. Later picks go through onItemSelected, which also stores the day
 * on the current event. showDay reads one cursor twice: the first pass gives each session a column
 * and finds the first and last hour, and the second places a block per session. sessionColumns
 * carries each session's column from the first pass to the second, in cursor order. Each block's
 * tag holds the session uuid that onClick opens.
 */
package com.meldavo.listview;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The landscape timetable of one session day: a column per track (or per location, when the
 * event shows locations along the top), the hours down the side, and each session as a block
 * from its start to its end time. A day spinner switches the day; a block opens the session.
 */
public class SessionsTimetableFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Sizes are in dp; showDay converts them to pixels for the current screen.
     */
    private static final int COLUMN_WIDTH_DP = 160;
    private static final int TIME_COLUMN_WIDTH_DP = 56;
    private static final int HOUR_HEIGHT_DP = 80;
    private static final int HEADER_HEIGHT_DP = 40;

    /**
     * Null or empty shows the sessions of every track.
     */
    private String tracksQuery;
    /**
     * The spinner adapter is built on this same list, so loadDays clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<DateSpinnerItem> days = new ArrayList<DateSpinnerItem>();
    private LinearLayout headerLayout;
    private RelativeLayout gridLayout;

    public static SessionsTimetableFragment newInstance() {
        return new SessionsTimetableFragment();
    }

    /**
     * Only sessions whose track uuid column contains this text are shown.
     */
    public void setTracksQuery(String tracksQuery) {
        this.tracksQuery = tracksQuery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sessions_timetable_fragment, container, false);
        headerLayout = (LinearLayout) view.findViewById(R.id.timetable_header);
        gridLayout = (RelativeLayout) view.findViewById(R.id.timetable_grid);

        // loadDays runs before the adapter is made, so the spinner starts with the full list of
        // days.
        loadDays();
        Spinner daySpinner = (Spinner) view.findViewById(R.id.timetable_day_spinner);
        daySpinner.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        ArrayAdapter<DateSpinnerItem> dayAdapter = new ArrayAdapter<DateSpinnerItem>(getActivity(),
                android.R.layout.simple_spinner_item, days);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(dayAdapter);
        // With no session days nothing is drawn and the grid stays empty.
        if (days.size() > 0) {
            // showDay is called directly, so the chosen day is drawn as soon as the view exists;
            // the listener is attached only after the selection is set.
            daySpinner.setSelection(getInitialDayPosition(), false);
            showDay(days.get(daySpinner.getSelectedItemPosition()).getMillis());
        }
        daySpinner.setOnItemSelectedListener(this);
        return view;
    }

    /**
     * One entry per distinct session start day, in ascending order.
     */
    private void loadDays() {
        days.clear();
        // The distinct projection gives one row per start day, and each value is parsed as a long
        // of epoch milliseconds.
        Cursor cursor = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION),
                new String[]{"distinct " + EntityColumns.SESSION.START_DAY_EPOCH},
                DBQueriesProvider.getAccessQuery(getActivity(), DatabaseEntityAliases.SESSION, EntityColumns.SESSION.START_DAY_EPOCH + " is not null"),
                null, EntityColumns.SESSION.START_DAY_EPOCH + " asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                days.add(new DateSpinnerItem(getActivity(), Long.parseLong(cursor.getString(0)), null));
            }
            cursor.close();
        }
    }

    /**
     * Today while the event runs, otherwise the day chosen last in the session list.
     */
    private int getInitialDayPosition() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        long today = DateTimeUtils.getStartOfDayInMillis();
        long selectedDay = currentEvent != null ? currentEvent.getSelectedDay(getActivity()) : 0;
        // The default is 0, the first day, when neither today nor the stored day matches, for
        // example with no current event, where selectedDay is 0.
        int position = 0;
        for (int i = 0; i < days.size(); i++) {
            long day = days.get(i).getMillis();
            // An exact match with the start of today wins at once.
            if (day == today) {
                return i;
            }
            // Otherwise the stored day matches when it falls in the 24 hour window from a day's
            // start, and the last such day is kept. Example: with days D and D+1 day, a
            // selectedDay of D+1 day+3h gives position 1.
            if (selectedDay >= day && selectedDay < day + 24L * 60 * 60 * 1000) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Storing the day on the event lets the next visit start on it through
        // getInitialDayPosition.
        long dayMillis = days.get(position).getMillis();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            currentEvent.setSelectedDay(dayMillis);
        }
        showDay(dayMillis);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The main sessions (not sub-sessions) that start on the day, ordered by start time.
     */
    private Cursor getSessionsForDay(long dayMillis) {
        // The end is the next calendar day in the default time zone, so the window runs from
        // dayMillis up to, but not including, the next day's start.
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.setTimeInMillis(dayMillis);
        endOfDay.add(Calendar.DAY_OF_MONTH, 1);
        // Only sessions with no parent are drawn.
        String where = EntityColumns.SESSION.START_TIME_EPOCH + " >= ? and " + EntityColumns.SESSION.START_TIME_EPOCH + " < ? and "
                + EntityColumns.SESSION.PARENT + " is null";
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(dayMillis));
        args.add(String.valueOf(endOfDay.getTimeInMillis()));
        // The track filter is a substring match: tracksQuery "abc" becomes like '%abc%', so any
        // TRACK_UUID text containing it passes.
        if (!TextUtils.isEmpty(tracksQuery)) {
            where += " and " + EntityColumns.SESSION.TRACK_UUID + " like ?";
            args.add("%" + tracksQuery + "%");
        }
        where = DBQueriesProvider.getAccessQuery(getActivity(), DatabaseEntityAliases.SESSION, where);
        // The null projection returns all columns, since showDay reads the title, uuid, times,
        // track and location; the cast orders start times numerically even when they are stored as
        // text.
        return getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION), null,
                where, args.toArray(new String[args.size()]), "cast(" + EntityColumns.SESSION.START_TIME_EPOCH + " as integer) asc");
    }

    /**
     * The track columns: uuid, title and color of every track, in track order.
     */
    private ArrayList<String[]> getTracks() {
        // Each entry is {uuid, title, color}, the indexes showDay reads as track[0], track[1] and
        // track[2].
        ArrayList<String[]> tracks = new ArrayList<String[]>();
        Cursor cursor = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.TRACK),
                new String[]{EntityColumns.TRACK.UUID, EntityColumns.TRACK.TITLE, EntityColumns.TRACK.COLOR},
                DBQueriesProvider.getAccessQuery(getActivity(), DatabaseEntityAliases.TRACK, null), null,
                EntityColumns.TRACK.TRACK_ORDER + " asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                tracks.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
        }
        return tracks;
    }

    private void showDay(long dayMillis) {
        // Both layouts are emptied first, so switching days replaces the grid instead of adding to
        // it.
        headerLayout.removeAllViews();
        gridLayout.removeAllViews();

        Cursor cursor = getSessionsForDay(dayMillis);
        if (cursor == null) {
            return;
        }
        boolean byLocation = CurrentEventConfigurationProvider.isSessionsTimetableLocationDisplayedHorizontallyEnabled();
        // Tracks are loaded only when columns are by track; by location they are not needed.
        ArrayList<String[]> tracks = byLocation ? null : getTracks();

        // First pass: the columns in use and the hours the day spans.
        ArrayList<String> columnTitles = new ArrayList<String>();
        ArrayList<String> columnColors = new ArrayList<String>();
        ArrayList<Integer> sessionColumns = new ArrayList<Integer>();
        // These start at the extremes so the first session sets both; with no sessions they stay
        // 24 and 0, and no hour rows are drawn.
        int firstHour = 24;
        int lastHour = 0;
        while (cursor.moveToNext()) {
            String key;
            String color = null;
            if (byLocation) {
                key = getString(cursor, EntityColumns.SESSION.LOCATION_TITLE);
            } else {
                // A session whose track uuids match no track lands in the column titled "" with no
                // color; so does a match on a track without a title.
                key = "";
                String sessionTracks = getString(cursor, EntityColumns.SESSION.TRACK_UUID);
                for (String[] track : tracks) {
                    // The first track in track order whose uuid occurs inside the session's
                    // TRACK_UUID text decides the column; empty uuids are skipped because every
                    // string contains "".
                    if (!TextUtils.isEmpty(track[0]) && sessionTracks.contains(track[0])) {
                        key = track[1] == null ? "" : track[1];
                        color = track[2];
                        break;
                    }
                }
            }
            // Columns appear in order of first use, with the color of the session that opened
            // them; sessionColumns records each session's column index.
            if (!columnTitles.contains(key)) {
                columnTitles.add(key);
                columnColors.add(color);
            }
            sessionColumns.add(columnTitles.indexOf(key));

            Calendar start = DateTimeUtils.parseDatabaseTimeToCalendar(getString(cursor, EntityColumns.SESSION.START_TIME_EPOCH));
            Calendar end = getEndTime(cursor, start);
            firstHour = Math.min(firstHour, start.get(Calendar.HOUR_OF_DAY));
            // A session ending on a later day stretches the grid to midnight. Otherwise the hour
            // after the end hour is included: an end of 16:45 gives lastHour 17, and an end of
            // 17:00 gives 18.
            lastHour = Math.max(lastHour, end.get(Calendar.DAY_OF_YEAR) != start.get(Calendar.DAY_OF_YEAR) ? 24 : end.get(Calendar.HOUR_OF_DAY) + 1);
        }
        // By location, columns are sorted by title and each stored index is remapped to its place
        // in the sorted list. Example: first-use order [B, A] becomes [A, B], so index 0 becomes
        // 1. columnColors is not remapped, since colors are not read in this mode.
        if (byLocation) {
            ArrayList<String> sortedTitles = new ArrayList<String>(columnTitles);
            Collections.sort(sortedTitles);
            for (int i = 0; i < sessionColumns.size(); i++) {
                sessionColumns.set(i, sortedTitles.indexOf(columnTitles.get(sessionColumns.get(i))));
            }
            columnTitles = sortedTitles;
        }

        int columnWidth = Utils.dpToPx(COLUMN_WIDTH_DP, getActivity());
        int timeColumnWidth = Utils.dpToPx(TIME_COLUMN_WIDTH_DP, getActivity());
        int hourHeight = Utils.dpToPx(HOUR_HEIGHT_DP, getActivity());
        int primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();

        // The empty first cell sits over the time column, so the header cells line up with grid
        // columns of the same widths.
        addHeaderCell("", timeColumnWidth, primaryColor);
        for (String title : columnTitles) {
            addHeaderCell(title, columnWidth, primaryColor);
        }

        // In the event's time zone, like the session times.
        Calendar gridStart = DateTimeUtils.parseDatabaseTimeToCalendar(dayMillis);
        // gridStart is the day at firstHour:00, the top edge of the grid from which block offsets
        // are measured.
        gridStart.set(Calendar.HOUR_OF_DAY, firstHour);
        gridStart.set(Calendar.MINUTE, 0);
        gridStart.set(Calendar.SECOND, 0);
        gridStart.set(Calendar.MILLISECOND, 0);
        for (int hour = firstHour; hour < lastHour; hour++) {
            // Each row works on a clone, so gridStart keeps its value for the second pass.
            Calendar hourCalendar = (Calendar) gridStart.clone();
            hourCalendar.set(Calendar.HOUR_OF_DAY, hour);
            TextView hourView = new TextView(getActivity());
            hourView.setText(DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(getActivity()), hourCalendar));
            hourView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(timeColumnWidth, hourHeight);
            // The row for hour h sits (h - firstHour) rows down; with firstHour 9, the 11 o'clock
            // row is 2 * hourHeight from the top.
            params.topMargin = (hour - firstHour) * hourHeight;
            gridLayout.addView(hourView, params);
        }

        // Second pass: one block per session, placed by column and time.
        cursor.moveToPosition(-1);
        // The cursor is rewound first, and index walks sessionColumns in the same cursor order the
        // first pass used.
        int index = 0;
        while (cursor.moveToNext()) {
            Calendar start = DateTimeUtils.parseDatabaseTimeToCalendar(getString(cursor, EntityColumns.SESSION.START_TIME_EPOCH));
            Calendar end = getEndTime(cursor, start);
            // Minutes from the grid top set a block's top edge, and the duration sets its height.
            // A duration under 15 minutes, including a missing end, is drawn as 15. Example: with
            // firstHour 9, a 10:30 to 11:15 session gets minutesFromTop 90 and durationMinutes 45.
            long minutesFromTop = (start.getTimeInMillis() - gridStart.getTimeInMillis()) / 60000;
            long durationMinutes = Math.max(15, (end.getTimeInMillis() - start.getTimeInMillis()) / 60000);
            int column = sessionColumns.get(index++);

            TextView sessionView = new TextView(getActivity());
            String time = DateFormat.format(DateTimeUtils.getSessionTimePattern(getActivity()), start).toString();
            sessionView.setText(time + "\n" + getString(cursor, EntityColumns.SESSION.TITLE));
            sessionView.setPadding(8, 4, 8, 4);
            String color = byLocation ? null : columnColors.get(column);
            // Track colors are parsed as decimal integers; blocks without one are light gray, and
            // the text color is chosen to contrast with the background.
            int background = TextUtils.isEmpty(color) ? Color.LTGRAY : Integer.parseInt(color);
            sessionView.setBackgroundColor(background);
            sessionView.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(background));
            // onClick turns this uuid tag into the session meglink.
            sessionView.setTag(getString(cursor, EntityColumns.SESSION.UUID));
            sessionView.setOnClickListener(this);

            // Width and height lose 4 px and the margins add 2 px, leaving a 2 px gap on each
            // side. Continuing the example, top is 1.5 * hourHeight + 2, height is 0.75 *
            // hourHeight - 4, and left is timeColumnWidth + column * columnWidth + 2.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth - 4,
                    (int) (durationMinutes * hourHeight / 60) - 4);
            params.leftMargin = timeColumnWidth + column * columnWidth + 2;
            params.topMargin = (int) (minutesFromTop * hourHeight / 60) + 2;
            gridLayout.addView(sessionView, params);
        }
        cursor.close();
    }

    private void addHeaderCell(String title, int width, int backgroundColor) {
        TextView headerView = new TextView(getActivity());
        headerView.setText(title);
        headerView.setGravity(Gravity.CENTER);
        headerView.setSingleLine(true);
        headerView.setBackgroundColor(backgroundColor);
        headerView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
        headerLayout.addView(headerView, new LinearLayout.LayoutParams(width, Utils.dpToPx(HEADER_HEIGHT_DP, getActivity())));
    }

    /**
     * A session without an end time lasts until its start, drawn with the shortest block.
     */
    private Calendar getEndTime(Cursor cursor, Calendar start) {
        // getString turns a missing column or a null value into "", which counts as no end time
        // here.
        String endTimeEpoch = getString(cursor, EntityColumns.SESSION.END_TIME_EPOCH);
        return TextUtils.isEmpty(endTimeEpoch) ? start : DateTimeUtils.parseDatabaseTimeToCalendar(endTimeEpoch);
    }

    /**
     * Returns "" rather than null, both when the column is absent and when its value is null, so
     * callers can call string methods on the result.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        String value = index >= 0 ? cursor.getString(index) : null;
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        String meglink = "meglink://" + DatabaseEntityAliases.SESSION.name() + "/" + v.getTag();
        BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(),
                DetailViewWithSectionsFragment.getInstance(meglink), meglink);
    }
}
