/*
 * Turns taps in a detail view into actions on the entity given by the alias and uuid passed at
 * construction. Each handler logs the action to analytics, then opens a system intent, pushes a
 * fragment onto the back stack under the entity's meglink, or hands a meglink to FragmentLauncher.
 * Actions that need the entity row or its contact details read them from the fields set by
 * setContentValues and setContactDetails, and do nothing while those are null. Row taps arrive
 * through onListChildClickListener, which picks the action by the adapter's type and section.
 */
package com.meldavo.detailview;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

import java.util.Calendar;

/**
 * The actions of one detail view: its floating buttons (favorite, note, share, add to contacts,
 * email, add to calendar, navigate, show location), its card footer buttons and taps on the rows
 * of its sections. The entity row and the contact details are handed in once they are loaded.
 */
public class DetailViewActionListenerManager {

    /**
     * Meglink prefix that starts map navigation to a node; the destination node uuid is appended.
     */
    private static final String NAVIGATION_MEGLINK = "meglink://navigation?origin=none&destination=";

    private FragmentActivity activity;
    private DatabaseEntityAliases alias;
    private String uuid;
    /**
     * The entity row. While it is null, titles read as empty and the calendar action does nothing.
     */
    private ContentValues contentValues;
    /**
     * The contact details. While they are null, the email and add-to-contacts actions do nothing.
     */
    private ContactDetail contactDetails;

    public DetailViewActionListenerManager(FragmentActivity activity, DatabaseEntityAliases alias, String uuid) {
        this.activity = activity;
        this.alias = alias;
        this.uuid = uuid;
    }

