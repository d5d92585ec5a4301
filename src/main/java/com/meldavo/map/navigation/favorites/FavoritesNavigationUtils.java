/*
 * Builds the list fragment for the favorites tour. A ListQueryProvider holds a SQL query over the
 * booth-location table joined to the booth table. The query keeps only locations of favorite
 * booths that carry an annotation, and a MapFavoriteNavigationAdapter shows the rows. When tour
 * order is asked for and MapFavoritesNavigationManager holds a tour, the default sort is replaced
 * by a CASE expression that ranks each location by its place in that tour. The three flags go only
 * to the fragment and the adapter and do not change which rows are selected.
 */
package com.meldavo.map.navigation.favorites;

import android.support.v4.app.FragmentActivity;

import com.meldavo.R;
import com.meldavo.adapters.MapFavoriteNavigationAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.MapFavoritesNavigationListViewFragment;

import java.util.ArrayList;

/**
 * The list of favorite booths for the favorites tour: one row per booth location on the map.
 */
public class FavoritesNavigationUtils {

    /**
     * Both joined tables have a UUID column, so the projection aliases the booth location's uuid
     * and its location reference under these names to read them apart from the booth's UUID.
     */
    public static String BOOTH_LOCATION_UUID_COLUMN = "booth_location_uuid";
    public static String LOCATION_UUID_COLUMN = "location_uuid";

    /**
     * @param showPositions numbers the rows
     * @param selectStartPoint rows can be tapped to pick the tour's start, and the list says so
     * @param inTourOrder rows follow the computed tour instead of the booth order
     */
    public static ListViewFragment getMapNavigationFavoritesListFragment(FragmentActivity activity, boolean showPositions, boolean selectStartPoint, boolean inTourOrder) {
        MapFavoritesNavigationListViewFragment listViewFragment = MapFavoritesNavigationListViewFragment.newInstance("meglink://favorites_navigation", selectStartPoint);

        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
        queryProvider.disableSearch = true;
        // Every column is qualified by its table because the join brings in two tables that share
        // column names such as UUID.
        queryProvider.projection = new String[]{
                boothLocationTable + "." + EntityColumns._ID,
                boothTable + "." + EntityColumns.TITLE,
                boothTable + "." + EntityColumns.UUID,
                boothLocationTable + "." + EntityColumns.BOOTH_NUMBER,
                boothLocationTable + "." + EntityColumns.UUID + " as " + BOOTH_LOCATION_UUID_COLUMN,
                boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " as " + LOCATION_UUID_COLUMN};
        // An inner join, so a booth location whose booth row is missing is left out of the list.
        queryProvider.join = "join " + boothTable + " on " + boothTable + "." + EntityColumns.UUID + "=" + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH;
        // The favorites query is applied to the booth table alone, so its columns stay unambiguous.
        queryProvider.query = boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " in (select " + EntityColumns.UUID + " from " + boothTable
                + " where " + FavoritesManager.getInstance(activity).getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH)
                + ") and " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + " is not null";
        // The default order sorts by booth title, then booth number, so the several locations of
        // one booth stay next to each other.
        queryProvider.sortOrder = boothTable + "." + EntityColumns.TITLE + ", " + boothLocationTable + "." + EntityColumns.BOOTH_NUMBER;

        ArrayList<String> tour = MapFavoritesNavigationManager.getInstance(activity).getTour();
        // Without a computed tour, or when tour order is not requested, the title order above
        // stays in use.
        if (inTourOrder && tour != null) {
            // Example: a tour [A, B, C] gives "case <table>.uuid when 'A' then 0 when 'B' then 1
            // when 'C' then 2 end". A location missing from the tour gets NULL, which SQLite sorts
            // first in ascending order.
            StringBuilder order = new StringBuilder("case " + boothLocationTable + "." + EntityColumns.UUID);
            for (int i = 0; i < tour.size(); i++) {
                // sqlEscapeString turns each uuid into a quoted SQL literal and doubles any
                // embedded quote, so a uuid cannot break the expression.
                order.append(" when ").append(android.database.DatabaseUtils.sqlEscapeString(tour.get(i))).append(" then ").append(i);
            }
            queryProvider.sortOrder = order.append(" end").toString();
        }

        // The adapter starts with no cursor and empty column mappings, and its rows come from the
        // query provider attached to it.
        MapFavoriteNavigationAdapter adapter = new MapFavoriteNavigationAdapter(activity, R.layout.list_item_map_favorite_navigation, null, new String[]{}, new int[]{});
        adapter.setQueryProvider(queryProvider);
        adapter.showPosition(showPositions);
        // Rows respond to taps only in start-point selection mode.
        adapter.setEnabled(selectStartPoint);
        listViewFragment.addAdapter(adapter);
        listViewFragment.setEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        return listViewFragment;
    }
}
