/*
 * Builds the cursor adapters for each section of an entity's detail screen, choosing queries,
 * layouts and column bindings from a section key and a meglink. getDetailViewSectionAdapter maps a
 * key from DetailViewSections, ignoring case, to a private builder for list sections of related
 * records; other public methods build the header, description, networking, note and button
 * sections directly. Most related-record builders start from relatedEntitySection, which gets the
 * list adapter for the target entity, marks it for detail view and sets its where clause and sort
 * order. They then change that adapter's ListQueryProvider in place, using the entity alias and
 * uuid read from the meglink, with the uuid's single quotes doubled. Each finishes by tagging the
 * adapter with the entity its rows belong to. Several builders cast the Context to
 * FragmentActivity, so callers must pass an activity.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.database.generated.EntityColumns.Entities;
import com.meldavo.detailview.sections.ButtonsAdapter;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.DescriptionInWebviewSectionAdapter;
import com.meldavo.detailview.sections.FeedEntryAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.NetworkingButtonsAdapter;
import com.meldavo.detailview.sections.NetworkingOptInOutAdapter;
import com.meldavo.detailview.sections.NetworkingTagsAdapter;
import com.meldavo.detailview.sections.NoteSectionAdapter;
import com.meldavo.detailview.sections.SessionInfoSectionAdapter;
import com.meldavo.detailview.sections.SingleButtonAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds only static factory methods and no fields, so all per-section state lives in the adapters
 * it returns.
 */
public class DetailViewSectionAdapterFactory {

    /**
     * Returns null when no branch matches, which includes keys such as image, title and note that
     * have their own public builders. It can also return null from a builder that does not handle
     * the meglink's entity. section must be non-null because equalsIgnoreCase is called on it. For
     * example, "RELATED_SUB_SESSIONS" matches related_sub_sessions and calls the sessions builder
     * with isAll=false, previewSessions=false and subSession=true.
     */
    public static MegCursorAdapter getDetailViewSectionAdapter(Context context, String section, String meglink) {
        if(section.equalsIgnoreCase(DetailViewSections.RELATED_PRODUCTS)) {
            return getRelatedProductsSectionAdapter(context);
        } else if(section.equalsIgnoreCase(DetailViewSections.CONTACT_PERSON)) {
            return getContactPersonSectionAdapter(context, meglink);
        } else if(section.equalsIgnoreCase(DetailViewSections.PARENT_SESSION)) {
            return getParentSessionSectionAdapter(context, meglink);
        } else if(section.equalsIgnoreCase(DetailViewSections.BRANDS)) {
            return getBrandsSectionAdapter(context);
        } else if(section.equalsIgnoreCase(DetailViewSections.RELATED_DOCUMENTS) || section.equalsIgnoreCase(DetailViewSections.DOCUMENTS)) {
            return getRelatedDocumentsSectionAdapter(context);
        } else if(section.equalsIgnoreCase(DetailViewSections.RELATED_CATEGORIES)) {
            return getRelatedCategoriesSectionAdapter(context, meglink);
        } else if(section.equalsIgnoreCase(DetailViewSections.RELATED_COMPANIES)) {
            return getRelatedCompaniesSectionAdapter(context, meglink);
        } else if(section.equalsIgnoreCase(DetailViewSections.ALL_RELATED_SESSIONS)) {
            // The three flags are isAll, previewSessions and subSession. The six session keys
            // below differ only in this combination.
            return getRelatedSessionsSectionAdapter(context, meglink, true, false, false);
        } else if(section.equalsIgnoreCase(DetailViewSections.ALL_RELATED_PREVIEW_SESSIONS)) {
            return getRelatedSessionsSectionAdapter(context, meglink, true, true, false);
        } else if(section.equalsIgnoreCase(DetailViewSections.RELATED_SESSIONS)) {
            return getRelatedSessionsSectionAdapter(context, meglink, false, false, false);
        } else if (section.equalsIgnoreCase(DetailViewSections.RELATED_SUB_SESSIONS)) {
            return getRelatedSessionsSectionAdapter(context, meglink, false, false, true);
        } else if(section.equalsIgnoreCase(DetailViewSections.RELATED_PREVIEW_SESSIONS)) {
            return getRelatedSessionsSectionAdapter(context, meglink, false, true, false);
        } else if(section.equalsIgnoreCase(DetailViewSections.RELATED_SUB_PREVIEW_SESSIONS)) {
            return getRelatedSessionsSectionAdapter(context, meglink, false, true, true);
        } else if(section.equalsIgnoreCase(DetailViewSections.RELATED_PEOPLE)) {
            return getRelatedPeopleSectionAdapter(context, meglink);
        } else if(section.equalsIgnoreCase(DetailViewSections.SURVEY_SECTION)) {
            return getSurveySectionAdapter(context);
        } else if(section.equalsIgnoreCase(DetailViewSections.LOCATIONS)) {
            return getLocationsSectionAdapter(context, meglink);
        } else if(section.equalsIgnoreCase(DetailViewSections.FEED_ENCLOSURES)) {
            return getFeedEnclosuresSectionAdapter(context);
        }
        return null;
    }

