/*
 * Shows a list of database rows built from several cursor adapters inside one combined adapter. It
 * can add a filter spinner (tracks or booth locations), text search from an inline box or the
 * toolbar, and a bottom banner that slides away while the list scrolls. Each cursor adapter added
 * through addAdapter sits in queryProviderVector, and its index doubles as its loader id.
 * onCreateLoader builds that adapter's query together with the shared searchQueriesArray and
 * filter fields, and onLoadFinished swaps the resulting cursor into the adapter at that index.
 * Search edits and spinner picks only change those two fields and then restart every list loader.
 * The entity and adapters must be set before onCreate, because the filter adapter is chosen there
 * from them.
 */
package com.meldavo.listview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.CustomSwipeRefreshLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.Vector;

/**
 * Acts as its own callback for loaders, search-box text, clicks, pull-to-refresh, scrolling, list
 * row clicks and spinner selection, so all of these events land on the same shared fields.
 */
public class ListViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * List loader ids start at 0 and equal positions in queryProviderVector, so this id is kept
     * apart from them as long as fewer than 999 cursor adapters are added.
     */
    public static final int TRACK_FILTER_QUERY_ID = 999;

    /**
     * Handled alongside TRACK_FILTER_QUERY_ID in onCreateLoader and onLoadFinished; its cursor
     * feeds the filter spinner rather than the list.
     */
    public static final int LOCATION_FILTER_QUERY_ID = 1000;

    ListView listView;

    /**
     * Holds both the cursor adapters from addAdapter and any banner adapters from
     * addBannerAdapter, so its sections do not map one-to-one onto queryProviderVector.
     */
    private MultiAdapter adapter = new MultiAdapter(getActivity());

    private DatabaseEntityHelper.DatabaseEntityAliases entity;

    private int listLayout = R.layout.list_view_fragment;

    /**
     * Replaceable through setOnItemOnClickListener; it receives the row position after list header
     * views are subtracted.
     */
    private ListViewItemClickListener onItemClickListener = new ListViewItemClickListenerImpl();

    /**
     * Counted from the first data row, because onItemClick subtracts the header view count before
     * storing it.
     */
    public int listItemSelectedPosition;

    public CustomSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set once the banner has finished sliding out; while it is true, scroll events may schedule
     * unhideRunnable, and the runnable clears it again.
     */
    boolean unhideAllowed;

    /**
     * Guards against starting a second slide-out animation while one is already moving the banner.
     */
    boolean outAnimRunning = false;

    private boolean showMapFavoritesNavigationButton = false;

    /**
     * Adapter for the filter spinner; onLoadFinished hands the filter cursor to its child adapter
     * at index 1.
     */
    public MultiAdapter filterAdapter;

    /**
     * When true, canDisplayListHeader returns false, so onResume neither configures the spinner
     * nor restarts loaders.
     */
    boolean disableFilterList = false;

    /**
     * Index in this vector equals the loader id for that adapter, so order matters;
     * getListQueryProviderQuery also reads index 0 or 1 from it.
     */
    private Vector<CustomSimpleCursorAdapter> queryProviderVector = new Vector<CustomSimpleCursorAdapter>();

    /**
     * SQL condition built by handleSpinnerItemSelected and passed into every list query; null
     * means no spinner filter.
     */
    public String filter;

    private boolean bottomAdViewEnabled;

    private boolean showSearchBox = true;

    private boolean showTopListViewText = false;

    private String topListViewText = null;

    private String searchBoxHint;

    private String title;

    public TextView emptyTextView;

    /**
     * Set only when a search returns no rows; while it is true, onCreateOptionsMenu leaves out the
     * toolbar search view.
     */
    private boolean isListEmpty;

    public boolean showToolbarSearch = true;

    /**
     * Set after a state restore so that handleSpinnerItemSelected keeps the restored spinner
     * position until the spinner reports that same position.
     */
    public boolean applyLastSelectedItem;

    private String meglink;

    /**
     * Hides the inline search box and the top text by default, the same as newInstance.
     */
    public ListViewFragment(String meglink) {
        this.meglink = meglink;
        setFragmentMegLink(meglink);

        showSearchBox = false;
        showTopListViewText = false;
    }

    public ListViewFragment() {
    }

    /**
     * Returns a fragment tied to the given meglink, with the inline search box and the top text
     * turned off.
     */
    public static ListViewFragment newInstance(String meglink) {
        ListViewFragment listViewFragment = new ListViewFragment(meglink);
        listViewFragment.setMeglink(meglink);
        listViewFragment.setFragmentMegLink(meglink);

        listViewFragment.showSearchBox = false;
        listViewFragment.showTopListViewText = false;

        return listViewFragment;

    }

    public void setMeglink(String meglink) {
        this.meglink = meglink;
    }

    /**
     * Copies the setup of another fragment, built by the factory during restore, into this one.
     * Its cursor adapters are appended to queryProviderVector and its child adapters to the
     * combined adapter. Because entries are appended, loader ids match the source fragment only
     * when this fragment's vector starts empty.
     */
    protected void selfInit(ListViewFragment listViewFragment) {
        //Init Query Provider Vector
        queryProviderVector.addAll(listViewFragment.queryProviderVector);

        //Init List View Adapter
        for (MEGAdapter adapter : listViewFragment.adapter.getAdapters()) {
            this.adapter.addAdapter(adapter);
        }

        setSearchBoxHint(listViewFragment.searchBoxHint);
        setTitle(listViewFragment.title);
        setBottomAdViewEnabled(listViewFragment.bottomAdViewEnabled);
        entity = listViewFragment.entity;
        showSearchBox = listViewFragment.showSearchBox;
        showTopListViewText = listViewFragment.showTopListViewText;
    }

    /**
     * The setters called here only touch views when getView() is non-null, so the stored settings
     * are reapplied now that the view exists. When no hint was given, the localized "search"
     * string is used.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (TextUtils.isEmpty(searchBoxHint)) {
            searchBoxHint = LocalizationManager.getString("search");
        }

        setShowSearchBox(showSearchBox);
        setSearchBoxHint(searchBoxHint);
        setShowTopListViewText(showTopListViewText, topListViewText);
        setTitle(title);
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        // At most one filter loader starts; list loaders start only for an entity that is not a
        // session entity.
        restartFilterLoaders();
        if (entity != null) {
            if (!DatabaseUtils.isSessionEntity(entity)) {
                restartListLoaders();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any layout set through setListLayout must be chosen before this runs; the layout must
        // contain the list, swipe container, search icons and empty text, since they are
        // dereferenced without null checks.
        View view = View.inflate(getActivity(), listLayout, null);

        // The text watcher is attached only if showSearchBox is already true at view creation; a
        // later setShowSearchBox call only changes visibility.
        if (showSearchBox) {
            ((EditText) view.findViewById(R.id.searchEditBox)).addTextChangedListener(this);
        }

        listView = (ListView) view.findViewById(android.R.id.list);
        // A color value of 0 is fully transparent, so neither the scroll cache hint nor the row
        // selector paints a highlight.
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorScheme(
                R.color.swip_refresh_layout_1, R.color.swip_refresh_layout_2, R.color.swip_refresh_layout_3,
                R.color.swip_refresh_layout_4);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is turned off, and onRefresh does nothing if it is ever triggered.
        swipeRefreshLayout.setEnabled(false);

        View footerView = getListFooterView();
        if (footerView != null) {
            // The footer is added before setAdapter and marked not selectable, so tapping it does
            // not reach onItemClick handling as a row.
            listView.addFooterView(footerView, null, false);
        }

        // The same combined adapter stays attached; sections added later through addAdapter show
        // up after notifyDataSetChanged.
        listView.setAdapter(getAdapter());
        setListView(listView);

        setListViewScrollListener(this);

        View adview = view.findViewById(R.id.adViewBottom);

        if (adview != null) {
            // The banner shows and takes clicks only when the layout has it and
            // bottomAdViewEnabled was set before the view was created.
            if (bottomAdViewEnabled) {
                adview.setVisibility(View.VISIBLE);
                adview.setOnClickListener(this);
            }
        }

        ImageView searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
        searchIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

        ImageView searchCancelButton = (ImageView) view.findViewById(R.id.searchCancelButton);
        searchCancelButton.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        searchCancelButton.setOnClickListener(this);

        // The empty text starts as getEmptyListText; onLoadFinished hides it once rows arrive or
        // swaps in the empty-search text.
        emptyTextView = (TextView) view.findViewById(R.id.emptyText);
        emptyTextView.setText(getEmptyListText());

        return view;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        // Registered on every resume and unregistered in onDestroy through
        // unregisterBroadcastReceivers.
        registerBroadcastReceivers();
        super.onResume();

        // Loaders are restarted here only when the filter header can be shown; otherwise the loads
        // started in onActivityCreated stand.
        if (canDisplayListHeader()) {
            configureFilterSpinnerView();
            if (entity != null) {
                if (!DatabaseUtils.isSessionEntity(entity)) {
                    restartFilterLoaders();
                    restartListLoaders();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Collapsing the toolbar search and clearing the terms means the next load is not narrowed
        // by leftover search text.
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
        searchQueriesArray = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Drops every cursor adapter and replaces the combined adapter with an empty one, so the
        // fragment holds no sections after destruction.
        if (queryProviderVector != null) {
            queryProviderVector.clear();
        }

        if (adapter != null) {
            adapter = null;
            adapter = new MultiAdapter(getActivity());
        }

        super.onDestroy();
        unregisterBroadcastReceivers();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setAcceptEvents(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, because the scroll callbacks and unhideRunnable post to
        // this handler.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);

        // The track filter takes precedence over the booth location filter; if neither applies,
        // filterAdapter stays null and canDisplayListHeader returns false.
        if (isTrackFilterEnabled()) {
            filterAdapter = ListViewFragmentUtils.getTracksAdapter(getActivity());
        } else if (isBoothLocationFilterEnabled()) {
            filterAdapter = ListViewFragmentUtils.getBoothLocationsAdapter(getActivity());
        }

    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The entity is saved by enum name so restoreInstanceState can rebuild it with valueOf.
        if (entity != null) {
            outState.putString("entity", entity.toString());
        }

        outState.putInt("spinnerItemSelected", getSpinnerItemSelected());

        // The query is saved only with exactly one cursor adapter; with two or more, no query is
        // stored and the factory rebuilds without one.
        if (queryProviderVector.size() == 1) {
            String query = queryProviderVector.firstElement().getQueryProvider().query;
            if (!TextUtils.isEmpty(query)) {
                outState.putString("filterApplied", query);
            } else {
                outState.remove("filterApplied");
            }
        }
        super.saveInstanceState(outState);
    }

    /**
     * Runs only when the view already exists. It rebuilds an equivalent fragment through the
     * factory from the saved entity and query and copies its setup with selfInit. It then restores
     * the spinner position and sets applyLastSelectedItem, so the spinner's first automatic
     * callback does not overwrite that position.
     */
    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            if (getView() != null) {
                String entityString = savedInstanceState.getString("entity");
                String query = savedInstanceState.getString("filterApplied");
                if (!TextUtils.isEmpty(entityString)) {
                    DatabaseEntityHelper.DatabaseEntityAliases entity =
                            DatabaseEntityHelper.DatabaseEntityAliases.valueOf(entityString);
                    ListViewFragment listViewFragment =
                            (ListViewFragment) ListViewFragmentFactory.getListViewFragment(getActivity(), entity, query, true, meglink);
                    selfInit(listViewFragment);
                }
                setSpinnerItemSelected(savedInstanceState.getInt("spinnerItemSelected"));
                applyLastSelectedItem = true;
            }
        }
    }

    /**
     * The title goes to the activity only while attached; otherwise it is stored and reapplied
     * later by onActivityCreated or onCreateOptionsMenu.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;

        if (this.title != null && getActivity() != null) {
            getActivity().setTitle("" + this.title);
        }
    }

    @Override
    public void onCreateOptionsMenu(final ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setTitle(title);

        // The toolbar search is added only when enabled and when the last load did not end as an
        // empty search result.
        if (showToolbarSearch) {
            if (!isListEmpty) {
                addSearchView(menu);

            }
        }
    }

    /**
     * Redraws the list and the spinner from their current cursors without running any query; the
     * broadcast receiver relies on this.
     */
    @Override
    public void updateFragment() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A banner click opens the configured link only when one is set; the halls layout opens
        // the map collection link with the map entity's title.
        if (view.getId() == R.id.adViewBottom) {

            if (!TextUtils.isEmpty(CurrentEventConfigurationProvider.getBottomBannerAdsLink())) {
                FragmentLauncher.handleMeglink(getActivity(), null, CurrentEventConfigurationProvider.getBottomBannerAdsLink(), 0, null);
            }
        } else if (view.getId() == R.id.open_map_halls_layout) {
            FragmentLauncher.handleMeglink(getActivity(),
                    MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, null),
                    "meglink://maps/collection", 0, null);
        }

    }

    @Override
    public void setSearchBoxHint(String hint) {
        this.searchBoxHint = hint;

        if (getView() != null) {
        if (getView().findViewById(R.id.searchEditBox) != null) {
                EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
            et.setHint(this.searchBoxHint);
        }
        }
    }

    /**
     * Setting the text to empty triggers onQueryTextChange with an empty string, which clears the
     * search terms and reloads the full list. Returning false lets the SearchView carry out its
     * default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        if (searchView != null) {
            searchView.setQuery("", true);
        }
        return false;
    }

    /**
     * Each change restarts every list loader, and onCreateLoader reads searchQueriesArray when it
     * does. Non-empty text also expands the toolbar search, so an empty string only clears the
     * terms.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            searchMenuItem.expandActionView();
            searchQueriesArray = ListViewFragmentUtils.getSearchQueriesArray(newText);
        } else {
            searchQueriesArray = null;
        }
        // Restart list loaders
        restartListLoaders();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        super.onMenuItemActionExpand(item);
        return true;
    }

    /**
     * Closing the toolbar search drops the terms and reloads the unfiltered list; returning true
     * lets the collapse go ahead.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem waItem) {
        if (getView() != null) {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }
        searchQueriesArray = null;
        restartListLoaders();

        return true;
    }

    public ListView getListView() {
        return listView;
    }

    public void setMapHallsFilterAdapter(MultiAdapter filterAdapter) {
        this.filterAdapter = filterAdapter;
    }

    /**
     * Returns true only for a BOOTH or PRODUCT entity when the event configuration turns on the
     * exhibitor location filter; names are compared ignoring case.
     */
    public boolean isBoothLocationFilterEnabled() {
        boolean isBoothLocationFilterEnabled = false;
        if (entity != null) {
            boolean isExhibitor = entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name())
                    && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled();
            boolean isProduct = entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name())
                    && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled();
            isBoothLocationFilterEnabled = isExhibitor || isProduct;
        }
        return isBoothLocationFilterEnabled;
    }

    /**
     * The header needs a filter adapter, must not be disabled, and needs one of the two filters to
     * apply to the current entity.
     */
    public boolean canDisplayListHeader() {
        return filterAdapter != null && !disableFilterList
                && (isTrackFilterEnabled() || isBoothLocationFilterEnabled());
    }

    /**
     * Track is checked first, so for a booth list that has tracks the location loader never
     * starts.
     */
    public void restartFilterLoaders() {
        if (isTrackFilterEnabled()) {
            getLoaderManager().restartLoader(TRACK_FILTER_QUERY_ID, null, this);
        } else if (isBoothLocationFilterEnabled()) {
            getLoaderManager().restartLoader(LOCATION_FILTER_QUERY_ID, null, this);
        }
    }

    /**
     * Ids 999 and 1000 build filter queries scoped by the list's own query and yield null when no
     * entity is set. Every other id is used as an index into queryProviderVector, so it must be a
     * valid position there. List queries combine that adapter's query provider with the current
     * search terms and spinner filter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == TRACK_FILTER_QUERY_ID) {
            if (getEntity() != null) {
                loader = DBQueriesProvider.getTracksQueryForEntity(getActivity(), getEntity(),
                        getListQueryProviderQuery()).toCursorLoader(getActivity());

            }
        } else if (id == LOCATION_FILTER_QUERY_ID) {
            if (getEntity() != null) {
                loader = DBQueriesProvider
                        .getBoothLocationFilterQuery(getActivity(), getListQueryProviderQuery())
                        .toCursorLoader(getActivity());
            }
        } else {
            ListQueryProvider listQueryProvider = queryProviderVector.get(id).getQueryProvider();
            loader = DBQueriesProvider.getQueryForListQueryProvider(getActivity(), listQueryProvider, searchQueriesArray,
                    filter).toCursorLoader(getActivity());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // List loaders put their cursor into the adapter at the index equal to the loader id, then
        // refresh the image components and hide the progress bar.
        if (loader.getId() != TRACK_FILTER_QUERY_ID && loader.getId() != LOCATION_FILTER_QUERY_ID) {
            CustomSimpleCursorAdapter cursorAdapter = queryProviderVector.get(loader.getId());
            cursorAdapter.changeCursor(cursor);

            // Update Views Image Service in Adapters
            updateTopViewsImageServiceInAdapters();

            adapter.notifyDataSetChanged();

            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);

            if (cursor != null) {
                // The empty-search text appears only when all cursor adapters are empty and search
                // terms are active. An empty list with no search leaves visibility unchanged, and
                // any rows at all show the list again.
                if (isCursorAdaptersEmpty()) {
                    if (emptyTextView != null) {
                        if (searchQueriesArray != null) {
                            getView().findViewById(android.R.id.list).setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                            emptyTextView.setText(LocalizationManager.getString("empty_search_text"));
                            isListEmpty = true;
                        }
                    }

                } else {
                    getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
                    if (emptyTextView != null) {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    isListEmpty = false;
                }
            }

        } else {
            // Filter cursors go to the spinner adapter's child at index 1; spinner items that are
            // plain strings clear the filter in handleSpinnerItemSelected.
            if (filterAdapter != null && filterAdapter.getAdapter(1) != null
                    && filterAdapter.getAdapter(1) instanceof CustomSimpleCursorAdapter) {
                ((CustomSimpleCursorAdapter) filterAdapter.getAdapter(1)).changeCursor(cursor);
                filterAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Sums the row counts of the cursor adapters only, leaving banner adapters out. For example,
     * counts 0 and 3 give 3, so the result is false.
     */
    public boolean isCursorAdaptersEmpty() {
        int count = 0;

        if (queryProviderVector != null) {
            for (CustomSimpleCursorAdapter cursorAdapter : queryProviderVector) {
                count = count + cursorAdapter.getCount();
            }
        }

        return count == 0;
    }

    /**
     * Hands the list view and activityComponent to the combined adapter after each list load, so
     * its child adapters can load row images.
     */
    protected void updateTopViewsImageServiceInAdapters() {
        ListView lv = (ListView) getView().findViewById(android.R.id.list);
        adapter.setImageServiceComponents(lv, activityComponent, 0);
    }

    public void setListItemSelectedPosition(int listItemSelectedPosition) {
        this.listItemSelectedPosition = listItemSelectedPosition;
    }

    public void setListLayout(int listLayout) {
        this.listLayout = listLayout;
    }

    public DatabaseEntityHelper.DatabaseEntityAliases getEntity() {
        return entity;
    }

    public void setEntity(DatabaseEntityHelper.DatabaseEntityAliases entityOfListView) {
        entity = entityOfListView;
    }

    /**
     * Only a BOOTH entity can have the track filter. DatabaseUtils is asked on every call whether
     * tracks exist for the current list query, so the answer follows later changes to the
     * adapters.
     */
    public boolean isTrackFilterEnabled() {

        boolean isTrackFilterEnabled = false;

        if (entity != null) {
            switch (entity) {
                case BOOTH:
                    String query = getListQueryProviderQuery();
                    isTrackFilterEnabled = DatabaseUtils.isTracksForEntityEnabled(getActivity(), query,
                            DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
                    break;
            }
        }

        return isTrackFilterEnabled;
    }

    /**
     * With one adapter, index 0 is used; with two or more, index 1 is used; with none, the result
     * is null. For example, adapters [A, B, C] give B's query.
     */
    private String getListQueryProviderQuery() {
        String uuidQuery = null;

        ListQueryProvider lqp = null;
        if (queryProviderVector != null && queryProviderVector.size() > 0) {
            if (queryProviderVector.size() <= 1) {
                lqp = queryProviderVector.get(0).getQueryProvider();
            } else {
                lqp = queryProviderVector.get(1).getQueryProvider();
            }
        }

        if (lqp != null) {
            uuidQuery = lqp.query;
        }

        return uuidQuery;
    }

    /**
     * Banner sections join only the combined adapter, not queryProviderVector, so they get no
     * loader and do not count in isCursorAdaptersEmpty.
     */
    public void addBannerAdapter(MEGAdapter bannerAdapter) {
        adapter.addAdapter(bannerAdapter);
    }

    public MultiAdapter getAdapter() {
        return adapter;
    }

    /**
     * The new adapter's position becomes its loader id. If the same adapter is added twice,
     * indexOf returns the first position. The loader starts right away only while attached;
     * otherwise onActivityCreated or onResume start all of them.
     */
    public void addAdapter(CustomSimpleCursorAdapter cursorAdapter) {

        queryProviderVector.add(cursorAdapter);
        adapter.addAdapter(cursorAdapter);

        int adapterPosition = queryProviderVector.indexOf(cursorAdapter);

        if (isAdded()) {
            getLoaderManager().restartLoader(adapterPosition, null, this);
        }
    }

    public Vector<CustomSimpleCursorAdapter> getQueryProviderVector() {
        return queryProviderVector;
    }

    public void setDisableFilterList(boolean disableFilterList) {
        this.disableFilterList = disableFilterList;
    }

    private int spinnerItemSelected;

    public int getSpinnerItemSelected() {
        return spinnerItemSelected;
    }

    public void setSpinnerItemSelected(int spinnerItemSelected) {
        this.spinnerItemSelected = spinnerItemSelected;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
        handleSpinnerItemSelected(itemPosition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A restored position 2 with applyLastSelectedItem set survives a first callback for position
     * 0; the flag clears only when the spinner reports 2. Any other item type returns false with
     * filter already null and without reloading. String items clear the filter and reload. Cursor
     * rows build a condition on the entity's table. Location titles have their quotes doubled, so
     * O'Hall becomes 'O''Hall'. filterAdapter must be non-null here.
     */
    public boolean handleSpinnerItemSelected(int itemPosition) {
        boolean handled = false;

        if (!applyLastSelectedItem || itemPosition == getSpinnerItemSelected()) {
            applyLastSelectedItem = false;
            setSpinnerItemSelected(itemPosition);
        }

        Object item = filterAdapter.getItem(itemPosition);

        filter = null;
        if (!(item instanceof String)) {
            // Only cursor rows carry a filter value
            if (!(item instanceof Cursor)) {
                return handled;
            }
            if (isTrackFilterEnabled()) {
                String trackUuid = ((Cursor) item).getString(((Cursor) item)
                        .getColumnIndex(EntityColumns.TRACK.UUID));
                filter = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.TRACK_UUID + "='" + trackUuid + "'";
            } else if (isBoothLocationFilterEnabled()) {
                String locationTitle = ((Cursor) item).getString(((Cursor) item)
                        .getColumnIndex(EntityColumns.BOOTH.LOCATION_TITLE));
                // Escape single quotes for the SQL literal
                filter = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.LOCATION_TITLE + "='"
                        + String.valueOf(locationTitle).replace("'", "''") + "'";
            }
        }

        // Restart list loaders
        restartListLoaders();

        return true;
    }

    public void setOnItemOnClickListener(ListViewItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * With one header view, a tap at position 3 is passed on as 2. The current search terms go to
     * the listener along with the position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View listItemView, int selectedPosition, long sourceId) {

        if (getView() != null) {
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }

        if (onItemClickListener != null) {
            int position = selectedPosition - listView.getHeaderViewsCount();
            setListItemSelectedPosition(position);

            onItemClickListener.onItemClick(getActivity(), adapterView, listItemView, position, searchQueriesArray);

        }
    }

    public void setAdViewInListItemsEnabled(boolean enabled) {
        adapter.setAdViewEnabled(enabled);
    }

    public void setBottomAdViewEnabled(boolean bottomAdViewEnabled) {
        this.bottomAdViewEnabled = bottomAdViewEnabled;
    }

    /**
     * Any scroll state change hides the keyboard. With the banner enabled and the list moving, the
     * pending unhide is cancelled and a single slide-out starts. It moves the banner image down by
     * the banner's height over 500 ms. When it ends, the listener is detached, unhiding is allowed
     * and scheduled after 200 ms. A cancel only resets outAnimRunning.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (getView() != null) {
            View searchBox = getView().findViewById(R.id.searchEditBox);
            if (searchBox != null) {
        Utils.hideKeyBoard(getActivity(), searchBox.getWindowToken());
        }
        }

        if (!bottomAdViewEnabled) {
            return;
        }

        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }

        if (getView() != null && getView().findViewById(R.id.adViewBottom) != null) {
            mHandler.removeCallbacks(unhideRunnable);
            final View adView = getView().findViewById(R.id.adViewBottom);
            if (!outAnimRunning) {
                final ImageView adVIewImage = (ImageView) adView.findViewById(R.id.adViewBottomImage);
                adVIewImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
                outAnimRunning = true;
                unhideAllowed = false;

                final ViewPropertyAnimator animator = ViewPropertyAnimator.animate(adVIewImage);
                animator
                        .y(adView.getHeight())
                        .setDuration(500)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                animator.setListener(null);

                                if (outAnimRunning) {
                                    outAnimRunning = false;
                                    unhideAllowed = true;
                                    mHandler.postDelayed(unhideRunnable, 200);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                outAnimRunning = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                animator.start();

            }

            // Once the slide-out has finished, each further non-idle state change pushes the
            // reappearance back by another 200 ms.
            if (unhideAllowed) {
                mHandler.postDelayed(unhideRunnable, 200);
            }
        }

    }

    private Handler mHandler;

    /**
     * Slides the banner image back to y 0 over 500 ms and clears unhideAllowed, so scroll events
     * stop rescheduling it until the next slide-out completes.
     */
    private Runnable unhideRunnable = new Runnable() {

        @Override
        public void run() {

            if (getView() == null || getView().findViewById(R.id.adViewBottom) == null) {
                return;
            }

            unhideAllowed = false;
            View adView = getView().findViewById(R.id.adViewBottom);
            ImageView adVIewImage = (ImageView) adView.findViewById(R.id.adViewBottomImage);
            adVIewImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
            ViewPropertyAnimator.animate(adVIewImage).y(0).setDuration(500);

        }
    };

    /**
     * Each scroll callback removes the pending unhide and posts it again, so the banner returns
     * only 200 ms after the callbacks stop arriving.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (bottomAdViewEnabled && getView() != null && getView().findViewById(R.id.adViewBottom) != null) {
            mHandler.removeCallbacks(unhideRunnable);
            if (unhideAllowed) {
                mHandler.postDelayed(unhideRunnable, 200);
            }
        }

        handleTitleBarAdsScroll(view, firstVisibleItem);
    }

    /**
     * The view updates only once it exists; before that, the flag is kept for onActivityCreated.
     */
    public void setShowSearchBox(boolean showSearchBox) {
        this.showSearchBox = showSearchBox;

        if (getView() != null) {
            if (getView().findViewById(R.id.searchBoxLayout) != null) {
                getView().findViewById(R.id.searchBoxLayout).setVisibility(
                        this.showSearchBox ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Visibility and text update only when the text is non-empty; an empty or null text stores the
     * flag but leaves the view as it was.
     */
    public void setShowTopListViewText(boolean showTopListViewText, String topListViewText) {
        this.showTopListViewText = showTopListViewText;
        this.topListViewText = topListViewText;

        if (getView() != null) {
            if (getView().findViewById(R.id.list_view_top_text) != null) {

                if (topListViewText != null && !TextUtils.isEmpty(topListViewText)) {
                    getView().findViewById(R.id.list_view_top_text).setVisibility(
                            this.showTopListViewText ? View.VISIBLE : View.GONE);
                    ((TextView) getView().findViewById(R.id.list_view_top_text)).setText(topListViewText);
                }
            }
        }
    }

    public void setShowToolbarSearch(boolean showSearch) {
        showToolbarSearch = showSearch;
    }

    /**
     * Restarts loader id i for each adapter index, skipping all of them while the fragment is
     * hidden. Any exception, such as getLoaderManager on a detached fragment, is printed and
     * swallowed.
     */
    public void restartListLoaders() {
        try {

            if (getQueryProviderVector() != null) {
                int size = getQueryProviderVector().size();
                for (int i = 0; i < size; i++) {
                    if (!isHidden()) {
                    getLoaderManager().restartLoader(i, null, this);
                }
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    /**
     * Reads the whole box text rather than the changed range. Unlike onQueryTextChange, it does
     * not expand the toolbar search before splitting the terms and reloading.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newText = ((EditText) getView().findViewById(R.id.searchEditBox)).getText().toString();

        if (!TextUtils.isEmpty(newText)) {
            searchQueriesArray = ListViewFragmentUtils.getSearchQueriesArray(newText);
        } else {
            searchQueriesArray = null;
        }
        // Restart list loaders
        restartListLoaders();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Search terms shared by the inline box and the toolbar search and read by onCreateLoader;
     * null means no text search.
     */
    public String[] searchQueriesArray;

    /**
     * Redraws the list when an update for one of the four listed packages is installed; no query
     * is rerun.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
                String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
                if (packageName.equals("android_i18n")
                        || packageName.equals("android_table_banner_ads")
                        || packageName.equals("android_bottom_banner_ads")
                        || packageName.equals("android_data")) {
                    updateFragment();
                }
            }
        }
    };

    private void registerBroadcastReceivers() {
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
    }

    /**
     * An exception here, such as unregistering a receiver that was never registered, is logged and
     * swallowed so destruction goes on.
     */
    private void unregisterBroadcastReceivers() {
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    public void setShowMapFavoritesNavigationButton(boolean showMapFavoritesNavigationButton) {
        this.showMapFavoritesNavigationButton = showMapFavoritesNavigationButton;
    }

    public boolean isShowMapFavoritesNavigationButton() {
        return showMapFavoritesNavigationButton;
    }

    /**
     * Works only with a view, a non-empty filter adapter and a booth entity. It shows the header
     * in the primary color, reveals the first and third spinner layouts, and binds filterAdapter
     * to the third spinner. Selections then go through handleSpinnerItemSelected, and the arrow is
     * tinted with the event font color.
     */
    public void configureFilterSpinnerView() {
        if (getView() == null) {
            return;
        }
        View view = getFilterSpinnerView(getView());
        if (filterAdapter.getCount() > 0) {
            if (entity == null || !DatabaseUtils.isBoothEntity(entity)) {
                return;
            }
            view.setBackgroundColor(ColorUtils.getPrimaryColor());
            view.setVisibility(View.VISIBLE);

            View spinnerLayout1 = view.findViewById(R.id.first_spinner_layout);
            spinnerLayout1.setVisibility(View.VISIBLE);

            View spinnerLayout2 = view.findViewById(R.id.third_spinner_layout);
            spinnerLayout2.setVisibility(View.VISIBLE);

            Spinner spinner = (Spinner) view.findViewById(R.id.third_spinner);
            spinner.setVisibility(View.VISIBLE);
            spinner.setOnItemSelectedListener(this);
            spinner.setAdapter(filterAdapter);

            ImageView arrow = (ImageView) view.findViewById(R.id.third_spinner_arrow);
            arrow.setVisibility(View.VISIBLE);

            arrow.getDrawable().setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_IN);
        }
    }
}
