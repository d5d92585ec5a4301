/*
 * Shows event sessions as a list built from stacked cursor adapters, under a header of up to three
 * spinners: days, section times within the chosen day, and a track or location filter. onCreate
 * builds the day list by querying each distinct session start day and, for every day that has
 * matching sessions, its distinct section times. It then picks which session adapters to add from
 * the flexible, preview, favorite and upcoming flags, so those setters must run before onCreate.
 * Choosing a day rewrites each adapter's query and section column in restartSessionLoaders, and
 * the restarted loaders hand cursors back to onLoadFinished, which may then scroll to the current
 * time. Selection is kept in the lastSelected position fields, where -1 means nothing chosen yet,
 * and idle scroll events keep the time spinner in step with the first visible row.
 */
package com.meldavo.listview;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fragment is the OnItemSelectedListener of all three header spinners and tells them apart
 * only by the tag string each spinner receives when it is configured, so a spinner without a tag
 * falls through to handleSpinnerItemSelected and matches neither branch there.
 */
public class SessionsListViewFragment extends ListViewFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Tags set on the day, time and filter spinners; onItemSelected and handleSpinnerItemSelected
     * compare them case-insensitively to route a selection.
     */
    public static final String LIST_HEADER_FIRST_SPINNER_TAG = "LIST_HEADER_FIRST_SPINNER_TAG";
    public static final String LIST_HEADER_SECOND_SPINNER_TAG = "LIST_HEADER_SECOND_SPINNER_TAG";
    public static final String LIST_HEADER_THIRD_SPINNER_TAG = "LIST_HEADER_THIRD_SPINNER_TAG";
    /**
     * Texts given to the DateSpinnerItem preview entries; getSessionQueryForCursorAdapter compares
     * the selected entry's text with these values to choose which preview query to build.
     */
    String SESSION_PREVIEW_LABEL = "session_preview_label";
    String SUBSESSION_PREVIEW_LABEL = "subsession_preview_label";
    /**
     * Spinners are looked up from the header view when the header is configured or shown, and stay
     * null until then, so each use checks for null first.
     */
    Spinner firstSpinner;
    /**
     * Holds a single array adapter over dateSpinnerList; selections are read back through
     * getAdapter(0), so the item positions equal the list indexes.
     */
    MultiAdapter dayAdapter;
    Spinner secondSpinner;
    /**
     * Rebuilt as a new instance each time setTimeSpinnerAdapter runs, so any spinner showing times
     * has to be handed the new instance again.
     */
    MultiAdapter timeAdapter;
    Spinner thirdSpinner;
    /**
     * Preview entries, when present, sit at the front of this list and the real days follow in
     * ascending start-day order, because preview entries are inserted at index 0 before
     * getDateSpinnerList appends the days.
     */
    ArrayList<DateSpinnerItem> dateSpinnerList;
    ArrayList<TimeSpinnerItem> timeSpinnerList;
    /**
     * Turned on by handleDateSelector when today is found in the day list and turned off when the
     * chosen day has no times; onLoadFinished reads it to decide whether to jump to the current
     * time.
     */
    boolean isScrollToTimeEnabled = false;
    /**
     * Written only by handleEmptyList after each list load.
     */
    boolean isListEmpty;
    /**
     * When false, every day query also requires the parent column to be null, so sessions that
     * have a parent are left out; when true those rows stay in and preview entries are offered in
     * the day spinner.
     */
    private boolean isFlexibleListView;
    /**
     * Associates a section start time (Session start time epoch) with the
     * absolute adapter position of its first item.
     */
    Map<Long, Integer> sectionPositions = new HashMap<Long, Integer>();
    private boolean showRecommendation;
    private boolean isPreviewList;
    private boolean isUpcomingList;
    /**
     * When non-empty it narrows every rebuilt session query with a LIKE match on the track UUID
     * column.
     */
    private String tracksQuery = null;
    private boolean isFavoriteList = false;

    /**
     * All three positions start at -1 for "nothing chosen yet"; getLastSelectedDatePosition,
     * restartTrackLoaders and showFilterSpinner read -1 as position 0.
     */
    private int lastSelectedDatePosition = -1;
    private int lastSelectedTimePosition = -1;
    private int lastSelectedTrackPosition = -1;
    /**
     * Set just before handleScrollChanged moves the time spinner, so that the time selection
     * handled next does not jump the list back to that section; handleSpinnerItemSelected clears
     * it after any time-spinner selection.
     */
    boolean isScrollToTimeEnabledFromScrollAction = false;
    /**
     * Extra SQL condition added to every session query in this fragment; null or empty means no
     * extra condition.
     */
    String query;

    public SessionsListViewFragment() {
    }

    public SessionsListViewFragment(String meglink, String query) {
        super(meglink);
        this.query = query;
    }

    /**
     * The returned instance still needs its preview, upcoming, favorite and flexible flags set
     * before onCreate runs, because onCreate reads them to choose its adapters.
     */
    public static SessionsListViewFragment newInstance(boolean showRecommendations, String meglink, String query) {
        SessionsListViewFragment list = new SessionsListViewFragment(meglink, query);
        list.setFragmentMegLink(meglink);
        list.setShowRecommendation(showRecommendations);
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are made fresh here because addPreviewSessionsAndSubsessionsSpinnerItems
        // inserts into dateSpinnerList at index 0.
        dateSpinnerList = new ArrayList<DateSpinnerItem>();
        timeSpinnerList = new ArrayList<TimeSpinnerItem>();
        if (isFlexibleListView) {
            addPreviewSessionsAndSubsessionsSpinnerItems();
        }
        // getDateSpinnerList appends the days to the same list and returns it, so the preview
        // entries added above stay at the front.
        dateSpinnerList = getDateSpinnerList();
        // Needs dateSpinnerList to be filled first, because the array adapter is created over that
        // list.
        setDateSpinnerAdapter();
        // The recommendation adapter is added before any session adapter, so when present it is
        // adapter 0; handleScrollChanged and setSectionPositionsInList treat adapter 0 as this
        // recommended block whenever there is more than one adapter.
        if (showRecommendation) {
            addRecommendationAdapter();
        }
        // Favorite and upcoming lists get no session adapter from this method; only a
        // recommendation adapter can be added for them above.
        if( !isFavoriteList && !isUpcomingList) {
	        // Flexible lists without a usable day selector show preview and session adapters
	        // grouped by the sessions-and-subsessions setting instead of one time-sectioned
	        // adapter.
	        if (this.isFlexibleListView && !isShowDateSelectorEnabled()) {
	            addSessionFlexibleListAdapters();
	        } else {
	            if (isPreviewList || hasPreviewSessions()) {
	                addSessionsPreviewAdapter();
	            } else {
			// This branch is reached only when isPreviewList and hasPreviewSessions are both
			// false, so the flag becomes hasSubPreviewSessions or its old value; for example a
			// non-flexible list with sub-preview sessions becomes flexible and keeps child
			// sessions in its queries.
			isFlexibleListView = hasPreviewSessions() || hasSubPreviewSessions() || isFlexibleListView;
	                addSessionsAdapter();
	            }
	        }
        }
        // Ads are switched off both below the list and between list items for this fragment.
        setBottomAdViewEnabled(false);
        this.setAdViewInListItemsEnabled(false);
        setOnItemOnClickListener(new ListViewItemClickListenerImpl());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filter loaders restart before the header is configured; their results arrive later in
        // onLoadFinished, which shows or hides the filter spinner and restarts the list loaders.
        restartFilterLoaders();
        configureFilterSpinnerView();

        // Day and time selection are restored only for lists with a usable day selector that are
        // neither preview nor upcoming lists.
        if (isShowDateSelectorEnabled() && !isPreviewList() && !isUpcomingList()) {
            handleDateSelector();
            handleTimeSelector();
            if (isTrackFilterEnabled() || isBoothLocationFilterEnabled()) {
            	// Turns a never-chosen filter position into 0 so the filter spinner starts on its
            	// first item.
            	lastSelectedTrackPosition = lastSelectedTrackPosition == -1 ? 0 : lastSelectedTrackPosition;
            }
        }
        // With any header spinner active, the list reload comes from the filter load callback or a
        // day change, so restarting here would load the list one more time.
        if (isShowDateSelectorEnabled() || isTrackFilterEnabled() || isBoothLocationFilterEnabled()) {
            // the restart will be handled by other methods
        } else {
            restartListLoaders();
        }
    }

    @Override
    public boolean isTrackFilterEnabled() {
        // Enabled only when the session entity has tracks for the current query, as decided by
        // DatabaseUtils.
        boolean isTrackFilterEnabled = DatabaseUtils.isTracksForEntityEnabled(getActivity(), query,
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        return isTrackFilterEnabled;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // 999 and 1000 are the filter loaders handled by the parent fragment
        if (id == TRACK_FILTER_QUERY_ID || id == LOCATION_FILTER_QUERY_ID) {
            loader = super.onCreateLoader(id, args);
        } else {
            // Any other loader id is the index of a cursor adapter in getQueryProviderVector; that
            // adapter's query provider, the search queries and the current filter together make
            // the database query.
            ListQueryProvider provider = getQueryProviderVector().get(id)
                    .getQueryProvider();
            DBQuery dbQuery = DBQueriesProvider.getQueryForListQueryProvider(getActivity(), provider,
                    searchQueriesArray, filter);
            CursorLoader cursorLoader = dbQuery.toCursorLoader(getActivity());
            // Starts loading at once instead of waiting for the loader to be started by the
            // manager.
            cursorLoader.forceLoad();
            loader = cursorLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A filter cursor with no rows hides the filter spinner; a null cursor shows it. The list
        // loaders restart after each filter load so the list reflects the filter data.
        if (loader.getId() == TRACK_FILTER_QUERY_ID || loader.getId() == LOCATION_FILTER_QUERY_ID) {
            super.onLoadFinished(loader, cursor);
            if (cursor != null && cursor.getCount() == 0) {
                hideFilterSpinner();
            } else {
                showFilterSpinner();
            }
            restartListLoaders();
            checkAndHideFilterView();
        } else {
            // The loader id is the adapter's index, the same mapping onCreateLoader used, so each
            // cursor goes to the adapter whose query produced it.
            CustomSimpleCursorAdapter cursorAdapter = getQueryProviderVector()
                    .get(loader.getId());
            // changeCursor also closes the adapter's previous cursor, so no other code may hold on
            // to that cursor.
            cursorAdapter.changeCursor(cursor);
            updateTopViewsImageServiceInAdapters();
            getAdapter().notifyDataSetChanged();
            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
            // Must run after the progress bar is hidden and the cursors are swapped, since it
            // checks whether every cursor adapter is empty.
            handleEmptyList();
            // Restores the saved row, which day changes reset to 0 and time selections set to the
            // section start.
            listView.setSelection(listItemSelectedPosition);
            // The jump to the current time happens only when today is the chosen day; otherwise
            // the restored row above stays.
            if (isScrollToTimeEnabled() && isShowDateSelectorEnabled() && isCurrentDay()) {
                scrollToCurrentTime();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
     * .widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
        // Selections from the filter spinner are recorded here and then handled by the parent
        // class; day and time spinners go to this class's handler.
        String tag = (String) parent.getTag();
        if (tag != null && tag.equalsIgnoreCase(LIST_HEADER_THIRD_SPINNER_TAG)) {
            setPositionInTrackSpinner(itemPosition);
            super.handleSpinnerItemSelected(itemPosition);
        } else {
            handleSpinnerItemSelected(tag, itemPosition);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
     * .widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        super.onScrollStateChanged(arg0, scrollState);
        // Only settled scrolls update the time spinner, and favorite lists are skipped because
        // they do not use the day and time header.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isShowDateSelectorEnabled() && !isFavoriteList) {
            handleScrollChanged();
        }
    }

    /**
     * Configures the spinner view based on list configuration
     */
    @Override
    public void configureFilterSpinnerView() {
        // getView is null before the view is created or after it is destroyed, in which case
        // nothing is configured.
        if (getView() != null) {
            View spinnerView = getFilterSpinnerView(getView());
            if (isShowDateSelectorEnabled() || isTrackFilterEnabled() || isBoothLocationFilterEnabled()) {
                // if there are any items available show header
                if ((dayAdapter != null && dayAdapter.getCount() > 0 && isShowDateSelectorEnabled())
                        || (timeAdapter != null && timeAdapter.getCount() > 0) || hasFilters()) {
                    spinnerView.setVisibility(View.VISIBLE);
                }

                // Looked up on every call, so the fields always point at the spinners of the
                // current view.
                firstSpinner = (Spinner) spinnerView.findViewById(R.id.first_spinner);
                secondSpinner = (Spinner) spinnerView.findViewById(R.id.second_spinner);

                if (isShowDateSelectorEnabled()) {
                    // set the date spinner
                    if (dayAdapter != null && dayAdapter.getCount() > 0) {
                        spinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);
                        firstSpinner.setVisibility(View.VISIBLE);
                        firstSpinner.setOnItemSelectedListener(this);
                        firstSpinner.setAdapter(dayAdapter);
                        firstSpinner.setTag(LIST_HEADER_FIRST_SPINNER_TAG);
                        // Restores the earlier day choice; a fresh fragment keeps the spinner's
                        // default first item until handleDateSelector picks a day.
                        if (lastSelectedDatePosition != -1) {
                            firstSpinner.setSelection(lastSelectedDatePosition);
                        }
                        spinnerView.findViewById(R.id.first_spinner_arrow).setVisibility(View.VISIBLE);
                    }

                    if (timeAdapter != null && timeAdapter.getCount() > 0) {
                        showTimesSpinner();
                    }

                }

                // set the track/location spinner
                thirdSpinner = (Spinner) spinnerView.findViewById(R.id.third_spinner);
                // The filter spinner is shown only when the filter adapter already has items;
                // otherwise the filter load callback shows or hides it later.
                if ((isTrackFilterEnabled() || isBoothLocationFilterEnabled()) && filterAdapter != null
                        && filterAdapter.getCount() > 0) {
                    showFilterSpinner();
                }
            }
        }
    }

    /**
     * Counts items in every filter sub-adapter except the first one; a vector of exactly one
     * adapter, or of none, gives false. For example sub-adapters with 1, 0 and 3 items give a
     * count of 3 and true, while 5, 0 and 0 give false.
     */
    private boolean hasFilters() {
        boolean result = false;

        if (filterAdapter != null && filterAdapter.getAdapters() != null
                && filterAdapter.getAdapters().size() != 1) {
            int count = 0;
            for (int i = 1; i < filterAdapter.getAdapters().size(); i++) {
                count = count + filterAdapter.getAdapter(i).getCount();
            }
            if (count != 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * With no query and a non-flexible list the condition is RECOMMENDED = 1 and PARENT is null;
     * with query x it is (x) and RECOMMENDED = 1. The RECOMMENDED section column also marks this
     * adapter so getSessionQueryForCursorAdapter keeps the recommended condition when queries are
     * rebuilt.
     */
    private void addRecommendationAdapter() {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(),
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        if (query == null) {
            String listQueryString = EntityColumns.SESSION.RECOMMENDED.concat(" = 1");
	    if( !isFlexibleListView ) {
		listQueryString = listQueryString.concat(" and ").concat(EntityColumns.SESSION.PARENT).concat(" is null");
	    }
	    listQuery.query = listQueryString;
        } else {
            listQuery.query = "(".concat(query).concat(") and ").concat(EntityColumns.SESSION.RECOMMENDED)
                    .concat(" = 1 ");
        }
        listQuery.sectionColumnName = EntityColumns.SESSION.RECOMMENDED;
        listQuery.sortOrder = DatabaseEntityHelper.getSessionSortByRank(EntityColumns.SESSION.RECOMMENDED);
        cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
        cursorAdapter.setQueryProvider(listQuery);
        addAdapter(cursorAdapter);
    }

    /**
     * Without a query a non-flexible list shows only sessions whose parent is null; with a query,
     * or in a flexible list, the query is used unchanged, possibly null. Rows sort by start time
     * when the day selector is usable and by start day otherwise, but are always sectioned by
     * start time.
     */
    private void addSessionsAdapter() {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(),
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
	if( query == null && !isFlexibleListView ) {
		listQuery.query = EntityColumns.SESSION.PARENT.concat(" is null");
	} else {
		listQuery.query = query;
	}
        listQuery.sortOrder = DatabaseEntityHelper
                .getSessionSortByRank(isShowDateSelectorEnabled() ? EntityColumns.SESSION.START_TIME_EPOCH
                        : EntityColumns.SESSION.START_DAY_EPOCH);
        listQuery.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
        cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
        cursorAdapter.setQueryProvider(listQuery);
        addAdapter(cursorAdapter);
    }

    /**
     * Preview sessions are sorted and sectioned by first letter, so the list shows alphabetical
     * groups instead of time groups.
     */
    private void addSessionsPreviewAdapter() {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(),
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        String previewQuery = DBQueriesProvider.getPreviewSessionsQuery(query);
        listQuery.query = previewQuery;
        listQuery.sortOrder = DatabaseEntityHelper.getSessionSortByRank(EntityColumns.SESSION.FIRST_LETTER);
        listQuery.sectionColumnName = EntityColumns.SESSION.FIRST_LETTER;
        cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.FIRST_LETTER);
        cursorAdapter.setQueryProvider(listQuery);
        addAdapter(cursorAdapter);
    }

    /**
     * With sessions and subsessions kept apart this adds four adapters in order: preview sessions,
     * preview subsessions, sessions, subsessions; otherwise it adds two: all preview entries, then
     * all sessions. Each session adapter sorts by start day and shows day sections.
     */
    private void addSessionFlexibleListAdapters() {
    	String previewQuery;
        if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
            // preview sessions
            previewQuery = DBQueriesProvider.getPreviewSessionsQuery(query);
            CustomSimpleCursorAdapter previewCursorAdapter = ListViewFragmentFactory.getPreviewCursorAdapter(getActivity(),
                    FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY, previewQuery);
            previewCursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper
                    .getSessionSortByRank(EntityColumns.SESSION.PREVIEW_SESSION);
            addAdapter(previewCursorAdapter);

            // subsession preview
            previewQuery = DBQueriesProvider.getSubPreviewSessionsQuery(query);
            CustomSimpleCursorAdapter subPreviewCursorAdapter = ListViewFragmentFactory
                    .getPreviewCursorAdapter(getActivity(), FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY,
                            previewQuery);

            subPreviewCursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper
                    .getSessionSortByRank(EntityColumns.SESSION.PREVIEW_SESSION);

            subPreviewCursorAdapter.setIsSubSession(true);
            addAdapter(subPreviewCursorAdapter);
        } else {
            // preview sessions and subsessions
            previewQuery = DBQueriesProvider.getAllPreviewSessionsQuery(query);
            CustomSimpleCursorAdapter previewCursorAdapter = ListViewFragmentFactory.getPreviewCursorAdapter(getActivity(),
                    FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY, previewQuery);
            previewCursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper
                    .getSessionSortByRank(EntityColumns.SESSION.PREVIEW_SESSION);
            addAdapter(previewCursorAdapter);
        }

        CustomSimpleCursorAdapter cursorAdapter;
        if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
            // sessions
            String sessionsQuery = DBQueriesProvider.getSessionsQuery();
            cursorAdapter = ListViewFragmentFactory.getSessionCursorAdapter(getActivity(),
                    DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                    FavoritesFilterItem.FavoritesFilterType.BY_DATE,
                    query, sessionsQuery);
            cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getSessionSortByRank(EntityColumns.SESSION.START_DAY_EPOCH);
            cursorAdapter.setIsInDetailView(true);
            cursorAdapter.setIsDisplayDaySectionEnabled(true);
            addAdapter(cursorAdapter);

            // subsessions
            String subSessionsQuery = DBQueriesProvider.getSubSessionsQuery();
            cursorAdapter = ListViewFragmentFactory
                    .getSessionCursorAdapter(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                            FavoritesFilterItem.FavoritesFilterType.BY_DATE,
                            query, subSessionsQuery);

            cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getSessionSortByRank(EntityColumns.SESSION.START_DAY_EPOCH);

            cursorAdapter.setIsSubSession(true);
            cursorAdapter.setIsInDetailView(true);
            cursorAdapter.setIsDisplayDaySectionEnabled(true);
            addAdapter(cursorAdapter);
        } else {
            // sessions and subsessions
            String allSessionsQuery = DBQueriesProvider.getAllSessionsQuery();
            cursorAdapter = ListViewFragmentFactory.getSessionCursorAdapter(getActivity(),
                    DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                    FavoritesFilterItem.FavoritesFilterType.BY_DATE,
                    query, allSessionsQuery);
            cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getSessionSortByRank(EntityColumns.SESSION.START_DAY_EPOCH);
            cursorAdapter.setIsDisplayDaySectionEnabled(true);
            addAdapter(cursorAdapter);
        }
    }

    /**
     * Returns false when the day list is null or empty even if the event configuration enables the
     * selector, so before getDateSpinnerList runs in onCreate it is always false.
     */
    private boolean isShowDateSelectorEnabled() {
        boolean dateSpinnerListEmpty = true;
        if (dateSpinnerList != null) {
            if (dateSpinnerList.size() == 0) {
                dateSpinnerListEmpty = true;
            } else {
                dateSpinnerListEmpty = false;
            }
        }
        return CurrentEventConfigurationProvider.isShowDateSelectorEnabled() && !dateSpinnerListEmpty;
    }

    /**
     * @param showRecommendation the showRecommendation to set
     */
    public void setShowRecommendation(boolean showRecommendation) {
        this.showRecommendation = showRecommendation;
    }

    /**
     * @param isPreviewList the isPreviewList to set
     */
    public void setPreviewList(boolean isPreviewList) {
        this.isPreviewList = isPreviewList;
    }

    private boolean isPreviewList() {
        return isPreviewList;
    }

    /**
     * @param isUpcomingList the isUpcomingList to set
     */
    public void setIsUpcomingList(boolean isUpcomingList) {
        this.isUpcomingList = isUpcomingList;
    }

    private boolean isUpcomingList() {
        return isUpcomingList;
    }

    /**
     * Runs the query directly instead of through a loader and fetches only the id column, since
     * only the row count matters; the cursor is closed before returning.
     */
    private boolean hasPreviewOrSubpreviewSessions() {
        String[] projection = {EntityColumns._ID};
        Cursor cursor = DBQueriesProvider
                .getQueryForEntity(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                        projection, DBQueriesProvider.getAllPreviewSessionsQuery(query), null)
                .toCursor(getActivity());

        boolean result = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Same existence check as hasPreviewOrSubpreviewSessions, limited to preview sessions.
     */
    private boolean hasPreviewSessions() {
        String[] projection = {EntityColumns._ID};
        Cursor cursor = DBQueriesProvider
                .getQueryForEntity(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                        projection, DBQueriesProvider.getPreviewSessionsQuery(query), null)
                .toCursor(getActivity());

        boolean result = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Same existence check, limited to preview subsessions.
     */
    private boolean hasSubPreviewSessions() {
        String[] projection = {EntityColumns._ID};
        Cursor cursor = DBQueriesProvider
                .getQueryForEntity(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                        projection, DBQueriesProvider.getSubPreviewSessionsQuery(query), null)
                .toCursor(getActivity());

        boolean result = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * @param isFavoriteList the isFavoriteList to set
     */
    public void setIsFavoriteList(boolean isFavoriteList) {
        this.isFavoriteList = isFavoriteList;
    }

    /**
     * @param isFlexibleListView the isFlexibleListView to set
     */
    public void setIsFlexibleListView(boolean isFlexibleListView) {
        this.isFlexibleListView = isFlexibleListView;
    }

    /**
     * @param query the tracks query to set
     */
    public void setTracksQuery(String query) {
        this.tracksQuery = query;
    }

    /**
     * builds the query for cursor adapter based on the sectionColumnName from
     * ListQueryProvider
     *
     * @param timeInMillis start time of the selected day, or -1 for the preview entries
     * @return the query, or null if there is no current event
     */
    private String getSessionQueryForCursorAdapter(CustomSimpleCursorAdapter customSimpleCursorAdapter,
                                                   long timeInMillis, String dateSelectorText) {
        // For a preview entry (-1) the label picks the query: with separate sessions and
        // subsessions the two labels map to two queries, otherwise only the session label maps to
        // the combined preview query. For a day it matches start times from timeInMillis up to one
        // calendar day after the event's selected day, e.g. selected day D gives start >=
        // timeInMillis and start < D plus one day.
        StringBuilder queryBuilder = null;
        if (timeInMillis == -1) {
            queryBuilder = new StringBuilder();
            if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
                if (dateSelectorText.equals(SUBSESSION_PREVIEW_LABEL)) {
                    queryBuilder.append(DBQueriesProvider.getSubPreviewSessionsQuery(query));
                } else if (dateSelectorText.equals(SESSION_PREVIEW_LABEL)) {
                    queryBuilder.append(DBQueriesProvider.getPreviewSessionsQuery(query));
                }
            } else {
                if (dateSelectorText.equals(SESSION_PREVIEW_LABEL)) {
                    queryBuilder.append(DBQueriesProvider.getAllPreviewSessionsQuery(query));
                }
            }
        } else {
            // With no current event the builder stays null and the method returns null, so the
            // adapter's query becomes null.
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                long selectedDay = currentEvent.getSelectedDay(getActivity());
                Calendar endOfDay = Calendar.getInstance();
                endOfDay.setTimeInMillis(selectedDay);
                // Adding a calendar day rather than a fixed number of milliseconds keeps the end
                // at the next day's same clock time across time zone shifts.
                endOfDay.add(Calendar.DAY_OF_MONTH, 1);
                long endSelectedDay = endOfDay.getTimeInMillis();
                queryBuilder = new StringBuilder(EntityColumns.SESSION.START_TIME_EPOCH + ">=" + timeInMillis
                        + " and " + EntityColumns.SESSION.START_TIME_EPOCH + "<" + endSelectedDay);

		if( !isFlexibleListView ) {
		    queryBuilder.append(" and ").append(EntityColumns.SESSION.PARENT).append(" is null");
		}

                if (!TextUtils.isEmpty(query)) {
                    queryBuilder.append(" and (").append(query).append(")");
                }
            }
        }
        if (queryBuilder == null) {
            return null;
        }
        // also match recommended sessions
        if (EntityColumns.SESSION.RECOMMENDED.equals(customSimpleCursorAdapter.getQueryProvider().sectionColumnName)) {
            queryBuilder.append(" and ").append(EntityColumns.SESSION.RECOMMENDED).append("=1");
        }
        // The track text is placed in the LIKE pattern as given, so a value such as abc matches
        // any track UUID that contains abc.
        if (!TextUtils.isEmpty(tracksQuery)) {
            queryBuilder.append(" and ").append(EntityColumns.SESSION.TRACK_UUID).append(" like '%")
                    .append(tracksQuery).append("%'");
        }
        return queryBuilder.toString();
    }

    /**
     * reloads the loaders with the updated query
     */
    private void restartSessionLoaders(long selectedTimeMillis, String dateSelectorText) {
        List<CustomSimpleCursorAdapter> queryProviderList = getQueryProviderVector();
        for (CustomSimpleCursorAdapter cursorAdapter : queryProviderList) {
            if (selectedTimeMillis == -1) {
                if (EntityColumns.SESSION.START_TIME_EPOCH.equals(cursorAdapter.getQueryProvider().sectionColumnName)) {
                    cursorAdapter.getQueryProvider().sectionColumnName = EntityColumns.SESSION.FIRST_LETTER;
                    cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getSessionSortByRank(EntityColumns.SESSION.FIRST_LETTER);
                    cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.FIRST_LETTER);
                }
                cursorAdapter.getQueryProvider().query = getSessionQueryForCursorAdapter(cursorAdapter, -1, dateSelectorText);
            } else {
                if (isShowDateSelectorEnabled()) {
                    if (EntityColumns.SESSION.FIRST_LETTER.equals(cursorAdapter.getQueryProvider().sectionColumnName)) {
                        cursorAdapter.setIsDisplayDaySectionEnabled(false);
                        cursorAdapter.getQueryProvider().sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
                        cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getSessionSortByRank(EntityColumns.SESSION.START_TIME_EPOCH);
                        cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
                    }
                }
                cursorAdapter.getQueryProvider().query = getSessionQueryForCursorAdapter(cursorAdapter, selectedTimeMillis, null);
            }
        }
        restartTrackLoaders();
        restartListLoaders();
    }

    /**
     * restart the track loader
     *
     */
    private void restartTrackLoaders() {
        if (isTrackFilterEnabled() && thirdSpinner != null) {
            thirdSpinner.setSelection(lastSelectedTrackPosition == -1 ? 0 : lastSelectedTrackPosition);
        }
        restartFilterLoaders();
    }

    /**
     * Preview subsessions are inserted at index 0 first and preview sessions then at index 0, so
     * preview sessions end up first and subsessions second, both ahead of the days.
     */
    private void addPreviewSessionsAndSubsessionsSpinnerItems() {
        if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
            if (hasSubPreviewSessions()) {
                DateSpinnerItem previewSubSessionsDateSpinnerItem = new DateSpinnerItem(getActivity(),
                        SUBSESSION_PREVIEW_LABEL);
                dateSpinnerList.add(0, previewSubSessionsDateSpinnerItem);
            }

            if (hasPreviewSessions()) {
                DateSpinnerItem previewSessionsDateSpinnerItem = new DateSpinnerItem(getActivity(), SESSION_PREVIEW_LABEL);
                dateSpinnerList.add(0, previewSessionsDateSpinnerItem);
            }
        } else {
            if (hasPreviewOrSubpreviewSessions()) {
                DateSpinnerItem previewSessionsDateSpinnerItem = new DateSpinnerItem(getActivity(), SESSION_PREVIEW_LABEL);
                dateSpinnerList.add(0, previewSessionsDateSpinnerItem);
            }
        }
    }

    /**
     * sets adapter for date spinner list
     */
    private void setDateSpinnerAdapter() {
        dayAdapter = new MultiAdapter(getActivity());
        if (dateSpinnerList != null) {
            MEGArrayAdapter<DateSpinnerItem> dayArrayAdapter = new MEGArrayAdapter<DateSpinnerItem>(
                    getActivity(), ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, dateSpinnerList) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    ((TextView) view.findViewById(R.id.spinner_text)).setTextColor(CurrentEventConfigurationProvider
                            .getEventFontColor());
                    View colorView = view.findViewById(R.id.spinnerColor);
                    if (colorView != null) {
                        colorView.setVisibility(View.GONE);
                    }
                    return view;
                }
            };
            dayAdapter.addAdapter(dayArrayAdapter);
        }
    }

    /**
     * sets adapter for time spinner list
     */
    private void setTimeSpinnerAdapter() {
        timeAdapter = new MultiAdapter(getActivity());
        if (timeSpinnerList != null) {
            MEGArrayAdapter<TimeSpinnerItem> timesArrayAdapter = new MEGArrayAdapter<TimeSpinnerItem>(
                    getActivity(), ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, timeSpinnerList) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    ((TextView) view.findViewById(R.id.spinner_text)).setTextColor(CurrentEventConfigurationProvider
                            .getEventFontColor());
                    View colorView = view.findViewById(R.id.spinnerColor);
                    if (colorView != null) {
                        colorView.setVisibility(View.GONE);
                    }
                    return view;
                }
            };
            timeAdapter.addAdapter(timesArrayAdapter);
        }
    }

    /**
     * get the list of dates items to be shown on the spinner
     *
     * @return list of items to be shown on spinner
     */
    private ArrayList<DateSpinnerItem> getDateSpinnerList() {
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        dbQuery.selectPart = new String[]{EntityColumns.SESSION.START_DAY_EPOCH};
        dbQuery.wherePart = EntityColumns.SESSION.START_DAY_EPOCH + " is not null group by "
                + EntityColumns.SESSION.START_DAY_EPOCH;
        dbQuery.orderByPart = EntityColumns.SESSION.START_DAY_EPOCH + " asc";
        Cursor cursorEpoch = dbQuery.toCursor(getActivity());
        // moveToFirst checks that rows exist; moving back to -1 lets the while loop start at the
        // first row.
        if (cursorEpoch != null && cursorEpoch.moveToFirst() && cursorEpoch.getCount() > 0) {
            cursorEpoch.moveToPosition(-1);
            while (cursorEpoch.moveToNext()) {
                // for each of the days in the db, compute time
                String dayMillis = cursorEpoch.getString(cursorEpoch
                        .getColumnIndex(EntityColumns.SESSION.START_DAY_EPOCH));
                Calendar selectedDay = Calendar.getInstance();
                selectedDay.setTimeInMillis(Long.parseLong(dayMillis));
                // add 1 day to selected day and make sure there's time in there
                Calendar endOfDay = Calendar.getInstance();
                endOfDay.setTimeInMillis(selectedDay.getTimeInMillis());
                endOfDay.add(Calendar.DAY_OF_MONTH, 1);
                // The local named query hides the field only inside this loop; getDateSpinnerQuery
                // still reads the field.
                String query = getDateSpinnerQuery(selectedDay.getTimeInMillis(), endOfDay.getTimeInMillis());

                // The day cursor is closed on every pass whether or not the day was added.
                Cursor cursor = DatabaseUtils.getCursorForSessionDay(getActivity(), query);
                if (cursor != null && cursor.getCount() > 0) {
                    // for each of the selected day get hours
                    ArrayList<TimeSpinnerItem> timeSpinnerItems = getTimesListForDate(cursor);
                    DateSpinnerItem dateSpinnerItem = new DateSpinnerItem(getActivity(),
                            selectedDay.getTimeInMillis(), timeSpinnerItems);
                    dateSpinnerList.add(dateSpinnerItem);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (cursorEpoch != null) {
            cursorEpoch.close();
        }
        return dateSpinnerList;
    }

    /**
     * With start 1000, end 2000 and query x it returns (START_TIME_EPOCH>=1000 and
     * START_TIME_EPOCH<2000) and (x), followed by and parent is null for non-flexible lists.
     */
    private String getDateSpinnerQuery(long startMillis, long endMillis) {
        StringBuilder queryBuilder = new StringBuilder();
        String timeQuery = EntityColumns.SESSION.START_TIME_EPOCH + ">=" + startMillis + " and "
                + EntityColumns.SESSION.START_TIME_EPOCH + "<" + endMillis;
        if (!TextUtils.isEmpty(query)) {
            queryBuilder.append("(").append(timeQuery).append(") and (").append(query).append(")");
        } else {
            queryBuilder.append(timeQuery);
        }
	if( !isFlexibleListView ) {
	    queryBuilder.append(" and parent is null ");
	}
        return queryBuilder.toString();
    }

    /**
     * get the timings available for a day
     *
     * @param cursor sessions of the day
     * @return one time spinner item per distinct section time
     */
    private ArrayList getTimesListForDate(Cursor cursor) {
        LinkedHashSet hashSetString = new LinkedHashSet<String>();
        ArrayList timeSpinnerItemHashSet = new ArrayList<TimeSpinnerItem>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // for each of the cursor item, return hour
            ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, cv);
            String time_epoch = cv.getAsString(EntityColumns.START_TIME_EPOCH);
            Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(time_epoch);
            // Rows whose start time cannot be parsed are skipped and add no item.
            if (calendar != null) {

                String time = (String) DateFormat.format(
                        DateTimeUtils.getSessionSectionTimePattern(getActivity()), calendar);
                if (!hashSetString.contains(time)) {
                    hashSetString.add(time);
                    timeSpinnerItemHashSet.add(new TimeSpinnerItem(getActivity(), calendar));
                }
            }
        }
        return timeSpinnerItemHashSet;
    }

    /**
     * @return the lastSelectedDatePosition
     */
    private int getLastSelectedDatePosition() {
        return lastSelectedDatePosition == -1 ? 0 : lastSelectedDatePosition;
    }

    /**
     * date selector handler method
     */
    private void handleDateSelector() {
        if (EventsManager.getInstance().isCurrentEventRunningNow() && lastSelectedDatePosition == -1) {
            if (scrollToCurrentDay()) {
                setScrollToTimeEnabled(true);
            }
        } else {
            lastSelectedDatePosition = getLastSelectedDatePosition();
            setPositionInDateAndTimeSpinner(lastSelectedDatePosition);
        }
    }

    /**
     * time selector handler method
     */
    private void handleTimeSelector() {
        int defaultPosition = 0;
        updateTimeSelector();
        if (lastSelectedTimePosition != -1) {
            setPositionInTimeSpinner(lastSelectedTimePosition);
        } else {
            lastSelectedTimePosition = defaultPosition;
            if (timeSpinnerList != null) {
                lastSelectedTimePosition = lastSelectedTimePosition != -1 ? lastSelectedTimePosition
                        : defaultPosition;
            }
        }
    }

    /**
     * Get TimeSpinnerList for selected day
     *
     * @return time spinner items of the selected day
     */
    private ArrayList<TimeSpinnerItem> getLastSelectedDayTimesList() {
        ArrayList<TimeSpinnerItem> timeSpinnerItems;
        DateSpinnerItem dateSpinnerItem = dateSpinnerList.get(getLastSelectedDatePosition());
        timeSpinnerItems = dateSpinnerItem.getTimeSpinnerItems();

        return timeSpinnerItems;
    }

    /**
     * Update timeSpinner based on selected date in dateSpinner.
     */
    private void updateTimeSelector() {
        timeSpinnerList = getLastSelectedDayTimesList();
        setTimeSpinnerAdapter();
        if (timeSpinnerList != null && timeSpinnerList.size() == 0) {
            setScrollToTimeEnabled(false);
        }

        if (timeAdapter != null) {
            timeAdapter.notifyDataSetChanged();
        }

    }

    /**
     * handle on item selected from spinner
     *
     * @param tag
     * @param itemPosition
     * @return
     */
    public boolean handleSpinnerItemSelected(String tag, int itemPosition) {
        if (tag != null && tag.equalsIgnoreCase(LIST_HEADER_FIRST_SPINNER_TAG)) {
            setPositionInDateAndTimeSpinner(itemPosition);
            setPositionInTimeSpinner(lastSelectedTimePosition);

            // set the time and day spinner
            updateTimeSelector();
            if (secondSpinner != null) {
                secondSpinner.setAdapter(timeAdapter);
            }

            // The selected day is read from the first sub-adapter at the spinner position, which
            // equals its index in dateSpinnerList.
            if (dayAdapter != null && dayAdapter.getAdapters().size() > 0) {
                DateSpinnerItem dateSpinnerItem = (DateSpinnerItem) dayAdapter.getAdapter(0).getItem(
                        itemPosition);
                changeDay(dateSpinnerItem);
            }
        }
        if (tag != null && tag.equalsIgnoreCase(LIST_HEADER_SECOND_SPINNER_TAG)) {
            setPositionInTimeSpinner(itemPosition);
            if (timeAdapter != null && timeAdapter.getAdapters().size() > 0
                    && !isScrollToTimeEnabledFromScrollAction) {
                TimeSpinnerItem timeSpinnerItem = (TimeSpinnerItem) timeAdapter.getAdapter(0).getItem(
                        itemPosition);
                if (timeSpinnerItem != null) {
                    // getScrollToTimePosition rebuilds the section map from the loaded cursors, so
                    // this jump uses the rows currently shown.
                    int timePosition = getScrollToTimePosition(timeSpinnerItem.getMillis());
                    setListItemSelectedPosition(timePosition);
                    listView.setSelection(timePosition);
                }
            }
            // Cleared after every time selection so only the one selection caused by scrolling is
            // skipped.
            isScrollToTimeEnabledFromScrollAction = false;
        }
        return true;
    }

    /**
     * set the last selected position in day spinner
     *
     * @param position
     */
    private void setPositionInDateAndTimeSpinner(int position) {
        if (lastSelectedDatePosition != position) {
            // first set the list on top
            setListItemSelectedPosition(0);
        }
        if (firstSpinner != null) {
            firstSpinner.setSelection(position);
        }
        if (lastSelectedDatePosition != position) {
            lastSelectedTimePosition = 0;
            lastSelectedTrackPosition = 0;
        }
        lastSelectedDatePosition = position;
    }

    /**
     * set the last selected position in time spinner
     *
     * @param position
     */
    private void setPositionInTimeSpinner(int position) {
        lastSelectedTimePosition = position;
        if (secondSpinner != null) {
            secondSpinner.setSelection(lastSelectedTimePosition);
        }
    }

    /**
     * set the last selected position in track spinner
     *
     * @param position
     */
    private void setPositionInTrackSpinner(int position) {
        lastSelectedTrackPosition = position;
        if (thirdSpinner != null) {
            thirdSpinner.setSelection(lastSelectedTrackPosition);
        }
    }

    /**
     * change date and other fields accordingly
     *
     * @param dateSpinnerItem
     */
    private void changeDay(DateSpinnerItem dateSpinnerItem) {
        if (dateSpinnerItem != null) {
            if (dateSpinnerItem.getMillis() == -1) {
                hideTimesSpinner();
                restartSessionLoaders(-1, dateSpinnerItem.getText());
                checkAndHideFilterView();
            } else {
                showTimesSpinner();
                Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                if (currentEvent != null) {
                    long selectedDateMillis = dateSpinnerItem.getMillis();
                    ContentValues event = currentEvent.getSelectedEvent(getActivity());
                    if (event != null) {
                        Calendar startDate = DateTimeUtils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.START_TIME_EPOCH));
                        Calendar endDate = DateTimeUtils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.END_TIME_EPOCH));

                        long startDateMillis = startDate.getTimeInMillis();
                        long endDateMillis = endDate.getTimeInMillis();
                        setSelectedDate(startDateMillis, endDateMillis, selectedDateMillis);
                    }
                    // If the event has no selected-event values, setSelectedDate is skipped and
                    // the previously selected day is loaded.
                    long selectedDay = currentEvent.getSelectedDay(getActivity());
                    restartSessionLoaders(selectedDay, null);
                }
            }
        }
    }

    /**
     * set the selected day in session configuration
     *
     * @param startDateMillis
     * @param endDateMillis
     * @param selectedDateMillis
     */
    private void setSelectedDate(long startDateMillis, long endDateMillis, long selectedDateMillis) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            if (selectedDateMillis < startDateMillis) {
                currentEvent.setSelectedDay(startDateMillis);
            } else if (selectedDateMillis > endDateMillis) {
                currentEvent.setSelectedDay(endDateMillis);
            } else {
                currentEvent.setSelectedDay(selectedDateMillis);
            }
        }
    }

    /**
     * The second spinner's layout and arrow are looked up under spinnerHeaderLayout, so that
     * layout must exist in the fragment view.
     */
    private void hideTimesSpinner() {
        if (getView() != null) {
            View spinnerView = getView().findViewById(R.id.spinnerHeaderLayout);
            spinnerView.findViewById(R.id.second_spinner_layout).setVisibility(View.GONE);
            if (secondSpinner != null) {
                secondSpinner.setVisibility(View.GONE);
            }
            spinnerView.findViewById(R.id.second_spinner_arrow).setVisibility(View.GONE);
        }
    }

    /**
     * The layout is always shown, but the spinner and arrow appear only when the time adapter has
     * items; the spinner is found from the view if it was not set yet.
     */
    private void showTimesSpinner() {
        if (getView() != null) {
            View spinnerView = getView().findViewById(R.id.spinnerHeaderLayout);
            spinnerView.findViewById(R.id.second_spinner_layout).setVisibility(View.VISIBLE);
            if (secondSpinner == null) {
                secondSpinner = (Spinner) spinnerView.findViewById(R.id.second_spinner);
            }
            if (timeAdapter != null && timeAdapter.getCount() > 0) {
                secondSpinner.setVisibility(View.VISIBLE);
                secondSpinner.setOnItemSelectedListener(this);
                secondSpinner.setAdapter(timeAdapter);
                secondSpinner.setTag(LIST_HEADER_SECOND_SPINNER_TAG);
                if (lastSelectedTimePosition != -1) {
                    secondSpinner.setSelection(lastSelectedTimePosition);
                }
                spinnerView.findViewById(R.id.second_spinner_arrow).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the same visibility rule as configureFilterSpinnerView but also hides the header when
     * no selector is enabled or none of them has items.
     */
    private void checkAndHideFilterView() {
        if (getView() != null) {
            View spinnerView = getView().findViewById(R.id.spinnerHeaderLayout);
            if (spinnerView != null) {
                if (!isShowDateSelectorEnabled() && !isTrackFilterEnabled() && !isBoothLocationFilterEnabled()) {
                    spinnerView.setVisibility(View.GONE);
                } else {
                    if ((dayAdapter != null && dayAdapter.getCount() > 0 && isShowDateSelectorEnabled())
                            || (timeAdapter != null && timeAdapter.getCount() > 0) || hasFilters()) {
                        spinnerView.setVisibility(View.VISIBLE);
                    } else {
                        spinnerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Hides the filter spinner, its layout and its arrow; called when the filter loader returns an
     * empty cursor.
     */
    private void hideFilterSpinner() {
        if (getView() != null) {
            View spinnerView = getView().findViewById(R.id.spinnerHeaderLayout);
            spinnerView.findViewById(R.id.third_spinner_layout).setVisibility(View.GONE);
            if (thirdSpinner != null) {
                thirdSpinner.setVisibility(View.GONE);
            }
            spinnerView.findViewById(R.id.third_spinner_arrow).setVisibility(View.GONE);
        }
    }

    private void showFilterSpinner() {
        if (getView() != null) {
            View spinnerView = getView().findViewById(R.id.spinnerHeaderLayout);
            spinnerView.findViewById(R.id.third_spinner_layout).setVisibility(View.VISIBLE);
            if (thirdSpinner == null) {
                thirdSpinner = (Spinner) spinnerView.findViewById(R.id.third_spinner);
            }
            // the first spinner should be shown here if the date adapter or
            // time adapter spinners are not shown
            if ((timeAdapter == null || timeAdapter.getCount() == 0) || (dayAdapter == null || dayAdapter.getCount() == 0)) {
                spinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);
            }
            // The spinner gets the filter adapter and its tag only when that adapter has items, so
            // an empty filter keeps the spinner hidden.
            if (filterAdapter != null && filterAdapter.getCount() > 0) {
                thirdSpinner.setVisibility(View.VISIBLE);
                thirdSpinner.setOnItemSelectedListener(this);
                thirdSpinner.setAdapter(filterAdapter);
                thirdSpinner.setTag(LIST_HEADER_THIRD_SPINNER_TAG);
                thirdSpinner.setSelection(lastSelectedTrackPosition == -1 ? 0 : lastSelectedTrackPosition);
                spinnerView.findViewById(R.id.third_spinner_arrow).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @param isScrollToTimeEnabled the isScrollToTimeEnabled to set
     */
    private void setScrollToTimeEnabled(boolean isScrollToTimeEnabled) {
        this.isScrollToTimeEnabled = isScrollToTimeEnabled;
    }

    /**
     * @return the isScrollToTimeEnabled
     */
    private boolean isScrollToTimeEnabled() {
        return isScrollToTimeEnabled;
    }

    /**
     * Compares today's formatted date with each entry's date and selects the first match; returns
     * false when no entry matches or the list is null.
     */
    private boolean scrollToCurrentDay() {
        boolean result = false;
        if (dateSpinnerList != null) {
            String currentDate = DateTimeUtils.getFormattedDate(getActivity(), System.currentTimeMillis());
            for (int i = 0; i < dateSpinnerList.size(); i++) {
                DateSpinnerItem dateSpinnerItem = dateSpinnerList.get(i);

                String date = dateSpinnerItem.getDate();
                if (currentDate.equals(date)) {
                    setPositionInDateAndTimeSpinner(i);
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * True only when a day is chosen and its formatted date equals today's; a position of -1 is
     * never treated as today.
     */
    private boolean isCurrentDay() {
        boolean result = false;
        if (dateSpinnerList != null && lastSelectedDatePosition != -1) {
            String currentDate = DateTimeUtils.getFormattedDate(getActivity(), System.currentTimeMillis());

            DateSpinnerItem dateSpinnerItem = dateSpinnerList.get(lastSelectedDatePosition);
            String date = dateSpinnerItem.getDate();
            if (currentDate.equals(date)) {
                return true;
            }
        }
        return result;
    }

    /**
     * The calendar uses the event's time zone, which changes the formatted section text but not
     * the epoch millis. The time spinner is moved to the matching time, if any, and the list to
     * the first section at or after now. Exceptions are printed and otherwise ignored.
     */
    private void scrollToCurrentTime() {
        try {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                Calendar currentTimeCalendar = Calendar.getInstance(currentEvent.getTimeZone());
                long currentMillis = currentTimeCalendar.getTimeInMillis();
                String currentSectionValue = (String) DateFormat.format(
                        DateTimeUtils.getSessionSectionTimePattern(getActivity()), currentTimeCalendar);
                if (timeSpinnerList != null) {
                    // the last position in the timeSpinnerList is skipped
                    for (int i = 0; i < timeSpinnerList.size() - 1; i++) {
                        TimeSpinnerItem timeSpinnerItem = (TimeSpinnerItem) timeSpinnerList.get(i);
                        if (currentSectionValue.equals(timeSpinnerItem.getTime())) {
                            setPositionInTimeSpinner(i);
                            break;
                        }
                    }
                }
                int timePosition = getScrollToTimePosition(currentMillis);
                setListItemSelectedPosition(timePosition);
                listView.setSelection(timePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the scrolling done on the list view for date and time spinners
     */
    private void handleScrollChanged() {
        int firstVisibleItem = -1;
        if (listView != null) {
            firstVisibleItem = listView.getFirstVisiblePosition();
        }

        if (firstVisibleItem != -1 && getQueryProviderVector() != null) {
            int adapterPosition = 0;
            int recommenedCount = 0;
            if (getQueryProviderVector().size() > 1) {
                recommenedCount = getQueryProviderVector().get(0).getCursor().getCount();
                adapterPosition = 1;
            }

            CustomSimpleCursorAdapter cursorAdapter = getQueryProviderVector().get(
                    adapterPosition);
            if (cursorAdapter != null) {
                int cursorItemPosition;
                if ((firstVisibleItem - recommenedCount) <= 0) {
                    cursorItemPosition = 0;
                } else {
                    cursorItemPosition = firstVisibleItem - recommenedCount;
                }

                // getItem on a cursor adapter moves the shared cursor to that row and returns it,
                // so the start time is read from that row.
                Cursor cursor = (Cursor) cursorAdapter.getItem(cursorItemPosition);
                if (cursor != null && cursor.getColumnIndex(EntityColumns.START_TIME_EPOCH) != -1) {
                    String firstVisibleStartTimeValue = cursor.getString(cursor
                            .getColumnIndex(EntityColumns.START_TIME_EPOCH));
                    if (firstVisibleStartTimeValue != null) {
                        String firstVisibleStartTime = null;
                        Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(firstVisibleStartTimeValue);
                        if (calendar != null) {
                            firstVisibleStartTime = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(getActivity()),
                                    calendar);
                        }
                        // The value was checked for null above, so the else branch runs only when
                        // the start time cannot be parsed, and it resets the time spinner to the
                        // first entry.
                        if (firstVisibleStartTimeValue != null && firstVisibleStartTime != null) {
                            if ((timeSpinnerList != null) && timeSpinnerList.size() > 0) {
                                // the last position in the timeSpinnerList is skipped
                                for (int i = 0; i < timeSpinnerList.size() - 1; i++) {
                                    TimeSpinnerItem timeSpinnerItem = (TimeSpinnerItem) timeSpinnerList.get(i);
                                    if (firstVisibleStartTime.equals(timeSpinnerItem.getTime())) {
                                        isScrollToTimeEnabledFromScrollAction = true;
                                        setPositionInTimeSpinner(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            isScrollToTimeEnabledFromScrollAction = true;
                            setPositionInTimeSpinner(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the first list position of each distinct start time, shifted by the recommended
     * rows; for example 3 recommended rows and sessions starting at A, A, B give A at 3 and B at
     * 5. The map is replaced at the start, so old entries never remain.
     */
    private void setSectionPositionsInList() {
        sectionPositions = new HashMap<Long, Integer>();

        int adapterPosition = 0;
        int recommenedCount = 0;
        if (getQueryProviderVector().size() > 1) {
            recommenedCount = getQueryProviderVector().get(0).getCursor().getCount();
            adapterPosition = 1;
        }

        CustomSimpleCursorAdapter cursorAdapter = getQueryProviderVector().get(
                adapterPosition);
        int cursorCount = cursorAdapter.getCursor().getCount();
        for (int position = 0; position < cursorCount; position++) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(position);
            String startTime = cursor.getString(cursor.getColumnIndex(EntityColumns.START_TIME_EPOCH));
            // Empty start times are skipped; a non-numeric one throws, which
            // getScrollToTimePosition catches.
            if (!TextUtils.isEmpty(startTime) && !sectionPositions.containsKey(Long.parseLong(startTime))) {
                sectionPositions.put(Long.parseLong(startTime), recommenedCount + position);
            }
        }
    }

    /**
     * Sorts the sections by time and returns the position of the first section at or after the
     * target; with sections 900 at 2, 1000 at 5 and 1100 at 9, a target of 950 gives 5 and a
     * target of 1200 gives 0. It also returns 0 when there is no list view or no section.
     */
    private int getScrollToTimePosition(long timeMillisToScroll) {
        if (listView != null) {
            try {
                setSectionPositionsInList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sectionPositions.size() > 0) {

                Map<Long, Integer> sortedSectionPositions = new TreeMap<Long, Integer>(sectionPositions);

                for (Map.Entry<Long, Integer> entry : sortedSectionPositions.entrySet()) {
                    long sectionValueMillis = entry.getKey();
                    int intValue = entry.getValue();
                    String sectionValueConverted = Long.toString(sectionValueMillis);
                    String timeMillisToScrollonverted = Long.toString(timeMillisToScroll);
                    if (sectionValueConverted.equalsIgnoreCase(timeMillisToScrollonverted) || timeMillisToScroll <= sectionValueMillis) {
                        return intValue;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The empty text shows only when the empty view and the search queries both exist; otherwise
     * an empty result changes nothing, including isListEmpty. Both paths assume the fragment view
     * exists.
     */
    public void handleEmptyList() {
        if (isCursorAdaptersEmpty()) {
            if (emptyTextView != null && searchQueriesArray != null) {
                getView().findViewById(android.R.id.list).setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText(LocalizationManager.getString("empty_search_text"));
                isListEmpty = true;
            }
        } else {
            getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.GONE);
            }
            isListEmpty = false;
        }

    }
}
