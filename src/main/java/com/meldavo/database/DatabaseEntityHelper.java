/*
 * Turns entity names and section menu IDs into DatabaseEntityAliases values, maps those aliases
 * onto the generated Entities tables, and builds SQL ORDER BY fragments for list queries. Data
 * moves from a string or menu ID to an alias, then to an Entities value, then to a table name used
 * to qualify columns in the sort strings. The session sort builders read
 * CurrentEventConfigurationProvider on every call, so the same call can return different strings
 * if that setting changes. getRelatedModeratorSortOrder differs from the other methods: it runs a
 * database query and builds a CASE expression from the rows it returns.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;

import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.database.generated.EntityColumns.Entities;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListQueryProvider;

import java.util.ArrayList;

/**
 * Database Entities Helper
 */
public class DatabaseEntityHelper {
    /**
     * Several aliases share one table (for example TOP_SPONSOR and BOOTH both resolve to
     * Entities.BOOTH). FAVORITES, FAVORITES_ONLY, NOTES_ONLY, FAVORITES_AND_NOTES and NONE resolve
     * to no table, as resolveEntity shows.
     */
    public enum DatabaseEntityAliases {
        NONE,
        ATTENDEES,
        SESSION,
        DOCUMENT,
        PRODUCT,
        PRODUCT_SPECIAL,
        BOOTH,
        SPEAKER,
        PERSON,
        PEOPLE,
        MODERATOR,
        RELATED_MODERATORS,
        TRACK,
        BOOTH_LOCATION,
        SESSION_LOCATION,
        EVENT_NEWS,
        EVENT_NEWS_ENCLOSURES,
        EVENT,
        MAP,
        MORE_TAB,
        VERSION,
        LOCATION,
        PRODUCT_CATEGORY,
        CONTACT_DETAIL,
        ANNOTATION,
        SOCIAL_MEDIA,
        NODE,
        EDGE,
        TOP_SPONSOR,
        FAVORITES_ONLY,
        NOTES_ONLY,
        FAVORITES_AND_NOTES,
        FAVORITES,
        MAP_ANNOTATION, BRAND, LISTS, SHORTEST_PATH
    }

