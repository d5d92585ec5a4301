/*
 * Shows a sectioned list of event attendees, with section headers and per-section rows loaded from
 * the local database by support-library loaders while Volley requests refresh the same data from
 * the server. One loader (id 0) yields the section headers, and each header label then gets its
 * own content loader whose id is the label's hash code; rows are filtered by a where clause built
 * from the search box or the tag spinner, ANDed with an externally set attendees query. Three
 * collections track which sections have loaders, which have requests in flight and which failed
 * (with their etag), so failed sections are re-requested when the network comes back. Broadcasts
 * about fetched tags or favorite changes rebuild the tag spinner or the favorites query and
 * restart the content loaders.
 */
package com.meldavo.nativenetworking.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.tags.FetchTagsFromServerTask;
import com.meldavo.nativenetworking.tags.Tag;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own loader callbacks, list click and scroll listener, spinner listener and section
 * refresh observer for the adapter it builds in onCreate.
 */
public class AttendeesListFragment extends NetworkingBaseFragment implements
        AttendeeSectionAdapter.OnSectionRefreshRequiredObserver, LoaderCallbacks<Cursor>, OnItemClickListener,
        OnScrollListener, OnItemSelectedListener {

    //loader ids
    private static final int SECTIONS_INFO_LOADER_ID = 0;

    private String title;
    /**
     * Where clause from the search box or the chosen tag; getQuery combines it with attendeesQuery
     * when a content loader is created.
     */
    private String searchQuery;
    /**
     * Fixed clause set from outside (favorites use it through setSearchQuery instead), ANDed with
     * searchQuery in getQuery.
     */
    private String attendeesQuery;
    private int spinnerItemSelected;
    /**
     * Captured in onDestroyView and applied once in onResume, then reset to -1; position 0 is
     * never restored because it is the default.
     */
    private int firstVisiblePosition = -1;
    boolean tagsFilterEnabled;
    boolean hideActionBarList = false;
    boolean isFavoritesList = false;

    private String[] searchQueriesArray;
    /**
     * Reset to true in onViewCreated and cleared by the first non-empty header cursor, so content
     * loaders are started for every label once per view.
     */
    private boolean fetchSectionsFromDB = true;

    // For filter
    private MultiAdapter tagsAdapter;

    // Adapters
    private AttendeeSectionAdapter sectionAdapter;

    //layout
    private TextView emptyAttendeesListText;

    /* VOLLEY RESPONSE LISTENERS */
    private Listener<JSONObject> jsonObjectVolleyListener = new Listener<JSONObject>() {

        @Override
        public void onResponse(Request<JSONObject> request, JSONObject responseObject,
                Response<JSONObject> networkResponse) {
            // Both listeners funnel into the fragment's own onResponse, so object and array
            // responses are handled in one place.
            AttendeesListFragment.this.onResponse(request, responseObject, networkResponse);
        }
    };

    private Listener<JSONArray> jsonArrayVolleyListener = new Listener<JSONArray>() {

        @Override
        public void onResponse(Request<JSONArray> request, JSONArray responseObject,
                Response<JSONArray> networkResponse) {
            AttendeesListFragment.this.onResponse(request, responseObject, networkResponse);
        }
    };

    /* BROADCAST RECEIVERS */
    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a favorites list reacts: the favorites where clause is recomputed and every
            // existing content loader restarted, so unfavorited rows drop out.
            if (isFavoritesList
                    && (intent.getAction().equals("BROADCAST_ITEM_FAVORITED_STATE_CHANGED") || intent
                            .getAction().equals("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED"))) {
                setSearchQuery(FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(
                        DatabaseEntityAliases.ATTENDEES));
                restartSearchQuery();
            }
        }
    };

    private BroadcastReceiver tagsBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROADCAST_TAGS_FETCHED_FROM_SERVER")) {
                String fetchedTagsJson = intent.getStringExtra("BROADCAST_PARAM_RESULT");

                ArrayList<Tag> tagsArray = TagsManager.retrieveAvailableTagsListFromJsonString(fetchedTagsJson);
                // A missing or empty tag list disables tag filtering and leaves the spinner
                // unconfigured.
                if (tagsArray != null && tagsArray.size() > 0) {
                    createTagsAdapter(tagsArray);
                    setTagsFilterEnabled(true);
                    configureFilterSpinnerView();
                } else {
                    setTagsFilterEnabled(false);
                }
            } else if (intent.getAction().equals("BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE")) {
                // No filtering by tags possible ...
                setTagsFilterEnabled(false);
            }
        }
    };

    /**
     * Labels whose content request was sent and not yet answered successfully;
     * onSectionRefreshRequired checks it to avoid sending duplicate requests.
     */
    private Set<String> sectionNetworkRequestSet = new HashSet<String>();
    /**
     * Labels that already have a content loader; onSectionRequired adds to it and
     * restartSearchQuery restarts exactly these loaders.
     */
    private Set<String> sectionContentLoaderSet = new HashSet<String>();
    /**
     * Label to etag of the last failed content request, kept so handleNetworkStateChange can
     * resend it with the same etag.
     */
    private Map<String, String> sectionNetworkRequestFailedEtagMap = new HashMap<String, String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.nn_attendees_list_fragment, container, false);
        emptyAttendeesListText = (TextView) view.findViewById(R.id.no_attendees);
        return view;
    }

    @Override
    public void onResume() {

        if (isFavoritesList) {
            configureDrawerIndicatorVisibility(false);
        }

        getActivity().setTitle(title);
        final ListView listView = (ListView) getView().findViewById(R.id.listView);
        setListView(listView);
        setListViewScrollListener(this);

        if (firstVisiblePosition > 0) {
            listView.setSelectionFromTop(firstVisiblePosition, 0);
            firstVisiblePosition = -1;
        }

        // Both fetches run on every resume; the section request is skipped once the adapter has
        // rows, but tags are requested each time.
        fetchSectionsFromServer();
        fetchTagsFromServer();

        super.onResume();
    }

    @Override
    public void onPause() {

        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Receivers are tied to the fragment's lifetime, not its view's, matching their
        // registration in onCreate.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Adapter is created once per fragment with no cursor; loaders supply the header and
        // section cursors later.
        sectionAdapter = new AttendeeSectionAdapter(getActivity(), null, R.layout.nn_list_item_attendees_group,
                R.layout.nn_list_item_attendees_child, this);

        sectionAdapter.setImageLoader(getVolleyNetworkQueue().getImageLoader());

        registerBroadcastReceivers();

    }

    @Override
    public void onDestroyView() {

        // Clearing the tracking sets lets a recreated view start loaders and network requests for
        // every section again.
        sectionContentLoaderSet.clear();
        sectionNetworkRequestSet.clear();
        sectionNetworkRequestFailedEtagMap.clear();

        final ListView lv = (ListView) getView().findViewById(R.id.listView);
        firstVisiblePosition = lv.getFirstVisiblePosition();

        super.onDestroyView();
    }

    @Override
    public void saveInstanceState(Bundle outState) {

        outState.putInt("spinnerItemSelected", spinnerItemSelected);

        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // The saved spinner position is read only when a view exists.
        if (savedInstanceState != null && getView() != null) {
            spinnerItemSelected = savedInstanceState.getInt("spinnerItemSelected");
        }
    }

    @Override
    public void setTitle(String title) {

        // An empty title falls back to the default key; any other value is treated as a
        // localization key, not as display text.
        if (TextUtils.isEmpty(title)) {
            this.title = LocalizationManager.getString("menu_section_networking_attendees");
        } else {
            this.title = LocalizationManager.getString(title);
        }
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response networkResponse) {

        super.onResponse(request, responseObject, networkResponse);

        if (request instanceof AttendeeSectionContentRequest) {

            final String sectionLabel = ((AttendeeSectionContentRequest) request).getSectionLabel();

            // On success the failure record and the in-flight mark are both dropped, so a later
            // refresh for this label can send a new request.
            sectionNetworkRequestFailedEtagMap.remove(sectionLabel);

            sectionNetworkRequestSet.remove(sectionLabel);

            notifyDataUpdated();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        // Clearing the text with submit goes through onQueryTextChange with empty text, which
        // removes the search filter.
        searchView.setQuery("", true);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {

        // Built from scratch on each keystroke; empty text leaves an empty clause and shows all
        // rows.
        searchQuery = "";

        if (!TextUtils.isEmpty(text)) {
            searchMenuItem.expandActionView();
            searchQueriesArray = ListViewFragmentUtils.getSearchQueriesArray(text);
        } else {
            searchQueriesArray = null;
        }

        if (searchQueriesArray != null && searchQueriesArray.length > 0) {

            String[] columns = getAttendeesSearchFilterColumns();
            int length = columns.length;
            if (length > 0) {

                String column;

                // Each term from getSearchQueriesArray is appended straight after a column name,
                // so it carries its own operator. With columns FULL_NAME, LAST_NAME and terms t1,
                // t2 the result is "(FULL_NAMEt1 or FULL_NAMEt2 or LAST_NAMEt1 or LAST_NAMEt2)".
                for (int i = 0; i < length; i++) {

                    column = columns[i];

                    if (i > 0) {
                        searchQuery += " or ";
                    }

                    for (int k = 0; k < searchQueriesArray.length; k++) {
                        searchQuery = searchQuery + column + searchQueriesArray[k] + " or ";
                    }

                    // The trailing " or " (4 characters) left by the inner loop is cut after each
                    // column; the length check keeps substring in range.
                    if (searchQuery != null && searchQuery.length() > 3) {
                        searchQuery = searchQuery.substring(0, searchQuery.length() - 4);
                    }
                }

                searchQuery = "(".concat(searchQuery).concat(")");
            }
        }

        setSearchQuery(searchQuery);
        restartSearchQuery();

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {

        super.onMenuItemActionExpand(item);
        getActionBar(getActivity()).setIcon(android.R.color.transparent);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {

        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        // Collapsing the search view clears every filter, including a tag picked in the spinner.
        searchQueriesArray = null;
        setSearchQuery(null);
        restartSearchQuery();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Every new view starts a fresh round of per-section content loaders from the first header
        // cursor.
        fetchSectionsFromDB = true;

        final ListView listView = (ListView) view.findViewById(R.id.listView);

        View footerView = getListFooterView();
        if (footerView != null) {
            // Footer is added as non-selectable so clicks on it are not treated as list items.
            listView.addFooterView(footerView, null, false);
        }

        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        final boolean currentStateOnline = currentNetworkState == NetworkState.Online;

        handleViewLayout(currentStateOnline);

        // Header loads finish in onLoadFinished, which swaps the header cursor and starts the
        // content loaders.
        getLoaderManager().restartLoader(SECTIONS_INFO_LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        addSearchView(menu);
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {

        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);

        if (getView() != null) {

            final ListView lv = (ListView) getView().findViewById(R.id.listView);

            if (lv != null) {

                handleViewLayout(currentStateOnline);

                // With no sections yet, the header request is resent, so reconnecting can fill an
                // empty list.
                if (sectionAdapter.getCount() == 0) {
                    fetchSectionsFromServer();
                }

                if (sectionNetworkRequestFailedEtagMap.size() > 0) {

                    // Failed labels are removed from the in-flight set first so
                    // onSectionRefreshRequired takes its send branch and reissues the request with
                    // the stored etag; the failed map itself is left unchanged during the loop.
                    sectionNetworkRequestSet.removeAll(sectionNetworkRequestFailedEtagMap.keySet());

                    for (Entry<String, String> entry : sectionNetworkRequestFailedEtagMap.entrySet()) {
                        onSectionRefreshRequired(entry.getKey(), entry.getValue());
                    }

                    sectionAdapter.shouldNotifyDataSetChanged(lv);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {

        super.onErrorResponse(request, error);

        if (request instanceof AttendeeSectionContentRequest) {

            String sectionLabel = ((AttendeeSectionContentRequest) request).getSectionLabel();

            // The etag is kept so the same request can be rebuilt when the network returns.
            sectionNetworkRequestFailedEtagMap.put(sectionLabel, ((AttendeeSectionContentRequest) request).getEtag());

            // While still connected the in-flight mark is dropped at once, so the adapter's next
            // refresh call can retry; offline, the label stays marked until
            // handleNetworkStateChange.
            if (getActivity() != null && NetworkStateManager.getInstance().isConnectedToNetwork(getActivity())) {
                sectionNetworkRequestSet.remove(sectionLabel);
                notifyDataUpdated();
            }
        } else if (request instanceof AttendeeInfoRequest) {

            if (getView() != null) {

                ListView lv = (ListView) getView().findViewById(R.id.listView);

                if (lv != null) {

                    // A failed header request shows the not-connected layout in place of the
                    // standard empty view, but only when no sections are loaded.
                    lv.setEmptyView(null);

                    if (sectionAdapter.getCount() == 0) {
                        getView().findViewById(R.id.layout_not_connected).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

        AsyncTaskLoader<Cursor> loader = null;

        // Id 0 gives the header loader; any other id is a content loader whose label comes from
        // the bundle set in onSectionRequired or restartSearchQuery.
        if (arg0 == SECTIONS_INFO_LOADER_ID) {

            loader = new SectionInfoCursorLoader(getActivity());
        } else {

            String label = arg1.getString("label");

            // The combined query is read when the loader is created, so a changed filter takes
            // effect only after the loader is restarted.
            String query = getQuery();

            // The search flag set here is what handleViewLayout uses to choose the empty-search
            // message.
            sectionAdapter.setSearchOn(!TextUtils.isEmpty(query));
            sectionAdapter.setIsFavoritesList(isFavoritesList);
            loader = new SectionContentCursorLoader(getActivity(), label, query);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {

        if (arg0 instanceof SectionContentCursorLoader) {
            String sectionLabel = ((SectionContentCursorLoader) arg0).getSectionLabel();
            sectionAdapter.changeSectionCursor(sectionLabel, arg1);
        } else if (arg0 instanceof SectionInfoCursorLoader) {

            // A closed header cursor is skipped entirely and not handed to the adapter.
            if (!arg1.isClosed()) {

                sectionAdapter.changeAllSectionsCursor(arg1);

                // Only the first non-empty header cursor per view starts content loaders; later
                // header loads just swap the adapter's cursor.
                if (fetchSectionsFromDB && arg1.moveToFirst()) {

                    fetchSectionsFromDB = false;

                    do {
                        String label = arg1.getString(arg1.getColumnIndex("LABEL"));
                        onSectionRequired(label);
                    } while (arg1.moveToNext());
                }
            }
        }

        notifyDataUpdated();

        NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        final boolean currentStateOnline = currentNetworkState == NetworkState.Online;

        // Layout is rechecked after each load because the adapter count decides between the list
        // and the empty text.
        handleViewLayout(currentStateOnline);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    };

    @Override
    public void onSectionRequired(String sectionLabel) {

        // Each label gets one loader per view; reloads for a new filter go through
        // restartSearchQuery instead.
        if (!sectionContentLoaderSet.contains(sectionLabel)) {

            sectionContentLoaderSet.add(sectionLabel);

            Bundle bundle = new Bundle();
            bundle.putString("label", sectionLabel);

            // The label is passed in the bundle as well as hashed for the id, since onCreateLoader
            // needs the label itself.
            getLoaderManager().restartLoader(sectionLabel.hashCode(), bundle, this);
        }
    }

    @Override
    public boolean onSectionRefreshRequired(String sectionLabel, String etag) {

        // Returns true when a request was sent or is still pending, false when the label failed
        // earlier and the device is offline.
        boolean networkRequestInProcess = true;

        if (!sectionNetworkRequestSet.contains(sectionLabel)) {

            sectionNetworkRequestSet.add(sectionLabel);

            networkRequestInProcess = true;

            AttendeeSectionContentRequest attendeeRequest = AttendeeSectionContentRequest.newRequest(getActivity(),
                    sectionLabel, etag, jsonObjectVolleyListener, this);
            getVolleyNetworkQueue().sendJSONRequest(attendeeRequest);

            // Makes sure the section has a content loader even if called before the header cursor
            // started one.
            onSectionRequired(sectionLabel);

        } else if (sectionNetworkRequestFailedEtagMap.containsKey(sectionLabel)) {

            networkRequestInProcess = false;

            if (NetworkStateManager.getInstance().isConnectedToNetwork(getActivity())) {

                sectionNetworkRequestSet.remove(sectionLabel);

                // The label was just removed from the in-flight set, so this call takes the first
                // branch, sends the request and returns true.
                networkRequestInProcess = onSectionRefreshRequired(sectionLabel, etag);
            }
        }

        return networkRequestInProcess;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        AttendeeSectionInfo item = (AttendeeSectionInfo) sectionAdapter.getItem(position);

        Cursor childCursor = item.getChildCursor();

        // Only items carrying a child cursor open a detail screen; the UUID is read from that
        // cursor's current row.
        if (childCursor != null) {

            String attendeeUuid = childCursor.getString(childCursor.getColumnIndex("UUID"));

            String meglink = "meglink://attendees/" + attendeeUuid;

            FragmentUtils.openAttendeesDetailViewScreen(getActivity(), meglink);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {

        handleSpinnerItemSelected(itemPosition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {};

    /* HELPER METHODS */
    private boolean handleSpinnerItemSelected(int itemPosition) {

        if (itemPosition != spinnerItemSelected) {
            spinnerItemSelected = itemPosition;
        }

        // Position 0 is the single "all tags" string from createTagsAdapter and clears the filter;
        // later positions are Tag objects. Picking a tag replaces any search box clause.
        Object tag = tagsAdapter.getItem(itemPosition);

        setSearchQuery(null);

        if (!(tag instanceof String)) {

            // TAGS
            if (tag instanceof Tag) {

                // Tag filtering applies only when the last tags broadcast held at least one tag.
                if (isTagsFilterEnabled()) {
                    // quotes in the tag title are doubled so they stay inside the SQL literal
                    String tagTitle = String.valueOf(((Tag) tag).getTitle()).replace("'", "''");
                    String tagQuery = "TAGS like '%" + tagTitle + "%'";
                    setSearchQuery(tagQuery);
                }
            }
        }

        // Restarting the loaders applies the new clause to every section that already has one.
        restartSearchQuery();
        return true;
    }

    /* HELPER FUNCTIONS */

    private void createTagsAdapter(ArrayList<Tag> tagsArray) {
        tagsAdapter = new MultiAdapter(getActivity());
        // The first sub-adapter holds just the localized "all tags" label, so it occupies position
        // 0 ahead of the tags.
        tagsAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(getActivity(), ListViewFragmentUtils
                .getSpinnerLayout(), new String[] { LocalizationManager.getString("all_tags") }));
        tagsAdapter.addAdapter(TagsManager.getTagsArrayAdapter(getActivity(), tagsArray));
    }

    /**
     * The spinner row appears only when a view exists and tags are loaded; favorites lists also
     * show a fixed, non-clickable title spinner.
     */
    private void configureFilterSpinnerView() {

        if (getView() != null) {

            View spinnerView = getFilterSpinnerView(getView());

            if (tagsAdapter != null && tagsAdapter.getCount() > 0) {

                spinnerView.setVisibility(View.VISIBLE);

                View firstSpinnerView = spinnerView.findViewById(R.id.first_spinner_layout);
                firstSpinnerView.setVisibility(View.VISIBLE);
                if (isFavoritesList) {
                    MultiAdapter textAdapter = ListViewFragmentUtils.getTextMultiAdapter(getActivity(), MeglinkUtils
                            .getTitleForEntity(DatabaseEntityAliases.ATTENDEES, null));
                    Spinner firstSpinner = (Spinner) spinnerView.findViewById(R.id.first_spinner);
                    firstSpinner.setVisibility(View.VISIBLE);
                    firstSpinner.setAdapter(textAdapter);
                    firstSpinner.setClickable(false);
                }

                View thirdSpinnerView = spinnerView.findViewById(R.id.third_spinner_layout);
                thirdSpinnerView.setVisibility(View.VISIBLE);
                Spinner thirdSpinner = (Spinner) spinnerView.findViewById(R.id.third_spinner);
                thirdSpinner.setVisibility(View.VISIBLE);
                thirdSpinner.setOnItemSelectedListener(this);
                thirdSpinner.setAdapter(tagsAdapter);
                ImageView thirdSpinnerArrow = (ImageView) spinnerView.findViewById(R.id.third_spinner_arrow);
                thirdSpinnerArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @return the tagsFilterEnabled
     */
    public boolean isTagsFilterEnabled() {
        return tagsFilterEnabled;
    }

    /**
     * @param tagsFilterEnabled the tagsFilterEnabled to set
     */
    public void setTagsFilterEnabled(boolean tagsFilterEnabled) {
        this.tagsFilterEnabled = tagsFilterEnabled;
    }

    public void enableHideDisableActionBarList(boolean enable) {
        // Only stored here; nothing in this class reads it.
        hideActionBarList = enable;
    }

    /**
     * Restarts each existing content loader under the same id so onCreateLoader reads the current
     * query; does nothing while the fragment is hidden or before any section loader exists.
     */
    public void restartSearchQuery() {
        if (sectionContentLoaderSet != null && sectionContentLoaderSet.size() > 0 && !isHidden()) {

            Bundle bundle;
            for (Iterator<String> iterator = sectionContentLoaderSet.iterator(); iterator.hasNext();) {
                String sectionLabel = iterator.next();

                bundle = new Bundle();
                bundle.putString("label", sectionLabel);

                getLoaderManager().restartLoader(sectionLabel.hashCode(), bundle, this);
            }
        }
    }

    public void setIsFavoritesList(boolean isFavorites) {
        isFavoritesList = isFavorites;
    }

    /**
     * Example: searchQuery "TAGS like '%x%'" with attendeesQuery "A" gives "(TAGS like '%x%') and
     * (A)"; a null searchQuery yields just "A"; an empty attendeesQuery returns searchQuery
     * unchanged, which may be null.
     */
    private String getQuery() {

        String searchQuery = this.searchQuery;

        if (!TextUtils.isEmpty(attendeesQuery)) {
            if (TextUtils.isEmpty(searchQuery)) {
                searchQuery = attendeesQuery;
            } else {
                searchQuery = '(' + searchQuery + ") and (" + attendeesQuery + ')';
            }
        }

        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setAttendeesQuery(String attendeesQuery) {
        this.attendeesQuery = attendeesQuery;
    }

    /**
     * The list order sets the order of the column groups in the clause built by onQueryTextChange.
     */
    private String[] getAttendeesSearchFilterColumns() {

        List<String> filterColumnsList = new ArrayList<String>();

        filterColumnsList.add("FULL_NAME");
        filterColumnsList.add("LAST_NAME");
        filterColumnsList.add("FIRST_NAME");
        filterColumnsList.add("POSITION");
        filterColumnsList.add("COMPANY");
        filterColumnsList.add("TITLE");
        filterColumnsList.add("TAGS");

        String[] filterColumns = new String[filterColumnsList.size()];
        filterColumnsList.toArray(filterColumns);

        return filterColumns;
    }

    private void notifyDataUpdated() {

        if (getView() != null) {
            final ListView lv = (ListView) getView().findViewById(R.id.listView);
            // The adapter receives the list view so it can refresh it.
            sectionAdapter.shouldNotifyDataSetChanged(lv);
        }
    }

    private void handleViewLayout(boolean currentStateOnline) {

        ListView listView = (ListView) getView().findViewById(R.id.listView);

        // Custom empty text is shown only when the adapter is empty and either offline or
        // searching; the search message is set last, so it wins when both apply.
        if (sectionAdapter != null && sectionAdapter.getCount() == 0
                && (!currentStateOnline || sectionAdapter.isSearchOn())) {
            listView.setVisibility(View.GONE);
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            listView.setEmptyView(null);
            emptyAttendeesListText.setVisibility(View.VISIBLE);

            if (!currentStateOnline) {
                emptyAttendeesListText.setText(LocalizationManager.getString("attendees_list_empty_text"));
            }

            if (sectionAdapter.isSearchOn()) {
                emptyAttendeesListText.setText(LocalizationManager.getString("empty_search_text"));
            }
        } else {
            // Online and not searching, the list itself shows, using the layout's standard empty
            // view.
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(getView().findViewById(android.R.id.empty));
            emptyAttendeesListText.setVisibility(View.GONE);
        }
    }

    private void fetchSectionsFromServer() {

        // Skipped once sections are loaded, so resuming does not resend the header request.
        if (sectionAdapter.getCount() == 0) {
            AttendeeInfoRequest infoRequest = AttendeeInfoRequest.newRequest(getActivity(),
                    jsonArrayVolleyListener, this);
            getVolleyNetworkQueue().sendJSONRequest(infoRequest);
        }
    }

    private void fetchTagsFromServer() {
        // Results come back only as broadcasts handled by tagsBroadcastReceiver.
        new FetchTagsFromServerTask(getActivity()).execute();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll event is passed on for the title bar ads handling.
        handleTitleBarAdsScroll(view, firstVisibleItem);
    }

    private void registerBroadcastReceivers() {
        // Each receiver is registered twice with separate filters; one unregisterReceiver call
        // removes all of a receiver's filters.
        getActivity().registerReceiver(tagsBroadcastReceiver,
                new IntentFilter("BROADCAST_TAGS_FETCHED_FROM_SERVER"));
        getActivity().registerReceiver(tagsBroadcastReceiver,
                new IntentFilter("BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE"));

        getActivity().registerReceiver(favoritesBroadcastReceiver,
                new IntentFilter("BROADCAST_ITEM_FAVORITED_STATE_CHANGED"));
        getActivity().registerReceiver(favoritesBroadcastReceiver,
                new IntentFilter("BROADCAST_SYNC_FAVORITES_AND_NOTES_FINISHED"));
    }

    private void unregisterBroadcastReceivers() {
        // Any exception during unregistering, such as the fragment having no activity, is logged
        // and ignored so onDestroy completes.
        try {
            if (favoritesBroadcastReceiver != null) {
                getActivity().unregisterReceiver(favoritesBroadcastReceiver);
            }
            if (tagsBroadcastReceiver != null) {
                getActivity().unregisterReceiver(tagsBroadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }
}
