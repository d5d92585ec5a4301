/*
 * Parses and rebuilds "meglink" strings: it reads query parameters, the event identifier, the
 * entity alias and the last path segment, and builds event-scoped links. Several readers first
 * call removeLastSlashFromMeglink and then take text after the last '/'. Links without an events
 * segment are rewritten to carry the current event's identifier, or the first listed event's
 * identifier when none is current, so results depend on EventsManager state. isMeglinkAccessible
 * chains alias resolution, uuid extraction and two database queries to decide whether a detail
 * link points at a stored row.
 */
package com.meldavo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class MeglinkUtils {

    public static final String MEGLINK_HOME = "meglink://home_screen/collection";

    public static final String MEGLINK_TO_EVENTS_LIST_1 = "meglink://events";
    public static final String MEGLINK_TO_EVENTS_LIST_2 = "meglink://events/";

    public static String MEGLINK_INBOX_CONVERSATION = "meglink://general/inbox/conversations";
    public static String MEGLINK_INBOX_MEETING = "meglink://general/inbox/meetings";
    public static String MEGLINK_INBOX_PUSH = "meglink://general/inbox/push";
    public static String MEGLINK_INBOX_BEACON = "meglink://general/inbox/beacons";
    public static String MEGLINK_INBOX_SESSION_REMINDER = "meglink://general/inbox/reminders";
    
    public static String MEGLINK_SETTINGS = "meglink://general/settings";
    public static String MEGLINK_LICENCES = "meglink://general/licenses";
	
	/**
	 * Returns null when the link is null or has no '?'. Each '&'-separated pair is split on '=';
	 * for "a=b=c" only "b" is stored. A pair without a value is skipped and parsing continues
	 * with the next pair.
	 */
	public static Hashtable<String, String> getMegLinkParameters(String meglink) {
		
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		
		if (meglink == null) {
			
			parameters = null;
			
		} else {
			
			int indexOfQuestionmark = meglink.indexOf('?');
			
			if (indexOfQuestionmark == -1) {
				
				parameters = null;
				
			} else {
				
				try {
					
					String parametersSubstring = meglink.substring(indexOfQuestionmark + 1);
					String[] parametersInfo = parametersSubstring.split("&");
					
					for (String parameter : parametersInfo) {
						
						String[] parameterInfo = parameter.split("=");
						
						if (parameterInfo.length < 2) {
							continue;
						}
						
						// Hashtable.put replaces an earlier value, so for "a=1&a=2" the stored
						// value of "a" is "2".
						parameters.put(parameterInfo[0], parameterInfo[1]);
					}
					
				} catch (Exception e){
					
					e.printStackTrace();
				}
			}
		}
		
		return parameters;
	}
	
	public static String getEventIdentifierFromMeglink(String meglink){
		
		String identifier = "";
		
		if (meglink != null) {
			
			meglink = constructMeglinkWithEventIdentifier(meglink);
		
			// clean the encoded meglink if needed
			if (meglink.startsWith("meg-")){
	
				String tmp = meglink.substring(0, meglink.indexOf("/") + 2);
				
				meglink = meglink.replace(tmp, "");
			}
			
			if (meglink.startsWith("meglink")) {
				
				String tmp = meglink.substring(0, meglink.indexOf("/") + 2);
				meglink = meglink.replace(tmp, "");
	
			}
			
			if ( meglink.contains("events") ){
				
				meglink = meglink.replace("events/", "");
			}
			
			StringTokenizer st = new StringTokenizer(meglink, "/");
			
			// nextToken throws NoSuchElementException if nothing but slashes remains.
			identifier = st.nextToken();
		}
		
		return identifier;
	}
	
	public static String constructMeglinkWithEventIdentifier(String meglink) {
		
		if (meglink != null) {
		
			if ( ! (meglink.startsWith("meglink") || meglink.startsWith("meg-")) ) {
		
				meglink = "meglink://" + meglink;
			}
			
			if(meglink.startsWith("meg-") && !meglink.contains("meglink")){
				
				String tmp = meglink.substring(0, meglink.indexOf("/") + 2);
				
				meglink = meglink.replace(tmp, "meglink://");
			}
			
			if(meglink.startsWith("meg-") && meglink.contains("meglink")){
				
				String tmp = meglink.substring(0, meglink.indexOf("/") + 2);
				
				meglink = meglink.replace(tmp, "");
			}
			
			if ( ( meglink.startsWith("meglink://") && !meglink.contains("meglink://events") )
					 
					|| (meglink.startsWith("meg-") && !meglink.contains("meglink://events"))) {
				
				// The current event is preferred; otherwise getEvents() must hold at least one
				// event, since get(0) is read without a size check.
				Event currentEvent = EventsManager.getInstance().getCurrentEvent();
				String identifier = "";
				
				if ( currentEvent != null ) {
					
					identifier = currentEvent.getIdentifier();
					
				} else {
					
					identifier = ((Event) EventsManager.getInstance().getEvents().get(0)).getIdentifier();
				}
				
				meglink = meglink.replace("meglink://", "meglink://" + "events/" + identifier + "/");
			}
		}
		
		return meglink;
	}

	public static DatabaseEntityAliases getDatabaseEntityAliasFromMeglink(String meglink) {
		
		DatabaseEntityAliases alias = DatabaseEntityAliases.NONE;
		
		try {
			
			meglink = removeLastSlashFromMeglink(meglink);
			
			if (meglink != null) {
				
				String uuid = meglink.substring(meglink.lastIndexOf("/"), meglink.length());
				// replace removes every occurrence of "/42"-style text, not only the trailing one.
				meglink = meglink.replace(uuid, "");
				
				String entity = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
				alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity);
				
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return alias;
	}

	/**
	 * Removes at most one trailing slash; "a//" becomes "a/". Null and empty strings come back
	 * unchanged.
	 */
	public static String removeLastSlashFromMeglink(String meglink) {
		
		if(meglink != null && meglink.length() > 0 ) {
			
			String lastChar = meglink.substring(meglink.length() - 1, meglink.length());
			
			if (lastChar.equals("/")) {
				
				meglink = meglink.substring(0, meglink.length() - 1);
			}
		}
		
		return meglink;
	}

	public static String getActionFromMeglink(String meglink) {
		
		String action = "";
		
		try {
			
			meglink = removeLastSlashFromMeglink(meglink);
			
			if (meglink != null) {
				
				// With no '/' lastIndexOf returns -1, so the whole string is the action.
				action = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return action;
	}
	
	public static String getUuidFromDetailViewMeglink(String meglink) {
		
		String uuid = "";
		
		// the uuid is the last path segment of the meglink
		meglink = removeLastSlashFromMeglink(meglink);
		
		if (meglink != null) {
			
			try {
				
				// Same computation as getActionFromMeglink: the text after the last '/', or the
				// whole string when there is none.
				uuid = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		return uuid;
	}
	
	/**
	 * Query parameters missing from the URI are written as the text "null" by String.format. Only
	 * redirectMeglink is encoded again, so a query of its own stays inside that one parameter. The "code" parameter is written back under the name
	 * "authorizationCode". The path uses the URI's eventIdentifier, not the current event's
	 * identifier.
	 */
	public static String reconstructMeglinkWithParametersFromUri(Uri intentUri) {
		
		String eventIdentifier = intentUri.getQueryParameter("eventIdentifier");
		String service = intentUri.getQueryParameter("service");
		String redirectScreen = intentUri.getQueryParameter("redirectScreen");
		String oauth_token = intentUri.getQueryParameter("oauth_token");
		String oauth_verifier = intentUri.getQueryParameter("oauth_verifier");
		String authorizationCode = intentUri.getQueryParameter("code");
		String redirectMeglink = intentUri.getQueryParameter("redirectMeglink");
		
		String meglink = "";
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		
		if (currentEvent != null) {
			
			meglink = String.format("meglink://events/%s/networking/%s", eventIdentifier, redirectScreen);
			
		} else {
			
			meglink = "meglink://networking/" + redirectScreen;
		}
		
		// The other values are inserted as read from the URI, without encoding, in this fixed
		// parameter order.
		meglink = String.format("%s?eventIdentifier=%s&redirectScreen=%s&service=%s&oauth_token=%s&oauth_verifier=%s&redirectMeglink=%s&authorizationCode=%s",
				meglink, eventIdentifier, redirectScreen, service, oauth_token, oauth_verifier, Uri.encode(redirectMeglink), authorizationCode);
		
		return meglink;
	}

	/**
	 * Supplies a localized section title only when the alias is non-null and the given title is
	 * null or empty. A non-empty title, or an alias with no case here such as NONE, returns the
	 * title unchanged.
	 */
	public static String getTitleForEntity(DatabaseEntityAliases alias, String title) {
		
		if (alias != null && TextUtils.isEmpty(title)) {
			
			switch (alias) {
				
				case SESSION :
					
					title = LocalizationManager.getString("menu_section_your_event_sessions");
					break;
					
				case SPEAKER :
					
					title = LocalizationManager.getString("menu_section_your_event_speakers");
					break;
					
				case BOOTH : case TOP_SPONSOR :
					
					title = LocalizationManager.getString("menu_section_your_event_exhibitors");
					break;
					
				case PRODUCT : case PRODUCT_SPECIAL :
					
					title = LocalizationManager.getString("menu_section_your_event_products");
					break;
					
				case PRODUCT_CATEGORY : 
					
					title = LocalizationManager.getString("menu_section_your_event_categories");
					break;
					
				case BRAND :
					
					title = LocalizationManager.getString("menu_section_your_event_brands");
					break;
					
				case DOCUMENT :
					
					title = LocalizationManager.getString("menu_section_your_event_documents");
					break;
					
				case MAP : case LOCATION : case SESSION_LOCATION :
					
					title = LocalizationManager.getString("menu_section_your_event_maps");
					break;
					
				case ATTENDEES :
					
					title = LocalizationManager.getString("menu_section_networking_attendees");
					break;
					
				case PEOPLE : case PERSON :
					
					title = LocalizationManager.getString("menu_section_meg_persons");
					break;
					
				case FAVORITES_AND_NOTES : case FAVORITES_ONLY :
					
					title = LocalizationManager.getString("menu_section_your_event_favorites");
					break;
					
				case NOTES_ONLY :
					
					title = LocalizationManager.getString("menu_section_your_event_notes");
					break;
			}
		}
		
		return title;
	}

	/**
	 * Returns false only when the entity row is found by uuidForEntityExistsInDB yet the first-row
	 * query from DBQueriesProvider yields no row. An empty link, a NONE alias or a uuid not found
	 * keeps the default true.
	 */
	public static boolean isMeglinkAccessible(Context context, String meglink) {
		
		boolean isMeglinkAccessible = true; // return yes by default if needed informations cannot be collected
		
		if (!TextUtils.isEmpty(meglink)) {
			
			DatabaseEntityAliases alias = getDatabaseEntityAliasFromMeglink(meglink);
			
			// NONE is detected by comparing names, case-insensitively.
			if (alias != null && !alias.toString().equalsIgnoreCase(DatabaseEntityAliases.NONE.toString())) {
				
				String _uuid = getUuidFromDetailViewMeglink(meglink);
				
				// When the uuid is absent the second query is skipped and the result stays true.
				boolean exists = uuidForEntityExistsInDB(context, alias, _uuid);
				
				if (exists) {
					
					DBQuery dbQuery = DBQueriesProvider.getFirstRowQueryForEntity(context, alias, EntityColumns.UUID, _uuid, false);
					Cursor mCursor = dbQuery.toCursor(context);
					
					if (mCursor != null && mCursor.moveToFirst()) {
						
						isMeglinkAccessible  = true;
						
					} else {
						
						isMeglinkAccessible = false;
					}
					
					// The cursor is closed whether or not a row was found.
					if (mCursor != null) {
						mCursor.close();
					}
				} 
			}
		}
		
		return isMeglinkAccessible;
	}
	
	/**
	 * Looks up the _ID column for rows whose UUID equals the given value and reports whether any
	 * row came back. Any exception, including one from toCursor, yields false.
	 */
	private static boolean uuidForEntityExistsInDB(Context context, DatabaseEntityAliases entity, String uuid) {
		
		boolean exists = true;
		
		try {
	
			DBQuery query = new DBQuery();
			query.alias = entity;
			query.selectPart = new String[]{ EntityColumns._ID };
			// sqlEscapeString wraps the uuid in quotes and doubles inner quotes, so it is read as
			// a single SQL string literal.
			query.wherePart = EntityColumns.UUID + "=" + DatabaseUtils.sqlEscapeString(uuid);
			
			Cursor mCursor = query.toCursor(context);
			
			// The initial true is overwritten only once the query has produced a cursor, so a null
			// cursor counts as not found.
			exists = false;
			
			if (mCursor != null && mCursor.moveToFirst()) {
				
				exists  = true;
			}
			
			if (mCursor != null) {
				mCursor.close();
			}
			
		} catch (Exception e) {
			
			exists = false;
		}
		
		return exists;
	}
}
