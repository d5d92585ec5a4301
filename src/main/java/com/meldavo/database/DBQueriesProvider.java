/*
 * Builds SQL text and DBQuery objects for the entity tables that list, detail, map, favorites and
 * document screens read. A DBQuery carries an entity alias, a select list, a where part and an
 * order-by part. Most builders end by passing their condition through getAccessQuery, which adds
 * an ACCESS = 1 test whenever the target table has that column. Builders that need joins or
 * grouping put a complete select statement into wherePart and pair it with the order-by marker
 * "raw", the same pairing getQueryForListQueryProvider makes when it turns a list query into a
 * full statement. The String-returning helpers near the end produce where fragments (uuid
 * in-lists, session and preview filters) for callers to combine.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.database.generated.EntityColumns.ANNOTATION;
import com.meldavo.database.generated.EntityColumns.BOOTH;
import com.meldavo.database.generated.EntityColumns.LOCATION;
import com.meldavo.database.generated.EntityColumns.MODERATOR;
import com.meldavo.database.generated.EntityColumns.PERSON;
import com.meldavo.favorites.FavoriteItem;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ListQueryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds only static methods and keeps no state, so each call builds its query text from its
 * arguments, the DatabaseEntityHelper lookups and, for access checks, the current database schema.
 */
public class DBQueriesProvider {
	/* It is used for getting DBQuery for Event entity table */
	public static DBQuery getDBEventQuery(){
		DBQuery query = new DBQuery();
		// Only the alias is set; select, where and order stay at whatever DBQuery defaults to, so
		// the query covers the whole table with no access filter.
		query.alias = DatabaseEntityAliases.EVENT;
		return query;
	}

	/* It is used for getting DBQuery for version entity table */
	public static DBQuery getDBVersionQuery(){
		DBQuery query = new DBQuery();
		query.alias = DatabaseEntityAliases.VERSION;
		return query;
	}

	/**
	 * Copies the four shared fields one to one; join, groupBy and the search settings of the new
	 * ListQueryProvider are left at their defaults.
	 */
	public static ListQueryProvider getListQueryProviderFromDBQuery(DBQuery query){
		ListQueryProvider queryProvider = new ListQueryProvider();
		queryProvider.entity = query.alias;
		queryProvider.query = query.wherePart;
		queryProvider.projection = query.selectPart;
		queryProvider.sortOrder = query.orderByPart;
		return queryProvider;
	}

	/**
	 * Inverse of getListQueryProviderFromDBQuery, but DBQuery receives no join or groupBy, so
	 * converting a provider and back drops those two fields.
	 */
	public static DBQuery getDBQueryFromListQueryProvider(ListQueryProvider queryProvider){
		DBQuery query = new DBQuery();
		query.alias = queryProvider.entity;
		query.wherePart = queryProvider.query;
		query.selectPart = queryProvider.projection;
		query.orderByPart = queryProvider.sortOrder;
		return query;
	}

	/**
	 * Merges the provider's where clause, the search filters, the visibility condition and the
	 * access check into one condition. When a join is configured it then wraps everything in a
	 * full select statement and marks the order as "raw"; otherwise it returns a plain where
	 * clause with the group-by appended. Each element of filters is a comparison suffix such as "
	 * like '%ab%'" that is glued directly after a qualified column name.
	 */
	public static  DBQuery getQueryForListQueryProvider(Context context, ListQueryProvider queryProvider, String[] filters, String visibilityQuery){
		DatabaseEntityAliases entity = queryProvider.entity;
		String tableName =  DatabaseEntityHelper.getTableName(entity);
		String[] projection = queryProvider.projection;
		String query = queryProvider.query;
		String join = queryProvider.join;
		String groupBy = queryProvider.groupBy;
		String sortOrder = queryProvider.sortOrder;
		// An empty sort order falls back to the entity's default, so the join branch below always
		// has an order to embed when the helper supplies one.
		if(TextUtils.isEmpty(sortOrder)){
			sortOrder = DatabaseEntityHelper.getSortOrder(entity);
		}
		// Search is skipped when the provider disables it or there are no filters. Example with
		// table T, filterColumn "TITLE", query "A=1" and filters [" like '%ab%'"]: the text
		// becomes "A=1 and (T.TITLE like '%ab%'" before the closing parenthesis is added.
		if(!queryProvider.disableSearch && filters != null && filters.length > 0){
			if(!TextUtils.isEmpty(query)){
				query += " and (";
			}else{
				query = "(";
			}
			for(int j = 0; j < filters.length; j ++){
				query += tableName + "."+ queryProvider.filterColumn +filters[j]+ " or ";
			}
			// Drops the trailing " or " (four characters) left by the loop, so the last comparison
			// is not followed by a dangling operator.
			query = query.substring(0, query.length() - 4);

			// filterColumns is read without a null check, so a provider that applies filters must
			// carry a non-null array, empty if there are no extra columns.
			String [] filterColumns = queryProvider.filterColumns;
			if(filterColumns.length >0){
				for(int c=0; c< filterColumns.length ; c++)
				{
					String filterColumn = filterColumns[c];
					// Each extra column adds another group of the same comparisons, OR-ed onto the
					// first, so a row matches if any filter hits any listed column.
					query += " or ";
					for(int j = 0; j < filters.length; j ++){
						query += tableName + "."+ filterColumn +filters[j]+ " or ";
					}
					// Same trailing " or " removal as for the primary filter column, done once per
					// extra column.
					query = query.substring(0, query.length() - 4);
				}
			}
			// Closes the parenthesis opened before the filters, keeping all OR terms together
			// behind the preceding "and".
			query = query.concat(")");
		}

		if(!TextUtils.isEmpty(visibilityQuery)){
			if(!TextUtils.isEmpty(query)){
				// Before the visibility condition is appended, every occurrence of the exact text
				// "and <PARENT> is null" is removed from the existing clause, so the parent
				// restriction no longer limits the rows; the match is literal text, so a
				// differently spaced or cased condition stays.
				query = query.replaceAll("and "+EntityColumns.SESSION.PARENT+" is null", "");
				query += " and ";
			}else{
				// Resets a null or empty query to "" because "+=" on a null String would produce
				// the text "null" in front of the condition.
				query = "";
			}
			query += visibilityQuery;
		}

		// The access check is applied last, so it wraps all earlier parts in parentheses, e.g.
		// "(A=1 and (...) and V) and ENTITY.ACCESS = 1".
		query = getAccessQuery(context, entity, query);

		String queryString = new String();
		// Builds a full statement only when a join is set and the condition does not already
		// contain the lowercase word "join"; a condition that already holds a join is left as a
		// plain where clause.
		if(!TextUtils.isEmpty(join) && !query.contains("join") ){
			queryString = queryString.concat("select ");
			// Projection columns are joined with commas and the final comma is cut; without a
			// projection every column of the main table is selected as "T.*".
			if(projection != null && projection.length > 0){
				for(String colum: projection){
					queryString = queryString.concat(colum).concat(",");
				}
				queryString  = queryString.substring(0,queryString.length() - 1);
			}else{
				queryString  = queryString.concat(tableName).concat(".*");
			}
			queryString  = queryString.concat(" from ").concat(tableName).concat(" ").concat(join);

			if(!TextUtils.isEmpty(query)){
				queryString  = queryString.concat(" where ").concat(query);

			}
			if(!TextUtils.isEmpty(groupBy)){
				queryString  = queryString.concat(" group by ").concat(groupBy);
			}
			if(!TextUtils.isEmpty(sortOrder)){
				queryString  = queryString.concat(" order by ").concat(sortOrder);
			}
			queryString = queryString.toString();
			// The order-by is now embedded in the statement itself, so the order part is replaced
			// by the "raw" marker and the where part by the whole statement.
			sortOrder = "raw";
			query = queryString;
		}else{
			// Without a join, grouping can only travel inside the where text, so " group by X" is
			// appended after the condition.
			if(!TextUtils.isEmpty(groupBy) ){
				queryString  = queryString.concat(query).concat(" group by ").concat(groupBy);
				query = queryString.toString();
			}
			// A "raw" order coming in from the provider has no meaning for a plain where clause,
			// so it is replaced by the entity's default order just like an empty one.
			if(TextUtils.isEmpty(sortOrder) || sortOrder.equals("raw")){
				sortOrder = DatabaseEntityHelper.getSortOrder(entity);
			}
		}

		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = entity;
		// The projection is kept even in the join branch, where it is already written into the
		// statement text.
		dbQuery.selectPart = projection;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = sortOrder;
		return dbQuery;
	}