    public void setContentValues(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    public void setContactDetails(ContactDetail contactDetails) {
        this.contactDetails = contactDetails;
    }

    private String getMeglink() {
        return "meglink://" + alias + "/" + uuid;
    }

    /**
     * The entity's title as it is shown: the full name for people, the title otherwise.
     */
    private String getEntityTitle() {
        String title = null;
        if (contentValues != null) {
            title = contentValues.getAsString(EntityColumns.FULL_NAME);
            if (TextUtils.isEmpty(title)) {
                title = contentValues.getAsString(EntityColumns.TITLE);
            }
        }
        // Never null: a missing row or missing titles give an empty string.
        return title == null ? "" : title;
    }

    /**
     * Returns true when the tapped row had an action.
     */
    public boolean onListChildClickListener(MegCursorAdapter adapter, int childPosition) {
        // A null adapter or a position outside its rows is not handled.
        if (adapter == null || childPosition < 0 || childPosition >= adapter.getCount()) {
            return false;
        }
        String section = adapter.getDetailSection();
        // Contact detail rows are checked first, because their items are ContactDetailItem values,
        // not cursors.
        if (adapter instanceof ContactDetailAdapter) {
            onContactDetailClick((ContactDetailAdapter.ContactDetailItem) adapter.getItem(childPosition));
            return true;
        }
        // Share and note are matched by section name, whichever row was tapped.
        if ("share".equalsIgnoreCase(section)) {
            onShareClickListener();
            return true;
        }
        if ("note".equalsIgnoreCase(section)) {
            onNotesClickListener();
            return true;
        }
        if (adapter instanceof CustomSimpleCursorAdapter) {
            Object item = adapter.getItem(childPosition);
            if (item instanceof Cursor) {
                DatabaseEntityAliases entity = adapter.getDetailSectionEntity();
                // The section's own entity wins and the query provider's entity is the fallback;
                // with neither, the tap is not handled.
                if (entity == null && adapter.getQueryProvider() != null) {
                    entity = adapter.getQueryProvider().entity;
                }
                if (entity != null) {
                    // Returns true once a related row has been dispatched, whatever that row's
                    // handler then does.
                    onRelatedItemClick(entity, (Cursor) item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each contact kind has its own action. The default branch covers web sites and all social
     * profiles, which open in the in-app web view.
     */
    private void onContactDetailClick(ContactDetailAdapter.ContactDetailItem item) {
        switch (item.type) {
            case ADDRESS:
                LoggingUtils.logInAnalytics("viewed_location_in_google_maps|" + getMeglink());
                LoggingUtils.logEventInGA("Detail view", "Show in Google maps", "(" + alias + "):" + uuid);
                try {
                    // geo:0,0?q= with the encoded address asks a maps app to search for it. When
                    // no app can handle the intent, the exception is printed and nothing opens.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(item.value))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PHONE:
                LoggingUtils.logInAnalytics("attempted_phone_call|");
                LoggingUtils.logEventInGA("Detail view", "Call", "(" + alias + "):" + uuid);
                try {
                    // Failures of the call are printed rather than passed to the caller.
                    Utils.callNumber(activity, item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EMAIL:
                LoggingUtils.logEventInGA("Detail view", "Send email", "(" + alias + "):" + uuid);
                // Email rows send straight to the tapped address, with the event's title as
                // subject.
                Utils.sendEmail(activity, item.value, getEmailSubject(), null);
                break;
            default:
                LoggingUtils.logInAnalytics("visited_website|" + getMeglink());
                LoggingUtils.logEventInGA("Detail view", "Open website", "(" + alias + "):" + uuid);
                String url = item.value.startsWith("http") ? item.value : "http://" + item.value;
                BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(),
                        WebviewFragment.newInstance(null, url, null), getMeglink());
                break;
        }
    }

    /**
     * A row of a related list: locations show on the map, enclosures and brands open what they
     * link to, every other row opens through its meglink like a tap in a list (a detail view, a
     * category's exhibitors, a document download).
     */
    private void onRelatedItemClick(DatabaseEntityAliases entity, Cursor cursor) {
        // The whole row is copied so that the map and meglink handlers get every column.
        String itemUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
        ContentValues itemCV = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, itemCV);
        switch (entity) {
            case EVENT_NEWS_ENCLOSURES:
                // Enclosures open their file URL through the meglink handler, titled with the
                // enclosure's title.
                FragmentLauncher.handleMeglink(activity, itemCV.getAsString(EntityColumns.TITLE),
                        itemCV.getAsString(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL), 0, null);
                break;
            case BOOTH_LOCATION:
                LoggingUtils.logInAnalytics("tapped_detail_view_locate_in_map_button|");
                // Booth locations are shown on the map from the copied row.
                MapUtils.showInMap(activity, itemCV, null);
                break;
            case SESSION_LOCATION:
            case LOCATION:
                String annotationUuid = itemCV.getAsString(EntityColumns.LOCATION.ANNOTATION);
                // A location without an annotation, or whose annotation is not found, opens its
                // own detail view instead of the map.
                if (TextUtils.isEmpty(annotationUuid) || !focusAnnotation(annotationUuid)) {
                    FragmentLauncher.launchEntityDetailViewFromUuid(activity, itemUuid, DatabaseEntityAliases.LOCATION);
                }
                break;
            case BRAND:
                // Brands are handled by the brands list helper with the row's uuid.
                FragmentUtils.handleBrandsListClickListener(activity, itemUuid);
                break;
            default:
                // Any other entity opens its detail view by uuid and entity.
                FragmentLauncher.launchEntityDetailViewFromUuid(activity, itemUuid, entity);
                break;
        }
    }

    /**
     * Opens the map on the annotation's location. Returns false when the annotation is unknown.
     */
    private boolean focusAnnotation(String annotationUuid) {
        // Looks the annotation up by uuid, then passes its MAP_LOCATION value along with the uuid
        // to the map fragment.
        ContentValues annotationCV = DBQueriesProvider.getAnnotationQuery(activity, annotationUuid, EntityColumns.UUID, false)
                .toContentValues(activity);
        if (annotationCV == null) {
            return false;
        }
        MapParentViewFragment.openMapAndFocusAnnotation(activity, annotationUuid,
                annotationCV.getAsString(EntityColumns.ANNOTATION.MAP_LOCATION));
        return true;
    }

    /**
     * Adds the entity to favorites or removes it, and returns the new state.
     */
    public boolean onFavoritesClickListener() {
        FavoritesManager favoritesManager = FavoritesManager.getInstance(activity);
        // The state is read before the change, so the analytics label names the action about to
        // happen: an item not yet favorited logs added_to_favorites.
        boolean isFavorite = favoritesManager.isFavorited(alias, uuid);
        LoggingUtils.logInAnalytics(String.format("%s|meglink://%s/%s",
                isFavorite ? "removed_from_favorites" : "added_to_favorites", alias, uuid));
        LoggingUtils.logEventInGA("Detail view", isFavorite ? "Remove from favorites" : "Add to favorites", "(" + alias + "):" + uuid);

        boolean isSessionEntity = DatabaseUtils.isSessionEntity(alias);
        boolean isSessionReminderEnabled = SessionReminderManager.getInstance(activity).isSessionRemindersEnabled();
        // Reminders follow favorites only for session entities, and only when session reminders
        // are turned on.
        if (!isFavorite) {
            favoritesManager.addItemToFavorites(alias, uuid);
            if (isSessionEntity && isSessionReminderEnabled) {
                SessionReminderManager.getInstance(activity).createSessionReminder(uuid);
            }
        } else {
            favoritesManager.removeItemFromFavorites(alias, uuid);
            if (isSessionEntity && isSessionReminderEnabled) {
                SessionReminderManager.getInstance(activity).deleteSessionReminder(uuid);
            }
        }
        if (MapFavoritesNavigationManager.getInstance(activity).canCalculateShortestPaths(alias)) {
            // The path task gets the state from before the toggle.
            MapFavoritesNavigationManager.getInstance(activity).calculateMapFavoritesNavigationShortestPathsTask(isFavorite, uuid);
        }
        // The options menu is invalidated after the change so that it is rebuilt from the new
        // state.
        favoritesManager.sendItemFavoriteStateChangedBroadcast(activity);
        activity.supportInvalidateOptionsMenu();
        // Returns the new state: true when the entity was just added.
        return !isFavorite;
    }

    public void onNotesClickListener() {
        LoggingUtils.logEventInGA("Detail view", "Add a note", "(" + alias + "):" + uuid);
        // The note editor gets the entity's displayed title and is pushed under the entity's
        // meglink.
        BaseFragment notesFragment = NoteFragment.newNotesEditor(activity, uuid, getEntityTitle(), alias);
        BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), notesFragment, getMeglink());
    }

    private String getEmailSubject() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // The subject is the current event's list title, or empty when no event is current.
        return currentEvent != null ? currentEvent.getListItemTitleText() : "";
    }

    /**
     * With several addresses the user picks one first.
     */
    public void onEmailClickListener() {
        // With no email addresses, or no contact details yet, nothing happens and nothing is
        // logged.
        if (contactDetails != null && contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
            LoggingUtils.logEventInGA("Detail view", "Send email", "(" + alias + "):" + uuid);
            if (contactDetails.getEmail().size() > 1) {
                Utils.showMultiEmailsDialog(activity, contactDetails, getEmailSubject(), null);
            } else {
                // A single address is sent to directly, with the event subject.
                Utils.sendEmail(activity, contactDetails.getEmail().firstElement().getAddress(), getEmailSubject(), null);
            }
        }
    }

    /**
     * The text names the event, then the entity's title, then its own sharing text when it has
     * one.
     */
    public void onShareClickListener() {
        LoggingUtils.logInAnalytics("shared_info_using_activity|" + getMeglink());
        LoggingUtils.logEventInGA("Detail view", "Share", "(" + alias + "):" + uuid);
        Event selectedEvent = EventsManager.getInstance().getCurrentEvent();
        // Without a current event nothing is shared, though the tap is still logged.
        if (selectedEvent != null) {
            ContentValues eventCV = selectedEvent.getSelectedEvent(activity);
            // The localized template takes the event name, and the title and sharing text follow,
            // each after " \n", giving for example "<template with name> \nBooth 12 \n<sharing
            // text>".
            String shareText = String.format(LocalizationManager.getString("sharing_main_text_with_event_title"),
                    eventCV.getAsString(EntityColumns.NAME));
            String title = getEntityTitle();
            if (!TextUtils.isEmpty(title)) {
                shareText = shareText.concat(" \n").concat(title);
            }
            String sharingContent = contentValues != null ? contentValues.getAsString(EntityColumns.SHARING_CONTENT) : null;
            if (!TextUtils.isEmpty(sharingContent)) {
                shareText = shareText.concat(" \n").concat(sharingContent);
            }
            Utils.share(activity, shareText, null);
        }
    }

    public void onAddToContactsClickListener() {
        // Needs loaded contact details; before setContactDetails runs, nothing is exported.
        if (contactDetails != null) {
            LoggingUtils.logInAnalytics("added_to_contacts|" + getMeglink());
            LoggingUtils.logEventInGA("Detail view", "Add to contacts", "(" + alias + "):" + uuid);
            Utils.exportToAddressBook(activity, contactDetails);
        }
    }

    /**
     * Adds the loaded entity to the device calendar with its start and end time, location and
     * plain-text description.
     */
    public void onAddToCalendarClickListener(DatabaseEntityAliases entityAlias) {
        if (contentValues == null) {
            return;
        }
        // Logged with the alias passed in, which can differ from the manager's own alias.
        LoggingUtils.logInAnalytics("added_to_calendar|meglink://" + entityAlias + "/" + uuid);
        LoggingUtils.logEventInGA("Detail view", "Add to calendar", "(" + entityAlias + "):" + uuid);
        Calendar startTime = null;
        Calendar endTime = null;
        String startTimeEpoch = contentValues.getAsString(EntityColumns.START_TIME_EPOCH);
        String endTimeEpoch = contentValues.getAsString(EntityColumns.END_TIME_EPOCH);
        // An empty epoch leaves that time null for addToCalendar.
        if (!TextUtils.isEmpty(startTimeEpoch)) {
            startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeEpoch);
        }
        if (!TextUtils.isEmpty(endTimeEpoch)) {
            endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeEpoch);
        }
        String description = contentValues.getAsString(EntityColumns.DESCRIPTION);
        if (!TextUtils.isEmpty(description)) {
            // HTML descriptions are reduced to plain text for the calendar entry.
            description = Html.fromHtml(description).toString();
        }
        // The title is the same full name or title used elsewhere, and the location comes from the
        // LOCATION_TITLE column.
        DateTimeUtils.addToCalendar(activity, startTime, endTime, getEntityTitle(),
                contentValues.getAsString(EntityColumns.LOCATION_TITLE), description);
    }

    /**
     * The cursor holds the booth's annotated locations, either as rows or as one row whose
     * count(uuid) column counts them. One location starts the navigation to it; several show the
     * list of locations to pick the destination from.
     */
    public void onNavigationClickListener(Cursor cursor, String boothUuid) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
            return;
        }
        LoggingUtils.logEventInGA("Detail view", "Navigate", "(" + alias + "):" + boothUuid);
        // A row whose count(uuid) column holds 3 gives 3 and shows the list. Without that column
        // the row count is used, so a single row starts the navigation.
        int countIndex = cursor.getColumnIndex("count(uuid)");
        int locationsNumber = countIndex >= 0 ? cursor.getInt(countIndex) : cursor.getCount();
        // A count of 0 matches neither branch and does nothing.
        if (locationsNumber == 1) {
            // With a count of 1, the annotation column is read from the same first row, so the
            // query must select that column alongside the count.
            String annotationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_LOCATION.ANNOTATION));
            if (!TextUtils.isEmpty(annotationUuid)) {
                // The destination is the uuid of the node linked to the annotation, appended to
                // the navigation meglink.
                FragmentLauncher.handleMeglink(activity, null,
                        NAVIGATION_MEGLINK + DatabaseUtils.getNodeForAnnotation(activity, annotationUuid).getUuid(), 0, null);
            }
        } else if (locationsNumber > 1) {
            pushLocationsList(boothUuid, NAVIGATION_MEGLINK);
        }
    }

    /**
     * The booth's locations as a list, set up as ListViewFragmentFactory sets up its location
     * lists. With a navigation meglink a tap navigates to the location, otherwise it shows it.
     */
    private void pushLocationsList(String boothUuid, String navigationMeglink) {
        ListViewFragment locationsFragment = ListViewFragmentFactory.getLocationsListFragment(activity, boothUuid, getMeglink(),
                navigationMeglink, false);
        // The entity and the localized title are set on the factory's fragment before it is
        // pushed.
        locationsFragment.setEntity(DatabaseEntityAliases.LOCATION);
        locationsFragment.setTitle(LocalizationManager.getString("multiple_locations"));
        BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), locationsFragment, getMeglink());
    }

    /**
     * Shows the location's annotation on the map.
     */
    public void onAnnotationClickListener() {
        if (contentValues != null) {
            // An empty annotation uuid, or one with no annotation row, leaves the map closed.
            String annotationUuid = contentValues.getAsString(EntityColumns.LOCATION.ANNOTATION);
            if (!TextUtils.isEmpty(annotationUuid)) {
                LoggingUtils.logInAnalytics("tapped_detail_view_locate_in_map_button|");
                focusAnnotation(annotationUuid);
            }
        }
    }

    /**
     * One booth location is shown on the map straight away; several are listed first.
     */
    public void onShowBoothInMapClickListener(String boothUuid) {
        LoggingUtils.logInAnalytics("tapped_detail_view_locate_in_map_button|");
        LoggingUtils.logEventInGA("Detail view", "Show in map", "(" + alias + "):" + boothUuid);
        // Booth locations are selected by their BOOTH column matching the booth uuid.
        Cursor locations = DBQueriesProvider.getBoothLocationQuery(activity, boothUuid, EntityColumns.BOOTH_LOCATION.BOOTH, null)
                .toCursor(activity);
        if (locations == null) {
            return;
        }
        // Zero locations open nothing, and the cursor is closed on every path after the null
        // check.
        if (locations.getCount() == 1 && locations.moveToFirst()) {
            ContentValues boothLocationCV = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(locations, boothLocationCV);
            MapUtils.showInMap(activity, boothLocationCV, null);
        } else if (locations.getCount() > 1) {
            pushLocationsList(boothUuid, null);
        }
        locations.close();
    }
}
