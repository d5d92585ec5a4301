/*
 * Drives the meeting screen from the database. A loader reads the stored meeting, onLoadFinished
 * binds it and decides which buttons show, and button presses send a MeetingUpdateRequest through
 * the Volley queue. After a successful update, a GetMeetingRequest is sent. The screen never
 * changes the meeting state locally: the buttons change only when the loader delivers a new row.
 * Until the first load, meeting is null and clicks do nothing.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.widget.MegButton;

/**
 * One meeting with its remote attendee, read from the parameter "meetingUuid". The invitee of a
 * pending meeting can accept or decline it; either side can cancel a pending or accepted one.
 * The stored meeting is refreshed from the server when the screen opens and after each change.
 */
public class MeetingDetailViewFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * The uuid from the parameters is used for the loader, the read mark and every request.
     */
    private String meetingUuid;
    /**
     * The last meeting delivered by the loader; it stays null until the first row arrives.
     */
    private Meeting meeting;
    private MegButton btnAcceptMeeting;
    private MegButton btnCancelMeeting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nn_meeting_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetingUuid = getParameters().getString("meetingUuid");

        btnAcceptMeeting = (MegButton) view.findViewById(R.id.btnAcceptMeeting);
        btnCancelMeeting = (MegButton) view.findViewById(R.id.btnCancelMeeting);
        btnAcceptMeeting.setText(LocalizationManager.getString("accept"));
        btnCancelMeeting.setText(LocalizationManager.getString("cancel"));
        btnAcceptMeeting.setOnClickListener(this);
        btnCancelMeeting.setOnClickListener(this);
        // Both buttons stay hidden until a loaded status decides which apply.
        btnAcceptMeeting.setVisibility(View.GONE);
        btnCancelMeeting.setVisibility(View.GONE);

        // restartLoader drops any earlier loader with id 0, so a recreated view gets a fresh
        // loader bound to this uuid.
        getLoaderManager().restartLoader(0, null, this);
        // Opening the screen marks the meeting as read in the database.
        MeetingQueries.getInstance(getActivity()).markMeetingAsRead(meetingUuid);
        // Asks the server for the current meeting so the stored row can be refreshed.
        sendGetMeetingRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(LocalizationManager.getString("screen_title_meeting"));
    }

    @Override
    public void onClick(View v) {
        // Ignores presses that arrive before the first load, since the action depends on the
        // meeting's status.
        if (meeting == null) {
            return;
        }
        if (v == btnAcceptMeeting) {
            getVolleyNetworkQueue().sendJSONRequest(MeetingUpdateRequest.createRequest(getActivity(), meetingUuid, "accept",
                    MeetingUpdateRequest.KEY_ACTION_ACCEPT, this, this));
        } else if (v == btnCancelMeeting) {
            // The invitee of a pending meeting declines it; otherwise the meeting is cancelled.
            String updateAction = (meeting.getStatus() == 1 && meeting.isInitiatedByRemoteAttendee()) ? "reject" : "cancel";
            // For example, a meeting with status 1 started by the remote attendee sends "reject".
            // A status 1 meeting started by us, or a status 2 meeting, sends "cancel".
            getVolleyNetworkQueue().sendJSONRequest(MeetingUpdateRequest.createRequest(getActivity(), meetingUuid, updateAction,
                    MeetingUpdateRequest.KEY_ACTION_CANCEL, this, this));
        }
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
        // The base class handles the response first.
        super.onResponse(request, responseObject, response);
        // Only an update triggers a new fetch. The GetMeetingRequest's own response doesn't, which
        // keeps fetch from calling itself in a loop.
        if (request instanceof MeetingUpdateRequest) {
            sendGetMeetingRequest();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        // The fragment may be detached when the error arrives, so without an activity no toast is
        // shown.
        if (getActivity() != null && request instanceof MeetingUpdateRequest) {
            Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MeetingLoader(getActivity(), meetingUuid);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Nothing is bound when the view is gone or the meeting has no row.
        if (getView() == null || cursor == null || !cursor.moveToFirst()) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        // The row holds both meeting and remote-attendee columns. Meeting reads the cursor
        // directly, while the attendee is parsed from a ContentValues copy of the same row.
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
        meeting = Meeting.fromCursor(cursor);
        Attendee remoteAttendee = Attendee.attendeeFromContentValues(contentValues);
        MeetingsAdapter.bindView(getActivity(), getView(), remoteAttendee, meeting, getVolleyNetworkQueue().getImageLoader(), false);

        boolean pending = meeting.getStatus() == 1;
        btnAcceptMeeting.setVisibility(pending && meeting.isInitiatedByRemoteAttendee() ? View.VISIBLE : View.GONE);
        // For example, status 1 started by the remote attendee shows both buttons, status 2 shows
        // only cancel, and any other status hides both.
        btnCancelMeeting.setVisibility(pending || meeting.getStatus() == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Called when the screen opens and after each successful update.
     */
    private void sendGetMeetingRequest() {
        getVolleyNetworkQueue().sendJSONRequest(GetMeetingRequest.createRequest(getActivity(), meetingUuid, this, this));
    }
}
