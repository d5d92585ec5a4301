/*
 * Handles a tap on a list row by finding which chained adapter owns the row, reading the row's
 * cursor, and choosing a navigation action from the entity type of that adapter's query provider.
 * Most cases build a meglink and a detail fragment that are pushed on the back stack at the end.
 * Other cases act at once: they focus a map annotation, route a meglink, download a document, or
 * open a brand list. The optional navigation meglink changes only what happens for booth
 * locations. Any exception thrown while handling the tap is caught and printed, so a failing row
 * simply leaves the screen as it is.
 */
package com.meldavo.listview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.meldavo.ApplicationManager;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

public class ListViewItemClickListenerImpl implements ListViewItemClickListener {

    /**
     * When set, this is used as a prefix to which the node uuid of a tapped booth location is
     * appended. When null, booth taps open the map instead.
     */
    private String navigationMeglink = null;

    public ListViewItemClickListenerImpl() {

    }

    public ListViewItemClickListenerImpl(String navigationMeglink) {
        this.navigationMeglink = navigationMeglink;
    }

    /**
     * Puts the description, unescaped, inside the body of a small HTML page. The page loads the
     * bundled asset font and sets a base point size read from the integer resource named "xsmall"
     * plus the app's current font style.
     */
    public static String getRssNewsDescriptionInHtml(Context context, String description) {
        int defaultFontSize = context.getResources().getInteger(Utils.getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));

        String htmlContent = "<!doctype html><html><head><meta charset='utf-8'>" +
                "<style>" +
                "@font-face { font-family: MEG-FONT; src: url(\"file:///android_asset/meg_font.ttf\") }" +
                "body{" +
                "font-size:" + defaultFontSize + "pt;" + "font-family: \"MEG-FONT\", \"Verdana\", Helvetica, Arial, sans-serif;}" +
                "div#meg_content {width: 95%;}" +
                "div#meg_content body {word-wrap: break-word;}" +
                "div#meg_content table {zoom: 0.8;}" +
                "</style></head>" +
                "<body> " + description + " </body></html>";

