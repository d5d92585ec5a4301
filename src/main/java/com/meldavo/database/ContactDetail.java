/*
 * Holds one entity's contact values as plain fields, filled only by
 * getContactDetailsForEntityFromCursor from the row a cursor is on.
 * getContactDetailDBQueryForEntity picks the query for an entity kind. getContactDetailsForEntity
 * runs that query, reads the first row and closes the cursor. getContactDetailsSubQuery gives a
 * SQL condition for filtering rows that have any contact value. Missing columns and SQL nulls read
 * as empty strings, and list columns are split into vectors.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;

import java.util.Arrays;
import java.util.Vector;

/**
 * The contact details of one entity: the CONTACT_DETAIL row that shares its uuid (for a product,
 * the row of its booth; for a session, the rows of its organizers), or the attendee's own columns.
 * Phones and emails are "value;type" lists separated by commas, web sites are separated by commas
 * ("|" for attendees).
 */
public class ContactDetail {
    private String title = "";
    private String company = "";
    private Vector<Phone> phones = new Vector<Phone>();
    /**
     * Has no initial value, unlike the other fields, so it stays null until a cursor row is read;
     * callers check it for null.
     */
    private Vector<Email> email;
    private Vector<String> webSites = new Vector<String>();
    private String address = "";
    private String city = "";
    private String zip = "";
    private String country = "";

    /**
     * True where the CONTACT_DETAIL row holds at least one value.
     */
    public static String getContactDetailsSubQuery() {
        String table = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
        String[] columns = {EntityColumns.CONTACT_DETAIL.PHONE, EntityColumns.CONTACT_DETAIL.EMAIL, EntityColumns.CONTACT_DETAIL.WEBSITE,
                EntityColumns.CONTACT_DETAIL.ADDRESS, EntityColumns.CONTACT_DETAIL.CITY, EntityColumns.CONTACT_DETAIL.ZIP,
                EntityColumns.CONTACT_DETAIL.COUNTRY};
        // With columns a and b of table T this builds "(length(T.a) > 0 or length(T.b) > 0)". The
        // length check on the builder skips " or " before the first column, while the builder
        // holds only "(".
        StringBuilder query = new StringBuilder("(");
        for (String column : columns) {
            if (query.length() > 1) {
                query.append(" or ");
            }
            query.append("length(").append(table).append(".").append(column).append(") > 0");
        }
        return query.append(")").toString();
    }

    /**
     * Null for a location, which has no contact details.
     */
    public static DBQuery getContactDetailDBQueryForEntity(Context context, String uuid, DatabaseEntityAliases alias) {
        switch (alias) {
            case PRODUCT:
            case PRODUCT_SPECIAL:
                return DBQueriesProvider.getProductContactDetailsQuery(uuid);
            case PERSON:
            case PEOPLE:
            case SPEAKER:
            case MODERATOR:
            case RELATED_MODERATORS:
                return DBQueriesProvider.getPersonContactDetailsQuery(uuid);
            case SESSION:
                return DBQueriesProvider.getSessionOrganizerContactDetailsQuery(uuid);
            case MORE_TAB:
                return DBQueriesProvider.getMoreTabContactDetailsQuery(uuid);
            case ATTENDEES:
                // Attendee details come from a list query that is re-tagged with the ATTENDEES
                // alias and marked "raw" in orderByPart, which DBQuery reads as a complete
                // statement with nothing after it for ORDER BY.
                DBQuery attendeeQuery = DBQueriesProvider.getDBQueryFromListQueryProvider(DBQueriesProvider.getAttendeeContactDetailsQuery(uuid));
                attendeeQuery.alias = DatabaseEntityAliases.ATTENDEES;
                attendeeQuery.orderByPart = "raw";
                return attendeeQuery;
            // Locations get no query, so getContactDetailsForEntity returns null for them without
            // touching the database.
            case LOCATION:
                return null;
            default:
                // Every other alias is treated as a booth-backed entity and passes its alias on.
                return DBQueriesProvider.getBoothContactDetailsQuery(uuid, alias);
        }
    }

    /**
     * Null when the entity has no contact details.
     */
    public static ContactDetail getContactDetailsForEntity(Context context, String uuid, DatabaseEntityAliases alias) {
        ContactDetail contactDetail = null;
        DBQuery query = getContactDetailDBQueryForEntity(context, uuid, alias);
        // The result is null when there is no query, no cursor or no first row; the cursor is
        // closed once it has been read.
        Cursor cursor = query == null ? null : query.toCursor(context);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactDetail = getContactDetailsForEntityFromCursor(cursor, alias);
            }
            cursor.close();
        }
        return contactDetail;
    }

    /**
     * Reads the row the cursor is on.
     */
    public static ContactDetail getContactDetailsForEntityFromCursor(Cursor cursor, DatabaseEntityAliases alias) {
        ContactDetail contactDetail = new ContactDetail();
        if (alias == DatabaseEntityAliases.ATTENDEES) {
            // Attendee rows use literal column names and carry no address, city, zip or country,
            // so those fields stay empty strings.
            contactDetail.title = getString(cursor, "FULL_NAME");
            contactDetail.company = getString(cursor, "COMPANY");
            contactDetail.phones = Phone.getPhoneVector(getString(cursor, "PHONE"));
            contactDetail.email = Email.getEmailVector(getString(cursor, "EMAIL"));
            // "\\|" is needed because split takes a regex; a bare "|" is an empty alternation and
            // would split between every character.
            contactDetail.webSites = getVector(getString(cursor, "WEBSITES"), "\\|");
        } else {
            contactDetail.title = getString(cursor, EntityColumns.FULL_NAME);
            // Entities with no full name fall back to their title.
            if (TextUtils.isEmpty(contactDetail.title)) {
                contactDetail.title = getString(cursor, EntityColumns.TITLE);
            }
            contactDetail.company = getString(cursor, EntityColumns.COMPANY);
            contactDetail.phones = Phone.getPhoneVector(getString(cursor, EntityColumns.PHONE));
            contactDetail.email = Email.getEmailVector(getString(cursor, EntityColumns.EMAIL));
            contactDetail.webSites = getVector(getString(cursor, EntityColumns.WEBSITE), ",");
            contactDetail.address = getString(cursor, EntityColumns.ADDRESS);
            contactDetail.city = getString(cursor, EntityColumns.CITY);
            contactDetail.zip = getString(cursor, EntityColumns.ZIP);
            contactDetail.country = getString(cursor, EntityColumns.COUNTRY);
        }
        return contactDetail;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column (index -1) and a SQL NULL both read as an empty string.
        String value = index == -1 ? null : cursor.getString(index);
        return value == null ? "" : value;
    }

    private static Vector<String> getVector(String value, String separator) {
        // An empty value gives an empty vector. Otherwise split keeps inner empty parts but drops
        // trailing ones, so "a,,b," gives [a, "", b], and spaces after separators stay in place.
        return TextUtils.isEmpty(value) ? new Vector<String>() : new Vector<String>(Arrays.asList(value.split(separator)));
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public Vector<Phone> getPhones() {
        return phones;
    }

    public Vector<Email> getEmail() {
        return email;
    }

    public Vector<String> getWebSites() {
        return webSites;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }
}