	/**
	 * get DBQuery for a Enum value
	 *
	 * @param alias :Enum DatabaseEntityHelper.DatabaseEntityAliases value which
	 *              determine the entity table
	 * @param query :where clause for query
	 * @return :DBQuery object for query
	 */
	public static DBQuery getQueryForEntity(Context context,
	                                        DatabaseEntityAliases alias, String[] selectPart, String query, String orderByPart) {
		// Only the where clause is changed, by adding the access test; select list and order are
		// passed through exactly as given.
		String queryAccess = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = selectPart;
		dbQuery.wherePart = queryAccess;
		dbQuery.orderByPart = orderByPart;
		return dbQuery;
	}

	/**
	 * Looks up rows by an arbitrary id column. With getFullData false only _ID and UUID are
	 * selected; with true the select stays null. Example: idField "UUID", idValue "x1" gives "UUID
	 * = 'x1'", then "(UUID = 'x1') and ALIAS.ACCESS = 1" when the table has an access column.
	 */
	public static DBQuery getFirstRowQueryForEntity(Context context,
	                                                DatabaseEntityAliases alias, String idField, String idValue,
	                                                boolean getFullData) {
		String[] select = null;
		if (!getFullData) {
			select = new String[] { EntityColumns._ID, EntityColumns.UUID };
		}
		String query = idField + " = '" + idValue + "'";
		String queryAccess = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = queryAccess;
		dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(alias);
		return dbQuery;
	}

