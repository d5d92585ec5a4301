/*
 * Shows one entity's favorites or notes list, and reloads it when the filter spinner changes, a
 * favorite is toggled or a favorites sync finishes. updateFavoritesListAdapters rewrites every
 * section adapter's query, sections and sort order from favoriteFilterType and favoriteListType,
 * then restarts the loaders. Each list load then reaches handleEmptyList, which records
 * isListEmpty and switches between the list and the empty text. isListEmpty in turn decides
 * whether pull-to-refresh, which starts a favorites and notes sync, is enabled.
 */
package com.meldavo.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.R;
import com.meldavo.utils.MeglinkUtils;

/**
 * Favorites (or notes) list of one entity other than sessions, with the favorites filter spinner
 * (A-Z, location, category, track) when the entity has filters.
 */
public class FavoriteEntityListViewFragment extends ListViewFragment {

    /**
     * Set by the caller before the view is built. While it is null or empty, no favorites filter
     * spinner is configured, and handleSpinnerItemSelected expects it to be set.
     */
    private MultiAdapter favoritesFilterAdapter;
    /**
     * Null until the user picks a filter, and passed as is to FavoritesUtils and to each adapter.
     */
    private FavoritesFilterItem.FavoritesFilterType favoriteFilterType = null;
    /**
     * Which of favorites, notes or both the queries select. A change through setFavoriteListType
     * only takes effect on the next updateFavoritesListAdapters.
     */
    private DatabaseEntityHelper.DatabaseEntityAliases favoriteListType = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES;
    /**
     * The result of the last list load. While true, it hides the spinner header and disables
     * pull-to-refresh.
     */
    private boolean isListEmpty = false;

    /**
     * Favorites lists have no search box, toolbar search or top text.
     */
    public static FavoriteEntityListViewFragment newInstance(String meglink) {
        FavoriteEntityListViewFragment fragment = new FavoriteEntityListViewFragment();
        fragment.setMeglink(meglink);
        fragment.setFragmentMegLink(meglink);
        fragment.setShowSearchBox(false);
        fragment.setShowToolbarSearch(false);
        fragment.setShowTopListViewText(false, null);
        return fragment;
    }

    public void setFavoriteListType(DatabaseEntityHelper.DatabaseEntityAliases listType) {
        favoriteListType = listType;
    }

    public void setFavoritesFilterAdapter(MultiAdapter favoritesFilterAdapter) {
        this.favoritesFilterAdapter = favoritesFilterAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapters get the favorites queries and section settings before the base setup runs,
        // so that setup works with them.
        updateFavoritesListAdapters();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // ListViewFragment.onResume has already set up the filter spinner (canDisplayListHeader).
        configureDrawerIndicatorVisibility(false);
        registerFavoritesReceiver();

        if (swipeRefreshLayout != null) {
            // Pull-to-refresh is offered only when the last-sync layout may show, which rules out
            // an empty list.
            swipeRefreshLayout.setEnabled(isFavoritesAndNotesLastSyncLayoutEnabled());
        }
        if (isFavoritesAndNotesLastSyncLayoutEnabled()) {
            configureLastSyncView(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefreshLayout != null) {
            // Clears the indicator that onRefresh turned on, in case no sync broadcast arrived to
            // clear it.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFavoritesReceiver();
    }

    @Override
    public void onRefresh() {
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // With the sync dialog shown, the sync itself is not started.
        if (!SyncFavoritesAndNotesManager.getInstance(getActivity()).showContentSyncDialog(true, true)) {
            // The last-sync view is configured with true before the sync starts. The receiver
            // configures it with false again once a finished or failed broadcast arrives.
            configureLastSyncView(true);
            SyncFavoritesAndNotesManager.getInstance(getActivity()).syncFavoritesAndNotes(true);
        }
    }

    @Override
    public boolean isFavoritesAndNotesLastSyncLayoutEnabled() {
        // An empty list turns the last-sync layout off, whatever the base class would decide.
        if (swipeRefreshLayout == null || isListEmpty) {
            return false;
        }
        return super.isFavoritesAndNotesLastSyncLayoutEnabled();
    }

    @Override
    public boolean canDisplayListHeader() {
        return favoritesFilterAdapter != null || super.canDisplayListHeader();
    }

    @Override
    public boolean handleSpinnerItemSelected(int position) {
        // Keeps a restored spinner position. While applyLastSelectedItem is set, only a callback
        // for the stored position clears the flag and stores that position again. For example,
        // with 2 stored and the flag set, a first callback for 0 leaves both unchanged, yet the
        // filter of item 0 is still applied below. A later callback for 2 then clears the flag.
        if (!applyLastSelectedItem || position == getSpinnerItemSelected()) {
            applyLastSelectedItem = false;
            setSpinnerItemSelected(position);
        }
        Object item = favoritesFilterAdapter.getItem(position);
        filter = null;
        if (item instanceof FavoritesFilterItem) {
            favoriteFilterType = ((FavoritesFilterItem) item).getFilterType();
            updateFavoritesListAdapters();
            return true;
        }
        // Any item that is not a FavoritesFilterItem gives false, and the filter type and lists
        // are left unchanged.
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // The track and location filter loaders fill the filter choices, not the list, so their
        // results must not change isListEmpty.
        if (loader.getId() != TRACK_FILTER_QUERY_ID && loader.getId() != LOCATION_FILTER_QUERY_ID) {
            handleEmptyList();
        }
    }

    /**
     * Shows the entity title in the first spinner and the favorites filters in the third one.
     */
    @Override
    public void configureFilterSpinnerView() {
        if (getView() == null || favoritesFilterAdapter == null || favoritesFilterAdapter.getCount() == 0) {
            return;
        }
        View rootView = getFilterSpinnerView(getView());
        rootView.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);

        rootView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);
        Spinner firstSpinner = (Spinner) rootView.findViewById(R.id.first_spinner);
        firstSpinner.setVisibility(View.VISIBLE);
        firstSpinner.setAdapter(ListViewFragmentUtils.getTextMultiAdapter(getActivity(), MeglinkUtils.getTitleForEntity(getEntity(), null)));
        firstSpinner.setClickable(false);

        rootView.findViewById(R.id.third_spinner_layout).setVisibility(View.VISIBLE);
        Spinner thirdSpinner = (Spinner) rootView.findViewById(R.id.third_spinner);
        thirdSpinner.setVisibility(View.VISIBLE);
        thirdSpinner.setOnItemSelectedListener(this);
        thirdSpinner.setAdapter(favoritesFilterAdapter);
        ((ImageView) rootView.findViewById(R.id.third_spinner_arrow)).setVisibility(View.VISIBLE);
    }

