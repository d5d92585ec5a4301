/*
 * Holds one attendee's profile and builds it from one of four sources: server JSON, the current
 * row of a database Cursor, a flat ContentValues, or inbox ContentValues whose attendee keys carry
 * an "ATTENDEES." prefix. Two constructors split the object into a summary form and a detail form,
 * and the detailsFetched flag records which one was used. The JSON reader picks the form by
 * whether an etag is given. The Cursor and flat ContentValues readers always build the detail
 * form, and the inbox reader always builds the summary form. The remaining methods are getters,
 * except getTitle, which can rewrite the stored title.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary fields are set by both constructors; the fields under the detail marker are set only by
 * the second constructor and stay null in summary objects.
 */
public class Attendee implements Serializable {

	private String uuid;
	private String title;
	private String fullName;
	private String firstName;
	private String lastName;
	private String company;
	private String position;
	private String url;
	private String tableImageUrl;
	/**
	 * From JSON this holds the output of TagsManager.getSeparatedTags; from stored rows it is kept
	 * exactly as read.
	 */
	private String tags;

	/**
	 * When read from stored rows, a missing or empty OPTED_OUT value counts as opted out, as does
	 * "1".
	 */
	private boolean optedOut;

	//detail
	private String etag;
	/**
	 * Set to true only by the second constructor, even when every detail value passed to it is
	 * null.
	 */
	private boolean detailsFetched;
	private String imageUrl;
	private String detailImageUrl;
	private String aboutMe;
	private String aboutMyCompany;
	private String phone;
	private String email;
	/**
	 * Null for summary objects; the JSON detail path and the stored-row readers always give a
	 * list, empty when nothing is stored.
	 */
	private ArrayList<String> webSites;
	private String twitter;
	private String xing;
	private String linkedIn;

	/**
	 * Builds the summary form: the title is stored as given, and all detail fields stay null.
	 */
	public Attendee(String uuid, String title, String fullName, String firstName, String lastName, String company, String position,
	                String url, String tableImageUrl, String tags, boolean isOptedOut) {
		this.uuid = uuid;
		this.title = title;
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.company = company;
		this.position = position;
		this.url = url;
		this.tableImageUrl = tableImageUrl;
		this.tags = tags;
		this.optedOut = isOptedOut;

		this.detailsFetched = false;
	}

	/**
	 * Builds the detail form: the title goes through Utils.getNonNullString, and every other value
	 * is stored as given.
	 */
	public Attendee(String uuid, String title, String fullName, String firstName, String lastName, String company, String position, String url, String tableImageUrl, String etag, boolean isOptedOut,
	                String imageUrl, String detailImageUrl, String aboutMe, String aboutMyCompany, String phone, String email, ArrayList<String> webSites, String twitter, String xing, String linkedIn, String tags) {
		this.uuid = uuid;
		this.title = Utils.getNonNullString(title);
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.tags = tags;
		this.company = company;
		this.position = position;
		this.url = url;
		this.tableImageUrl = tableImageUrl;


		this.detailsFetched = true;
		this.etag = etag;
		this.optedOut = isOptedOut;

		this.imageUrl = imageUrl;
		this.detailImageUrl = detailImageUrl;
		this.aboutMe = aboutMe;
		this.aboutMyCompany = aboutMyCompany;
		this.phone = phone;
		this.email = email;
		this.webSites = webSites;
		this.twitter = twitter;
		this.xing = xing;
		this.linkedIn = linkedIn;
	}

	/**
	 * Returns null for null input, and unwraps a top-level "attendee" object if there is one. A
	 * non-null etag selects the detail form; a null etag gives a summary, even if the JSON holds
	 * detail keys.
	 */
	public static Attendee attendeeFromJSON(JSONObject json, String etag) throws JSONException {
		if (json == null) {
			return null;
		}

		if (json.has("attendee")) {
			json = json.getJSONObject("attendee");
		}

		final String uuid = Utils.getStringFromJSON(json, "uuid");
		final String url = Utils.getStringFromJSON(json, "url");
		final String title = Utils.getStringFromJSON(json, "title");
		final String firstName = Utils.getStringFromJSON(json, "first_name");
		final String lastName = Utils.getStringFromJSON(json, "last_name");

		// Worked example: title "Professor", first "Ann", last "Lee". The 9-character title is cut
		// to "Professo...", which gives "Professo... Ann Lee". With an empty title the format
		// gives " Ann Lee", and trim removes the leading space. Only fullName is shortened; the
		// title field keeps "Professor".
		final String fullName = getFullName(title, firstName, lastName).trim();

		final String company = Utils.getStringFromJSON(json, "company");
		final String position = Utils.getStringFromJSON(json, "position");

		String tags = Utils.getStringFromJSON(json, "tags");
		tags = TagsManager.getSeparatedTags(tags);

		final boolean isOptedOut = Utils.getBooleanFromJSON(json, "opted_out");

		final String tableImageFullUrl = Utils.getStringFromJSON(json, "meg_table_image_full_url");

		final boolean isDetailedAttendee = etag != null;
		if (!isDetailedAttendee) {
			return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageFullUrl, tags, isOptedOut);
		}