    /**
     * The parameter holds a meglink, which is parsed for its entity alias. Products and booths
     * both list BOOTH_LOCATION rows, and sessions list SESSION_LOCATION rows. relatedEntitySection
     * gets a null query, so no where clause is added here.
     */
    private static CustomSimpleCursorAdapter getLocationsSectionAdapter(Context context, String databaseEntity) {
        CustomSimpleCursorAdapter customLocationsSectionAdapter = null;
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseEntity);
        // The switch has no default, so any other alias leaves the adapter null and the method
        // returns null. The alias must be non-null, because a switch on a null enum throws
        // NullPointerException.
        switch (entity) {
            case PRODUCT:
                customLocationsSectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.BOOTH_LOCATION, null);
                customLocationsSectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.BOOTH_LOCATION);
                break;
            case BOOTH:
                customLocationsSectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.BOOTH_LOCATION, null);
                customLocationsSectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.BOOTH_LOCATION);
                break;
            case SESSION:
                customLocationsSectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.SESSION_LOCATION, null);
                customLocationsSectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.SESSION_LOCATION);
                break;
        }
        // This null check is needed because an unhandled entity falls through the switch without
        // an adapter.
        if(customLocationsSectionAdapter != null) {
            customLocationsSectionAdapter.setIsLocationListItem(true);
        }
        return customLocationsSectionAdapter;
    }

    /**
     * For a booth, this lists the PERSON row referenced by the booth's CONTACT_PERSON column. For
     * a session, it lists RELATED_MODERATORS rows whose SESSIONUUID equals the session's uuid. Any
     * other entity returns null. The result is grouped by the provider's sectionColumnName.
     */
    private static  CustomSimpleCursorAdapter getRelatedPeopleSectionAdapter(Context context, String databaseMeglink) {
        ListQueryProvider queryProvider;
        CustomSimpleCursorAdapter relatedPeopleForEntity= null;
        // The uuid is placed inside a single-quoted SQL literal, so escapeSqlLiteral doubles any
        // quote first. For example, ab'c becomes ab''c.
        String query, uuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(databaseMeglink));
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseMeglink);
        switch (entity) {
            case BOOTH:
                query = DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = '" + uuid + "'";
                relatedPeopleForEntity = relatedEntitySection(context, DatabaseEntityAliases.PERSON, query);
                queryProvider = relatedPeopleForEntity.getQueryProvider();
                // The join links each person to the booth that names them as contact, so the booth
                // uuid filter above keeps only that booth's contact.
                queryProvider.join = " join " + DatabaseEntityAliases.BOOTH + "  on "+ DatabaseEntityAliases.BOOTH + "." + EntityColumns.CONTACT_PERSON +
                        " = " + DatabaseEntityAliases.PERSON + "." + EntityColumns.UUID;
                break;
            case SESSION:
                query = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = '" + uuid + "'";
                relatedPeopleForEntity = relatedEntitySection(context, DatabaseEntityAliases.RELATED_MODERATORS, query);
                queryProvider = relatedPeopleForEntity.getQueryProvider();
                relatedPeopleForEntity.setDisplaySection(true, queryProvider.sectionColumnName);
                break;
            default:
                return null;
        }
        // queryProvider is always assigned at this point, because the default branch returns
        // before reaching here.
        relatedPeopleForEntity.setDisplaySection(true, queryProvider.sectionColumnName);
        // The provider was changed in place after getQueryProvider, and this hands it back to the
        // adapter.
        relatedPeopleForEntity.setQueryProvider(queryProvider);
        relatedPeopleForEntity.setDetailSectionEntity(DatabaseEntityAliases.PERSON);

        return relatedPeopleForEntity;
    }

    /**
     * The related entity is always SESSION. previewSessions turns off section headers, and
     * otherwise sessions are grouped by START_TIME_EPOCH. The where clause depends on the
     * meglink's entity, and the extra clause from DetailViewSectionQueryFactory is appended after
     * it. For any entity not listed in the switch, the query stays as relatedEntitySection set it,
     * which is null here.
     */
    private static CustomSimpleCursorAdapter getRelatedSessionsSectionAdapter(Context context, String databaseMeglink, boolean isAll, boolean previewSessions, boolean subSession) {
        ListQueryProvider queryProvider;
        String uuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(databaseMeglink));
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseMeglink);
        CustomSimpleCursorAdapter relatedSessionsForEntity = relatedEntitySection(context, DatabaseEntityAliases.SESSION, null);
        if(previewSessions){
            relatedSessionsForEntity.setDisplaySection(false, null);
        } else {
            relatedSessionsForEntity.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
        }
        relatedSessionsForEntity.setIsInDetailView(true);
        relatedSessionsForEntity.setIsSubSession(subSession);
        queryProvider = relatedSessionsForEntity.getQueryProvider();
        // extraQuery is concatenated straight after a closing quote, so it must be empty or start
        // with its own connector.
        String extraQuery = DetailViewSectionQueryFactory.getRelatedSessionQuery(isAll, previewSessions, subSession);
        switch (entity) {
            case BOOTH:
                // A booth matches sessions whose SPONSORED_BY column equals its uuid exactly.
                queryProvider.query = EntityColumns.SESSION.SPONSORED_BY + "='" + uuid + "'" + extraQuery;
                break;
            case SESSION:
                // The LIKE with % on both sides matches any session whose PARENT column contains
                // the uuid as a substring, not only exact equality.
                queryProvider.query = EntityColumns.SESSION.PARENT + " like " + "'%"+ uuid + "%'" + extraQuery;
                break;
            case RELATED_MODERATORS:
            case PERSON:
                // A person and a related moderator use the same filter: the uuid appears anywhere
                // in the session's MODERATOR column.
                queryProvider.query = EntityColumns.SESSION.MODERATOR + " like " + "'%"+ uuid + "%'" + extraQuery;
                break;
            case LOCATION:
            case SESSION_LOCATION:
                // When the configuration option is off, only sessions with a null PARENT are kept,
                // so sub-sessions do not appear in a location's list.
                if (CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled()) {
                    queryProvider.query = EntityColumns.SESSION.LOCATION + " like " + "'%"+ uuid + "%'";
                } else {
                    queryProvider.query = EntityColumns.SESSION.LOCATION + " like " + "'%"+ uuid + "%' and "+ EntityColumns.SESSION.PARENT +" is null";
                }
                // extraQuery is appended after either location branch, so both variants get the
                // same additional filter.
                queryProvider.query += extraQuery;
                break;
            default:
                break;
        }
        relatedSessionsForEntity.setQueryProvider(queryProvider);
        // The star option is read from the current event configuration each time an adapter is
        // built.
        relatedSessionsForEntity.setStarInListEnabled(CurrentEventConfigurationProvider.isShowStarInListEnabled());
        relatedSessionsForEntity.setDetailSectionEntity(DatabaseEntityAliases.SESSION);
        return relatedSessionsForEntity;
    }

    /**
     * Lists BOOTH rows related to a session or a product. Any other entity returns null. The
     * session case clears the default projection and uses entity aliases in the SQL. The product
     * case uses the real table names from DatabaseEntityHelper.
     */
    private static CustomSimpleCursorAdapter getRelatedCompaniesSectionAdapter(Context context, String databaseMeglink) {
        ListQueryProvider queryProvider;
        String uuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(databaseMeglink));
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseMeglink);
        CustomSimpleCursorAdapter relatedCompaniesForEntity = relatedEntitySection(context, DatabaseEntityAliases.BOOTH, null);
        queryProvider = relatedCompaniesForEntity.getQueryProvider();
        switch (entity) {
            case SESSION:
                queryProvider.projection = null;
                // The join ties each booth to the sessions it sponsors, and the where clause
                // narrows this to the one session from the meglink.
                queryProvider.join = " join " + DatabaseEntityAliases.SESSION + " on "+ DatabaseEntityAliases.SESSION + "." + EntityColumns.SPONSORED_BY +
                        " = " + DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID;
                queryProvider.query = DatabaseEntityAliases.SESSION + "." + EntityColumns.UUID + " = " + "'"+ uuid +"'";
                break;
            case PRODUCT:
            case PRODUCT_SPECIAL:
                String trackTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
                String boothTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
                String productTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT);
                // The left join keeps booths that have no track. The inner join to the product
                // table keeps only booths that some product points to through its BOOTH column.
                queryProvider.join = " left join " + trackTableName + " on " + trackTableName + "." + EntityColumns.TRACK.UUID + " = " +
                        boothTableName + "." + EntityColumns.BOOTH.TRACK_UUID + " join "+ productTableName + " on " + productTableName + "."+ EntityColumns.PRODUCT.BOOTH +
                        " = " + boothTableName + "." + EntityColumns.BOOTH.UUID;
                // Combined with the joins above, this yields the booth that owns the given
                // product.
                queryProvider.query = productTableName + "." + EntityColumns.PRODUCT.UUID + " = " + "'"+ uuid +"'";
                break;
            default:
                return null;
        }
        relatedCompaniesForEntity.setQueryProvider(queryProvider);
        relatedCompaniesForEntity.setDetailSectionEntity(DatabaseEntityAliases.BOOTH);
        return relatedCompaniesForEntity;
    }

    /**
     * The entity alias is not checked, so the meglink's uuid is always matched as a substring of
     * the category's BOOTHS column. For example, a uuid of b7 matches any category whose BOOTHS
     * text contains b7.
     */
    private static CustomSimpleCursorAdapter getRelatedCategoriesSectionAdapter(Context context, String databaseMeglink) {
        String uuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(databaseMeglink));
        String query = EntityColumns.BOOTHS + " like " + "'%" + uuid + "%'";
        CustomSimpleCursorAdapter relatedProductCategoriesForEntity = relatedEntitySection(context, DatabaseEntityAliases.PRODUCT_CATEGORY, query);
        relatedProductCategoriesForEntity.setDetailSectionEntity(DatabaseEntityAliases.PRODUCT_CATEGORY);
        return relatedProductCategoriesForEntity;
    }

    /**
     * This does not go through relatedEntitySection, so it sets no query or sort order of its own.
     * Filtering comes from whatever adapter the factory returns.
     */
    private static CustomSimpleCursorAdapter getRelatedDocumentsSectionAdapter(Context context) {
        CustomSimpleCursorAdapter relatedDocumentsAdapter;
        // The KM app uses a dedicated documents adapter, while other apps use the generic DOCUMENT
        // list adapter.
        if(EventsManager.getInstance().isKMApp()) {
            relatedDocumentsAdapter = AdapterFactory.getRelatedDocumentsKMAdapter(context);
        } else {
            relatedDocumentsAdapter = AdapterFactory.adapterForId((FragmentActivity) context, DatabaseEntityAliases.DOCUMENT);
        }
        relatedDocumentsAdapter.setIsDocument(true);
        relatedDocumentsAdapter.setDetailSectionEntity(DatabaseEntityAliases.DOCUMENT);
        return relatedDocumentsAdapter;
    }

    private static CustomSimpleCursorAdapter getBrandsSectionAdapter(Context context) {
        // Like the product and document sections, this adds no filter and simply tags the generic
        // brand adapter.
        CustomSimpleCursorAdapter brandSectionAdapter = AdapterFactory.adapterForId((FragmentActivity) context, DatabaseEntityAliases.BRAND);
        brandSectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.BRAND);
        return brandSectionAdapter;
    }

    /**
     * Returns null unless the app is the KM app. The later check also covers adapterForId
     * returning null.
     */
    private static CustomSimpleCursorAdapter getFeedEnclosuresSectionAdapter(Context context) {
        CustomSimpleCursorAdapter feedEnclosureAdapter = null;
        if(EventsManager.getInstance().isKMApp()) {
            feedEnclosureAdapter = AdapterFactory.adapterForId((FragmentActivity) context, DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES);
        }
        if(feedEnclosureAdapter != null) {
            feedEnclosureAdapter.setIsDocument(true);
        }
        return feedEnclosureAdapter;
    }

    /**
     * Uses the meglink's own entity and uuid, so the list holds the record that the meglink names
     * rather than a relation of it. Section headers are turned off, since the list is meant to
     * hold a single match.
     */
    private static CustomSimpleCursorAdapter getParentSessionSectionAdapter(Context context, String databaseMeglink) {
        ListQueryProvider queryProvider;
        String query, uuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(databaseMeglink));
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseMeglink);
        // The entity alias is concatenated as the table qualifier, so its string form must match
        // the alias used in the adapter's SQL.
        query = entity + "." + EntityColumns.UUID + " = '" + uuid + "'";
        CustomSimpleCursorAdapter relatedSessionsForEntity = relatedEntitySection(context, entity, query);
        queryProvider = relatedSessionsForEntity.getQueryProvider();
        relatedSessionsForEntity.setDisplaySection(false, null);
        relatedSessionsForEntity.setQueryProvider(queryProvider);
        relatedSessionsForEntity.setDetailSectionEntity(entity);
        return relatedSessionsForEntity;
    }

    /**
     * Builds the same booth and session queries as getRelatedPeopleSectionAdapter and returns null
     * for other entities. Only the local names differ.
     */
    private static CustomSimpleCursorAdapter getContactPersonSectionAdapter(Context context, String databaseMeglink) {
        ListQueryProvider queryProvider;
        String query, uuid;
        CustomSimpleCursorAdapter contactPersonsForEntity = null;
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseMeglink);
        uuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(databaseMeglink));
        switch (entity) {
            case BOOTH:
                query = DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = '" + uuid + "'";
                contactPersonsForEntity = relatedEntitySection(context, DatabaseEntityAliases.PERSON, query);
                queryProvider = contactPersonsForEntity.getQueryProvider();
                queryProvider.join = " join " + DatabaseEntityAliases.BOOTH + "  on "+ DatabaseEntityAliases.BOOTH + "." + EntityColumns.CONTACT_PERSON +
                        " = " + DatabaseEntityAliases.PERSON + "." + EntityColumns.UUID;
                break;
            case SESSION:
                // For sessions, contacts come from the RELATED_MODERATORS entity filtered by
                // SESSIONUUID, not from the session row.
                query = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = '" + uuid + "'";
                contactPersonsForEntity = relatedEntitySection(context, DatabaseEntityAliases.RELATED_MODERATORS, query);
                queryProvider = contactPersonsForEntity.getQueryProvider();
                contactPersonsForEntity.setDisplaySection(true, queryProvider.sectionColumnName);
                break;
            default:
                return null;
        }
        contactPersonsForEntity.setDisplaySection(true, queryProvider.sectionColumnName);
        contactPersonsForEntity.setQueryProvider(queryProvider);
        contactPersonsForEntity.setDetailSectionEntity(DatabaseEntityAliases.PERSON);
        return contactPersonsForEntity;
    }

    /**
     * Public so it can be used outside the key dispatch. It adds no filter to the generic PRODUCT
     * adapter.
     */
    public static CustomSimpleCursorAdapter getRelatedProductsSectionAdapter(Context context) {
        CustomSimpleCursorAdapter relatedProductAdapter = AdapterFactory.adapterForId((FragmentActivity)context, DatabaseEntityAliases.PRODUCT);
        relatedProductAdapter.setDetailSectionEntity(DatabaseEntityAliases.PRODUCT);
        return relatedProductAdapter;
    }

    /**
     * The from and to arrays are empty, so no view is bound by column mapping. The column name is
     * passed separately for the adapter to read itself. The adapter starts with a null cursor and
     * flags 0, so rows appear only once a cursor is supplied.
     */
    public static DescriptionInWebviewSectionAdapter getDescriptionInWebViewSectionAdapter(Context context, String databaseColumn) {
        DescriptionInWebviewSectionAdapter descriptionAdapter = new DescriptionInWebviewSectionAdapter(
                context, R.layout.detail_view_section_description_item, null, new String[]{}, new int[]{}, 0, databaseColumn);

        return descriptionAdapter;
    }

    /**
     * Unlike the webview variant, the column is also mapped to R.id.txtDescription, so the
     * standard column-to-view binding fills the text view.
     */
    public static DescriptionInTextViewSectionAdapter getDescriptionInTextViewSectionAdapter(Context context,
                                                                                             String databaseColumn) {

        DescriptionInTextViewSectionAdapter descriptionInTextViewSectionAdapter
                = new DescriptionInTextViewSectionAdapter(
                context,
                R.layout.detail_view_section_description_textview_item,
                null,
                new String[]{databaseColumn},
                new int[]{R.id.txtDescription},
                0,
                databaseColumn
        );

        return descriptionInTextViewSectionAdapter;
    }



    /**
     * No columns are mapped, so everything the layout shows is left to NetworkingButtonsAdapter.
     */
    public static NetworkingButtonsAdapter getNetworkingButtonsSection(Context context) {
        NetworkingButtonsAdapter networkingButtonsAdapter = new NetworkingButtonsAdapter(context,
                R.layout.detail_view_section_networking_buttons, null, new String[]{}, new int[]{}, 0);
        return networkingButtonsAdapter;
    }

    /**
     * Built the same way as the networking buttons section, with only the opt-out layout
     * differing.
     */
    public static NetworkingOptInOutAdapter getNetworkingOptInOutSection(Context context) {
        NetworkingOptInOutAdapter optInOutAdapter = new NetworkingOptInOutAdapter(context,
                R.layout.detail_section_opt_out, null, new String[]{}, new int[]{}, 0);
        return optInOutAdapter;
    }

    /**
     * The column is named in from with no view id in to, so showing the tags is left to
     * NetworkingTagsAdapter.
     */
    public static NetworkingTagsAdapter getNetworkingTagsSectionAdapter(Context context, String databaseColumn) {
        NetworkingTagsAdapter networkingTagsAdapter = new NetworkingTagsAdapter(context,
                R.layout.detail_view_section_networking_tags, null, new String[]{databaseColumn}, new int[]{}, 0);
        return networkingTagsAdapter;
    }

    /**
     * The layout id is 0 and nothing is mapped. The meglink is stored first, then the contact
     * elements are chosen from the entity alias parsed from that meglink.
     */
    public static ContactDetailAdapter getContactDetailsSection(Context context, String databaseEntity) {
        ContactDetailAdapter contactDetailSection = new ContactDetailAdapter(context, 0 , null, new String[]{}, new int[]{}, 0);
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseEntity);
        contactDetailSection.setMeglink(databaseEntity);
        contactDetailSection.setContactDetailElements(entity);
        return contactDetailSection;
    }

    public static ImageTitleSectionAdapter getImageTitleSection(Context context, String databaseEntity) {
       // Delegates with enableRoundImage set to false, so the square image layout is used outside
       // the KM app.
       return getImageTitleSection(context, databaseEntity, false);
    }

    /**
     * The KM app always uses its header layout and ignores enableRoundImage. For example, a non-KM
     * PERSON with round images enabled gets the rounded layout, with image URL, full name and
     * position bound to image, title and title_bottom. An entity not listed keeps empty arrays, so
     * the layout is inflated with nothing bound.
     */
    public static ImageTitleSectionAdapter getImageTitleSection(Context context, String databaseEntity, boolean enableRoundImage) {
        int layoutResource;
        if(!EventsManager.getInstance().isKMApp()) {
            layoutResource = enableRoundImage ? R.layout.detail_view_rounded_image_title_section_item : R.layout.detail_view_image_title_section_item;
        } else {
            layoutResource = R.layout.km_detail_view_header_section_item;
        }

        String[] columns = {};
        int[] views = {};

        DatabaseEntityAliases entityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseEntity);
        switch (entityAlias) {
            case PRODUCT:
            case BOOTH:
                columns = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE };
                views = new int[] { R.id.image, R.id.title };
                break;
            case SESSION:
                // In the KM app, the RECURRING_SESSION column is also bound to the trackColor
                // view.
                if(EventsManager.getInstance().isKMApp()) {
                    columns = new String[]{ EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE, EntityColumns.RECURRING_SESSION};
                    views = new int[]{ R.id.image, R.id.title, R.id.trackColor };
                } else {
                    columns = new String[]{ EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE};
                    views = new int[]{ R.id.image, R.id.title};
                }
                break;
            case PERSON:
                columns = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.PERSON.FULL_NAME, EntityColumns.PERSON.POSITION };
                views = new int[] {  R.id.image, R.id.title, R.id.title_bottom };
                break;
            case LOCATION:
                columns = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.LOCATION.DETAIL_TITLE };
                views = new int[] {  R.id.image, R.id.title };
                break;
            case ATTENDEES:
                // Attendee columns are written as plain strings rather than EntityColumns
                // constants, so they must match the attendee cursor's column names exactly.
                columns = new String[] { "DETAIL_IMAGE_URL", "FULL_NAME", "POSITION", "COMPANY" };
                views = new int[] {  R.id.image, R.id.title, R.id.title_bottom, R.id.title_bottom2 };
                break;
            case MORE_TAB:
                // For the more tab, the VALUE column supplies the image rather than the detail
                // image URL.
                columns = new String[] { EntityColumns.MORE_TAB.VALUE, EntityColumns.TITLE };
                views = new int[] { R.id.image, R.id.title };
                break;
        }

        ImageTitleSectionAdapter imageTitleSectionAdapter = new ImageTitleSectionAdapter(
                context, layoutResource, null, columns, views, 0);
        imageTitleSectionAdapter.setMeglink(databaseEntity);
        imageTitleSectionAdapter.setEntity(entityAlias);
        return imageTitleSectionAdapter;
    }

    public static ImageSectionAdapter getImageSection(Context context, String databaseEntity) {
        int layoutResource = R.layout.detail_view_image_section_item;

        DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseEntity);

        String[] from={EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL};
        // Comparing names ignoring case is equivalent to comparing the enum constants, and it
        // switches the image source to the more tab's VALUE column.
        if(alias.name().equalsIgnoreCase(DatabaseEntityAliases.MORE_TAB.name())) {
            from = new String[]{EntityColumns.MORE_TAB.VALUE};
        }

        int[] to = {R.id.image};

        ImageSectionAdapter imageSectionAdapter = new ImageSectionAdapter(context, layoutResource, null, from, to, 0);
        imageSectionAdapter.setMeglink(databaseEntity);

        return imageSectionAdapter;
    }

    /**
     * Resolves the alias to its underlying Entities value, so the choice here follows the resolved
     * entity rather than the alias. Sessions get the session title layout. Locations bind
     * DETAIL_TITLE, and booth, product and more tab bind TITLE. An unmatched entity keeps the
     * common layout with empty arrays, so nothing is bound.
     */
    public static TitleSectionAdapter getTitleSection(Context context, String databaseEntity) {
        String[] from = {};
        int[] to = {};

        int layoutResource = R.layout.detail_view_title_section_common_item;
        Entities resolvedEntity = DatabaseEntityHelper.resolveEntity(MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseEntity));
        switch (resolvedEntity) {
            case BOOTH:
            case PRODUCT:
            case MORE_TAB:
                layoutResource = R.layout.detail_view_title_section_common_item;
                from = new String[]{ EntityColumns.TITLE };
                to = new int[] {R.id.title };
                break;
            case LOCATION:
                layoutResource = R.layout.detail_view_title_section_common_item;
                from = new String[]{ EntityColumns.LOCATION.DETAIL_TITLE };
                to = new int[] {R.id.title };
                break;
            case SESSION:
                layoutResource = R.layout.detail_view_section_session_title_item;
                from = new String[]{ EntityColumns.TITLE };
                to = new int[] {R.id.title };
                break;
        }
        TitleSectionAdapter titleSectionAdapter = new TitleSectionAdapter(
                context, layoutResource, null, from, to, 0);

        titleSectionAdapter.setMeglink(databaseEntity);

        return titleSectionAdapter;
    }

    /**
     * Binds no columns and uses the blank layout, so the button comes entirely from
     * SingleButtonAdapter. The meglink is stored for that adapter to use.
     */
    public static SingleButtonAdapter getShareSection(Context context, String databaseEntity) {
        String[] from = {};
        int[] to = {};

        int layoutResource = R.layout.detail_view_section_blank_item;

        SingleButtonAdapter buttonSectionAdapter = new SingleButtonAdapter(
                context, layoutResource, null, from, to, 0);
        buttonSectionAdapter.setMeglink(databaseEntity);

        return buttonSectionAdapter;
    }

    /**
     * If NotesManager holds a note for the alias and uuid, the section shows it through
     * NoteSectionAdapter. Otherwise a SingleButtonAdapter on the blank layout is used. The uuid is
     * not escaped here because it is not placed in SQL text in this method.
     */
    public static MegCursorAdapter getNoteSection(Context context, String databaseEntity) {
        String[] from = {};
        int[] to = {};

        int layoutResource = R.layout.detail_view_section_blank_item;
        MegCursorAdapter result;


        NotesManager nm = NotesManager.getInstance(context);

        DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(databaseEntity);
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(databaseEntity);
        if(nm.objectHasNote(alias, uuid)){
            NoteSectionAdapter adapter = new NoteSectionAdapter(context, nm.getNoteForItem(alias,uuid));
            result = adapter;
        } else {
            SingleButtonAdapter adapter = new SingleButtonAdapter(context, layoutResource, null, from, to, 0);
            result = adapter;
        }
        // The meglink is set on whichever adapter was chosen, so both branches carry the record
        // they belong to.
        result.setMeglink(databaseEntity);
        return result;
    }


    /**
     * The layout comes from the current theme's detailViewSessionInfoLayout attribute rather than
     * a fixed resource.
     */
    public static SessionInfoSectionAdapter getSessionInfoSection(Context context, String databaseEntity) {
        int layoutResource = StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, R.styleable.MEGAppDetail_detailViewSessionInfoLayout);
        SessionInfoSectionAdapter sessionInfoAdapter = new SessionInfoSectionAdapter(context, layoutResource, null, new String[]{}, new int[]{}, 0);

        sessionInfoAdapter.setMeglink(databaseEntity);

        return sessionInfoAdapter;
    }

    public static FeedEntryAdapter getFeedHeaderSection(Context context) {
        // Only the context is passed, so the feed header adapter picks its own layout and
        // bindings.
        FeedEntryAdapter feedHeaderAdapter = new FeedEntryAdapter(context);
        return feedHeaderAdapter;
    }

    /**
     * Builds one buttons section for up to four link columns, passed in the order survey,
     * question, voting, rating.
     */
    private static MegCursorAdapter getSurveySectionAdapter(Context context) {
        ButtonsAdapter adapter = new ButtonsAdapter(context, R.layout.detail_view_buttons_section_item, null, new String[]{}, new int[]{}, 0);
        // Arrays.asList returns a fixed-size list, so copying it into an ArrayList gives the
        // adapter a resizable list.
        ArrayList<String> columns = new ArrayList<>(Arrays.asList(EntityColumns.SURVEY_LINK, EntityColumns.QUESTION_LINK, EntityColumns.VOTING_LINK, EntityColumns.RATING_LINK));
        adapter.setEntityColumnsForButtonsSection(columns);
        return adapter;
    }

    /**
     * This is the shared start for the related-record builders. It gets the entity's list adapter,
     * marks it as shown in a detail view and sets the where clause. A null query leaves the clause
     * empty until the caller writes one.
     */
    private static CustomSimpleCursorAdapter relatedEntitySection(Context context, DatabaseEntityAliases entity, String query) {
        CustomSimpleCursorAdapter relatedEntityDetailSectionAdapter = AdapterFactory.adapterForId((FragmentActivity) context, entity);
        relatedEntityDetailSectionAdapter.setIsInDetailView(true);
        relatedEntityDetailSectionAdapter.getQueryProvider().query = query;
        // The check uses the entity already on the provider, not the parameter. Any session-type
        // entity gets the shared session sort order, and every other entity gets its own sort
        // order.
        if(DatabaseUtils.isSessionEntity(relatedEntityDetailSectionAdapter.getQueryProvider().entity)) {
            relatedEntityDetailSectionAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getSessionSortByOrder();
        } else {
            relatedEntityDetailSectionAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getSortOrder(entity);
        }
        return relatedEntityDetailSectionAdapter;
    }

    /**
     * A null value stays null, and Java string concatenation then writes the text null into the
     * quoted literal.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Keys that identify detail sections. As interface fields they are implicitly public static
     * final. getDetailViewSectionAdapter compares them ignoring case and dispatches only some of
     * them.
     */
    public interface DetailViewSections{
        public String IMAGE= "image";
        public String TITLE ="title";
        public String IMAGE_TITLE = "image_title";
        public String KM_HEADER = "header";
        public String PORTRAIT = "portrait";
        public String CONTACT_DETAILS = "contact_details";
        public String SHARE = "share";
        public String NOTE = "note";
        public String DESCRIPTION = "description";
        public String ABOUT_ME = "AboutMe";
        public String ABOUT_MY_COMPANY = "AboutMyCompany";
        public String KM_ART = "km_art";
        public String KM_DOZENT = "km_dozent";
        public String KM_THEMENSCHWERPUNKT = "km_themenschwerpunkt";
        public String RELATED_PRODUCTS = "related_products";
        public String RELATED_COMPANIES = "related_companies";
        public String SESSION_INFO = "session_info";
        public String ATTENDEE_CONTACT_DETAILS = "AttendeeContactDetails";
        public String NETWORKING_BUTTONS = "NetworkingButtons";
        public String OPT_IN_OUT = "OptInOut";
        public String TAGS = "Tags";
        public String IMAGE_AND_TITLE = "ImageAndTitle";
        public String CONTACT_PERSON = "contact_person";
        public String RELATED_PEOPLE = "related_people";
        public String PARENT_SESSION = "parent_session";
        public String BRANDS = "brands";
        /**
         * documents and related_documents are both dispatched to the same documents builder.
         */
        public String DOCUMENTS = "documents";
        public String RELATED_DOCUMENTS = "related_documents";
        public String RELATED_CATEGORIES = "related_categories";
        /**
         * The six session keys below map to isAll, previewSessions and subSession. For example,
         * related_sub_preview_sessions gives false, true, true.
         */
        public String ALL_RELATED_SESSIONS = "all_related_sessions";
        public String ALL_RELATED_PREVIEW_SESSIONS = "all_related_preview_sessions";
        public String RELATED_SESSIONS = "related_sessions";
        public String RELATED_SUB_SESSIONS = "related_sub_sessions";
        public String RELATED_PREVIEW_SESSIONS = "related_preview_sessions";
        public String RELATED_SUB_PREVIEW_SESSIONS = "related_sub_preview_sessions";
        public String SURVEY_SECTION = "survey";
        public String FEED_HEADER = "feed_header";
        public String LOCATIONS = "locations";
        public String FEED_ENCLOSURES = "feed_enclosures";
    }


}
