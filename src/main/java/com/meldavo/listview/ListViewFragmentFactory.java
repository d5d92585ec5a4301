/*
 * Builds the fragments behind the app's list screens for entities such as sessions, exhibitors,
 * documents, products, people, brands, lists, categories, news, maps and locations. There are two
 * entry points. getListViewFragment serves general browsing and getFavoritesListFragment serves a
 * user's favorites; each switches on an entity alias and hands off to a private builder. Most
 * builders create a fragment, set up its banners and take one or more cursor adapters from
 * AdapterFactory. They then write the query, sort order, section column and filter column into
 * each adapter's ListQueryProvider and add the adapters in the order their sections should appear.
 * Both entry points can return null, either when no case matches the alias or when
 * password-protected documents are still locked.
 */
package com.meldavo.listview;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.BoothLocationAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.ViewLayoutAsSection;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoriteEntity;
import com.meldavo.favorites.FavoriteEntityListViewFragment;
import com.meldavo.favorites.FavoriteEntityUtils;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.favorites.FavoritesUtils;
import com.meldavo.favorites.SessionFavoriteListViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.utils.MeglinkUtils;

import java.util.List;

/**
 * Only static methods and no fields, so no state is kept between calls and the builders can be
 * called in any order.
 */
public class ListViewFragmentFactory {