    /**
     * Compares case-insensitively against fixed spellings, and the first matching branch wins. A
     * null argument throws NullPointerException from the first equalsIgnoreCase call. Some
     * aliases, such as PEOPLE, RELATED_MODERATORS and PRODUCT_SPECIAL, are never returned from
     * here.
     */
    public static DatabaseEntityAliases resolveToDatabaseEntity(String entityNameRef) {
        DatabaseEntityAliases entity = DatabaseEntityAliases.NONE;
        // Because equalsIgnoreCase is used, "NOTES", "notes" and "Notes" all resolve to
        // NOTES_ONLY.
        if (entityNameRef.equalsIgnoreCase("notes") ||
                entityNameRef.equalsIgnoreCase("notes_only") ||
                entityNameRef.equalsIgnoreCase("notesonly")) {
            entity = DatabaseEntityAliases.NOTES_ONLY;
        } else if (entityNameRef.equalsIgnoreCase("favorites_only") ||
                entityNameRef.equalsIgnoreCase("favoritesonly") ||
                entityNameRef.equalsIgnoreCase("favoritesOnly")) {
            entity = DatabaseEntityAliases.FAVORITES_ONLY;
        } else if (entityNameRef.equalsIgnoreCase("favorites") ||
                entityNameRef.equalsIgnoreCase("favorites_and_notes") ||
                entityNameRef.equalsIgnoreCase("favoritesandnotes")) {
            // Plain "favorites" resolves to FAVORITES_AND_NOTES, not to FAVORITES.
            entity = DatabaseEntityAliases.FAVORITES_AND_NOTES;
        } else if (entityNameRef.equalsIgnoreCase("news") ||
                entityNameRef.equalsIgnoreCase("event_news")) {
            entity = DatabaseEntityAliases.EVENT_NEWS;
        } else if (entityNameRef.equalsIgnoreCase("event_news_enclosures")) {
            entity = DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
        } else if (entityNameRef.equalsIgnoreCase("booth") ||
                entityNameRef.equalsIgnoreCase("booths") ||
                entityNameRef.equalsIgnoreCase("exhibitor") ||
                entityNameRef.equalsIgnoreCase("exhibitors")) {
            entity = DatabaseEntityAliases.BOOTH;
        } else if (entityNameRef.equalsIgnoreCase("map") ||
                entityNameRef.equalsIgnoreCase("maps")) {
            entity = DatabaseEntityAliases.MAP;
        } else if (entityNameRef.equalsIgnoreCase("product") ||
                entityNameRef.equalsIgnoreCase("products")) {
            entity = DatabaseEntityAliases.PRODUCT;
        } else if (entityNameRef.equalsIgnoreCase("document") ||
                entityNameRef.equalsIgnoreCase("documents")) {
            entity = DatabaseEntityAliases.DOCUMENT;
        } else if (entityNameRef.equalsIgnoreCase("session") ||
                entityNameRef.equalsIgnoreCase("sessions")) {
            entity = DatabaseEntityAliases.SESSION;
        } else if (entityNameRef.equalsIgnoreCase("person") ||
                entityNameRef.equalsIgnoreCase("people") ||
                entityNameRef.equalsIgnoreCase("related_moderators")) {
            // "people" and "related_moderators" both collapse to PERSON rather than to their own
            // aliases.
            entity = DatabaseEntityAliases.PERSON;
        } else if (entityNameRef.equalsIgnoreCase("speaker") ||
                entityNameRef.equalsIgnoreCase("speakers")) {
            entity = DatabaseEntityAliases.SPEAKER;
        } else if (entityNameRef.equalsIgnoreCase("moderator") ||
                entityNameRef.equalsIgnoreCase("moderators")) {
            entity = DatabaseEntityAliases.MODERATOR;
        } else if (entityNameRef.equalsIgnoreCase("track") ||
                entityNameRef.equalsIgnoreCase("tracks")) {
            entity = DatabaseEntityAliases.TRACK;
        } else if (entityNameRef.equalsIgnoreCase("more_tab") ||
                entityNameRef.equalsIgnoreCase("more_tab_item") ||
                entityNameRef.equalsIgnoreCase("more_tab_items") ||
                entityNameRef.equalsIgnoreCase("moretabitems") ||
                entityNameRef.equalsIgnoreCase("MoreTabItem")) {
            entity = DatabaseEntityAliases.MORE_TAB;
        } else if (entityNameRef.equalsIgnoreCase("top_sponsors") ||
                entityNameRef.equalsIgnoreCase("top_sponsor")) {
            entity = DatabaseEntityAliases.TOP_SPONSOR;
        } else if (entityNameRef.equalsIgnoreCase("location") ||
                entityNameRef.equalsIgnoreCase("locations") ||
            entityNameRef.equalsIgnoreCase("session_location") ||
                entityNameRef.equalsIgnoreCase("booth_location")) {
            // Session and booth location names collapse to the general LOCATION alias.
            // resolveEntity maps LOCATION to Entities.LOCATION.
            entity = DatabaseEntityAliases.LOCATION;
        } else if (entityNameRef.equalsIgnoreCase("category") ||
                entityNameRef.equalsIgnoreCase("product_category") ||
                entityNameRef.equalsIgnoreCase("product_categories") ||
                entityNameRef.equalsIgnoreCase("productcategories") ||
                entityNameRef.equalsIgnoreCase("categories")) {
            entity = DatabaseEntityAliases.PRODUCT_CATEGORY;
        } else if (entityNameRef.equalsIgnoreCase("list")
                || entityNameRef.equalsIgnoreCase("lists")) {
            entity = DatabaseEntityAliases.LISTS;
        } else if (entityNameRef.equalsIgnoreCase("brand")
                || entityNameRef.equalsIgnoreCase("brands")) {
            entity = DatabaseEntityAliases.BRAND;
        } else if (entityNameRef.equalsIgnoreCase("attendee") ||
                entityNameRef.equalsIgnoreCase("attendees")) {
            entity = DatabaseEntityAliases.ATTENDEES;
        }
        // Any name that matches no branch falls through to NONE, and resolveEntity maps NONE to a
        // null entity.
        return entity;
    }

