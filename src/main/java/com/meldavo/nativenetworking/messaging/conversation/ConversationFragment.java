/*
 * Shows a one-to-one chat with a remote attendee. setRemoteAttendeeUuid and
 * setRemoteAttendeeOptedOut must be called before onCreate, which resolves both attendees, builds
 * the adapter and starts loader 1, a ConversationLoader for that uuid. Each onLoadFinished hands
 * the cursor to the adapter and marks the conversation read on a background thread. Sending builds
 * an outgoing message, passes it to NetworkingMessagingManager and restarts the loader so the new
 * row appears. configureConnectionStatus derives the send bar and offline banner from network,
 * XMPP and opt-out state, and reruns on lifecycle, typing, network and XMPP events.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.interfaces.EditTextImeBackListener;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.nativenetworking.messaging.NetworkingMessagingManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegEditText;

import java.util.Date;

public class ConversationFragment extends NetworkingBaseFragment implements EditTextImeBackListener, View.OnClickListener,
        TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, NetworkingMessagingManager.OnXMPPConnectionListener {

    private ListView lstVwMessages;
    private TextView txtVwNoMessages;
    private MegEditText edtTxtMessageToBeSent;
    private Button btnSendMessage;

    private TextView txtRemoteAttendeeFullName;
    private TextView txtRemoteAttendeePosition;
    private TextView txtRemoteAttendeeCompany;
    private TextView notConnectedView;

    private String remoteAttendeeUuid;
    private Attendee remoteAttendee;
    private boolean remoteAttendeeOptedOut;

    private Attendee localAttendee;

    private NetworkImageView imgVwIcon;

    private ConversationAdapter adapter;

    /**
     * Root view inflated in onCreateView; listeners and helpers use it to find the remote-attendee
     * header.
     */
    View view;

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Set the adapter
        lstVwMessages.setAdapter(adapter);

        // Needs both the views from onCreateView and remoteAttendee from onCreate, so it runs only
        // after both.
        populateRemoteAttendeeArea();
        configureConnectionStatus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureConnectionStatus();

        // Drops any cursor left from a previous view so stale rows are not shown before the reload
        // finishes.
        adapter.clear();

        Bundle loaderParams = new Bundle();
        loaderParams.putLong("time", System.currentTimeMillis());
        // restartLoader discards any existing loader 1 and builds a new one through
        // onCreateLoader, which forces a fresh query.
        getLoaderManager().restartLoader(1, loaderParams, this);
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        configureConnectionStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.messaging_fragment, container, false);

        lstVwMessages = (ListView) view.findViewById(R.id.lstVwMessages);

        txtVwNoMessages = (TextView) view.findViewById(R.id.txtVwNoMessages);
        txtVwNoMessages.setText(LocalizationManager.getString("no_messages"));

        edtTxtMessageToBeSent = (MegEditText) view.findViewById(R.id.edtTxtMessageToBeSent);
        edtTxtMessageToBeSent.addTextChangedListener(this);
        edtTxtMessageToBeSent.setOnEditTextImeBackListener(this);
        // A finger lift on the input hides the header to make room while typing. Returning false
        // lets the field still handle the touch for focus and caret placement.
        edtTxtMessageToBeSent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ConversationFragment.this.view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.GONE);
                }
                return false;
            }
        });

        edtTxtMessageToBeSent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Enter on key down restores the header and returns true, which consumes the event
                // so no newline reaches the field.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {

                        case KeyEvent.KEYCODE_ENTER:
                            ConversationFragment.this.view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
                            return true;

                    }
                }

                return false;
            }
        });

        edtTxtMessageToBeSent.setHint(LocalizationManager.getString("conversation_message_textbox_hint"));

        btnSendMessage = (Button) view.findViewById(R.id.btnSendMessage);
        btnSendMessage.setText(LocalizationManager.getString("send"));
        btnSendMessage.setOnClickListener(this);

        // The list shows the "no messages" text whenever the adapter count is 0, including before
        // the first cursor arrives.
        lstVwMessages.setEmptyView(txtVwNoMessages);

        imgVwIcon = (NetworkImageView) view.findViewById(R.id.image);

        txtRemoteAttendeeFullName = (TextView) view.findViewById(R.id.txtRemoteAttendeeFullName);
        txtRemoteAttendeePosition = (TextView) view.findViewById(R.id.txtRemoteAttendeePosition);
        txtRemoteAttendeeCompany = (TextView) view.findViewById(R.id.txtRemoteAttendeeCompany);

        view.findViewById(R.id.layoutRemoteAttendee).setOnClickListener(this);
        view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);

        notConnectedView = (TextView) view.findViewById(R.id.txt_not_connected);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        configureDrawerIndicatorVisibility(false);
        getActivity().setTitle(LocalizationManager.getString("screen_title_conversation"));
        view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);

        // Paired with the unregister call in onPause, so connection callbacks, which update views,
        // arrive only while the screen is resumed.
        NetworkingMessagingManager.getInstance(getActivity()).registerXMPPConnectionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (edtTxtMessageToBeSent != null) {
            Utils.hideKeyBoard(getActivity(), edtTxtMessageToBeSent.getWindowToken());
            view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
        }

        NetworkingMessagingManager.getInstance(getActivity()).unRegisterXMPPConnectionListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localAttendee = EventsManager.getInstance().getLoggedAttendee();
        // Reads remoteAttendeeUuid, so the uuid has to be set before the fragment is created.
        setRemoteAttendee(remoteAttendeeUuid);

        adapter = new ConversationAdapter(localAttendee, getRemoteAttendee());
        adapter.setImageLoader(getVolleyNetworkQueue().getImageLoader());

        // initLoader reuses an existing loader 1 if there is one, and otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onDestroyView() {
        txtRemoteAttendeeFullName = null;
        txtRemoteAttendeePosition = null;
        txtRemoteAttendeeCompany = null;

        lstVwMessages = null;
        txtVwNoMessages = null;
        edtTxtMessageToBeSent = null;
        btnSendMessage = null;

        imgVwIcon = null;

        // Destroying loader 1 stops load callbacks while there is no view; onViewCreated restarts
        // it when a view is created again.
        getLoaderManager().destroyLoader(1);
        super.onDestroyView();

        // Done after the loader is destroyed so the adapter no longer holds the loader's cursor;
        // the notify lets any attached list drop to zero rows.
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Compared by identity with the send button. The field is cleared even when sendMessage
        // returns early on blank text.
        if (view == btnSendMessage) {
            sendMessage();
            edtTxtMessageToBeSent.setText("");
        } else if (view.getId() == R.id.layoutRemoteAttendee) {
            // When this fragment's parameters carry avoidLoop, tapping the header pops the back
            // stack instead of stacking another detail screen. Otherwise it opens the attendee
            // detail screen through a meglink URI and sets avoidLoop on that screen.
            if (!getParameters().getBoolean("avoidLoop", false)) {
                String attendeeUuid = remoteAttendeeUuid;
                String meglink = "meglink://attendees/" + attendeeUuid;
                BaseFragment fragment = FragmentUtils.openAttendeesDetailViewScreen(getActivity(), meglink);
                fragment.getParameters().putBoolean("avoidLoop", true);
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onDrawerOpened(View arg0) {
        if (getActivity() != null) {
            getActivity().setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
        }

        // Only a visible conversation hides the keyboard and restores the header when the drawer
        // opens.
        if (isVisible()) {
            // Hide keyboard if user is typing a message
            if (edtTxtMessageToBeSent != null) {
                Utils.hideKeyBoard(getActivity(), edtTxtMessageToBeSent.getWindowToken());
                view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDrawerClosed(View arg0) {
        if (isVisible()) {
            getActivity().setTitle(LocalizationManager.getString("screen_title_conversation"));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NOP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text change hides the header and rechecks status; the setText("") after a send also
        // lands here.
        view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.GONE);
        configureConnectionStatus();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // NOP
    }

    @Override
    public void onImeBack(MegEditText megEditText, String text) {
        view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
    }

    @Override
    public void onXMPPConnected() {
        configureConnectionStatus();
        // Retrieve messages after every connect.
        NetworkingMessagingManager.getInstance(getActivity()).getOldMessages();
    }

    @Override
    public void onXMPPDisconnected(Exception e) {
        configureConnectionStatus();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Both arguments are ignored; the query depends only on remoteAttendeeUuid.
        return new ConversationLoader(getActivity(), remoteAttendeeUuid);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.setCursor(cursor);
        adapter.notifyDataSetChanged();

        // Runs after every load, including the reload after a send, so messages received while the
        // chat is open are marked read.
        markAllMessagesAsRead();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // NOP
    }

    private void populateRemoteAttendeeArea() {
        Attendee dto = getRemoteAttendee();

        // A null or opted-out attendee gets the placeholder avatar and the localized opted-out
        // text in place of name, position and company.
        if (dto != null && !dto.isOptedOut()) {
            String imageUrl = dto.getTableImageUrl();
            Utils.setupItemImageUrlWithPlaceHolder(getVolleyNetworkQueue().getImageLoader(), imgVwIcon, dto.getInitials(), imageUrl, 19);

            txtRemoteAttendeeFullName.setText(dto.getFullName());
            txtRemoteAttendeePosition.setText(dto.getPosition());
            txtRemoteAttendeeCompany.setText(dto.getCompany());
        } else {
            // Clears the default, current and background images so no earlier avatar shows behind
            // the placeholder bitmap.
            imgVwIcon.setDefaultImageDrawable(null);
            imgVwIcon.setImageBitmap(null);
            imgVwIcon.setBackgroundDrawable(null);

            Bitmap icon = NetworkingUtils.getLoggedOutAttendeeBitmap(getActivity());

            Utils.setupItemImageBitmapWithPlaceHolder(icon, imgVwIcon, "", 19);
            txtRemoteAttendeeFullName.setText(LocalizationManager.getString("opted_out_attendee_message"));
            txtRemoteAttendeePosition.setText("");
            txtRemoteAttendeeCompany.setText("");
        }
    }

    private void configureConnectionStatus() {
        boolean networkConnected;
        boolean isXMPPConnected;
        boolean isXMPPAuthenticated;
        boolean isMessagesEnabled;
        boolean isAttendeeOptedOut;

        networkConnected = NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Online;
        isXMPPConnected = NetworkingMessagingManager.getInstance(getActivity()).isConnected();
        isXMPPAuthenticated = NetworkingMessagingManager.getInstance(getActivity()).isConnectedAndAuthenticated();
        isMessagesEnabled = CurrentEventConfigurationProvider.isNetworkingMessagesEnabled();

        // A missing remote attendee counts as opted out, which hides the send bar and disables the
        // header tap.
        isAttendeeOptedOut = localAttendee.isOptedOut() || this.remoteAttendee == null || this.remoteAttendee.isOptedOut();

        // The send bar is shown only when the device is online, messaging is enabled, XMPP is
        // authenticated and neither side has opted out. INVISIBLE keeps its space in the layout.
        int sendMessageVisibility = networkConnected && isMessagesEnabled && isXMPPAuthenticated && !isAttendeeOptedOut ? View.VISIBLE : View.INVISIBLE;
        // Example: online and authenticated gives GONE; online, not authenticated, opted out gives
        // GONE; online, not authenticated, not opted out gives VISIBLE; offline always gives
        // VISIBLE.
        int noInternetMsgVisibility = (networkConnected && isXMPPAuthenticated) || (isAttendeeOptedOut && networkConnected && !isXMPPAuthenticated) ? View.GONE : View.VISIBLE;

        // Uses getView(), so this must not run before onCreateView has returned a view.
        View v = getView().findViewById(R.id.layout_not_connected);
        v.setVisibility(noInternetMsgVisibility);

        v = getView().findViewById(R.id.layoutSendMessage);
        v.setVisibility(sendMessageVisibility);

        // Removing the listener makes the header inert for opted-out conversations; it is restored
        // as soon as neither side is opted out.
        if (isAttendeeOptedOut) {
            view.findViewById(R.id.layoutRemoteAttendee).setOnClickListener(null);
        } else {
            view.findViewById(R.id.layoutRemoteAttendee).setOnClickListener(this);
        }

        notConnectedView.setVisibility(noInternetMsgVisibility);

        // Offline takes priority over server problems. When everything is connected the text is
        // left unchanged, because the banner is hidden anyway.
        if (!networkConnected) {
            notConnectedView.setText(LocalizationManager.getString("no_internet_connection"));
        } else if (!isXMPPConnected) {
            notConnectedView.setText(LocalizationManager.getString("no_connection_to_message_server_bar_title"));
        } else if (!isXMPPAuthenticated) {
            notConnectedView.setText(LocalizationManager.getString("no_connection_to_message_server_bar_title"));
        }
    }

    // Send typed message to remoteAttendee.
    private void sendMessage() {
        String currentMessage = edtTxtMessageToBeSent.getText().toString().trim();
        if (currentMessage.length() == 0) {
            return;
        }
        // Server time is preferred so the message orders with server-stamped messages; the device
        // clock is used when none is known.
        Date currentDate = NetworkingMessagingManager.getInstance(getActivity()).getServerTime();
        if (currentDate == null) {
            currentDate = new Date(System.currentTimeMillis());
        }

        NetworkingMessage conversation = new NetworkingMessage();
        conversation.setText(currentMessage);
        conversation.setRemoteParticipantUuid(remoteAttendeeUuid);
        conversation.setDateTime(currentDate);
        // Marked outgoing, not yet sent and already read, so it uses the outgoing layout and never
        // counts as unread.
        conversation.setIncoming(false);
        conversation.setSent(false);
        conversation.setRead(true);

        NetworkingMessagingManager.getInstance(getActivity()).sendConversation(getActivity(), conversation);

        // Reloads the conversation so the message just handed to the manager shows up in the list.
        getLoaderManager().restartLoader(1, null, this);
    }

    private void markAllMessagesAsRead() {
        final Activity activity = getActivity();
        if (activity != null && remoteAttendeeUuid != null) {
            // The database update runs off the main thread. The activity is captured first so that
            // a later detach cannot leave the thread with a null context.
            new Thread() {
                @Override
                public void run() {
                    MessageQueries.getInstance(activity).markAllConversationsAsRead(remoteAttendeeUuid);
                }
            }.start();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        // Redraws the rows after the base class has handled the failed request.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
        super.onResponse(request, responseObject, response);
        // Redraws the rows after the base class has handled the response.
        adapter.notifyDataSetChanged();
    }

    public Attendee getRemoteAttendee() {
        return remoteAttendee;
    }

    public void setRemoteAttendeeOptedOut(boolean remoteAttendeeOptedOut) {
        // Used only when setRemoteAttendee finds no database record, so it must be set before
        // onCreate to take effect.
        this.remoteAttendeeOptedOut = remoteAttendeeOptedOut;
    }

    public void setRemoteAttendeeUuid(String remoteAttendeeUuid) {
        this.remoteAttendeeUuid = remoteAttendeeUuid;
    }

    public void setRemoteAttendee(String remoteAttendeeUuid) {
        // When no record exists, it builds an Attendee carrying only the uuid and the opted-out
        // flag, so remoteAttendee is never null after this call.
        Attendee dto = AttendeeQueries.getInstance(getActivity()).retrieveAttendeeWithDetails(remoteAttendeeUuid);

        if (dto == null) {
            this.remoteAttendee = new Attendee(remoteAttendeeUuid, null, null, null, null, null, null, null, null, null, this.remoteAttendeeOptedOut);
        } else {
            this.remoteAttendee = dto;
        }
    }
}
