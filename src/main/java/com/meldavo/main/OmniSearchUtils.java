/*
 * Builds the set of per-entity cursor adapters that make up the omni-search results, and turns a
 * tap on one result into navigation. getOmniSearchAdaptersList creates the adapters in display
 * order, setting each one up through getCursorAdapterForEntity with a section title, an optional
 * SQL query, the columns that search text is matched against (from getFilterColumnsForEntity) and,
 * for sessions, a sort order. Event configuration flags decide which session groups are shown and
 * which documents query is used. handleSearchOnClick later takes a group and child position from a
 * SearchAdapter and finds that group's adapter and cursor row. It then downloads a document, opens
 * a brand, or builds a meglink whose query carries the search terms.
 */
package com.meldavo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.BRAND;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
import static com.meldavo.database.generated.EntityColumns.BRANDS;
import static com.meldavo.database.generated.EntityColumns.COMPANY;
import static com.meldavo.database.generated.EntityColumns.DESCRIPTION;
import static com.meldavo.database.generated.EntityColumns.EXHIBITOR;
import static com.meldavo.database.generated.EntityColumns.FIRST_LETTER;
import static com.meldavo.database.generated.EntityColumns.FIRST_PRODUCT_CATEGORY;
import static com.meldavo.database.generated.EntityColumns.FULL_NAME;
import static com.meldavo.database.generated.EntityColumns.LOCATION_TITLE;
import static com.meldavo.database.generated.EntityColumns.NAME;
import static com.meldavo.database.generated.EntityColumns.PEOPLE_TITLES;
import static com.meldavo.database.generated.EntityColumns.POSITION;
import static com.meldavo.database.generated.EntityColumns.PRODUCTCATEGORIES;
import static com.meldavo.database.generated.EntityColumns.ROW_BOTTOM;
import static com.meldavo.database.generated.EntityColumns.ROW_TOP;
import static com.meldavo.database.generated.EntityColumns.SESSION_TYPE;
import static com.meldavo.database.generated.EntityColumns.TITLE;
import static com.meldavo.database.generated.EntityColumns.TRACK_TITLE;
import static com.meldavo.database.generated.EntityColumns.TYPE;
import static com.meldavo.database.generated.EntityColumns.UUID;

/**
 * Holds only static helpers and no state, so every call reads the current event configuration
 * again.
 */
public class OmniSearchUtils {