    /**
     * Sets each section adapter's section column, sort order, filter column and query from the
     * current filter and list type, then reloads the list.
     */
    private void updateFavoritesListAdapters() {
        for (CustomSimpleCursorAdapter cursorAdapter : getQueryProviderVector()) {
            ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
            // The section column and the filter column come from the same lookup, so the list is
            // grouped by the column it filters on.
            String sectionColumn = FavoritesUtils.getSectionColumnFromFavoriteFilterType(queryProvider.entity, favoriteFilterType);
            cursorAdapter.setFavoriteFilterType(favoriteFilterType);
            queryProvider.sectionColumnName = sectionColumn;
            queryProvider.sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(queryProvider.entity, favoriteFilterType);
            queryProvider.filterColumn = sectionColumn;
            queryProvider.query = FavoriteEntityUtils.getFavoriteListQuery(getActivity(), queryProvider.entity, favoriteListType);
            cursorAdapter.setDisplaySection(true, sectionColumn);
            cursorAdapter.notifyDataSetChanged();
        }
        restartListLoaders();
    }

    private void handleEmptyList() {
        // Emptiness comes from isCursorAdaptersEmpty. It must be set before the swipe layout is
        // enabled below, because that step reads isListEmpty through
        // isFavoritesAndNotesLastSyncLayoutEnabled.
        isListEmpty = isCursorAdaptersEmpty();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(isFavoritesAndNotesLastSyncLayoutEnabled());
        }
        // The header is toggled only when a favorites filter exists, so a list without one keeps
        // its header as it is.
        View spinnerHeader = getView().findViewById(R.id.spinnerHeaderLayout);
        if (spinnerHeader != null && favoritesFilterAdapter != null) {
            spinnerHeader.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
        }
        getView().findViewById(android.R.id.list).setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
        if (emptyTextView != null) {
            emptyTextView.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
            emptyTextView.setText(getEmptyListText());
        }
        if (isListEmpty) {
            hideLastSyncLayout();
        } else {
            showLastSyncLayout();
        }
    }

    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions end the refresh indicator, including a plain favorite toggle.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A failed sync only refreshes the last-sync view; the other two reload the list.
            if (!intent.getAction().equals("BROADCAST_SYNC_FAVORITES_AND_NOTES_FAILED")) {
                updateFavoritesListAdapters();
            }
            // A favorite toggled in the app leaves the last-sync view alone, while a finished sync
            // both reloads the list and refreshes that view.
            if (!intent.getAction().equals("BROADCAST_ITEM_FAVORITED_STATE_CHANGED")) {
                configureLastSyncView(false);
            }
        }
    };

    private void registerFavoritesReceiver() {
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ITEM_FAVORITED_STATE_CHANGED"));
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED"));
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FAILED"));
    }

    private void unregisterFavoritesReceiver() {
        try {
            // unregisterReceiver removes all three registrations of this receiver at once. An
            // exception, for example when it is not registered, is only logged.
            getActivity().unregisterReceiver(favoritesBroadcastReceiver);
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }
}
