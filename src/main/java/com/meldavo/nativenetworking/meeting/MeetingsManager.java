package com.meldavo.nativenetworking.meeting;

import android.graphics.Color;

import com.meldavo.LocalizationManager;

/**
 * Colours and texts that show a meeting's status (1 pending, 2 accepted, 3 rejected, 4 cancelled,
 * 5 cancelled by the system).
 */
public class MeetingsManager {

	public static int getMeetingStatusColor(Meeting meeting) {
		switch (meeting.getStatus()) {
			case 1:
				return Color.parseColor("#F5A623");
			case 2:
				return Color.parseColor("#4CAF50");
			case 3:
				return Color.parseColor("#E53935");
			default:
				return Color.parseColor("#9E9E9E");
		}
	}

	/**
	 * Inbox rows tell what happened (a request arrived or was sent, accepted, declined,
	 * cancelled); the meetings list and detail show the state. A pending meeting started by the
	 * remote attendee waits for the logged attendee's answer.
	 */
	public static String getMeetingStatusText(Meeting meeting, boolean isInboxMeeting) {
		int status = meeting.getStatus();
		if (isInboxMeeting) {
			switch (status) {
				case 1:
					return LocalizationManager.getString(meeting.isInitiatedByRemoteAttendee() ? "new_meeting_notification" : "meeting_request_sent");
				case 2:
					return LocalizationManager.getString("meeting_accepted_notification");
				case 3:
					return LocalizationManager.getString("meeting_declined_notification");
				default:
					return LocalizationManager.getString("meeting_cancelled_notification");
			}
		}
		switch (status) {
			case 1:
				return LocalizationManager.getString(meeting.isInitiatedByRemoteAttendee() ? "meeting_status_awaiting_your_answer" : "meeting_status_pending");
			case 2:
				return LocalizationManager.getString("meeting_status_accepted");
			case 3:
				return LocalizationManager.getString("meeting_status_declined");
			default:
				return LocalizationManager.getString("meeting_status_cancelled");
		}
	}
}
