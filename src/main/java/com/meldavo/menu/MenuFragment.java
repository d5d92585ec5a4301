package com.meldavo.menu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.news.NewsRSSDownloadManagerTask;
import com.meldavo.utils.ActionBarUtils;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener, View.OnClickListener,
		ExpandableListView.OnGroupClickListener{

	/**
	 * Titles of more-tab rows that addMoreTabItems leaves out; each is matched exactly and
	 * case-sensitively against the row's raw TITLE column.
	 */
	public static List<String> blackList = Arrays.asList("justbook","hotels","parking","trains","flights","car_rental","city_info","matchmaking", "event_information", "information", "tickets", "travel_info", "imprint", "news_feed");
	View view;
	/**
	 * Index in menuItems of the section titled "more" (any case), or -1 when there is none; at -1
	 * restartLoaders does not start the more-tab loader. updateMenuList resets it before
	 * configureMenuItems runs again.
	 */
	int moreTabSectionPosition = -1;
	ExpandableListView leftMenuList;
	private MenuAdapter menuAdapter;
	/**
	 * Static, so the list outlives a single fragment instance; configureMenuItems replaces it,
	 * while addMoreTabItems and onGroupClick change it in place, so expanded flags survive until
	 * the next reload.
	 */
	private static List<MenuSection> menuItems;
	/**
	 * The three loader ids must stay distinct, because onCreateLoader and onLoadFinished pick
	 * their branch by id alone.
	 */
	private int MORE_TAB_MENU_LOADER = 999;
	private int RSS_FEED_MENU_LOADER = 998;
	private int RSS_FEED_COUNTER_MENU_LOADER = 997;

	/**
	 * Tag placed on the menu list and checked in onChildClick before a child click is acted on.
	 */
	private String MENU_LIST = "menu_list";

	/**
	 * True once the broadcast receivers are registered, so onResume registers them only once.
	 */
	private boolean receiversRegistered = false;

	/**
	 * Runs after onCreateView, so the adapter is still empty here; it is filled once
	 * updateMenuAdapter runs from a loader result or a broadcast.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		configureMenuItems();
	}

	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA("Menu screen");
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.menu_fragment, null);
		
		// A fresh, empty adapter replaces the old one each time the view is created. It is
		// filled by updateMenuAdapter.
		menuAdapter = new MenuAdapter(getActivity(), new Vector<MenuSection>());
		
		// configure list views
		configureMenuListHeader(view);
		leftMenuList = (ExpandableListView) view.findViewById(R.id.menu_list);
		leftMenuList.setTag(MENU_LIST);
		leftMenuList.setVisibility(View.VISIBLE);
		// The footer is added before setAdapter, because older platform versions of ListView
		// reject footers added after an adapter is set.
		leftMenuList.addFooterView(getMenuListFooterView());
		leftMenuList.setAdapter(menuAdapter);
		leftMenuList.setOnChildClickListener(this);
		leftMenuList.setOnGroupClickListener(this);
		leftMenuList.setCacheColorHint(Color.TRANSPARENT);
		leftMenuList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		leftMenuList.setOnScrollListener(this);
		// Null removes the default expand arrow that would otherwise be drawn beside every group.
		leftMenuList.setGroupIndicator(null);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The flag is never cleared, so receivers are registered once per fragment instance and
		// stay registered until onDestroy.
		if(!receiversRegistered){
			registerBroadcastReceivers();
			receiversRegistered = true;
		}

		// Restarting on every resume re-runs the queries, so more-tab items and the unread news
		// count reflect data that changed while the screen was away.
		restartLoaders();

		if(getView() !=null){
			setupAttendeeAccountView(getView().findViewById(R.id.menu_footer_layout));
		}
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterBroadcastReceivers();
	}

	/**
	 * Four actions only refresh the adapter from the current menuItems; the permissions action
	 * rebuilds the menu because configureMenuItems drops the beacons entry when the beacon service
	 * is unavailable.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_UPDATE_MENU_ADAPTER")||
					intent.getAction().equals("BROADCAST_MESSAGE_RECEIVED")||
					intent.getAction().equals("BROADCAST_NETWORKING_MEETING_RECEIVED")||
					intent.getAction().equals("BROADCAST_UPDATE_SHORTCUTS_ADAPTER")) {
				updateMenuAdapter();
			}else if(intent.getAction().equals("BROADCAST_UPDATE_PERMISSIONS_FINISHED")){
				// configure again the menu (Beacons enabled/disabled)
				updateFragment();
			}
		}
	};

	/**
	 * Only the four listed configuration packages trigger a rebuild; updates to any other package
	 * are ignored.
	 */
	private BroadcastReceiver updatesBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
				String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
				if(packageName.equals("android_i18n") ||
						packageName.equals("android_menu_icons") ||
						packageName.equals("android_menu") ||
						packageName.equals("android_data")){
					updateFragment();
				}
			}else if(intent.getAction().equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED")){
				// A missing extra counts as false, so no rebuild happens.
				boolean updateExists = intent.getBooleanExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", false);
				if(updateExists){
					updateFragment();
				}
			}
		}
	};
	/**
	 * Logout and status changes only redraw the footer's account area; the menu sections stay as
	 * they are.
	 */
	private BroadcastReceiver updateNetworkingBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("BROADCAST_NETWORKING_LOGOUT_SUCCESSFUL") || intent.getAction().equals("BROADCAST_NETWORKING_STATUS_CHANGED")){
				if(getView() != null){
					setupAttendeeAccountView(getView().findViewById(R.id.menu_footer_layout));
				}
			}
		}
	};
	@Override
	public void updateFragment() {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			currentEvent.getConfiguration("android_menu").update();
			currentEvent.getConfiguration("android_menu_icons").update();
			updateMenuList();

			if(getView() !=null){
				setupCopyrightView(getView().findViewById(R.id.menu_footer_layout));
			}
			if(getView() !=null){
				setupAttendeeAccountView(getView().findViewById(R.id.menu_footer_layout));
			}
		}
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView.getId() == R.id.close_menu_icon) {
			Utils.closeNavigationDrawer(getActivity());
		} else if (clickedView.getId() == R.id.meg_text) {
			String meglink = "meglink://general/about_this_app";
			handleMenuAction(LocalizationManager.getString("about_this_app_label"),null, 0, meglink);
		} else if (clickedView.getId() == R.id.attendee_name_layout) {
			FragmentUtils.openMyProfileScreen(getActivity());
		} else if (clickedView.getId() == R.id.btnLogin) {
			// The back stack is cleared before navigating, so the profile screen opens from a
			// clean stack after login.
			Utils.closeNavigationDrawer(getActivity());
			FragmentUtils.clearFragmentBackStack(getActivity());
			String redirectMeglink = "meglink://networking/my_profile";
			handleMenuAction("",null, 0, redirectMeglink);
		}else if (clickedView.getId() == R.id.attendee_logout_layout) {
			Utils.closeNavigationDrawer(getActivity());
			MegDialogManager megDialogManager = new MegDialogManager(getActivity());
			megDialogManager.showLogoutDialog();
		}
	}


	/**
	 * If getMenuJson throws, the assignment never happens and menuItems keeps its previous value,
	 * which may still be null on the first call.
	 */
	private void configureMenuItems(){
		try {
			menuItems = CurrentEventConfigurationProvider.getMenuJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(menuItems != null){
			for (int i=0; i< menuItems.size(); i++) {
				MenuSection menu = menuItems.get(i);
				// When a version-2 menu has an empty "more" section, it is removed and i is
				// stepped back so the shifted next section is not skipped: with [A, more, B], more
				// is removed at 1, i becomes 0, and the loop continues at 1 with B. If several
				// sections are titled "more", the last kept one sets the position.
				if(menu.getTitle().equalsIgnoreCase("more")){
					if(CurrentEventConfigurationProvider.getMenuVersion() == 2 && menu.getMenuItems().size() == 0){
						// if it's menu 2 and there are no more tab items, remove the more section
						menuItems.remove(i);
						i--;
					}else {
						moreTabSectionPosition = i;
					}
				}else {
					// The beacons settings entry is only remembered inside the loop and removed
					// after it, since removing from the list while iterating it would throw.
					ArrayList<MenuShortcutItem> items = menu.getMenuItems();
					if(items != null){
						MenuShortcutItem beaconsMenuItem = null;
						for(MenuShortcutItem menuItem:items){
							if(menuItem.getTitle().equals("menu_section_general_ibeacons_settings")){
								if(!BeaconsManager.getInstance(getActivity().getApplicationContext()).isBeaconServiceAvailable()){
									beaconsMenuItem = menuItem;
									break;
								}
							}
						}
						if(beaconsMenuItem!=null){
							items.remove(beaconsMenuItem);
						}
					}
				}
			}
		}
	}

	private void addMoreTabItems(Cursor cur){
		List<MenuShortcutItem> menuListItem = new ArrayList<MenuShortcutItem>();
		try {
			if(cur != null){
				while (cur.moveToNext()) {

					// Asks SQLite to free memory it does not need before each row is copied.
					SQLiteDatabase.releaseMemory();

					ContentValues cv=new ContentValues();
					DatabaseUtils.copyCursorToContentValues(cur,cv);
					
					String uuid = cv.getAsString(EntityColumns.UUID);
					String title = cv.getAsString(EntityColumns.TITLE);
					String icon = cv.getAsString(EntityColumns.MORE_TAB.ICON);

					if(!blackList.contains(title)){
						MenuShortcutItem menuItem = new MenuShortcutItem(uuid, title, "meglink://more_tab_items/"+uuid,
								"standard", "menu_icons_"+icon + "_normal.png");
						menuListItem.add(menuItem);
					}
				}
				// The cursor is closed here after reading; an exception mid-loop skips the close
				// but keeps any rows already collected.
				cur.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		if(menuListItem.size()>0){
			// Needs moreTabSectionPosition to be valid; restartLoaders starts this loader only
			// when it is not -1. The section is cleared, refilled and put back at the same index,
			// so the order of sections does not change.
			MenuSection moreTabSection = menuItems.get(moreTabSectionPosition);
			moreTabSection.getMenuItems().clear();
			menuItems.remove(moreTabSectionPosition);
			for(MenuShortcutItem menuItem:menuListItem){
				moreTabSection.addMenuItem(menuItem);
			}
			menuItems.add(moreTabSectionPosition, moreTabSection);
		}
	}

	/**
	 * Rebuilds the adapter from menuItems in the same order, so group positions equal menuItems
	 * indexes, which onGroupClick relies on. It records each group's wanted state and applies it
	 * after notifyDataSetChanged, once the list knows about the groups. Non-expandable sections
	 * are always expanded so their children stay visible. Any exception is printed and the rebuild
	 * stops where it failed.
	 */
	private void updateMenuAdapter(){
		try {
			if(menuAdapter!=null){
				// remove all items
				menuAdapter.clear();

				Hashtable<Integer, Boolean> expandedSectionPositions = new Hashtable<Integer, Boolean>();
				// add items again with the specific positions
				if(menuItems!= null && menuItems.size() >0){
					for(int i=0;i<menuItems.size();i++){
						MenuSection menuSection = menuItems.get(i);
						menuAdapter.addMenuSection(menuSection);
						if(menuSection.isExpandable()){
							expandedSectionPositions.put(i, menuSection.isExpanded());
						}else{
							// mark the sections without expand/collapse option as always expanded
							expandedSectionPositions.put(i, true);
						}
					}
				}
				// apply changes
				menuAdapter.notifyDataSetChanged();

				// and expand or collapse them again individually
				for(int position:expandedSectionPositions.keySet()){
					boolean expandSection = expandedSectionPositions.get(position);
					if(expandSection){
						leftMenuList.expandGroup(position);
					}else{
						leftMenuList.collapseGroup(position);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void configureMenuListHeader(View view) {
		View headerView = view.findViewById(R.id.menu_header);
		// On API 19 and above, the top padding equals the status bar height, so the header content
		// starts below the status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			headerView.setPadding(0, ActionBarUtils.getStatusBarHeight(getActivity()), 0, 0);
		}
		int primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
		// The text and icon colour is derived from the event's primary colour so it shows against
		// the header background.
		int foregroundColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		headerView.setBackgroundColor(primaryColor);
		TextView txtView = (TextView) headerView.findViewById(R.id.menu_header_text);
		if (txtView != null) {
			txtView.setText(CurrentEventConfigurationProvider.getEventDisplayName());
			txtView.setTextColor(foregroundColor);
		}
		ImageView imgView = (ImageView) headerView.findViewById(R.id.close_menu_icon);
		if (imgView != null) {
			imgView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
			imgView.setOnClickListener(this);
		}
	}

	/**
	 * The footer is inflated without a parent and set up once here; later refreshes find it
	 * through the fragment view by R.id.menu_footer_layout.
	 */
	private View getMenuListFooterView() {
		// Retrieving the layout inflater service
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating the new layout
		View returnedLayout = li.inflate(R.layout.menu_footer, null, false);
		
		setupCopyrightView(returnedLayout);
		setupAttendeeAccountView(returnedLayout);

		return returnedLayout;
	}

	/**
	 * Marks the clicked row as pressed and clears the pressed state on the other rows currently on
	 * screen; getChildCount counts only visible row views. It records the selection in the
	 * adapter, then opens the child's location. Returning false leaves the list's default click
	 * handling in place.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		if(parent.getTag().equals(MENU_LIST)){
			if(!v.isPressed()){
				v.setPressed(true);
				int count = parent.getChildCount();
				for(int i=0; i<count;i++){
					View child = parent.getChildAt(i);
					if(v != child){
						child.setPressed(false);
					}
				}
				menuAdapter.setSelectedMenuItem(groupPosition, childPosition);
			}
			if(menuAdapter.getChild(groupPosition, childPosition) instanceof MenuShortcutItem){
				MenuShortcutItem leftMenu = (MenuShortcutItem) menuAdapter.getChild(groupPosition, childPosition);
				String loc = leftMenu.getLocation();
				handleMenuAction(leftMenu.getTitle(),null, 0, loc);
			}
		}
		return false;
	}

	/**
	 * A section with a location opens it. An expandable section flips its stored flag and returns
	 * false, so the list expands or collapses it itself. A non-expandable section returns true,
	 * which consumes the click and keeps it expanded.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		boolean returnValue = true;
		
		MenuSection menuSection = ((MenuSection) menuAdapter.getGroup(groupPosition));
		if(!TextUtils.isEmpty(menuSection.getLocation())){
			handleMenuAction(menuSection.getTitle(),null,0, menuSection.getLocation());
		}
		if(menuSection.isExpandable()){
			// Indexing menuItems by group position depends on updateMenuAdapter adding the
			// sections in list order.
			menuItems.get(groupPosition).toggleExpanded();
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * Logs the localized title as an analytics event, then hands the meglink to FragmentLauncher
	 * for navigation.
	 */
	private void handleMenuAction(String title,ListQueryProvider queryProvider, int position, String meglink) {
		LoggingUtils.logEventInGA("Menu screen", "Menu Item", LocalizationManager.getString(title));
		FragmentLauncher.handleMeglink(getActivity(),title,meglink, position,queryProvider);
	}

	private void setupCopyrightView(View footerView){
		String copyright = LocalizationManager.getString("copyright_by");

		if(!TextUtils.isEmpty(copyright)){
			footerView.findViewById(R.id.meg_text).setVisibility(View.VISIBLE);
			String date = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
			TextView megTextView = (TextView) footerView.findViewById(R.id.meg_text);
			megTextView.setText("(C) ".concat(date).concat(" ").concat(copyright));
		}
		footerView.findViewById(R.id.meg_text).setOnClickListener(this);
	}

	/**
	 * Hides the separator, attendee layout and login button first, then shows only what applies.
	 * With attendee management off, all three stay hidden. When logged in, it shows the attendee
	 * area with name and avatar; when not, it shows the login button. The reset matters because
	 * the same footer is redrawn after login, logout and status broadcasts.
	 */
	private void setupAttendeeAccountView(View footerView){
		MegButton bthLogin = (MegButton) footerView.findViewById(R.id.btnLogin);
		View attendeeLayout = (View)footerView.findViewById(R.id.attendee_layout);
		
		attendeeLayout.setVisibility(View.GONE);
		bthLogin.setVisibility(View.GONE);

		footerView.findViewById(R.id.footer_top_separator).setVisibility(View.GONE);
		if(EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()){
			footerView.findViewById(R.id.footer_top_separator).setVisibility(View.VISIBLE);
			if(NetworkingManager.getInstance(getActivity()).attendeeIsLogged()){

				attendeeLayout.setVisibility(View.VISIBLE);
				bthLogin.setVisibility(View.GONE);

				footerView.findViewById(R.id.attendee_name_layout).setOnClickListener(this);
				footerView.findViewById(R.id.attendee_logout_layout).setOnClickListener(this);
				((TextView)footerView.findViewById(R.id.logout_text)).setText(LocalizationManager.getString("menu_section_networking_logout"));

				ImageView logoutImage = (ImageView)footerView.findViewById(R.id.img_logout);
				// The logout icon is tinted with the footer text colour so it matches the label.
				Drawable logoutDrawable = getActivity().getResources().getDrawable(R.drawable.logout);
				logoutDrawable.setColorFilter(getActivity().getResources().getColor(R.color.menu_footer_text_color), PorterDuff.Mode.SRC_IN);
				logoutImage.setImageDrawable(logoutDrawable);

				Attendee currentAttendee = EventsManager.getInstance().getLoggedAttendee();
				// Without a logged attendee object, the attendee area is shown with no name or
				// image set.
				if(currentAttendee != null){
					TextView attendeeNameTextView = (TextView)footerView.findViewById(R.id.sign_in_out_attendee_name);
					attendeeNameTextView.setText(currentAttendee.getFullName());
					NetworkImageView imgVwIcon = (NetworkImageView)footerView.findViewById(R.id.image);
					String imageUrl = currentAttendee.getTableImageUrl();
					Utils.setupItemImageUrlWithPlaceHolder(getVolleyNetworkQueue().getImageLoader(),
							imgVwIcon,
							currentAttendee.getInitials(),
							imageUrl,
							19);
				}

			}else{
				attendeeLayout.setVisibility(View.GONE);
				bthLogin.setVisibility(View.VISIBLE);
				bthLogin.setOnClickListener(this);
				bthLogin.setTextColor(getResources().getColor(R.color.button_text));
				bthLogin.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(ColorUtils.getPrimaryColor()));
				// The login button label depends on isGlobitApp: plain login or
				// login-and-registration.
				if(EventsManager.getInstance().isGlobitApp()){
					bthLogin.setText(LocalizationManager.getString("menu_section_networking_login"));
				}else{
					bthLogin.setText(LocalizationManager.getString("menu_section_networking_login_registration"));
				}
			}
		}
	}

	/**
	 * For menu version 2 the more section keeps the items from the configuration, so its loader is
	 * not started. The news feed and unread counter loaders restart every time; restartLoader
	 * drops any previous loader with the same id and creates a new one through onCreateLoader.
	 */
	private void restartLoaders(){
		if(moreTabSectionPosition!=-1 && CurrentEventConfigurationProvider.getMenuVersion() != 2){
			getLoaderManager().restartLoader(MORE_TAB_MENU_LOADER, null, this);
		}
		getLoaderManager().restartLoader(RSS_FEED_MENU_LOADER, null, this);
		getLoaderManager().restartLoader(RSS_FEED_COUNTER_MENU_LOADER, null, this);
	}

	/**
	 * Returns null for any id other than the three menu loaders.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		if(id==RSS_FEED_MENU_LOADER){
			cursorLoader = DBQueriesProvider.getMoreTabQuery(getActivity(), EntityColumns.TITLE,"news_feed", null,false,true).toCursorLoader(getActivity());
		}else if(id==MORE_TAB_MENU_LOADER){
			String order = EntityColumns.ITEM_ORDER;
			cursorLoader = DBQueriesProvider.getMoreTabQuery(getActivity(), null,null, order,true,false).toCursorLoader(getActivity());
		}else if(id==RSS_FEED_COUNTER_MENU_LOADER){
			cursorLoader = DBQueriesProvider.getUnReadEventNewsQuery().toCursorLoader(getActivity());
		}
		return cursorLoader;
	}
	
	/**
	 * Each finish of the news feed loader starts an RSS download and refreshes the menu without
	 * reading the cursor. The counter loader stores the row count as the number of unread news
	 * items.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(loader.getId()==RSS_FEED_MENU_LOADER){
			// launch RSS download
			NewsRSSDownloadManagerTask task = new NewsRSSDownloadManagerTask(getActivity());
			task.execute();
			updateMenuAdapter();
		}else if(loader.getId()==MORE_TAB_MENU_LOADER){
			addMoreTabItems(cursor);
			updateMenuAdapter();
		}else if(loader.getId()==RSS_FEED_COUNTER_MENU_LOADER){
			if(menuAdapter!=null && cursor!=null){
				menuAdapter.setUnreadEventNewsItems(cursor.getCount());
				menuAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * No cursor reference is held: the more-tab cursor is copied into menu items and the other
	 * cursors are only counted or ignored.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * The position is reset first so that a more section gone from the new configuration is not
	 * referenced. configureMenuItems must run before restartLoaders, because the loaders depend on
	 * the position it finds.
	 */
	private void updateMenuList(){		
		moreTabSectionPosition = -1;	

		if (menuAdapter == null) {
			menuAdapter = new MenuAdapter(getActivity(), new Vector<MenuSection>());
		}
		
		configureMenuItems();	
		updateMenuAdapter();
		restartLoaders();		
	}
	
	/**
	 * Each receiver is registered once per action with its own filter; unregisterReceiver later
	 * removes all of a receiver's registrations at once.
	 */
	private void registerBroadcastReceivers() {
		//SYNC
		getActivity().registerReceiver(updatesBroadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
		getActivity().registerReceiver(updatesBroadcastReceiver, new IntentFilter("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED"));

		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_UPDATE_MENU_ADAPTER"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_UPDATE_PERMISSIONS_FINISHED"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_MESSAGE_RECEIVED"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_NETWORKING_MEETING_RECEIVED"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_UPDATE_SHORTCUTS_ADAPTER"));

		getActivity().registerReceiver(updateNetworkingBroadcastReceiver, new IntentFilter("BROADCAST_NETWORKING_LOGOUT_SUCCESSFUL"));
		getActivity().registerReceiver(updateNetworkingBroadcastReceiver, new IntentFilter("BROADCAST_NETWORKING_STATUS_CHANGED"));
	}

	/**
	 * Errors from unregistering, such as a receiver that was never registered, are logged instead
	 * of thrown.
	 */
	private void unregisterBroadcastReceivers() {
		try {
			if(broadcastReceiver!=null){
				getActivity().unregisterReceiver(broadcastReceiver);
			}if(updatesBroadcastReceiver!=null){
				getActivity().unregisterReceiver(updatesBroadcastReceiver);
			}
			if(updateNetworkingBroadcastReceiver!=null){
				getActivity().unregisterReceiver(updateNetworkingBroadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}
	
}
