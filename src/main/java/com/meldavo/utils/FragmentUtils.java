/*
 * Static helpers that switch between events, open app screens by building meglink strings, and
 * manage the support fragment back stack held in R.id.fragment_container. Event switching goes
 * through the EventsManager singleton's current event: launchEvent records the new event, reopens
 * the content provider's database, applies permissions, loads and copies favorites and notes, then
 * starts MainActivity. The networking screens each pass a fixed or built meglink, a redirect
 * meglink, a title and a boolean flag to FragmentLauncher.handleNetworkingFragment. The back-stack
 * helpers classify the top fragment by its concrete type and pop one entry or clear the whole
 * stack. Other helpers start document downloads through DocumentDownloadProgressFragment and route
 * brand clicks to booth detail views.
 */
package com.meldavo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoriteEntityListViewFragment;
import com.meldavo.favorites.FavoritesListViewFragment;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.SessionFavoriteListViewFragment;
import com.meldavo.fragments.DocumentDownloadProgressFragment;
import com.meldavo.fragments.MoreTabFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.inbox.InboxFragment;
import com.meldavo.listview.EventsListFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.SessionsListViewFragment;
import com.meldavo.listview.UpcomingSessionsListViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.nativenetworking.NetworkingLogoutUtils;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.EmailAuthenticationFragment;
import com.meldavo.nativenetworking.login.LoginFragment;
import com.meldavo.nativenetworking.login.OptInFragment;
import com.meldavo.nativenetworking.login.SignupFragment;
import com.meldavo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsListFragment;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.provider.MultiEventContentProvider;

import java.util.List;

/**
 * Holds no state of its own; every method is static and relies on singletons and on the host
 * activity's fragment manager.
 */
public class FragmentUtils {