        return htmlContent;

    }

    @Override
    public void onItemClick(FragmentActivity activity, AdapterView<?> parent,
                            View listItemView, int position, String[] params) {
        if (activity == null) {
            // With no activity supplied, the list's own context is used, so that context must be a
            // FragmentActivity.
            activity = (FragmentActivity) parent.getContext();
        }
        // The list adapter is expected to be a HeaderViewListAdapter wrapping a MEGAdapter. The
        // sub-adapter is looked up with the global position first. The position is then turned
        // into an index local to that sub-adapter, so these two steps must stay in this order.
        MEGAdapter adapter = (MEGAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
        adapter = adapter.getAdapterWithItemIndex(position);
        position = ((MEGAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter()).decodeAdapterIndex(position);
        // Rows that come from anything other than a CustomSimpleCursorAdapter are ignored, because
        // only that adapter has a query provider that names the entity.
        if (adapter instanceof CustomSimpleCursorAdapter) {
            String meglink = null;
            BaseFragment detailFragment = null;
            ListQueryProvider listQueryProvider = ((CustomSimpleCursorAdapter) adapter).getQueryProvider();
            try {
                Cursor cursor = (Cursor) adapter.getItem(position);
                DatabaseEntityHelper.DatabaseEntityAliases entity = listQueryProvider.entity;
                String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
                String title = "";


                switch (entity) {
                    case SESSION_LOCATION:
                        // A session location row first tries to open the map at its annotation.
                        // The break is reached only when the annotation uuid is non-empty;
                        // otherwise the case falls through to the detail view meglink below.
                        ContentValues sessionLocationCV = DBQueriesProvider.getSessionLocationFirstRowQuery(activity, uuid).toContentValues(activity);
                        if (sessionLocationCV != null) {
                            String session_location_annotation = sessionLocationCV.getAsString(EntityColumns.LOCATION.ANNOTATION);
                            if (!TextUtils.isEmpty(session_location_annotation)) {
                                ContentValues annotationCV = DBQueriesProvider.getAnnotationQuery(activity, session_location_annotation, EntityColumns.UUID, false).toContentValues(activity);
                                if (annotationCV != null) {
                                    String mapLocation = annotationCV.getAsString(EntityColumns.ANNOTATION.MAP_LOCATION);
                                    MapParentViewFragment.openMapAndFocusAnnotation(activity, session_location_annotation, mapLocation);
                                }
                                // Once an annotation uuid exists, the case ends here even if the
                                // annotation row was not found, so no detail view opens in that
                                // case.
                                break;
                            }
                        }
                        // without an annotation the detail view is shown
                    case PRODUCT_SPECIAL:
                    case SOCIAL_MEDIA:
                    case SPEAKER:
                    case BOOTH:
                    case MODERATOR:
                    case PERSON:
                    case PRODUCT:
                    case SESSION:
                        meglink = "meglink://" + entity.name() + "/" + uuid;
                        detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
                        break;
                    case EVENT:
                    case MAP:
                    case MORE_TAB:
                    case RELATED_MODERATORS:
                        meglink = "meglink://" + entity.name() + "/" + uuid;
                        detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
                        break;
                    case LISTS:
                        // Lists use a lower-cased entity name and are routed straight through
                        // FragmentLauncher with an empty title. detailFragment stays null, so
                        // nothing is pushed here.
                        meglink = "meglink://" + entity.name().toLowerCase() + "/" + uuid;
                        FragmentLauncher.handleMeglink(activity, title, meglink, 0, null);
                        break;
                    case PRODUCT_CATEGORY:
                        meglink = "meglink://categories/collection";

                        // The category fragment receives a query built from the current list query
                        // and the caller's params, plus the row's BOOTHS lookup query, and the
                        // row's title is set on it.
                        String query = DBQueriesProvider.getOnClickProductCategoryQuery(
                                DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY,
                                listQueryProvider.query,
                                params);

                        title = cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));
                        String boothLookupCategoryQuery = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTHS));
                        detailFragment = CategoriesListViewFragment.newInstance(
                                meglink,
                                query,
                                uuid, boothLookupCategoryQuery);
                        detailFragment.setTitle(title);

                        break;
                    case BOOTH_LOCATION: {
                        ContentValues boothLocationCV = new ContentValues();
                        DatabaseUtils.copyCursorToContentValues(cursor, boothLocationCV);
                        // Without a navigation prefix, the tap is logged to analytics and the
                        // booth location is shown on the map. With one, the row's annotation is
                        // resolved to its map node and the meglink becomes the prefix followed by
                        // the node uuid.
                        if (navigationMeglink == null) {
                            LoggingUtils.logInAnalytics("tapped_detail_view_locate_in_map_button|");
                            LoggingUtils.logEventInGA("List view", "Show in map", "(" + entity + "):" + uuid);
                            MapUtils.showInMap(activity, boothLocationCV, null);
                        } else {
                            String boothAnnotationUUID = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_LOCATION.ANNOTATION));
                            String boothNodeUUID = DatabaseUtils.getNodeForAnnotation(activity, boothAnnotationUUID).getUuid();
                            FragmentLauncher.handleMeglink(activity, null, navigationMeglink + boothNodeUUID, 0, null);
                        }
                        break;
                    }
                    case TRACK: {
                        String[] trackProjection = new String[]{EntityColumns._ID};
                        // This checks for a session with any non-null track uuid, not only
                        // sessions of this track. When one exists, a session list filtered by this
                        // track's uuid is opened. When none exists, the unfiltered session list is
                        // given the track uuid through setTracksQuery.
                        String trackQuery = EntityColumns.SESSION.TRACK_UUID + " NOT NULL";
                        Cursor sessionCursor = DBQueriesProvider.getSessionQuery(activity, trackProjection, null, trackQuery).toCursor(activity);
                        // The cursor is closed right after the check, because only the boolean
                        // result is kept.
                        boolean hasTrackSessions = sessionCursor != null && sessionCursor.moveToFirst() && sessionCursor.getCount() > 0;
                        if (sessionCursor != null) {
                            sessionCursor.close();
                        }
                        if (hasTrackSessions) {
                            detailFragment = ListViewFragmentFactory.getListViewFragment(activity,
                                    DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                                    TextUtils.isEmpty(uuid) ? null : EntityColumns.SESSION.TRACK_UUID + "='" + uuid + "'",
                                    true,
                                    "meglink://types/collection");
                            meglink = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION.toString().toLowerCase() + "/" + uuid;
                        } else {
                            SessionsListViewFragment sessionsFragment = (SessionsListViewFragment) ListViewFragmentFactory.getListViewFragment(activity,
                                    DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                                    null,
                                    true,
                                    "meglink://session/collection");
                            sessionsFragment.setTracksQuery(uuid);
                            meglink = "meglink://session/collection";
                            detailFragment = sessionsFragment;
                        }
                        break;
                    }
                    case LOCATION:
                        throw new NullPointerException("No Detail View assinged to this view");
                    case BRAND:
                        // Brand rows react only in the KM app. Elsewhere the tap does nothing.
                        if (EventsManager.getInstance().isKMApp()) {
                            FragmentUtils.handleBrandsListClickListener(activity, uuid);
                        }
                        break;

                    case EVENT_NEWS: {
                        meglink = "meglink://news/collection";
                        ContentValues newsCV = new ContentValues();
                        DatabaseUtils.copyCursorToContentValues(cursor, newsCV);
                        String link = newsCV.getAsString(EntityColumns.EVENT_NEWS.LINK);
                        String desc = newsCV.getAsString(EntityColumns.EVENT_NEWS.DESCRIPTION);
                        String guid = newsCV.getAsString(EntityColumns.EVENT_NEWS.UUID);
                        // We have to mark the news item as read.
                        ContentValues cv = new ContentValues();
                        // The row is marked read through the content resolver before any view
                        // opens, so the flag is saved even if opening the view fails later.
                        cv.put(EntityColumns.EVENT_NEWS.READ, 1);
                        String where = EntityColumns.UUID + "='" + guid + "'";
                        activity.getContentResolver().update(
                                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS),
                                cv,
                                where,
                                null);

                        // A non-empty link opens that URL in a web view. Otherwise the KM app
                        // shows the news detail view, and other apps render the description
                        // locally as HTML under the news title.
                        if (!TextUtils.isEmpty(link))
                            detailFragment = WebviewFragment.newInstance(null, link, null);
                        else {
                            if (EventsManager.getInstance().isKMApp()) {
                                detailFragment = new DetailViewWithSectionsFragment("meglink://news/" + guid);
                            } else {
                                String htmlDescription;
                                title = newsCV.getAsString(EntityColumns.EVENT_NEWS.TITLE);
                                htmlDescription = ListViewItemClickListenerImpl.getRssNewsDescriptionInHtml(activity, desc);
                                detailFragment = WebviewFragment.newInstance(title, null, htmlDescription);


                            }
                        }

                        break;
                    }
                    case DOCUMENT:
                        cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));
                        LoggingUtils.logEventInGA("List view", "Show document", "(" + entity + "):" + uuid);
                        LoggingUtils.logInAnalytics("show_document|meglink://" + entity + "/" + uuid);
                        // The tap is logged to GA and analytics and then the document is
                        // downloaded by uuid. No fragment is pushed.
                        FragmentUtils.downloadDocumentFromUuid(activity, uuid);
                        break;
                    default:
                        break;
                }
                if (detailFragment != null) {

                    // Only cases that set detailFragment reach the back stack. Cases that acted
                    // directly leave it null, and the meglink is used as the back-stack entry
                    // name.
                    BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), detailFragment, meglink);
                }

            } catch (Exception e) {
                // Any failure above, including the LOCATION case, ends here with only a printed
                // stack trace.
                e.printStackTrace();
            }
        }
    }
}