    /**
     * The list order is the order of the result groups. It always has exhibitors, categories,
     * products, the session groups, persons and brands. Documents are added too, except when a
     * documents password is on, not yet validated, and documentsQuery returns an empty string. The
     * list holds 7 to 10 adapters.
     */
    public static ArrayList<CustomSimpleCursorAdapter> getOmniSearchAdaptersList(Context context) {
        //Add any other entity if needed for search and displaying result
        ArrayList<CustomSimpleCursorAdapter> searchResultOrder = new ArrayList<>();
        searchResultOrder.add(OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_exhibitors", null, OmniSearchUtils.getFilterColumnsForEntity(BOOTH), BOOTH));
        searchResultOrder.add(OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_categories", null, OmniSearchUtils.getFilterColumnsForEntity(PRODUCT_CATEGORY), PRODUCT_CATEGORY));
        searchResultOrder.add(OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_products", null, OmniSearchUtils.getFilterColumnsForEntity(PRODUCT), PRODUCT));

        // With separate sessions and subsessions there are four session groups: sessions,
        // subsessions, preview sessions and preview subsessions. Otherwise there are two: all
        // preview sessions first, then all sessions.
        if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
            CustomSimpleCursorAdapter adapter = OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_sessions", DBQueriesProvider.getSessionsQuery(), OmniSearchUtils.getFilterColumnsForEntity(SESSION), SESSION);
            adapter.setIsInDetailView(true);
            searchResultOrder.add(adapter);

            adapter = OmniSearchUtils.getCursorAdapterForEntity(context, "subsessions", DBQueriesProvider.getSubSessionsQuery(), OmniSearchUtils.getFilterColumnsForEntity(SESSION), SESSION);
            adapter.setIsInDetailView(true);
            adapter.setIsSubSession(true);
            searchResultOrder.add(adapter);

            adapter = OmniSearchUtils.getCursorAdapterForEntity(context, "session_preview_label", DBQueriesProvider.getPreviewSessionsQuery(null), OmniSearchUtils.getFilterColumnsForEntity(SESSION), SESSION);
            // Preview groups turn section display off through setDisplaySection(false, null).
            adapter.setDisplaySection(false, null);
            searchResultOrder.add(adapter);

            adapter = OmniSearchUtils.getCursorAdapterForEntity(context, "subsession_preview_label", DBQueriesProvider.getSubPreviewSessionsQuery(null), OmniSearchUtils.getFilterColumnsForEntity(SESSION), SESSION);
            adapter.setDisplaySection(false, null);
            adapter.setIsSubSession(true);
            searchResultOrder.add(adapter);

        } else {
            // Both queries come from the "All" variants, so sessions and subsessions are not split
            // here.
            CustomSimpleCursorAdapter adapter = OmniSearchUtils.getCursorAdapterForEntity(context, "session_preview_label", DBQueriesProvider.getAllPreviewSessionsQuery(null), OmniSearchUtils.getFilterColumnsForEntity(SESSION), SESSION);
            adapter.setDisplaySection(false, null);
            adapter.setIsInDetailView(true);
            searchResultOrder.add(adapter);

            adapter = OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_sessions", DBQueriesProvider.getAllSessionsQuery(), OmniSearchUtils.getFilterColumnsForEntity(SESSION), SESSION);
            adapter.setIsInDetailView(true);
            searchResultOrder.add(adapter);

        }

        searchResultOrder.add(OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_meg_persons", null, OmniSearchUtils.getFilterColumnsForEntity(PERSON), PERSON));
        // Brands are the only entity given FIRST_LETTER as the filter column. Every other entity
        // gets ROW_TOP through the five-argument overload.
        searchResultOrder.add(OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_brands", null, OmniSearchUtils.getFilterColumnsForEntity(BRAND), BRAND, FIRST_LETTER));
        if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
            SharedPreferences sharedPreferences = EventsManager.getEventSharedPreferences(context);
            // The flag key is the DOCUMENT alias joined with "_authenticated" and read from the
            // event's shared preferences. A missing key counts as not validated.
            boolean isPasswordValidated = sharedPreferences.getBoolean(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT + "_authenticated", false);
            if (!isPasswordValidated) {
                // Before the password is validated, documents are searched with the query from
                // documentsQuery. An empty or null result leaves the documents group out
                // altogether.
                String query = DBQueriesProvider.documentsQuery(context);
                if (!TextUtils.isEmpty(query)) {
                    searchResultOrder.add(OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_documents", query, OmniSearchUtils.getFilterColumnsForEntity(DOCUMENT), DOCUMENT));
                }
            } else {
                // A null query keeps whatever query the adapter from AdapterFactory already has.
                searchResultOrder.add(OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_documents", null, OmniSearchUtils.getFilterColumnsForEntity(DOCUMENT), DOCUMENT));
            }
        } else {
            searchResultOrder.add(OmniSearchUtils.getCursorAdapterForEntity(context, "menu_section_your_event_documents", null, OmniSearchUtils.getFilterColumnsForEntity(DOCUMENT), DOCUMENT));
        }
        return searchResultOrder;
    }

    /**
     * The array always starts with TITLE. DESCRIPTION follows only when description search is
     * enabled and the entity is one that entityHasDescriptionColumn accepts. Then come the
     * entity's extra columns. For example, DOCUMENT gives {TITLE, ROW_TOP, ROW_BOTTOM}, and
     * PRODUCT_CATEGORY never gets DESCRIPTION.
     */
    public static String[] getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        List<String> filterColumnsList = new ArrayList<>();
        filterColumnsList.add(TITLE);

        if (CurrentEventConfigurationProvider.isSearchInDescriptionsEnabled() && entityHasDescriptionColumn(alias)) {
            filterColumnsList.add(DESCRIPTION);
        }

        filterColumnsList.addAll(OmniSearchUtils.getExtraSearchFiltersForEntity(alias));

        String[] filterColumns = new String[filterColumnsList.size()];
        filterColumnsList.toArray(filterColumns);
        return filterColumns;
    }

    /**
     * Returns a new list of extra searchable columns for each alias. A null alias, or one with no
     * case below, gives an empty list, so only TITLE (and maybe DESCRIPTION) is searched.
     */
    private static ArrayList<String> getExtraSearchFiltersForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        ArrayList<String> filterColumnsList = new ArrayList<>();

        if (alias == null) {
            return filterColumnsList;
        }

        switch (alias) {
            case SESSION:
                filterColumnsList.add(ROW_TOP);
                filterColumnsList.add(ROW_BOTTOM);
                filterColumnsList.add(PEOPLE_TITLES);
                filterColumnsList.add(LOCATION_TITLE);
                filterColumnsList.add(TYPE);
                filterColumnsList.add(SESSION_TYPE);
                filterColumnsList.add(TRACK_TITLE);
                filterColumnsList.add(EXHIBITOR);
                break;
            case PERSON:
            case PEOPLE:
            case RELATED_MODERATORS:
            case MODERATOR:
                filterColumnsList.add(POSITION);
                filterColumnsList.add(COMPANY);
                filterColumnsList.add(FULL_NAME);
                filterColumnsList.add(ROW_TOP);
                filterColumnsList.add(ROW_BOTTOM);

                filterColumnsList.add(EXHIBITOR);

                break;
            case BOOTH:
            case TOP_SPONSOR:
                filterColumnsList.add(ROW_TOP);
                filterColumnsList.add(ROW_BOTTOM);
                filterColumnsList.add(BRANDS);
                filterColumnsList.add(TRACK_TITLE);
                filterColumnsList.add(TYPE);
                filterColumnsList.add(LOCATION_TITLE);
                filterColumnsList.add(PEOPLE_TITLES);
                filterColumnsList.add(PRODUCTCATEGORIES);
                filterColumnsList.add(FIRST_PRODUCT_CATEGORY);
                break;
            case PRODUCT_CATEGORY:
                filterColumnsList.add(ROW_TOP);
                filterColumnsList.add(ROW_BOTTOM);
                filterColumnsList.add(EXHIBITOR);
                break;
            // Because this case falls through into DOCUMENT, BRAND ends up with EXHIBITOR, NAME,
            // LOCATION_TITLE, ROW_TOP and ROW_BOTTOM. Adding a break here would drop its row
            // columns.
            case BRAND:
                filterColumnsList.add(EXHIBITOR);
                filterColumnsList.add(NAME);
                filterColumnsList.add(LOCATION_TITLE);
                // brands also get the row columns below
            case DOCUMENT:
                filterColumnsList.add(ROW_TOP);
                filterColumnsList.add(ROW_BOTTOM);
                break;

            case PRODUCT_SPECIAL:
            case PRODUCT:
                filterColumnsList.add(LOCATION_TITLE);
                filterColumnsList.add(EXHIBITOR);
                filterColumnsList.add(ROW_TOP);
                filterColumnsList.add(ROW_BOTTOM);
                filterColumnsList.add(PRODUCTCATEGORIES);

                break;
        }

        return filterColumnsList;
    }

    /**
     * Returns true only for the session, person-like, booth, sponsor and product aliases listed.
     * It returns false for null and for every other alias, such as BRAND, DOCUMENT and
     * PRODUCT_CATEGORY.
     */
    private static boolean entityHasDescriptionColumn(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        boolean hasDescriptionColumn = false;
        if (alias == null) {
            return hasDescriptionColumn;
        }

        switch (alias) {
            case SESSION:
            case PERSON:
            case PEOPLE:
            case RELATED_MODERATORS:
            case MODERATOR:
            case BOOTH:
            case TOP_SPONSOR:
            case PRODUCT_SPECIAL:
            case PRODUCT:
                hasDescriptionColumn = true;
                break;
        }

        return hasDescriptionColumn;
    }

    /**
     * Uses ROW_TOP as the default filter column.
     */
    private static CustomSimpleCursorAdapter getCursorAdapterForEntity(Context context, String title, String query, String[] filterColumns, DatabaseEntityHelper.DatabaseEntityAliases entity) {
        return getCursorAdapterForEntity(context, title, query, filterColumns, entity, ROW_TOP);
    }

    /**
     * The context is cast to FragmentActivity, so any other Context type throws
     * ClassCastException. The title is used both as the section heading and as the query
     * provider's entityTitle.
     */
    private static CustomSimpleCursorAdapter getCursorAdapterForEntity(Context context, String title, String query, String[] filterColumns, DatabaseEntityHelper.DatabaseEntityAliases entity, String filterColumn) {
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId((FragmentActivity) context, entity);
        adapter.setDetailSectionTitle(title);
        adapter.getQueryProvider().entityTitle = title;
        // A null query or null filterColumns leaves the values set by AdapterFactory as they are,
        // so callers pass null to keep the entity's default query.
        if (query != null) {
            adapter.getQueryProvider().query = query;
        }
        adapter.getQueryProvider().filterColumn = filterColumn;
        adapter.getQueryProvider().entity = entity;
        if (filterColumns != null) {
            adapter.getQueryProvider().filterColumns = filterColumns;
        }

        // Session entities always get the default session sort, whatever sort the factory set.
        if (DatabaseUtils.isSessionEntity(entity)) {
            adapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getDefaultSessionSort();
        }
        return adapter;
    }

    /**
     * Returns false when the search adapter, the group's adapter or the row cursor is null, and
     * true once a navigation action has been started. Context must be a FragmentActivity because
     * every branch casts it.
     */
    public static boolean handleSearchOnClick(Context context, SearchAdapter searchListAdapter, String[] searchQuery, int groupPosition, int childPosition) {
        if (searchListAdapter == null) {
            return false;
        }
        CustomSimpleCursorAdapter cursorAdapter = searchListAdapter.getGroupAdapter(groupPosition);
        if (cursorAdapter == null) {
            return false;
        }
        DatabaseEntityHelper.DatabaseEntityAliases entity = cursorAdapter.getQueryProvider().entity;

        // The row cursor returned for childPosition is used to read the UUID before the branch on
        // entity type.
        Cursor cursor = (Cursor) cursorAdapter.getItem(childPosition);
        if (cursor == null) {
            return false;
        }
        String uuid = cursor.getString(cursor.getColumnIndex(UUID));

        // Entities are matched by enum name, ignoring case. DOCUMENT and BRAND get their own
        // handlers, and every other entity is opened through a meglink.
        if (entity != null && entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())) {
            Cursor documentCursor = (Cursor) cursorAdapter.getItem(childPosition);
            String localDoc = documentCursor.getString(documentCursor.getColumnIndex(UUID));

            FragmentUtils.downloadDocumentFromUuid((FragmentActivity) context, localDoc);

        } else if (entity != null && entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name())) {
            Cursor brandCursor = (Cursor) cursorAdapter.getItem(childPosition);
            if (brandCursor != null) {
                String brandUUID = brandCursor.getString(brandCursor.getColumnIndex(UUID));

                FragmentUtils.handleBrandsListClickListener(context, brandUUID);
            }

        } else {
            // The filter is appended to a new ListQueryProvider built from the adapter's provider.
            // Reassigning this new object's query field leaves the adapter's own provider field
            // unchanged.
            ListQueryProvider queryProvider = new ListQueryProvider(cursorAdapter.getQueryProvider());
            if (searchQuery != null) {

                // An empty existing query is joined with " and ". A null or empty one is reset to
                // "", so the += below does not produce a string starting with "null".
                if (!TextUtils.isEmpty(queryProvider.query)) {
                    queryProvider.query += " and ";
                } else {
                    queryProvider.query = "";
                }
                // Each search term must hold its own operator, because only ROW_TOP is put before
                // it. For example, terms {" like 'a%'", " like 'b%'"} give "(" + ROW_TOP + " like
                // 'a%' or " + ROW_TOP + " like 'b%')".
                queryProvider.query += "(" + ROW_TOP + TextUtils.join(" or " + ROW_TOP, searchQuery) + ")";

            }
            String meglink = "meglink://" + entity.name() + "/" + uuid;
            FragmentLauncher.handleMeglink((FragmentActivity) context, null, meglink, childPosition, queryProvider);
        }

        return true;
    }
}