    /**
     * Maps a navigation menu item ID to an alias using an if/else chain. Speaker and person menus
     * both give PERSON, and top sponsors give BOOTH, so callers get the shared table alias.
     */
    public static DatabaseEntityAliases resolveToDatabaseEntity(int sectionMenuId) {
        DatabaseEntityAliases entity;
        if (sectionMenuId == R.id.menu_section_your_event_sessions) {
            entity = DatabaseEntityAliases.SESSION;
        } else if (sectionMenuId == R.id.menu_section_your_event_speakers || sectionMenuId == R.id.menu_section_meg_persons) {
            entity = DatabaseEntityAliases.PERSON;
        } else if (sectionMenuId == R.id.menu_section_your_event_exhibitors || sectionMenuId == R.id.menu_section_your_event_top_sponsors) {
            entity = DatabaseEntityAliases.BOOTH;
        } else if (sectionMenuId == R.id.menu_section_your_event_products) {
            entity = DatabaseEntityAliases.PRODUCT;
        } else if (sectionMenuId == R.id.menu_section_your_event_documents) {
            entity = DatabaseEntityAliases.DOCUMENT;
        } else if (sectionMenuId == R.id.menu_section_your_event_categories){
            entity = DatabaseEntityAliases.PRODUCT_CATEGORY;
        } else {
            // Any ID outside the six handled groups throws rather than returning NONE, so callers
            // must only pass the menu IDs listed above.
            throw new NullPointerException("ResolveToDatabaseEntity: error entity not found for input " + sectionMenuId);
        }

        return entity;
    }

    /**
     * Switching on a null alias throws NullPointerException. The list-mode aliases (favorites,
     * notes) and NONE leave the result null.
     */
    public static Entities resolveEntity(DatabaseEntityAliases entity) {
        Entities dbEntity = null;

        switch (entity) {
            case SHORTEST_PATH:
                dbEntity = Entities.SHORTEST_PATH;
                break;
            case ANNOTATION:
                dbEntity = Entities.ANNOTATION;
                break;
            case ATTENDEES:
                dbEntity = Entities.ATTENDEES;
                break;
            case LISTS:
                dbEntity = Entities.LISTS;
                break;
            // Top sponsors are rows of the booth table, so both aliases share Entities.BOOTH.
            case BOOTH:
            case TOP_SPONSOR:
                dbEntity = Entities.BOOTH;
                break;
            case BRAND:
                dbEntity = Entities.BRAND;
                break;
            case BOOTH_LOCATION:
                dbEntity = Entities.BOOTH_LOCATION;
                break;
            case CONTACT_DETAIL:
                dbEntity = Entities.CONTACT_DETAIL;
                break;
            case DOCUMENT:
                dbEntity = Entities.DOCUMENT;
                break;
            case EDGE:
                dbEntity = Entities.EDGE;
                break;
            case EVENT:
                dbEntity = Entities.EVENT;
                break;
            case EVENT_NEWS:
                dbEntity = Entities.EVENT_NEWS;
                break;
            case EVENT_NEWS_ENCLOSURES:
                dbEntity = Entities.EVENT_NEWS_ENCLOSURES;
                break;
            // MAP and SESSION_LOCATION read the same LOCATION table. getSortOrder relies on this
            // when it qualifies map columns with getTableName(MAP).
            case LOCATION:
            case SESSION_LOCATION:
            case MAP:
                dbEntity = Entities.LOCATION;
                break;
            case MAP_ANNOTATION:
                dbEntity = Entities.MAP_ANNOTATION;
                break;
            case MODERATOR:
                dbEntity = Entities.MODERATOR;
                break;
            case MORE_TAB:
                dbEntity = Entities.MORE_TAB;
                break;
            case NODE:
                dbEntity = Entities.NODE;
                break;
            case PERSON:
            case PEOPLE:
            case SPEAKER:
            case RELATED_MODERATORS:
                dbEntity = Entities.PERSON;
                break;
            case PRODUCT_CATEGORY:
                dbEntity = Entities.PRODUCT_CATEGORY;
                break;
            case PRODUCT:
            case PRODUCT_SPECIAL:
                dbEntity = Entities.PRODUCT;
                break;
            case SESSION:
                dbEntity = Entities.SESSION;
                break;
            case SOCIAL_MEDIA:
                dbEntity = Entities.SOCIAL_MEDIA;
                break;
            case TRACK:
                dbEntity = Entities.TRACK;
                break;
            case VERSION:
                dbEntity = Entities.VERSION;
                break;
            // These list modes have no backing table, so dbEntity stays null.
            case FAVORITES:
                break;
            case FAVORITES_AND_NOTES:
                break;
            case FAVORITES_ONLY:
                break;
            case NONE:
                break;
            case NOTES_ONLY:
                break;
        }

        return dbEntity;
    }

