/*
 * Holds the fields shared by all inbox entries and maps them to and from a row of the messages
 * table. toContentValues and initFromCursor use the same seven column names, so a saved message
 * reads back unchanged. Subclasses extend both methods by calling super, and set the protected
 * uuid, date and event fields directly.
 */
package com.meldavo.inbox.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.meldavo.R;
import com.meldavo.interfaces.Inboxable;
import com.meldavo.utils.DateTimeUtils;

import java.util.UUID;

/**
 * Base of every inbox entry stored in the MESSAGES table of the user database: its uuid (a new
 * random one unless set), type, text, date in milliseconds, event, and read and deleted state.
 */
public class GenericMessage implements Inboxable {

    /**
     * Replaced when the message is read from a cursor or given a uuid by a subclass.
     */
    protected String uuid = UUID.randomUUID().toString();
    /**
     * Milliseconds since the epoch, the unit DateUtils.isToday expects.
     */
    protected long date;
    protected String eventUuid;
    private int type;
    private String text;
    private boolean read;
    /**
     * Has no setter and gets its value only from initFromCursor.
     */
    private boolean deleted;

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public long getDate() {
        return date;
    }

    public String getEventUuid() {
        return eventUuid;
    }

    public void setEventUuid(String eventUuid) {
        this.eventUuid = eventUuid;
    }

    /**
     * Today's messages show only the time; older ones the date, and the time too when asked.
     */
    @Override
    public String getFormattedDate(Context context, boolean includeTime) {
        String time = DateTimeUtils.getFormattedTimeWithoutSeconds(context, date);
        if (DateUtils.isToday(date)) {
            return time;
        }
        // For a message from an earlier day, includeTime true gives the date, a space and the time
        // without seconds. False gives the date alone.
        String day = DateTimeUtils.getFormattedDate(context, date);
        return includeTime ? day + " " + time : day;
    }

    @Override
    public int getCellLayoutId() {
        return R.layout.inbox_generic_message_list_item;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("UUID", uuid);
        cv.put("TYPE", type);
        cv.put("TEXT", text);
        cv.put("DATE", date);
        // Booleans are stored as 1 or 0, and initFromCursor reads them back by comparing with 1.
        cv.put("READ", read);
        cv.put("DELETED", deleted);
        cv.put("EVENT_UUID", eventUuid);
        return cv;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Columns are found by name, so their order in the cursor does not matter, but all seven
        // must be present.
        uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        type = cursor.getInt(cursor.getColumnIndex("TYPE"));
        text = cursor.getString(cursor.getColumnIndex("TEXT"));
        date = cursor.getLong(cursor.getColumnIndex("DATE"));
        read = cursor.getShort(cursor.getColumnIndex("READ")) == 1;
        deleted = cursor.getShort(cursor.getColumnIndex("DELETED")) == 1;
        eventUuid = cursor.getString(cursor.getColumnIndex("EVENT_UUID"));
    }
}
