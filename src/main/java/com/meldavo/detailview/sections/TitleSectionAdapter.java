/*
 * Renders the title section for one entity row: a track badge, the title views and, for sessions,
 * the start date. getView inflates a fresh layout on every call, copies the cursor's first row and
 * hands it to each configure step. The text comes either from the columns in from, matched to the
 * view ids in to, or from a single override given through setTitle, which takes effect on the next
 * getView. The track badge's colour and label come from a separate query for the row's track.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.widget.TextRotated;

import java.util.Calendar;

public class TitleSectionAdapter extends MegCursorAdapter {

    Context context;
    int layout;
    /**
     * from[i] names the column for the view id to[i]; configureTitle loops over to.length, so from
     * must be at least as long.
     */
    private String[] from;
    private int[] to;
    private String title;

    public TitleSectionAdapter(Context context, int layout, Cursor c,
                               String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        return cursor != null && cursor.getCount() > 0 ? 1 : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call returns a new view with no state left from earlier
        // rows.
        View view = inflater.inflate(layout, null);

        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

            configureTrack(view, contentValues);
            configureTitle(view, contentValues, title);

            // The entity name is compared case-insensitively with the SESSION alias, so the date
            // row is filled only for sessions.
            if (sectionEntity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
                configureSessionDetails(view, contentValues);
            }
        }

        return view;
    }

    private void configureTitle(View view, ContentValues contentValues, String title) {
        for (int i = 0; i < to.length; i++) {
            TextView titleTextView = (TextView) view.findViewById(to[i]);
            if (titleTextView == null) {
                continue;
            }

            String newTitle;
            // A non-empty override title is written to every mapped view, while a column value is
            // used only for its own view.
            if (TextUtils.isEmpty(title)) {
                newTitle = contentValues.getAsString(from[i]);
            } else {
                newTitle = title;
            }

            if (!TextUtils.isEmpty(newTitle)) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(newTitle);
            }
        }
    }

    private void configureTrack(View view, ContentValues contentValues) {
        View trackView = view.findViewById(R.id.track);
        // The layout must use a TextRotated for R.id.track, because it is cast to one below.
        if (null != trackView) {

            String trackUuid = contentValues.getAsString(EntityColumns.TRACK_UUID);
            Cursor cursor = DBQueriesProvider.getFirstRowQueryForEntity(mContext, DatabaseEntityHelper.DatabaseEntityAliases.TRACK,
                    EntityColumns.UUID, trackUuid, true).toCursor(mContext);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(cursor, cv);

                    String trackColor = cv.getAsString(EntityColumns.TRACK.COLOR);
                    String shortTitle = cv.getAsString(EntityColumns.TRACK.SHORT_TITLE);

                    if (!TextUtils.isEmpty(trackColor)) {
                        trackView.setVisibility(View.VISIBLE);
                        // The stored colour must be a decimal integer string; a non-numeric value
                        // throws NumberFormatException.
                        trackView.setBackgroundColor(Integer.parseInt(trackColor));

                        String s = !TextUtils.isEmpty(shortTitle) ? shortTitle : "";

                        int color = ColorUtils.getMatchingForegroundColorForBackgroundColor(trackColor);
                        // KM apps always draw the label in white, overriding the contrast colour
                        // worked out from the background.
                        if (EventsManager.getInstance().isKMApp()) {
                            color = mContext.getResources().getColor(android.R.color.white);
                        }

                        ((TextRotated) trackView).setText(s, color);
                    }
                }
            }
            // The cursor is closed whether or not a track row was found.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void configureSessionDetails(View view, ContentValues contentValues) {
        String startTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);

        TextView dateTextView = (TextView) view.findViewById(R.id.date);
        // The date view stays at its layout visibility when the session has no start time.
        if (dateTextView != null && !TextUtils.isEmpty(startTimeEpoch)) {
            Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeEpoch);
            dateTextView.setVisibility(View.VISIBLE);
            dateTextView.setText(DateTimeUtils.getFormattedDate(context, startTime.getTimeInMillis()));
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