    /**
     * Returns the Entities constant's name() as the table name. For aliases that resolveEntity
     * maps to null (for example NONE or FAVORITES), the result is null instead of throwing.
     */
    public static String getTableName(DatabaseEntityAliases entity) {
        Entities entityName = resolveEntity(entity);

        String tableName = null;

        if(entityName != null) {
            tableName = entityName.name();
        }

        return tableName;
    }

    /**
     * Orders preview sessions first (preview DESC), then by start time, then by first letter. The
     * last two keys, title and ROW_BOTTOM, swap places depending on the configuration flag.
     */
    public static String getDefaultSessionSort(){
        String order_by = Entities.SESSION + "." + EntityColumns.PREVIEW_SESSION + " DESC, ";
        order_by += Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, ";
        order_by += " upper(" + Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";

        // When the flag is on, title comes before ROW_BOTTOM; otherwise ROW_BOTTOM comes first. In
        // both branches the final clause has no trailing comma, so the string ends cleanly.
        if (CurrentEventConfigurationProvider.isSessionOrderByTitleEnabled()) {
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + ", ";
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder();
        } else {
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder() + ", ";
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder();
        }

        return order_by;
    }

    /**
     * Builds an ORDER BY string for the requested session ordering column. Null, or any value not
     * handled below, returns getDefaultSessionSort unchanged. Every handled value ends with the
     * same first-letter, title and ROW_BOTTOM tail used by the default sort.
     */
    public static String getSessionSortByRank(String orderBySession) {
        String order_by;

        if (orderBySession == null) {
            order_by = getDefaultSessionSort();
        } else {

            // True for FIRST_LETTER and PREVIEW_SESSION. It suppresses the START_TIME_EPOCH key
            // that would otherwise be appended after the branch-specific keys.
            boolean isDateOrder = orderBySession.equalsIgnoreCase(EntityColumns.FIRST_LETTER) || orderBySession.equalsIgnoreCase(EntityColumns.PREVIEW_SESSION);

            // True only when the value is none of PREVIEW_SESSION, RECOMMENDED or FIRST_LETTER. In
            // that case preview sessions are pushed to the top with preview DESC. The
            // non-short-circuit & evaluates all three comparisons.
            boolean startDateOrder = !orderBySession.equalsIgnoreCase(EntityColumns.PREVIEW_SESSION) & !orderBySession.equalsIgnoreCase(EntityColumns.RECOMMENDED) & !orderBySession.equalsIgnoreCase(EntityColumns.FIRST_LETTER);

            order_by = "";

            if(startDateOrder){
                order_by = Entities.SESSION + "." + EntityColumns.PREVIEW_SESSION + " DESC, ";
            }

            // Trace for RECOMMENDED: startDateOrder is false, so the string starts with rank ASC.
            // Because isDateOrder is false, start time ASC is added next, followed by the
            // first-letter, title and ROW_BOTTOM tail.
            if(orderBySession.equalsIgnoreCase(EntityColumns.RECOMMENDED)) {
                order_by += Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";
            } else if (orderBySession.equalsIgnoreCase(EntityColumns.START_TIME_EPOCH)) {
                // Trace for START_TIME_EPOCH, assuming it matches none of the three excluded
                // values: preview DESC, start day, start time, rank, then START_TIME_EPOCH again
                // from the isDateOrder check, then the tail.
                order_by += Entities.SESSION + "." + EntityColumns.START_DAY_EPOCH + " ASC, ";
                order_by += Entities.SESSION + "." + EntityColumns.START_TIME + " ASC, ";
                order_by += Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";
            } else if (orderBySession.equalsIgnoreCase(EntityColumns.SESSION.START_DAY_EPOCH)) {
                // This branch compares against EntityColumns.SESSION.START_DAY_EPOCH. It orders by
                // start day then rank, preceded by preview DESC when startDateOrder is true.
                order_by += Entities.SESSION + "." + EntityColumns.START_DAY_EPOCH + " ASC, ";
                order_by += Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";
            } else if (orderBySession.equalsIgnoreCase(EntityColumns.FIRST_LETTER)) {
                // For FIRST_LETTER, the first-letter key leads, followed by rank. The shared tail
                // then appends the first-letter key a second time.
                order_by += " upper(" + Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
                order_by += Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";
                isDateOrder = true;
            } else if(orderBySession.equalsIgnoreCase(EntityColumns.PREVIEW_SESSION)) {
                order_by += Entities.SESSION + "." + EntityColumns.RANK + " ASC, ";
                order_by += " upper(" + Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";
                isDateOrder = true;
            } else {//assume it is default sort
                // Returns at once, so none of the partial string built above is used.
                return getDefaultSessionSort();
            }

            // Date-based orderings skip the start time key, so sessions with the same first letter
            // or preview state stay ordered by rank instead of by time.
            if (!isDateOrder) {
                order_by += Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, ";
            }

            // This shared tail is appended for every handled value, after the branch-specific
            // keys.
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";

            if (CurrentEventConfigurationProvider.isSessionOrderByTitleEnabled()) {
                order_by += " upper(" + Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + ", ";
                order_by += " upper(" + Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder();
            } else {
                order_by += " upper(" + Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder() + ", ";
                order_by += " upper(" + Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder();
            }
        }

        return order_by;
    }