		//detail
		final String imageFullUrl = Utils.getStringFromJSON(json, "image_full_url");
		final String megDetailFullImage = Utils.getStringFromJSON(json, "meg_basic_detail_image_full_url");
		final String aboutMe = Utils.getStringFromJSON(json, "about_me");
		final String aboutMyCompany = Utils.getStringFromJSON(json, "about_my_company");
		final String phone = Utils.getStringFromJSON(json, "phone");
		final String email = Utils.getStringFromJSON(json, "email");

		ArrayList<String> webSites;
		// Any exception here falls back to an empty list after printing the stack trace, whether
		// the key is missing, is not an array, or fails to convert, so the detail form always gets
		// a list.
		try {
			final JSONArray websitesJsonArray = json.getJSONArray("websites");
			webSites = NetworkingUtils.jsonArrayToArrayListOfStrings(websitesJsonArray);
		} catch (Exception e) {
			e.printStackTrace();
			webSites = new ArrayList<String>();
		}

		final String twitter = Utils.getStringFromJSON(json, "twitter");
		final String xing = Utils.getStringFromJSON(json, "xing");
		final String linkedin = Utils.getStringFromJSON(json, "linkedin");

		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageFullUrl, etag, isOptedOut,
				imageFullUrl, megDetailFullImage, aboutMe, aboutMyCompany, phone, email, webSites, twitter, xing, linkedin, tags);
	}

	/**
	 * Reads only the row the cursor is on; the caller must position it first. The detail form is
	 * always built, so the result reports details as fetched.
	 */
	public static Attendee attendeeFromCursor(Cursor cursor) {
		final String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
		//fetch available fields
		final String title = cursor.getString(cursor.getColumnIndex("TITLE"));
		final String fullName = cursor.getString(cursor.getColumnIndex("FULL_NAME"));
		final String firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
		final String lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
		final String company = cursor.getString(cursor.getColumnIndex("COMPANY"));
		final String position = cursor.getString(cursor.getColumnIndex("POSITION"));
		final String url = cursor.getString(cursor.getColumnIndex("URL"));

		final String tableImageFullUrl = cursor.getString(cursor.getColumnIndex("TABLE_IMAGE_URL"));

		final String isOptedOutString = cursor.getString(cursor.getColumnIndex("OPTED_OUT"));
		final boolean isOptedOut;
		// Example: "1" gives true, "0" gives false, and null or "" also gives true.
		isOptedOut = "1".equalsIgnoreCase(isOptedOutString) || TextUtils.isEmpty(isOptedOutString);

		//detail
		final String imageFullUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
		final String megDetailFullImage = cursor.getString(cursor.getColumnIndex("DETAIL_IMAGE_URL"));
		final String aboutMe = cursor.getString(cursor.getColumnIndex("ABOUT_ME"));
		final String tags = cursor.getString(cursor.getColumnIndex("TAGS"));
		final String aboutMyCompany = cursor.getString(cursor.getColumnIndex("ABOUT_MY_COMPANY"));
		final String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
		final String email = cursor.getString(cursor.getColumnIndex("EMAIL"));

		// Websites are stored as one string joined with "|" and are split back here; null or empty
		// gives an empty list instead of null.
		final String webSitesString = cursor.getString(cursor.getColumnIndex("WEBSITES"));
		ArrayList<String> webSites;
		if (!TextUtils.isEmpty(webSitesString)) {
			webSites = NetworkingUtils.stringToArrayList(webSitesString, "|");
		} else {
			webSites = new ArrayList<String>(0);
		}

		final String twitter = cursor.getString(cursor.getColumnIndex("TWITTER"));
		final String xing = cursor.getString(cursor.getColumnIndex("XING"));
		final String linkedIn = cursor.getString(cursor.getColumnIndex("LINKEDIN"));

		final String etag = cursor.getString(cursor.getColumnIndex("ETAG"));

		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageFullUrl, etag, isOptedOut,
				imageFullUrl, megDetailFullImage, aboutMe, aboutMyCompany, phone, email, webSites, twitter, xing, linkedIn, tags);
	}

	/**
	 * Uses the same column names and the same rules as attendeeFromCursor, but reads them from
	 * ContentValues keys; the result is always the detail form.
	 */
	public static Attendee attendeeFromContentValues(ContentValues values) {
		final String uuid = values.getAsString("UUID");
		final String title = values.getAsString("TITLE");
		final String fullName = values.getAsString("FULL_NAME");
		final String firstName = values.getAsString("FIRST_NAME");
		final String lastName = values.getAsString("LAST_NAME");
		final String company = values.getAsString("COMPANY");
		final String position = values.getAsString("POSITION");
		final String url = values.getAsString("URL");

		final String tableImageFullUrl = values.getAsString("TABLE_IMAGE_URL");

		final String isOptedOutString = values.getAsString("OPTED_OUT");
		final boolean isOptedOut;
		isOptedOut = "1".equalsIgnoreCase(isOptedOutString) || TextUtils.isEmpty(isOptedOutString);

		//detail
		final String imageFullUrl = values.getAsString("IMAGE_URL");
		final String megDetailFullImage = values.getAsString("DETAIL_IMAGE_URL");
		final String aboutMe = values.getAsString("ABOUT_ME");
		final String tags = values.getAsString("TAGS");
		final String aboutMyCompany = values.getAsString("ABOUT_MY_COMPANY");
		final String phone = values.getAsString("PHONE");
		final String email = values.getAsString("EMAIL");

		final String webSitesString = values.getAsString("WEBSITES");
		ArrayList<String> webSites;
		if (!TextUtils.isEmpty(webSitesString)) {
			webSites = NetworkingUtils.stringToArrayList(webSitesString, "|");
		} else {
			webSites = new ArrayList<String>(0);
		}

		final String twitter = values.getAsString("TWITTER");
		final String xing = values.getAsString("XING");
		final String linkedIn = values.getAsString("LINKEDIN");

		final String etag = values.getAsString("ETAG");

		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageFullUrl, etag, isOptedOut,
				imageFullUrl, megDetailFullImage, aboutMe, aboutMyCompany, phone, email, webSites, twitter, xing, linkedIn, tags);
	}

	/**
	 * The uuid comes from REMOTE_PARTICIPANT_UUID, and every other key has the "ATTENDEES."
	 * prefix. The url is passed as null, and the summary constructor is used, so detail fields are
	 * null and detailsFetched is false.
	 */
	public static Attendee initForInbox(ContentValues values) {
		final String attendeePrefix = "ATTENDEES.";

		final String uuid = values.getAsString("REMOTE_PARTICIPANT_UUID");
		final String company = values.getAsString(attendeePrefix + "COMPANY");
		final String position = values.getAsString(attendeePrefix + "POSITION");
		final String tableImageUrl = values.getAsString(attendeePrefix + "TABLE_IMAGE_URL");
		final String fullName = values.getAsString(attendeePrefix + "FULL_NAME");
		final String title = values.getAsString(attendeePrefix + "TITLE");

		final String firstName = values.getAsString(attendeePrefix + "FIRST_NAME");
		final String lastName = values.getAsString(attendeePrefix + "LAST_NAME");
		final String tags = values.getAsString(attendeePrefix + "TAGS");
		final String isOptedOutString = values.getAsString(attendeePrefix + "OPTED_OUT");
		final boolean isOptedOut = "1".equalsIgnoreCase(isOptedOutString) || TextUtils.isEmpty(isOptedOutString);

		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, null, tableImageUrl, tags, isOptedOut);
	}

	/**
	 * A title longer than 8 characters keeps its first 8, trimmed, plus "...". An empty or null
	 * title becomes an empty slot, which leaves a leading space. String.format writes a null first
	 * or last name as the text "null".
	 */
	public static String getFullName(String title, String firstName, String lastName) {
		if (title != null && title.length() > 8) {
			title = title.substring(0, 8).trim() + "...";
		}
		return String.format("%s %s %s", TextUtils.isEmpty(title) ? "" : title, firstName, lastName);
	}

	/**
	 * The Jabber id and the Jabber password are both the attendee's uuid.
	 */
	public String getJabberId() {
		return uuid;
	}

	public String getJabberPassword() {
		return uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Shortens the stored field itself, not a copy, using the same 8-character rule as
	 * getFullName. Each later call therefore starts from the shortened value.
	 */
	public String getTitle() {
		if (title != null && title.length() > 8) {
			title = title.substring(0, 8).trim() + "...";
		}
		return title;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public String getTableImageUrl() {
		return tableImageUrl;
	}

	public String getEtag() {
		return etag;
	}

	public boolean isDetailsFetched() {
		return detailsFetched;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDetailImageUrl() {
		return detailImageUrl;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public String getTags() {
		return tags;
	}

	public String getAboutMyCompany() {
		return aboutMyCompany;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public ArrayList<String> getWebSites() {
		return webSites;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getXing() {
		return xing;
	}

	public String getLinkedIn() {
		return linkedIn;
	}

	/**
	 * Joins the first character of each name, for example "Ann" and "Lee" give "AL". A null or
	 * empty first or last name throws inside the try; the stack trace is printed and "NO" is
	 * returned.
	 */
	public String getInitials() {
		String initials;
		try {
			String firstName = getFirstName().substring(0, 1);
			String lastName = getLastName().substring(0, 1);
			initials = firstName.concat(lastName);
		} catch (Exception e) {
			e.printStackTrace();
			// Default to "NO"
			initials = "NO";
		}
		return initials;
	}

	public boolean isOptedOut() {
		return optedOut;
	}
}