	/**
	 * queryEnabled carries a column name. When both it and uuid are non-empty the condition is
	 * "column='uuid'"; when uuid is empty the column name alone is used as the condition; when the
	 * column is empty the condition is just the access test or the empty value itself.
	 */
	public static DBQuery getBoothQuery(Context context, String uuid, String queryEnabled) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
		String query = queryEnabled;
		if(!TextUtils.isEmpty(queryEnabled)){
			if(!TextUtils.isEmpty(uuid)){
				query = queryEnabled + "='"+uuid+"'";
			}
		}
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = DatabaseEntityHelper
				.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		return dbQuery;
	}

	/**
	 * Same column/value rule as getBoothQuery, applied to sessions, with a caller-chosen select
	 * list.
	 */
	public static DBQuery getSessionQuery(Context context, String[] select, String uuid, String queryEnabled) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.SESSION;
		String query = queryEnabled;
		if(!TextUtils.isEmpty(queryEnabled)){
			if(!TextUtils.isEmpty(uuid)){
				query = queryEnabled + "='"+uuid+"'";
			}
		}
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;

		// Sessions are ordered by the rank-based session sort instead of the generic entity sort
		// order.
		dbQuery.orderByPart = DatabaseEntityHelper.getSessionSortByRank(null);
		return dbQuery;
	}

	/**
	 * Finds sessions of one recurring series that fall on a different calendar day, plus the given
	 * session itself. No access test is added here.
	 */
	public static DBQuery getSessionRecurringSiblingsDifferentDay(String uuid, String recurringId, String datetime) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.SESSION;
		String query = EntityColumns.RECURRING_SESSION + " = '" + recurringId + "'";
		// START_TIME_EPOCH is divided by 1000 before 'unixepoch', so the column holds milliseconds
		// while datetime is compared as seconds; date() reduces both to YYYY-MM-DD before
		// comparing.
		query += " AND date(" + EntityColumns.START_TIME_EPOCH + "/1000, 'unixepoch')<>date('" + datetime + "', 'unixepoch')";

		// SQL binds AND tighter than OR, so the result is (same series AND other day) OR uuid
		// match, which always includes the given session whatever its day.
		query += " OR " + EntityColumns.UUID +"='" + uuid + "'";
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = DatabaseEntityHelper.getSessionSortByOrder();
		return dbQuery;
	}

	/**
	 * Same shape as getSessionRecurringSiblingsDifferentDay, but compares the time of day instead
	 * of the date.
	 */
	public static DBQuery getSessionRecurringSiblingsDifferentTime(String uuid, String recurringId, String datetime) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.SESSION;
		String query = EntityColumns.RECURRING_SESSION + " = '" + recurringId + "'";
		// strftime('%H%M', ...) yields four digits such as "0930" for 09:30, so sessions starting
		// at the same hour and minute on any day are excluded.
		query += " AND strftime('%H%M', " + EntityColumns.START_TIME_EPOCH + "/1000, 'unixepoch')<>strftime('%H%M', '" + datetime + "', 'unixepoch')";

		// As in the different-day query, the OR term sits outside the AND, so the session with the
		// given uuid is always returned.
		query += " OR " + EntityColumns.UUID +"='" + uuid + "'";
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = DatabaseEntityHelper.getSessionSortByOrder();
		return dbQuery;
	}

	/**
	 * Same column/value rule as getBoothQuery, for persons, with the person entity's default
	 * order.
	 */
	public static DBQuery getPersonQuery(Context context, String[] select, String uuid, String queryEnabled) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.PERSON;
		String query = queryEnabled;
		if(!TextUtils.isEmpty(queryEnabled)){
			if(!TextUtils.isEmpty(uuid)){
				query = queryEnabled + "='"+uuid+"'";
			}
		}
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = DatabaseEntityHelper
				.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PERSON);
		return dbQuery;
	}

	public static DBQuery getDocumentFirstRowQuery(Context context, String uuid) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
		// Only _ID, TITLE and FILE_FULL_URL are selected, and no order is set, because a single
		// document is looked up by uuid.
		String[] select = new String[] {EntityColumns._ID, EntityColumns.TITLE, EntityColumns.FILE_FULL_URL};
		String query = EntityColumns.UUID + " = '"+uuid + "'";
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;

		return dbQuery;
	}

	public static DBQuery getProductCategoriesQuery(Context context, String uuid) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
		// Selects one product category by uuid, access-checked and in the category's default
		// order.
		String query =  EntityColumns.UUID + " = '"+uuid + "'";
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
		return dbQuery;
	}

	public static DBQuery getEventNewsFirstRowQuery(String uuid) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
		// Looked up by uuid without an access test and ordered by the publication date column.
		String query = EntityColumns.UUID + "='" + uuid+"'";
		String orderByPart = EntityColumns.EVENT_NEWS.PUB_DATE;
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = orderByPart;
		return dbQuery;
	}

	public static DBQuery getUnReadEventNewsQuery( ) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
		String [] selectPart = new String[]{EntityColumns._ID};
		// Unread items are those with READ equal to 0; only _ID is selected.
		String wherePart = EntityColumns.EVENT_NEWS.READ + "= 0";
		String orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = selectPart;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = orderByPart;
		return dbQuery;
	}

	public static DBQuery getEventNewsEnclosureQuery(String uuid) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
		// Selects all enclosures linked to one news item through EVENT_NEWS_UUID, without an
		// access test.
		String query = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "='" + uuid+"'";
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		return dbQuery;
	}

	/**
	 * Deletes the enclosures of one news item through the content resolver using the same
	 * condition as getEventNewsEnclosureQuery; any exception is swallowed, so callers get no
	 * signal whether rows were removed.
	 */
	public static void deleteEventNewsEnclosures(Context context, String uuid) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
		String query = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "='" + uuid+"'";
		try {
			context.getContentResolver().delete(
					DatabaseUtils.getContentUri(alias), query, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Get Lists Query for flexible list items
	 */
	public static DBQuery getListsQuery(Context context, String uuid) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.LISTS;
		// A list row only needs its id, title, entity type, item uuids and the map-highlight flag,
		// so the select is limited to those columns.
		String [] select = new String[]{EntityColumns._ID,EntityColumns.LISTS.TITLE,
				EntityColumns.LISTS.ENTITY_TYPE,
				EntityColumns.LISTS.ITEMS,
				EntityColumns.LISTS.HIGHLIGHT_ON_MAPS
		};
		String query = EntityColumns.LISTS.UUID + "='" + uuid+"'";
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;
		return dbQuery;
	}

	/**
	 * With queryEnabled false the condition starts as null, so only the access test (or nothing)
	 * remains and every row of the table qualifies. With getFullContent false only UUID and VALUE
	 * are selected.
	 */
	public static DBQuery getMoreTabQuery(Context context, String column, String value, String sortBy,  boolean getFullContent, boolean queryEnabled) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
		String[] select = null;
		if (!getFullContent) {
			select = new String[] { EntityColumns.UUID, EntityColumns.VALUE };
		}
		String query = null;
		if (queryEnabled) {
			query = column + " ='" + value + "'";
		}

		query = getAccessQuery(context, alias, query);

		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = sortBy;
		return dbQuery;
	}

	public static DBQuery getMoreTabListQuery(Context context, String query) {

		// Runs the caller's condition with the access test over all columns, ordered by
		// ITEM_ORDER.
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = null;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = EntityColumns.ITEM_ORDER;
		return dbQuery;
	}

	/* Contact details of the booth linked to a product */
	public static DBQuery getProductContactDetailsQuery(String uuidColumn) {
		// Returns a full statement: the contact-detail row whose uuid equals the product's BOOTH
		// value, plus the product title, for one product.
		DatabaseEntityAliases productColumns = DatabaseEntityAliases.PRODUCT;
		String entityName = DatabaseEntityHelper.getTableName(productColumns);
		String contactDetailsDB = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
		// The shared contact-details condition from ContactDetail is added with "and" to the uuid
		// match.
		String query = ContactDetail.getContactDetailsSubQuery();
		StringBuilder wherePartBuilder = new StringBuilder();
		wherePartBuilder.append(" select "+contactDetailsDB + ".*,"+entityName + "."+EntityColumns.PRODUCT.TITLE + " ");
		wherePartBuilder.append(" from ").append(entityName);
		wherePartBuilder.append(" join "+contactDetailsDB +" on "+contactDetailsDB+"."+EntityColumns.CONTACT_DETAIL.UUID +"="+
				entityName+"."+EntityColumns.PRODUCT.BOOTH);
		wherePartBuilder.append(" where " +entityName+"."+PERSON.UUID+" ='"+uuidColumn+"'");
		wherePartBuilder.append(" and " + query);
		String wherePart = wherePartBuilder.toString();
		// The access test is written inline on the product table rather than via getAccessQuery,
		// so it is added without checking that the column exists.
		String queryAccess = " and "+entityName+"."+PERSON.ACCESS+" = 1";
		wherePart = wherePart.concat(queryAccess);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = DatabaseEntityAliases.PRODUCT;
		dbQuery.wherePart = wherePart;
		// "raw" marks wherePart as a complete statement with no separate order.
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/* More tab entry that has a phone, email or website */
	public static DBQuery getMoreTabContactDetailsQuery(String uuidColumn) {
		// Returns the full more-tab row for one uuid, but only if at least one of phone, email or
		// website is non-empty.
		DatabaseEntityAliases moreTabColumns = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
		String entityName = DatabaseEntityHelper.getTableName(moreTabColumns);
		// length() of NULL is NULL in SQLite, so a null column fails the "> 0" test just like an
		// empty one.
		String query = " (length("+ EntityColumns.MORE_TAB.PHONE +") >0 or  length("+EntityColumns.MORE_TAB.EMAIL +") >0 " +
				" or  length("+EntityColumns.CONTACT_DETAIL.WEBSITE +") >0)";
		query = EntityColumns.UUID +" ='"+uuidColumn+"' and " + query;
		StringBuilder wherePartBuilder = new StringBuilder();
		wherePartBuilder.append(" select "+entityName + ".*  ");
		wherePartBuilder.append(" from ").append(entityName);
		wherePartBuilder.append(" where " +query);
		String wherePart = wherePartBuilder.toString();
		// The access test is parenthesised and added after the where clause, so it applies to the
		// whole condition.
		String queryAccess = " and (" + entityName + "." + EntityColumns.MORE_TAB.ACCESS + " = 1)";
		wherePart = wherePart.concat(queryAccess);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/* Contact details of the caller's entity, joined on its uuid */
	public static DBQuery getBoothContactDetailsQuery(String uuidColumn,
	                                                  DatabaseEntityAliases caller) {
		// Generic form of the product contact query: the caller's table is joined to contact
		// details on its own BOOTH.UUID column, and the caller alias is stored on the result.
		String query = ContactDetail.getContactDetailsSubQuery();
		DatabaseEntityAliases productColumns = caller;
		String entityName = DatabaseEntityHelper.getTableName(productColumns);
		String contactDetailsDB = DatabaseEntityHelper
				.getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
		StringBuilder wherePartBuilder = new StringBuilder();
		wherePartBuilder.append(" select " + contactDetailsDB + ".*,"
				+ entityName + "." + BOOTH.TITLE + " ");
		wherePartBuilder.append(" from ").append(entityName);
		wherePartBuilder
				.append(" join " + contactDetailsDB + " on " + contactDetailsDB
						+ "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + entityName + "."
						+ BOOTH.UUID);
		wherePartBuilder.append(" where " + entityName + "." + PERSON.UUID
				+ " ='" + uuidColumn + "'");
		wherePartBuilder.append(" and " + query);
		String wherePart = wherePartBuilder.toString();
		// Access is again checked inline on the caller's table, in parentheses.
		String queryAccess = " and ("+entityName + "." + PERSON.ACCESS + " = 1)";
		wherePart = wherePart.concat(queryAccess);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = caller;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/* Attendee row that has at least one contact field set */
	public static  ListQueryProvider getAttendeeContactDetailsQuery(String uuidColmn) {
		 // Unlike the other contact queries, returns a ListQueryProvider whose query field holds a
		 // full SELECT on the table named by the ATTENDEES constant; entity, projection and sort
		 // order are left unset.
		 String query = String.format("SELECT * FROM " +DatabaseEntityAliases.ATTENDEES.name()
					+ " WHERE UUID = '%s'", uuidColmn);
		String phone = "PHONE";
		String email = "EMAIL";
		String website = "WEBSITES";
		String twitter = "TWITTER";
		String xing = "XING";
		String linkedin = "LINKEDIN";
		// A row qualifies if any of the six contact columns has text. The last term has no "> 0",
		// but in SQLite a non-zero length is already true and 0 or NULL is false, so it behaves
		// like the others.
		String contactDetailsQuery = "(length("+phone+") >0 or length("+email+") >0 "
				+ "or length("+ website+") >0 or length("+ twitter+") >0 or length("+ xing+")" +
				" >0 or length("+ linkedin+"))";
		ListQueryProvider queryProvider = new ListQueryProvider();
		queryProvider.query = query.concat(" AND ").concat(contactDetailsQuery);
		return queryProvider ;
	}

	/* Contact details of the organizers of a session */
	public static DBQuery getSessionOrganizerContactDetailsQuery(String uuidColumn) {
		// Starts from the moderator table, joins each moderator to its person, then joins that
		// person's contact details, so persons without a contact-detail row drop out.
		String query = ContactDetail.getContactDetailsSubQuery();
		DatabaseEntityAliases alias = DatabaseEntityAliases.PERSON;
		String entityTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MODERATOR);
		String leftJoinTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON);
		String contactDetailsTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
		StringBuilder wherePartBuilder = new StringBuilder();
		wherePartBuilder.append(" select "+contactDetailsTable+".*,"+leftJoinTable+"."+PERSON.COMPANY+", "+leftJoinTable+"."+PERSON.FULL_NAME+" ");
		wherePartBuilder.append(" from ").append(entityTable);
		wherePartBuilder.append(" join "+leftJoinTable+" on "+entityTable+"."+MODERATOR.PERSON+"="+leftJoinTable+"."+PERSON.UUID);
		wherePartBuilder.append(" join "+contactDetailsTable+" on "+contactDetailsTable+"."+EntityColumns.CONTACT_DETAIL.UUID+"="+leftJoinTable+"."+PERSON.UUID);
		wherePartBuilder.append(" where " +MODERATOR.SESSIONUUID+" ='"+uuidColumn+"'");
		// Only moderator rows whose category is exactly 'organizer' for the given session uuid are
		// kept.
		wherePartBuilder.append(" and " +MODERATOR.CATEGORY+" ='organizer'");
		wherePartBuilder.append(" and " + query);
		String wherePart = wherePartBuilder.toString();
		// The access test is applied to the joined person table, so hidden persons are excluded
		// even when their moderator row exists.
		String queryAccess = " and "+leftJoinTable+"."+PERSON.ACCESS+" = 1";
		wherePart = wherePart.concat(queryAccess);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/* Contact details of a person */
	public static DBQuery getPersonContactDetailsQuery(String uuidColumn) {
		// Same join as the organizer query without the moderator table: one person, their contact
		// details, company and full name.
		DatabaseEntityAliases personColumns = DatabaseEntityAliases.PERSON;
		String entityName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON);
		String contactDetailsDB = DatabaseEntityHelper
				.getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
		String query = ContactDetail.getContactDetailsSubQuery();
		StringBuilder wherePartBuilder = new StringBuilder();
		wherePartBuilder.append(" select "+contactDetailsDB+".*,"+entityName+"."+PERSON.COMPANY+", "+entityName+"."+PERSON.FULL_NAME+" ");
		wherePartBuilder.append(" from ").append(entityName);
		wherePartBuilder.append(" join "+contactDetailsDB+" on "+contactDetailsDB+"."+EntityColumns.CONTACT_DETAIL.UUID+"="
				+entityName+"."+PERSON.UUID);
		wherePartBuilder.append(" where " +entityName+"."+PERSON.UUID+" ='"+uuidColumn+"'");
		wherePartBuilder.append(" and " + query);
		String wherePart = wherePartBuilder.toString();
		// The access check is added inline on the person table, after the shared contact-details
		// condition.
		String queryAccess = " and "+entityName+"."+PERSON.ACCESS+" = 1";
		wherePart = wherePart.concat(queryAccess);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = personColumns;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/* Tracks referenced by the rows of the caller's entity table */
	public static DBQuery getTracksQueryForEntity(Context context, DatabaseEntityAliases caller,
	                                              String whereClause) {
		// Lists each track used by at least one row of the caller table. The join matches
		// caller.TRACK_UUID to the track uuid, and grouping by track uuid collapses repeats so
		// each track appears once.
		String tracksTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
		String callerTableName = DatabaseEntityHelper.getTableName(caller);

		// The caller's condition and access test apply to the caller table, so only tracks of
		// visible, matching rows are returned.
		String queryAccess = getAccessQuery(context, caller, whereClause);
		String wherePart = null;
		if (!TextUtils.isEmpty(queryAccess)) {
			wherePart = "select " + tracksTableName + ".* from "
					+ tracksTableName + " join " + callerTableName + " on "
					+ callerTableName + "." + EntityColumns.TRACK_UUID + "="
					+ tracksTableName + "." + EntityColumns.TRACK.UUID + " where "
					+ queryAccess + " group by " + tracksTableName + "."
					+ EntityColumns.TRACK.UUID
					+ " order by "
					+ DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TRACK);

		} else {
			// Without any condition the where keyword is omitted completely, so every track
			// referenced by any caller row is listed.
			wherePart = "select " + tracksTableName + ".* from "
					+ tracksTableName + " join " + callerTableName + " on "
					+ callerTableName + "." + EntityColumns.TRACK_UUID + "="
					+ tracksTableName + "." + EntityColumns.TRACK.UUID + " group by "
					+ tracksTableName + "." + EntityColumns.TRACK.UUID
					+ " order by "
					+ DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TRACK);
		}

		DatabaseEntityAliases alias = DatabaseEntityAliases.TRACK;
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	public static DBQuery getBoothLocationFilterQuery(Context context, String whereClause) {
		DatabaseEntityAliases caller = DatabaseEntityAliases.BOOTH;
		String queryAccess = getAccessQuery(context, caller, whereClause);

		// Reads distinct _ID and LOCATION_TITLE pairs from booths matching the access-checked
		// condition, ordered by location title.
		String wherePart = "select distinct " + EntityColumns._ID + ", " + EntityColumns.LOCATION_TITLE + " from " +caller
				+ " where " + queryAccess
				+ " order by " + EntityColumns.LOCATION_TITLE;
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = caller;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	public static DBQuery getFavoritesQueryForEntity(Context context,DatabaseEntityAliases alias){

		// The where part comes entirely from FavoritesManager for this alias; no getAccessQuery
		// call is made here.
		FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
		String query = favoritesManager.getFavoriteUuidsQueryForEntity(alias);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(alias);
		return dbQuery;
	}

	/**
	 * select annotations.CENTROID_NORMALIZED from annotations
	 * join booth_locations on booth_locations.ANNOTATION=annotations.UUID
	 * and annotations.LOCATIONUUID=locationUUid
	 * join booths on booths.UUID=booth_locations.BOOTHUUID where booths.UUID in ("uid_boothA","uuid_boothB")
	 * group by annotations.UUID
	 */
	public static DBQuery getFavoriteBoothsInMapQuery(Context context, String uuidColumn) {
		// Returns the normalized centroids of annotations that belong to favorited booths on one
		// map.
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
		// The favorites condition filters the booth table at the end of the join chain.
		String boothQuery = FavoritesManager.getInstance(context)
				.getFavoriteUuidsQueryForEntity(DatabaseEntityAliases.BOOTH);
		String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION);
		String joinFirstTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
		String joinScdTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
		// uuidColumn is appended directly after "annotations." inside the first join's ON clause,
		// so callers pass a column with its comparison, such as a location uuid match, not a bare
		// uuid.
		String wherePart = "select " + ANNOTATION.CENTROID_NORMALIZED + " from "
				+ annotationTable +
				" join " + joinFirstTableName + " on " + joinFirstTableName + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION
				+ "=" + annotationTable + "." + ANNOTATION.UUID + "  and " + annotationTable + "." + uuidColumn
				+ " join " +
				joinScdTableName + " on " + joinScdTableName + "." + BOOTH.UUID + "=" + joinFirstTableName
				+ "." + EntityColumns.BOOTH_LOCATION.BOOTH
				+ " where " + boothQuery + " group by " + annotationTable + "." + ANNOTATION.UUID;
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/**
	 * select booth_locations.ANNOTATION from booth_locations
	 * where booth_locations.UUID = "boothLocationuuid"
	 */
	public static DBQuery getAnnotationForBoothLocation(String boothLocationUuid){
		// Reads the annotation uuid stored on one booth-location row; the group-by uses the
		// BOOTH.UUID column name on the booth-location table.
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH_LOCATION;
		String tableNameBoothLocation = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
		String wherePart = "select " + tableNameBoothLocation +"."+EntityColumns.BOOTH_LOCATION.ANNOTATION+"  from "+ tableNameBoothLocation +
				" where " + tableNameBoothLocation + "." + EntityColumns.BOOTH_LOCATION.UUID + "= '" + boothLocationUuid + "'" +
				" group by " +tableNameBoothLocation + "." + BOOTH.UUID;

		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/**
	 * select booths.title from booth_locations
	 * join booths on booths.UUID=booth_locations.BOOTHUUID
	 * where booth_locations.UUID = "boothLocationuuid"
	 * group by booths.UUID
	 */
	public static DBQuery getBoothTitleFromBoothLocationUuid(String boothLocationUuid) {
		// Reads the booth title for one booth location; both the where and the group-by use the
		// BOOTH.UUID column name, first on booth locations, then on booths.
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
		String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
		String tableNameBoothLocations = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);

		String wherePart = "select " + tableName + "." + EntityColumns.TITLE + "  from " + tableNameBoothLocations +
				" join " + tableName	+ " on " + tableNameBoothLocations + "." + EntityColumns.BOOTH_LOCATION.BOOTH
				+ "=" + tableName + "." + BOOTH.UUID +
				" where " + tableNameBoothLocations + "." + BOOTH.UUID + "= '" + boothLocationUuid + "'" +
				" group by " +tableName + "." + BOOTH.UUID;

		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}
	/**
	 * select annotations.LABEL, locations.ROW_TOP, booths.UUID, booths.ROW_TOP, booths.MEG_TABLE_IMAGE_FULL_LARGE_URL from booths
	 * join booth_locations on booths.UUID=booth_locations.BOOTHUUID
	 * join annotations on annotations.UUID=booth_locations.ANNOTATION
	 * join locations on locations.UUID=annotations.LOCATIONUUID
	 * where booth_locations.ANNOTATION="uuidquery"
	 * group by booths.UUID
	 */
	public static DBQuery getBoothAnnotationQuery(String uuid) {
		// Returns label, location row top, booth uuid, booth row top and image URL for the booths
		// placed on one annotation, one row per booth.
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
		String tableNameAnnotations = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION);
		String tableNameBooothLocation = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
		String tableNameBooth = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
		String tableNameLocations = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
		// The selected columns are qualified with the BOOTH_LOCATION column constants ANNOTATION,
		// LOCATION and BOOTH instead of the getTableName results, so those constants must resolve
		// to names usable as qualifiers in this statement.
		String wherePart = "select " + EntityColumns.BOOTH_LOCATION.ANNOTATION + "." + EntityColumns.LABEL + ", " + EntityColumns.BOOTH_LOCATION.LOCATION + "." +EntityColumns.ROW_TOP  +
				", " + EntityColumns.BOOTH_LOCATION.BOOTH + "." + EntityColumns.UUID + ", " + EntityColumns.BOOTH_LOCATION.BOOTH + "." + EntityColumns.ROW_TOP + ", " +
				EntityColumns.BOOTH_LOCATION.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL + " from " + tableNameBooth +
				" join " + tableNameAnnotations + " on " + tableNameAnnotations + "." +
				ANNOTATION.UUID +  "=" + tableNameBooothLocation + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION +
				" join " + tableNameLocations + " on " + tableNameLocations + "." +
				LOCATION.UUID + "=" + tableNameAnnotations + "." + ANNOTATION.LOCATION +
				" join " + tableNameBooothLocation + " on " + tableNameBooothLocation + "." +
				EntityColumns.BOOTH_LOCATION.BOOTH +  "=" + tableNameBooth + "." + BOOTH.UUID +
      			" where " + tableNameBooothLocation + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + "= '"
                + uuid + "'"+
				" group by " +tableNameBooth + "." + BOOTH.UUID ;
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/**
	 * select annotations.UUID, annotations.MAP_LOCATION, annotations.LABEL,
	 * annotations.CENTROID_NORMALIZED, annotations.SVG_PATH_NORMALIZED,
	 * annotations.BOUNDING_BOX_NORMALIZED, booths.UUID,
	 * booths.MEG_TABLE_IMAGE_FULL_LARGE_URL from annotations
	 * join booth_locations on booth_locations.ANNOTATION=annotations.UUID
	 * join booths on booths.UUID=booth_locations.BOOTHUUID
	 * where booths.MEG_TABLE_IMAGE_FULL_LARGE_URL not LIKE '' and annotations.LOCATIONUUID=uuidColumn
	 * order by annotations.UUID
	 */
	public static DBQuery getBoothsWithLogosInMapQuery(String uuidColumn) {
		// Returns annotation geometry and booth image data for booths on one map that have a
		// non-empty image URL, ordered by annotation uuid.
		DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
		// A NULL URL fails "is not null" and an empty one fails "not LIKE ''", so only booths with
		// an actual URL remain.
		String query = EntityColumns.BOOTH_LOCATION.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL
				+ " is not null and " + EntityColumns.BOOTH_LOCATION.BOOTH + "."
				+ EntityColumns.MEG_TABLE_IMAGE_FULL_URL + " not LIKE ''";
		// Despite its name this variable holds the annotation table name, which is the table the
		// statement selects from.
		String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION);
		String joinFirstTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
		String joinScdTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
		String wherePart = "select " + EntityColumns.BOOTH_LOCATION.ANNOTATION + "." + EntityColumns.UUID + ", "
				+ EntityColumns.BOOTH_LOCATION.ANNOTATION + "." + EntityColumns.MAP_LOCATION + ", " + EntityColumns.BOOTH_LOCATION.ANNOTATION + "."+ EntityColumns.LABEL + ", "
				+ EntityColumns.BOOTH_LOCATION.ANNOTATION + "." + EntityColumns.CENTROID_NORMALIZED + ", "	+ EntityColumns.BOOTH_LOCATION.ANNOTATION	+ "." + EntityColumns.SVG_PATH_NORMALIZED	+ ", "
				+ EntityColumns.BOOTH_LOCATION.ANNOTATION + "." + EntityColumns.BOUNDING_BOX_NORMALIZED+ ", " + EntityColumns.BOOTH_LOCATION.BOOTH + "." + EntityColumns.UUID + ", "
				+ EntityColumns.BOOTH_LOCATION.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL
				+ " from " + boothTable
				+ " join " + joinFirstTableName + " on " + joinFirstTableName + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION
				+ "=" + boothTable + "." + ANNOTATION.UUID + "  and " + boothTable + "." + uuidColumn
				+ " join " + joinScdTableName + " on " + joinScdTableName + "." + BOOTH.UUID
				+ "=" + joinFirstTableName + "." + EntityColumns.BOOTH_LOCATION.BOOTH
				+ " where " + query + " order by " + boothTable + "." + ANNOTATION.UUID;
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = wherePart;
		dbQuery.orderByPart = "raw";
		return dbQuery;
	}

	/**
	 * get DBQuery for Location table
	 * @param query : query for condition and Returns where clause
	 * @return : DBQuery object for Location
	 */
	public static DBQuery getLocationQuery(Context context,
	                                       String[] selectPart, String query, String orderByPart) {

		// Same as getQueryForEntity with the alias fixed to LOCATION.
		DatabaseEntityAliases alias = DatabaseEntityAliases.LOCATION;
		String queryAccess = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = selectPart;
		dbQuery.wherePart = queryAccess;
		dbQuery.orderByPart = orderByPart;
		return dbQuery;

	}

	/**
	 * get Location first row query based on __'entityColumn'__ column & its corresponding __'value'__
	 * getFullData  = __false__ holds partial info(_id, row top) and
	 *                __true__ holds complete information about requested record( total row data)
	 * @return DBQuery
	 */
	public static DBQuery getLocationFirstRowQuery(Context context, String value,
	                                               String entityColumn, boolean getFullData) {
		// When getFullData is false only _ID and ROW_TOP are selected; the column/value rule
		// matches getBoothQuery.
		DatabaseEntityAliases alias = DatabaseEntityAliases.LOCATION;
		String[] select = null;
		if (!getFullData) {
			select = new String[] { EntityColumns._ID, EntityColumns.ROW_TOP};
		}
		String query = entityColumn;
		if(!TextUtils.isEmpty(entityColumn)){
			if(!TextUtils.isEmpty(value)){
				query = entityColumn + "='"+value+"'";
			}
		}
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = DatabaseEntityHelper
				.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
		return dbQuery;
	}

	/**
	 *  get first row from Annotation based on entityCOlumn & value
	 */
	public static DBQuery getAnnotationQuery(Context context, String value,
	                                         String entityColumn, boolean getFullData) {
		// Same column/value rule as the location lookup; the partial select is _ID and
		// MAP_LOCATION, and no order is set.
		DatabaseEntityAliases alias = DatabaseEntityAliases.ANNOTATION;
		String[] select = null;
		if (!getFullData) {
			select = new String[] { EntityColumns._ID, ANNOTATION.MAP_LOCATION };
		}
		String query = entityColumn;
		if(!TextUtils.isEmpty(entityColumn)){
			if(!TextUtils.isEmpty(value)){
				query = entityColumn + "='"+value+"'";
			}
		}
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;
		return dbQuery;
	}

	public static DBQuery getBoothLocationQuery(Context context, String value, String entityColumn,
	                                            String[] select) {
		// Same column/value rule; rows are ordered by booth number ascending.
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
		String query = entityColumn;
		if(!TextUtils.isEmpty(entityColumn)){
			if(!TextUtils.isEmpty(value)){
				query = entityColumn + "='"+value+"'";
			}
		}
		query = getAccessQuery(context, alias, query);
		String orderByPart = EntityColumns.BOOTH_NUMBER + " ASC";
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = orderByPart;
		return dbQuery;
	}

	/**
	 * @param value  brand uuid to be searched
	 */
	public static DBQuery getBoothsForBrandQuery(Context context, String value) {
		DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
		// Substring match on the BRANDS text, so value "b1" matches "b1 b2" and also "b10".
		String query = EntityColumns.BRANDS + " like '%"+value+"%'";
		query = getAccessQuery(context, alias, query);
		String orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = orderByPart;
		return dbQuery;
	}

	public static DBQuery getSessionLocationFirstRowQuery(Context context, String value) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.LOCATION;
		// Selects only the location's _ID and its ANNOTATION reference for one location uuid.
		String[] select = new String[] { EntityColumns._ID, LOCATION.ANNOTATION };
		String query = EntityColumns.UUID + " = '"+value + "'";
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.selectPart = select;
		dbQuery.wherePart = query;
		return dbQuery;
	}

	/**
	 * Lists locations with the number of booth locations on each. The inner join drops locations
	 * that have no booth locations, and the count is returned as "counted_elements".
	 */
	public static DBQuery getMapHallsQuery() {
		DatabaseEntityAliases alias = DatabaseEntityAliases.LOCATION;
		String callerTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
		String tableNameBoothLocations = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);

		StringBuilder wherePart = new StringBuilder();
		wherePart.append("select " + callerTable + "._id," + callerTable + "." + LOCATION.ROW_TOP + ", " +
				"count(" + tableNameBoothLocations + "." + EntityColumns.BOOTH_LOCATION.UUID + ") as " +
				"counted_elements, " + callerTable + "." + LOCATION.UUID + " from " + callerTable);

		wherePart.append( " join " + tableNameBoothLocations + " on " + tableNameBoothLocations + "." + EntityColumns.BOOTH_LOCATION.LOCATION
				+ "=" + callerTable + "." + LOCATION.UUID + " where " + callerTable + "." +
				EntityColumns.ACCESS + " = 1 group by " + callerTable + "." + LOCATION.UUID );

		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = wherePart.toString();
		// The order part is ROW_TOP followed by " raw", not the bare "raw" marker the other full
		// statements use.
		dbQuery.orderByPart = EntityColumns.ROW_TOP + " raw";
		return dbQuery;
	}

	/** get node query based on entityColumn & Its corresponding value */
	public static DBQuery getNodeQuery(Context context, String entityColumn, String value, String orderBy) {
		// The condition is built only when both column and value are set; otherwise it stays null
		// and only the access test applies.
		DatabaseEntityAliases alias = DatabaseEntityAliases.NODE;
		String query = null;
		if(!TextUtils.isEmpty(entityColumn)){
			if(!TextUtils.isEmpty(value)){
				query = entityColumn + "='"+value+"'";
			}
		}
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		dbQuery.orderByPart = orderBy;
		return dbQuery;
	}

	/** get Edge query for entity */
	public static DBQuery getEdgesQuery(Context context) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.EDGE;
		// Passing null yields just the access test, or null when the edge table has no access
		// column, so every visible edge is selected.
		String query = getAccessQuery(context, alias, null);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		return dbQuery;
	}

	/** get Edge query based on __'uuid'__  */
	public static DBQuery getEdgeQuery(Context context, String uuid) {
		DatabaseEntityAliases alias = DatabaseEntityAliases.EDGE;
		// Selects one edge by uuid with the access test.
		String query = EntityColumns.EDGE.UUID + "='" + uuid+"'";
		query = getAccessQuery(context, alias, query);
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = alias;
		dbQuery.wherePart = query;
		return dbQuery;
	}

	/** DB query for search in map screen */
	public static DBQuery getSearchInMapQuery(Context context, String query) {
		// Searches booths by title or by booth number and returns the booth columns plus booth
		// number, track short title and track colour.
		DatabaseEntityAliases alias = DatabaseEntityAliases.BOOTH;
		String boothTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
		String boothLocation = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
		String trackName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
		String searchQuery = null;
		// sqlEscapeString wraps "%term%" in single quotes and doubles any quote inside it. An
		// empty term gives "like null", which is never true, so no rows match.
		searchQuery = (!TextUtils.isEmpty(query)) ? " like " + android.database.DatabaseUtils.sqlEscapeString("%" + query + "%"):" like null ";
			query = boothTableName + "." + BOOTH.TITLE + searchQuery;

		// Each search term gets its own access test. Since AND binds tighter than OR, the joined
		// text "(title match) and access or (number match) and access" still checks access on both
		// sides.
		String queryAccess = getAccessQuery(context, DatabaseEntityAliases.BOOTH, query);

		// boothNumber is the alias given to the booth-location booth number in the select list
		// below, so the search can refer to it.
		query = " boothNumber"+ searchQuery;

		String secondQueryAccess = getAccessQuery(context, DatabaseEntityAliases.BOOTH,	query);

		queryAccess = queryAccess.concat(	" or ").concat(secondQueryAccess);

		StringBuilder queryBuilder = new StringBuilder("select " + boothTableName + ".*," + boothLocation + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER + " as boothNumber");
		queryBuilder.append(", " + trackName +"."+ EntityColumns.TRACK.SHORT_TITLE +" as trackName").
				append(", " + trackName +"."+ EntityColumns.TRACK.COLOR + " as trackColor");
		queryBuilder.append(" from ").append(boothTableName);
		// Left joins keep booths that have no booth location or no track, with NULL in those
		// columns.
		queryBuilder.append(" left join " + boothLocation + " on " + boothLocation + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTableName + "." + BOOTH.UUID);
		queryBuilder.append(" left join " + trackName + " on " + trackName + "." + EntityColumns.TRACK.UUID + "=" + boothTableName + "." + BOOTH.TRACK_UUID);
		queryBuilder.append(" where " + queryAccess);
		queryBuilder.append(" order by " + DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH));

		DBQuery booth = new DBQuery();
		booth.alias = alias;
		booth.wherePart = queryBuilder.toString();
		booth.orderByPart = "raw";
		return booth;
	}

	/** get Access query from Given Query */
	public static String getAccessQuery(Context mContext, DatabaseEntityAliases alias, String query){
		// Adds "ALIAS.ACCESS = 1" when the table has an ACCESS column, qualifying it with the enum
		// constant's name, so that name must also be usable as a table name. Example: alias BOOTH
		// and query "TITLE like 'a%'" give "(TITLE like 'a%') and BOOTH.ACCESS = 1". An empty or
		// null query yields the access test alone; without the column the query comes back
		// unchanged, null included.
		String queryAccess = query;
		if(DatabaseUtils.columnInDBTableExists(mContext, alias, EntityColumns.ACCESS)){
			String access = alias.name().concat(".").concat(EntityColumns.ACCESS).concat(" = 1");
			if(!TextUtils.isEmpty(query)){
				queryAccess = "(".concat(query).concat(")").concat(" and ").concat(access);
			}else{
				queryAccess = access;
			}
		}
		return queryAccess;
	}

	/**
	 * Builds "UUID in ('a','b')" from a list such as [a, b]; a null or empty list returns null.
	 * entityName is not read.
	 */
	public static String getPermissionQuery(String entityName, ArrayList<String> personUuids) {
		StringBuilder builder = new StringBuilder();
		String permissionQuery = null;
		if(personUuids != null && personUuids.size() > 0){
			for(String perUuid: personUuids){
				builder.append("\'").append(perUuid).append("\',");
			}
			if(builder.length() > 0){
				builder.deleteCharAt(builder.length() - 1);
				builder.insert(0, EntityColumns.UUID + " in (").append(")");
				permissionQuery = builder.toString();
			}
		}
		return permissionQuery;
	}

	/**
	 * It will return String for the favorite items for Entity
	 * @param alias
	 * @param favoriteItems
	 * @return
	 */

	public static String getFavoriteUuidsQueryForEntity(DatabaseEntityAliases alias, ArrayList<String> favoriteItems) {

		// Builds "<qualifier> in ('u1','u2')" followed by an access test. The qualifier is plain
		// "uuid" with no alias, "ATTENDEES.UUID" for attendees, and "ALIAS.uuid" otherwise.
		// Example: SESSION with ["a", ""] gives "SESSION.uuid in ('a') and SESSION.ACCESS = '1'".
		StringBuilder favoriteUuids = new StringBuilder();
		if (alias == null) {
			favoriteUuids.append(" uuid in (");
		} else if (alias.equals(DatabaseEntityAliases.ATTENDEES)) {
			// For attendees table, the uuid column name is "UUID" instead of "uuid"
			favoriteUuids.append(alias).append(".UUID").append(" in (");

		} else {
			favoriteUuids.append(alias).append(".uuid").append(" in (");
		}
		if (favoriteItems != null) {
			for (String favoriteItem : favoriteItems) {
				// Empty and null uuids are skipped, so they never become '' entries.
				if (!TextUtils.isEmpty(favoriteItem)) {
					favoriteUuids.append("\'").append(favoriteItem).append("\',");
				}
			}
			// The builder always holds at least the prefix, so reading its last character is
			// valid; the comma is removed only if an item was added, so an empty or all-blank list
			// yields "in ()".
			String str = favoriteUuids.toString().substring(favoriteUuids
					.length()-1, favoriteUuids. length());
			if(str.equals(","))
			{
				favoriteUuids.deleteCharAt(favoriteUuids.length() -1);
			}
		}

		favoriteUuids.append(")");
		if (alias != null && alias.equals(DatabaseEntityAliases.ATTENDEES)) {
			// Attendees don't have 'access' bit
			favoriteUuids.append("");
		} else if (alias == null) {
			// Without an alias the access column is left unqualified; ACCESS is compared with the
			// string '1' here, while getAccessQuery compares with the number 1.
			favoriteUuids.append(" and ").append(EntityColumns.ACCESS).append(" = '1'");
		} else {
			favoriteUuids.append(" and ").append(alias).append(".").append(EntityColumns.ACCESS).append(" = '1'");
		}

		return favoriteUuids.toString();
	}

	/**
	 * It will return String for the favorite items for Entity
	 * @param entityType
	 * @param favoritesMap
	 * @return
	 */
	public static String getFavoriteUuidsStringForEntity(DatabaseEntityAliases entityType,
	                                                     HashMap<DatabaseEntityAliases, ArrayList<FavoriteItem>> favoritesMap) {

		// Returns favorited uuids as an unquoted comma list, e.g. "a,b". It returns null when
		// either argument is null or the map has no entry for the type, and "" when no item is
		// favorited.
		if (entityType == null || favoritesMap == null) {
			return null;
		}
		StringBuilder uuidsBuilder = new StringBuilder();
		ArrayList<FavoriteItem> favoriteSessions = favoritesMap.get(entityType);
		if (favoriteSessions != null) {
			FavoriteItem favoriteItem;
			for (Iterator<FavoriteItem> iterator = favoriteSessions.iterator(); iterator
					.hasNext();) {
				favoriteItem = iterator.next();
				// Null items and items whose isFavorited() is false are skipped.
				if (favoriteItem != null && favoriteItem.isFavorited()) {
					uuidsBuilder.append(favoriteItem.getUuid()).append(",");
				}
			}
			// The trailing comma is cut only when the builder holds more than one character, so a
			// lone "," from a single empty uuid is kept.
			if (uuidsBuilder.length() > 1) {
				uuidsBuilder.deleteCharAt(uuidsBuilder.length() - 1);
			}
		} else {
			return null;
		}
		return uuidsBuilder.toString();

	}

	/**
	 * This method form the query to get all favorites based on export ids
	 * @param uuidsSet
	 * @return
	 */
	public static String getExportFavoritesQuery(ArrayList<String> uuidsSet) {

		// Builds "uuid in ('a','b')" for the given uuids; an empty list returns "", and uuidsSet
		// must not be null because the loop reads it directly.
		StringBuilder uuidsBuilder =new StringBuilder();
		StringBuilder builder = new StringBuilder();
		for (String uuid : uuidsSet) {
			builder.append("\'").append(uuid).append("\',");
		}
		if(builder.length() > 0){
			builder.deleteCharAt(builder.length() - 1);
			uuidsBuilder.append("uuid").append(" in (").append(builder).append(")");
		}
		return uuidsBuilder.toString();
	}
	/**
	 * This method will return where part for the query for filter the list with flexible item list
	 * @param entityType
	 * @param entityLists
	 * @return
	 */
	public static String getFlexibleListsQuery(String entityType, String entityLists) {

		// entityLists is split by DatabaseUtils on spaces and each uuid is quoted. Example:
		// entityType "Booth" and "a b" give "<resolved entity>.<LISTS.UUID> in ('a','b')". An
		// empty list gives "in ()", and entityType must not be null because it is lowercased.
		StringBuilder builder = new StringBuilder();
		Vector<String> entityUids = DatabaseUtils.getVectorFromSpaceSeparatedString(entityLists);
		for (String entityUid : entityUids) {
			builder.append("\'").append(entityUid).append("\',");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		// The entity type is lowercased before DatabaseEntityHelper resolves it, and the result
		// becomes the table qualifier of the uuid column.
		String uuidColumnName = DatabaseEntityHelper.resolveToDatabaseEntity(entityType.toLowerCase()) + "."
				+ EntityColumns.LISTS.UUID;
		builder.insert(0, uuidColumnName + " in (").append(")");
		return builder.toString();

	}

	/**
	 * This method will return where part for the query, filtering the caller's titles with the search strings
	 * @param caller
	 * @param query
	 * @param searchString
	 * @return String
	 */
	public static String getOnClickProductCategoryQuery(DatabaseEntityAliases caller, String query, String[] searchString) {

		// Each search string is a comparison suffix added after CALLER.TITLE. Example: query "x=1"
		// and ["='A'", "='B'"] give "x=1 and (CALLER.TITLE='A' or CALLER.TITLE='B')". With no
		// search strings the query is returned as is, or "" if it is empty.
		StringBuilder wherePart = new StringBuilder();
		if(!TextUtils.isEmpty(query))
		{
			wherePart.append(query);
		}
		if(searchString != null && searchString.length > 0)
		{
			if(wherePart.length() > 0){
				wherePart.append(" and (");
			}else{
				wherePart.append("(");
			}
			String delimeter =" or ";
			for (String text : searchString) {
				wherePart.append(caller).append(".").append(EntityColumns.TITLE).append(text).append(delimeter);
			}
			// Removes the last " or " by the delimiter's own length before closing the
			// parenthesis.
			wherePart.delete(wherePart.length() - delimeter.length(), wherePart.length());
			wherePart.append(")");
		}
		return wherePart.toString();
	}

	/**
	 * Combines the caller's condition with the document scope from documentsQuery using "and". If
	 * either part is empty the other is returned alone, which may be null when both are empty.
	 */
	public static String getDocumentsCollectionQuery(String query, FragmentActivity context) {

		String queryString = null;
		// The scope is computed on every call and runs four database queries through
		// documentsQuery.
		String documentScope = documentsQuery(context);
		if(TextUtils.isEmpty(query))
		{
			queryString = documentScope;
		}
		else if(!TextUtils.isEmpty(documentScope) )
		{
			queryString = documentScope.concat(" and ");
			queryString += query;
		}
		else
		{
			queryString = query;
		}
		return queryString;
	}

	/**
	 * Excludes documents attached to booths, sessions, persons or products. It gathers their
	 * document uuids into "UUID not in ('d1','d2')" and returns null when none of the four tables
	 * references a document.
	 */
	public static String documentsQuery(Context context)
	{
		StringBuilder uuidsBuilder = new StringBuilder();
		uuidsBuilder.append(getDocumentsQueryForEntity(context, DatabaseEntityAliases.BOOTH));
		uuidsBuilder.append(getDocumentsQueryForEntity(context, DatabaseEntityAliases.SESSION));
		uuidsBuilder.append(getDocumentsQueryForEntity(context, DatabaseEntityAliases.PERSON));
		uuidsBuilder.append(getDocumentsQueryForEntity(context, DatabaseEntityAliases.PRODUCT));
		String query = null;
		if(uuidsBuilder.length() > 0){
			// Each entity piece ends with a comma, so after concatenation only the very last
			// character needs to be removed; duplicate uuids across entities do not affect the NOT
			// IN test.
			uuidsBuilder.deleteCharAt(uuidsBuilder.length() - 1);
			uuidsBuilder.insert(0, EntityColumns.UUID + " not in (").append(")");
			query = uuidsBuilder.toString();
		}
		return query;
	}

	/**
	 * Queries one entity table for rows whose DOCUMENTS column is non-empty (with the access test)
	 * and returns their space-separated uuids as quoted, comma-terminated text. Example: "d1 d2"
	 * gives "'d1','d2',". It returns "" if the cursor is null or no row has documents.
	 */
	private static String getDocumentsQueryForEntity(Context context, DatabaseEntityAliases databaseEntityAlias) {

		String query = "";
		query += EntityColumns.DOCUMENTS + " is not null and " + EntityColumns.DOCUMENTS + " not LIKE ''";
		String[] projection = new String[] { EntityColumns._ID, EntityColumns.DOCUMENTS };

		DBQuery dbQuery = DBQueriesProvider.getQueryForEntity(context, databaseEntityAlias,
				projection, query, null);
		Cursor cursor = dbQuery.toCursor(context);
		StringBuilder builder = new StringBuilder();
		if(cursor != null){
			while (cursor.moveToNext())
			{
				String temp = cursor.getString(cursor.getColumnIndex(EntityColumns.DOCUMENTS));
				if(!TextUtils.isEmpty(temp))
				{
					// Splitting on single spaces leaves empty tokens where spaces repeat; those
					// tokens are skipped below.
					String[] lists = temp.split(" ");
					for (String list : lists) {
						if(!TextUtils.isEmpty(list)) {
							builder.append("\'").append(list).append("\',");
						}
					}
				}
			}
			// The cursor is closed once all rows are read, and only when it was obtained.
			cursor.close();
		}
		return builder.toString();
	}

	public static String getSpeakersCollectionQuery(String query) {

		// Restricts to moderator persons; any extra condition is parenthesised so its own OR terms
		// cannot bypass ISMODERATOR = 1.
		String queryString = EntityColumns.ISMODERATOR + " = 1";
		if(!TextUtils.isEmpty(query))
		{
			queryString = queryString.concat(" and ("+query+")");
		}
		return queryString;
	}

	/**
	 * Quotes each space-separated exhibitor uuid into "BOOTHS.UUID in (...)" and, for featured
	 * booths, adds RECOMMENDED = 1. Example: "a b" with true gives "T.UUID in ('a','b') and
	 * T.RECOMMENDED = 1". exhibitorIds must not be null, and input that splits into no tokens
	 * yields "".
	 */
	public static String getCategoryExhibitorsQuery(String exhibitorIds, boolean isFeaturedBooth) {

		StringBuilder builder = new StringBuilder();
		String[] split = exhibitorIds.split(" ");

		for (String splitString : split) {
			builder.append("\'").append(splitString).append("\',");
		}
		if(builder.length() > 0)
		{
			builder.deleteCharAt(builder.length() - 1);
			String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
			builder.insert(0, tableName+"."+EntityColumns.UUID+" in (").append(")");

			if(isFeaturedBooth) {
				builder.append(" and "+ DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH)+"."+EntityColumns.RECOMMENDED+" = 1");
			}
		}
		return builder.toString();
	}

	public static String getAllSessionsQuery() {
		// Matches every non-preview session, parent or child; a NULL PREVIEW_SESSION counts as not
		// a preview.
		String query = "("+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" = 0 or "
				+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" is null)";

		return query;
	}

	public static String getSessionsQuery() {
		// Same non-preview test, limited to top-level sessions whose PARENT is NULL.
		String query = "("+DatabaseEntityAliases.SESSION+"."+EntityColumns.PARENT+" is null and "
				+ "("+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" = 0 or "
				+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" is null))";

		return query;
	}

	public static String getSubSessionsQuery() {
		// Child sessions need a PARENT that is neither NULL nor the empty string, and the same
		// non-preview test.
		String query = "("+DatabaseEntityAliases.SESSION+"."+EntityColumns.PARENT+" is not null and "+
				DatabaseEntityAliases.SESSION+"."+EntityColumns.PARENT+" is not '' and "
				+ "("+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" = 0 or "
				+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" is null))";

		return query;
	}

	public static String getAllPreviewSessionsQuery(String query) {
		// Matches every preview session. Only a null query is left out; an empty string is still
		// wrapped, giving "() and ...".
		String previewQuery = "("+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" = 1)";

		if (query != null)
		{
			previewQuery = "("+ query +") and "+ previewQuery;
		}

		return previewQuery;
	}

	public static String getPreviewSessionsQuery(String query) {
		// Top-level preview sessions only; the caller's condition is added with the same null-only
		// check.
		String previewQuery = "("+DatabaseEntityAliases.SESSION+"."+EntityColumns.PARENT+" is null and "
				+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" = 1)";

		if (query != null)
		{
			previewQuery = "("+ query +") and "+ previewQuery;
		}

		return previewQuery;
	}

	public static String getSubPreviewSessionsQuery(String query) {
		// Child preview sessions, with PARENT neither NULL nor empty; the caller's condition is
		// parenthesised and placed first.
		String subPreviewQuery = "("+DatabaseEntityAliases.SESSION+"."+EntityColumns.PARENT+" is not null and "
				+DatabaseEntityAliases.SESSION+"."+EntityColumns.PARENT+" is not '' and "
				+DatabaseEntityAliases.SESSION+"."+EntityColumns.PREVIEW_SESSION+" = 1)";

		if (query != null)
		{
			subPreviewQuery = "("+ query +") and "+ subPreviewQuery;
		}

		return subPreviewQuery;
	}
}
