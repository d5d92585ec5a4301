/*
 * Builds the database query descriptions that fill each section of a detail screen, one section at
 * a time. The public entry point splits a meglink into an entity alias and an item uuid, then
 * picks a builder by the section title. Each builder returns a new ListQueryProvider with some of
 * its fields filled in: entity, query, join, projection, sortOrder, filter and section columns.
 * Most builders write a WHERE fragment that matches the item's uuid, quoted through
 * escapeSqlLiteral, plus extra conditions, and many pass that fragment through
 * DBQueriesProvider.getAccessQuery; the attendee builders instead store a complete SELECT
 * statement in query. The builders share no state, so they can be called in any order.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.text.TextUtils;

import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;

/**
 * Holds only static methods and no fields, so nothing carries over from one call to the next.
 */
public class DetailViewSectionQueryFactory {

    /**
     * Dispatches on the exact section title and returns null for any title not listed.
     * sectionTitle must not be null, because equals is called on it. Only the six related-session
     * titles are compared ignoring case. Several titles share a builder: image_title, title and
     * header all use the title builder, and related_documents and documents use the same documents
     * builder.
     */
    public static ListQueryProvider getQueryForDetailViewSection(final Context context, final String sectionTitle,
                                                                 final String meglink) {
        // Both values come from the meglink alone and are handed unchanged to whichever builder is
        // chosen; some builders ignore the entity and use only the uuid.
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        String sessionUuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        if (sectionTitle.equals("image_title")) {
            return getQueryProviderForTitleSection(entity, sessionUuid);
        } else if (sectionTitle.equals("image")) {
            return getQueryProviderForImageSection(entity, sessionUuid);
        } else if (sectionTitle.equals("title")) {
            return getQueryProviderForTitleSection(entity, sessionUuid);
        } else if (sectionTitle.equals("header")) {
            return getQueryProviderForTitleSection(entity, sessionUuid);
        } else if (sectionTitle.equals("km_art")) {
            return getQueryProviderForKMArtSection(entity, sessionUuid);
        } else if (sectionTitle.equals("km_dozent")) {
            return getQueryProviderForKMDozentSection(entity, sessionUuid);
        } else if (sectionTitle.equals("km_themenschwerpunkt")) {
            return getQueryProviderForKMThemenschwerpunktSection(entity, sessionUuid);
        } else if (sectionTitle.equals("session_info")) {
            return getQueryProviderForSessionInfoSection(entity, sessionUuid);
        } else if (sectionTitle.equals("description")) {
            return getQueryProviderForDescriptionSection(entity, sessionUuid);
        } else if (sectionTitle.equals("contact_details")) {
            return getQueryProviderForContactDetailsSection(context, entity, sessionUuid);
        } else if (sectionTitle.equalsIgnoreCase("all_related_sessions")) {
            return getQueryProviderForRelatedSessionsSection(context, entity, sessionUuid, true, false, false);
        } else if (sectionTitle.equalsIgnoreCase("all_related_preview_sessions")) {
            return getQueryProviderForRelatedSessionsSection(context, entity, sessionUuid, true, true, false);
        } else if (sectionTitle.equalsIgnoreCase("related_sessions")) {
            return getQueryProviderForRelatedSessionsSection(context, entity, sessionUuid, false, false, false);
        } else if (sectionTitle.equalsIgnoreCase("related_sub_sessions")) {
            return getQueryProviderForRelatedSessionsSection(context, entity, sessionUuid, false, false, true);
        } else if (sectionTitle.equalsIgnoreCase("related_preview_sessions")) {
            return getQueryProviderForRelatedSessionsSection(context, entity, sessionUuid, false, true, false);
        } else if (sectionTitle.equalsIgnoreCase("related_sub_preview_sessions")) {
            return getQueryProviderForRelatedSessionsSection(context, entity, sessionUuid, false, true, true);
        } else if (sectionTitle.equals("related_people")) {
            return getQueryProviderForRelatedPeopleSection(context, entity, sessionUuid);
        } else if (sectionTitle.equals("contact_person")) {
            return getQueryProviderForContactPersonSection(context, entity, sessionUuid);
        } else if (sectionTitle.equals("parent_session")) {
            return getQueryProviderForParentSessionSection(context, entity, sessionUuid);
        } else if (sectionTitle.equals("related_companies")) {
            return getQueryProviderForRelatedCompaniesSection(context, entity, sessionUuid);
        } else if (sectionTitle.equals("brands")) {
            return getQueryProviderForBrandsSection(context, entity, sessionUuid);
        } else if (sectionTitle.equals("related_documents") ||
                sectionTitle.equals("documents")) {
            return getQueryProviderForRelatedDocumentsSection(context, entity, sessionUuid);
        } else if (sectionTitle.equals("related_products")) {
            // This builder takes no entity. The uuid is matched against the product's booth
            // column, so the meglink is expected to point at a booth.
            return getQueryProviderForRelatedProductsSection(context, sessionUuid);
        } else if (sectionTitle.equals("locations")) {
            return getQueryProviderForLocationSection(context, entity, sessionUuid);
        } else if (sectionTitle.equals("related_categories")) {
            return getQueryProviderForRelatedCategoriesSection(context, entity, sessionUuid);
        } else if (sectionTitle.equals("survey")) {
            return getQueryProviderForSurveySection(entity, sessionUuid);
        } else if (sectionTitle.equals("ImageAndTitle")) {
            return getQueryProviderForAttendeeImageAndTitleSection(entity, sessionUuid);
        } else if (sectionTitle.equals("NetworkingButtons")) {
            return getQueryProviderForAttendeeNetworkingButtonsSection(entity, sessionUuid);
        } else if (sectionTitle.equals("OptInOut")) {
            return getQueryProviderForAttendeeOptInOutSection(entity, sessionUuid);
        } else if (sectionTitle.equals("AboutMe")) {
            return getQueryProviderForAttendeeAboutMeSection(entity, sessionUuid);
        } else if (sectionTitle.equals("Tags")) {
            return getQueryProviderForAttendeeTagsSection(entity, sessionUuid);
        } else if (sectionTitle.equals("AboutMyCompany")) {
            return getQueryProviderForAttendeeAboutMyCompanySection(entity, sessionUuid);
        } else if (sectionTitle.equals("AttendeeContactDetails")) {
            // The attendee contact details, feed and portrait builders fix their own query source
            // and ignore the entity parsed from the meglink.
            return getQueryProviderForAttendeeContactDetailsSection(sessionUuid);
        } else if (sectionTitle.equals("feed_header")) {
            return getQueryProviderForFeedItem(sessionUuid);
        } else if (sectionTitle.equals("feed_enclosures")) {
            return getQueryProviderForEnclosuresSection(sessionUuid);
        } else if (sectionTitle.equals("portrait")) {
            return getQueryProviderForPortraitSection(sessionUuid);
        }
        // Callers must handle null here, since an unknown section title produces no provider at
        // all.
        return null;
    }

