package com.meldavo.map.navigation;

import android.content.Context;
import android.database.Cursor;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.Edge;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;

import java.util.List;
import java.util.Vector;

/**
 * Routes between nodes of the navigation graph, read from the stored SHORTEST_PATH rows.
 */
public class NavigationUtils {

    /**
     * Called when an event is launched. A different event drops the favorites tour and the
     * distances kept for the previous event.
     */
    public static void initializeMapNavigation(Context context, boolean eventChanged) {
        if (eventChanged) {
            MapFavoritesNavigationManager.getInstance(context).clear();
        }
    }

    /**
     * The stored shortest path from one node to another, or null when none is stored.
     */
    public static ShortestPath getShortestPath(Context context, String sourceNodeUuid, String destinationNodeUuid) {
        ShortestPath shortestPath = null;
        Cursor cursor = context.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.SHORTEST_PATH),
                new String[]{EntityColumns.SHORTEST_PATH.UUID},
                EntityColumns.SHORTEST_PATH.SOURCE + "=? and " + EntityColumns.SHORTEST_PATH.DESTINATION + "=?",
                new String[]{sourceNodeUuid, destinationNodeUuid}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                shortestPath = DatabaseUtils.getShortestPathFromDB(context, cursor.getString(0));
            }
            cursor.close();
        }
        return shortestPath;
    }

    /**
     * The edges of the route that visits the nodes in the given order, or null when a leg has no
     * stored path.
     */
    public static Vector<Edge> getRouteEdges(Context context, List<String> nodeUuids) {
        Vector<Edge> route = new Vector<>();
        for (int i = 0; i + 1 < nodeUuids.size(); i++) {
            if (nodeUuids.get(i).equals(nodeUuids.get(i + 1))) {
                continue;
            }
            ShortestPath shortestPath = getShortestPath(context, nodeUuids.get(i), nodeUuids.get(i + 1));
            Vector<Edge> edges = (shortestPath != null) ? shortestPath.getEdges() : null;
            if (edges == null) {
                return null;
            }
            route.addAll(edges);
        }
        return route;
    }

    /**
     * The uuid of the node at a booth location's annotation, or null.
     */
    public static String getNodeUuidForBoothLocation(Context context, String boothLocationUuid) {
        Cursor cursor = context.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION),
                new String[]{EntityColumns.BOOTH_LOCATION.ANNOTATION},
                EntityColumns.BOOTH_LOCATION.UUID + "=?", new String[]{boothLocationUuid}, null);
        String annotationUuid = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                annotationUuid = cursor.getString(0);
            }
            cursor.close();
        }
        if (annotationUuid == null || DatabaseUtils.getNodeForAnnotation(context, annotationUuid) == null) {
            return null;
        }
        return DatabaseUtils.getNodeForAnnotation(context, annotationUuid).getUuid();
    }

}
