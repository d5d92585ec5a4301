/*
 * Answers which events, menu sections and items, and content rows the logged-in attendee may see,
 * reading the permissions each time from the attendee JSON kept in the app's shared preferences.
 * Every query method parses that JSON again through getLoggedAttendeeJson and getPermissions, so
 * whatever checkForPermissionsUpdates writes shows on the next call, with no cached state. The
 * menu filters return new lists and leave their inputs untouched, while
 * applyContentPermissionsToCurrentEvent writes the ACCESS column of the content tables through the
 * content resolver. checkForPermissionsUpdates refreshes the stored permissions off the main
 * thread and announces its end with a broadcast.
 */
package com.meldavo.permissions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.meldavo.ApplicationManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in attendee's permissions. They travel in the attendee's JSON as
 * {"permissions":{"events":{...}}} (read by NetworkingUtils.getPermissionsFromJsonObject), so they
 * are stored and removed with the attendee. Each event, keyed by its uuid, may list the menu items
 * and sections it permits ("menu": [uuid, ...]) and the content it permits per entity
 * ("content": {"PERSON": [uuid, ...], ...}). An event missing from the permissions is not
 * accessible.
 */
public class PermissionsManager {
    private static final String SHARED_PREF_LOGGED_ATTENDEE = "SHARED_PREF_LOGGED_ATTENDEE";

    /**
     * Single shared instance, created on the first getInstance call; later calls ignore their
     * context argument.
     */
    private static PermissionsManager instance = null;

    private Context context;

    private PermissionsManager(Context context) {
        // Keeping the application context rather than the caller's lets the instance outlive the
        // activity that created it.
        this.context = context.getApplicationContext();
    }