    /**
     * Doubles every single quote so that the value stays inside the surrounding '...' literal. For
     * example, O'Neil becomes O''Neil, which SQL reads back as O'Neil. A null value stays null,
     * and both string concatenation and String.format then write the text null between the quotes.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The attendee builders put a complete SELECT statement into query and set no entity, join or
     * sortOrder. The table name is the enum constant's name(), and the uuid is quoted by
     * escapeSqlLiteral.
     */
    private static ListQueryProvider getQueryProviderForAttendeeOptInOutSection(DatabaseEntityAliases entity,
                                                                                String sessionUuid) {
        final String query = String.format("SELECT * FROM " + entity.name() + " WHERE UUID = '%s'", escapeSqlLiteral(sessionUuid));

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.query = query;
        return queryProvider;
    }

    /**
     * Builds the same plain row lookup as the opt-in/out builder, with no extra content condition,
     * so the row is returned whenever the uuid exists.
     */
    private static ListQueryProvider getQueryProviderForAttendeeNetworkingButtonsSection(final DatabaseEntityAliases entity,
                                                                                         final String meglinkParamsUuid) {
        final String query = String.format("SELECT * FROM " + entity.name() + " WHERE UUID = '%s'", escapeSqlLiteral(meglinkParamsUuid));

        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.query = query;
        return queryProvider;
    }

    /**
     * Delegates the whole query to DBQueriesProvider and applies no uuid quoting of its own here.
     */
    private static ListQueryProvider getQueryProviderForAttendeeContactDetailsSection(String sessionUuid) {
        return DBQueriesProvider.getAttendeeContactDetailsQuery(sessionUuid);
    }

