/*
 * Builds the list adapters used by the app's entity lists, detail sections and pickers.
 * adapterForId switches on the entity to choose a row layout, a from/to mapping of cursor columns
 * to row views, and a ListQueryProvider describing the table, joins, projection, filter, grouping,
 * sort and section column. Some cases build their own adapter with getView overrides; any case
 * that leaves the adapter null gets a plain CustomSimpleCursorAdapter after the switch. Most
 * adapters are created with a null cursor and carry their query provider so the caller can run the
 * query and swap the cursor in later. The other factory methods build a spinner title adapter, a
 * document adapter, two picker adapters and a location label string, several of them styled from
 * CurrentEventConfigurationProvider or EventsManager.isKMApp().
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

public class AdapterFactory {
    /**
     * The flags start as not a document, star shown and not a location item, and each case only
     * changes the ones it needs. Every path ends at the shared tail, which copies the flags and
     * the query provider onto whatever adapter was chosen. An entity with no case reaches default,
     * so from and to stay null and defaultLayoutId stays 0 before the fallback adapter is built.
     */
    public static CustomSimpleCursorAdapter adapterForId(FragmentActivity activity, DatabaseEntityAliases entity) {
        CustomSimpleCursorAdapter adapter = null;

        ListQueryProvider queryProvider = new ListQueryProvider();
        String[] from = null;
        int[] to = null;
        int defaultLayoutId = 0;
        boolean isDocument = false;
        boolean isStarInListEnabled = true;
        boolean isLocationListItem = false;

        // The entity is set before the switch so that cases such as TRACK can read it back from
        // the provider; NODE later replaces it with NODE.
        queryProvider.entity = entity;

        switch (entity) {
            case DOCUMENT:
                // Cases that build no adapter of their own keep the raw styleable index here and
                // let getAppListResourceId resolve it in the fallback after the switch. Cases that
                // construct their adapter inside the switch, like EVENT_NEWS, must resolve the
                // layout themselves first.
                defaultLayoutId = R.styleable.MEGAppList_DocumentListLayout;
                from = new String[] { EntityColumns.DOCUMENT.ROW_TOP };
                to = new int[] { R.id.rowTitle };
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
                isDocument = true;
                // In the KM app, document rows are shown without the star.
                if (EventsManager.getInstance().isKMApp()) {
                    isStarInListEnabled = false;
                }
                break;
            case BRAND:
                defaultLayoutId = R.styleable.MEGAppList_BrandListLayout;
                from = new String[] { EntityColumns.BRAND.TITLE };
                to = new int[] { R.id.rowTitle };
                if (EventsManager.getInstance().isKMApp()) {
                    isStarInListEnabled = true;
                }
                break;
            case EVENT_NEWS:
                defaultLayoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_EventNewsListLayout);
                from = new String[] { EntityColumns.EVENT_NEWS.TITLE, EntityColumns.EVENT_NEWS.PUB_DATE };
                to = new int[] { R.id.rowTitle, R.id.rowTop };
                // The publication date drives both the sort and the section headers, so rows that
                // share a date sit together under one header.
                queryProvider.sectionColumnName = EntityColumns.EVENT_NEWS.PUB_DATE;
                // Newest dates come first and rows with the same date are ordered by title, which
                // keeps each date section contiguous.
                queryProvider.sortOrder = EntityColumns.EVENT_NEWS.PUB_DATE + " DESC, " + EntityColumns.EVENT_NEWS.TITLE + " ASC";
                adapter = new EventNewsCustomSimpleCursorAdapter(activity, defaultLayoutId, null, from, to);
                // Row icons are loaded from the image URL column only when the event configuration
                // enables them; passing null turns the icon column off.
                if (CurrentEventConfigurationProvider.isNewsListIconsEnabled()) {
                    adapter.setImageUrlColumn(EntityColumns.EVENT_NEWS.IMAGE_URL);
                } else {
                    adapter.setImageUrlColumn(null);
                }
                adapter.setDisplaySection(true, queryProvider.sectionColumnName);
                break;
            case MAP:
                defaultLayoutId = R.styleable.MEGAppList_LocationListLayout;
                from = new String[] { EntityColumns.ROW_TOP };
                to = new int[] { R.id.rowTitle };
                // MAP reads the entity's own table but keeps only rows whose display-as-map flag
                // equals 1.
                queryProvider.query = EntityColumns.DISPLAY_AS_MAP + "=1";
                break;
            case PERSON:
            case SPEAKER:
                defaultLayoutId = R.styleable.MEGAppList_PersonListLayout;
                from = new String[] { EntityColumns.ROW_TOP, EntityColumns.POSITION };
                to = new int[] { R.id.rowTitle, R.id.rowBottom };
                // Search text is matched against these four columns. PERSON and SPEAKER share the
                // same layout, mapping and PERSON sort order.
                queryProvider.filterColumns = new String[] {EntityColumns.FULL_NAME, EntityColumns.POSITION, EntityColumns.TITLE, EntityColumns.COMPANY};
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PERSON);
                break;

            case RELATED_MODERATORS:
                defaultLayoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_PersonListLayout);
                from = new String[] { EntityColumns.ROW_TOP, EntityColumns.POSITION };
                to = new int[] { R.id.rowTitle, R.id.rowBottom };

                // Moderators are listed through the person table. Each moderator row is
                // inner-joined to its person by UUID, so a person appears once per matching
                // moderator row and people with no moderator row are left out.
                final String moderatorTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MODERATOR);
                final String personTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON);

                queryProvider.join = " join " + moderatorTableName + " on " + personTableName + "."+ EntityColumns.UUID + "=" + moderatorTableName + "."
                        + EntityColumns.MODERATOR.PERSON;

                // Both tables are joined, so every column is qualified with its table name. The
                // full name is aliased as ROW_TOP so the from mapping fills the title view, and
                // the category comes from the moderator row for sectioning.
                queryProvider.projection = new String[] {
                        (personTableName + "." + EntityColumns.POSITION),
                        (personTableName + "." + EntityColumns._ID),
                        (personTableName + "." + EntityColumns.UUID),
                        (personTableName + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL),
                        (personTableName + "." + EntityColumns.FULL_NAME + " as " + EntityColumns.ROW_TOP),
                        (moderatorTableName + "." + EntityColumns.CATEGORY)
                };
                queryProvider.sectionColumnName = EntityColumns.CATEGORY;
                if (EventsManager.getInstance().isKMApp()) {
                    // The KM app drops moderator rows whose category is organizer and hides the
                    // star for this list.
                    queryProvider.query = EntityColumns.CATEGORY + " is not 'organizer'";
                    isStarInListEnabled = false;
                }
                // Section values are raw category keys, so each one is passed through
                // LocalizationManager before the base conversion formats it as a header.
                adapter = new CustomSimpleCursorAdapter(activity, defaultLayoutId, null, from, to){
                    @Override
                    public String convertSectionValue(String sectionValue) {
                        return super.convertSectionValue(LocalizationManager.getString(sectionValue));
                    }
                };
                break;
            case PRODUCT_CATEGORY:
                defaultLayoutId = R.styleable.MEGAppList_CategoryListLayout;
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY);
                from = new String[] { EntityColumns.PRODUCT_CATEGORY.ROW_TOP };
                to = new int[] { R.id.rowTitle };
                break;
            case PRODUCT:
                defaultLayoutId = R.styleable.MEGAppList_ProductListLayout;
                from = new String[] {EntityColumns.TITLE};
                to = new int[] { R.id.rowTitle };
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT);
                break;
            case PRODUCT_SPECIAL:
                defaultLayoutId = R.styleable.MEGAppList_ProductSpecialListLayout;
                from = new String[] {EntityColumns.TITLE};
                to = new int[] { R.id.rowTitle };
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_SPECIAL);
                break;
            case LISTS:
                defaultLayoutId = R.styleable.MEGAppList_BoothListLayout;
                from = new String[] {EntityColumns.TITLE};
                to = new int[] { R.id.rowTitle };
                break;
            case BOOTH:
                defaultLayoutId = R.styleable.MEGAppList_BoothListLayout;
                from = new String[] {EntityColumns.ROW_TOP};
                to = new int[] { R.id.rowTitle };

                // need to add some joins to this in order to get additional info for the list
                String boothTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
                String tracksTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);

                // add extra stuff for the track name and color
                queryProvider.projection = new String[] {
                        (boothTableName + ".*"),
                        (tracksTableName + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName"),
                        (tracksTableName + "." + EntityColumns.TRACK.COLOR + " as trackColor")
                };
                // The left join keeps booths that have no matching track; for those rows trackName
                // and trackColor come back null.
                queryProvider.join = "left join " + tracksTableName + " on " + tracksTableName + ".uuid = " + boothTableName + ".track_uuid";

                // Grouping on the booth UUID collapses the joined result to one row per booth.
                queryProvider.groupBy = boothTableName + "." + EntityColumns.UUID;
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH);
                break;
            case TRACK:
                defaultLayoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_TracksListLayout);
                from = new String[] {EntityColumns.TRACK.TITLE };
                to = new int[] { R.id.rowTitle };
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TRACK);
                // The projection is limited to the track table's own columns.
                queryProvider.projection = new String[] { (DatabaseEntityHelper.getTableName(queryProvider.entity) + ".*")};

                adapter = new CustomSimpleCursorAdapter(activity, defaultLayoutId, null, from, to) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        View colorView = view.findViewById(R.id.trackColor);
                        Cursor c = (Cursor)getItem(position);
                        if (c != null && !c.isClosed() && colorView != null) {
                            int trackColor = c.getInt(c.getColumnIndex(EntityColumns.TRACK.COLOR));
                            colorView.setBackgroundColor(trackColor);
                        }
                        return view;
                    }
                };
                break;
            case NODE:
                // The KM app builds its own adapter below, so it resolves the layout now.
                // Otherwise the raw index is resolved by the fallback after the switch.
                if (EventsManager.getInstance().isKMApp()) {
                    defaultLayoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_LocationItemListLayout);
                } else {
                    defaultLayoutId = R.styleable.MEGAppList_LocationItemListLayout;
                }
                from = new String[] {EntityColumns.NODE.LABEL};
                to = new int[] { R.id.rowTitle };
                queryProvider.entity = DatabaseEntityAliases.NODE;
                // Only nodes whose type is entrance are listed, ordered by label, and search uses
                // the single label column.
                queryProvider.query = EntityColumns.NODE.NODE_TYPE + "='entrance'";
                queryProvider.sortOrder = EntityColumns.LABEL + " ASC";
                queryProvider.filterColumn = EntityColumns.LABEL;

                isLocationListItem = true;
                if (EventsManager.getInstance().isKMApp()) {
                    // Because the query admits only entrance nodes, every row shares one section
                    // value. The override replaces that header with the localized entrances
                    // string.
                    adapter = new CustomSimpleCursorAdapter(activity, defaultLayoutId, null, from, to) {
                        @Override
                        public String convertSectionValue(String sectionValue) {
                            return (EventsManager.getInstance().isKMApp() ? LocalizationManager.getString("entrances") : super.convertSectionValue(sectionValue));
                        }
                    };
                    queryProvider.sectionColumnName = EntityColumns.NODE.NODE_TYPE;
                    adapter.setDisplaySection(true, queryProvider.sectionColumnName);
                }
                break;
            case SESSION:
                defaultLayoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_SessionListLayout);
                from = new String[] { EntityColumns.SESSION.ROW_TOP };
                to = new int[] { R.id.rowTitle };

                // need to add some joins to this in order to get additional info for the list
                String sessionTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION);
                String tracksTbaleName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);

                // add extra stuff for the track name and color
                queryProvider.projection = new String[] {
                        (sessionTableName + ".*"),
                        (tracksTbaleName + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName"),
                        (tracksTbaleName + "." + EntityColumns.TRACK.COLOR + " as trackColor")
                };
                queryProvider.join = "left join " + tracksTbaleName + " on " + tracksTbaleName + "." + EntityColumns.UUID + " = " + sessionTableName + "." + EntityColumns.TRACK_UUID;

                queryProvider.groupBy = sessionTableName + "." + EntityColumns.UUID;
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.SESSION);
                // Sessions are sectioned by their start time, so rows starting at the same moment
                // share a header.
                queryProvider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
                // Whether the star is shown comes from the event configuration instead of the
                // default.
                isStarInListEnabled = CurrentEventConfigurationProvider.isShowStarInListEnabled();
                adapter = new SessionCustomSimpleCursorAdapter(activity, defaultLayoutId, null, from, to);
                adapter.setDisplaySection(true, queryProvider.sectionColumnName);
                break;

            case BOOTH_LOCATION:
                // The row layout comes from the detail-view style's location item attribute rather
                // than from the list styles.
                defaultLayoutId = StylesAndThemesUtils.getStyleableResourceId(activity, R.styleable.MEGAppDetail, R.styleable.MEGAppDetail_detailViewLocationSectionItemLayout);
                from = new String[] { EntityColumns.LOCATION.ROW_TOP, EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER };
                to = new int[] { R.id.rowTitle, R.id.rowBottom };
                String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
                String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
                queryProvider.entity = entity;
                // Each booth-location row is joined to its location by UUID, so the row carries
                // the location's ROW_TOP and the booth number for the two text views.
                queryProvider.join = " join " + locationTable + " on " + boothLocationTable + "."+ EntityColumns.BOOTH_LOCATION.LOCATION + "=" + locationTable + "."
                        + EntityColumns.LOCATION.UUID;
                adapter = new CustomSimpleCursorAdapter(activity, defaultLayoutId, null, from, to){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Recycled rows keep the visibility set for an earlier position, so every
                        // branch below sets visibility explicitly either way.
                        View view = super.getView(position, convertView, parent);
                        View layout = view.findViewById(R.id.location_holder);
                        Cursor c = (Cursor) getItem(position);
                        if (c != null && !c.isClosed()) {
                            View rowBottom = layout.findViewById(R.id.rowBottom);
                            TextView rowTitle = (TextView)layout.findViewById(R.id.rowTitle);
                            // In the KM app the title shows location and booth number together,
                            // for example Hall 2 / A12, and the bottom row is hidden. The divider
                            // is hidden only on the first row, position 0.
                            if (EventsManager.getInstance().isKMApp()) {
                                // location and booth number are shown together in the title row
                                String kmRowTitle = c.getString(c.getColumnIndex(EntityColumns.ROW_TOP)) + " / "
                                        + c.getString(c.getColumnIndex(EntityColumns.BOOTH_NUMBER));
                                rowTitle.setText(kmRowTitle);
                                rowBottom.setVisibility(View.GONE);
                                if (position == 0  && view.findViewById(R.id.item_divider) != null) {
                                    view.findViewById(R.id.item_divider).setVisibility(View.GONE);
                                } else if (view.findViewById(R.id.item_divider) != null) {
                                    view.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Outside the KM app each text row is hidden when its column is
                                // empty and shown otherwise.
                                if (TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.ROW_TOP)))) {
                                    rowTitle.setVisibility(View.GONE);
                                } else {
                                    rowTitle.setVisibility(View.VISIBLE);
                                }
                                if (TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.BOOTH_NUMBER)))) {
                                    rowBottom.setVisibility(View.GONE);
                                } else {
                                    rowBottom.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        return view;
                    }
                };
                break;
            case SESSION_LOCATION:
                defaultLayoutId = StylesAndThemesUtils.getStyleableResourceId(activity, R.styleable.MEGAppDetail, R.styleable.MEGAppDetail_detailViewLocationSectionItemLayout);
                from = new String[] { EntityColumns.LOCATION.ROW_TOP };
                to = new int[] { R.id.rowTitle };
                locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
                String sessionTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION);
                // Sessions are joined to the location they point at, and only the location title
                // is mapped.
                queryProvider.join = " join " + sessionTable + " on " + sessionTable + "."+ EntityColumns.SESSION.LOCATION + "=" + locationTable + "."
                        + EntityColumns.LOCATION.UUID;
                queryProvider.entity = entity;
                adapter = new CustomSimpleCursorAdapter(activity, defaultLayoutId, null, from, to){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        View layout = view.findViewById(R.id.location_holder);
                        Cursor c = (Cursor) getItem(position);
                        // The else branch also covers a null or closed cursor, so in that case the
                        // title stays visible.
                        if (c != null && !c.isClosed() && TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.ROW_TOP)))) {
                            layout.findViewById(R.id.rowTitle).setVisibility(View.GONE);
                        } else {
                            layout.findViewById(R.id.rowTitle).setVisibility(View.VISIBLE);
                        }
                        // The KM app hides the divider on every row of this list.
                        if (EventsManager.getInstance().isKMApp() && view.findViewById(R.id.item_divider) != null) {
                            view.findViewById(R.id.item_divider).setVisibility(View.GONE);
                        }
                        // The bottom row is always hidden because this list maps no second column.
                        layout.findViewById(R.id.rowBottom).setVisibility(View.GONE);
                        
                        return view;
                    }
                };
                break;
            case EVENT_NEWS_ENCLOSURES:
                // Enclosures map no columns; getView fills the title, the icon and the format
                // itself.
                defaultLayoutId = R.layout.km_detail_view_document_list_item;
                from = new String[] {};
                to = new int[] {  };
                adapter = new CustomSimpleCursorAdapter(activity, R.layout.km_detail_view_document_list_item, null, from, to){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        Cursor c = (Cursor) getItem(position);
                        // The title and the format label are each the result of
                        // Utils.splitAndGetLast on the file URL or the file type, split on a
                        // slash.
                        String title = Utils.splitAndGetLast(c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL)), "/");
                        TextView titleView = (TextView)view.findViewById(R.id.value);
                        titleView.setText(title);
                        
                        ImageView iconView = (ImageView)view.findViewById(R.id.document_icon);
                        iconView.setImageResource(R.drawable.km_detail_view_document_download_icon);
                        // The download icon is tinted with the event's primary color.
                        iconView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

                        TextView formatView = (TextView)view.findViewById(R.id.file_format);
                        String fileType = Utils.splitAndGetLast(c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_TYPE)), "/");
                        formatView.setText(fileType);
                        
                        // As in the other detail lists, the divider is hidden only above the first
                        // row.
                        if (position == 0) {
                            view.findViewById(R.id.item_divider).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
                        }
                        return view;
                    }
                  };
                  // After the entity is recorded on the adapter, execution continues into default,
                  // which adds nothing more.
                  adapter.setDetailSectionEntity(entity);
            default:
                break;

        }
        // This fallback resolves the stored styleable index through the app list styles and builds
        // the plain adapter with the chosen mapping.
        if (adapter == null) {
            int listLayoutId = StylesAndThemesUtils.getAppListResourceId(activity, defaultLayoutId);
            adapter = new CustomSimpleCursorAdapter(activity, listLayoutId, null, from, to);
        }

        // These setters run for every adapter, including those built inside the switch, so each
        // case's flag choices take effect here.
        adapter.setIsDocument(isDocument);
        adapter.setStarInListEnabled(isStarInListEnabled);
        adapter.setIsLocationListItem(isLocationListItem);
        adapter.setQueryProvider(queryProvider);
        return adapter;
    }

    /**
     * Builds a spinner adapter over the given titles, bound to the spinner_text view in the
     * supplied layout.
     */
    public static MEGArrayAdapter getArrayAdapterForFilterTitle(Context currentActivity, int layout, String[] filterTitles) {

        MEGArrayAdapter mainFilterTitleAdapter = new MEGArrayAdapter(currentActivity, layout, R.id.spinner_text, filterTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The background and text colors are applied on every getView because convertView
                // may be a recycled row.
                view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

                ((TextView) view.findViewById(R.id.spinner_text)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                
                return view;
            }
        };

        return mainFilterTitleAdapter;
    }

    /**
     * Builds a document list for KM detail views, with a null cursor and a query provider for
     * documents in their configured sort order. The caller is expected to supply the cursor later.
     */
    public static CustomSimpleCursorAdapter getRelatedDocumentsKMAdapter(Context currentActivity) {

        String[] from = new String[] { EntityColumns.DOCUMENT.ROW_TOP };
        int[] to = new int[] { R.id.rowTitle };
        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityAliases.DOCUMENT;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
        CustomSimpleCursorAdapter documentAdapter = new CustomSimpleCursorAdapter(currentActivity,
                R.layout.km_detail_view_document_list_item, null, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Cursor c = (Cursor) getItem(position);
                // The title and format are read straight from the TITLE and FILETYPE columns,
                // unlike the enclosure list, which derives them from slash-separated values.
                String title = c.getString(c.getColumnIndex(EntityColumns.TITLE));
                TextView titleView = (TextView) view.findViewById(R.id.value);
                titleView.setText(title);

                ImageView iconView = (ImageView) view.findViewById(R.id.document_icon);
                iconView.setImageResource(R.drawable.km_detail_view_document_download_icon);
                iconView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

                TextView formatView = (TextView) view.findViewById(R.id.file_format);
                String fileType = c.getString(c.getColumnIndex(EntityColumns.FILETYPE));
                formatView.setText(fileType);

                // The divider is hidden only on the first row.
                if (position == 0) {
                    view.findViewById(R.id.item_divider).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
                }
                return view;
            }
        };
        documentAdapter.setQueryProvider(queryProvider);
        return documentAdapter;
    }
    
    public static CustomSimpleCursorAdapter getLocationDialogueAdapter(Context context, ListQueryProvider queryProvider) {
        // Unlike the other factories, this one runs the caller's query immediately and hands the
        // resulting cursor to the adapter at construction.
        Cursor locationsCursor = DBQueriesProvider.getQueryForListQueryProvider(context, queryProvider, null, null).toCursor(context);
        CustomSimpleCursorAdapter adapter = new CustomSimpleCursorAdapter(context, R.layout.list_item_common, locationsCursor, new String[] {EntityColumns.ROW_TOP}, new int[] {R.id.rowTitle}){

            // The title is always location plus booth number, for example Hall 2 / A12, and is
            // forced visible in case a recycled row had hidden it.
            private void setTitle(int position, View view) {
                Cursor cursor = (Cursor)getItem(position);
                TextView rowTitle = (TextView)view.findViewById(R.id.rowTitle);
                String rowTitleText = cursor.getString(cursor.getColumnIndex(EntityColumns.ROW_TOP))
                        + " / " + cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_NUMBER));
                rowTitle.setText(rowTitleText);
                rowTitle.setVisibility(View.VISIBLE);
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                setTitle(position, view);
                return view;
            }
            
        };
        adapter.setQueryProvider(queryProvider);
        adapter.setIsLocationListItem(true);
        // The picker marks its rows as location items and hides the star.
        adapter.setStarInListEnabled(false);
        return adapter;
    }

    /**
     * Reuses the BOOTH setup for the layout, column mapping and track join, then replaces its
     * query provider with the caller's and binds the caller's cursor. The flags are set afterwards
     * so they override BOOTH's defaults, which turns the star off.
     */
    public static CustomSimpleCursorAdapter getBoothsDialogueAdapter(Context context, ListQueryProvider queryProvider, Cursor boothsCursor) {

        CustomSimpleCursorAdapter adapter = adapterForId((FragmentActivity)context, DatabaseEntityAliases.BOOTH);
        adapter.setQueryProvider(queryProvider);
        adapter.changeCursor(boothsCursor);
        adapter.setIsLocationListItem(false);
        adapter.setStarInListEnabled(false);
        return adapter;
    }
    
    /**
     * Joins the parts with a slash only when both are non-empty. For example, Hall 2 and A12 give
     * Hall 2 / A12; null and A12 give A12; Hall 2 and an empty booth number give Hall 2; and two
     * empty values give an empty string.
     */
    public static String getLocationString(String locationRowTop, String boothNumber) {
        StringBuilder sb = new StringBuilder();
        if (locationRowTop != null && !TextUtils.isEmpty(locationRowTop)) {
            sb.append(locationRowTop);
        }
        if (boothNumber != null && !TextUtils.isEmpty(boothNumber)) {
            if (!TextUtils.isEmpty(locationRowTop)) {
                sb.append(" / ").append(boothNumber);
            } else {
                sb.append(boothNumber);
            }
        }
        return sb.toString();
    }
}