    /**
     * Picks the favorites builder from the entity's own alias, while databaseEntityAliases, the
     * list type such as NOTES_ONLY, shapes the base query and the empty-list text. Afterwards it
     * applies the shared favorites setup: entity and list type, empty text, and for sessions,
     * booths and products a filter-type dropdown. It returns null for aliases without a case, or
     * when documents are locked and no document query is available.
     */
    public static BaseFragment getFavoritesListFragment(FragmentActivity activity, FavoriteEntity entity,
                                                        String meglink, FavoritesFilterItem.FavoritesFilterType filterType, DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAliases) {
        // This alias selects the builder; the separate databaseEntityAliases argument is only used
        // for the query, the list type and the empty text.
        DatabaseEntityHelper.DatabaseEntityAliases entityAlias = entity.getDatabaseEntityAlias();
        LoggingUtils.logViewInGA("List view (" + entityAlias.toString() + ")");
        // This stays false on every path. The document builder also skips its recommended section
        // whenever isFavoritesList is true, so favorites never show recommendations.
        boolean showRecommendations = false;
        boolean showFavoritesTypeList = false;
        // The favorites query depends on both aliases. Only the locked-documents branch narrows it
        // further before a builder sees it.
        String baseQuery = FavoriteEntityUtils.getFavoriteListQuery(activity, entity.getDatabaseEntityAlias(),
                databaseEntityAliases);

        BaseFragment listViewFragment = null;

        // Any alias not listed here leaves listViewFragment null, and that null is returned
        // unchanged.
        switch (entityAlias) {
            case SESSION:
                listViewFragment = getFavoritedSessionsListFragment(activity, baseQuery, meglink,
                        filterType, entityAlias, databaseEntityAliases);
                // Only the session, booth and product branches turn this on, so only those lists
                // can get the filter-type dropdown below.
                showFavoritesTypeList = true;
                break;

            case BOOTH:
                listViewFragment = getFavoritedExhibitorsListFragment(activity, baseQuery, meglink,
                        filterType, entityAlias);
                showFavoritesTypeList = true;
                break;

            case DOCUMENT:
                // When document passwords are enabled, an authenticated user sees all favorited
                // documents. Otherwise the list is narrowed to what
                // DBQueriesProvider.documentsQuery allows.
                if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
                    // The flag key is the alias's string form followed by "_authenticated" in the
                    // event's shared preferences. A missing key counts as not authenticated.
                    if (EventsManager.getEventSharedPreferences(activity).getBoolean(entityAlias + "_authenticated", false)) {
                        listViewFragment = getDocumentsListFragment(activity, baseQuery, showRecommendations, meglink, true);
                    } else {
                        // For example, base "a" and documents query "b" become "(a) and b". If the
                        // documents query is empty, no fragment is built and the method returns
                        // null.
                        String favDocuments = DBQueriesProvider.documentsQuery(activity);
                        if (!TextUtils.isEmpty(favDocuments)) {
                            baseQuery = "(" + baseQuery + ") and " + favDocuments;
                            listViewFragment = getDocumentsListFragment(activity, baseQuery, showRecommendations, meglink, true);
                        }
                    }
                } else {
                    listViewFragment = getDocumentsListFragment(activity, baseQuery, showRecommendations, meglink, true);
                }
                break;

            case PRODUCT:
                listViewFragment = getFavoritedProductsListFragment(activity, baseQuery, meglink, filterType,
                        entityAlias);
                showFavoritesTypeList = true;
                break;
            case PERSON:
                listViewFragment = getPeopleListFragment(activity, baseQuery, meglink, true);
                break;
            case ATTENDEES:
                listViewFragment = getAttendeesListFragment(baseQuery);
                break;
            case BRAND:
                listViewFragment = getBrandsListFragment(activity, baseQuery, meglink, true);
                break;
        }
        // Session favorites already got their entity and list type inside their own builder, so
        // this covers the favorites fragments built by the other builders.
        if (listViewFragment instanceof FavoriteEntityListViewFragment) {
            ((FavoriteEntityListViewFragment) listViewFragment).setEntity(entityAlias);
            ((FavoriteEntityListViewFragment) listViewFragment).setFavoriteListType(databaseEntityAliases);
        }
        if (listViewFragment instanceof FavoriteEntityListViewFragment
                || listViewFragment instanceof SessionFavoriteListViewFragment) {
            // Comparing by name means databaseEntityAliases must be non-null whenever a favorites
            // fragment was built, or name() fails. NOTES_ONLY shows the notes empty text and every
            // other list type shows the plan empty text.
            if (databaseEntityAliases.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY.name())) {
                listViewFragment.setEmptyListText(LocalizationManager.getString("empty_notes_text"));
            } else {
                listViewFragment.setEmptyListText(LocalizationManager.getString("empty_myPlan_text"));
            }
            if (showFavoritesTypeList) {
                List<FavoritesFilterItem> filterItems = FavoritesUtils.getFavoritesFilterListForEntity(
                        activity, entityAlias);
                // With no filter items the fragment gets no filter adapter at all, rather than an
                // empty one.
                if (filterItems.size() > 0) {
                    // The setter is called through each concrete fragment type in turn, so a
                    // fragment of neither type gets no dropdown.
                    if (listViewFragment instanceof FavoriteEntityListViewFragment) {
                        ((FavoriteEntityListViewFragment) listViewFragment).setFavoritesFilterAdapter(
                                FavoritesUtils.getFavoriteTypesAdapterForEntity(activity, filterItems));
                    } else if (listViewFragment instanceof SessionFavoriteListViewFragment) {
                        ((SessionFavoriteListViewFragment) listViewFragment).setFavoritesFilterAdapter(
                                FavoritesUtils.getFavoriteTypesAdapterForEntity(activity, filterItems));
                    }
                }
            }
        }
        return listViewFragment;
    }

    /**
     * Builds the general, non-favorites list for an alias and sets its title. The title comes from
     * localized strings or, for flexible lists, from the database. Most entity titles are set only
     * when the meglink exists and does not contain "lists". Locked documents open an
     * authentication dialog and return null. Aliases with no case also return null.
     */
    public static BaseFragment getListViewFragment(FragmentActivity activity,
                                                   DatabaseEntityHelper.DatabaseEntityAliases entityAlias, String baseQuery,
                                                   boolean showRecommendations, String meglink) {
        // The screen view is logged before any fragment is built, so it is logged even when null
        // is returned.
        LoggingUtils.logViewInGA("List view (" + entityAlias.toString() + ")");
        BaseFragment listViewFragment = null;
        // Cases that do not assign a title leave it null, and the non-null fragment then gets
        // setTitle(null).
        String viewTitle = null;
        switch (entityAlias) {
            case SESSION:
                listViewFragment = getAllDaySessionsListFragment(meglink, baseQuery);
                // A meglink containing "lists", for example one opened from a flexible list,
                // leaves the title null. This guard is repeated for each entity type below.
                if (meglink != null && !meglink.contains("lists"))
                    viewTitle = LocalizationManager.getString("menu_section_your_event_sessions");
                break;
            case BOOTH:
                listViewFragment = getExhibitorsListFragment(activity, baseQuery, showRecommendations, meglink);
                if (meglink != null && !meglink.contains("lists"))
                    viewTitle = LocalizationManager.getString("menu_section_your_event_exhibitors");
                break;
            case DOCUMENT:
                if (meglink != null && !meglink.contains("lists"))
                    viewTitle = LocalizationManager.getString("menu_section_your_event_documents");
                // Unlike the favorites path, a locked document list here builds no fragment and
                // shows the authentication dialog instead. The method then returns null and no
                // title is set.
                if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
                    if (EventsManager.getEventSharedPreferences(activity).getBoolean(entityAlias + "_authenticated", false)) {
                        listViewFragment = getDocumentsListFragment(activity, baseQuery, showRecommendations, meglink, false);
                    } else {
                        // The dialog receives the alias, query and meglink.
                        MegDialogManager.showDocumentsAuthenticationDialog(activity, entityAlias, baseQuery, meglink);
                    }
                } else {
                    listViewFragment = getDocumentsListFragment(activity, baseQuery, showRecommendations, meglink, false);
                }
                break;
            case PRODUCT:
                listViewFragment = getProductsListFragment(activity, baseQuery, showRecommendations, meglink);
                if (meglink != null && !meglink.contains("lists"))
                    viewTitle = LocalizationManager.getString("menu_section_your_event_products");
                break;
            case PERSON:
            // PERSON and PEOPLE share one builder and one title.
            case PEOPLE:
                listViewFragment = getPeopleListFragment(activity, baseQuery, meglink, false);
                if (meglink != null && !meglink.contains("lists"))
                    viewTitle = LocalizationManager.getString("menu_section_meg_persons");
                break;
            case BRAND:
                listViewFragment = getBrandsListFragment(activity, baseQuery, meglink, false);
                if (meglink != null && !meglink.contains("lists"))
                    viewTitle = LocalizationManager.getString("menu_section_your_event_brands");
                break;
            // Top sponsors reuse the exhibitor builder and booth adapters with the same query
            // shape; only the title differs.
            case TOP_SPONSOR:
                listViewFragment = getExhibitorsListFragment(activity, baseQuery, showRecommendations, meglink);
                if (meglink != null && !meglink.contains("lists"))
                    viewTitle = LocalizationManager.getString("menu_section_your_event_top_sponsors");
                break;
            case LISTS:
                listViewFragment = getFlexibleListsListFragment(activity, baseQuery, meglink);
                // viewTitle is still null at this point, so the title is always read from the
                // database using the uuid taken from the meglink.
                if (TextUtils.isEmpty(viewTitle)) {
                    String listUuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
                    viewTitle = DatabaseUtils.getMenuItemTitleFromDatabase(activity, listUuid, entityAlias);
                }
                break;
            case PRODUCT_CATEGORY:
                // Categories, news, maps and locations always set their title, whatever the
                // meglink holds.
                listViewFragment = getProductCategoriesListFragment(activity, baseQuery, meglink);
                viewTitle = LocalizationManager.getString("menu_section_your_event_categories");
                break;
            case EVENT_NEWS:
                listViewFragment = getEventNewsListFragment(activity, meglink);
                viewTitle = LocalizationManager.getString("menu_section_notifications_eventnews");
                break;
            case MAP:
                // The map fragment is created bare, with no query or adapters from this factory.
                listViewFragment = new MapParentViewFragment();
                viewTitle = LocalizationManager.getString("menu_section_your_event_maps");
                break;
            case SPEAKER:
                listViewFragment = getPeopleListFragment(activity, baseQuery, meglink, false);
                if (meglink != null && !meglink.contains("lists"))
                    viewTitle = LocalizationManager.getString("menu_section_your_event_speakers");
                break;
            case LOCATION:
                // For locations the base query is passed as the booth uuid. There is no navigation
                // meglink, and toolbar search is enabled.
                listViewFragment = ListViewFragmentFactory.getLocationsListFragment(activity, baseQuery, meglink, null, true);
                viewTitle = LocalizationManager.getString("multiple_locations");
                break;
        }
        // Only ListViewFragment instances get the entity here. The sessions and map fragments
        // built above are set up without it from this factory.
        if (listViewFragment instanceof ListViewFragment) {
            ((ListViewFragment) listViewFragment).setEntity(entityAlias);
        }
        // The guard covers the null results from locked documents and unmatched aliases.
        if (listViewFragment != null) {
            listViewFragment.setTitle(viewTitle);
        }
        return listViewFragment;
    }

    /**
     * One adapter sectioned by first letter over the given query. No sort order is written, so the
     * adapter keeps whatever its provider already holds.
     */
    private static BaseFragment getBrandsListFragment(FragmentActivity activity, String baseQuery,
                                                      String meglink, boolean isFavoritesList) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        // The plain instance created just above is replaced, so favorites get a
        // FavoriteEntityListViewFragment while the rest of the setup stays identical.
        if (isFavoritesList) {
            listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        }
        ListViewFragmentUtils.setupBanners(listViewFragment, DatabaseEntityHelper.DatabaseEntityAliases.BRAND);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.BRAND);
        ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        queryProvider.query = baseQuery;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * News gets no banners and no query from this factory; the adapter's provider is used as
     * AdapterFactory returns it.
     */
    private static ListViewFragment getEventNewsListFragment(FragmentActivity activity, String meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * When recommendations are on, this builds two sections: first a recommended-only adapter,
     * then the full list sectioned by first letter. A bottom banner ad section can be added last.
     */
    private static ListViewFragment getExhibitorsListFragment(FragmentActivity activity, String baseQuery,
                                                              boolean showRecommendations, String meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        ListViewFragmentUtils.setupBanners(listViewFragment, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        if (showRecommendations) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                    DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
            ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
            // For example, with base "x=1" the query becomes the recommended column "=1 and  x=1";
            // with an empty base it is only the recommended test.
            StringBuilder query = new StringBuilder(EntityColumns.SESSION.RECOMMENDED);
            query.append("=1");
            if (!TextUtils.isEmpty(baseQuery)) {
                query.append(" and  ").append(baseQuery);
            }
            queryProvider.query = query.toString();
            // The recommended section is sorted by the entity's recommended sort order rather than
            // the default one.
            queryProvider.sectionColumnName = EntityColumns.BOOTH.RECOMMENDED;
            queryProvider.sortOrder = DatabaseEntityHelper.getRecommendedSortOrder(
                    DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
            cursorAdapter.setDisplaySection(true, EntityColumns.BOOTH.RECOMMENDED);
            listViewFragment.addAdapter(cursorAdapter);
        }
        // This second adapter is not filtered by recommendation, so recommended booths appear both
        // in their own section and in the alphabetical list.
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        queryProvider.query = baseQuery;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(cursorAdapter);
        // The banner section is added after both data adapters, so it sits below them.
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            listViewFragment.addBannerAdapter(ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout, null));
        }
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Favorited exhibitors in one adapter, with sections, sort order and filter column all
     * following the chosen favorites filter type.
     */
    private static ListViewFragment getFavoritedExhibitorsListFragment(FragmentActivity activity,
                                                                       String baseQuery, String meglink, FavoritesFilterItem.FavoritesFilterType filterType,
                                                                       DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        FavoriteEntityListViewFragment listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        ListViewFragmentUtils.setupBanners(listViewFragment, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        cursorAdapter.setIsFavoritesList(true);
        // The same column from the filter type is used for the displayed section, the provider's
        // section column and its filter column, so these three always agree.
        cursorAdapter.setDisplaySection(true, FavoritesUtils.getSectionColumnFromFavoriteFilterType(
                entityAlias, filterType));
        ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        queryProvider.query = baseQuery;
        queryProvider.sectionColumnName = FavoritesUtils.getSectionColumnFromFavoriteFilterType(
                entityAlias, filterType);
        queryProvider.sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, filterType);
        queryProvider.filterColumn = FavoritesUtils.getSectionColumnFromFavoriteFilterType(
                entityAlias, filterType);
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Flexible lists set only the query; the section, sort and filter settings are left as the
     * adapter provides them.
     */
    private static ListViewFragment getFlexibleListsListFragment(FragmentActivity activity,
                                                                 String baseQuery, String meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        ListViewFragmentUtils.setupBanners(listViewFragment, DatabaseEntityHelper.DatabaseEntityAliases.LISTS);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.LISTS);
        ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        queryProvider.query = baseQuery;
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Categories set an explicit sort order and section by first letter, both in the provider and
     * in the adapter display.
     */
    private static ListViewFragment getProductCategoriesListFragment(FragmentActivity activity,
                                                                     String baseQuery, String meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        ListViewFragmentUtils.setupBanners(listViewFragment,
                DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        queryProvider.query = baseQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(
                DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        queryProvider.sectionColumnName = EntityColumns.FIRST_LETTER;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Documents follow the same pattern as exhibitors, but recommendations are skipped for
     * favorites, and the main adapter gets an explicit sort order and entity.
     */
    private static ListViewFragment getDocumentsListFragment(FragmentActivity activity, String baseQuery,
                                                             boolean showRecommendations, String meglink, boolean isFavoritesList) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        // As with brands and people, the plain fragment is swapped for the favorites type before
        // any adapters are added.
        if (isFavoritesList) {
            listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        }
        ListViewFragmentUtils.setupBanners(listViewFragment, DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
        // Both flags are checked, so a favorites list never gets the recommended section even if
        // showRecommendations is passed as true.
        if (showRecommendations && !isFavoritesList) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                    DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
            ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
            StringBuilder query = new StringBuilder(EntityColumns.SESSION.RECOMMENDED);
            query.append("=1");
            if (!TextUtils.isEmpty(baseQuery)) {
                query.append(" and  ").append(baseQuery);
            }
            queryProvider.query = query.toString();
            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(
                    DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
            queryProvider.sectionColumnName = EntityColumns.RECOMMENDED;
            // This prepended adapter is sorted with the normal document order, not a recommended
            // order.
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            listViewFragment.addAdapter(cursorAdapter);
        }
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
        ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        queryProvider.query = baseQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(
                DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Favorited sessions. When filtering by date, preview-session adapters come before the session
     * adapters. When sessions and subsessions are kept separate, each group is split into a main
     * adapter and a subsession adapter. The number of adapters is therefore four with date filter
     * and separation, two with date filter only, and one otherwise.
     */
    private static BaseFragment getFavoritedSessionsListFragment(FragmentActivity activity,
                                                                 String baseQuery, String meglink, FavoritesFilterItem.FavoritesFilterType filterType,
                                                                 DatabaseEntityHelper.DatabaseEntityAliases entityAlias,
                                                                 DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAliases) {

        SessionFavoriteListViewFragment listViewFragment = SessionFavoriteListViewFragment
                .newInstance(meglink);
        // The entity and list type are set here, before any adapters are added.
        listViewFragment.setEntity(entityAlias);
        listViewFragment.setFavoriteListType(databaseEntityAliases);
        ListViewFragmentUtils.setupBanners(listViewFragment, entityAlias);
        boolean filterByDate = false;
        // A null filter type counts as not filtering by date.
        if (filterType != null && filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_DATE)) {
            filterByDate = true;
        }
        if (filterByDate) {
            // With separation, the preview adapter and the subsession preview adapter are added in
            // that order; each query is derived from the base query by DBQueriesProvider.
            if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
                String previewQuery = DBQueriesProvider.getPreviewSessionsQuery(baseQuery);
                CustomSimpleCursorAdapter previewCursorAdapter = getPreviewCursorAdapter(activity, filterType,
                        previewQuery);
                // getPreviewCursorAdapter sets no sort order, so each preview adapter gets the
                // favorites filter sort order right after it is created.
                previewCursorAdapter.getQueryProvider().sortOrder =
                        FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, filterType);
                listViewFragment.addAdapter(previewCursorAdapter);
                String subPreviewQuery = DBQueriesProvider.getSubPreviewSessionsQuery(baseQuery);
                CustomSimpleCursorAdapter subPreviewCursorAdapter = getPreviewCursorAdapter(activity,
                        filterType, subPreviewQuery);
                subPreviewCursorAdapter.getQueryProvider().sortOrder =
                        FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, filterType);
                subPreviewCursorAdapter.setIsSubSession(true);
                listViewFragment.addAdapter(subPreviewCursorAdapter);
            } else {
                // Without separation, a single preview adapter covers all preview sessions.
                String allPreviewQuery = DBQueriesProvider.getAllPreviewSessionsQuery(baseQuery);
                CustomSimpleCursorAdapter previewCursorAdapter = getPreviewCursorAdapter(activity, filterType,
                        allPreviewQuery);
                previewCursorAdapter.getQueryProvider().sortOrder =
                        FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, filterType);
                listViewFragment.addAdapter(previewCursorAdapter);
            }
        }
        // Main and subsession adapters both get setIsInDetailView(true); the single combined
        // adapter in the else branch does not.
        if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()
                && filterByDate) {
            // getSessionCursorAdapter appends this subquery to the base query only for the by-date
            // filter, which always holds in this branch.
            String sessionsQuery = DBQueriesProvider.getSessionsQuery();
            CustomSimpleCursorAdapter sessionsCursorAdapter = getSessionCursorAdapter(activity, entityAlias,
                    filterType, baseQuery, sessionsQuery);
            sessionsCursorAdapter.getQueryProvider().sortOrder =
                    FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, filterType);
            sessionsCursorAdapter.setIsInDetailView(true);
            listViewFragment.addAdapter(sessionsCursorAdapter);
            String subSessionsQuery = DBQueriesProvider.getSubSessionsQuery();
            CustomSimpleCursorAdapter subSsessionsCursorAdapter = getSessionCursorAdapter(activity, entityAlias,
                    filterType, baseQuery, subSessionsQuery);
            subSsessionsCursorAdapter.getQueryProvider().sortOrder =
                    FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, filterType);
            subSsessionsCursorAdapter.setIsSubSession(true);
            subSsessionsCursorAdapter.setIsInDetailView(true);
            listViewFragment.addAdapter(subSsessionsCursorAdapter);
        } else {
            // When not filtering by date, getSessionCursorAdapter ignores this subquery and the
            // adapter uses the plain base query. When filtering by date without separation, it
            // becomes "(base) and " plus this query.
            String allSessionsQuery = DBQueriesProvider.getAllSessionsQuery();
            CustomSimpleCursorAdapter cursorAdapter = getSessionCursorAdapter(activity, entityAlias,
                    filterType, baseQuery, allSessionsQuery);
            cursorAdapter.getQueryProvider().sortOrder =
                    FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, filterType);
            listViewFragment.addAdapter(cursorAdapter);
        }
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Session adapter for favorites lists, sectioned by the column for the filter type. The
     * subquery narrows the base query only when the filter type is BY_DATE and the base query is
     * non-null; otherwise the base query, even a null one, is used as is.
     */
    public static CustomSimpleCursorAdapter getSessionCursorAdapter(
            FragmentActivity activity, DatabaseEntityHelper.DatabaseEntityAliases entityAlias,
            FavoritesFilterItem.FavoritesFilterType filterType, String baseQuery, String subQuery) {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        cursorAdapter.setIsFavoritesList(true);
        cursorAdapter.setDisplaySection(true, FavoritesUtils.getSectionColumnFromFavoriteFilterType(
                entityAlias, filterType));
        cursorAdapter.setFavoriteFilterType(filterType);
        ListQueryProvider queryProvider2 = cursorAdapter.getQueryProvider();
        String sessionsQuery = baseQuery;
        // For example, base "a" and subquery "b" become "(a) and b". With any other filter type,
        // or a null base, the subquery is dropped.
        if (filterType != null && filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_DATE)) {
            if (sessionsQuery != null) {
                sessionsQuery = "(" + sessionsQuery + ") and " + subQuery;
            }
        }
        queryProvider2.query = sessionsQuery;
        queryProvider2.entity = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        queryProvider2.sectionColumnName = FavoritesUtils.getSectionColumnFromFavoriteFilterType(
                entityAlias, filterType);
        return cursorAdapter;
    }

    /* Favorite sessions adapter sectioned by the preview-session column */
    public static CustomSimpleCursorAdapter getPreviewCursorAdapter(FragmentActivity activity,
                                                                    FavoritesFilterItem.FavoritesFilterType filterType, String subQuery) {
        // Unlike getSessionCursorAdapter, the subquery is used on its own as the whole query, so
        // callers pass one already built from the base query. No sort order is set here; callers
        // assign one.
        CustomSimpleCursorAdapter previewCursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        previewCursorAdapter.setIsFavoritesList(true);
        previewCursorAdapter.setDisplaySection(true, EntityColumns.SESSION.PREVIEW_SESSION);
        previewCursorAdapter.setFavoriteFilterType(filterType);
        ListQueryProvider previewQueryProvider = previewCursorAdapter.getQueryProvider();
        previewQueryProvider.query = subQuery;
        previewQueryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        previewQueryProvider.sectionColumnName = EntityColumns.SESSION.PREVIEW_SESSION;
        // The provider read above is passed back to the adapter after its fields are filled in.
        previewCursorAdapter.setQueryProvider(previewQueryProvider);
        return previewCursorAdapter;
    }

    /**
     * Sessions outside favorites use SessionsViewFragment, which takes the meglink and query
     * directly; no adapters are set up here.
     */
    private static BaseFragment getAllDaySessionsListFragment(String meglink, String baseQuery) {
        SessionsViewFragment listViewFragment = SessionsViewFragment.newInstance(meglink, baseQuery);
        return listViewFragment;
    }

    /**
     * Lists the locations of one booth. The uuid becomes an equality test on the booth-location
     * booth column. A null uuid becomes the text "null" through String.valueOf, and "ab'c" becomes
     * 'ab''c'. The list's own search box is hidden, and toolbar search follows enableSearch.
     */
    public static ListViewFragment getLocationsListFragment(FragmentActivity activity, String uuid,
                                                            String meglink, String navigationMeglink, boolean enableSearch) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        listViewFragment.setShowSearchBox(false);
        listViewFragment.setShowToolbarSearch(enableSearch);
        ListViewFragmentUtils.setupBanners(listViewFragment, DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
        // This adapter is built directly with the common list item layout and empty column
        // mappings instead of coming from AdapterFactory, so it also gets a fresh
        // ListQueryProvider.
        CustomSimpleCursorAdapter cursorAdapter = new BoothLocationAdapter(activity,
                R.layout.list_item_common, null, new String[]{}, new int[]{});
        ListQueryProvider qp = new ListQueryProvider();
        // Only the entity and the query are set, so the sort, section and filter fields stay at
        // the new provider's defaults.
        qp.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
        // uuid is embedded in a quoted SQL literal, so single quotes are doubled
        qp.query = EntityColumns.BOOTH_LOCATION.BOOTH + "='" + String.valueOf(uuid).replace("'", "''") + "'";
        cursorAdapter.setQueryProvider(qp);
        listViewFragment.addAdapter(cursorAdapter);
        // Only this builder gives its click listener a navigation meglink; all the others use the
        // no-argument listener.
        ListViewItemClickListener listener = new ListViewItemClickListenerImpl(navigationMeglink);
        listViewFragment.setOnItemOnClickListener(listener);
        return listViewFragment;
    }

    /**
     * People lists filter on the full-name column and section by first letter. The favorites
     * variant swaps in a FavoriteEntityListViewFragment before setup.
     */
    private static ListViewFragment getPeopleListFragment(FragmentActivity activity, String baseQuery,
                                                          String meglink, boolean isFavoritesList) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        if (isFavoritesList) {
            listViewFragment = FavoriteEntityListViewFragment.newInstance(meglink);
        }
        ListViewFragmentUtils.setupBanners(listViewFragment, DatabaseEntityHelper.DatabaseEntityAliases.PERSON);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.PERSON);
        ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        queryProvider.query = baseQuery;
        // This sets which column the provider filters on; sectioning still uses the first letter.
        queryProvider.filterColumn = EntityColumns.FULL_NAME;
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * The attendees favorites screen is configured through setters only: the query, a favorites
     * flag and the action-bar list hiding option. The title string is passed exactly as written
     * here.
     */
    private static AttendeesListFragment getAttendeesListFragment(String baseQuery) {
        AttendeesListFragment attendeesListFragment = new AttendeesListFragment();
        attendeesListFragment.setTitle("menu_section_your_event_favorites");
        attendeesListFragment.setAttendeesQuery(baseQuery);
        attendeesListFragment.enableHideDisableActionBarList(true);
        attendeesListFragment.setIsFavoritesList(true);
        return attendeesListFragment;
    }

    /**
     * Products follow the exhibitor pattern: an optional recommended section first, then all
     * products by first letter. There is no sort order and no bottom banner.
     */
    private static ListViewFragment getProductsListFragment(FragmentActivity activity, String baseQuery,
                                                            boolean showRecommendations, String meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);
        ListViewFragmentUtils.setupBanners(listViewFragment, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
        if (showRecommendations) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                    DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
            ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
            // Same query shape as exhibitors: the recommended column "=1", joined with " and  "
            // plus the base query when that is non-empty.
            StringBuilder query = new StringBuilder(EntityColumns.SESSION.RECOMMENDED);
            query.append("=1");
            if (!TextUtils.isEmpty(baseQuery)) {
                query.append(" and  ").append(baseQuery);
            }
            queryProvider.query = query.toString();
            queryProvider.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            listViewFragment.addAdapter(cursorAdapter);
        }

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
        // The main adapter is not limited to recommended items, so recommended products can appear
        // in both sections.
        cursorAdapter.getQueryProvider().query = baseQuery;
        cursorAdapter.getQueryProvider().entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Matches the favorited-exhibitor builder for products. The section column, filter column and
     * sort order all come from the favorites filter type, and banners use the alias passed in,
     * which the caller sets to PRODUCT.
     */
    private static BaseFragment getFavoritedProductsListFragment(FragmentActivity activity,
                                                                 String baseQuery, String meglink, FavoritesFilterItem.FavoritesFilterType filterType,
                                                                 DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        FavoriteEntityListViewFragment listViewFragment = FavoriteEntityListViewFragment
                .newInstance(meglink);
        ListViewFragmentUtils.setupBanners(listViewFragment, entityAlias);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
        cursorAdapter.setIsFavoritesList(true);
        // The same column goes to the adapter display, the provider's section column and its
        // filter column, keeping the three in step.
        cursorAdapter.setDisplaySection(true, FavoritesUtils.getSectionColumnFromFavoriteFilterType(
                entityAlias, filterType));
        ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        queryProvider.query = baseQuery;
        queryProvider.sectionColumnName = FavoritesUtils.getSectionColumnFromFavoriteFilterType(
                entityAlias, filterType);
        queryProvider.sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(entityAlias, filterType);
        queryProvider.filterColumn = FavoritesUtils.getSectionColumnFromFavoriteFilterType(
                entityAlias, filterType);
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

}
