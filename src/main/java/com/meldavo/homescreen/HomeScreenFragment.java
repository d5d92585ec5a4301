/*
 * Builds the event home screen: a logo, an optional nested content fragment opened from a
 * configured meglink, and an omni search whose results come from a chain of cursor loaders. Text
 * from the SearchView goes to onTextChanged, which splits it into searchQuery and restarts loader
 * 0. Each onLoadFinished fills the adapter at that loader id in searchResultOrder and adds it to
 * or removes it from searchListAdapter as a group. It then restarts the next id, so the adapters
 * load one after another in list order. onResume registers a package-update receiver and redraws
 * the views, and onPause unregisters it. Five taps on the logo within three seconds open settings.
 */
package com.meldavo.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.EventNewsCustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.OmniSearchUtils;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class HomeScreenFragment extends BaseFragment implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, View.OnTouchListener {

	/**
	 * Expandable adapter whose groups are the adapters from searchResultOrder that currently have
	 * results.
	 */
	private SearchAdapter searchListAdapter;
	View view;
	/**
	 * Search adapters indexed by loader id: loader n queries the adapter at position n. Null
	 * before onActivityCreated and after onDestroyView.
	 */
	private ArrayList<CustomSimpleCursorAdapter> searchResultOrder;
	/**
	 * Search terms split from the current query text, shared by every loader in the chain.
	 */
	String[] searchQuery;
	TextView txtSearchResultsTextView;
	/**
	 * Counts beforeTextChanged calls so the omni search analytics event is logged only on the
	 * first one.
	 */
	int counter = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on view having been inflated in onCreateView, which runs before this callback.
		addOmniSearch();
	}

	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA("Home screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_screen_fragment, container, false);
		getActivity().supportInvalidateOptionsMenu();
		boolean contentMeglinkEnabled = !TextUtils.isEmpty(CurrentEventConfigurationProvider.getHomeScreenContentMeglink());
		handleHomeScreenIconPosition(contentMeglinkEnabled);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		registerBroadcastReceivers();
		getActivity().setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
		handleSearchListVisibility(false);
		createOrUpdateViews();
		// Reloads the first search adapter with the current query, which restarts the whole loader
		// chain.
		getLoaderManager().restartLoader(0, null, this);
		hideTitleBarUI();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterBroadcastReceivers();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
		// Cleared together with the view; addOmniSearch builds them again in onActivityCreated.
		searchResultOrder = null;
		searchListAdapter = null;
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		addKMSearch(menu);
	}

	@Override
	public void updateFragment() {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			((HomeScreenConfiguration) currentEvent.getConfiguration("android_home_screen")).update();
			createOrUpdateViews();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The close button clears the query and sends empty text through onTextChanged, which
		// hides the result list and shows the logo layout again.
		if (v.getId() == R.id.search_close_btn) {
			if (searchView != null)
				searchView.setQuery("", false);
			onTextChanged("", 0, 0, 0);
		}
	}

	private void clearSearchLayout() {
		if (txtSearchResultsTextView != null) {
			txtSearchResultsTextView.setVisibility(View.GONE);
		}
		handleSearchListVisibility(false);
		onScrollStateChanged(null, 0);
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		if (getView() != null) {
			Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
		}
		clearSearchLayout();
		return true;
	}

	/**
	 * Tap-counting state for the hidden settings gesture on the event logo; startMillis is the
	 * time of the first tap in the current run.
	 */
	private long startMillis = 0;
	private int count = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventAction = event.getAction();

		switch (eventAction) {

		case MotionEvent.ACTION_DOWN:
			long millis = System.currentTimeMillis();
			// A tap within 3000 ms of the run's first tap adds to the count; otherwise this tap
			// starts a new run at 1. Example: taps at 0, 500, 1000, 1500 and 2000 ms reach 5, but
			// a tap at 3500 ms restarts the count.
			if (startMillis != 0 && (millis - startMillis) <= 3000) { // 1000 = 1 sec
				count++;
			} else {
				startMillis = millis;
				count = 1;
			}

			// Resetting to zero makes the next gesture start fresh after settings open.
			if (count == 5) {
				startMillis = 0;
				count = 0;
				openSettingsActivity();
			}
			// Every ACTION_DOWN is consumed; all other actions return false.
			return true;
		}
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		onScrollStateChanged(null, 0);
		OmniSearchUtils.handleSearchOnClick(getActivity(), searchListAdapter, searchQuery, groupPosition, childPosition);
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (counter == 0) {
			LoggingUtils.logInAnalytics("omni_search|");
			LoggingUtils.logEventInGA("Home screen", "Omni search", null);
		}
		counter++;
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		// Called both by the SearchView listener and by the close button with an empty string.
		final String text = charSequence.toString();
		if (view != null) {

			// Non-empty text shows the result list in place of the logo layout.
			handleSearchListVisibility(!TextUtils.isEmpty(text));

			searchQuery = ListViewFragmentUtils.getSearchQueriesArray(text);

			// Restarts only from loader 0 when there are adapters and the fragment is attached;
			// the later adapters follow through the chain in onLoadFinished.
			if (searchResultOrder.size() > 0 && isAdded()) {
				getLoaderManager().restartLoader(0, null, this);
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Creates the cursor loader for the search adapter at the given position.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A placeholder condition is used when no text has been typed yet, as in the loads from
		// addOmniSearch and onResume.
		if (searchQuery == null) {
			searchQuery = new String[] { " = '---'" };
		}

		// The loader id doubles as an index into searchResultOrder, so ids must stay below its
		// size.
		CustomSimpleCursorAdapter adapter = searchResultOrder.get(id);
		ListQueryProvider queryProvider = adapter.getQueryProvider();
		return DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, searchQuery, null).toCursorLoader(getActivity());

	}

	/**
	 * Update the data in the Adapter
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		if (txtSearchResultsTextView != null)
			txtSearchResultsTextView.setVisibility(View.GONE);

		ExpandableListView searchListView = ((ExpandableListView) view.findViewById(R.id.omni_search_list));
		int loaderId = loader.getId();
		CustomSimpleCursorAdapter adapter = searchResultOrder.get(loader.getId());

		if (cursor != null && cursor.getCount() > 0) {
			adapter.changeCursor(cursor);
			// addGroup returns the group's index, and the group is expanded only if the list
			// already holds more items than that index.
			int index = searchListAdapter.addGroup(adapter);
			if (searchListView.getCount() > index && !searchListView.isGroupExpanded(index)) {
				searchListView.expandGroup(index);
			}

		} else {
			// Remove the result from the header
			searchListAdapter.removeGroup(adapter);
		}

		// Start position of this adapter's rows: each earlier adapter with results adds its rows
		// plus one header row. Example: loaderId 2, adapter 0 with 3 rows and adapter 1 with none
		// gives count 4, so 5 is passed.
		int count = 0;
		for (int i = 0; i < loaderId; i++) {
			int size = searchResultOrder.get(i).getCount();
			if (size > 0) {
				count += size + 1;
			}
		}
		adapter.setImageServiceComponents((ExpandableListView) view.findViewById(R.id.omni_search_list), activityComponent, count + 1);
		searchListAdapter.notifyDataSetChanged();

		// Starts the next adapter's loader, so each load is triggered by the previous one
		// finishing; the last id ends the chain.
		if (searchResultOrder.size() > loader.getId() + 1) {
			getLoaderManager().restartLoader(loader.getId() + 1, null, this);
		}

		// With no groups the list is hidden, and the empty message appears only when the query
		// text is not empty.
		if (searchListAdapter.getGroupCount() == 0) {
			searchListView.setVisibility(View.GONE);
			String query = null;
			if (searchView != null) {
				query = searchView.getQuery().toString();
			}
			if (txtSearchResultsTextView != null && !TextUtils.isEmpty(query)) {
				txtSearchResultsTextView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When there is a scrolling on the list close the keyboard
		if (HomeScreenFragment.this.view != null)
			Utils.hideKeyBoard(getActivity(), HomeScreenFragment.this.view.getWindowToken());

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private void openSettingsActivity() {
		LoggingUtils.logEventInGA("Home screen", "Settings", null);
		LoggingUtils.logInAnalytics("switched_to_screen|"+MeglinkUtils.MEGLINK_SETTINGS);
		FragmentLauncher.startSettingsActivity(getActivity());
	}

	private void createOrUpdateViews() {
		int home_screen_background_color = CurrentEventConfigurationProvider.getHomeScreenBackgroundColor();
		// The background colour is read first, but nothing is drawn while the view is null.
		if (view != null) {
			view.findViewById(R.id.home_screen).setBackgroundColor(home_screen_background_color);

			ImageView homeScreenEventLogo = (ImageView) view.findViewById(R.id.home_screen_event_logo);
			homeScreenEventLogo.setImageBitmap(CurrentEventConfigurationProvider.getHomeScreenEventImage());
			// The logo receives touches for the five-tap settings gesture.
			homeScreenEventLogo.setOnTouchListener(this);

			view.findViewById(R.id.omni_search_list).setVisibility(View.GONE);

			txtSearchResultsTextView = (TextView) view.findViewById(R.id.txt_empty_search_results);
			txtSearchResultsTextView.setText(LocalizationManager.getString("empty_search_text"));
			txtSearchResultsTextView.setTextColor(ColorUtils
					.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getHomeScreenBackgroundColor()));
			txtSearchResultsTextView.setVisibility(View.GONE);

			configureNestedFragment();
		}
	}

	private void configureNestedFragment() {

		String meglink = CurrentEventConfigurationProvider.getHomeScreenContentMeglink();
		if (TextUtils.isEmpty(meglink)) {
			handleHomeScreenIconPosition(false);

		} else {
			// A null fragment, or an exception while it is set up, falls back to the logo-only
			// layout.
			BaseFragment fragment = FragmentLauncher.getFragmentFromMeglink(getActivity(), null, meglink, 0, null);
			if (fragment == null) {
				handleHomeScreenIconPosition(false);
			} else {
				try {
					handleHomeScreenIconPosition(true);
					fragment.setTitle(CurrentEventConfigurationProvider.getEventDisplayName());

					// In list fragments, news adapters have their section display turned off.
					if (fragment instanceof ListViewFragment) {
						Vector<CustomSimpleCursorAdapter> queryProviderVector = ((ListViewFragment) fragment).getQueryProviderVector();
						for (int i = 0; i < queryProviderVector.size(); i++) {
							if (queryProviderVector.get(i) instanceof EventNewsCustomSimpleCursorAdapter) {
								queryProviderVector.get(i).setDisplaySection(false, null);
								queryProviderVector.get(i).notifyDataSetChanged();
							}
						}
					}

					FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
					// commitAllowingStateLoss does not throw if the host state has already been
					// saved; the replace can then be lost when that state is restored.
					transaction.replace(R.id.nested_fragment_container, fragment).commitAllowingStateLoss();
				} catch (Exception e) {
					handleHomeScreenIconPosition(false);
				}
			}
		}
	}

	/**
	 * Method for handling icon position in home screen.
	 * 
	 */
	private void handleHomeScreenIconPosition(boolean contentMeglinkEnabled) {
		// Without content, the nested container and header are hidden and the logo gets a 15 dp
		// margin on every side. With content, the container is shown, the header appears only if
		// the localized title is non-empty, and the logo margins are zero.
		if (view != null) {
			ImageView homeScreenEventLogo = (ImageView) view.findViewById(R.id.home_screen_event_logo);
			ViewGroup.MarginLayoutParams marginParams = null;
			if (homeScreenEventLogo != null) {
				marginParams = (ViewGroup.MarginLayoutParams) homeScreenEventLogo.getLayoutParams();
			}
			if (!contentMeglinkEnabled) {
				view.findViewById(R.id.nested_fragment_container).setVisibility(View.GONE);
				view.findViewById(R.id.home_content_header).setVisibility(View.GONE);
				int margin = Utils.dpToPx(15, getActivity());
				if (marginParams != null)
					marginParams.setMargins(margin, margin, margin, margin);
			} else {
				view.findViewById(R.id.nested_fragment_container).setVisibility(View.VISIBLE);
				String contentTitle = LocalizationManager.getString(CurrentEventConfigurationProvider.getHomeScreenContentTitle());
				if (!TextUtils.isEmpty(contentTitle)) {
					View homeHeaderView = view.findViewById(R.id.home_content_header);
					if (homeHeaderView != null) {
						homeHeaderView.setVisibility(View.VISIBLE);
						homeHeaderView.setBackgroundColor(Color.WHITE);
						TextView textView = (TextView) homeHeaderView.findViewById(android.R.id.text1);
						textView.setText(contentTitle);
						textView.setTextSize(19);
						textView.setTextColor(ColorUtils.getPrimaryColor());
					}
				}
				if (marginParams != null) {
					marginParams.setMargins(0, 0, 0, 0);
				}

			}
		}
	}

	/**
	 * Method used for adding omni search adapters
	 */
	private void addOmniSearch() {
		// The order of this list sets the loader ids, and so the order in which search result
		// groups load.
		searchResultOrder = OmniSearchUtils.getOmniSearchAdaptersList(getActivity());

		// Create an empty adapter we will use to display the loaded data.
		searchListAdapter = new SearchAdapter(searchResultOrder);

		ExpandableListView searchListView = ((ExpandableListView) view.findViewById(R.id.omni_search_list));
		searchListView.setCacheColorHint(Color.TRANSPARENT);
		searchListView.setAdapter(searchListAdapter);
		searchListView.setOnChildClickListener(this);
		searchListView.setOnScrollListener(this);
		searchListView.setFastScrollEnabled(true);

		// Loads the first adapter with the placeholder query, and onLoadFinished carries the chain
		// on from there.
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Method for hide show the search list
	 * 
	 * @param showSearchList
	 *            true if shown, false no
	 */
	public void handleSearchListVisibility(boolean showSearchList) {
		// The logo layout and the result list are always shown one at a time.
		if (view != null) {

			if (showSearchList) {
				view.findViewById(R.id.home_screen_logo_layout).setVisibility(View.GONE);
				view.findViewById(R.id.omni_search_list).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.home_screen_logo_layout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.omni_search_list).setVisibility(View.GONE);
			}
		}
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
                String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
                // Only updates to these three packages refresh the screen through updateFragment.
                if (packageName.equals("android_i18n") || packageName.equals("android_home_screen") || packageName.equals("android_data")) {
                    updateFragment();
                }
            }
        }
	};

	private void registerBroadcastReceivers() {
		// Registered in onResume and removed in onPause, so updates only arrive while the fragment
		// is resumed.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
	}

	private void unregisterBroadcastReceivers() {
		// An exception from unregistering, for example when the receiver is not registered, is
		// logged and ignored.
		try {
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	private void addKMSearch(ActionBarMenu menu) {
		addSearchView(menu);

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses the search menu item.
				if (!hasFocus) {
					searchMenuItem.collapseActionView();
				}

			}

		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling; the search
				// itself runs on text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change reruns the search with the full text through onTextChanged.
				HomeScreenFragment.this.onTextChanged(newText, 0, 0, 0);
				return true;
			}
		});

	}

}
