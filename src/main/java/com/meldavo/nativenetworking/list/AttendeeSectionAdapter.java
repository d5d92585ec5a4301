/*
 * Presents attendees in a sectioned ListView by flattening one section cursor (one row per
 * section, with LABEL, ITEMS_COUNT and ETAG columns) and a per-label map of child cursors into one
 * position space, where each non-empty section takes a header row followed by its item rows.
 * changeAllSectionsCursor installs the section cursor and rebuilds the per-label counts and
 * indexes. changeSectionCursor then supplies or replaces one section's attendee cursor and
 * notifies the list only when that section's row count changes. getView maps a position to a
 * shared AttendeeSectionInfo and binds either a header or an attendee row; for rows without data
 * it asks the observer whether content is coming, and shows a loading or a failed state. Favorite
 * icons on attendee rows toggle FavoritesManager state through this adapter's onClick.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.listbottomlabel.ListViewBottomLabelUtils;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the total row count cached in totalItemCount and the last position lookup cached in
 * sectionInfo. Both are reset whenever section counts change, so getCount and the lookups stay
 * consistent.
 */
public class AttendeeSectionAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * An interface which defines methods to be called by this adapter when section cursors became invalid
     */
    public static interface OnSectionRefreshRequiredObserver {
        /**
         * Called while binding a row whose section has no etag or is not yet among the visible
         * sections. The returned value decides whether missing attendee rows show the loading
         * state (true) or the failed state (false).
         */
        public boolean onSectionRefreshRequired(final String label, final String etag);
        /**
         * Called when a visible section has an etag but no open child cursor; the adapter then
         * treats that section's content as on its way and shows loading rows.
         */
        public void onSectionRequired(final String label);
    }

    Context context;
    /**
     * View type values returned by getItemViewType; they must stay within 0 to getViewTypeCount()
     * - 1, here 0 and 1.
     */
    private final int ITEM_VIEW_TYPE_SECTION = 0;
    private final int ITEM_VIEW_TYPE_CHILD = ITEM_VIEW_TYPE_SECTION + 1;

    // declare class variables
    private Map<String, Cursor> sectionCursorMap;
    /**
     * Row count per section label: ITEMS_COUNT from the section cursor, or the child cursor's
     * count when that is larger or when search is on. Lookups unbox the value, so every label read
     * from the section cursor must already be in this map.
     */
    private Map<String, Integer> sectionItemCountMap;
    /**
     * Row position of each label in the section cursor, used by changeSectionCursor to read that
     * section's ITEMS_COUNT.
     */
    private Map<String, Integer> sectionIndexMap;

    /**
     * One mutable lookup result reused by every position lookup; a caller that keeps it must clone
     * it, as getItem does.
     */
    private AttendeeSectionInfo sectionInfo;

    private final int sectionLayout;
    private final int childLayout;

    private Cursor sectionCursor;
    private LayoutInflater inflater;

    /**
     * Column indexes resolved each time a new section cursor is installed; getColumnIndex yields
     * -1 for a missing column.
     */
    private int SECTION_COLUMN_INDEX_LABEL;
    private int SECTION_COLUMN_INDEX_ITEM_COUNT;
    private int SECTION_COLUMN_INDEX_ETAG;

    /**
     * -1 means the count must be recomputed on the next getCount call.
     */
    private int totalItemCount = -1;

    private OnSectionRefreshRequiredObserver onSectionRefreshRequiredObserver;
    /**
     * Labels of sections whose rows are currently on screen, rebuilt from the label tag set on
     * each row view.
     */
    private Set<String> visibleSectionsSet;

    private ImageLoader imageLoader;

    private boolean searchOn;

    private boolean isFavoritesList;


    public AttendeeSectionAdapter(Context context, Cursor sectionCursor, int sectionLayout, int childLayout,
                         OnSectionRefreshRequiredObserver onSectionRefreshRequiredObserver) {
        this.context = context;
        this.sectionCursorMap = new HashMap<String, Cursor>();
        this.sectionItemCountMap = new HashMap<String, Integer>();
        this.sectionIndexMap = new HashMap<String, Integer>();
        this.sectionInfo = new AttendeeSectionInfo();
        this.sectionLayout = sectionLayout;
        this.childLayout = childLayout;
        this.inflater = LayoutInflater.from(context);
        this.onSectionRefreshRequiredObserver = onSectionRefreshRequiredObserver;
        this.visibleSectionsSet = new HashSet<String>();
    }


    /**
     * Does nothing when the layout holds no view with the favorite indicator id. The uuid and
     * entity tags stored on the icon are what onClick reads back to toggle the right favorite.
     */
    private void configureMyPlanForItem(final View layout, final String attendeeUUID, View.OnClickListener myPlanListener) {


        ImageView myPlanIcon = (ImageView)layout.findViewById(R.id.favoriteIndicator);
        if (myPlanIcon != null) {
            final boolean isFavorite = FavoritesManager.getInstance(layout.getContext()).isFavorited(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendeeUUID);

            setMyPlanIcon(myPlanIcon, isFavorite);
            myPlanIcon.setOnClickListener(myPlanListener);
            myPlanIcon.setTag(R.id.myPlanTagUuid, attendeeUUID);
            myPlanIcon.setTag(R.id.myPlanTagEntity, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
        }

    }

    /**
     * Favorited icons use the "on" drawable tinted with the event's favorite highlight color; all
     * others use the "off" drawable tinted gray.
     */
    private void setMyPlanIcon(ImageView img, boolean isFavorite) {
        final int myplanOnDrawableResource = StylesAndThemesUtils.getAppListResourceId(this.context, R.styleable.MEGAppList_listMyplanIconOn);
        final int myplanOffDrawableResource = StylesAndThemesUtils.getAppListResourceId(this.context, R.styleable.MEGAppList_listMyplanIconOff);
        if (isFavorite) {
            final int favoriteHighlightColor = CurrentEventConfigurationProvider.getFavoriteHighlightColor();
            img.setColorFilter(favoriteHighlightColor);
            img.setImageResource(myplanOnDrawableResource);
        } else {
            int myPlanIconTintColor = Color.GRAY;
            img.setColorFilter(myPlanIconTintColor);
            img.setImageResource(myplanOffDrawableResource);
        }
    }

    /**
     * Sets up the image of an attendee row, using the attendee's initials as placeholder.
     * @param imageLoader ImageLoader instance to use to update the NetworkImageView.
     * @param layoutItem NetworkImageView to update
     * @param listCursor a valid Cursor that contains the FIRST_NAME, LAST_NAME and TABLE_IMAGE_URL columns
     */
    private static void setupItemImage(ImageLoader imageLoader, NetworkImageView layoutItem, Cursor listCursor) {
        // Example: first name "sam" and last name "lee" give the placeholder "SL". An empty part
        // is skipped, so when both parts are empty the placeholder is empty.
        String firstNameText = listCursor.getString(listCursor.getColumnIndex("FIRST_NAME"));
        String lastNameText = listCursor.getString(listCursor.getColumnIndex("LAST_NAME"));

        StringBuilder nameText = new StringBuilder();

        if(!TextUtils.isEmpty(firstNameText) && (firstNameText.length() > 0)){
            firstNameText = String.valueOf(firstNameText.charAt(0));
            nameText.append(firstNameText);
        }

        if(!TextUtils.isEmpty(lastNameText) && (lastNameText.length() > 0)){
            lastNameText = String.valueOf(lastNameText.charAt(0));
            nameText.append(lastNameText);
        }

        nameText.trimToSize();
        String resultNameText = nameText.toString().toUpperCase();

        String url = listCursor.getString(listCursor.getColumnIndex("TABLE_IMAGE_URL"));

        Utils.setupItemImageUrlWithPlaceHolder(imageLoader, layoutItem, resultNameText.trim(), url, 28);
    }


    /**
     * swapAllSectionsCursor recomputes totalItemCount before getCount is read, so the comparison
     * uses the fresh size. The first call starts from the -1 sentinel and therefore always
     * notifies. Later calls notify only when the total row count differs, so a new cursor with the
     * same total is not pushed to the list by this method.
     */
    public void changeAllSectionsCursor(Cursor newCursor) {

        // Save curent list size
        int previousListSize = this.totalItemCount;

        // Old cursor
        Cursor oldCursor = swapAllSectionsCursor(newCursor);

        if (oldCursor != null) {
            oldCursor.close();
        }

        // Need to invalidate view ?
        int newListSize = this.getCount();
        boolean invalidate = (newListSize != previousListSize);

        if (invalidate) {
            // Invalidate
            super.notifyDataSetChanged();
        }
    }


    /**
     * A null or closed cursor counts as zero rows. With search off the count is raised to the
     * section's ITEMS_COUNT: for example, ITEMS_COUNT 10 with a 4-row cursor keeps 10 rows, while
     * with search on the same cursor gives 4. The label must already be in sectionItemCountMap,
     * because its stored count is unboxed.
     */
    public void changeSectionCursor(String sectionLabel, Cursor sectionCursor) {

        // Get section item count for comparison
        int newSectionItemCount = 0;

        if ((sectionCursor != null) && (!sectionCursor.isClosed())) {
            newSectionItemCount = sectionCursor.getCount();
        }

        // Get existing item count
        int existingItemCount = this.sectionItemCountMap.get(sectionLabel);

        // Take item counts for sections without query results into account
        if (!isSearchOn()) {
            int sectionCountFromSectionCursor = 0;
            Integer sectionIndex = this.sectionIndexMap.get(sectionLabel);
            boolean moved = false;
            if (sectionIndex != null) {
                // An index beyond the section cursor's rows leaves the ITEMS_COUNT contribution at
                // zero.
                if (sectionIndex >= this.sectionCursor.getCount())
                    moved = false;
                else
                    moved = this.sectionCursor.moveToPosition(sectionIndex);
            }

            if (moved) {
                sectionCountFromSectionCursor = this.sectionCursor.getInt(SECTION_COLUMN_INDEX_ITEM_COUNT);
            }
            newSectionItemCount = Math.max(sectionCountFromSectionCursor, newSectionItemCount);
        }

        // Swap data
        Cursor oldSectionCursor = this.swapSectionCursor(sectionLabel, sectionCursor);

        if (oldSectionCursor != null) {
            oldSectionCursor.close();
        }

        // Only a changed row count triggers notification; a replaced cursor with the same count is
        // swapped in without notifying and shows on the next bind.
        boolean invalidate = (newSectionItemCount != existingItemCount);

        if (invalidate) {
            // Update section count in map
            this.sectionItemCountMap.put(sectionLabel, newSectionItemCount);
            // Clears the cached lookup and the total, so getCount recounts from the updated map.
            this.invalidateSize();

            // Call super
            super.notifyDataSetChanged();
        }

    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Lazily recomputed from sectionItemCountMap after invalidateSize has reset the total.
        if (this.totalItemCount < 0) {
            countTotalItems();
        }

        return this.totalItemCount;
    }

    @Override
    public AttendeeSectionInfo getItem(int position) {
        // The lookup returns the shared sectionInfo, which the next lookup overwrites, so a clone
        // is handed out instead.
        AttendeeSectionInfo sinfo = getItemUsingMemoryOptimization(position);
        return sinfo.clone();
    }

    @Override
    public long getItemId(int position) {
        AttendeeSectionInfo sinfo = getItemUsingMemoryOptimization(position);
        // Every row without a child cursor gets id 0, including headers of sections not yet
        // loaded; other rows mix the cursor's hash with their positions. Ids are not declared
        // stable, so the list does not rely on them across changes.
        return sinfo.getChildCursor() == null ? 0 : (
                sinfo.getChildCursor().hashCode() +
                sinfo.getTopCount() +
                sinfo.getDecodedPosition() +
                sinfo.getOriginalPosition()
        );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A section layout is inflated up front and is returned unchanged when a favorites-list
        // header is hidden, so every position yields some view.
        View view = this.inflater.inflate(this.sectionLayout, parent, false);

        // Get item for position
        AttendeeSectionInfo sinfo = getItemUsingMemoryOptimization(position);

        // Evaluated for every row, headers included. It reads the section index that the lookup
        // above stored in sectionInfo, and it may call the observer.
        boolean isContentAvailable = isSectionContentWillBeAvailable();
        boolean updateVisibleSections = false;
        boolean displaySectionView = canDisplaySectionView(sinfo);


        // Section header
        if (sinfo.getViewType() == ITEM_VIEW_TYPE_SECTION) {
            // Hidden headers instead set the list's divider height to zero. The parent must be a
            // ListView for these casts.
            if (displaySectionView) {
                ((ListView)parent).setDividerHeight(Utils.dpToPx(1, this.context));
                view = getSectionView(sinfo, convertView, parent);
                updateVisibleSections = true;
            }
            else {
                ((ListView)parent).setDividerHeight(0);
            }
        }

        // Child item
        if (sinfo.getViewType() == ITEM_VIEW_TYPE_CHILD) {
            view = getChildView(sinfo, convertView, parent, isContentAvailable);
        }

        if (view != null) {
            // The label tag lets updateVisibleSections recover which sections are on screen from
            // the list's child views.
            view.setTag(R.id.lblListHeader, sinfo.getSectionLabel());
        }

        // The visible set is rebuilt from the list's current children, which do not yet include
        // this view, so this row's label is added afterwards.
        if (updateVisibleSections || !this.visibleSectionsSet.contains(sinfo.getSectionLabel())) {
            updateVisibleSections((ListView)parent);
            this.visibleSectionsSet.add(sinfo.getSectionLabel());
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return getItemUsingMemoryOptimization(position).getViewType();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // Matches the two view type constants, section and child.
        return 2;
    }

    // Update each visible child and section row
    public void shouldNotifyDataSetChanged(ListView listView) {
        // Rebinds each on-screen row by passing its existing view as convertView. The returned
        // view is not attached to the list, so a row changes on screen only when getView reuses
        // the view it was given.
        if (listView != null) {
            int count = listView.getChildCount();

            int position = listView.getFirstVisiblePosition();

            for (int i = 0; i < count; i++) {
                View child = listView.getChildAt(i);

                getView(position+i, child, listView);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the favorite indicator is handled; the icon's uuid tag, set in
        // configureMyPlanForItem, identifies the attendee whose state is flipped.
        if (view.getId() == R.id.favoriteIndicator) {
            final String attendeeUUID = (String) view.getTag(R.id.myPlanTagUuid);

            final boolean isFavorite = FavoritesManager.getInstance(context).isFavorited(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendeeUUID);

            if (!isFavorite) {
                FavoritesManager.getInstance(context).addItemToFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendeeUUID);
            } else {
                FavoritesManager.getInstance(this.context).removeItemFromFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendeeUUID);
            }

            // Sent after the add or remove, so receivers see the updated state. The refresh below
            // passes the icon itself, which works because findViewById matches a view's own id.
            FavoritesManager.getInstance(this.context).sendItemFavoriteStateChangedBroadcast(this.context);

            // Refresh the icon of the clicked item
            configureMyPlanForItem(view, attendeeUUID, this);
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isSearchOn() {
        return searchOn;
    }

    public void setSearchOn(boolean searchOn) {
        this.searchOn = searchOn;
    }

    public void setIsFavoritesList(boolean favoritesList) {
        this.isFavoritesList = favoritesList;
    }

    public boolean isFavoritesList() {
        return this.isFavoritesList;
    }

    // Private methods

    private AttendeeSectionInfo getItemUsingMemoryOptimization(int position) {

        // Cache hit only when the same position was looked up last and its section had a child
        // cursor; rows of unloaded sections are recomputed on every call.
        if ((this.sectionInfo.getOriginalPosition() == position) && (this.sectionInfo.getChildCursor() != null)) {
            return this.sectionInfo;
        }

        int childCount = 0;
        int currentTopPosition = 0;

        // Check null values
        Cursor cursor = this.sectionCursor;

        // Without an open section cursor, the previous sectionInfo (possibly cleared) is returned
        // unchanged.
        if ((cursor == null) || (cursor.isClosed())) {
            return this.sectionInfo;
        }

        if (cursor.moveToFirst()) {

            int cursorIndex = 0;
            String label;
            int currentTopCount = 0;

            do {

                label = cursor.getString(SECTION_COLUMN_INDEX_LABEL);

                // Empty sections take no rows at all, not even a header.
                childCount = this.sectionItemCountMap.get(label);

                if (childCount > 0) {
                    currentTopCount = currentTopPosition;
                    // Each non-empty section spans its header plus its item rows. Example with
                    // counts A=2, B=0, C=3: A covers positions 0-2, B covers none, C covers 3-6.
                    // Position 4 gives topCount 3 and decoded position 1, a child row of C;
                    // position 3 gives decoded position 0, the C header.
                    currentTopPosition += childCount + 1;

                    if (currentTopPosition > position) {
                        this.sectionInfo.setOriginalPosition(position);
                        this.sectionInfo.setDecodedPosition(position - currentTopCount);
                        this.sectionInfo.setViewType(this.sectionInfo.getDecodedPosition() == 0 ? ITEM_VIEW_TYPE_SECTION : ITEM_VIEW_TYPE_CHILD);
                        this.sectionInfo.setSectionLabel(label);
                        this.sectionInfo.setChildCursor(this.sectionCursorMap.get(this.sectionInfo.getSectionLabel()));
                        this.sectionInfo.setTopCount(currentTopCount);
                        // The section index counts every section cursor row, empty sections
                        // included, so it matches sectionIndexMap and positions the section cursor
                        // in isSectionContentWillBeAvailable.
                        this.sectionInfo.setSectionIndex(cursorIndex);

                        return this.sectionInfo;
                    }
                }

                cursorIndex++;

            } while (cursor.moveToNext());
        }

        // Positions at or past the total leave sectionInfo as the last lookup set it.
        return this.sectionInfo;
    }

    private View getSectionView(AttendeeSectionInfo sectionInfo,
                                View convertView,
                                ViewGroup parent) {

        View view = convertView;

        // A recycled view is reused only when it carries a tag keyed by the section layout id;
        // otherwise a fresh header is inflated.
        if (view == null || view.getTag(this.sectionLayout) == null) {
            view = this.inflater.inflate(this.sectionLayout, parent, false);
        }


        String headerTitle = sectionInfo.getSectionLabel();
        TextView lblListHeader = (TextView) view.findViewById(R.id.lblListHeader);

        lblListHeader.setText(headerTitle);

        return view;
    }

    private View getChildView(final AttendeeSectionInfo sectionInfo,
                              View convertView,
                              ViewGroup parent,
                              boolean isContentAvailable) {

        View view = convertView;

        // The map stored under the child layout id marks the view as a child row, so it can be
        // reused later.
        if (view == null || view.getTag(this.childLayout) == null) {
            view = this.inflater.inflate(this.childLayout, parent, false);
            Map<String, Object> tagMap = new HashMap<String, Object>();
            view.setTag(this.childLayout, tagMap);
        }

        Cursor currentItemCursor = sectionInfo.getChildCursor();

        final NetworkImageView layoutItem = (NetworkImageView) view.findViewById(R.id.image);

        TextView headlineText = (TextView)view.findViewById(R.id.txtLoading);
        headlineText.setText(LocalizationManager.getString("attendee_cell_loading"));

        // Rows with a cursor show the attendee. Rows without one show the loading or failed state,
        // except in the favorites list, where they are hidden.
        if (currentItemCursor != null) {
            view.setVisibility(View.VISIBLE);
            setupAttendeeListItem(this.context, view, currentItemCursor, layoutItem, getImageLoader(), this);
        }
        else {
            // If not fav list
            if (!isFavoritesList()) {

                // True when the observer reports content on its way or the section already has an
                // open cursor; the row then shows the event primary color with the loading text.
                if (isContentAvailable) { // Content is being loaded

                    int defaultColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
                    view.findViewById(R.id.loadingBackground).setBackgroundColor(defaultColor);
                    view.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.txtLoading).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layoutLoadingFailed).setVisibility(View.GONE);
                    view.findViewById(R.id.layoutCell).setVisibility(View.GONE);
                    layoutItem.setVisibility(View.GONE);
                } else {

                    // Failed state: gray background, loading text hidden, failed layout shown,
                    // attendee cell and image hidden.
                    int listLoadingFailedGrayColor = 0xff777777;
                    view.findViewById(R.id.loadingBackground).setBackgroundColor(listLoadingFailedGrayColor);
                    view.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.txtLoading).setVisibility(View.GONE);
                    view.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layoutLoadingFailed).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layoutCell).setVisibility(View.GONE);
                    layoutItem.setVisibility(View.GONE);
                }
            } else {
                // Fav list, just hide it.
                view.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Callers must notify afterwards; the next getCount and the next lookup recompute from the
     * maps.
     */
    private void invalidateSize() {
        this.sectionInfo.clear();
        this.totalItemCount = -1;
    }

    /**
     * Same rule as updateSectionCount: a non-empty section adds count + 1 rows. For example,
     * counts 2, 0 and 3 give 3 + 0 + 4 = 7.
     */
    private void countTotalItems() {
        int count = 0;

        for (Map.Entry<String, Integer> entry : this.sectionItemCountMap.entrySet()) {
            if (entry.getValue() > 0) {
                count += entry.getValue() + 1;
            }
        }

        this.totalItemCount = count;
    }

    /**
     * Relies on sectionInfo holding the row just looked up in getView, whose section index
     * positions the section cursor. The section cursor must be set before rows are bound. Returns
     * false when there is no observer or when the index is off the cursor.
     */
    private boolean isSectionContentWillBeAvailable() {

        boolean isContentAvailable = false;

        if (this.sectionCursor.moveToPosition(this.sectionInfo.getSectionIndex())) {
            String label = this.sectionCursor.getString(SECTION_COLUMN_INDEX_LABEL);

            if (this.onSectionRefreshRequiredObserver != null) {
                // A visible section with an etag only needs its content requested;
                // otherwise the observer decides whether a refresh is required
                String etag = this.sectionCursor.getString(SECTION_COLUMN_INDEX_ETAG);

                if (!TextUtils.isEmpty(etag) && this.visibleSectionsSet.contains(label)) {

                    // An open child cursor means the content is already there, so no request is
                    // sent.
                    if (sectionInfo.getChildCursor() != null && !sectionInfo.getChildCursor().isClosed()) {
                        isContentAvailable = true;
                    }
                    else {
                        this.onSectionRefreshRequiredObserver.onSectionRequired(label);
                        isContentAvailable = true;
                    }
                }
                else {
                    isContentAvailable = this.onSectionRefreshRequiredObserver.onSectionRefreshRequired(label, etag);
                }
            }
        }

        return isContentAvailable;
    }

    /**
     * Clears the set and refills it from the current children, so labels of sections scrolled off
     * screen drop out.
     */
    private void updateVisibleSections(ListView view) {

        this.visibleSectionsSet.clear();

        int count = view.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = view.getChildAt(i);

            String label = (String) v.getTag(R.id.lblListHeader);

            this.visibleSectionsSet.add(label);
        }
    }

    /**
     * Column indexes are resolved before updateSectionCount reads them. The old cursor is returned
     * unclosed, and changeAllSectionsCursor closes it.
     */
    private Cursor swapAllSectionsCursor(Cursor newSectionCursor) {

        Cursor oldCursor = this.sectionCursor;
        this.sectionCursor = newSectionCursor;

        if (this.sectionCursor != null) {
            this.SECTION_COLUMN_INDEX_LABEL = sectionCursor.getColumnIndex("LABEL");
            this.SECTION_COLUMN_INDEX_ITEM_COUNT = sectionCursor.getColumnIndex("ITEMS_COUNT");
            this.SECTION_COLUMN_INDEX_ETAG = sectionCursor.getColumnIndex("ETAG");
        }

        // Update section item count map and section indexes
        updateSectionCount();

        return oldCursor;
    }

    /**
     * Returns the replaced cursor so the caller can close it. A null cursor removes the section's
     * entry, which leaves its rows to the loading or failed display.
     */
    private Cursor swapSectionCursor(String sectionLabel, Cursor childCursor) {

        Cursor old = this.sectionCursorMap.remove(sectionLabel);

        if (childCursor != null) {
            this.sectionCursorMap.put(sectionLabel, childCursor);
        }

        return old;
    }

    /**
     * Also sets totalItemCount, so getCount needs no recount afterwards. Child cursors already in
     * sectionCursorMap are kept, and their counts are taken into account.
     */
    private void updateSectionCount() {

        // Clear
        this.sectionItemCountMap.clear();
        this.sectionIndexMap.clear();

        int count = 0;

        int cursorIndex = 0;

        // Check null values
        Cursor cursor = this.sectionCursor;

        if ((cursor == null) || (cursor.isClosed())) {
            this.totalItemCount = count;
            return;
        }

        if (cursor.moveToFirst()) {

            int itemCount;
            int realItemCount;
            String label;
            Cursor childCursor;

            do {

                itemCount = cursor.getInt(SECTION_COLUMN_INDEX_ITEM_COUNT);
                label = cursor.getString(SECTION_COLUMN_INDEX_LABEL);
                childCursor = this.sectionCursorMap.get(label);

                realItemCount = 0;

                if (childCursor != null && !childCursor.isClosed()) {
                    realItemCount = childCursor.getCount();
                }

                // If search is off, take into account sections not in search results
                // in item count
                if (isSearchOn()) {
                    itemCount = realItemCount;
                } else {
                    // For example, ITEMS_COUNT 3 with a 5-row child cursor gives 5 rows.
                    itemCount = itemCount < realItemCount ? realItemCount : itemCount;
                }

                this.sectionItemCountMap.put(label, itemCount);
                // Recorded for every section row, empty or not.
                this.sectionIndexMap.put(label, cursorIndex);

                if (itemCount > 0) {
                    count += itemCount + 1;
                }

                cursorIndex++;

            } while (cursor.moveToNext());

        }

        this.totalItemCount = count;
    }

    /**
     * Reads UUID, FULL_NAME and TAGS at the cursor's current row; the first line stays hidden when
     * FULL_NAME is empty.
     */
    private void setupAttendeeListItem(Context context, View layoutItem, Cursor listCursor, NetworkImageView layoutImageItem, ImageLoader imageLoader, View.OnClickListener myPlanListener) {

        final String attendeeUUID = listCursor.getString(listCursor.getColumnIndex("UUID"));
        configureMyPlanForItem(layoutItem, attendeeUUID, myPlanListener);

        layoutItem.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        layoutItem.findViewById(R.id.layoutCell).setVisibility(View.VISIBLE);

        layoutItem.findViewById(R.id.txtFirstLine).setVisibility(View.GONE);
        String firstLineText = listCursor.getString(listCursor.getColumnIndex("FULL_NAME"));

        if (!TextUtils.isEmpty(firstLineText)) {
            ((TextView)layoutItem.findViewById(R.id.txtFirstLine)).setText(firstLineText);
            layoutItem.findViewById(R.id.txtFirstLine).setVisibility(View.VISIBLE);
        }

        // The bottom label content comes from the shared helper for the attendee entity.
        ListViewBottomLabelUtils.configureRowBottomViewForEntity(context, layoutItem, listCursor, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, null);

        String tagsStr = listCursor.getString(listCursor.getColumnIndex("TAGS"));
        ArrayList<String> tags = TagsManager.getAttendeeTagsList(tagsStr);

        TagsManager.addTagsToView(context, layoutItem, tags, 11);

        layoutImageItem.setVisibility(View.VISIBLE);
        setupItemImage(imageLoader, layoutImageItem, listCursor);
    }

    /**
     * Headers are hidden only in the favorites list, when the section info reports no children;
     * all other headers show.
     */
    private boolean canDisplaySectionView(AttendeeSectionInfo sectionInfo) {

        boolean display = true;

        int childCount = sectionInfo.getChildCount();

        if (isFavoritesList() && childCount == 0) {
            display = false;
        }

        return display;
    }


}
