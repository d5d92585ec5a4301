/*
 * Adds a title, link, long text, two images and a displayed flag to the generic message. It is
 * built either from incoming push data through the first constructor or from a database row
 * through the cursor. The type number selects the list icon and the fallback title. getCellMeglink
 * decides what a tap opens.
 */
package com.meldavo.inbox.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.R;

/**
 * A push (type 3), beacon (type 4) or session reminder (type 5) message in the inbox. Its meglink
 * (URL column) is what a tap opens; without one the tap opens the message's own detail view.
 */
public class Message extends GenericMessage {

    private String title;
    private String meglink;
    private String longText;
    private String tableImage;
    private String detailImage;
    /**
     * Has no setter and is set only from a row.
     */
    private boolean displayed;

    /**
     * A null uuid keeps the random one.
     */
    public Message(String uuid, int type, long time, String title, String content, String meglink, boolean read, String eventUuid) {
        // A non-null uuid replaces the random one, so the same push data maps to the same message.
        if (uuid != null) {
            this.uuid = uuid;
        }
        setType(type);
        // Set directly because GenericMessage has no date setter.
        this.date = time;
        this.title = title;
        setText(content);
        this.meglink = meglink;
        setRead(read);
        this.eventUuid = eventUuid;
    }

    public Message(Cursor cursor) {
        // The fields have no initializers, so the values set here are not overwritten after the
        // call.
        initFromCursor(cursor);
    }

    public String getLongText() {
        return longText;
    }

    public String getTableImage() {
        return tableImage;
    }

    public String getDetailImage() {
        return detailImage;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public int getIconLayoutId() {
        // Type 4 and type 5 get their own icons. Any other type, 3 included, gets the push icon.
        switch (getType()) {
            case 4:
                return R.drawable.list_beacon_notification;
            case 5:
                return R.drawable.menu_icons_sessions_normal;
            default:
                return R.drawable.list_push_notification;
        }
    }

    /**
     * The title, or the name of the message type when there is none.
     */
    public String getListViewTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        switch (getType()) {
            case 4:
                return LocalizationManager.getString("by_beacon");
            case 5:
                return LocalizationManager.getString("by_reminder");
            default:
                return LocalizationManager.getString("by_push");
        }
    }

    public String getMeglink() {
        return meglink;
    }

    public String getCellMeglink() {
        return TextUtils.isEmpty(meglink) ? getDetailViewMeglink() : meglink;
    }

    /**
     * FragmentLauncher opens links containing "message" in MessageDetailViewFragment.
     */
    public String getDetailViewMeglink() {
        return "meglink://message/" + uuid;
    }

    @Override
    public ContentValues toContentValues() {
        // Adds the six own columns to the parent's seven, with the meglink stored under "URL".
        ContentValues cv = super.toContentValues();
        cv.put("TITLE", title);
        cv.put("URL", meglink);
        cv.put("LONG_TEXT", longText);
        cv.put("TABLE_IMAGE", tableImage);
        cv.put("DETAIL_IMAGE", detailImage);
        cv.put("DISPLAYED", displayed);
        return cv;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // The parent columns are read first, then this class's own.
        super.initFromCursor(cursor);
        title = cursor.getString(cursor.getColumnIndex("TITLE"));
        meglink = cursor.getString(cursor.getColumnIndex("URL"));
        longText = cursor.getString(cursor.getColumnIndex("LONG_TEXT"));
        tableImage = cursor.getString(cursor.getColumnIndex("TABLE_IMAGE"));
        detailImage = cursor.getString(cursor.getColumnIndex("DETAIL_IMAGE"));
        displayed = cursor.getShort(cursor.getColumnIndex("DISPLAYED")) == 1;
    }
}
