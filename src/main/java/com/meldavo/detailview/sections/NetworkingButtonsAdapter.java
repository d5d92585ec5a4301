/*
 * Builds the two action buttons on an attendee's networking detail section and handles their taps.
 * getView inflates a fresh view each time and reads the attendee from the cursor's first row. That
 * attendee is stored in a field that onClick later reads. If the attendee is the logged-in user,
 * the buttons lead to profile editing and availability, enabled only when setIsConnected(true) was
 * called. For anyone else they offer messaging and a meeting request, each shown only if the event
 * enables that feature. Meeting requests go to the listener registered with
 * setMeetingRequestListener.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;

public class NetworkingButtonsAdapter extends MegCursorAdapter implements View.OnClickListener {

    Context context;
    int layout;
    private boolean isConnected;
    private Button btnTopButton;
    private Button btnBottomButton;
    private Attendee attendee;
    private OnMeetingRequestListener meetingRequestListener;
    private String fragmentTitle;
    /**
     * When true, tapping the message button pops the back stack instead of opening a new
     * conversation screen.
     */
    private boolean avoidLooping;

    public NetworkingButtonsAdapter(Context context, int layout,
            Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
    }
    
    public void setAvoidLooping(boolean avoidLooping) {
        this.avoidLooping = avoidLooping;
    }

    public int getCount() {
        Cursor cursor = getCursor();
        // One row when the cursor is open and non-empty, otherwise the section is empty.
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0 ? 1 : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so the button fields
        // always point at the latest inflated buttons.
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(layout, null);

        Cursor cursor = getCursor();
        // If the cursor cannot move to its first row, attendee keeps whatever value it had before.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            attendee = Attendee.attendeeFromCursor(cursor);
        }

        btnTopButton = (Button) view.findViewById(R.id.top_button);
        btnTopButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(CurrentEventConfigurationProvider.getEventPrimaryColor()));
        btnTopButton.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor()));
        btnTopButton.setOnClickListener(this);
       
        btnBottomButton = (Button) view.findViewById(R.id.bottom_button);
        btnBottomButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(CurrentEventConfigurationProvider.getEventPrimaryColor()));
        btnBottomButton.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor()));
        btnBottomButton.setOnClickListener(this);

        boolean isMeetingsEnabled = CurrentEventConfigurationProvider.isNetworkingMeetingsEnabled();
        boolean isMessagesEnabled = CurrentEventConfigurationProvider.isNetworkingMessagesEnabled();
        // Only the logged-in user's own buttons depend on isConnected. Buttons shown for other
        // attendees stay enabled.
        if (NetworkingManager.getInstance(context).isLoggedAttendee(attendee)) {
            btnTopButton.setText(LocalizationManager.getString("attendee_details_button_title_edit"));
            btnTopButton.setEnabled(isConnected);
            if (isMeetingsEnabled) {
                btnBottomButton.setText(LocalizationManager.getString("attendee_details_button_title_availability"));
                btnBottomButton.setEnabled(isConnected);
            } else {
                btnBottomButton.setVisibility(View.GONE);
                adjustSingleNetworkingButtonLayout(btnTopButton);
            }
        } else {
            if (isMessagesEnabled) {
                btnTopButton.setText(LocalizationManager.getString("attendee_details_button_title_message"));
            } else {
                btnTopButton.setVisibility(View.GONE);
            }

            if (isMeetingsEnabled) {
                btnBottomButton.setText(LocalizationManager.getString("attendee_details_button_title_meeting"));
            } else {
                btnBottomButton.setVisibility(View.GONE);
            }
            
            // When exactly one button remains, it is given full-size layout params. Example:
            // meetings on and messages off hides the top button and stretches the bottom one. With
            // both off, both are hidden and nothing is adjusted.
            if (isMeetingsEnabled && !isMessagesEnabled) {
                adjustSingleNetworkingButtonLayout(btnBottomButton);
            } else if (!isMeetingsEnabled && isMessagesEnabled) {
                adjustSingleNetworkingButtonLayout(btnTopButton);
            }
        }

        return view;

    }
    
    /**
     * The margins are plain pixel values passed straight to setMargins, so their size on screen
     * varies with screen density.
     */
    private void adjustSingleNetworkingButtonLayout(Button button) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(30, 30, 30, 40);
        button.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Branches on isLoggedAttendee the same way getView does, so each tap matches the label
        // shown. The context must be a FragmentActivity for the casts.
        if (view.getId() == R.id.top_button) {
            if (NetworkingManager.getInstance(context).isLoggedAttendee(attendee)) {
                FragmentUtils.openEditProfileScreen((FragmentActivity) context, null);
            } else {
                Attendee remoteParticipant = attendee;
                if (!avoidLooping) {
                    FragmentUtils.openConversationScreen((FragmentActivity) context, remoteParticipant);
                } else {
                    ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
                }
            }
        } else if (view.getId() == R.id.bottom_button) {
            if (NetworkingManager.getInstance(context).isLoggedAttendee(attendee)) {
                FragmentUtils.openAvailabilityScreen((FragmentActivity) context, null);
            } else if (meetingRequestListener != null) {
                meetingRequestListener.onMeetingRequest(attendee);
            }
        }
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * OnMeetingRequestListener that needs to be implemented whenever the user needs to perform a meeting request on someone else
     */
    public void setMeetingRequestListener(OnMeetingRequestListener requestListener) {
        meetingRequestListener = requestListener;
    }

    /**
     * Implemented by the host screen to send a meeting request for the attendee shown.
     */
    public interface OnMeetingRequestListener {
        void onMeetingRequest(Attendee remoteUser);
    }

}
