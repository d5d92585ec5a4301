/*
 * Backs a chat list with a database Cursor that the owning screen supplies through setCursor. Each
 * getItem, getItemViewType or getView call moves the cursor to the requested row and reloads one
 * shared NetworkingMessage from it. Incoming rows use the incoming layout and the remote
 * attendee's avatar; outgoing rows use the outgoing layout and the local attendee's. Every third
 * row shows a date stamp, shortened to the localized "today" plus the time when the message falls
 * on the device's current day. The ImageLoader must be set before rows are drawn for a remote
 * attendee who has not opted out.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationAdapter extends BaseAdapter {

    private static final int OUTGOING_MESSAGE = 0;
    private static final int INCOMING_MESSAGE = 1;
    /**
     * Divisor for date stamps: positions 0, 3, 6 and so on show a date, while 1, 2, 4 and 5 hide
     * it.
     */
    private static final int MESSAGES_NO_FOR_DATE_REPETITION = 3;
    private ImageLoader imageLoader;

    private SimpleDateFormat dateFormatOnlyTime = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormatWithTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Used only to compare calendar days: two dates are the same day exactly when their formatted
     * strings are equal.
     */
    private SimpleDateFormat dateFormatNoTime = new SimpleDateFormat("yyyyMMdd");

    private Cursor cursor;

    private Attendee localAttendee;
    private Attendee remoteAttendee;
    /**
     * One instance is reused for every row, so each getItem call overwrites the object returned by
     * the previous call; callers must read it before asking for another position.
     */
    private NetworkingMessage networkingMessage;

    public ConversationAdapter(Attendee localAttendee, Attendee remoteAttendee) {
        this.localAttendee = localAttendee;
        this.remoteAttendee = remoteAttendee;
        this.networkingMessage = new NetworkingMessage();
    }

    @Override
    public int getItemViewType(int position) {
        NetworkingMessage dto = getItem(position);
        // Returns 1 for incoming and 0 for outgoing; both values must stay below getViewTypeCount
        // so the list can recycle views per type.
        return dto.isIncoming() == true ? INCOMING_MESSAGE : OUTGOING_MESSAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Replaces the reference only; the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        int count = getCursorCount();
        return count;
    }

    @Override
    public NetworkingMessage getItem(int position) {
        NetworkingMessage conversation = getConversationItem(position);
        return conversation;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once a new cursor reorders or
        // inserts rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        NetworkingMessage conversation = getConversationItem(position);
        int conversationLayoutId;

        Attendee participant;

        if (conversation.isIncoming()) {
            conversationLayoutId = R.layout.nn_list_item_incoming_message;
            participant = remoteAttendee;
        } else {
            conversationLayoutId = R.layout.nn_list_item_outgoing_message;
            participant = localAttendee;
        }

        View view;
        // The layout id is the tag key, so a recycled view is reused only if it was inflated from
        // the same layout; an outgoing row's view is never reused for an incoming row.
        if (convertView == null || convertView.getTag(conversationLayoutId) == null) {
            view = LayoutInflater.from(context).inflate(conversationLayoutId, parent, false);
            // Mark this view with a tag to correctly set it up later.
            view.setTag(conversationLayoutId, Boolean.valueOf(conversation.isIncoming()));
        } else {
            view = convertView;
        }

        TextView txtVwDate = (TextView) view.findViewById(R.id.txtVwDate);
        TextView txtVwMessage = (TextView) view.findViewById(R.id.txtVwMessage);
        NetworkImageView imgVwIcon = (NetworkImageView) view.findViewById(R.id.image);

        // The opted-out check looks at the remote attendee even on outgoing rows, so both sides
        // show the placeholder bitmap. The three null calls first clear any image left on a
        // recycled view.
        if (remoteAttendee.isOptedOut()) {

            imgVwIcon.setDefaultImageDrawable(null);
            imgVwIcon.setImageBitmap(null);
            imgVwIcon.setBackgroundDrawable(null);

            Bitmap icon = NetworkingUtils.getLoggedOutAttendeeBitmap(context);

            Utils.setupItemImageBitmapWithPlaceHolder(icon, imgVwIcon, "", 19);

        } else {
            String imageUrl = participant.getTableImageUrl();
            Utils.setupItemImageUrlWithPlaceHolder(imageLoader, imgVwIcon, participant.getInitials(), imageUrl, 19);

        }

        // Display date field only for every third message.
        if (position % MESSAGES_NO_FOR_DATE_REPETITION == 0) {
            txtVwDate.setVisibility(View.VISIBLE);

            // If time for conversation is today, display time format.
            if ((dateFormatNoTime.format(new Date())).equals(dateFormatNoTime.format(conversation.getDateTime()))) {
                txtVwDate.setText(String.format("%s %s",
                        LocalizationManager.getString("today"),
                        dateFormatOnlyTime.format(conversation.getDateTime())));
            } else {
                txtVwDate.setText(dateFormatWithTime.format(conversation.getDateTime()));
            }
        }
        // Hide date for other messages.
        else {
            // Must hide explicitly because a recycled view may still show the date from an earlier
            // position.
            txtVwDate.setVisibility(View.GONE);
        }

        txtVwMessage.setText(conversation.getText());

        return view;
    }

    // get Conversation at position from Cursor.
    public NetworkingMessage getConversationItem(int position) {
        // set the position in cursor and then
        // get conversation by making use of cursor.
        cursor.moveToPosition(position);
        // The position must be within 0 to getCount() - 1 and the cursor must be set; the shared
        // message is filled from whichever row the cursor ends up on.
        networkingMessage.initFromCursor(cursor);

        return networkingMessage;
    }

    public void clear() {
        // After this, getCount returns 0, so the list shows its empty view until a new cursor is
        // set.
        cursor = null;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    private int getCursorCount() {
        // A missing or closed cursor counts as empty, so the list never reads from a cursor that
        // has been closed.
        return (cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0;
    }

}
