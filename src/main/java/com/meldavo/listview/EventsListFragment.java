/*
 * Shows the events held by the EventsManager singleton as a list. The list is either one combined
 * list or separate upcoming and past tabs, depending on whether the measured list plus the action
 * bar fits on the display. createEventsListLayout builds that state when the view is created and
 * again when the receiver reports a configuration update with changes or finished permission
 * updates. A non-empty search query replaces the list with matches from both groups. Swipe and the
 * refresh menu item start a configuration update and a permissions check, and item taps read tags
 * set by the adapter to either download content or open the event.
 */
package com.meldavo.listview;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.EventListItemAdapter;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseActivity;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.CustomSwipeRefreshLayout;

import java.util.ArrayList;

/**
 * Serves as both the swipe-refresh listener and the list's item click listener; the view fields
 * below are filled in onCreateView, so every method that touches them assumes the view has been
 * created.
 */
public class EventsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	ListView listView;
    View eventsListTabs;
    View bottomUpcomingTabLine;
    View bottomPastTabLine;
    private RadioButton upcomingEventsButton;
    private RadioButton pastEventsButton;
    View pastEventsLayout;
    View upcomingEventsLayout;
    /**
     * Holds the tab button chosen last, whose tag is the list of events that tab shows; it
     * survives layout rebuilds so the same tab stays selected, and it is null when tabs are off.
     */
    private View currentTabSelectedView;
    /**
     * A new adapter is created on every configureListView call; updateViewAppearance always works
     * through whichever one is current.
     */
    private EventListItemAdapter eventListItemAdapter;
    TextView txtEmptyEventsTextView;
    CustomSwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a non-empty search query is shown; each new adapter receives it at construction,
     * so it must be set before configureListView runs.
     */
    private boolean searchEventsListEnabled;
    /**
     * Set by configureTabsVisibility from the measured height, forced off by a non-empty search
     * and forced on by an empty one; it also decides whether the search item is added to the menu.
     */
    private boolean eventsListTabsEnabled;
    /**
     * Replaced by a main-looper Handler each time updateViewAppearance runs.
     */
    private Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery, not here.
        View view = inflater.inflate(R.layout.events_list_fragment, container, false);

        // Configuring views
        listView = (ListView) view.findViewById(android.R.id.list);
        eventsListTabs = view.findViewById(R.id.eventsListTabs);
        bottomUpcomingTabLine = view.findViewById(R.id.bottom_upcoming_tab_line);
        bottomPastTabLine = view.findViewById(R.id.bottom_past_tab_line);
        upcomingEventsButton = (RadioButton) view.findViewById(R.id.rdBtnUpcomingEvents);
        pastEventsButton = (RadioButton) view.findViewById(R.id.rdbPastEvents);
        pastEventsLayout = view.findViewById(R.id.pastEventsLayout);
        upcomingEventsLayout = view.findViewById(R.id.upcomingEventsLayout);
        txtEmptyEventsTextView = (TextView) view.findViewById(R.id.txtNoEvents);
        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorScheme(R.color.swip_refresh_layout_1, R.color.swip_refresh_layout_2,
                R.color.swip_refresh_layout_3, R.color.swip_refresh_layout_4);

        // attaching to the refresh listener
        swipeRefreshLayout.setOnRefreshListener(this);

        // Resetting current Event
        EventsManager.getInstance().setCurrentEvent(null);

        // Configuring the Events List screen in order to display the list of events properly
        createEventsListLayout();

        // register broadcast receivers
        registerBroadcastReceivers();

        return view;
    }

    public void onResume() {
        super.onResume();

        // starting the refresh animation
        startEventsListRefreshingAnimation();

        // Cleaning current event
        EventsManager.getInstance().setCurrentEvent(null);

        // Checking if there is an app configuration update to be performed
        ((BaseActivity)getActivity()).performAppConfigurationUpdate(false, false);

        // Adjusting the fragment container margins
        setMarginsToFragmentContainer(false);
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();

        // unregister broadcastReceiver
        unregisterBroadcastReceivers();

        // swipeRefreshLayout stays null if onCreateView never ran for this instance.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setAcceptEvents(false);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu refresh does not come from the swipe gesture, so the spinner is started here by
        // hand before the same update and permissions check that onRefresh performs.
        if (item.getItemId() == R.id.refresh) {
            startEventsListRefreshingAnimation();

            // performing app configuration update
            ((BaseActivity)getActivity()).performAppConfigurationUpdate(true, false);

            // performing permissions update
            performPermissionsUpdate();

        } else if (item.getItemId() == R.id.exit) {
            getActivity().finish();
        }
        // Both handled items still fall through to the superclass, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

            // the search action is only added when the tabs are used
            if (isEventsListTabsEnabled()) {
                SearchView searchView = new SearchView(getActivity());
                // Query text callbacks come back to this fragment, where onQueryTextSubmit and
                // onQueryTextChange both filter the list.
                searchView.setOnQueryTextListener(this);
                searchView.setQueryHint(LocalizationManager.getString("search"));
                menu.add(1, R.id.search_icon, 0, LocalizationManager.getString("search"))
                        .setIcon(R.drawable.action_search)
                        .setTitle(LocalizationManager.getString("search"))
                        .setActionView(searchView)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // Refresh and exit are added in every case, after the optional search item.
            menu.add(1, R.id.refresh, 1, LocalizationManager.getString("refresh"))
                    .setTitle(LocalizationManager.getString("refresh"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menu.add(1, R.id.exit, 1, LocalizationManager.getString("exit"))
                    .setTitle(LocalizationManager.getString("exit"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchEventsList(query);
        // Returning false leaves the SearchView's default submit handling in place; the list is
        // already filtered on each keystroke through onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        searchEventsList(query);
        return false;
    }

    /**
     * The actions registered here must match those tested in broadcastReceiver. Registration
     * happens in onCreateView, while unregistration happens only in onDestroy.
     */
    private void registerBroadcastReceivers() {
			
		// Fourteen actions are registered on the host activity, and each one has a branch in
		// broadcastReceiver's onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED");
		intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED");
		intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED");
		intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO");
		intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED");
		intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED");
		intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO");
        intentFilter.addAction("BROADCAST_EVENT_STATUS_UPDATED");
        intentFilter.addAction("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED");
        intentFilter.addAction("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED");
        intentFilter.addAction("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED");
        intentFilter.addAction("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED");
        intentFilter.addAction("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED");
        intentFilter.addAction("BROADCAST_UPDATE_PERMISSIONS_FINISHED");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		
	}
	
	private void unregisterBroadcastReceivers() {
		// Any exception, such as unregistering a receiver that was never registered, is logged
		// rather than thrown, so onDestroy always completes.
		try {
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
			
	}
	

    /**
     * Builds a fresh adapter over the given list with the tab and search flags as they stand at
     * this moment; callers therefore set those flags first.
     */
    private void configureListView(ArrayList<Event> eventsList) {
        // setting adapter
        eventListItemAdapter = new EventListItemAdapter(getActivity(), R.layout.events_list_item, eventsList, isEventsListTabsEnabled(), isSearchEventsListEnabled());
        // The footer is added only once; without this check every call would stack another footer
        // under the list, and the height estimate counts footers.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(getListFooterView());
        }
        listView.setAdapter(eventListItemAdapter);

        // Registering listener for item in the list
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleListItemClick(view);
    }

    public void handleListItemClick(View view) {

        if (view != null) {
            // The status and event are stored as keyed tags by EventListItemAdapter. The footer
            // inflated in getListFooterView carries no such tags, so tapping it yields a null
            // status and does nothing.
            Event.EventContentStatus eventContentStatus = (Event.EventContentStatus) view.getTag(EventListItemAdapter.EVENT_CONTENT_STATUS_TAG);

            if (eventContentStatus != null) {
                Event event = (Event) view.getTag(EventListItemAdapter.EVENT_TAG);

                switch(eventContentStatus) {

                    case ContentNotOnDevice:
                        // If the configuration update is not being performed then starting the event content download
                        EventsListActivity eventsListActivity = (EventsListActivity) getActivity();
                        // While a configuration update is running, a tap is ignored rather than
                        // queued, and the user must tap again later.
                        if (!eventsListActivity.isAppPerformingConfigurationUpdate() && event != null) {
                            // launching download
                            event.downloadContent(getActivity());
                        }
                        break;

                    case ContentOnDevice:

                        // Opening the event
                        if (event != null) {
                            // Content is already on the device, so the event opens directly with
                            // no download step.
                            FragmentUtils.launchEvent(event, getActivity(), null);
                        }
                        break;

                    // An undefined status is handled the same way as content not on the device: a
                    // download starts unless a configuration update is running.
                    case Undefined:
                        EventsListActivity eventsActivity = (EventsListActivity) getActivity();
                        if (!eventsActivity.isAppPerformingConfigurationUpdate() && event != null) {
                            // launching download
                            event.downloadContent(getActivity());
                        }
                        break;

                    default:
                        break;

                }
            }
        }
    }

    @Override
    public View getListFooterView() {
        // Configuring list footer
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.events_list_footer, null, false);

        return footerView;
    }

    /**
     * Reads all events, drops hidden ones, and lays out the full list so it can be measured. Then
     * it either sets up the two tabs with their own lists or hides the tab bar, or shows the
     * no-events text when nothing is left.
     */
    public void createEventsListLayout() {

        // Configuring list of events
        ArrayList<Event> events = EventsManager.getInstance().getUpcomingAndPastEvents();

        // The whole list is laid out first so its height can be measured; tabs are only used
        // when the list does not fit on the screen

        // laying out list view
        ArrayList<Event> nonHiddenEvents = EventsManager.getInstance().getNonHiddenEvents(events);
        // When every event is hidden or there are none, only the empty-state text is shown, and
        // the list keeps whatever adapter it had before.
        if (nonHiddenEvents.size() > 0) {
            // Cleared before the adapter is built because the adapter captures the flag; a rebuild
            // therefore always shows unfiltered events.
            setSearchEventsListEnabled(false);
            // The full list is set first so configureTabsVisibility can measure it; this adapter
            // is built with the tab flag left from the previous layout.
            configureListView(nonHiddenEvents);
            configureTabsVisibility();
            txtEmptyEventsTextView.setVisibility(View.GONE);

            // Configuring tabs
            if (isEventsListTabsEnabled()) {
                eventsListTabs.setVisibility(View.VISIBLE);

                bottomUpcomingTabLine.setBackgroundDrawable(new ColorDrawable(EventsManager.getInstance().getPrimaryColor()));
                bottomUpcomingTabLine.setVisibility(View.VISIBLE);
                bottomPastTabLine.setBackgroundDrawable(new ColorDrawable(EventsManager.getInstance().getPrimaryColor()));
                bottomPastTabLine.setVisibility(View.VISIBLE);

                // Configuring upcoming events tab
                ArrayList<Event> nonHiddenUpComingEvents = EventsManager.getInstance().getNonHiddenEvents(EventsManager.getInstance().getUpComingEvents());
                // Each tab button's tag holds the list it shows; the tab listener and the rebuild
                // below cast the tag back to ArrayList<Event>.
                upcomingEventsButton.setTag(EventsManager.getInstance().getNonHiddenEvents(nonHiddenUpComingEvents));
                upcomingEventsButton.setEnabled(true);
                upcomingEventsButton.setOnClickListener(selectEventTabListener);

                upcomingEventsButton.setText(LocalizationManager.getString("upcoming_events"));

                // configuring past events tab
                ArrayList<Event> nonHiddenPastEvents = EventsManager.getInstance().getNonHiddenEvents(EventsManager.getInstance().getPastEvents());
                pastEventsButton.setTag(nonHiddenPastEvents);
                pastEventsButton.setEnabled(true);
                pastEventsButton.setOnClickListener(selectEventTabListener);

                pastEventsButton.setText(LocalizationManager.getString("past_events"));

                // selecting current focused tab
                if (currentTabSelectedView != null) {
                    currentTabSelectedView.setBackgroundDrawable(setRadioButtonSelected());
                } else {
                    upcomingEventsButton.setBackgroundDrawable(setRadioButtonSelected());
                    currentTabSelectedView = upcomingEventsButton;
                }

                // Removing the empty tabs
                if (nonHiddenPastEvents != null && nonHiddenPastEvents.size() == 0) {
                    pastEventsLayout.setVisibility(View.GONE);
                    pastEventsButton.setVisibility(View.GONE);
                    if (currentTabSelectedView == pastEventsButton) {
                        currentTabSelectedView = upcomingEventsButton;
                        upcomingEventsButton.setBackgroundDrawable(setRadioButtonSelected());
                    }
                } else {
                    pastEventsLayout.setVisibility(View.VISIBLE);
                    pastEventsButton.setVisibility(View.VISIBLE);
                }
                // When upcoming is empty, the selection moves to past whatever was chosen before.
                if (nonHiddenUpComingEvents != null && nonHiddenUpComingEvents.size() == 0) {
                    upcomingEventsLayout.setVisibility(View.GONE);
                    upcomingEventsButton.setVisibility(View.GONE);
                    currentTabSelectedView = pastEventsButton;
                    pastEventsButton.setBackgroundDrawable(setRadioButtonSelected());
                } else {
                    upcomingEventsLayout.setVisibility(View.VISIBLE);
                    upcomingEventsButton.setVisibility(View.VISIBLE);
                }

            } else {
                eventsListTabs.setVisibility(View.GONE);
                // With no tabs, nothing is remembered and the full list is set again with the
                // current flags.
                currentTabSelectedView = null;
                configureListView(nonHiddenEvents);
            }

            // configuring the list view
            if (currentTabSelectedView != null) {
                configureListView((ArrayList<Event>) currentTabSelectedView.getTag());
            }

        } else {
            // Only this branch shows the no-events text; the branch above hides it.
            txtEmptyEventsTextView.setText(LocalizationManager.getString("no_events"));
            txtEmptyEventsTextView.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configureTabsVisibility() {
        // Compares the full display height with the estimated list height plus the action bar
        // height to decide whether tabs are worth showing.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int displayHeight = display.getHeight();

        // Calculating action bar height based on theme style
        TypedValue typeValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typeValue, true);
        // Converts the theme's action bar size to pixels; for example, 56dp at a density of 3
        // gives 168 px.
        int actionBarHeight = TypedValue.complexToDimensionPixelSize(typeValue.data,getResources().getDisplayMetrics());

        // Calculating listview height
        int listHeight = getTotalHeightofListView();

        // Checking if the listViewplus actionBarHeight is less than the current display height
        int totalListSize = listHeight + actionBarHeight;

        // Checking if the list view takes the whole screen or it does not
        if (totalListSize < displayHeight) {
            // the list view does not take the whole screen, so the tabs must not be used
            setEventsListTabsEnabled(false);
        } else {
            // the list view take the all screen, so the tabs must be used
            setEventsListTabsEnabled(true);
        }
    }

    /**
     * Filters non-hidden upcoming and past events by the query, shows the combined matches without
     * tabs, and stores each group's matches in EventsManager. An empty query brings the tabs back
     * instead.
     */
    private void searchEventsList(String query) {
        txtEmptyEventsTextView.setVisibility(View.GONE);

        // A null or empty query, such as clearing the search box, takes the restore branch below.
        if (query != null && !TextUtils.isEmpty(query)) {

            // searching upcoming events
            ArrayList<Event> upcomingEventsList = EventsManager.getInstance().getUpComingEvents();
            ArrayList<Event> tempUpcomingEventsList = new ArrayList<Event>();
            ArrayList<Event> upcomingNonHiddenEventsList = EventsManager.getInstance().getNonHiddenEvents(upcomingEventsList);
            for (Event event: upcomingNonHiddenEventsList) {
                // Matching is a case-insensitive substring test on title, start date, end date and
                // location text, so "ber" matches a location "Berlin". Because it is a single
                // condition, each event is added at most once.
                if (event.getListItemTitleText().toLowerCase().contains(query.toLowerCase())
                        || event.getStartDate().toLowerCase().contains(query.toLowerCase())
                        || event.getEndDate().toLowerCase().contains(query.toLowerCase())
                        || event.getListItemTitleText().toLowerCase().contains(query.toLowerCase())
                        || event.getListItemLocationText().toLowerCase().contains(query.toLowerCase())) {
                            tempUpcomingEventsList.add(event);
                }
            }

            // searching past events
            ArrayList<Event> pastEventsList = EventsManager.getInstance().getPastEvents();
            ArrayList<Event> tempPastEventsList = new ArrayList<Event>();
            ArrayList<Event> pastNonHiddenEventsList = EventsManager.getInstance().getNonHiddenEvents(pastEventsList);
            for (Event event: pastNonHiddenEventsList) {
                if (event.getListItemTitleText().toLowerCase().contains(query.toLowerCase())
                        || event.getStartDate().toLowerCase().contains(query.toLowerCase())
                        || event.getEndDate().toLowerCase().contains(query.toLowerCase())
                        || event.getListItemTitleText().toLowerCase().contains(query.toLowerCase())
                        || event.getListItemLocationText().toLowerCase().contains(query.toLowerCase())) {
                            tempPastEventsList.add(event);
                }
            }

            // Setting the corresponding searches section
            EventsManager.getInstance().setTempPastEvents(tempPastEventsList);
            EventsManager.getInstance().setTempUpComingEvents(tempUpcomingEventsList);

            // Searching events from all the past and upcoming events
            ArrayList<Event> allQueriedEvents = new ArrayList<Event>(tempUpcomingEventsList);
            allQueriedEvents.addAll(tempPastEventsList);

            // Both flags are set before configureListView because the new adapter captures them
            // when it is built.
            setEventsListTabsEnabled(false);
            eventsListTabs.setVisibility(View.GONE);
            setSearchEventsListEnabled(true);

            configureListView(allQueriedEvents);

            // The empty-search text is shown after the list is set and is hidden again at the
            // start of every call.
            if (allQueriedEvents.size() == 0) {
                txtEmptyEventsTextView.setText(LocalizationManager.getString("empty_search_text"));
                txtEmptyEventsTextView.setVisibility(View.VISIBLE);
            }

        } else {
            // Tabs are forced on and shown without re-measuring the list; the list returns to the
            // chosen tab's events only when a tab has been chosen.
            setEventsListTabsEnabled(true);
            eventsListTabs.setVisibility(View.VISIBLE);
            setSearchEventsListEnabled(false);

            // Configuring list view again
            if (currentTabSelectedView != null) {
                configureListView((ArrayList<Event>) currentTabSelectedView.getTag());
            }
        }
    }


    /**
     * Estimates the list's full height from one unconstrained measure of the ListView, scaled by
     * the adapter count, plus divider and footer allowances.
     */
    private int getTotalHeightofListView() {

        // Calculating listview height
        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        // measuring the list view without constraints
        listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // measured height plus divider height for every item in the adapter
        totalHeight = ((mAdapter.getCount() * listView.getMeasuredHeight())
                + (mAdapter.getCount() * listView.getDividerHeight()));

        // add the footer height to the total height
        totalHeight += listView.getFooterViewsCount() * Utils.dpToPx(35, getActivity());

        return totalHeight;
    }

    /**
     * Handles taps on either tab button: it records the choice, swaps the two tab backgrounds and
     * shows that tab's event list.
     */
    private View.OnClickListener selectEventTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stored first so that a later rebuild, or clearing the search, reselects this tab.
            currentTabSelectedView = view;

            if (view.getId() == R.id.rdbPastEvents) {
                pastEventsButton.setBackgroundDrawable(setRadioButtonSelected());
                upcomingEventsButton.setBackgroundDrawable(setRadioButtonUnSelected());
            } else if (view.getId() == R.id.rdBtnUpcomingEvents){
                upcomingEventsButton.setBackgroundDrawable(setRadioButtonSelected());
                pastEventsButton.setBackgroundDrawable(setRadioButtonUnSelected());

            }

            // Configuring the events list view
            configureListView((ArrayList<Event>) currentTabSelectedView.getTag());

        }
    };

    /**
     * Builds a new primary-colored rectangle inset 51dp from the top, so only the lower part of
     * the button is colored. The selected version uses 41dp, giving the chosen tab 10dp more color
     * on a button of the same height.
     */
    private  Drawable setRadioButtonUnSelected() {

        int unCheckedPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, getResources().getDisplayMetrics());

        // creating Drawables for list
        ShapeDrawable unCheckedShape = new ShapeDrawable(new RectShape());

        // adding color
        unCheckedShape.getPaint().setColor(EventsManager.getInstance().getPrimaryColor());

        Drawable[] unCheckedLayers = new Drawable[1];
        unCheckedLayers[0] = unCheckedShape;
        LayerDrawable unCheckedLayerList = new LayerDrawable(unCheckedLayers);
        int unCheckedLeftP = 0;
        int unCheckedTopP = unCheckedPadding;
        int unCheckedRightP = 0;
        int unCheckedBottomPadding = 0;
        unCheckedLayerList.setLayerInset(0, unCheckedLeftP, unCheckedTopP, unCheckedRightP, unCheckedBottomPadding);

        StateListDrawable unCheckedStateList = new StateListDrawable();
        // An empty state set matches every state, so this single layer is always drawn.
        unCheckedStateList.addState(new int[]{}, unCheckedLayerList);

        return unCheckedStateList;
    }

    private Drawable setRadioButtonSelected() {
        // A new drawable is built on each call, so each button gets its own instance instead of
        // sharing one.
        int checkedPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getResources().getDisplayMetrics());

        // creating Drawables for list
        ShapeDrawable checkedShape = new ShapeDrawable(new RectShape());

        // adding color
        checkedShape.getPaint().setColor(EventsManager.getInstance().getPrimaryColor());

        Drawable[] checkedLayers = new Drawable[1];
        checkedLayers[0] = checkedShape;
        LayerDrawable checkedLayerList = new LayerDrawable(checkedLayers);
        int checkedLeftP = 0;
        int checkedTopP = checkedPadding;
        int checkedRightP = 0;
        int checkedBottomPadding = 0;
        checkedLayerList.setLayerInset(0, checkedLeftP, checkedTopP, checkedRightP, checkedBottomPadding);

        StateListDrawable checkedStateList = new StateListDrawable();
        checkedStateList.addState(new int[]{}, checkedLayerList);

        return checkedStateList;
    }

    private void performPermissionsUpdate(){
        // The check for permission updates runs only when permissions already exist; otherwise the
        // call does nothing.
        if(PermissionsManager.getInstance(getActivity()).permissionsExist()) {
            PermissionsManager.getInstance(getActivity()).checkForPermissionsUpdates();
        }
    }

    public void startEventsListRefreshingAnimation() {
        // Also called from the receiver on prebundled-events completion, separate from any refresh
        // the user starts.
        swipeRefreshLayout.setRefreshing(true);
    }

    public void stopEventsListRefreshingAnimation() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public boolean isSearchEventsListEnabled() {
        return searchEventsListEnabled;
    }

    public void setSearchEventsListEnabled(boolean searchEventsListEnabled) {
        this.searchEventsListEnabled = searchEventsListEnabled;
    }

    private boolean isEventsListTabsEnabled() {
        return eventsListTabsEnabled;
    }

    private void setEventsListTabsEnabled(boolean isEventsListTabsEnabled) {
        this.eventsListTabsEnabled = isEventsListTabsEnabled;
    }

    @Override
    public void onRefresh() {
        // Launching check and download app configuration
        ((BaseActivity) getActivity()).performAppConfigurationUpdate(true, false);

        // performing permissions update
        performPermissionsUpdate();
    }

    /**
     * Handles the fourteen actions registered in registerBroadcastReceivers. Content progress
     * updates single rows, configuration and permission results rebuild the list or stop the
     * spinner, and failures refresh every row.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            // All seven download and extract progress actions only refresh the row of the named
            // event, and only when the broadcast carries an identifier.
            if (action.equals("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED") || action.equals("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED")
					|| action.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED") ||  action.equals("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO")
					|| action.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED") || action.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED")
					|| action.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO")) {

                String eventIdentifier = intent.getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER");
                if(eventIdentifier != null) {
                    // updating view appearance
                    updateViewAppearance(eventIdentifier);
                }

			} else if (action.equals("BROADCAST_EVENT_STATUS_UPDATED")) {

                String eventIdentifier = intent.getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER");
                updateViewAppearance(eventIdentifier);

            } else if (action.equals("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED")) {

                // The spinner starts only when the list is enabled, no configuration update is
                // running and no content is being downloaded or extracted; this branch starts no
                // update itself.
                if (EventsManager.getInstance().isEventsListEnabled()) {

                    BaseActivity eventsListActivity = (EventsListActivity) context;
                    if (!eventsListActivity.isAppPerformingConfigurationUpdate() && !EventsManager.getInstance().eventContentIsBeingDownloadedOrExtracted()) {
                        startEventsListRefreshingAnimation();
                    }
                }

            } else if (action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED")) {

                // A missing extra counts as no update, so the list is not rebuilt.
                boolean updateExists = intent.getBooleanExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", false);

                // Stopping refresh animation
                EventsListFragment.this.stopEventsListRefreshingAnimation();

                if (updateExists) {
                    // re-creating the events list layout
                    EventsListFragment.this.createEventsListLayout();
                }

            } else if (action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED") || action.equals("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED")
                    || action.equals("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED")) {

                // Stopping refresh animation
                EventsListFragment.this.stopEventsListRefreshingAnimation();

                // Updating views appearance accordingly
                ArrayList<Event> events = EventsManager.getInstance().getEvents();
                if(events != null) {
                    for (Event event:events) {
                        updateViewAppearance(event.getIdentifier());
                    }
                }

            } else if (action.equals("BROADCAST_UPDATE_PERMISSIONS_FINISHED")) {
                // A permissions update always rebuilds the whole list, since it can change which
                // events are shown.
                EventsListFragment.this.createEventsListLayout();
            }
		}
    };

    /**
     * Posts the refresh to the main thread, because broadcasts may report from elsewhere and views
     * must only be touched there. It does nothing when the events list is disabled.
     */
    private void updateViewAppearance(final String eventIdentifier) {

        if (EventsManager.getInstance().isEventsListEnabled()) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The identifier is resolved to an Event, and the row is found by its view
                    // tag, which must match that Event; rows not currently laid out are not found
                    // and stay unchanged.
                    Event event = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);

                    // Using view tag to find the corresponding view
                    View view = listView.findViewWithTag(event);

                    // Updating the list item view according to the current event content status
                    if(view != null) {
                        eventListItemAdapter.updateViewAppearanceAccordingToEventContentStatus(view);
                    }
                }
            });
        }
    }
}
