/*
 * Binds meeting list rows from a cursor to the list-item layout, and exposes a static bindView so
 * other screens can fill the same row views from an Attendee and a Meeting they already hold. Each
 * row is filled by separate helpers for name, time, location, status and image; each helper looks
 * up its own view and skips it when the layout lacks that id, so layouts with fewer fields can
 * share this code. The image loader must be supplied through setImageLoader before rows are bound,
 * or null is passed on to the image helper.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

public class MeetingsAdapter extends CursorAdapter {
    Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * The cursor starts as whatever the caller passes (null from the list fragment) and
     * autoRequery is off, so new data only arrives when a new cursor is swapped in.
     */
    public MeetingsAdapter(Context context, Cursor c) {
        super(context, c, false);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The isInboxMeeting flag only changes the status text and whether the status background is
     * coloured; the cursor-backed bindView below always passes false.
     */
    public static void bindView(final Context context, View view, Attendee remoteAttendee, Meeting meeting, ImageLoader imageLoader, boolean isInboxMeeting) {
        setAttendeeName(view, remoteAttendee);
        setMeetingTime(view, meeting);
        setMeetingLocation(view, meeting);
        setMeetingStatus(view, meeting, isInboxMeeting);
        setAttendeeImage(imageLoader, view, remoteAttendee);
    }

    private static void setAttendeeName(View view, Attendee remoteAttendee) {
        MegTextView txtRemoteAttendeeFullName = (MegTextView) view.findViewById(R.id.txtRemoteAttendeeFullName);
        if (txtRemoteAttendeeFullName != null) {
            txtRemoteAttendeeFullName.setText(remoteAttendee.getFullName());
        }
    }

    private static void setAttendeeImage(ImageLoader imageLoader, View view, Attendee remoteAttendee) {
        String imageUrl = remoteAttendee.getTableImageUrl();
        NetworkImageView imgVwIcon = (NetworkImageView) view.findViewById(R.id.image);
        if (imgVwIcon != null) {
            // The attendee's initials are passed as the placeholder shown while the image URL
            // loads or when there is none.
            Utils.setupItemImageUrlWithPlaceHolder(imageLoader, imgVwIcon, remoteAttendee.getInitials(), imageUrl, 19);
        }
    }

    private static void setMeetingTime(View view, Meeting meeting) {
        MegTextView txtMeetingTime = (MegTextView) view.findViewById(R.id.txtMeetingTime);
        if (txtMeetingTime != null) {
            long startTime = meeting.getStartDate();
            long endTime = meeting.getEndDate();
            String dateValue = DateTimeUtils.getFormattedDate(view.getContext(), startTime);
            // The date comes from the start time alone, while the time part joins start and end
            // with " - "; for example, start and end formatted as 9:00 and 9:30 give "9:00 -
            // 9:30".
            String timeValue = DateTimeUtils.getFormattedTimeWithoutSeconds(view.getContext(), startTime).concat(" - ").concat(DateTimeUtils.getFormattedTimeWithoutSeconds(view.getContext(), endTime));

            // The localized template takes the date first and the time range second.
            String timeAndDate = String.format(LocalizationManager.getString("meeting_date_and_time"), dateValue, timeValue);
            txtMeetingTime.setText(timeAndDate);
        }
    }

    private static void setMeetingLocation(View view, Meeting meeting) {
        MegTextView txtMeetingLocation = (MegTextView) view.findViewById(R.id.txtMeetingLocation);
        if (txtMeetingLocation != null) {
            String locationValue = meeting.getLocation();
            txtMeetingLocation.setText(locationValue);
        }
    }

    private static void setMeetingStatus(View view, Meeting meeting, boolean isInboxMeeting) {
        MegTextView txtMeetingStatus = (MegTextView) view.findViewById(R.id.txtMeetingStatus);
        if (txtMeetingStatus != null) {

            // The label is made visible on every bind.
            txtMeetingStatus.setVisibility(View.VISIBLE);
            int color = MeetingsManager.getMeetingStatusColor(meeting);
            String text = MeetingsManager.getMeetingStatusText(meeting, isInboxMeeting);

            txtMeetingStatus.setText(text);

            // Inbox rows keep their own background; only meeting-list rows are tinted with the
            // status colour.
            if (isInboxMeeting == false) {
                txtMeetingStatus.setBackgroundColor(color);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        final View view = inflater.inflate(R.layout.list_item_meeting, parent, false);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContentValues contentValues = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
        // The whole row is copied into ContentValues for the attendee, while the meeting reads the
        // cursor directly, so both come from the same row.
        Attendee remoteAttendee = Attendee.attendeeFromContentValues(contentValues);
        Meeting meeting = Meeting.fromCursor(cursor);

        bindView(context, view, remoteAttendee, meeting, imageLoader, false);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
