/*
 * Shows a favorites-only list on top of the session list fragment. Each section adapter's query is
 * rebuilt from the chosen filter and list type, and then the list loaders restart. onResume
 * registers a receiver for favorite-change and sync broadcasts and sets up the filter spinner,
 * pull-to-refresh, last-sync view and floating menu. onLoadFinished hands cursors to the section
 * adapters, and handleEmptyList then shows or hides the list, spinner header, last-sync layout and
 * empty text. The shared flag isListEmpty controls pull-to-refresh, the last-sync layout and
 * whether export and calendar buttons are added.
 */
package com.meldavo.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.listview.SessionsListViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.meldavo.widget.floatingbutton.FloatingActionMenuUtils;

import java.util.ArrayList;

/**
 * Fragment that displays a list of favorites.
 */
public class SessionFavoriteListViewFragment extends SessionsListViewFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Filter items for the third spinner. When non-null, canDisplayListHeader returns true. The
	 * spinner listener is attached only when this adapter is non-null and has items.
	 */
	private MultiAdapter filterAdapter;
	/**
	 * Null means no filter is chosen. BY_DATE makes updateFavoritesListAdapters split the queries
	 * into preview, session and subsession sections.
	 */
	FavoritesFilterItem.FavoritesFilterType favoriteFilterType = null;
	/**
	 * Passed to FavoriteEntityUtils.getFavoriteListQuery to build the base favorites query for
	 * every section.
	 */
	private DatabaseEntityHelper.DatabaseEntityAliases favoriteListType = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES;

	/**
	 * Set only by handleEmptyList. While true, pull-to-refresh and the last-sync layout are
	 * disabled and the floating menu gets no buttons.
	 */
	private boolean isListEmpty = false;

	/**
	 * Both meglink fields get the same value, and search, top text and recommendations are all
	 * switched off so only the favorites list and its spinners show.
	 */
	public static SessionFavoriteListViewFragment newInstance(String megLink) {
		SessionFavoriteListViewFragment fragment = new SessionFavoriteListViewFragment();
		fragment.setMeglink(megLink);
		fragment.setFragmentMegLink(megLink);
		fragment.setShowSearchBox(false);
		fragment.setShowToolbarSearch(false);
		fragment.setShowTopListViewText(false, null);
		fragment.setShowRecommendation(false);

		fragment.setIsFavoriteList(true);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Queries are rewritten before the superclass runs. If getQueryProviderVector is still
		// null, no adapter is touched, but the loaders are restarted anyway.
		updateFavoritesListAdapters();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// The navigation button is configured only when all four checks pass. For example, with
		// exactly one favorite booth the size check fails and the button is not configured.
		if (EventsManager.getInstance().isKMApp() && getEntity().equals(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH) && CurrentEventConfigurationProvider.isFavoritesNavigationEnabled() &&
				MapFavoritesNavigationManager.getInstance(getActivity()).getFavoriteBoothUuidsList().size() > 1) {
			configureMapFavoritesNavigationButton(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		configureDrawerIndicatorVisibility(false);
		registerBroadcastReceivers();

		//configure filter spinner
		configureFilterSpinnerView();

		if (swipeRefreshLayout != null) {
			// Refresh is allowed only when the last-sync layout is enabled, which needs a swipe
			// layout and a non-empty list.
			swipeRefreshLayout.setEnabled(isFavoritesAndNotesLastSyncLayoutEnabled());
		}

		if (isFavoritesAndNotesLastSyncLayoutEnabled()) {
			configureLastSyncView(false);

			// Not user-triggered and not forced: no refresh animation and no sync request here.
			// Only the dialog check and the last-sync view update run.
			syncFavoritesAndNotes(false, false);
		}

		configureFloatingMenu();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops any running refresh indicator so it is not left spinning when the screen comes
		// back.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.destroyDrawingCache();
			swipeRefreshLayout.clearAnimation();
		}

		// Casting assumes the host activity is always MainActivity.
		MainActivity mainActivity = (MainActivity) getActivity();

		CustomFloatingActionsMenu floatingActionMenu = mainActivity.getFloatingActionsMenu();
		if (floatingActionMenu != null) {
			// Removes the buttons added by configureFloatingMenu and hides the menu. The next
			// onResume adds them again.
			floatingActionMenu.reset();
			handleFloatingActionsMenuVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterBroadcastReceivers();
	}


	/**
	 * One receiver handles all three actions. A failed sync only refreshes the sync view and stops
	 * the animation. A finished sync or a favorite change also reloads the list.
	 */
	private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_ITEM_FAVORITED_STATE_CHANGED")) {
				updateListView();

			} else if (intent.getAction().equals("BROADCAST_SYNC_FAVORITES_AND_NOTES_FAILED")) {
				configureLastSyncView(false);
				stopFavoritesListRefreshingAnimation();

			} else if (intent.getAction().equals("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED")) {
				configureLastSyncView(false);

				updateListView();
			}
		}

		// Stops the animation, rewrites the adapter queries, restarts the loaders, then refreshes
		// the fragment.
		private void updateListView() {
			stopFavoritesListRefreshingAnimation();

			updateFavoritesListAdapters();

			updateFragment();
		}
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (view != null) {
			if (view.getId() == R.id.favorites_navigation_layout) {
				dismiss();

				ArrayList<String> boothLocationUuidsList = MapFavoritesNavigationManager.getInstance(getActivity()).getFavoritesBoothLocationUuidList();

				String blocationsString = Utils.getCommaSeparatedListString(boothLocationUuidsList);

				String meglink = "meglink://favorites_navigation|" + blocationsString;

				FragmentLauncher.handleMeglink(getActivity(), null, meglink, 0, null);
			}

			// Floating buttons are matched by their tag, which is the resource id as a string, set
			// in configureFloatingMenu. This is a separate if, so the navigation check above does
			// not stop it.
			if (Integer.toString(R.id.share).equals(view.getTag())) {

				LoggingUtils.logEventInGA("Favorites screen", "Export all", null);

				ExportFavoritesTask exportTask = new ExportFavoritesTask(getActivity(), getEntity());
				exportTask.execute();

			} else if (Integer.toString(R.id.add_to_calendar).equals(view.getTag())) {
				DateTimeUtils.bulkAddToCalendar(getActivity());
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh counts as user-triggered and forces the sync dialog check to display.
		syncFavoritesAndNotes(true, true);
	}

	@Override
	public boolean isFavoritesAndNotesLastSyncLayoutEnabled() {
		// Without a swipe layout or with an empty list, the last-sync layout stays off whatever
		// the superclass says.
		if (swipeRefreshLayout == null || isListEmpty) {
			return false;
		}

		return super.isFavoritesAndNotesLastSyncLayoutEnabled();
	}

	@Override
	public boolean canDisplayListHeader() {
		if (filterAdapter != null) {
			return true;
		}

		return super.canDisplayListHeader();
	}

	@Override
	public boolean handleSpinnerItemSelected(int position) {
		boolean isHandled = false;

		// The spinner position is stored unless a restored selection is pending and this position
		// differs. For example, with a stored position of 2 and a callback for 0, the stored value
		// stays 2, but the item at 0 is still applied below. A later callback for 2 clears the
		// flag.
		if (!applyLastSelectedItem || position == getSpinnerItemSelected()) {
			applyLastSelectedItem = false;
			setSpinnerItemSelected(position);
		}

		Object objectSpinnerItem = filterAdapter.getItem(position);
		// Clears any text filter so that only the favorites filter shapes the query.
		filter = null;

		// Only FavoritesFilterItem entries change the filter. Other items return false and leave
		// favoriteFilterType unchanged.
		if (objectSpinnerItem instanceof FavoritesFilterItem) {
			favoriteFilterType = ((FavoritesFilterItem) objectSpinnerItem).getFilterType();

			// handle filter
			updateFavoritesListAdapters();
			isHandled = true;

		}

		return isHandled;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// loader ids 999 and 1000 are not list section loaders
		if (loader.getId() != TRACK_FILTER_QUERY_ID) {
			if (loader.getId() != LOCATION_FILTER_QUERY_ID) {
				// Other loader ids are used as indexes into the section adapter list, and ids at
				// or past its size are ignored.
				if (loader.getId() < getQueryProviderVector().size()) {
					CustomSimpleCursorAdapter cursorAdapter = getQueryProviderVector().get(loader.getId());
					cursorAdapter.changeCursor(data);
					updateTopViewsImageServiceInAdapters();
					getAdapter().notifyDataSetChanged();

					View view = getView();
					// Assumes the view exists. The progress bar is hidden as soon as any section
					// finishes loading.
					view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

					handleEmptyList();
				}
			}
		}
	}

	@Override
	public void handleEmptyList() {
		boolean isEmpty = isCursorAdaptersEmpty();

		// Must be set before the swipe check below, because
		// isFavoritesAndNotesLastSyncLayoutEnabled reads it.
		isListEmpty = isEmpty;

		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(isFavoritesAndNotesLastSyncLayoutEnabled());
		}

		// handle spinner visibility
		handleSpinnerViewVisibility(isEmpty ? View.GONE : View.VISIBLE);

		View view = getView();
		view.findViewById(android.R.id.list).setVisibility(isEmpty ? View.GONE : View.VISIBLE);

		if (isEmpty) {
			hideLastSyncLayout();

			if (emptyTextView != null) {
				emptyTextView.setVisibility(View.VISIBLE);
				emptyTextView.setText(getEmptyListText());
			}
		} else {
			showLastSyncLayout();
			// A non-empty result always scrolls back to the first row.
			getListView().smoothScrollToPosition(0);

			if (emptyTextView != null) {
				emptyTextView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		handleSpinnerItemSelected(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


	/**
	 * Must be set before onResume for the filter spinner to be shown and wired.
	 */
	public void setFavoritesFilterAdapter(MultiAdapter favoritesFilterAdapter) {
		filterAdapter = favoritesFilterAdapter;
	}

	public void setFavoriteListType(DatabaseEntityHelper.DatabaseEntityAliases listType) {
		favoriteListType = listType;
	}

	private void configureMapFavoritesNavigationButton(View rootView) {
		View navigateFavoritesLayout = rootView.findViewById(R.id.favorites_navigation_layout);
		// Visibility comes from isShowMapFavoritesNavigationButton. The text and icon are tinted
		// with the event's primary color.
		navigateFavoritesLayout.setVisibility(isShowMapFavoritesNavigationButton() ? View.VISIBLE : View.GONE);
		navigateFavoritesLayout.setOnClickListener(this);

		TextView navigateFavoritesText = (TextView) rootView.findViewById(R.id.favorites_navigation_text);
		if (navigateFavoritesText != null) {
			navigateFavoritesText.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		}

		ImageView navigateFavoritesIcon = (ImageView) rootView.findViewById(R.id.favorites_navigation_icon);
		if (navigateFavoritesIcon != null) {
			navigateFavoritesIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
		}
	}

	private void updateFavoritesListAdapters() {

		// True only for a non-null BY_DATE filter. A null filter uses the plain favorites query.
		boolean isFilterByDate = (favoriteFilterType != null && favoriteFilterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_DATE));

		if (getQueryProviderVector() != null) {
			for (int i = 0; i < getQueryProviderVector().size(); i++) {
				CustomSimpleCursorAdapter cursorAdapter = getQueryProviderVector().get(i);

				ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
				cursorAdapter.setFavoriteFilterType(favoriteFilterType);

				// The section column and the filter column both come from the same
				// filter-dependent column.
				queryProvider.sectionColumnName = FavoritesUtils.getSectionColumnFromFavoriteFilterType(queryProvider.entity, favoriteFilterType);
				queryProvider.sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(queryProvider.entity, favoriteFilterType);
				queryProvider.filterColumn = FavoritesUtils.getSectionColumnFromFavoriteFilterType(queryProvider.entity, favoriteFilterType);

				String favoritesQuery = FavoriteEntityUtils.getFavoriteListQuery(getActivity(), queryProvider.entity, favoriteListType);

				// With the date filter, each adapter position gets its own session subset. Without
				// it, adapter 0 gets the full favorites query and every other adapter is limited
				// to rows whose entity UUID is null.
				if (isFilterByDate) {
					queryProvider.query = getFavoritesQueryForSessionFilterByDate(i, favoritesQuery);
				} else {
					if (i == 0) {
						queryProvider.query = favoritesQuery;
					} else {
						queryProvider.query = getEntity() + "." + EntityColumns.UUID + " is null";
					}
				}

				// The section column is passed again so the adapter groups rows by the filter's
				// column.
				cursorAdapter.setDisplaySection(true, FavoritesUtils.getSectionColumnFromFavoriteFilterType(queryProvider.entity, favoriteFilterType));

				cursorAdapter.notifyDataSetChanged();

			}
		}

		// Loaders are restarted so the rewritten queries take effect.
		restartListLoaders();
	}

	private String getFavoritesQueryForSessionFilterByDate(int position, String favoritesQuery) {
		//session separation is enabled
		if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
			// With more than four adapters, every position keeps the unchanged favorites query.
			// Otherwise positions 0 to 3 map to preview sessions, preview subsessions, sessions
			// and subsessions.
			if (getQueryProviderVector().size() > 4) {
				//handle only session filters
				return favoritesQuery;
			}

			if (position == 0) {
				//preview sessions
				favoritesQuery = DBQueriesProvider.getPreviewSessionsQuery(favoritesQuery);

			} else if (position == 1) {
				//preview sub sessions
				favoritesQuery = DBQueriesProvider.getSubPreviewSessionsQuery(favoritesQuery);

			} else if (position == 2) {
				//sessions
				String querySessions = DBQueriesProvider.getSessionsQuery();
				// Combines the two queries with "and". For example, a favorites query Q becomes
				// "(Q) and S" with the sessions query S. A null Q yields S alone.
				if (favoritesQuery != null) {
					favoritesQuery = "(" + favoritesQuery + ") and " + querySessions;
				} else {
					favoritesQuery = querySessions;
				}

			} else if (position == 3) {
				//sub sessions
				String querySubSessions = DBQueriesProvider.getSubSessionsQuery();
				if (favoritesQuery != null) {
					favoritesQuery = "(" + favoritesQuery + ") and " + querySubSessions;
				} else {
					favoritesQuery = querySubSessions;
				}
			}

		} else {
			// Without session separation only two positions are split, and more than two adapters
			// leave the query unchanged.
			if (getQueryProviderVector().size() > 2) {
				//handle only session filters
				return favoritesQuery;
			}

			if (position == 0) {
				//preview sessions
				favoritesQuery = DBQueriesProvider.getAllPreviewSessionsQuery(favoritesQuery);

			} else if (position == 1) {
				//sessions
				String querySessions = DBQueriesProvider.getAllSessionsQuery();
				if (favoritesQuery != null) {
					favoritesQuery = "(" + favoritesQuery + ") and " + querySessions;
				} else {
					favoritesQuery = querySessions;
				}
			}

		}

		return favoritesQuery;
	}

	public void syncFavoritesAndNotes(boolean triggerByUser, boolean forceDisplay) {

		// The refresh animation starts only for user-triggered syncs, and only if it is not
		// already running.
		if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
			if (triggerByUser) {
				swipeRefreshLayout.setRefreshing(true);
			}
		}

		boolean showContentSyncDialog = SyncFavoritesAndNotesManager.getInstance(getActivity()).showContentSyncDialog(true, forceDisplay);

		// When showContentSyncDialog returns true nothing else happens here. Otherwise the
		// last-sync view is updated, and only a user-triggered call asks the manager to sync.
		if (!showContentSyncDialog) {
			configureLastSyncView(true);

			if (triggerByUser) {
				SyncFavoritesAndNotesManager.getInstance(getActivity()).syncFavoritesAndNotes(triggerByUser);
			}
		}

	}

	private void stopFavoritesListRefreshingAnimation() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}

	}

	/**
	 * The same receiver is registered once per action, each time with its own single-action
	 * filter.
	 */
	private void registerBroadcastReceivers() {
		getActivity().registerReceiver(favoritesBroadcastReceiver,
				new IntentFilter("BROADCAST_ITEM_FAVORITED_STATE_CHANGED"));
		getActivity().registerReceiver(favoritesBroadcastReceiver,
				new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED"));
		getActivity().registerReceiver(favoritesBroadcastReceiver,
				new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FAILED"));
	}

	private void unregisterBroadcastReceivers() {
		// One unregister call removes the receiver. Any exception, such as from a receiver that is
		// not registered, is logged and swallowed.
		try {
			if (favoritesBroadcastReceiver != null) {
				getActivity().unregisterReceiver(favoritesBroadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	/**
	 * Configures the filter spinner view for the favorites list.
	 */
	@Override
	public void configureFilterSpinnerView() {
		// Does nothing before the fragment view exists. The first spinner only shows the entity
		// title and is not clickable.
		if (getView() != null) {
			//get the view
			View rootView = getFilterSpinnerView(getView());
			handleSpinnerViewVisibility(View.VISIBLE);

			//configure first spinner view(title, width)
			View firstSpinnerView = (rootView.findViewById(R.id.first_spinner_layout));
			firstSpinnerView.setVisibility(View.VISIBLE);

			MultiAdapter adapter = ListViewFragmentUtils.getTextMultiAdapter(getActivity(), MeglinkUtils.getTitleForEntity(getEntity(), null));
			Spinner firstSpinner = (Spinner) rootView.findViewById(R.id.first_spinner);
			firstSpinner.setVisibility(View.VISIBLE);
			firstSpinner.setAdapter(adapter);
			firstSpinner.setClickable(false);

			//configure third spinner view (filters)
			if (filterAdapter != null && filterAdapter.getCount() > 0) {

				View thirdSpinnerView = rootView.findViewById(R.id.third_spinner_layout);
				thirdSpinnerView.setVisibility(View.VISIBLE);

				Spinner thirdSpinner = (Spinner) rootView.findViewById(R.id.third_spinner);
				thirdSpinner.setVisibility(View.VISIBLE);
				thirdSpinner.setOnItemSelectedListener(this);
				thirdSpinner.setAdapter(filterAdapter);

				ImageView thirdSpinnerArrow = (ImageView) rootView.findViewById(R.id.third_spinner_arrow);
				thirdSpinnerArrow.setVisibility(View.VISIBLE);
			}

		}
	}

	private void handleSpinnerViewVisibility(int spinnerViewVisibility) {
		// Assumes the fragment view exists. It toggles the whole spinner header at once.
		View spinnerHeaderLayout = getView().findViewById(R.id.spinnerHeaderLayout);
		spinnerHeaderLayout.setVisibility(spinnerViewVisibility);
	}

	private void configureFloatingMenu() {
		MainActivity mainActivity = (MainActivity) getActivity();

		CustomFloatingActionsMenu floatingActionMenu = mainActivity.getFloatingActionsMenu();
		if (floatingActionMenu != null) {
			// Clears any buttons left by another screen before this screen's buttons are added.
			if (floatingActionMenu.getListOfFloatingButtons().size() > 0) {
				floatingActionMenu.reset();
			}

			if (getListView() != null) {
				floatingActionMenu.attachToListView(getListViewScrollDetector());
			}

			// isListEmpty holds the result of the last handleEmptyList call. Before any load it is
			// false, so both buttons are added.
			if (!isListEmpty) {
				FloatingActionButton shareFavoritesButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.share), LocalizationManager.getString
						("export_text"), R.drawable.action_email, CurrentEventConfigurationProvider.getEventPrimaryColor());
				shareFavoritesButton.setOnClickListener(this);
				floatingActionMenu.addButton(shareFavoritesButton);

				FloatingActionButton addToCalendarButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.add_to_calendar), LocalizationManager
						.getString("add_to_calendar"), R.drawable.icon_calendar, CurrentEventConfigurationProvider.getEventPrimaryColor());
				addToCalendarButton.setOnClickListener(this);
				floatingActionMenu.addButton(addToCalendarButton);
			}

			// The menu is shown only when at least one button was added, so an empty list hides
			// it.
			if (floatingActionMenu.getListOfFloatingButtons().size() == 0) {
				handleFloatingActionsMenuVisibility(View.GONE);
			} else {
				handleFloatingActionsMenuVisibility(View.VISIBLE);
			}
		}
	}
}
