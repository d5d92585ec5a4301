/*
 * Shows the app's alert dialogs and snackbar notifications for the one Context given at
 * construction. Methods cast that context to FragmentActivity, BaseActivity, MainActivity or
 * EventsListActivity, so it must be an activity of the type each call needs. Snackbar methods
 * build a bar through getSnackBar, do nothing while edit mode is on, and on "show" mark messages
 * read and open a meglink, either directly through FragmentLauncher or through redirectToMeglink
 * when the event list hosts them. Dialog methods wrap the context in a Holo theme, build with
 * AlertDialog.Builder and show only while the activity is not finishing.
 */
package com.meldavo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.main.BaseActivity;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.nativenetworking.NetworkingLogoutUtils;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;

public class MegDialogManager 
{
	/**
	 * The hosting activity; each method's casts decide which activity type it must be.
	 */
	private final Context context;
	private final MessageManager messageManager;
	
	public MegDialogManager(Context context)
	{
		this.context = context;
		this.messageManager = MessageManager.getInstance(context);
	}

	/**
	 * listTypes becomes part of the preference key, filterApplied becomes the list query, and
	 * meglink is opened once the documents password matches.
	 */
	public static void showDocumentsAuthenticationDialog(final FragmentActivity activity, final DatabaseEntityHelper.DatabaseEntityAliases listTypes, final String filterApplied, final String meglink) {
		// The anonymous subclass replaces onClick completely, so the base dialog's
		// startup-password check, its "startupAuthenticate" save and its activity-finishing cancel
		// do not run here.
		AuthenticationDialog dialog = new AuthenticationDialog(activity) {
        	public void onClick(View v) {
        		if(v.getId() == R.id.btnAuthenticationDialogVerify) {
        			String inputPassword = getPassword();
					String targetPassword = CurrentEventConfigurationProvider.getDocumentsPasswordValue();
					
					boolean verify = false;
					// Uses the documents password's own case flag, separate from the event
					// password's flag.
					if(CurrentEventConfigurationProvider.isDocumentsPasswordCaseSensitiveEnabled()) {
						verify = inputPassword.equals(targetPassword);
					}
					else {
						verify = inputPassword.equalsIgnoreCase(targetPassword);
					}
				
					if(verify) {
        				dismiss();
        				// Save the password in preferences file so the user won't be asked again until a new event load has been done
        				EventsManager.getEventSharedPreferences(getContext()).edit().putBoolean(listTypes + "_authenticated", true).commit();
        				ListQueryProvider queryProvider = new ListQueryProvider();
        				queryProvider.query = filterApplied;

        				// The stored filter travels to the opened list as its query.
        				FragmentLauncher.handleMeglink(activity, "", meglink, 0, queryProvider);
        			}
        			else {
        				ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);	
        				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context); 
        				
        				AlertDialog dialog = alertDialogBuilder.setMessage(LocalizationManager.getString("invalid_password_message")).setPositiveButton(LocalizationManager.getString("ok"), null).create();
        				setPassword("");
        				
        				if(dialog != null && !dialog.isShowing() && activity != null && !activity.isFinishing()) {
        					dialog.show();
        				}
        			}
        		} 
        		else if(v.getId() == R.id.btnAuthenticationDialogCancel) {
					// Cancel only closes the dialog here, while the base class finishes the
					// activity.
					dismiss();
				}
        	}
		};
		
		// Shown directly, without the isFinishing check the failure alert uses.
		dialog.show();
	}

	public void showPushSnackbarNotification(final String message, final String actionUrl) 
	{
		// Null when the host has no coordinator layout, in which case nothing is shown.
		Snackbar snackbar = getSnackBar(message, R.drawable.list_push_notification);

		// In edit mode the notification is dropped, not queued.
		if(snackbar != null && !FragmentUtils.isEditModeEnabled((FragmentActivity) context)) {
			snackbar.setAction(LocalizationManager.getString("show"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the system UI visibility flags to 0 so hidden system bars come back
					// before navigating; the call is guarded to Jelly Bean and later.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						((Activity)context).getWindow().getDecorView().setSystemUiVisibility(0);
					}

					// Mark the message as read.
					messageManager.markMessageAsReadByMeglink(actionUrl);
					MessageManager.getInstance(context).markMessageAsReadByMeglink(actionUrl);

					FragmentLauncher.handleMeglink((FragmentActivity) context, "", actionUrl, 0, null);

					snackbar.dismiss();
				}
			});

			snackbar.show();
		}
	}

	public void showSessionReminderSnackbarNotification(final String message, final String uuid, final String eventIdentifier) {
        Snackbar snackbar = getSnackBar(message, R.drawable.menu_icons_sessions_normal);

		if(snackbar != null && !FragmentUtils.isEditModeEnabled((FragmentActivity) context)) {
			snackbar.setAction(LocalizationManager.getString("show"), new View.OnClickListener() {
				public void onClick(View v) {
					MessageManager.getInstance(context).markMessageAsRead(uuid);
                    // Resolves the session's meglink from the reminder uuid and event identifier;
                    // a null result skips navigation, but the message is still marked read and the
                    // bar dismissed.
                    String meglink = SessionReminderManager.getMeglinkFromUuid(eventIdentifier, uuid);
					
					if(meglink != null) {
						// If this message arrived while in the event list, the event must first be found and opened to get its configuration loaded.  
						if(context instanceof EventsListActivity) {
							// From the event list the meglink's event is opened first, through
							// redirectToMeglink.
							redirectToMeglink(meglink);
						}
						else if(context instanceof MainActivity) {
							// A host that is neither activity type opens nothing.
							FragmentLauncher.handleMeglink((FragmentActivity) context, "", meglink, 0, null);
						}
					}
					
					snackbar.dismiss();
				}
			});

			snackbar.show();
		}
	}

	public void showBeaconSnackBarNotification(final String message, final String meglink) {
		Snackbar snackbar = getSnackBar(message, R.drawable.list_beacon_notification);

		if(snackbar != null && !FragmentUtils.isEditModeEnabled((FragmentActivity) context)) {
			snackbar.setAction(LocalizationManager.getString("show"), new View.OnClickListener() {
				public void onClick(View v) {
					// With a null meglink nothing is marked read and the bar is only dismissed.
					if(meglink != null) {
						MessageManager.getInstance(context).markMessageAsReadByMeglink(meglink);
						// If this message arrived while in the event list, the event must first be found and opened to get its configuration loaded.  
						if(context instanceof EventsListActivity) {
							redirectToMeglink(meglink);
						}
						else if(context instanceof MainActivity) {
							FragmentLauncher.handleMeglink((FragmentActivity) context, "", meglink, 0, null);
						}
					}
					
					snackbar.dismiss();
				}
			});

			snackbar.show();
		}
	}
	
	
    
    /**
     * Finds the event named in the meglink and does nothing if it is unknown. From the event list
     * it may finish the list and then launches the event if permissions allow it. From
     * MainActivity it opens a meglink of the current event directly and hands any other to the
     * events list.
     */
    public void redirectToMeglink(String meglink) 
    {
		String eventIdentifier = MeglinkUtils.getEventIdentifierFromMeglink(meglink);
		Event event = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);

		if(event != null) {
			if(context instanceof EventsListActivity) {
				// The list is finished only when the events list is disabled; launching still
				// follows.
				if(!EventsManager.getInstance().isEventsListEnabled()) {
					((EventsListActivity)context).finish();
				}

				// An inaccessible event launches nothing.
				if(PermissionsManager.getInstance(context).isEventAccessible(event)) {
					FragmentUtils.launchEvent(event, context, meglink);
				}
			}
			else if(context instanceof MainActivity) {
				if(FragmentUtils.isMeglinkFromCurrentEvent(meglink)) {
					FragmentLauncher.handleMeglink((FragmentActivity) context, "", meglink, 0, null);
				}
				else {
					// A meglink of another event goes to the events list by broadcast, which
					// switches events.
					FragmentUtils.sendBroadcastToLaunchEventsList(context, meglink);
				}
			}
		}
    }
    
    /**
     * With a null context no dialog appears; the listener receives the OK click.
     */
    public void showExtractionCrashDialog(DialogInterface.OnClickListener onClickListener) {
		if(context != null) {
			// This local shadows the field, so the isFinishing check below uses this.context for
			// the activity.
			ContextThemeWrapper context = new ContextThemeWrapper(this.context, android.R.style.Theme_Holo_Dialog_NoActionBar);	
			String title = LocalizationManager.getString("extraction_error_title");
			String message = LocalizationManager.getString("extraction_error_message");
			AlertDialog.Builder sessionDialogBuilder = new AlertDialog.Builder(context); 
			
			final AlertDialog dialog = sessionDialogBuilder.setMessage(message).setTitle(title).setPositiveButton(LocalizationManager.getString("ok"), onClickListener).create();
			
			// Use activity instead of context to see if it is finished
			if(dialog != null && !dialog.isShowing() && !((FragmentActivity)this.context).isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Requires a BaseActivity host. Returns null when that activity has no coordinator layout,
	 * which every caller checks before using the bar.
	 */
	private Snackbar getSnackBar(String message, int resourceId) {
		Snackbar snackbar = null;
		CoordinatorLayout coordinatorLayout = ((BaseActivity)context).getSnackBarCoordinatorLayout();

		if(coordinatorLayout != null) {
			// The action text takes the primary color.
			int textColor = ColorUtils.getPrimaryColor();
			// 0 = Snackbar.LENGTH_LONG
			snackbar = Snackbar.make(coordinatorLayout, message, 0);
			snackbar.setActionTextColor(textColor);

            // Center the text vertically so the second line of a long
            // message isn't moved up.
            
            View snackbarLayout = snackbar.getView();
            // Finds the text view by the support library's own snackbar_text id, so this depends
            // on that library's layout.
            TextView textView = (TextView) snackbarLayout.findViewById(
            		android.support.design.R.id.snackbar_text);
            
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Puts the icon left of the text with 20 pixels between them.
            textView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
            textView.setCompoundDrawablePadding(20);
            
		} 
		return snackbar;
	}

	public void showNetworkingMessageSnackbarNotification(final String attendeeUuid) {
		// A found attendee puts their full name into the "new_message_from" text; otherwise the
		// generic "new_message" text is used.
		Attendee attendee = AttendeeQueries.getInstance(context).retrieveAttendeeWithDetails(attendeeUuid);

		String message = LocalizationManager.getString("new_message");
		if(attendee != null) {
			message = String.format(LocalizationManager.getString("new_message_from"), attendee.getFullName());
		}

		final Snackbar snackbar = getSnackBar(message, R.drawable.nn_incoming_message_bubble);
		if(null != snackbar && !FragmentUtils.isEditModeEnabled((FragmentActivity) context)) {
			snackbar.setAction(LocalizationManager.getString("show"), new View.OnClickListener() {
				public void onClick(View v) {
					String meglink = null;
					// Without an attendee no meglink is built and the bar is only dismissed.
					if(attendee != null) {
						Event currentEvent = EventsManager.getInstance().getCurrentEvent();

						if(currentEvent != null) {
							meglink = "meglink://events/" + currentEvent.getIdentifier() + "/networking/conversation?attendee_uuid=" + attendee.getUuid();
						}
						else {
							// Without a current event the link has no events segment.
							meglink = "meglink://networking/conversation?attendee_uuid=" + attendee.getUuid();
						}
					}

					if(meglink != null) {
						FragmentLauncher.handleMeglink((FragmentActivity) context, "", meglink, 0, null);
					}

					snackbar.dismiss();
				}
			});
			snackbar.show();
		}
	}

	public void showNetworkingMeetingMessageSnackbarNotification(final String meetingUuid, int meetingStatus) {
		String message = "";
	
		// Statuses 4 and 5 share the cancelled text; any other value leaves the message empty and
		// still shows the bar.
		switch(meetingStatus) {
			case 1:
				message = LocalizationManager.getString("new_meeting_notification");
				break;
			case 2:
				message = LocalizationManager.getString("meeting_accepted_notification");
				break;
			case 3:
				message = LocalizationManager.getString("meeting_declined_notification");
				break;
			case 4:
				message = LocalizationManager.getString("meeting_cancelled_notification");
				break;
			case 5:
				message = LocalizationManager.getString("meeting_cancelled_notification");
				break;
		}
			
		final Snackbar snackbar = getSnackBar(message, R.drawable.menu_icons_meetings_normal);
		if(snackbar != null && !FragmentUtils.isEditModeEnabled((FragmentActivity) context)) {
			snackbar.setAction(LocalizationManager.getString("show"), new View.OnClickListener() {
				public void onClick(View v) {
					String meglink = null;
					if(meetingUuid != null) {
						Event currentEvent = EventsManager.getInstance().getCurrentEvent();
						if(currentEvent != null) {
							meglink = "meglink://events/" + currentEvent.getIdentifier() + "/networking/meetings?meeting_uuid=" + meetingUuid;
						}
						else {
							meglink = "meglink://networking/meetings?meeting_uuid=" + meetingUuid;
						}
					}

					if(meglink != null) {
						FragmentLauncher.handleMeglink((FragmentActivity) context, "", meglink, 0, null);
					}

					snackbar.dismiss();
				}
			});
			snackbar.show();
		}
	}

	public void showLogoutDialog() {
		// The cast requires a FragmentActivity; a null context skips the dialog.
		final FragmentActivity fragmentActivity = (FragmentActivity) context;

		if(fragmentActivity != null) { 
			ContextThemeWrapper contextWrapper = new ContextThemeWrapper(fragmentActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextWrapper); 
	
			AlertDialog dialog = alertDialogBuilder.
			setTitle(LocalizationManager.getString("logout_alert_title")).
			setIcon(android.R.drawable.ic_dialog_alert).
			setMessage(LocalizationManager.getString("logout_alert_message")).
			setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// "Yes" hands logout to NetworkingLogoutUtils; the null cancel listener just
					// closes the dialog.
					NetworkingLogoutUtils.handleNetworkingLogout(fragmentActivity);
				}
			}).
			setNegativeButton(LocalizationManager.getString("cancel"), null).create();
			
			if(dialog != null && !dialog.isShowing() && !fragmentActivity.isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * On confirm it logs the user out, sets both networking success flags and opens the login
	 * screen with redirectMeglink.
	 */
	public void showCloseNetwokingLogoutDialog(final String redirectMeglink) {
		final FragmentActivity fragmentActivity = (FragmentActivity) context;

		if(fragmentActivity != null) { 
			ContextThemeWrapper contextWrapper = new ContextThemeWrapper(fragmentActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextWrapper); 
	
			AlertDialog dialog = alertDialogBuilder.
			setTitle(LocalizationManager.getString("closed_networking_logout_alert_title")).
			setIcon(android.R.drawable.ic_dialog_alert).
			setMessage(LocalizationManager.getString("closed_networking_logout_alert_message")).
			setPositiveButton(LocalizationManager.getString("menu_section_networking_logout"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					NetworkingLogoutUtils.logoutUser(fragmentActivity);
					// Both flags are set after logout and before the login screen opens.
					NetworkingManager.getInstance(fragmentActivity).setAccessCodeAuthenticationSuccessful(true);
					NetworkingManager.getInstance(fragmentActivity).setAttendeeSignedUpSuccessfully(true);
					FragmentUtils.openLoginScreen(fragmentActivity, redirectMeglink);
				}
			}).
			setNegativeButton(LocalizationManager.getString("cancel"), null).create();
			
			if(dialog != null && !dialog.isShowing() && !fragmentActivity.isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * boothCount and sessionCount fill the confirmation text's placeholders in that order.
	 */
	public void showXmlImportDialog(DialogInterface.OnClickListener onClickListener, int boothCount, int sessionCount) {
		if(this.context != null) {
			ContextThemeWrapper context = new ContextThemeWrapper(this.context, android.R.style.Theme_Holo_Dialog_NoActionBar);	
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context); 
			
			AlertDialog.Builder builder = alertDialogBuilder.
					setTitle(LocalizationManager.getString("import_favorites_xml")).
					setMessage(String.format(LocalizationManager.getString("import_favorites_xml_message_confirm"), boothCount, sessionCount)).
					setPositiveButton(LocalizationManager.getString("yes"), onClickListener).
					setNegativeButton(LocalizationManager.getString("cancel"), null);
			
			AlertDialog dialog = builder.create();
			if(dialog != null && !dialog.isShowing() && !((FragmentActivity)this.context).isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * An event not found from the meglink means no prompt; "yes" opens the events list with the
	 * meglink and "no" only dismisses.
	 */
	public void showChangeEventDialog(final String meglink) {
		Event event = EventsManager.getInstance().getEventFromMeglink(meglink);
		
		if(event != null && this.context != null) {
    		// A final local lets the "yes" listener reach the context.
    		final Context context = this.context;
			
    		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog_NoActionBar);	
	        AlertDialog.Builder sessionDialogBuilder = new AlertDialog.Builder(contextThemeWrapper); 

	        // The prompt names the target event by its identifier.
	        AlertDialog alert = sessionDialogBuilder.setTitle(LocalizationManager.getString("open_event_prompt_title")).setMessage(String.format(LocalizationManager.getString("open_event_prompt_message"), event.getIdentifier())).setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface arg0, int arg1) {
	        		FragmentUtils.launchEventsList(context, meglink);
	        	}
	        }).setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	}).create();
	        
	        // Use activity instead of context to see if it is finished
			if(alert != null && !alert.isShowing() && !((FragmentActivity)context).isFinishing()) {
				alert.show();
			}
		}
	}
}
