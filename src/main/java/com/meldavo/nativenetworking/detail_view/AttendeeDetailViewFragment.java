/*
 * Shows one attendee's detail screen. A cursor loader reads the attendee row for the uuid taken
 * from the meglink, and onLoadFinished turns that row into section adapters placed in an
 * expandable list in configured order; it then asks the server for fresher data, sending the local
 * etag. For any attendee other than the logged-in one, a floating action menu offers favorites,
 * notes, contacts, email and share; on the logged-in attendee's own screen an opt in/out section
 * appears instead. Meeting requests pass through a confirmation dialog, are sent over the Volley
 * queue, and come back through onResponse or onErrorResponse. Two broadcast receivers, registered
 * in onResume and unregistered in onPause, follow network state and the result of attendee detail
 * updates.
 */
package com.meldavo.nativenetworking.detail_view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.Email;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewFloatingGroupExpandableListView;
import com.meldavo.detailview.DetailViewSectionAdapterFactory;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.NetworkingButtonsAdapter;
import com.meldavo.detailview.sections.NetworkingOptInOutAdapter;
import com.meldavo.detailview.sections.NetworkingTagsAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingLogoutUtils;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.CreateMeetingRequest;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.meldavo.widget.floatingbutton.FloatingActionMenuUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeDetailViewFragment  extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener,NetworkingButtonsAdapter.OnMeetingRequestListener,NetworkingOptInOutAdapter.OnNetworkingOptInOutListener, View.OnClickListener
{
	/**
	 * Filled from the first cursor row in onLoadFinished. The floating menu can be built in
	 * onResume before any load has finished, so every reader checks it for null first.
	 */
	ContactDetail contactDetails;
	/**
	 * Always false here, so the debug text view stays hidden even though network-state messages
	 * are still appended to it.
	 */
	private boolean SHOW_DEBUG_WINDOW = false;
	private AttendeeDetailViewAdapter attendeeDetailViewAdapter; 
	private DetailViewWrapperExpandableListAdapter wrapperAdapter;
	private DetailViewFloatingGroupExpandableListView listView;
	/**
	 * Both uuid and alias are derived from meglink, in the constructor and again when onCreate
	 * restores the meglink after re-creation.
	 */
	private String uuid;
	private TextView txtVwDebug;
	private String meglink;
	/**
	 * A title's position in this list is the group index its section adapter is added at or
	 * removed from.
	 */
	private List<String> detailViewSectionTitlesList;
	private DatabaseEntityHelper.DatabaseEntityAliases alias;
	/**
	 * Mirrors NetworkStateManager. It is set in onResume and handledNetworkStateChange and pushed
	 * into the buttons and opt in/out adapters.
	 */
	boolean isConnected;
	/**
	 * Keeps at most one AttendeeDetailsRequest in flight. It is set in fetchAttendeeFromServer and
	 * cleared only by the success or error callback for that request type.
	 */
	private boolean detailViewRequestSent;
	/**
	 * Written by onOptInOutRequest and read when the update-finished broadcast reports success, to
	 * choose between the opt-out and opt-in handling.
	 */
	private boolean optedOut = false;
	/**
	 * Stays null until a non-empty cursor has been loaded. Its etag makes the server request
	 * conditional.
	 */
	private Attendee attendee;
	
	/**
	 * The framework re-creates fragments through the no-argument constructor, so meglink is null
	 * in that case and must be restored in onCreate from the saved state.
	 */
	public AttendeeDetailViewFragment() {
	}
	
	/**
	 * Goes through the meglink constructor, so uuid and alias are ready before onCreate runs.
	 */
	public static AttendeeDetailViewFragment getInstance(String meglink){
		AttendeeDetailViewFragment mf = new AttendeeDetailViewFragment(meglink);
		return mf;
	}

	/**
	 * The meglink is held only in a field, not in the arguments bundle, which is why
	 * onSaveInstanceState has to write it out for re-creation.
	 */
	public AttendeeDetailViewFragment(String meglink){
		this.meglink = meglink;
		this.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		this.alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the constructor left meglink null, which is the re-created case; a
		// freshly built instance keeps its constructor values.
		if (meglink == null && savedInstanceState != null && savedInstanceState.getString("meglink") != null) {
			meglink = savedInstanceState.getString("meglink");
			uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
			alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("meglink", meglink);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.nn_attendee_detail_view_layout, null);
		// Always uses the ATTENDEES section list, whatever alias the meglink carries.
		detailViewSectionTitlesList = DetailViewSectionManager.getDetailViewSectionTitlesList(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
		attendeeDetailViewAdapter = new AttendeeDetailViewAdapter(getActivity(),uuid);
		wrapperAdapter = new DetailViewWrapperExpandableListAdapter(attendeeDetailViewAdapter);
		listView = (DetailViewFloatingGroupExpandableListView) view.findViewById(R.id.lvwDetails);
		// A cache colour hint of 0 (transparent) avoids the solid background Android draws behind
		// a list while it scrolls.
		listView.setCacheColorHint(0);
		View footerView = getListFooterView();
		if (footerView != null) {
			// The footer goes in before setAdapter, which older Android list views require.
			// Passing false makes it unselectable.
			listView.addFooterView(footerView, null, false);
		}
		listView.setAdapter(wrapperAdapter);
		listView.setFastScrollEnabled(true);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		listView.setItemsCanFocus(false);
		listView.setContext(getActivity());
		// Hands the list to the base class. configureFloatingMenu later attaches the floating menu
		// through getListViewScrollDetector.
		setListView(listView);
		txtVwDebug = (TextView) view.findViewById(R.id.txtVwDebug);		
		if (SHOW_DEBUG_WINDOW)
		{
			txtVwDebug.setVisibility(View.VISIBLE);
		}
		else
		{
			txtVwDebug.setVisibility(View.GONE);
		}	
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The drawer indicator starts hidden; onLoadFinished shows it again when the attendee on
		// screen is the logged-in one.
		configureDrawerIndicatorVisibility(false);
		// Only the Offline state counts as disconnected here; every other state is treated as
		// connected.
		if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline)
		{
			isConnected = false;
		}
		else
		{
			isConnected = true;
		}

		// Receivers are registered before the loader restarts, so a network change or update
		// result arriving during the reload is not missed.
		registerBroadcastReceivers();
		startLoadersForSections();

		// Built with whatever attendee is known at this point. onLoadFinished builds it again once
		// the row is loaded, which can change which buttons appear.
		configureFloatingMenu();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receivers are only active while the
		// fragment is resumed.
		unregisterBroadcastReceivers();
		// Collapse the floating action menu and hide it.
		final CustomFloatingActionsMenu floatingActionMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
		if (floatingActionMenu != null) {	
			// The menu belongs to MainActivity and outlives this fragment, so it is collapsed and
			// hidden here to keep it off the next screen.
			floatingActionMenu.reset();
			handleFloatingActionsMenuVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(Request request, Object responseObject, Response response) {
		super.onResponse(request, responseObject, response);
		if (request instanceof AttendeeDetailsRequest){
			// Clearing the guard lets a later network change or reload send a new detail request.
			detailViewRequestSent = false;
		}
		else if (request instanceof CreateMeetingRequest) {
			final CreateMeetingRequest createRequest = (CreateMeetingRequest) request;
			// Date as abbreviated month, a dot and a two-digit day; time as a 24-hour clock hour
			// and minutes.
			String date = DateFormat.format("MMM. dd", createRequest.getMeeting().getStartDate()).toString();
			String time = DateFormat.format("kk:mm", createRequest.getMeeting().getStartDate()).toString();
			Attendee attendee = createRequest.getAttendee();
			String name = Attendee.getFullName(attendee.getTitle(), attendee.getFirstName(), attendee.getLastName());
			String location  = createRequest.getMeeting().getLocation();
			String msgFormat = LocalizationManager.getString("meeting_request_sent_description");
			// Arguments go in the order name, date, time, location and must line up with the
			// placeholders of the localized "meeting_request_sent_description" string.
			String message = String.format(msgFormat, name, date, time, location);
			// The response can arrive after the fragment has detached; without an activity there
			// is nothing to attach the dialog to.
			if (getActivity() == null) {
				return;
			}
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(LocalizationManager.getString("meeting_request_sent"))
			.setMessage(message)
			.setNegativeButton(LocalizationManager.getString("ok"), null)
			.setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String uuid = createRequest.getMeeting().getUuid();
					FragmentUtils.openMeetingDetailViewScreen(getActivity(), uuid);
				}
			})
			.create();
			// Showing a dialog on a finishing activity throws a bad-token error, so it is shown
			// only while the activity is alive.
			if (dialog != null && !dialog.isShowing() && !getActivity().isFinishing()) {
				dialog.show();
				TextView msgTextView = (TextView) dialog.findViewById(android.R.id.message);
				if (msgTextView != null) {
					// Caps the message at six lines so a long localized text cannot stretch the
					// dialog.
					msgTextView.setMaxLines(6);
				}
			}	
		}
		
	}

	@Override
	public void onErrorResponse(Request request, VolleyError error){
		super.onErrorResponse(request, error);
		// A failed detail fetch also releases the in-flight guard, so the next trigger can retry.
		if (request instanceof AttendeeDetailsRequest){
			detailViewRequestSent = false;
			NetworkResponse networkResponse = error.networkResponse;
			// A 404 means the server no longer has this attendee. The screen is popped and the
			// attendees list opened in its place; other statuses leave the screen as it is.
			if (networkResponse != null && networkResponse.statusCode == 404) {
				FragmentUtils.removeLastFragmentFromStack(getActivity());
				FragmentUtils.openAttendeesListScreen(getActivity());
			}
		}
		else if (request instanceof CreateMeetingRequest) {
			// Volley leaves networkResponse null when no HTTP response came back, for example on a
			// timeout. Those failures get the generic toast without status handling.
			if (error.networkResponse != null) {
				handleFailedCreateMeetingResponse(error.networkResponse);
			}
			else {
				showServerCausedMeetingError();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
		// A view is logged only when both alias and uuid are known, giving labels like "Detail
		// view (ATTENDEES):" plus the uuid.
		if (alias != null && alias.name() != null && uuid != null) {
			LoggingUtils.logViewInGA("Detail view (" + alias.name() + "):" + uuid);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Works out the uuid from meglink again rather than using the field; both come from the
		// same meglink.
		String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		Loader<Cursor> cursorLoader = new AttendeeDetailsLoader(getActivity(), uuid);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		// An empty cursor leaves the current sections untouched, but the server fetch below still
		// runs so the data can arrive from the network.
		if(cursor != null && cursor.getCount()>0 && cursor.moveToFirst()){
			attendee = Attendee.attendeeFromCursor(cursor);
			// The drawer indicator comes back only on the logged-in attendee's own screen.
			if (NetworkingManager.getInstance(getActivity()).isLoggedAttendee(attendee)) {
				configureDrawerIndicatorVisibility(true);
			}
			contactDetails = (ContactDetail) ContactDetail.getContactDetailsForEntityFromCursor(cursor, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
			// Run again now that attendee is known. For the logged-in attendee's own screen this
			// leaves the menu with no buttons, so it is hidden.
			configureFloatingMenu();
			// Goes up by one for every title, including ones that build no adapter (OptInOut on
			// other attendees, names not matched below). Each section therefore keeps its title's
			// list position as its group index.
			int sectionPosition = 0;
			for(String detailViewSection : detailViewSectionTitlesList){
				String title = LocalizationManager.getString(detailViewSection);
				// Names in the section list are matched case-insensitively; a name matching none
				// of these branches adds nothing.
				if(detailViewSection.equalsIgnoreCase("ImageAndTitle")){
					addImageTitleSectionAdapterInDetailViewAdapter(cursor, detailViewSection, sectionPosition, title);					
				}
				else if(detailViewSection.equalsIgnoreCase("NetworkingButtons")){
					addNetworkingButtonsSectionAdapterInDetailViewAdapter(cursor, detailViewSection, sectionPosition, title);					
				}
				else if(detailViewSection.equalsIgnoreCase("OptInOut")){
					// The opt in/out section is built only on the logged-in attendee's own screen.
					if (NetworkingManager.getInstance(getActivity()).isLoggedAttendee(attendee)) {
						addAttendeesOptInOutSectionAdapterInAdapter(cursor, detailViewSection, sectionPosition, title);					
					}
				}
				else if(detailViewSection.equalsIgnoreCase("AboutMe")){
					addDescriptionInTextViewSectionAdapterInDetailViewAdapter(cursor, detailViewSection, sectionPosition, title, "ABOUT_ME");					
				}
				else if(detailViewSection.equalsIgnoreCase("AboutMyCompany")){
					addDescriptionInTextViewSectionAdapterInDetailViewAdapter(cursor, detailViewSection, sectionPosition, title, "ABOUT_MY_COMPANY");					
				}
				else if(detailViewSection.equalsIgnoreCase("Tags")){
					addTagsSectionAdapterInDetailViewAdapter(cursor, detailViewSection, sectionPosition, title, "TAGS");
				}
				else if(detailViewSection.equalsIgnoreCase("AttendeeContactDetails")){
					addAttendeesContactDetailsSectionAdapterInAdapter(cursor, detailViewSection, sectionPosition, title);					
				}
				sectionPosition++;
			}
			// Notified once after every group has been added or removed, then all groups are
			// expanded so every section shows open.
			wrapperAdapter.notifyDataSetChanged();
			expandSections();	

			// Makes onCreateOptionsMenu run again, which sets the screen title.
			getActivity().invalidateOptionsMenu();
		}
		// Runs on every load, empty or not. The in-flight guard stops a second request while one
		// is pending.
		fetchAttendeeFromServer();		
	}

	/**
	 * The request carries the cached attendee's etag, or null when nothing is cached yet. Results
	 * come back to onResponse or onErrorResponse because this fragment is passed as both
	 * listeners.
	 */
	private void fetchAttendeeFromServer() {
		if(!detailViewRequestSent){
			detailViewRequestSent = true;
			String etag = null;
			if(attendee != null){
				etag = attendee.getEtag();
			}
			AttendeeDetailsRequest request = AttendeeDetailsRequest.newRequest(getActivity(), uuid, etag, this, this);
			getVolleyNetworkQueue().sendJSONRequest(request);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			parent.expandGroup(groupPosition);
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {		
		// Only contact-detail rows react to a tap. Rows in any other section are consumed with no
		// effect.
		MegCursorAdapter cursorAdapter = (MegCursorAdapter) attendeeDetailViewAdapter.getGroup(groupPosition);
		DatabaseEntityHelper.DatabaseEntityAliases entity = cursorAdapter.getDetailSectionEntity();
		if(cursorAdapter instanceof ContactDetailAdapter){
			contactDetailClickListener(alias, cursorAdapter, childPosition);
		}	
		return true;
	}

	/**
	 * Handles a tapped contact row by its item type: addresses open a maps query, emails a send
	 * intent, phones the dialer, and the four web-like types open an in-app web view. Any other
	 * type does nothing.
	 */
	private  void contactDetailClickListener(DatabaseEntityHelper.DatabaseEntityAliases alias ,MegCursorAdapter cursorAdapter, int childPosition){
		ContactDetailAdapter.ContactDetailItem item = (ContactDetailAdapter.ContactDetailItem) cursorAdapter.getItem(childPosition);
		switch (item.type) {
		case ADDRESS:
			try {
				LoggingUtils.logInAnalytics("viewed_location_in_google_maps|meglink://" + alias + "/" + uuid);
				LoggingUtils.logEventInGA("Detail view", "Show in Google maps", "(" + alias + "):" + uuid);
				Intent addressIntent = null;
				// A "geo:0,0?q=" URI searches the encoded address text in whatever maps app
				// handles it. For example, "1 Main St" becomes "geo:0,0?q=1%20Main%20St".
				addressIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(item.value)));
				getActivity().startActivity(addressIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case EMAIL:
			Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
			mailIntent.setType("text/html");
			mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { item.value });
			// Alias and uuid are written to the event's shared preferences before the mail app
			// starts. commit writes them synchronously.
			EventsManager.getEventSharedPreferences(getActivity()).edit().putString("alias", alias.name()).putString("uuid", uuid).commit();
			// Started through the activity, so the result for this request code comes back to the
			// activity and not to this fragment.
			getActivity().startActivityForResult(mailIntent, 12345);
			break;
		case PHONE:
			// A dial intent is built only when Utils extracts a number from the stored value;
			// otherwise the tap is ignored.
			if(Utils.getPhoneNumber(item.value) != null){
				LoggingUtils.logInAnalytics("attempted_phone_call|");
				LoggingUtils.logEventInGA("Detail view", "Call", "(" + alias + "):" + uuid);
				try {
					// ACTION_DIAL only opens the dialer with the number filled in, so it needs no
					// call permission.
					getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Utils.getPhoneNumber(item.value))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case WEBSITE:
			// Logged as a website visit. The item value is opened as a URL in a pushed
			// WebviewFragment, tagged with this attendee's meglink.
			LoggingUtils.logInAnalytics("visited_website|meglink://" + alias + "/" + uuid);
			LoggingUtils.logEventInGA("Detail view", "Open website", "(" + alias + "):" + uuid);
			BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), WebviewFragment.newInstance(null, item.value, null), "meglink://" + alias + "/" + uuid);
			break;
		case XING:
			// XING entries take the same path as websites, including the same analytics labels.
			LoggingUtils.logInAnalytics("visited_website|meglink://" + alias + "/" + uuid);
			LoggingUtils.logEventInGA("Detail view", "Open website", "(" + alias + "):" + uuid);
			BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), WebviewFragment.newInstance(null, item.value, null), "meglink://" + alias + "/" + uuid);
			break;
		case TWITTER:
			// Twitter entries also take the website path.
			LoggingUtils.logInAnalytics("visited_website|meglink://" + alias + "/" + uuid);
			LoggingUtils.logEventInGA("Detail view", "Open website", "(" + alias + "):" + uuid);
			BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), WebviewFragment.newInstance(null, item.value, null), "meglink://" + alias + "/" + uuid);
			break;
		case LINKEDIN:
			// LinkedIn entries also take the website path.
			LoggingUtils.logInAnalytics("visited_website|meglink://" + alias + "/" + uuid);
			LoggingUtils.logEventInGA("Detail view", "Open website", "(" + alias + "):" + uuid);
			BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), WebviewFragment.newInstance(null, item.value, null), "meglink://" + alias + "/" + uuid);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		// The title is set on every menu rebuild, so the invalidate in onLoadFinished resets it
		// too.
		getActivity().setTitle(LocalizationManager.getString("menu_section_networking_attendees"));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View v){
		// Floating buttons are tagged in the add methods with the string form of a resource id, so
		// each tag is compared as a String to Integer.toString of that id.
		if(v != null && v.getTag()!=null){
			if(v.getTag().equals(Integer.toString(R.id.favoriteIndicator))){
				// The favorite is stored first; the button state is then flipped locally instead
				// of being read back from FavoritesManager.
				favoritesClickListener();				
				CustomFloatingActionsMenu floatingActionMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
				boolean favoriteState = floatingActionMenu.getFavoriteFloatingMenuButtonState();				
				floatingActionMenu.setFavoriteFloatingMenuButtonState(!favoriteState);				
				floatingActionMenu.updateFavoriteFloatingMenuButton();
			}			
			else if(v.getTag().equals(Integer.toString(R.id.note_indicator))){
				// Opens the note editor and flips the note button's state, the same way the
				// favorite button does.
				notesClickListener();
				CustomFloatingActionsMenu floatingActionMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
				boolean noteState = floatingActionMenu.getNoteFloatingMenuButtonState();
				floatingActionMenu.setNoteFloatingMenuButtonState(noteState ? false : true);
				floatingActionMenu.updateNoteFloatingMenuButton();
			}
			else if(v.getTag().equals(Integer.toString(R.id.email))){
				emailClickListener();
			}
			else if(v.getTag().equals(Integer.toString(R.id.share))){
				shareClickListener();
			}
			else if(v.getTag().equals(Integer.toString(R.id.add_to_contacts))){
				addToContactsClickListener();
			}
		}

	}

	@Override
	protected void handleNetworkStateChange(boolean previousStateIsOnline, boolean currentStateIsOnline) {
		super.handleNetworkStateChange(previousStateIsOnline, currentStateIsOnline);
		
		// A new server fetch is asked for only when online-ness really changed.
		if (currentStateIsOnline != previousStateIsOnline) {
			fetchAttendeeFromServer();
		}
	}
	
	@Override
	public void onMeetingRequest(Attendee attendee) {
		promptUserToConfirmMeetingRequest();
	}

	@Override
	public void onOptInOutRequest(Attendee attendee, boolean optedOut) {
		// The flag is stored before sending, because the outcome only arrives later through the
		// BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED broadcast that reads it.
		this.optedOut = optedOut;
		sendAttendeeDetailsUpdateToServer(attendee, null, false, true);
	}
	
	private void startLoadersForSections()
	{		
		// restartLoader drops the old loader's data, so every onResume reads the attendee row
		// again and ends in a server fetch.
		getLoaderManager().restartLoader(0, null, this);
	}
	
	private void expandSections() {
		// Expands each group the detail adapter currently holds, including ones just re-added.
		for (int i= 0; i<attendeeDetailViewAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes through handledNetworkStateChange, which updates the adapters and debug log;
			// handleNetworkStateChange, the base-class hook above, triggers the server fetch.
			AttendeeDetailViewFragment.this.handledNetworkStateChange();
		}
	};
	
	private void handledNetworkStateChange() {
		// Reads both states from the shared NetworkStateManager, not from the broadcast intent.
		NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
		NetworkStateManager.NetworkState previousNetworkState = NetworkStateManager.getInstance().getPreviousNetworkState();
		
		// A state other than Online or Offline leaves isConnected as it was.
		if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
			isConnected = true;
			if (previousNetworkState == NetworkStateManager.NetworkState.Offline && currentNetworkState == NetworkStateManager.NetworkState.Online) {
			}
		}
		else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
			isConnected = false;
		}
		
		// These adapters exist only once their sections have been built, and the opt in/out one
		// only on the user's own screen, so both may be null.
		if (networkingButtonsAdapter != null) {
			networkingButtonsAdapter.setIsConnected(isConnected);
			networkingButtonsAdapter.notifyDataSetChanged();
		}
		if (networkingOptInOutAdapter != null) {
			networkingOptInOutAdapter.setIsConnected(isConnected);
			networkingOptInOutAdapter.notifyDataSetChanged();
		}
		
		
		if(currentNetworkState == NetworkStateManager.NetworkState.Online) {
			// The append is posted to the UI thread. It only shows in the debug view, which stays
			// hidden while SHOW_DEBUG_WINDOW is false.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txtVwDebug.append("Connected to Internet.\n");
				}
			});
		}
		else if(currentNetworkState == NetworkStateManager.NetworkState.Offline) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txtVwDebug.append("No Internet connection.\n");
				}
			});
		}
	}

	private void registerBroadcastReceivers() {
		// Action strings have to match the ones the senders broadcast; the second receiver handles
		// the attendee update result.
		getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED"));
	}
	
	private void unregisterBroadcastReceivers() {
		// unregisterReceiver throws for a receiver that is not registered. The catch logs that and
		// carries on, so onPause still finishes.
		try {
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
			if (networkStateBroadcastReceiver != null) {
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);
			}
		}
		catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The progress dialog is dismissed whatever the result turns out to be.
			dismissAttendeeDetailsUpdateProgressDialog();
			
			if (intent.getAction().equals("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED")) {
				NetworkingConstants.AttendeeDetailsUpdateResult result = (NetworkingConstants.AttendeeDetailsUpdateResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch (result) {
				case Succeeded:
					// On success the user's own data is requested again, then opt-out or opt-in
					// handling runs depending on the value onOptInOutRequest stored.
					requestMe(true);
					if (optedOut) {
						NetworkingLogoutUtils.handleNetworkingOptOut(getActivity());
					} else {
						NetworkingLogoutUtils.handleNetworkingOptIn(getActivity());
					}
					break;
				default:
					break;
				}
			}
			
			// The opt in/out section is redrawn in every case so its controls match the latest
			// state.
			if (networkingOptInOutAdapter != null) {
				networkingOptInOutAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/***************************************************/
	/********************* MENUS ***********************/
	/***************************************************/
	
	public void addNotesMenuItem(CustomFloatingActionsMenu floatingActionMenu){
		// The notes button appears only for entity types that NotesManager allows notes on. Its
		// on/off state shows whether this uuid already has a note.
		boolean enableNotes = NotesManager.getInstance(getActivity()).canEntityHaveNotes(alias);
		if(enableNotes){			
			String noteTitle = LocalizationManager.getString("menu_section_meg_mynotes");	
			// Despite its name, this holds the event's primary colour, which is passed as the
			// button colour.
			int noteIcon = CurrentEventConfigurationProvider.getEventPrimaryColor();
			boolean objectHasNotes = NotesManager.getInstance(getActivity()).objectHasNote(alias, uuid);

			FloatingActionButton noteFloatingMenuButton = FloatingActionMenuUtils.getFloatingActionMenuButton(
					getActivity(),
					Integer.toString(R.id.note_indicator),
					noteTitle,
					R.drawable.action_note,
					noteIcon);
			noteFloatingMenuButton.setOnClickListener(this);
			floatingActionMenu.setNoteFloatingMenuButton(noteFloatingMenuButton);
			floatingActionMenu.setNoteFloatingMenuButtonState(objectHasNotes);				
			floatingActionMenu.updateNoteFloatingMenuButton();
			floatingActionMenu.addButton(noteFloatingMenuButton);
		}
	}

	public void addMyPlanItem(CustomFloatingActionsMenu floatingActionMenu){
		// The My Plan button appears only for entity types that can be favorited. Its initial
		// state shows whether this uuid is already a favorite.
		boolean enableFavorite = FavoritesManager.getInstance(getActivity()).entityCanBeAddedToFavorites(alias);
		if(enableFavorite){
			boolean favoriteItem = FavoritesManager.getInstance(getActivity()).isFavorited(alias, uuid);
			String myPlanTitle = LocalizationManager.getString("menu_section_meg_myplan");
			FloatingActionButton favoriteActionMenuButton = FloatingActionMenuUtils.getFloatingActionMenuButton(
					getActivity(),
					Integer.toString(R.id.favoriteIndicator),
					myPlanTitle,
					R.drawable.action_myplan_off,
					CurrentEventConfigurationProvider.getEventPrimaryColor());
			favoriteActionMenuButton.setOnClickListener(this);
			floatingActionMenu.setFavoriteFloatingMenuButton(favoriteActionMenuButton);
			floatingActionMenu.setFavoriteFloatingMenuButtonState(favoriteItem);			
			floatingActionMenu.updateFavoriteFloatingMenuButton();
			floatingActionMenu.addButton(favoriteActionMenuButton);
		}		
	}

	public void addShareItem(CustomFloatingActionsMenu floatingActionMenu){
		// The share button is added on every call, with no condition.
		String shareTitle = LocalizationManager.getString("share");		
		FloatingActionButton shareFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(
				getActivity(),
				Integer.toString(R.id.share),
				shareTitle,
				R.drawable.action_share,
				CurrentEventConfigurationProvider.getEventPrimaryColor());
		shareFloatingButton.setOnClickListener(this);
		floatingActionMenu.addButton(shareFloatingButton);
		floatingActionMenu.requestLayout();
	}

	public void addToContactsMenu(CustomFloatingActionsMenu floatingActionMenu){
		// Both buttons wait for contactDetails. The email button also needs at least one address,
		// which guarantees emailClickListener's firstElement has something to read.
		if(contactDetails != null){
			String addToContactsTitle = LocalizationManager.getString("add_to_contacts");		
			FloatingActionButton addToContactsFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(
					getActivity(),
					Integer.toString(R.id.add_to_contacts),
					addToContactsTitle,
					R.drawable.action_add_to_contacts,
					CurrentEventConfigurationProvider.getEventPrimaryColor());
			addToContactsFloatingButton.setOnClickListener(this);
			floatingActionMenu.addButton(addToContactsFloatingButton);
			floatingActionMenu.requestLayout();

			if(contactDetails.getEmail() != null && contactDetails.getEmail().size() != 0){
				String emailTitle = LocalizationManager.getString("email");		
				FloatingActionButton emailFloatingButton = FloatingActionMenuUtils.getFloatingActionMenuButton(
						getActivity(),
						Integer.toString(R.id.email),
						emailTitle,
						R.drawable.action_email,
						CurrentEventConfigurationProvider.getEventPrimaryColor());
				emailFloatingButton.setOnClickListener(this);
				floatingActionMenu.addButton(emailFloatingButton);
				floatingActionMenu.requestLayout();
			}
		}		
	}

	/**
	 * The shared menu is reset first when it already has buttons, so the repeated calls from
	 * onResume and onLoadFinished do not add duplicates. Buttons are added in the order My Plan,
	 * notes, contacts/email, share. The menu is visible only when at least one button was added,
	 * so the logged-in attendee's own screen shows none.
	 */
	private void configureFloatingMenu() {
		CustomFloatingActionsMenu floatingActionMenu = ((MainActivity) getActivity()).getFloatingActionsMenu();
		if (floatingActionMenu != null) {			
			// Existing buttons may belong to an earlier call or an earlier screen; reset clears
			// them before new ones are added.
			if(floatingActionMenu.getListOfFloatingButtons().size() > 0){
				floatingActionMenu.reset();
			}			
			if (listView != null) {
				floatingActionMenu.attachToListView(getListViewScrollDetector());
			}
					
			// Every action button is skipped when the screen shows the logged-in attendee.
			if (!NetworkingManager.getInstance(getActivity()).isLoggedAttendee(attendee)) {
				addMyPlanItem(floatingActionMenu);
				addNotesMenuItem(floatingActionMenu);
				addToContactsMenu(floatingActionMenu);
				addShareItem(floatingActionMenu);
			}
			if(floatingActionMenu.getListOfFloatingButtons().size() == 0){
				handleFloatingActionsMenuVisibility(View.GONE);
			}
			else{
				handleFloatingActionsMenuVisibility(View.VISIBLE);	
			}		
		}
	}

	private void favoritesClickListener(){
		// The stored state is read before toggling. The log names the action about to happen:
		// removed when currently favorited, added otherwise.
		boolean favoritesState =  FavoritesManager.getInstance(getActivity()).isFavorited(alias, uuid);
		String formatString = "%s|meglink://%s/%s";
		String logMessage = String.format(formatString, (favoritesState ? "removed_from_favorites" : "added_to_favorites"), alias, uuid);
		LoggingUtils.logInAnalytics(logMessage);		
		if(!favoritesState){
			FavoritesManager.getInstance(getActivity()).addItemToFavorites(alias, uuid);
		}
		else{
			FavoritesManager.getInstance(getActivity()).removeItemFromFavorites(alias, uuid);
		}		
		// Rebuilds the options menu after the favorite changes.
		getActivity().supportInvalidateOptionsMenu();	
	}

	private void notesClickListener(){
		LoggingUtils.logEventInGA("Detail view", "Add a note", "(" + alias + "):" + uuid);
		// The attendee's full name is handed to the note editor as its display name.
		String speakerName = getAttendeeFullName();			
		String meglink = "meglink://" + alias + "/" + uuid;
		BaseFragment notesFragment = NoteFragment.newNotesEditor(getActivity(), uuid, speakerName, alias);
		// The pushed note editor is tagged on the back stack with this attendee's meglink.
		BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), notesFragment, meglink);
	}
	
	private void emailClickListener(){
		if(attendee != null &&
				contactDetails != null &&
				contactDetails.getEmail() != null){
			LoggingUtils.logEventInGA("Detail view", "Send email", "(" + alias + "):" + uuid);
			String subject = "";
			// Only the first stored address is used. The subject is the current event's list
			// title, or empty when there is no current event.
			String toEmail = ((Email) contactDetails.getEmail().firstElement()).getAddress();			
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if (currentEvent != null) {
				subject = currentEvent.getListItemTitleText();
			}
			Utils.sendEmail(getActivity(), toEmail, subject, null);
		}	
	}
	
	private void addToContactsClickListener(){
		// Exporting needs both the loaded attendee and its contact details; otherwise the tap does
		// nothing.
		if(attendee != null &&
				contactDetails != null){
			LoggingUtils.logInAnalytics("added_to_contacts|meglink://" + alias + "/" +uuid);
			LoggingUtils.logEventInGA("Detail view", "Add to contacts", "(" + alias + "):" + uuid);
			Utils.exportToAddressBook(getActivity(), contactDetails);
		}	
	}
	
	/**
	 * Builds share text as the localized event line, then a line with the full name, then ", " and
	 * a line with position and company. Nothing is shared without a loaded attendee and a current
	 * event.
	 */
	private void shareClickListener(){
		if(attendee != null){
			LoggingUtils.logInAnalytics("shared_info_using_activity|meglink://" + alias + "/" + uuid);
			LoggingUtils.logEventInGA("Detail view", "Share", "(" + alias + "):" + uuid);
			Event selectedEvent = EventsManager.getInstance().getCurrentEvent();
			if (selectedEvent != null) {
				ContentValues eventCV = selectedEvent.getSelectedEvent(getActivity());
				String baseShareText = LocalizationManager.getString("sharing_main_text_with_event_title");
				// The localized template gets the event's NAME column as its single argument.
				baseShareText = String.format(baseShareText, eventCV.getAsString(EntityColumns.NAME));
				// user name		
				String subjectText = getAttendeeFullName();
				if (!TextUtils.isEmpty(subjectText)) {
					// With an empty title, first name "F" and last name "L", the name is " F L",
					// so this gives base + " \n" + " F L".
					subjectText = baseShareText.concat(" \n").concat(subjectText);
				}			
				else {
					subjectText = baseShareText.concat(" ");
				}
				// attendee position and company name
				String attendeeInfo = "";
				if(attendee != null  && !TextUtils.isEmpty(attendee.getPosition())){
					attendeeInfo = attendeeInfo.concat(attendee.getPosition());
				}
				if(attendee != null && !TextUtils.isEmpty(attendee.getCompany())){
					// With position "P" and company "C" this gives "P C". With no position it
					// gives " C" with a leading space.
					attendeeInfo = attendeeInfo.concat(" "+ attendee.getCompany());
				}
				if(!TextUtils.isEmpty(attendeeInfo) && !TextUtils.isEmpty(subjectText)){
					// For example, subject + ", \n" + "P C" puts the role on a third line.
					subjectText = subjectText.concat(", \n").concat(attendeeInfo);
				}
				else{
					subjectText = subjectText.concat("");
				}
				Utils.share(getActivity(), subjectText, null);
			}
		}	
	}

	/**
	 * Joins the title, first name and last name, each non-empty part after the first getting a
	 * leading space. For example, title "Dr" with first "F" and last "L" gives "Dr F L", while no
	 * title gives " F L". It returns "" when attendee is null.
	 */
	private String getAttendeeFullName(){
		String attendeeFullName = "";
		if(attendee != null){
			if (!TextUtils.isEmpty(attendee.getTitle())) {
				attendeeFullName = attendeeFullName.concat(attendee.getTitle());
			}
			if (!TextUtils.isEmpty(attendee.getFirstName())) {
				attendeeFullName = attendeeFullName.concat(" "+ attendee.getFirstName());
			}
			if (!TextUtils.isEmpty(attendee.getLastName())) {
				attendeeFullName = attendeeFullName.concat(" "+ attendee.getLastName());
			}			
		}
		return attendeeFullName;
	}
	
	/*********************************************************/
	/*************** UPDATE SECTION ADAPTERS ****************/
	/********************************************************/
	NetworkingButtonsAdapter networkingButtonsAdapter;
	/**
	 * Both adapters are kept as fields so handledNetworkStateChange and broadcastReceiver can
	 * update them after the sections are built. They stay null until then.
	 */
	NetworkingOptInOutAdapter networkingOptInOutAdapter;

	/**
	 * Reuses the image/title adapter already at this group index when there is one, so the header
	 * is not rebuilt on each load. A section with no rows is removed from its index rather than
	 * added.
	 */
	private void addImageTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String dataSectionName, int index, String title){
		ImageTitleSectionAdapter imageTitleSectionAdapter = null;
		MegCursorAdapter adapter = null;
		if(attendeeDetailViewAdapter.getGroupCount() > index){
			adapter = (MegCursorAdapter) attendeeDetailViewAdapter.getGroup(index);
		}
		if(adapter != null && adapter instanceof ImageTitleSectionAdapter){
			imageTitleSectionAdapter = (ImageTitleSectionAdapter) adapter;
		}
		else{
			// show image here
			imageTitleSectionAdapter = (ImageTitleSectionAdapter) DetailViewSectionAdapterFactory.getImageTitleSection(getActivity(),meglink, true);
		}
		// The placeholder shows the attendee's initials, parsed from the same cursor row.
		imageTitleSectionAdapter.setImagePlaceHolderText(Attendee.attendeeFromCursor(cursor).getInitials());
		imageTitleSectionAdapter.setTitle(null);
		// Images load through the Volley queue's shared image loader.
		imageTitleSectionAdapter.setImageLoader(getVolleyNetworkQueue().getImageLoader());
		imageTitleSectionAdapter.swapCursor(cursor);
		imageTitleSectionAdapter.setDetailSectionTitle(title);
		imageTitleSectionAdapter.setDetailSection(dataSectionName);
		if(imageTitleSectionAdapter.getCount() > 0){
			attendeeDetailViewAdapter.addGroup(index, imageTitleSectionAdapter);
		}
		else{
			attendeeDetailViewAdapter.removeGroup(index);
		}
	}

	private void addNetworkingButtonsSectionAdapterInDetailViewAdapter(Cursor cursor, String dataSectionName, int index, String title){
		// A new buttons adapter is made on each load. It takes the current connection state, and
		// this fragment receives its meeting requests.
		networkingButtonsAdapter = (NetworkingButtonsAdapter) DetailViewSectionAdapterFactory.getNetworkingButtonsSection(getActivity());
		networkingButtonsAdapter.setIsConnected(isConnected);
		networkingButtonsAdapter.swapCursor(cursor);
		networkingButtonsAdapter.setDetailSectionTitle(title);
		networkingButtonsAdapter.setDetailSection(dataSectionName);
		// Reads "avoidLoop" from the base class parameters; it defaults to false when missing.
		networkingButtonsAdapter.setAvoidLooping(getParameters().getBoolean("avoidLoop", false)); 
		networkingButtonsAdapter.setMeetingRequestListener(this);
		if(networkingButtonsAdapter.getCount() > 0){
			attendeeDetailViewAdapter.addGroup(index, networkingButtonsAdapter);
		}
		else{
			attendeeDetailViewAdapter.removeGroup(index);
		}
	}

	private void addDescriptionInTextViewSectionAdapterInDetailViewAdapter(Cursor cursor, String dataSectionName, int index, String title, String databaseColumn){
		// The column name picks the text: "ABOUT_ME" or "ABOUT_MY_COMPANY". When the adapter has
		// no rows, the section is removed.
		DescriptionInTextViewSectionAdapter descriptionInTextViewSectionAdapter = (DescriptionInTextViewSectionAdapter) DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), databaseColumn);
		descriptionInTextViewSectionAdapter.swapCursor(cursor);
		descriptionInTextViewSectionAdapter.setDetailSectionTitle(title);
		descriptionInTextViewSectionAdapter.setDetailSection(dataSectionName);	
		if(descriptionInTextViewSectionAdapter.getCount() > 0){
			attendeeDetailViewAdapter.addGroup(index, descriptionInTextViewSectionAdapter);

		}
		else{
			attendeeDetailViewAdapter.removeGroup(index);
		}
	}

	private void addTagsSectionAdapterInDetailViewAdapter(Cursor cursor, String dataSectionName, int index, String title, String databaseColumn){
		NetworkingTagsAdapter networkingTagsAdapter = (NetworkingTagsAdapter) DetailViewSectionAdapterFactory.getNetworkingTagsSectionAdapter(getActivity(), databaseColumn);		
		networkingTagsAdapter.swapCursor(cursor);
		// The raw TAGS string is read from the cursor's current row, the first one. It is handed
		// over both as is and as the list TagsManager parses from it.
		String tags = cursor.getString(cursor.getColumnIndex("TAGS"));
		networkingTagsAdapter.setAttendeeTags(tags);
		networkingTagsAdapter.setAttendeeTagsList(TagsManager.getAttendeeTagsList(tags));
		networkingTagsAdapter.setDetailSectionTitle(title);
		networkingTagsAdapter.setDetailSection(dataSectionName);
		if(networkingTagsAdapter.getCount() > 0){
			attendeeDetailViewAdapter.addGroup(index, networkingTagsAdapter);
		}
		else{
			attendeeDetailViewAdapter.removeGroup(index);
		}
	}

	private void addAttendeesContactDetailsSectionAdapterInAdapter(Cursor cursor, String dataSectionName, int index, String title){
		// Contact details are read from the attendee row, but the section entity is set to
		// CONTACT_DETAIL. onChildClick reads that entity, while its handler dispatches on the
		// adapter's type.
		ContactDetailAdapter contactDetailAdapter = (ContactDetailAdapter) DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
		contactDetailAdapter.initContactDetails(cursor, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
		contactDetailAdapter.setDetailSectionTitle(title);
		contactDetailAdapter.setDetailSection(dataSectionName);
		contactDetailAdapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
		if(contactDetailAdapter.getCount() > 0){
			attendeeDetailViewAdapter.addGroup(index, contactDetailAdapter);
		}
		else{
			attendeeDetailViewAdapter.removeGroup(index);
		}
	}

	private void addAttendeesOptInOutSectionAdapterInAdapter(Cursor cursor, String dataSectionName, int index, String title){
		// Made only for the logged-in attendee. This fragment is set as its listener, which leads
		// to onOptInOutRequest.
		networkingOptInOutAdapter = (NetworkingOptInOutAdapter) DetailViewSectionAdapterFactory.getNetworkingOptInOutSection(getActivity());
		networkingOptInOutAdapter.setIsConnected(isConnected);
		networkingOptInOutAdapter.swapCursor(cursor);
		networkingOptInOutAdapter.setDetailSectionTitle(title);
		networkingOptInOutAdapter.setDetailSection(dataSectionName);
		networkingOptInOutAdapter.setNetworkingOptInOutListener(this);
		if(networkingOptInOutAdapter.getCount() > 0){
			attendeeDetailViewAdapter.addGroup(index, networkingOptInOutAdapter);
		}
		else{
			attendeeDetailViewAdapter.removeGroup(index);
		}
	}
	
	private void promptUserToConfirmMeetingRequest() {
		// Does nothing before the attendee has loaded or once the fragment has detached. The name
		// shown comes from the loaded attendee.
		if (attendee == null || getActivity() == null) {
			return;
		}
		String name = Attendee.getFullName(attendee.getTitle(), attendee.getFirstName(), attendee.getLastName());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setPositiveButton(LocalizationManager.getString("send"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is sent only after the user confirms; cancel just closes the dialog.
				sendMeetingRequest();
			}
		})
		.setNegativeButton(LocalizationManager.getString("cancel"), null)
		.setMessage(String.format(LocalizationManager.getString("meeting_creation_confirmation_description"), name))
		.setTitle(LocalizationManager.getString("meeting_creation_confirmation"));
		AlertDialog dialog = builder.create();
		if (dialog != null && !dialog.isShowing() && !getActivity().isFinishing()) {
			dialog.show();
			TextView msgTextView = (TextView) dialog.findViewById(android.R.id.message);
			if (msgTextView != null) {
				msgTextView.setMaxLines(6);
			}
		}
	}
	
	private void sendMeetingRequest() {
		// Asks for a meeting with the attendee by uuid. This fragment is both success and error
		// listener, so the outcome reaches onResponse or onErrorResponse.
		CreateMeetingRequest createMeetingRequest = CreateMeetingRequest.createRequest(getActivity(), uuid, this, this);
		getVolleyNetworkQueue().sendJSONRequest(createMeetingRequest);	
	}
	
	private void handleFailedCreateMeetingResponse(NetworkResponse error) {
		// On 422 the unpacked body is read as JSON with a "code" field. Two known codes get
		// dialogs and any other code gets the generic toast. The dialog keys are the message code
		// plus "_description", for example "meeting_no_slot_available_description".
		if (error.statusCode == 422) {
			NetworkResponse newError = Request.unpackData(error);
			
			try
			{
				byte[] data = newError.processedData;
				// new String(byte[]) decodes with the platform default charset.
				final JSONObject json = new JSONObject((new String(data)));								
				String code = json.optString("code");
				
				boolean showViewButton = false;
				String messageCode = null;
				// An existing meeting also gets a "View" button that opens the meeting whose uuid
				// comes in the error body.
				if ("meeting_already_exists".equals(code)) { 
					messageCode = "meeting_already_pending";
					showViewButton = true;
				} else if ("no_matching_time_found".equals(code)) {
					messageCode = "meeting_no_slot_available";
				} else {
					showServerCausedMeetingError();
					return;
				}
				
				String title = LocalizationManager.getString(messageCode);
				
				// Uses the loaded attendee. A meeting request is only sent after
				// promptUserToConfirmMeetingRequest has checked that it is not null.
				String name = Attendee.getFullName(attendee.getTitle(), attendee.getFirstName(), attendee.getLastName());
				String msgFormat = LocalizationManager.getString(messageCode + "_description");
				String message = String.format(msgFormat, name);
				
				if(getActivity() != null)
				{
					FragmentActivity activity = getActivity();
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(LocalizationManager.getString("ok"), null);
					
					if (showViewButton) {
						dialogBuilder.setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String uuid = json.optString("uuid");
								FragmentUtils.openMeetingDetailViewScreen(getActivity(), uuid);
							}
						});
					}
					
					AlertDialog dialog = dialogBuilder.create();
					if (dialog != null && !dialog.isShowing() && !getActivity().isFinishing()) {
						dialog.show();
						TextView msgTextView = (TextView) dialog.findViewById(android.R.id.message);
						if (msgTextView != null) {
							msgTextView.setMaxLines(6);
						}
					}	
				}
			}
			catch(JSONException e)
			{
				// A body that does not parse as JSON is only printed; no dialog or toast appears.
				e.printStackTrace();
			}
			
		} else if (error.statusCode == 401 || error.statusCode == 403) {
			// unauthorized and forbidden responses are ignored
		} else {
			// Any status other than 422, 401 or 403 falls back to the generic failure toast.
			showServerCausedMeetingError();
		}
	}
	
	private void showServerCausedMeetingError() {
		// display server caused error
		Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
	}
}