	/**
	 * It initializes everything needed and opens the specified event
	 * @param event
	 * @param context
	 * @param meglink
	 */
	public static void launchEvent(Event event, Context context, String meglink) {
		
		// A null event makes the whole call do nothing, so no activity is started.
		if(event != null) {
			// Read before setCurrentEvent below replaces it, so the comparison that follows still
			// sees the previously open event.
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();

			//We initialize the map navigation, flagging whether a different event is being launched...
			if(currentEvent == null) {
				// With no previous event, the navigation is initialised as not switching events.
				NavigationUtils.initializeMapNavigation(context, false);
			} else {
				// The flag is true only when the previous event differs by equals; relaunching the
				// same event passes false.
				NavigationUtils.initializeMapNavigation(context, !currentEvent.equals(event));
			}

			// The current event is replaced before the database is closed and reopened, so every
			// step from here on runs after the switch.
			EventsManager.getInstance().setCurrentEvent(event);
			MultiEventContentProvider.closeDatabase(context);
			MultiEventContentProvider.openDatabase(context);

			//We apply the content permissions...
			PermissionsManager.getInstance(context).applyContentPermissionsToCurrentEvent();
			//We load all favorites and notes...
			FavoritesManager.getInstance(context).loadAllFavoritesAndNotesOfCurrentEvent();
			//We copy favorites and notes...
			FavoritesManager.getInstance(context).copyFavoritesAndNotes();

			// MainActivity is started in every branch; only the action, extra and flags vary.
			Intent intent = new Intent(context, MainActivity.class);
			// A non-empty meglink travels as an extra under an action that MainActivity can
			// recognise; a null or empty one falls through to the else branch.
			if(!TextUtils.isEmpty(meglink)) {
				intent.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
				intent.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", meglink);
			} else {
				// When there is no events list to return to, the caller is finished and the new
				// activity is started with FLAG_ACTIVITY_CLEAR_TOP; the cast requires the context
				// to be an Activity in this branch.
				if(!EventsManager.getInstance().isEventsListEnabled()) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) context).finish();
				}
			}

			// Runs after finish() in the no-events-list branch; finish() only schedules the
			// activity's end, so the start still succeeds.
			context.startActivity(intent);
		}
	}
	
	/*
	 * Starts the default event flow...
	 */
	public static void launchDefaultEvent(FragmentActivity activity, String meglink) {
		// Nothing happens when there is no default event or it is not accessible; the caller is
		// then left open.
		Event defaultEvent = EventsManager.getInstance().getDefaultEvent();

		// Accessibility is asked of PermissionsManager for the default event before anything is
		// changed.
		if(defaultEvent != null && PermissionsManager.getInstance(activity).isEventAccessible(defaultEvent)) {
			// Because the current event is set here first, launchEvent sees current equal to
			// default and passes false to the map navigation.
			EventsManager.getInstance().setCurrentEvent(defaultEvent);
			// The activity is finished before launchEvent runs, and launchEvent may call finish()
			// on it a second time when the meglink is empty and the events list is disabled.
			activity.finish();
			FragmentUtils.launchEvent(defaultEvent, activity, meglink);
		}
	}

	/**
	 * It sends a broadcast to launch the list of events
	 * @param context
	 * @param meglink
	 */
	public static void sendBroadcastToLaunchEventsList(Context context, String meglink) {
		// A receiver registered for this action is expected to launch the events list; a null
		// meglink puts a null extra.
		Intent broadcast = new Intent("MULTI_EVENT_LAUNCH_EVENTS_LIST");
		broadcast.putExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK", meglink);
		context.sendBroadcast(broadcast);
	}

	/**
	 * It finishes the given MainActivity and opens the EventsListActivity
	 * @param context
	 * @param meglink
	 */
	public static void launchEventsList(Context context, String meglink) {
		//We set the current event to null...
		EventsManager.getInstance().setCurrentEvent(null);
		((MainActivity) context).finish();

		// The current event is cleared and the MainActivity finished before this point, so the
		// context must be a MainActivity or the cast above throws.
		Intent intent = new Intent(context, EventsListActivity.class);
		// Uses the same action and extra key as launchEvent, so the receiving activity reads the
		// meglink the same way.
		intent.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
		intent.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", meglink);
		context.startActivity(intent);
	}

	/**
	 * This will open the Home Screen
	 * @param activity
	 */
	public static void openHomeScreeenFragment(FragmentActivity activity) {
		// The event's display name becomes the screen title.
		String title = CurrentEventConfigurationProvider.getEventDisplayName();
		String meglink = "meglink://home_screen/collection";
		// The home screen is reached through the generic meglink handler instead of a direct
		// fragment.
		FragmentLauncher.handleMeglink(activity, title, meglink, 0, null);
	}

	public static void downloadFile(FragmentActivity activity, String url) {
		// The file name is the last "/"-separated segment of the URL and serves as both the title
		// and the file path.
		String fileName = Utils.splitAndGetLast(url, "/");
		// The MIME type is always that of pdf, whatever the URL's extension.
		DocumentDownloadProgressFragment.openDocument(activity, fileName, url, fileName, MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
	}

	/**
	 * open Attendees Access Code
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openAccessCodeScreen(FragmentActivity activity, String redirectMeglink, boolean isClosedNetworking) {
		String megLink = "meglink://networking/access_code";
		String title = LocalizationManager.getString("screen_title_access_code");
		// Only this screen uses the overload with the extra isClosedNetworking argument; the
		// boolean before it matches the backStacked value computed in openMyProfileScreen.
		FragmentLauncher.handleNetworkingFragment(activity, megLink, redirectMeglink, title, true, isClosedNetworking);
	}

	/**
	 * open Attendees Access Code Resend
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openAccessCodeResendScreen(FragmentActivity activity, String redirectMeglink) {
		String megLink = "meglink://networking/access_code_resend";
		String title = LocalizationManager.getString("screen_title_request_access_code");
		// Resend screens pass false as that flag, unlike login, signup and access code.
		FragmentLauncher.handleNetworkingFragment(activity, megLink, redirectMeglink, title, false);
	}

	/**
	 * open Attendees Password Resend
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openPasswordResendScreen(FragmentActivity activity, String redirectMeglink) {
		String megLink = "meglink://networking/password_resend";
		String title = LocalizationManager.getString("screen_title_request_password");
		// Same pattern as the access code resend screen, with a different meglink and title.
		FragmentLauncher.handleNetworkingFragment(activity, megLink, redirectMeglink, title, false);
	}

	/**
	 * open Attendees Sign up
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openSignupScreen(FragmentActivity activity, String redirectMeglink) {
		String megLink = "meglink://networking/signup";
		String title = LocalizationManager.getString("screen_title_sign_up");
		// Passes true as the flag, like the login and access code screens.
		FragmentLauncher.handleNetworkingFragment(activity, megLink, redirectMeglink, title, true);
	}

	/**
	 * Open Attendees Login
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openLoginScreen(FragmentActivity activity, String redirectMeglink) {
		String megLink = "meglink://networking/login";
		String title = LocalizationManager.getString("screen_title_login");
		// The redirect meglink is forwarded unchanged.
		FragmentLauncher.handleNetworkingFragment(activity, megLink, redirectMeglink, title, true);
	}

	/**
	 * It opens the list of attendees
	 * @param activity
	 */
	public static void openAttendeesListScreen(FragmentActivity activity) {
		String megLink = "meglink://attendees/collection";
		String title = LocalizationManager.getString("menu_section_networking_attendees");
		// The list's own meglink doubles as the redirect, so a login triggered from here returns
		// to the list.
		FragmentLauncher.handleNetworkingFragment(activity, megLink, megLink, title, true);
	}

	/**
	 * It opens the attendee detail view
	 * @param activity
	 * @param meglink
	 */
	public static BaseFragment openAttendeesDetailViewScreen(FragmentActivity activity, String meglink){
		// Returns the fragment produced by the launcher; the title is empty.
		return FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, "", false);
	}

	/**
	 * It opens the profile of the logged attendee, or the access code screen if nobody is logged in
	 * @param activity
	 */
	public static void openMyProfileScreen(FragmentActivity activity) {
		//Loads Last logged Attendee 
		Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
		// A logged attendee opens their own detail view; otherwise the access code flow starts
		// with a redirect back to my_profile.
		if (loggedAttendee != null){
			// we load Logged Attendee information
			String megLink = "meglink://attendees/" + loggedAttendee.getUuid();
			// Defaults to false; it becomes true only when the profile is opened straight after a
			// login screen.
			boolean backStacked = false;
			// The cast requires the top fragment to be a BaseFragment; an empty container gives
			// null.
			BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// True only for the access code, signup, login and email authentication fragments.
			if (lastFragment != null && isLoginNetworkingFragment(lastFragment))
				//Last fragment belongs to the networking login flow
				backStacked = true;
			// The attendee's own meglink serves as both target and redirect.
			FragmentLauncher.handleNetworkingFragment(activity, megLink, megLink, "", backStacked);
		} else {
			//There is no logged Attendee, so the user isn't fully authenticated:
			NetworkingManager.getInstance(activity).setAttendeeFullyAuthenticatedSuccessful(false);
			// we redirect to the Access Code Screen using the my profile meglink as redirection
			String redirectMeglink = "meglink://networking/my_profile";
			// isClosedNetworking is false on this path.
			openAccessCodeScreen(activity, redirectMeglink, false);
		}

	}

	/**
	 * It opens the Email Authentication Screen
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openEmailAuthenticationScreen(FragmentActivity activity, String redirectMeglink) {
		String megLink = "meglink://networking/email_authentication";
		String title = LocalizationManager.getString("screen_title_email_verification");
		FragmentLauncher.handleNetworkingFragment(activity, megLink, redirectMeglink, title, true);
	}

	/**
	 * It opens the Opt In Screen
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openOptOutScreen(FragmentActivity activity, String redirectMeglink) {
		String megLink = "meglink://networking/opt_in";
		// The title comes from the app_name resource rather than LocalizationManager.
		String title = activity.getResources().getString(R.string.app_name);
		FragmentLauncher.handleNetworkingFragment(activity, megLink, redirectMeglink, title, true);

	}

	/**
	 *  It opens the Edit Profile Screen
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openEditProfileScreen(FragmentActivity activity, String redirectMeglink) {
		// Fixed meglink; the caller's redirect is forwarded and the title is empty.
		FragmentLauncher.handleNetworkingFragment(activity, "meglink://networking/edit_profile", redirectMeglink, "", false);
	}

	/**
	 *  It opens the Availability Screen
	 * @param activity
	 * @param redirectMeglink
	 */
	public static void openAvailabilityScreen(FragmentActivity activity, String redirectMeglink) {
		// Same pattern as edit profile with the availability meglink.
		FragmentLauncher.handleNetworkingFragment(activity, "meglink://networking/availability", redirectMeglink, "", false);
	}


	/**
	 * A null attendee opens nothing.
	 */
	public static void openConversationScreen(FragmentActivity activity,Attendee attendee){
		if(attendee != null) {
			// Uuid and opt-out state travel as query parameters, e.g. uuid abc and not opted out
			// give "...conversation?attendee_uuid=abc&attendee_opted_out=false".
			String megLink = "meglink://networking/conversation?attendee_uuid="+attendee.getUuid()+"&attendee_opted_out="+attendee.isOptedOut();
			FragmentLauncher.handleNetworkingFragment(activity, megLink, megLink, "", false);
		}

	}

	public static void openMeetingDetailViewScreen(FragmentActivity activity, String meetingUuid) {
		// The uuid is concatenated as-is; a null uuid yields the text "null" in the query.
		String megLink = "meglink://networking/meetings?meeting_uuid=" +meetingUuid;
		FragmentLauncher.handleNetworkingFragment(activity, megLink, megLink, "", false);
	}

	/**
	 * With the events list enabled the list fragment is shown in place; otherwise the default
	 * event is launched or, if it is not accessible, the user is logged out and sent to login.
	 */
	public static void openEventsListOrDefaultEvent(FragmentActivity activity) {
		//We launch the flow depending if the events list is enabled or disabled...
		if(EventsManager.getInstance().isEventsListEnabled()) {
			// Any exception from the fragment transaction is printed and swallowed, leaving the
			// screen as it was.
			try {
				showEventsListFragment(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Event defaultEvent = EventsManager.getInstance().getDefaultEvent();
			// The default event becomes current even before its accessibility is checked, and may
			// be null.
			EventsManager.getInstance().setCurrentEvent(defaultEvent);
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			// Access is checked only when app-level login and attendee management are both enabled
			// and an event is current; in every other case the flow proceeds.
			boolean canLaunchFlow = true;
			if (EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() && currentEvent != null){
				canLaunchFlow = PermissionsManager.getInstance(activity).isEventAccessible(currentEvent);
			}
			// On refusal: toast, logout, then the login screen with the attendees list as
			// redirect.
			if(!canLaunchFlow) {
				Toast.makeText(activity, LocalizationManager.getString("event_not_accessible"), Toast.LENGTH_LONG).show();
				NetworkingLogoutUtils.logoutUser(activity);
				openLoginScreen(activity, "meglink://attendees/collection");
			} else {
				// With a null default event this still finishes the activity, while launchEvent
				// then does nothing.
				activity.finish();
				FragmentUtils.launchEvent(defaultEvent, activity, null);
			}
		}
	}

	/*
	 * Loads the events list fragment (multi event)
	 */
	public static void showEventsListFragment(FragmentActivity activity) {
		EventsListFragment eventsListFragment = new EventsListFragment();
		// Replaces whatever is in the container without adding a back-stack entry;
		// commitAllowingStateLoss lets the commit run even after state was saved, at the cost of
		// losing it on restore.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, eventsListFragment).commitAllowingStateLoss();
	}

	public static void downloadPdfDocument(FragmentActivity context, String title, String urlString, String filePath) {
		// The MIME type is fixed to pdf; title, URL and file path come from the caller.
		DocumentDownloadProgressFragment.openDocument(context, title, urlString, filePath, MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
	}

	/**
	 * Given a document uuid, it downloads and opens the document
	 * @param context
	 * @param documentUuid
	 */
	public static void downloadDocumentFromUuid(FragmentActivity context, String documentUuid) {
		// Reads only the first row matching the uuid; a null result opens nothing.
		ContentValues cv = DBQueriesProvider.getDocumentFirstRowQuery(context, documentUuid).toContentValues(context);
		if(cv != null) {
			String title = cv.getAsString(EntityColumns.TITLE);
			// Both the download URL and the file path start from the same full-URL column.
			String urlString = cv.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
			String filePath = cv.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
			// The extension is lowercased here and again when appended below.
			String extension = MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase();
			// Strips "?", "%" and ":" from the path, e.g. "dir/a.pdf?v:2" with extension pdf
			// becomes "dir/a.pdfv2.pdf" after the next line.
			filePath = filePath.replace("?", "").replace("%", "").replace(":", "");
			filePath = filePath + "." + extension.toLowerCase();

			// The MIME type is looked up from the URL's extension rather than fixed.
			DocumentDownloadProgressFragment.openDocument(context, title, urlString, filePath, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		}
	}

	/**
	 * It checks if the given events meglink belongs to the current event
	 * @param meglink
	 */
	public static boolean isMeglinkFromCurrentEvent(String meglink) {
		// Starts true, so null meglinks, meglinks without "events" and the case with no current
		// event all count as belonging to the current event.
		boolean isFromCurrentEvent = true;

		if(meglink != null && meglink.contains("events")) {
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if(currentEvent != null) {
				String currentEventIdentifier = currentEvent.getIdentifier();
				if(!(currentEventIdentifier != null && meglink.contains(currentEventIdentifier)) && (currentEventIdentifier == null || !meglink.equals("meglink://events") && !meglink.equals("meglink://events/"))) {
					isFromCurrentEvent = false;
				}
			}
		}

		return isFromCurrentEvent;
	}
	
	/**
	 * Pops at most one entry, then flushes pending transactions so the change is visible at once;
	 * any exception is printed and swallowed.
	 */
	public static void removeLastFragmentFromStack(FragmentActivity activity) {
		try {
			FragmentManager manager = activity.getSupportFragmentManager();
			// With an empty back stack nothing is popped, but pending transactions still run.
			if(manager.getBackStackEntryCount() > 0) {
				manager.popBackStackImmediate();
			}
			manager.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeLastNetworkingFragmentFromStack(FragmentActivity activity) {
		if (activity != null) {
			// The cast requires the top fragment to be a BaseFragment; null or non-networking tops
			// leave the stack untouched.
			BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (lastFragment != null && isNetworkingFragment(lastFragment))
				removeLastFragmentFromStack(activity);
		}
	}
	
	/**
	 * As soon as any attached fragment is a networking one, the entire back stack is cleared,
	 * including non-networking entries, and the scan stops.
	 */
	public static void removeAllNetworkingFragmentsFromStack(FragmentActivity activity) {
		if(activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			if(fm != null) {
				List<Fragment> stackFragments = fm.getFragments();
				if(stackFragments != null) {
					BaseFragment baseFragment;
					for(Fragment fragment: stackFragments) {
						if(fragment != null) {
							// Every non-null fragment in the manager must be a BaseFragment or
							// this cast throws.
							baseFragment = (BaseFragment) fragment;
							if(isNetworkingFragment(baseFragment)) {
								clearFragmentBackStack(activity);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Covers thirteen networking screen types, a superset of the four login types below; null
	 * gives false.
	 */
	public static boolean isNetworkingFragment(BaseFragment lastFragment) {
		return lastFragment != null && (lastFragment instanceof SignupFragment
										|| lastFragment instanceof LoginFragment
										|| lastFragment instanceof AccessCodeAuthenticationFragment
										|| lastFragment instanceof EditProfileFragment
										|| lastFragment instanceof InboxFragment
										|| lastFragment instanceof ConversationFragment
										|| lastFragment instanceof AttendeeMeetingsAvailabilityFragment
										|| lastFragment instanceof AttendeeDetailViewFragment
										|| lastFragment instanceof AttendeesListFragment
										|| lastFragment instanceof MeetingDetailViewFragment
										|| lastFragment instanceof MeetingsListFragment
										|| lastFragment instanceof EmailAuthenticationFragment
										|| lastFragment instanceof OptInFragment);
	}
	
	/**
	 * The login flow types; openMyProfileScreen uses this to decide the back-stack flag.
	 */
	public static boolean isLoginNetworkingFragment(BaseFragment lastFragment) {
		return lastFragment != null && (lastFragment instanceof AccessCodeAuthenticationFragment 
										|| lastFragment instanceof SignupFragment
										|| lastFragment instanceof LoginFragment
										|| lastFragment instanceof EmailAuthenticationFragment);
	}
	
	/**
	 * Null when the container is empty; throws if the top fragment is not a BaseFragment.
	 */
	public static BaseFragment getLastFragmentFromStack(FragmentActivity activity) {
		BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return lastFragment;
	}

	/**
	 * A null activity or fragment manager leaves everything untouched.
	 */
	public static void clearFragmentBackStack(FragmentActivity activity) {
		if(activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();

			if(fm != null) {
				// Pops one entry at a time until the back stack is empty. A failing pop is printed
				// and the loop stops.
				while (fm.getBackStackEntryCount() > 0) {
					try {
						fm.popBackStackImmediate();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			} 
		}
	}

	/**
	 * Walks the attached fragments in list order. The first map fragment or fragment whose meglink
	 * is no longer accessible clears the whole back stack and ends the walk; fragments before it
	 * have already been updated.
	 */
	public static void handleContentPermissionsUpdate(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		List<Fragment> stackFragments = fm.getFragments();

		if(stackFragments != null) {

			BaseFragment baseFragment;
			String meglink;

			for(Fragment fragment: stackFragments) {
				if(fragment != null) {
					baseFragment = (BaseFragment) fragment;
					meglink =baseFragment.getFragmentMegLink();
					if (MapUtils.isMapFragment(fragment) || !MeglinkUtils.isMeglinkAccessible(activity, meglink)) {
						clearFragmentBackStack(activity);
						return;
					}
					// Reached only by fragments still accessible, which refresh themselves in
					// place.
					baseFragment.updateFragment();
				}
			}
		}
	}
	
	/**
	 * instanceof is false for null, so an empty container pops nothing.
	 */
	public static void removeLastWebviewNetworkingFragmentFromStack(FragmentActivity activity) {
		BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (lastFragment instanceof WebviewFragment)
			removeLastFragmentFromStack(activity);
	}
	
	/**
	 * It checks if the last fragment supports edit mode
	 * @param activity
	 * @return
	 */
	public static boolean isEditModeEnabled(FragmentActivity activity) {
		// Edit mode applies only to the edit profile and availability screens; null gives false.
		BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return lastFragment instanceof EditProfileFragment || lastFragment instanceof AttendeeMeetingsAvailabilityFragment;
	}
	
	public static void sendRefreshMenuBroadcast(Context context) {
		// The broadcast carries no extras; receivers act on the action alone.
		Intent intent = new Intent("BROADCAST_UPDATE_MENU_ADAPTER");
 		context.sendBroadcast(intent);
	}

	public static void sendRefreshShortcutsBroadcast(Context context) {
		// Same pattern as the menu refresh, with the shortcuts action.
		Intent intent = new Intent("BROADCAST_UPDATE_SHORTCUTS_ADAPTER");
 		context.sendBroadcast(intent);
	}

	/**
	 * It handles the brands listview item click (it launches a dialogue if at least we have 2 booths for a brand)
	 * @param context
	 * @param brandUuid
	 */
	public static void handleBrandsListClickListener(final Context context, final String brandUuid) {
		// More than one booth opens a chooser dialog, exactly one opens its detail view directly,
		// and none only closes the cursor.
		DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(context, brandUuid);
		Cursor boothsCursor = brandsQuery.toCursor(context);

		// moveToFirst positions the cursor on row 0, which the single-booth branch reads.
		if(boothsCursor != null && boothsCursor.moveToFirst()) {
			int boothsCursorCount = boothsCursor.getCount();

			if(boothsCursorCount > 1) {
				// The cursor is handed to the dialog's adapter, which reads rows from it as the
				// list is shown.
				launchBoothsDialogue(context, boothsCursor, brandsQuery);
			} else if(boothsCursorCount == 1) {
				// Converts the current row, row 0, into content values to read the booth uuid.
				ContentValues boothContentValues = brandsQuery.fromCursorToContentValues(boothsCursor);
				if(boothContentValues != null) {
					String boothUuid = boothContentValues.getAsString(EntityColumns.UUID);
					FragmentLauncher.launchEntityDetailViewFromUuid(context, boothUuid, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
				}
			}
		} else if(boothsCursor != null) {
			boothsCursor.close();
		}
	}

	/**
	 * It launches the booth dialogue if necessary (if the brand has more than one associated booth)
	 * @param context
	 * @param boothsCursor
	 */
	private static void launchBoothsDialogue(final Context context, Cursor boothsCursor, DBQuery dbQuery) {
		// No dialog is shown when no list query provider or adapter can be built for the query.
		ListQueryProvider queryProvider = DBQueriesProvider.getListQueryProviderFromDBQuery(dbQuery);
		if(queryProvider != null) {
			final CustomSimpleCursorAdapter adapter = AdapterFactory.getBoothsDialogueAdapter(context, queryProvider, boothsCursor);
			if(adapter != null) {
				final AlertDialog dialog =  new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The adapter item for the tapped position is a cursor positioned on that
						// booth's row.
						Cursor booth = (Cursor) adapter.getItem(which);
						String boothUuid = booth.getString(booth.getColumnIndex(EntityColumns.UUID));
						FragmentLauncher.launchEntityDetailViewFromUuid(context, boothUuid, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
					}
				}).create();

				// Shown only while the host activity is not finishing; the context must be a
				// FragmentActivity for this cast.
				if(dialog != null && !dialog.isShowing() && !((FragmentActivity) context).isFinishing()){
					dialog.show();
				}
			}
		}
	}

	/**
	 * It checks if the session has recurring sessions
	 * @param entity
	 * @param cursor
	 * @return
	 */
	public static boolean entityHasRecurringSessions(DatabaseEntityHelper.DatabaseEntityAliases entity, Cursor cursor) {
		//We check if the session has recurring sessions or not...
		boolean hasRecurringSessions = false;

		// Only session entities are checked; all others return false without touching the cursor.
		if(DatabaseUtils.isSessionEntity(entity)) {
			// The cursor must already sit on a row that has the recurring-session column.
			String recurringSessions = cursor.getString(cursor.getColumnIndex(EntityColumns.RECURRING_SESSION));
			// Any non-empty value counts as having recurring sessions; null or empty gives false.
			hasRecurringSessions = !TextUtils.isEmpty(recurringSessions) ? true : false;
		}

		return hasRecurringSessions;
	}
	
	/**
	 * It checks if the visible fragment supports read mode
	 * @param lastFragment
	 * @return
	 */
	public static boolean fragmentSupportsReadMode(BaseFragment lastFragment) {
		// Every test is instanceof, so a null fragment returns false.
		return lastFragment instanceof ListViewFragment
				|| lastFragment instanceof AttendeesListFragment
				|| lastFragment instanceof DetailViewWithSectionsFragment
				|| lastFragment instanceof AttendeeDetailViewFragment
				|| lastFragment instanceof MeetingsListFragment
				|| lastFragment instanceof EditProfileFragment
				|| lastFragment instanceof AttendeeMeetingsAvailabilityFragment
				|| lastFragment instanceof InboxFragment
				|| lastFragment instanceof FavoritesListViewFragment
				|| lastFragment instanceof FavoriteEntityListViewFragment
				|| lastFragment instanceof SessionFavoriteListViewFragment
				|| lastFragment instanceof SessionsListViewFragment
				|| lastFragment instanceof UpcomingSessionsListViewFragment
				|| lastFragment instanceof MoreTabFragment
				|| lastFragment instanceof WebviewFragment;
	}
}
