/*
 * Decides whether favorites and notes can be synced, starts the download task, and reports the
 * outcome through reminder dialogs, a toast and broadcasts. syncFavoritesAndNotes checks
 * canPerformContentSync, then either runs SyncDownloadFavoritesAndNotesTask on the thread pool or
 * shows a login or offline reminder and broadcasts a failure. Sync settings live in shared
 * preferences: the enabled switch in the default preferences, and the reminder flags, last-sync
 * timestamp and device in the app preferences. The reminder flags let each dialog appear once
 * unless display is forced; resetSyncManager restores the defaults. The singleton keeps whichever
 * context was passed most recently as a FragmentActivity, and the dialogs depend on it.
 */
package com.meldavo.favorites.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.TimeZone;

public class SyncFavoritesAndNotesManager {
	
	private static SyncFavoritesAndNotesManager instance;
	
	Context context;
	/**
	 * Rebuilt on every show call; each field keeps the last dialog created.
	 */
	AlertDialog syncLoginReminderDialog, syncOfflineReminderDialog;

    private SyncFavoritesAndNotesManager(Context context) { 
    	this.context = context;
    }
    
    public static SyncFavoritesAndNotesManager getInstance(Context context) { 
	    if (instance == null) {
	        // Locks on NetworkingManager.class. The first context is stored and is replaced whenever
	        // an activity is passed; the dialog methods need a FragmentActivity.
	        synchronized (NetworkingManager.class) {
	            if (instance == null) {
	                instance = new SyncFavoritesAndNotesManager(context);
	            }
	        }
	    }
	    // Runs on every call, so the newest activity replaces the stored context; other context
	    // types leave it unchanged.
	    if (context instanceof FragmentActivity) {
	        instance.context = context;
	    }
	    
	    return instance;
    }
    
    /**
     * Each value written here equals its getter's default (enabled true, flags false, timestamp
     * 0). The stored sync device is not cleared.
     */
    public void resetSyncManager() {
    	setSyncFavoritesAndNotesEnabled(true);
    	setSyncOfflineReminderDisplayed(false);
    	setSyncLoginReminderDisplayed(false);
    	setLastFavoritesAndNotesSyncTimestamp(0);
    }
    
	// SYNC ENABLED
	public boolean isSyncFavoritesAndNotesEnabled() {
		// Defaults to true, so sync stays on until it is explicitly disabled.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_SYNC_FAVORITES_AND_NOTES", true);
	}
	