    /**
     * Same as getDefaultSessionSort except that SESSION_ORDER is inserted after start time.
     * Sessions starting at the same moment therefore follow their explicit order before falling
     * back to alphabetical keys.
     */
    public static String getSessionSortByOrder(){
        String order_by = Entities.SESSION + "." + EntityColumns.PREVIEW_SESSION + " DESC, ";
        order_by += Entities.SESSION +"."+EntityColumns.START_TIME_EPOCH+" ASC, ";
        order_by += Entities.SESSION +"."+EntityColumns.SESSION_ORDER +" ASC, ";
        order_by += " upper(" + Entities.SESSION + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", ";

        if (CurrentEventConfigurationProvider.isSessionOrderByTitleEnabled()) {
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + ", ";
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder();
        } else {
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder() + ", ";
            order_by += " upper(" + Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder();
        }

        return order_by;
    }

    /**
     * Returns a table-qualified ORDER BY fragment for each alias handled in the switch. A null
     * alias, or any alias without a case (such as MODERATOR or CONTACT_DETAIL), returns null.
     */
    public static String getSortOrder(DatabaseEntityAliases entity) {
        String sortOrder = null;

        if (null != entity) {
            switch (entity) {
                case BOOTH_LOCATION:
                    sortOrder = "upper(" + getTableName(DatabaseEntityAliases.BOOTH_LOCATION) + "." + EntityColumns.BOOTH_NUMBER + ") ASC ";
                    break;
                case DOCUMENT:
                    // Only the title key carries the localized collation and ASC. The upper(first
                    // letter) key uses SQLite's default ascending order.
                    sortOrder = "upper(" + getTableName(DatabaseEntityAliases.DOCUMENT) + "." + EntityColumns.FIRST_LETTER +"), "+EntityColumns.TITLE +  defaultSortOrder();
                    break;
                case LOCATION:
                case SESSION_LOCATION:
                case MAP:
                    // Multiplying the floor column by 1 makes SQLite compare it as a number, so a
                    // floor stored as text "2" sorts before "10". Ties are then broken by the
                    // short lowercase name.
                    sortOrder = getTableName(DatabaseEntityAliases.MAP) + "." + EntityColumns.MAPFLOOR + " * 1, " + getTableName(DatabaseEntityAliases.MAP) + "." + EntityColumns.LOWER_SHORT + " ASC";
                    break;
                case MORE_TAB:
                    // The column is unqualified, so the query must not join another table that has
                    // a column with the same name.
                    sortOrder = EntityColumns.ITEM_ORDER;
                    break;
                case PERSON:
                case PEOPLE:
                case SPEAKER:
                    sortOrder = "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_LETTER + ") " + defaultSortOrder() +", " +"upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.LAST_NAME + ")" + defaultSortOrder();
                    break;
                case PRODUCT:
                    sortOrder = "upper(" + getTableName(DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.TITLE + ") " + defaultSortOrder();
                    break;
                case PRODUCT_SPECIAL:
                    sortOrder = getTableName(DatabaseEntityAliases.PRODUCT_SPECIAL) + "." + EntityColumns.PREMIUM + " DESC, " + getTableName(DatabaseEntityAliases.PRODUCT_SPECIAL) + "." + EntityColumns.TITLE + defaultSortOrder();
                    break;
                case PRODUCT_CATEGORY:
                    sortOrder = getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY) + "." + EntityColumns.FIRST_LETTER + defaultSortOrder() + ", " + getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY) + "." + EntityColumns.TITLE + defaultSortOrder();
                    break;
                case SESSION:
                    sortOrder = getDefaultSessionSort();
                    break;
                case TRACK:
                    // The track_order column name is written literally here rather than taken from
                    // EntityColumns.
                    sortOrder = getTableName(DatabaseEntityAliases.TRACK) + ".track_order ASC, " + getTableName(DatabaseEntityAliases.TRACK) + "." + EntityColumns.TITLE + defaultSortOrder();
                    break;
                case LISTS:
                    sortOrder = EntityColumns.TITLE + defaultSortOrder();
                    break;
                case BOOTH:
                case TOP_SPONSOR:
                    // UUID is the last key, so booths with equal first letter and title still come
                    // out in a fixed order.
                    sortOrder =  Entities.BOOTH+"."+EntityColumns.FIRST_LETTER + defaultSortOrder()+", "+Entities.BOOTH+"."+EntityColumns.TITLE + defaultSortOrder()+", "+Entities.BOOTH+"."+EntityColumns.UUID + defaultSortOrder();
                    break;
                case BRAND:
                    sortOrder = Entities.BRAND+"."+EntityColumns.NAME + defaultSortOrder();
                    break;
            }
        }

        return sortOrder;
    }

    /**
     * Like getSortOrder, but booths and sessions put recommendation data first. The other listed
     * aliases delegate to getSortOrder; MODERATOR, RELATED_MODERATORS, CONTACT_DETAIL and
     * MAP_ANNOTATION have no case there, so they end up null.
     */
    public static String getRecommendedSortOrder(DatabaseEntityAliases entity) {
        String sortOrder = null;

        if (null != entity) {
            switch (entity) {
                case BOOTH_LOCATION:
                case DOCUMENT:
                case LOCATION:
                case SESSION_LOCATION:
                case MAP:
                case MORE_TAB:
                case PERSON:
                case PEOPLE:
                case SPEAKER:
                case PRODUCT:
                case PRODUCT_SPECIAL:
                case TRACK:
                case PRODUCT_CATEGORY:
                case MODERATOR:
                case RELATED_MODERATORS:
                case CONTACT_DETAIL:
                case MAP_ANNOTATION:
                case LISTS:
                case BRAND:
                    sortOrder = getSortOrder(entity);
                    break;
                case BOOTH:
                case TOP_SPONSOR:
                    // Higher RECOMMENDATION_PRIORITY comes first. After that come the same
                    // first-letter, title and UUID keys as the plain booth sort.
                    sortOrder =  Entities.BOOTH+"."+EntityColumns.RECOMMENDATION_PRIORITY+" DESC, "+Entities.BOOTH+"."+EntityColumns.FIRST_LETTER + defaultSortOrder()+", "+Entities.BOOTH+"."+EntityColumns.TITLE + defaultSortOrder()+", "+Entities.BOOTH+"."+EntityColumns.UUID + defaultSortOrder();
                    break;
                case SESSION:
                    // Delegates to the RECOMMENDED path of getSessionSortByRank, which orders by
                    // rank, then start time, then the shared alphabetical tail.
                    sortOrder = getSessionSortByRank(EntityColumns.RECOMMENDED);
                    break;
            }
        }

        return sortOrder;
    }

    /**
     * LOCALIZED is Android SQLite's locale-aware collation. The leading space lets callers append
     * this directly after a column name or a closing parenthesis.
     */
    public static String defaultSortOrder() {
        return " COLLATE LOCALIZED ASC";
    }

    public static boolean isPersonEntity(DatabaseEntityAliases entity) {
        boolean result = false;

        if(null != entity) {
            switch (entity) {
                case MODERATOR:
                case PERSON:
                case PEOPLE:
                case RELATED_MODERATORS:
                    result = false;
                    break;
                case SPEAKER:
                    break;
            }
        }

        return result;
    }

    /**
     * Builds a "case ... end" sort expression that orders moderators by their categories
     * in the order the categories first appear in the query result.
     */
    public static String getRelatedModeratorSortOrder(Context context, ListQueryProvider moderatorQueryProvider ) {
        // Resolves sort order through a two-step process: a separate query collects the distinct
        // categories, and the order in which they first appear sets their rank.
        String categoryColumn = EntityColumns.SESSION.MODERATOR + "." + EntityColumns.CATEGORY;
        // A copy of the provider is used so that replacing its projection with the single category
        // column does not change the caller's provider.
        ListQueryProvider queryProvider = new ListQueryProvider(moderatorQueryProvider);
        queryProvider.projection = new String[]{categoryColumn};
        String caseSortColumn = null;
        ArrayList<String> categories = new ArrayList<>();
        int index = 0;
        final DBQuery query = DBQueriesProvider.getQueryForListQueryProvider(context, queryProvider, null, null);
        Cursor categoriesCursor = query.toCursor(context);
        // moveToFirst only checks that at least one row exists. Resetting to position -1 lets the
        // loop's first moveToNext land on row 0, so no row is skipped.
        if(null != categoriesCursor && categoriesCursor.moveToFirst() ) {
            categoriesCursor.moveToPosition(-1);
            caseSortColumn = "case ";

            while(categoriesCursor.moveToNext()) {
                String category = categoriesCursor.getString(categoriesCursor.getColumnIndex(EntityColumns.CATEGORY));
                // Null and repeated categories are skipped. Each new category gets the next index,
                // starting at 1.
                if(category != null && !categories.contains(category)) {
                    categories.add(category);
                    index++;
                    // Single quotes are doubled to keep the SQL literal valid, so O'Neil becomes
                    // 'O''Neil'. With categories A then B, the result becomes "case when <col> =
                    // 'A' then 1 when <col> = 'B' then 2 end ASC".
                    caseSortColumn = caseSortColumn.concat(" when ").concat(categoryColumn).concat(" = '").concat(category.replace("'", "''")).concat("' then ").concat(Integer.toString(index));
                }
            }

            // The CASE has no else branch, so any row whose category matches none of the collected
            // values evaluates to NULL.
            caseSortColumn = caseSortColumn.concat(" end ASC ");
        }

        // The cursor is closed whether or not it had rows. A null or empty result leaves
        // caseSortColumn null, which is what the method returns.
        if (null != categoriesCursor) {
            categoriesCursor.close();
        }

        return caseSortColumn;
    }
}