    private static ListQueryProvider getQueryProviderForAttendeeAboutMyCompanySection(final DatabaseEntityAliases entity,
                                                                                      final String meglinkParamsUuid) {
        final String query = String.format("SELECT * FROM " + entity.name() + " WHERE UUID = '%s'", escapeSqlLiteral(meglinkParamsUuid));

        // The extra condition requires the column to be neither NULL nor the empty string. Without
        // it, an attendee row with no company text would still return one row.
        String attendeeManyTagsColumnName = "ABOUT_MY_COMPANY";
        String attendeeTagsSectionAdditionalQuery = attendeeManyTagsColumnName + " NOT NULL and " +
                attendeeManyTagsColumnName + " is not ''";

        final ListQueryProvider queryProvider = new ListQueryProvider();
        // The condition is appended after the WHERE clause with AND. With uuid u1 the result reads
        // SELECT * FROM <entity> WHERE UUID = 'u1' AND ABOUT_MY_COMPANY NOT NULL and
        // ABOUT_MY_COMPANY is not '', so the query returns no rows when the text is missing.
        queryProvider.query = query.concat(" AND ").concat(attendeeTagsSectionAdditionalQuery);
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForAttendeeTagsSection(final DatabaseEntityAliases entity,
                                                                             final String meglinkParamsUuid) {
        final String query = String.format("SELECT * FROM " + entity.name() + " WHERE UUID = '%s'", escapeSqlLiteral(meglinkParamsUuid));

        // Works like the company builder but tests the TAGS column, so an attendee with an empty
        // or NULL tag value yields no rows.
        String attendeeManyTagsColumnName = "TAGS";
        String attendeeTagsSectionAdditionalQuery = attendeeManyTagsColumnName + " NOT NULL and " +
                attendeeManyTagsColumnName + " is not ''";

        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.query = query.concat(" AND ").concat(attendeeTagsSectionAdditionalQuery);
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForAttendeeAboutMeSection(final DatabaseEntityAliases databaseEntity,
                                                                                final String itemId) {
        final String aboutMeQuery = String.format("SELECT * FROM " + databaseEntity.name() + " WHERE UUID = '%s'",
                escapeSqlLiteral(itemId));

        // Works like the company builder but tests the ABOUT_ME column.
        String attendeeOneTagColumnName = "ABOUT_ME";
        String attendeeAboutMeSectionAdditionalQuery = attendeeOneTagColumnName + " NOT NULL and " +
                attendeeOneTagColumnName + " is not ''";

        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.query = aboutMeQuery.concat(" AND ").concat(attendeeAboutMeSectionAdditionalQuery);
        return queryProvider;
    }

    /**
     * Returns the attendee row whenever the uuid matches, with no content condition, unlike the
     * About Me, Tags and company builders.
     */
    private static ListQueryProvider getQueryProviderForAttendeeImageAndTitleSection(DatabaseEntityAliases entity,
                                                                                      String itemId) {
        final String imageTitleQuery = String.format("SELECT * FROM " + entity.name() + " WHERE UUID = '%s'",
                escapeSqlLiteral(itemId));

        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.query = imageTitleQuery;
        return queryProvider;
    }

    /**
     * Picks the column that must be non-empty for the title to show, based on the entity. SESSION,
     * BOOTH, PRODUCT and MORE_TAB use the title column, SPEAKER and PERSON use the full name, and
     * LOCATION uses the detail title. Any other entity gets no extra condition.
     */
    private static ListQueryProvider getQueryProviderForTitleSection(DatabaseEntityAliases entity,
                                                                     String sessionUuid) {
        String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        String query = null;
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = entity;
        switch (entity) {
            case SESSION:
            case BOOTH:
            case PRODUCT:
            case MORE_TAB:
                query = EntityColumns.TITLE + " is not null and " + EntityColumns.TITLE + " is not ''";
                break;
            case SPEAKER:
            case PERSON:
                query = EntityColumns.FULL_NAME + " is not null and " + EntityColumns.FULL_NAME + " is not ''";
                break;
            case LOCATION:
                query = EntityColumns.DETAIL_TITLE + " is not null and " + EntityColumns.DETAIL_TITLE + " is not ''";
                break;
            default:
                break;
        }
        // query stays null only on the default branch, and then the provider matches on uuid
        // alone. For example, SESSION with uuid abc yields the uuid match 'abc' and the title
        // column is not null and is not ''.
        if (query != null) {
            queryProvider.query = sessionSelectionQuery.concat(" and ").concat(query);
        } else {
            queryProvider.query = sessionSelectionQuery;
        }
        // The sort order is taken from the entity alone, whichever branch was chosen.
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        return queryProvider;
    }

    /**
     * Always filters on the title column, whatever the entity, and always uses the session sort
     * order.
     */
    private static ListQueryProvider getQueryProviderForSessionInfoSection(DatabaseEntityAliases entity,
                                                                           String sessionUuid) {
        String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = entity;
        String sessionTitleQuery =
                EntityColumns.TITLE + " is not null and " + EntityColumns.TITLE + " is not ''";
        queryProvider.query = sessionSelectionQuery.concat(" and ").concat(sessionTitleQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        return queryProvider;

    }

    private static ListQueryProvider getQueryProviderForImageSection(DatabaseEntityAliases entity,
                                                                     String sessionUuid) {
        String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        // The row qualifies if either image URL column holds a non-empty value.
        String sessionImageQuery = "(" + EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL + " is not null and " + EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL + " is not '') or " +
                "(" + EntityColumns.MEG_DETAIL_IMAGE_FULL_URL + " is not null and " + EntityColumns.MEG_DETAIL_IMAGE_FULL_URL + " is not '')";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = entity;
        // The outer parentheses keep the OR inside the uuid match. Because AND binds tighter than
        // OR, leaving them out would make the second image test match every row that has that
        // image, regardless of uuid.
        queryProvider.query = sessionSelectionQuery.concat(" and (").concat(sessionImageQuery).concat(")");
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        // For MORE_TAB, the image test is replaced by a check on its VALUE column and the query
        // built above is overwritten. The sortOrder set just before is kept.
        switch (entity) {
            case MORE_TAB:
                sessionImageQuery =
                        EntityColumns.MORE_TAB.VALUE + " is not null and " + EntityColumns.MORE_TAB.VALUE + " is not ''";
                queryProvider.query = sessionSelectionQuery.concat(" and ").concat(sessionImageQuery);
                break;
            default:
                break;
        }
        return queryProvider;
    }

    /**
     * Lists the people linked to an item through the moderator table, with each person's moderator
     * category added to the projection.
     */
    private static ListQueryProvider getQueryProviderForRelatedPeopleSection(Context context, DatabaseEntityAliases entity,
                                                                             String sessionUuid) {

        DatabaseEntityAliases personEntity = DatabaseEntityAliases.PERSON;
        String personTable = DatabaseEntityHelper.getTableName(personEntity);
        DatabaseEntityAliases moderatorEntity = DatabaseEntityAliases.MODERATOR;

        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection =
                new String[]{personEntity + ".*", moderatorEntity + "." + EntityColumns.MODERATOR.CATEGORY};
        queryProvider.entity = entity;
        String join = " join " + personTable;
        // The moderator join is restricted in its ON clause to rows whose session uuid equals the
        // item uuid, while the person table is joined without an ON clause. The pairing of person
        // and moderator happens in the WHERE clause built below.
        String joinQuery = join + " join " + moderatorEntity + " on "
                + moderatorEntity + "." + EntityColumns.MODERATOR.SESSIONUUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        queryProvider.join = joinQuery;
        String sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        // The uuid match is passed through getAccessQuery for the person entity, and the result
        // replaces the plain match before the other conditions are appended.
        sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, personEntity, sessionSelectionQuery);
        String sessionPersonJoinQuery = personEntity + "." + EntityColumns.PERSON.UUID + " = " +
                moderatorEntity + "." + EntityColumns.MODERATOR.PERSON;
        String organizerFilterQuery = null;
        // Only when EventsManager reports the KM app are moderator rows in the organizer category
        // excluded.
        if (EventsManager.getInstance().isKMApp()) {
            organizerFilterQuery = moderatorEntity + "." + EntityColumns.MODERATOR.CATEGORY + " is not 'organizer'";
        }
        // TextUtils.isEmpty treats null as empty, so outside the KM app the organizer clause is
        // dropped along with its leading and.
        if (!TextUtils.isEmpty(organizerFilterQuery)) {
            queryProvider.query = sessionSelectionQuery + " and " + sessionPersonJoinQuery + " and " + organizerFilterQuery;
        } else {
            queryProvider.query = sessionSelectionQuery + " and " + sessionPersonJoinQuery;
        }
        // Rows are grouped by the category column, and the name column is set as the filter
        // column.
        queryProvider.sectionColumnName = EntityColumns.CATEGORY;
        queryProvider.filterColumn = EntityColumns.NAME;

        // The helper receives the nearly finished provider. A null result leaves sortOrder at the
        // value ListQueryProvider starts with.
        final String sortOrder = DatabaseEntityHelper.getRelatedModeratorSortOrder(context, queryProvider);
        if (sortOrder != null) queryProvider.sortOrder = sortOrder;

        return queryProvider;
    }

    /**
     * Lists the sessions related to an item, with each session's track short title and color added
     * as trackName and trackColor.
     */
    private static ListQueryProvider getQueryProviderForRelatedSessionsSection(Context context, DatabaseEntityAliases entity,
                                                                               String sessionUuid, boolean isAll,
                                                                               boolean isPreview, boolean isSubSection) {
        DatabaseEntityAliases sessionEntity = DatabaseEntityAliases.SESSION;
        DatabaseEntityAliases trackEntity = DatabaseEntityAliases.TRACK;
        String trackTitle = trackEntity + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName";
        String trackColor = trackEntity + "." + EntityColumns.TRACK.COLOR + " as trackColor";
        String sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        String sessionTrackJoinQuery = sessionEntity + "." + EntityColumns.SESSION.TRACK_UUID + " = " +
                trackEntity + "." + EntityColumns.TRACK.UUID;
        // A left join keeps sessions that have no track; their trackName and trackColor simply
        // come back as NULL.
        String sessionLeftJoinQuery = " left join " + trackEntity +
                " on " + sessionTrackJoinQuery;
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[]{sessionEntity + ".*", trackTitle, trackColor};
        queryProvider.entity = entity;
        // This default sort order (entity sort, then session sort) is kept only by BOOTH and
        // LOCATION. The SESSION and moderator branches below replace it.
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity) + " , "
                + DatabaseEntityHelper.getSessionSortByOrder();
        // The returned fragment always begins with " and ", so each branch appends it directly to
        // its selection.
        String sessionQueryAditional = getRelatedSessionQuery(isAll, isPreview, isSubSection);

        String sessionBoothIdJoinQuery;
        String sessionJoinQuery;
        switch (entity) {
            // For a booth, the query lists sessions whose sponsored-by column holds the booth
            // uuid. The access query is applied before the session filter is appended.
            case BOOTH:
                sessionBoothIdJoinQuery = entity + "." + EntityColumns.BOOTH.UUID + " = " +
                        sessionEntity + "." + EntityColumns.SESSION.SPONSORED_BY;
                sessionJoinQuery = " join " + sessionEntity +
                        " on " + sessionBoothIdJoinQuery;
                queryProvider.join = sessionJoinQuery + " " + sessionLeftJoinQuery;
                sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, sessionEntity, sessionSelectionQuery);
                sessionSelectionQuery = sessionSelectionQuery + sessionQueryAditional;
                queryProvider.query = sessionSelectionQuery;
                break;
            // For a session, the uuid match is replaced by a test on the parent column, so the
            // result is the session's child sessions. No access query is applied, and only the
            // session sort order is used.
            case SESSION:
                queryProvider.join = sessionLeftJoinQuery;
                sessionSelectionQuery = entity + "." + EntityColumns.PARENT + " = '" + escapeSqlLiteral(sessionUuid) + "'";
                sessionSelectionQuery = sessionSelectionQuery + sessionQueryAditional;
                queryProvider.query = sessionSelectionQuery;
                queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
                break;
            // For people, the provider's entity becomes MODERATOR. The query finds moderator rows
            // whose person column is the uuid, then joins to their sessions, and sorts by
            // moderator order and then session order.
            case SPEAKER:
            case PERSON:
            case RELATED_MODERATORS:
                queryProvider.entity = DatabaseEntityAliases.MODERATOR;
                sessionSelectionQuery = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.MODERATOR.PERSON
                        + " = '" + escapeSqlLiteral(sessionUuid) + "'";
                sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, sessionEntity, sessionSelectionQuery);
                sessionBoothIdJoinQuery = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.MODERATOR.SESSIONUUID +
                        " = " + sessionEntity + "." + EntityColumns.SESSION.UUID;
                sessionJoinQuery = " join " + sessionEntity +
                        " on " + sessionBoothIdJoinQuery;
                queryProvider.join = sessionJoinQuery + " " + sessionLeftJoinQuery;
                queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.MODERATOR) + " , " +
                        DatabaseEntityHelper.getSessionSortByOrder();
                queryProvider.query = sessionSelectionQuery + sessionQueryAditional;
                break;
            // Location matching uses LIKE '%uuid%', so a session matches when its location column
            // contains the uuid anywhere, including a column holding several location ids.
            case LOCATION:
            case SESSION_LOCATION:
                sessionBoothIdJoinQuery = entity + "." + EntityColumns.LOCATION.UUID + " = " +
                        sessionEntity + "." + EntityColumns.SESSION.LOCATION;
                sessionJoinQuery = " join " + sessionEntity +
                        " on " + sessionBoothIdJoinQuery;
                queryProvider.join = sessionJoinQuery + " " + sessionLeftJoinQuery;
                if (CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled()) {
                    sessionSelectionQuery = EntityColumns.SESSION.LOCATION + " like '%" + escapeSqlLiteral(sessionUuid) + "%'";
                } else {
                    sessionSelectionQuery = EntityColumns.SESSION.LOCATION + " like '%" + escapeSqlLiteral(sessionUuid)
                            + "%' and " + EntityColumns.SESSION.PARENT + " is null";
                }
                // Here the session filter is appended before getAccessQuery runs, so the access
                // rewrite sees the whole selection; in the BOOTH branch it runs first.
                sessionSelectionQuery = sessionSelectionQuery + sessionQueryAditional;
                sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, sessionEntity, sessionSelectionQuery);
                queryProvider.query = sessionSelectionQuery;
                break;
            // Any other entity returns with projection, entity and sortOrder set, but with no join
            // and no query.
            default:
                break;
        }
        return queryProvider;
    }

    /**
     * Maps the three flags to one session filter fragment. When isAll is true, isSubSection is
     * ignored and isPreview chooses between all-preview and all sessions. When isAll is false, the
     * four if branches cover every isPreview and isSubSection combination, so the empty default is
     * never returned. For example, false, false, true gives " and " followed by the sub-sessions
     * query.
     */
    public static String getRelatedSessionQuery(boolean isAll, boolean isPreview, boolean isSubSection) {
        String sessionQueryAditional = "";
        if (isAll) {
            if (isPreview) {
                sessionQueryAditional = " and " + DBQueriesProvider.getAllPreviewSessionsQuery(null);
            } else {
                sessionQueryAditional = " and " + DBQueriesProvider.getAllSessionsQuery();
            }
        } else {
            if (isPreview && !isSubSection) {
                sessionQueryAditional = " and " + DBQueriesProvider.getPreviewSessionsQuery(null);
            } else if (isPreview && isSubSection) {
                sessionQueryAditional = " and " + DBQueriesProvider.getSubPreviewSessionsQuery(null);
            } else if (!isPreview && !isSubSection) {
                sessionQueryAditional = " and " + DBQueriesProvider.getSessionsQuery();
            } else if (!isPreview && isSubSection) {
                sessionQueryAditional = " and " + DBQueriesProvider.getSubSessionsQuery();
            }
        }
        return sessionQueryAditional;
    }

    /**
     * Lists the booths tied to an item, with the booth's track short title and color added through
     * a left join on the booth's track uuid.
     */
    private static ListQueryProvider getQueryProviderForRelatedCompaniesSection(Context context, DatabaseEntityAliases entity,
                                                                                String sessionUuid) {
        DatabaseEntityAliases boothEntity = DatabaseEntityAliases.BOOTH;
        DatabaseEntityAliases trackEntity = DatabaseEntityAliases.TRACK;
        String trackTitle = trackEntity + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName";
        String trackColor = trackEntity + "." + EntityColumns.TRACK.COLOR + " as trackColor";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[]{boothEntity + ".*", trackTitle, trackColor};
        queryProvider.entity = entity;
        String sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, boothEntity, sessionSelectionQuery);
        String sessionBoothIdJoinQuery = null;
        String boothTrackJoinQuery = boothEntity + "." + EntityColumns.BOOTH.TRACK_UUID + " = " +
                trackEntity + "." + EntityColumns.TRACK.UUID;
        String sessionLeftJoinQuery = " left join " + trackEntity +
                " on " + boothTrackJoinQuery;
        // SESSION links to the booth named in its sponsored-by column, and PRODUCT links to the
        // booth in its booth column. Other entities leave the join condition null, and
        // concatenation then writes the text null into the join.
        switch (entity) {
            case SESSION:
                sessionBoothIdJoinQuery = boothEntity + "." + EntityColumns.BOOTH.UUID + " = " +
                        entity + "." + EntityColumns.SESSION.SPONSORED_BY;
                break;
            case PRODUCT:
                sessionBoothIdJoinQuery = entity + "." + EntityColumns.PRODUCT.BOOTH + " = " +
                        boothEntity + "." + EntityColumns.BOOTH.UUID;
                break;
            default:
                break;
        }
        String sessionJoinQuery = " join " + boothEntity +
                " on " + sessionBoothIdJoinQuery;
        queryProvider.join = sessionJoinQuery + " " + sessionLeftJoinQuery;
        queryProvider.query = sessionSelectionQuery;
        // Sessions use the session sort order, and every other entity uses its own entity sort
        // order; the same pattern appears in the document, description and location builders.
        if (DatabaseUtils.isSessionEntity(queryProvider.entity)) {
            queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        } else {
            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        }
        return queryProvider;
    }

    /**
     * Lists the product categories whose uuid appears inside the entity's product-categories text
     * column.
     */
    private static ListQueryProvider getQueryProviderForRelatedCategoriesSection(final Context context, final DatabaseEntityAliases entity,
                                                                                 final String sessionUuid) {
        final String relatedCategoriesTable = DatabaseEntityHelper.getTableName(entity);
        final DatabaseEntityAliases principalCategoriesEntity = DatabaseEntityAliases.PRODUCT_CATEGORY;
        final String categoriesTable = DatabaseEntityHelper.getTableName(principalCategoriesEntity);
        String sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, principalCategoriesEntity, sessionSelectionQuery);

        // The || operator builds the pattern '%' followed by the category uuid and then '%'. For
        // example, a column value c1,c7 matches the category c7. The column name comes from the
        // BOOTH constants but is applied to the entity's own table.
        String sessionBoothIdJoinQuery = relatedCategoriesTable + "." + EntityColumns.BOOTH.PRODUCTCATEGORIES + " like '%' || " +
                DatabaseEntityAliases.PRODUCT_CATEGORY + "." + EntityColumns.UUID + " || '%' ";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[]{principalCategoriesEntity + ".*"};
        queryProvider.entity = entity;
        String sessionJoinQuery = " join " + categoriesTable +
                " on " + sessionBoothIdJoinQuery;
        queryProvider.join = sessionJoinQuery;
        // The sort order follows the category entity rather than the entity from the meglink.
        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = sessionSelectionQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(principalCategoriesEntity);
        return queryProvider;
    }

    /**
     * Uses the same LIKE-containment join as the categories builder, but against the DOCUMENT
     * table and the entity's documents column, and projects only document columns.
     */
    private static ListQueryProvider getQueryProviderForRelatedDocumentsSection(final Context context, final DatabaseEntityAliases entity,
                                                                                final String sessionUuid) {
        final String relatedDocumentsTable = DatabaseEntityHelper.getTableName(entity);
        final DatabaseEntityAliases principalCategoriesEntity = DatabaseEntityAliases.DOCUMENT;
        final String categoriesTable = DatabaseEntityHelper.getTableName(principalCategoriesEntity);
        String sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, principalCategoriesEntity, sessionSelectionQuery);

        String sessionBoothIdJoinQuery = relatedDocumentsTable + "." + EntityColumns.BOOTH.DOCUMENTS + " like '%' || " +
                DatabaseEntityAliases.DOCUMENT + "." + EntityColumns.UUID + " || '%' ";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[]{principalCategoriesEntity + ".*"};
        queryProvider.entity = entity;
        String sessionJoinQuery = " join " + categoriesTable +
                " on " + sessionBoothIdJoinQuery;
        queryProvider.join = sessionJoinQuery;
        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = sessionSelectionQuery;
        // Unlike the categories builder, the sort follows the meglink entity, not the document
        // entity.
        if (DatabaseUtils.isSessionEntity(queryProvider.entity)) {
            queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        } else {
            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        }
        return queryProvider;
    }

    /**
     * Uses the same containment join pattern against the BRAND table and the entity's brands
     * column. The access query uses the brand entity, and the sort uses the meglink entity.
     */
    private static ListQueryProvider getQueryProviderForBrandsSection(Context context, DatabaseEntityAliases entity, String sessionUuid) {
        final String relatedBrandsTable = DatabaseEntityHelper.getTableName(entity);
        final DatabaseEntityAliases principalBrandsAlias = DatabaseEntityAliases.BRAND;
        final String brandsTable = DatabaseEntityHelper.getTableName(principalBrandsAlias);
        String sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, principalBrandsAlias, sessionSelectionQuery);

        final String idLookup = "." + EntityColumns.UUID;
        String brandIdJoinQuery = relatedBrandsTable + "." + EntityColumns.BOOTH.BRANDS + " like '%' || " +
                DatabaseEntityAliases.BRAND + idLookup + " || '%' ";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[]{principalBrandsAlias + ".*"};
        queryProvider.entity = entity;
        String brandJoinQuery = " join " + brandsTable +
                " on " + brandIdJoinQuery;
        queryProvider.join = brandJoinQuery;
        queryProvider.filterColumn = EntityColumns.NAME;
        queryProvider.query = sessionSelectionQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        return queryProvider;
    }

    /**
     * Finds the person named in the entity's contact-person column. The person table is joined
     * without an ON clause, so the link between the two tables is written into the WHERE clause
     * instead.
     */
    private static ListQueryProvider getQueryProviderForContactPersonSection(Context context, DatabaseEntityAliases entity,
                                                                             String sessionUuid) {
        DatabaseEntityAliases personEntity = DatabaseEntityAliases.PERSON;
        String sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, personEntity, sessionSelectionQuery);
        String sessionPersonJoinQuery = entity + "." + EntityColumns.BOOTH.CONTACT_PERSON + " = " +
                personEntity + "." + EntityColumns.PERSON.UUID;
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[]{personEntity + ".*"};
        queryProvider.entity = entity;
        String join = " join " + personEntity;
        queryProvider.join = join;
        queryProvider.query = sessionSelectionQuery.concat(" and ").concat(sessionPersonJoinQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        return queryProvider;
    }

    /**
     * Returns the parent of a session through a self-join. The same table is joined again under an
     * alias formed from the entity name with 1 appended; for SESSION this alias is SESSION1.
     */
    private static ListQueryProvider getQueryProviderForParentSessionSection(Context context, DatabaseEntityAliases entity,
                                                                             String sessionUuid) {
        String sessionEntity1 = entity + "1";
        String sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        // The access query is built for the meglink entity itself, since both sides of the join
        // come from the same table.
        sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, entity, sessionSelectionQuery);
        // The condition pairs the child's parent column with the alias's uuid, and the projection
        // then returns only the alias row, which is the parent. A session whose parent is NULL
        // yields no rows, because a comparison with NULL is never true.
        String sessionPersonJoinQuery = entity + "." + EntityColumns.SESSION.PARENT + " = " +
                sessionEntity1 + "." + EntityColumns.SESSION.UUID;
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.projection = new String[]{sessionEntity1 + ".*"};
        queryProvider.entity = entity;
        String join = " join " + entity + " as " + sessionEntity1;
        queryProvider.join = join;
        queryProvider.query = sessionSelectionQuery.concat(" and ").concat(sessionPersonJoinQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForRelatedProductsSection(Context context, String sessionUuid) {
        DatabaseEntityAliases productEntity = DatabaseEntityAliases.PRODUCT;
        // Selects every product whose booth column equals the uuid, with the access query for the
        // product entity applied.
        String sessionSelectionQuery = EntityColumns.PRODUCT.BOOTH + " ='" + escapeSqlLiteral(sessionUuid) + "'";
        sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, productEntity, sessionSelectionQuery);
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = productEntity;
        queryProvider.query = sessionSelectionQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        return queryProvider;
    }

    /**
     * Returns the item row only when its description column is non-empty, so an item without a
     * description produces no rows.
     */
    private static ListQueryProvider getQueryProviderForDescriptionSection(DatabaseEntityAliases entity, String sessionUuid) {
        String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        String descriptionQuery = EntityColumns.DESCRIPTION + " is not null and " + EntityColumns.DESCRIPTION + " is not ''";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = entity;
        queryProvider.query = sessionSelectionQuery.concat(" and ").concat(descriptionQuery);
        if (DatabaseUtils.isSessionEntity(queryProvider.entity)) {
            queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        } else {
            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        }
        return queryProvider;
    }

    /**
     * Lists the locations of an item. The base join added here applies to the BOOTH and SESSION
     * branches, while PRODUCT replaces it with its own two-step join.
     */
    private static ListQueryProvider getQueryProviderForLocationSection(Context context, DatabaseEntityAliases entity, String sessionUuid) {
        DatabaseEntityAliases locationEntity = DatabaseEntityAliases.LOCATION;
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.join = " join " + locationEntity;
        queryProvider.entity = entity;
        String sessionSelectionQuery;
        switch (entity) {
            // For a booth, the query goes through BOOTH_LOCATION rows for that booth and adds
            // their booth number and annotation to the location columns. The provider's entity
            // becomes BOOTH_LOCATION, which also drives the sort order chosen below.
            case BOOTH:
                DatabaseEntityAliases boothLocationEntity = DatabaseEntityAliases.BOOTH_LOCATION;
                queryProvider.projection = new String[]{locationEntity + ".*, " + boothLocationEntity + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER +
                        ", " + boothLocationEntity + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION};
                sessionSelectionQuery = boothLocationEntity + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " = '" + escapeSqlLiteral(sessionUuid) + "'";
                sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, locationEntity, sessionSelectionQuery);
                queryProvider.entity = boothLocationEntity;
                String sessionLocationBoothJoinQuery = boothLocationEntity + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " = " +
                        locationEntity + "." + EntityColumns.LOCATION.UUID;
                queryProvider.query = sessionSelectionQuery.concat(" and ").concat(sessionLocationBoothJoinQuery);
                break;
            case SESSION:
                // The entity is converted to its table name and back again, and the resolved alias
                // is used both in the uuid match and as the provider's entity.
                DatabaseEntityAliases resolvedEntity = DatabaseEntityHelper.resolveToDatabaseEntity(DatabaseEntityHelper.getTableName(entity));
                queryProvider.projection = new String[]{locationEntity + ".*"};
                sessionSelectionQuery = resolvedEntity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
                sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, locationEntity, sessionSelectionQuery);
                queryProvider.entity = resolvedEntity;
                String sessionLocationJoinQuery = resolvedEntity + "." + EntityColumns.SESSION.LOCATION + " = " +
                        locationEntity + "." + EntityColumns.LOCATION.UUID;
                queryProvider.query = sessionSelectionQuery.concat(" and ").concat(sessionLocationJoinQuery);
                break;
            case PRODUCT:
                DatabaseEntityAliases boothLocationAlias = DatabaseEntityAliases.BOOTH_LOCATION;
                queryProvider.projection = new String[]{locationEntity + ".*, " + boothLocationAlias + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER +
                        ", " + DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION};
                // For a product, the query first joins BOOTH_LOCATION on the product's booth and
                // then joins LOCATION on that row's location. The product's uuid match stays in
                // the WHERE clause.
                String join = boothLocationAlias + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " = " +
                        entity + "." + EntityColumns.PRODUCT.BOOTH;
                String sessionJoinQuery = " join " + boothLocationAlias +
                        " on " + join;
                String joinQuery = boothLocationAlias + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " = " +
                        locationEntity + "." + EntityColumns.LOCATION.UUID;
                String locationJoinQuery = " join " + locationEntity +
                        " on " + joinQuery;
                queryProvider.join = sessionJoinQuery + " " + locationJoinQuery;
                sessionSelectionQuery = entity + "." + EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
                sessionSelectionQuery = DBQueriesProvider.getAccessQuery(context, locationEntity, sessionSelectionQuery);
                queryProvider.query = sessionSelectionQuery;
                break;
            // Other entities keep the plain location join and leave query unset.
            default:
                break;
        }
        // The sort order is chosen from the entity as possibly replaced above, not from the entity
        // passed in.
        if (DatabaseUtils.isSessionEntity(queryProvider.entity)) {
            queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        } else {
            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        }
        return queryProvider;
    }

    /**
     * Takes the contact-detail query built by ContactDetail for this entity and converts it with
     * DBQueriesProvider, adding nothing to it here.
     */
    private static ListQueryProvider getQueryProviderForContactDetailsSection(final Context context, final DatabaseEntityAliases entity, final String sessionUuid) {
        final DBQuery dbQuery = ContactDetail.getContactDetailDBQueryForEntity(context, sessionUuid, entity);
        ListQueryProvider listQueryProvider = DBQueriesProvider.getListQueryProviderFromDBQuery(dbQuery);
        return listQueryProvider;
    }

    private static ListQueryProvider getQueryProviderForSurveySection(DatabaseEntityAliases entity,
                                                                      String sessionUuid) {
        String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = entity;
        String query = null;
        // A session qualifies if any of its voting, survey, question or rating links has a length
        // above zero. A NULL link gives a NULL length, which does not count. The projection is
        // narrowed to the id and the four link columns.
        switch (entity) {
            case SESSION:
                query =
                        " (length(" + EntityColumns.SESSION.VOTING_LINK + ") >0 or " +
                                "length(" + EntityColumns.SESSION.SURVEY_LINK + ") >0 or " +
                                "length(" + EntityColumns.SESSION.QUESTION_LINK + ") >0 or " +
                                "length(" + EntityColumns.SESSION.RATING_LINK + ") >0)";
                queryProvider.projection = new String[]{
                        entity + "." + EntityColumns.SESSION._ID,
                        entity + "." + EntityColumns.SESSION.VOTING_LINK,
                        entity + "." + EntityColumns.SESSION.SURVEY_LINK,
                        entity + "." + EntityColumns.SESSION.QUESTION_LINK,
                        entity + "." + EntityColumns.SESSION.RATING_LINK};
                break;
            // People are tested only on their survey and rating links, and the projection is
            // narrowed to the id and those two links.
            case SPEAKER:
            case PERSON:
                query =
                        " (length(" + EntityColumns.SESSION.SURVEY_LINK + ") >0 or " +
                                "length(" + EntityColumns.SESSION.RATING_LINK + ") >0)";
                queryProvider.projection = new String[]{
                        entity + "." + EntityColumns._ID,
                        entity + "." + EntityColumns.SURVEY_LINK,
                        entity + "." + EntityColumns.RATING_LINK};
                break;
            default:
                break;
        }
        // Entities other than SESSION, SPEAKER and PERSON get the uuid match alone and no
        // projection.
        if (!TextUtils.isEmpty(query)) {
            queryProvider.query = sessionSelectionQuery.concat(" and ").concat(query);
        } else {
            queryProvider.query = sessionSelectionQuery;
        }
        return queryProvider;
    }

    /**
     * Always reads from EVENT_NEWS, whatever the meglink entity, and sets no sort order.
     */
    private static ListQueryProvider getQueryProviderForFeedItem(String sessionUuid) {
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityAliases.EVENT_NEWS;
        queryProvider.query = EntityColumns.UUID + "='" + escapeSqlLiteral(sessionUuid) + "'";
        return queryProvider;
    }

    /**
     * Selects every enclosure row whose news-uuid column points at the given item, so one news
     * item can yield several rows.
     */
    private static ListQueryProvider getQueryProviderForEnclosuresSection(String sessionUuid) {
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
        queryProvider.query = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "='" + escapeSqlLiteral(sessionUuid) + "'";
        return queryProvider;
    }

    private static ListQueryProvider getQueryProviderForPortraitSection(String sessionUuid) {
        String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(sessionUuid) + "'";
        // The parentheses keep the OR inside the uuid match, so a booth qualifies when either its
        // portrait text or its portrait image URL is non-empty.
        String descriptionQuery = "("
                + EntityColumns.BOOTH.PORTRAIT_TEXT + " IS NOT NULL AND " + EntityColumns.BOOTH.PORTRAIT_TEXT +
                " IS NOT '' OR " + EntityColumns.BOOTH.PORTRAIT_IMAGE_FULL_URL + " IS NOT NULL AND " +
                EntityColumns.BOOTH.PORTRAIT_IMAGE_FULL_URL + " IS NOT '')";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        // The entity is fixed to BOOTH regardless of the meglink, and the sort follows the booth
        // entity.
        queryProvider.entity = DatabaseEntityAliases.BOOTH;
        queryProvider.query = sessionSelectionQuery.concat(" and ").concat(descriptionQuery);
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
        return queryProvider;
    }

    /**
     * Returns the item only when its KM_DOZENT column is non-empty, and always uses the session
     * sort order whatever the entity.
     */
    private static ListQueryProvider getQueryProviderForKMDozentSection(DatabaseEntityAliases databaseEntity, final String itemId) {
        final String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(itemId) + "'";
        final String query = EntityColumns.KM_DOZENT + " is not null and " + EntityColumns.KM_DOZENT + " is not ''";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = databaseEntity;
        queryProvider.query = sessionSelectionQuery.concat(" and ").concat(query);
        queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        return queryProvider;
    }

    /**
     * Same pattern as the KM_DOZENT builder, testing the KM_ART column instead.
     */
    private static ListQueryProvider getQueryProviderForKMArtSection(DatabaseEntityAliases databaseEntity, final String itemId) {
        final String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(itemId) + "'";
        final String query = EntityColumns.KM_ART + " is not null and " + EntityColumns.KM_ART + " is not ''";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = databaseEntity;
        queryProvider.query = sessionSelectionQuery.concat(" and ").concat(query);
        queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        return queryProvider;
    }

    /**
     * Same pattern again, testing the KM_THEMENSCHWERPUNKT column.
     */
    private static ListQueryProvider getQueryProviderForKMThemenschwerpunktSection(DatabaseEntityAliases databaseEntity, final String itemId) {
        final String sessionSelectionQuery = EntityColumns.UUID + " = '" + escapeSqlLiteral(itemId) + "'";
        final String query = EntityColumns.KM_THEMENSCHWERPUNKT + " is not null and " + EntityColumns.KM_THEMENSCHWERPUNKT + " is not ''";
        final ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = databaseEntity;
        queryProvider.query = sessionSelectionQuery.concat(" and ").concat(query);
        queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        return queryProvider;
    }
}