    public static PermissionsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionsManager(context);
        }
        return instance;
    }

    /**
     * Null both when no attendee is stored and when the stored text is not valid JSON; the parse
     * error is only logged.
     */
    private JSONObject getLoggedAttendeeJson() {
        String attendeeData = ApplicationManager.getAppSharedPreferences(context).getString(SHARED_PREF_LOGGED_ATTENDEE, null);
        try {
            return attendeeData != null ? new JSONObject(attendeeData) : null;
        } catch (JSONException e) {
            LoggingUtils.logMessage("Error reading the logged attendee's permissions", e);
            return null;
        }
    }

    /**
     * A null result means the attendee carries no permissions, which isEventAccessible treats as
     * every event being open.
     */
    private JSONObject getPermissions() {
        return NetworkingUtils.getPermissionsFromJsonObject(getLoggedAttendeeJson());
    }

    private JSONObject getEventPermissions(String eventUuid) {
        JSONObject permissions = getPermissions();
        // Null when there are no permissions or the event has no entry, since optJSONObject
        // returns null for a missing key.
        return permissions != null ? permissions.optJSONObject(eventUuid) : null;
    }

    public boolean permissionsExist() {
        return getPermissions() != null;
    }

    /**
     * Without permissions every event is accessible.
     */
    public boolean isEventAccessible(Event event) {
        JSONObject permissions = getPermissions();
        // With permissions, only events whose uuid is a key are open; e.g. keys {"e1"} open event
        // e1 and close e2.
        return permissions == null || permissions.has(event.getUuid());
    }

    public boolean menuPermissionsExistForEvent(String eventUuid) {
        JSONObject eventPermissions = getEventPermissions(eventUuid);
        return eventPermissions != null && eventPermissions.has("menu");
    }

    private ArrayList<String> getMenuPermissions(Event event) {
        // Precondition: the event has an entry in the permissions, as menuPermissionsExistForEvent
        // reports; the lookup result is used here without a null check.
        return NetworkingUtils.jsonArrayToArrayListOfStrings(getEventPermissions(event.getUuid()).optJSONArray("menu"));
    }

    public ArrayList<MenuShortcutItem> getAccessibleMenuItems(Event event, ArrayList<MenuShortcutItem> items) {
        // Items keep their input order and any duplicates; e.g. items [A, B, C] with permitted [C,
        // A] give [A, C].
        ArrayList<String> permittedUuids = getMenuPermissions(event);
        ArrayList<MenuShortcutItem> accessibleItems = new ArrayList<>();
        for (MenuShortcutItem item : items) {
            if (permittedUuids.contains(item.getUuid())) {
                accessibleItems.add(item);
            }
        }
        return accessibleItems;
    }

    /**
     * Keeps the app's own sections (home, all events, settings) and the permitted ones, each
     * with its permitted items only.
     */
    public ArrayList<MenuSection> getAccessibleMenuSections(Event event, ArrayList<MenuSection> sections) {
        ArrayList<String> permittedUuids = getMenuPermissions(event);
        ArrayList<MenuSection> accessibleSections = new ArrayList<>();
        for (MenuSection section : sections) {
            // The all-events and settings sections and the one with uuid "home_uuid" pass without
            // being listed in the permissions.
            boolean appSection = section.isAllEventsMenuSection() || section.isSettingsMenuSection() || section.getUuid().equals("home_uuid");
            if (appSection || permittedUuids.contains(section.getUuid())) {
                // A copy is built so the caller's sections keep all their items; the two flags are
                // set separately because the constructor does not take them.
                MenuSection accessibleSection = new MenuSection(section.getUuid(), section.getTitle(), section.getLocation(),
                        section.isExpandable(), section.isExpanded(), section.getNormalImageFile());
                accessibleSection.setAllEventsMenuSection(section.isAllEventsMenuSection());
                accessibleSection.setSettingsMenuSection(section.isSettingsMenuSection());
                // Items are filtered even in the app's own sections, and a section that isn't
                // permitted is dropped together with all its items, permitted ones included.
                accessibleSection.addItems(getAccessibleMenuItems(event, section.getMenuItems()));
                accessibleSections.add(accessibleSection);
            }
        }
        return accessibleSections;
    }

    /**
     * Marks the current event's content rows as accessible (access = 1), then, for each entity the
     * permissions name, those they don't list as not accessible.
     */
    public void applyContentPermissionsToCurrentEvent() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        JSONObject eventPermissions = currentEvent != null ? getEventPermissions(currentEvent.getUuid()) : null;
        JSONObject contentPermissions = eventPermissions != null ? eventPermissions.optJSONObject("content") : null;
        ContentValues opened = new ContentValues();
        // Every table with an ACCESS column is opened first, so without a current event or without
        // content permissions all rows stay accessible.
        opened.put(EntityColumns.ACCESS, 1);
        for (DatabaseEntityAliases alias : DatabaseEntityAliases.values()) {
            if (DatabaseUtils.columnInDBTableExists(context, alias, EntityColumns.ACCESS)) {
                context.getContentResolver().update(DatabaseUtils.getContentUri(alias), opened, null, null);
            }
        }
        if (contentPermissions == null) {
            // Returning here skips BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED, which is sent
            // only when content permissions exist.
            return;
        }

        Iterator<String> entityNames = contentPermissions.keys();
        while (entityNames.hasNext()) {
            String entityName = entityNames.next();
            try {
                // Keys are upper-cased to match the enum names; an unknown key throws
                // IllegalArgumentException, which the catch below logs before going on to the next
                // entity.
                DatabaseEntityAliases alias = DatabaseEntityAliases.valueOf(entityName.toUpperCase());
                if (!DatabaseUtils.columnInDBTableExists(context, alias, EntityColumns.ACCESS)) {
                    continue;
                }
                // getJSONArray throws when the value is not an array; that also lands in the catch
                // before the close step, so this entity stays fully open.
                ArrayList<String> uuids = NetworkingUtils.jsonArrayToArrayListOfStrings(contentPermissions.getJSONArray(entityName));

                ContentValues notAccessible = new ContentValues();
                notAccessible.put(EntityColumns.ACCESS, 0);
                // Closing every row before reopening the listed ones makes the list exact; e.g.
                // PERSON: ["a", "b"] sets all PERSON rows to 0, then the rows the query matches
                // for a and b back to 1.
                context.getContentResolver().update(DatabaseUtils.getContentUri(alias), notAccessible, null, null);

                String permissionQuery = DBQueriesProvider.getPermissionQuery(entityName, uuids);
                // With no query, every row of this entity stays closed.
                if (permissionQuery != null) {
                    ContentValues accessible = new ContentValues();
                    accessible.put(EntityColumns.ACCESS, 1);
                    context.getContentResolver().update(DatabaseUtils.getContentUri(alias), accessible, permissionQuery, null);
                }
            } catch (Exception e) {
                LoggingUtils.logMessage("Error applying content permissions for " + entityName, e);
            }
        }

        context.sendBroadcast(new Intent("BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED"));
    }

    /**
     * Asks the event backend (server_url + "/v1/permissions", with the session token and the last
     * ETag) for the logged-in attendee's permissions, keeps a changed answer with the attendee,
     * and then sends BROADCAST_UPDATE_PERMISSIONS_FINISHED.
     */
    public void checkForPermissionsUpdates() {
        // The network work runs on its own thread; the caller learns of its end only from the
        // broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
                    JSONObject attendeeJson = getLoggedAttendeeJson();
                    // Without a session token or a stored attendee no request is made, but the
                    // broadcast below is still sent.
                    if (sessionToken != null && attendeeJson != null) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(EventsManager.getInstance().getServerUrl() + "/v1/permissions").openConnection();
                        connection.setRequestProperty("X-Session-Token", sessionToken);
                        String etag = ApplicationManager.getAppSharedPreferences(context).getString("PERMISSIONS_ETAG", null);
                        if (etag != null) {
                            // With the previous ETag the server can answer 304, which falls
                            // outside the HTTP_OK branch and keeps the stored permissions.
                            connection.setRequestProperty("If-None-Match", etag);
                        }
                        try {
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = connection.getInputStream();
                                JSONObject response;
                                try {
                                    // The \\A delimiter makes Scanner return the whole body as one
                                    // token; an empty body throws NoSuchElementException, which
                                    // the outer catch logs.
                                    response = new JSONObject(new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());
                                } finally {
                                    inputStream.close();
                                }
                                JSONObject permissions = NetworkingUtils.getPermissionsFromJsonObject(response);
                                if (permissions != null) {
                                    // Wrapping in {"events": ...} rebuilds the shape
                                    // getPermissionsFromJsonObject reads, so getPermissions finds
                                    // the new data on the next call.
                                    attendeeJson.put("permissions", new JSONObject().put("events", permissions));
                                    // Permissions and ETag are saved in one synchronous commit, so
                                    // the ETag sent next time matches the stored permissions.
                                    ApplicationManager.getAppSharedPreferences(context).edit()
                                            .putString(SHARED_PREF_LOGGED_ATTENDEE, attendeeJson.toString())
                                            .putString("PERMISSIONS_ETAG", connection.getHeaderField("ETag"))
                                            .commit();
                                }
                            }
                        } finally {
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    LoggingUtils.logMessage("Error checking for permissions updates", e);
                }
                // Sent alike after an update, an unchanged answer, a skipped request or a logged
                // error.
                context.sendBroadcast(new Intent("BROADCAST_UPDATE_PERMISSIONS_FINISHED"));
            }
        }).start();
    }
}
