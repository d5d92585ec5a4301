/*
 * Represents one inbox message backed by a database row, adding networking fields to
 * GenericMessage: remote participant, direction, delivery state, related entity and meeting
 * identifiers and status. initFromCursor reads these columns after the superclass fields, then
 * copies the whole row into ContentValues to build the attached Meeting (only for type 2) and the
 * remote Attendee. toContentValues writes the same columns back, merged over the superclass
 * values.
 */
package com.meldavo.nativenetworking.messaging;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.inbox.message.GenericMessage;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.Meeting;

import java.util.Date;

public class NetworkingMessage extends GenericMessage {
    public static final String MEETING_UUID          = "MEETING_UUID";
    public static final String RELATED_ENTITY_UUID   = "RELATED_ENTITY_UUID";
    public static final String REMOTE_PARTICIPANT_UUID          = "REMOTE_PARTICIPANT_UUID";

    public static final String DELIVERY_STATUS       = "DELIVERY_STATUS";
    public static final String MEETING_STATUS = "MEETING_STATUS";
    public static final String IS_INCOMING           = "IS_INCOMING";
    private String remoteParticipantUuid;
    private boolean incoming;
    private boolean sent;

    private String relatedEntityUuid;
    private String meetingUuid;
    private int meetingStatus;

    private Meeting meeting;
    private Attendee remoteAttendee;

    public NetworkingMessage() {
    }

    public NetworkingMessage(Cursor cursor) {
        initFromCursor(cursor);
    }

    public NetworkingMessage(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The meeting columns are read with the "MEETING." prefix, so they must appear in the row
     * under those prefixed names; for other types meeting stays null.
     */
    public void initMeeting(ContentValues contentValues) {
        // Only meeting messages (type 2) carry meeting columns
        if(getType() == 2) {
            this.meeting = new Meeting();
            this.meeting.initFromContentValues("MEETING.", contentValues);
        }
    }

    public void initAttendee(ContentValues contentValues) {
        this.remoteAttendee = Attendee.initForInbox(contentValues);
    }

    public String getRemoteParticipantUuid() {
        return remoteParticipantUuid;
    }

    public void setRemoteParticipantUuid(String remoteParticipantUuid) {
        this.remoteParticipantUuid = remoteParticipantUuid;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * The date is held as epoch milliseconds, and each call returns a new Date.
     */
    public Date getDateTime() {
        return new Date(date);
    }

    public void setDateTime(Date dateTime) {
        this.date = dateTime.getTime();
    }

    @Override
    public String getEventUuid() {
        return eventUuid;
    }

    @Override
    public void setEventUuid(String eventUuid) {
        this.eventUuid = eventUuid;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Superclass values go in first, so any column name shared with this class is overwritten
        // by this class's value.
        cv.putAll( super.toContentValues() );

        cv.put(REMOTE_PARTICIPANT_UUID, remoteParticipantUuid);
        // Booleans are stored as Boolean values and read back in initFromCursor as a short equal
        // to 1.
        cv.put(DELIVERY_STATUS, sent);
        cv.put(IS_INCOMING, incoming);
        cv.put(RELATED_ENTITY_UUID, relatedEntityUuid);
        cv.put(MEETING_STATUS, meetingStatus);
        cv.put(MEETING_UUID, meetingUuid);

        return cv;
    }

    @Override
    public void initFromCursor(Cursor cursor) {

        super.initFromCursor(cursor);

        remoteParticipantUuid = cursor.getString(cursor.getColumnIndex(REMOTE_PARTICIPANT_UUID));
        // Only 1 counts as true; 0, any other number, or a null column (read as 0) gives false.
        incoming = cursor.getShort(cursor.getColumnIndex(IS_INCOMING)) == 1;
        sent = cursor.getShort(cursor.getColumnIndex(DELIVERY_STATUS)) == 1;

        relatedEntityUuid = cursor.getString(cursor.getColumnIndex(RELATED_ENTITY_UUID));
        meetingUuid = cursor.getString(cursor.getColumnIndex(MEETING_UUID));
        meetingStatus = cursor.getInt(cursor.getColumnIndex(MEETING_STATUS));

        // The full row is copied after the fixed columns are read, and initMeeting checks
        // getType(), so a meeting is built only for rows whose type is 2.
        ContentValues contentValues = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

        initMeeting(contentValues);
        initAttendee(contentValues);
    }


    public int getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(int meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public String getMeetingUuid() {
        return meetingUuid;
    }

    public void setMeetingUuid(String meetingUuid) {
        this.meetingUuid = meetingUuid;
    }

    @Override
    public int getCellLayoutId() {
        // Type 1 uses the message layout; every other type, not just 2, uses the meeting layout.
        return getType() == 1 ? R.layout.inbox_message_list_item : R.layout.inbox_meeting_list_item;
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public Attendee getRemoteAttendee() {
        return remoteAttendee;
    }
}
