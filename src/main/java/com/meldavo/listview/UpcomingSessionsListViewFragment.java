/*
 * Lists sessions that start between 15 minutes ago and the end of the current day, optionally
 * limited to favorites. getUpcomingSessionsQuery assembles the SQL selection from that time
 * window, the caller's filter or a default one, and a favorites clause. The result goes into the
 * query provider of the single session adapter built in onCreate. It is rebuilt when the spinner
 * selection changes or a favorites sync finishes, and the list loaders are then restarted. Spinner
 * position 1 turns favorites on. When loading ends, the cursor is swapped in and the empty-state
 * views are updated. The sync receiver is registered in onResume and removed in onPause.
 */
package com.meldavo.listview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UpcomingSessionsListViewFragment extends SessionsListViewFragment implements
	AdapterView.OnItemSelectedListener {

	String originalQuery;
	/**
	 * Holds the last assembled selection and is overwritten by every call to
	 * getUpcomingSessionsQuery.
	 */
	String upcomingQuery;
	/**
	 * Set by handleEmptyList and read by getSpinnerFilterVisibility.
	 */
	boolean isListEmpty;
	/**
	 * Cached after the first lookup, so the spinner layout is searched for only once per fragment
	 * instance.
	 */
	View spinnerView;
	boolean isFavoritesOn = false;

	public UpcomingSessionsListViewFragment() {
		super();
	}

	/**
	 * originalQuery keeps the caller's filter unchanged, because the upcomingQuery field is
	 * rebuilt and overwritten on every refresh. The no-argument constructor leaves it null, and
	 * the default session filter is then used, unless onCreate restores it from the saved state.
	 */
	public UpcomingSessionsListViewFragment(String meglink, String query) {
		super(meglink, query);
		originalQuery = query;
	}

	public static UpcomingSessionsListViewFragment newInstance(String meglink, String query,
		String title) {

		UpcomingSessionsListViewFragment nf = new UpcomingSessionsListViewFragment(meglink, query);

		nf.setFragmentMegLink(meglink);
		nf.originalQuery = query;
		nf.setTitle(title);

		nf.setShowRecommendation(false);

		return nf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment recreated through the no-argument constructor gets the caller's filter back
		// from the saved state here.
		if (savedInstanceState != null && savedInstanceState.containsKey("originalQuery")) {
			originalQuery = savedInstanceState.getString("originalQuery");
		}
		// This must run before addSessionsAdapter, which copies the upcomingQuery field into the
		// new provider.
		upcomingQuery = getUpcomingSessionsQuery();
		addSessionsAdapter();

		setBottomAdViewEnabled(false);
		setAdViewInListItemsEnabled(false);

		setOnItemOnClickListener(new ListViewItemClickListenerImpl());
	}

	@Override
	public void onResume() {
		super.onResume();
		registerFavoritesReceiver();
		configureFilterSpinnerView();

		// Restarts with whatever selection each provider currently holds; the query itself is
		// rebuilt only by restartUpcomingLoaders.
		restartListLoaders();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterFavoritesReceiver();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("originalQuery", originalQuery);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;

		// Track and location filter ids get no loader (null), consistent with both filters being
		// disabled in this class.
		if (id != TRACK_FILTER_QUERY_ID && id != LOCATION_FILTER_QUERY_ID) {

			CustomSimpleCursorAdapter adapter = getQueryProviderVector().get(id);
			ListQueryProvider query = adapter.getQueryProvider();

			cl = DBQueriesProvider.getQueryForListQueryProvider(getActivity(), query,
				searchQueriesArray, filter).toCursorLoader(getActivity());
			// forceLoad starts the query at once instead of waiting for the loader to be started.
			cl.forceLoad();
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == TRACK_FILTER_QUERY_ID || loader.getId() == LOCATION_FILTER_QUERY_ID) {
			return;
		}

		CustomSimpleCursorAdapter adapter = getQueryProviderVector().get(loader.getId());
		adapter.changeCursor(cursor);

		updateTopViewsImageServiceInAdapters();
		getAdapter().notifyDataSetChanged();

		getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);

		handleEmptyList();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int itemPosition, long id) {
		handleSpinnerItemSelected(itemPosition);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing

	}

	/**
	 * Spinner index restored by configureFilterSpinnerView each time it installs a new adapter, so
	 * the selection survives a resume.
	 */
	int lastSelectedPosition = 0;

	@Override
	public void configureFilterSpinnerView() {
		if (getView() == null) {
			return;
		}

		if (spinnerView == null) {
			spinnerView = getFilterSpinnerView(getView());
		}

		if (spinnerView == null) {
			return;
		}
		// The whole filter bar is hidden when the list is empty while favorites are off.
		int filterVisibility = getSpinnerFilterVisibility();
		spinnerView.setVisibility(filterVisibility);

		if (filterVisibility == View.GONE) {
			return;
		}

		// A new two-entry adapter is built on every call, so it is never null here.
		filterAdapter = getFilterAdapter();
		if (filterAdapter != null) {
			spinnerView.setVisibility(View.VISIBLE);
			spinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);

			spinnerView.findViewById(R.id.third_spinner_layout).setVisibility(View.VISIBLE);
			Spinner thirdSpinner = (Spinner) spinnerView.findViewById(R.id.third_spinner);
			thirdSpinner.setVisibility(View.VISIBLE);

			thirdSpinner.setOnItemSelectedListener(this);
			thirdSpinner.setAdapter(filterAdapter);
			thirdSpinner.setSelection(lastSelectedPosition);

			spinnerView.findViewById(R.id.third_spinner_arrow).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean handleSpinnerItemSelected(int position) {
		lastSelectedPosition = position;

		isFavoritesOn = false;

		// Position 1 is the second entry, the favorites-on text; any other position turns
		// favorites off.
		if (position == 1) {
			isFavoritesOn = true;
		}

		restartUpcomingLoaders();
		return true;
	}

	@Override
	public void handleEmptyList() {
		isListEmpty = isCursorAdaptersEmpty();

		if (spinnerView != null) {
			// Spinner visibility is rechecked after each load, because isListEmpty has just
			// changed.
			spinnerView.setVisibility(getSpinnerFilterVisibility());
		}
		getView().findViewById(android.R.id.list).setVisibility(
			isListEmpty ? View.GONE : View.VISIBLE);

		if (isListEmpty) {

			if (emptyTextView != null) {
				emptyTextView.setVisibility(View.VISIBLE);
				// An empty list with favorites on gets the favorites-filter message; otherwise the
				// no-upcoming-sessions message is shown.
				emptyTextView
					.setText(isFavoritesOn ? LocalizationManager
						.getString("empty_table_view_text_favorites_filter_on")
						: LocalizationManager
							.getString("empty_table_view_text_upcoming_sessions"));
			}
		} else {
			if (emptyTextView != null) {
				emptyTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean isTrackFilterEnabled() {
		return false;
	}

	// Booth location filter is disabled for this list
	@Override
	public boolean isBoothLocationFilterEnabled() {
		return false;
	}

	private void restartUpcomingLoaders() {
		List<CustomSimpleCursorAdapter> adaptersList = getQueryProviderVector();
		for (CustomSimpleCursorAdapter adapter : adaptersList) {
			// Each adapter gets a freshly built query, so the 15-minute cut-off is recomputed from
			// the current time on every restart.
			adapter.getQueryProvider().query = getUpcomingSessionsQuery();

		}
		restartListLoaders();
	}

	private void addSessionsAdapter() {

		CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity(),
			DatabaseEntityHelper.DatabaseEntityAliases.SESSION);

		ListQueryProvider provider = adapter.getQueryProvider();

		provider.query = upcomingQuery;
		provider.sortOrder = DatabaseEntityHelper.getDefaultSessionSort();
		// Sections are keyed on start time, so time headers group sessions that start at the same
		// moment.
		provider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;

		adapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);

		adapter.setQueryProvider(provider);

		// force header display
		adapter.setIsDisplayTimeSectionEnabled(true);

		addAdapter(adapter);
	}

	private String getUpcomingSessionsQuery() {
		// A null filter falls back to top-level, non-preview sessions. An empty string is not
		// null, so it skips that default, and the isEmpty check below then leaves only the time
		// window.
		upcomingQuery = originalQuery;

		if (originalQuery == null) {
			upcomingQuery = EntityColumns.SESSION.PARENT.concat(" is null and ")
				.concat(EntityColumns.SESSION.PREVIEW_SESSION).concat(" = 0 ");
		}

		// Include sessions that started up to 15 minutes ago.
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.MINUTE, -15);
		// Example: at 10:20 the lower bound is the epoch millis for 10:05, giving "start >= 10:05
		// ms and start < end-of-day ms".
		long now = time.getTimeInMillis();

		StringBuilder builder = new StringBuilder(EntityColumns.SESSION.START_TIME_EPOCH + ">=" + now
			+ " and " + EntityColumns.SESSION.START_TIME_EPOCH + "<"
			+ DateTimeUtils.getEndOfDayInMillis());

		if (!TextUtils.isEmpty(upcomingQuery)) {
			// Parentheses keep any OR inside the caller's filter from escaping the surrounding
			// AND.
			builder.append(" and (").append(upcomingQuery).append(")");
		}

		if (isFavoritesOn) {
			String favoriteSessionsQuery = FavoritesManager.getInstance(getActivity())
				.getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
			builder.append(" and (").append(favoriteSessionsQuery).append(")");
		}

		upcomingQuery = builder.toString();

		return upcomingQuery;
	}

	private MultiAdapter getFilterAdapter() {
		MultiAdapter adapter;
		List<String> upcomingFilterList = new ArrayList<String>();

		String favoritesOffText = LocalizationManager.getString("favorites_filter_off");
		String favoritesOnText = LocalizationManager.getString("favorites_filter_on");

		upcomingFilterList.add(favoritesOffText);
		upcomingFilterList.add(favoritesOnText);

		adapter = getUpcomingFilterAdapter(upcomingFilterList);

		return adapter;
	}

	private MultiAdapter getUpcomingFilterAdapter(List<String> filterList) {
		MultiAdapter multiAdapter = null;

		// A null or empty list yields no adapter; getFilterAdapter always passes two entries.
		if (filterList == null || filterList.size() == 0) {
			return null;
		}

		multiAdapter = new MultiAdapter(getActivity());
		String[] listItems = new String[filterList.size()];
		filterList.toArray(listItems);

		MEGArrayAdapter adapter = new MEGArrayAdapter(getActivity(),
			ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, listItems) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Use super class to create the View
				View v = super.getView(position, convertView, parent);
				// Rows take the event's primary and font colours, and the caret view, when
				// present, is hidden.
				v.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

				TextView textView = (TextView) v.findViewById(R.id.spinner_text);
				textView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());

				View caret = v.findViewById(R.id.spinnerColor);
				if (caret != null) {
					caret.setVisibility(View.GONE);
				}

				return v;
			}
		};

		multiAdapter.addAdapter(adapter);
		return multiAdapter;
	}

	private BroadcastReceiver syncFavoritesBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Only the FINISHED action triggers a reload; FAILED broadcasts also reach this
			// receiver but are ignored by this check.
			if (intent.getAction().equals("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED")) {
				restartUpcomingLoaders();
			}
		}
	};

	public void registerFavoritesReceiver() {
		getActivity().registerReceiver(
			syncFavoritesBroadcastReceiver,
			new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED"));

		// The same receiver is registered a second time with another filter; one
		// unregisterReceiver call removes both registrations.
		getActivity().registerReceiver(
			syncFavoritesBroadcastReceiver,
			new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FAILED"));
	}

	public void unregisterFavoritesReceiver() {
		try {
			if (syncFavoritesBroadcastReceiver != null) {
				getActivity().unregisterReceiver(syncFavoritesBroadcastReceiver);
			}
		} catch (Exception e) {
			
			// unregisterReceiver throws when the receiver is not registered, so the failure is
			// only logged.
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	private int getSpinnerFilterVisibility() {
		// An empty list with favorites on keeps the spinner visible, so the user can still switch
		// favorites off.
		return isListEmpty && !isFavoritesOn ? View.GONE : View.VISIBLE;
	}
}