	public void setSyncFavoritesAndNotesEnabled(boolean state) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFERENCE_SYNC_FAVORITES_AND_NOTES", state).commit();
	}
	
	// SYNC OFFLINE REMINDER
	public boolean isSyncOfflineReminderDisplayed() {
		return ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_SYNC_FAVORITES_OFFLINE_REMINDER", false);
	}
	
	public void setSyncOfflineReminderDisplayed(boolean state) {
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_SYNC_FAVORITES_OFFLINE_REMINDER", state).commit();
	}
	
	// SYNC LOGIN REMINDER
	public boolean isSyncLoginReminderDisplayed() {
		return ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_SYNC_FAVORITES_LOGIN_REMINDER", false);
	}
	
	public void setSyncLoginReminderDisplayed(boolean state) {
		ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_SYNC_FAVORITES_LOGIN_REMINDER", state).commit();
	}
	
	// LAST SYNC TIMESTAMP
	public String getLastFavoritesAndNotesSyncDateAndTime() {
		long lastFavoritesSyncTimestamp= getLastFavoritesAndNotesSyncTimestamp();
		// Formats the stored timestamp in the device's default time zone.
		return DateTimeUtils.fromMillisToDate(context, lastFavoritesSyncTimestamp, TimeZone.getDefault());
	}
	
	public long getLastFavoritesAndNotesSyncTimestamp() {
		return ApplicationManager.getAppSharedPreferences(context).getLong("SHARED_PREFERENCE_LAST_SYNC_FAVORITES_AND_NOTES_TIMESTAMP", 0);
	}
	
	public void setLastFavoritesAndNotesSyncTimestamp(long timestamp) {
		ApplicationManager.getAppSharedPreferences(context).edit().putLong("SHARED_PREFERENCE_LAST_SYNC_FAVORITES_AND_NOTES_TIMESTAMP", timestamp).commit();
	}
	
	// LAST SYNC DEVICE
	public String getFavoritesAndNotesSyncDevice() {
		// Returns null when no device was ever stored.
		return ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREFERENCE_SYNC_FAVORITES_AND_NOTES_DEVICE", null);
	}
	
	public void setFavoritesAndNotesSyncDevice(String syncDevice) {
		ApplicationManager.getAppSharedPreferences(context).edit().putString("SHARED_PREFERENCE_SYNC_FAVORITES_AND_NOTES_DEVICE", syncDevice).commit();
	}
	
	// LOGIC
	public boolean canPerformContentSync() { 
		// All four must hold: attendee management enabled, attendee logged in, network connected,
		// and the sync preference on.
		return (EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() && 
				(NetworkingManager.getInstance(context).isAttendeeLoggedInSuccessfully() && 
				NetworkStateManager.getInstance().isConnectedToNetwork(context) &&
				isSyncFavoritesAndNotesEnabled()));
	}
	
	/**
	 * This is not the negation of canPerformContentSync because it ignores the sync preference.
	 * Logged in, online and management enabled with the preference off gives can-sync false and
	 * failed false, so the failure broadcast carries syncFailed false and no toast appears.
	 */
	private boolean isContentSyncFailed() { 
		return (!EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() || 
				!NetworkingManager.getInstance(context).isAttendeeLoggedInSuccessfully() || 
				!NetworkStateManager.getInstance().isConnectedToNetwork(context));
	}

	/**
	 * Returns true only when a reminder dialog was requested. Login is checked before
	 * connectivity, so a user who is logged out and offline sees the login reminder. When the user
	 * is logged in and online but sync is still blocked, it returns false without showing
	 * anything.
	 */
	public boolean showContentSyncDialog(boolean triggeredByUser, boolean forceDisplay) {
		// Only remind the user when a user-triggered sync cannot run
		if (triggeredByUser && !canPerformContentSync()) {
			boolean attendeeIsLogged = NetworkingManager.getInstance(context).isAttendeeLoggedInSuccessfully();
			boolean isConnectedToNetwork = NetworkStateManager.getInstance().isConnectedToNetwork(context);
	        if (!attendeeIsLogged) {
				// Without forceDisplay the reminder shows only once, until resetSyncManager clears
				// the flag.
				if (!isSyncLoginReminderDisplayed() || forceDisplay) {
					showSyncLoginReminderDialog();
					if (!isSyncLoginReminderDisplayed()) {
                        setSyncLoginReminderDisplayed(true);
                    }
					// Only forced displays broadcast from here; unforced callers send their own
					// failure broadcast.
					if(forceDisplay) {
                        sendBroadcastSyncFavoritesAndNotesFailed(true, triggeredByUser);
                    }
					return true;
				}
			} else { 
				if (!isConnectedToNetwork) {
					if (!isSyncOfflineReminderDisplayed() || forceDisplay) {
						showSyncOfflineReminderDialog();
						if (!isSyncOfflineReminderDisplayed()) {
                            setSyncOfflineReminderDisplayed(true);
                        }
						if(forceDisplay) {
                            sendBroadcastSyncFavoritesAndNotesFailed(true, triggeredByUser);
                        }
						return true;
					}
				}
			}
		}
	    return false;  
	}

	public void syncFavoritesAndNotes(boolean triggeredByUser) { 
		if (canPerformContentSync()) {
            SyncDownloadFavoritesAndNotesTask syncDownloadFavoritesAndNotesTask = new SyncDownloadFavoritesAndNotesTask(context, triggeredByUser);

			// API 11 and later run the task on the shared thread pool instead of the default
			// executor. Both paths go through the New Relic instrumentation wrappers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				AsyncTaskInstrumentation.executeOnExecutor(syncDownloadFavoritesAndNotesTask, AsyncTask.THREAD_POOL_EXECUTOR);
	        } else {
	        	AsyncTaskInstrumentation.execute(syncDownloadFavoritesAndNotesTask);
	        }
		} else {
			// Not ready to sync
			boolean isSyncFailed = isContentSyncFailed();
		    // Called unforced, so a reminder appears only if it has not been shown before, and
		    // this call sends no broadcast itself. The broadcast on the next line is therefore the
		    // only failure broadcast for this attempt.
		    showContentSyncDialog(triggeredByUser, false);
		    sendBroadcastSyncFavoritesAndNotesFailed(isSyncFailed, triggeredByUser);
		} 
	}
	
	public void showSyncLoginReminderDialog() {
        // Shows nothing if the stored context is not a FragmentActivity.
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	    	syncLoginReminderDialog = alertDialogBuilder.setTitle(LocalizationManager.getString("content_sync_login_reminder_title"))
	        		.setMessage(LocalizationManager.getString("content_sync_login_reminder_message"))
	        		.setPositiveButton(LocalizationManager.getString("content_sync_login_reminder_login_now"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the profile screen through the stored activity and then closes
							// the dialog.
							FragmentUtils.openMyProfileScreen((FragmentActivity)context);
							dialog.cancel();	
						}
	   	            })
	   	        	.setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() { 
	   					@Override
	   					public void onClick(DialogInterface dialog, int which) {
	   						dialog.cancel();
	   					}
	   				}).create();
	    	if (syncLoginReminderDialog != null && !syncLoginReminderDialog.isShowing()) {
	    		// Checks isFinishing again just before show.
	    		if (!((FragmentActivity)context).isFinishing()) {
	    			syncLoginReminderDialog.show();
				} 
			}
        }
    }
	
	public void showSyncOfflineReminderDialog() {
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	    	syncOfflineReminderDialog = alertDialogBuilder.setTitle(LocalizationManager.getString("content_sync_offline_reminder_title"))
	        		.setMessage(LocalizationManager.getString("content_sync_offline_reminder_message"))
	        			.setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {	
								dialog.cancel();	
							}
	   	            }).create();
	    	if (syncOfflineReminderDialog != null && !syncOfflineReminderDialog.isShowing()) {
	    		if (!((FragmentActivity)context).isFinishing()) {
	    			syncOfflineReminderDialog.show();
			    } 
			}
        }
    }
	
	public void sendBroadcastFavoritesAndNotesSyncFinished() {  
		if (context != null) {
			// An action-only intent, so receivers must register for this exact action string.
			Intent intent = new Intent("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED");
	        context.sendBroadcast(intent); 
		}
	}

	public void sendBroadcastSyncFavoritesAndNotesFailed(boolean syncFailed, boolean triggeredByUser) {
		if (context != null) {
			// The toast appears only for a user-triggered failure while logged in; a logged-out
			// user gets the login reminder instead.
			if (triggeredByUser && syncFailed && NetworkingManager.getInstance(context).isAttendeeLoggedInSuccessfully()) {
				// Show error message
				Toast.makeText(context, LocalizationManager.getString("content_sync_error_message"), Toast.LENGTH_LONG).show(); 
			}
			Intent intent = new Intent("BROADCAST_SYNC_FAVORITES_AND_NOTES_FAILED");
	        context.sendBroadcast(intent); 
		}
	}
	
	/**
	 * Maps an entity alias to its JSON collection key, such as SESSION to "sessions". Any alias
	 * not listed returns null.
	 */
	public String resolveToJsonObjectAlias(DatabaseEntityHelper.DatabaseEntityAliases alias) {
	    String jsonObjectAlias = null;
	    switch (alias) {
	        case ATTENDEES: 
	        	jsonObjectAlias = "attendees";
	            break;
	        case BOOTH: 
	        	jsonObjectAlias = "booths";
	            break;
	        case SESSION: 
	        	jsonObjectAlias = "sessions";
	            break;
	        case DOCUMENT:
	            jsonObjectAlias = "documents";
	            break;
	        case PRODUCT: 
	        	jsonObjectAlias = "products";
	            break;
	        case PERSON:
	        	jsonObjectAlias = "people";
	            break;
	        case BRAND:
	        	jsonObjectAlias = "brands";
	            break;
	    }
	    return jsonObjectAlias;
	}
}
