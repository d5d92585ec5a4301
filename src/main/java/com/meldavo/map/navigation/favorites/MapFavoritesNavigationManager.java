package com.meldavo.map.navigation.favorites;

import android.content.Context;
import android.database.Cursor;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.navigation.ShortestPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Keeps the distances between the favorite booths' locations, read from the stored shortest paths,
 * and computes the shortest tour through them from a chosen start (an open travelling salesman
 * path, solved exactly over subsets).
 */
public class MapFavoritesNavigationManager {

    // The most locations whose shortest tour is computed exactly.
    private static final int MAX_EXACT_TOUR_LOCATIONS = 16;

    private static MapFavoritesNavigationManager instance;

    private Context context;

    /**
     * Distance from one booth location to another, keyed "from|to". Missing pairs have no path.
     */
    private final HashMap<String, Float> distances = new HashMap<>();

    /**
     * The booth locations in tour order, once executeTSPTask has succeeded.
     */
    private ArrayList<String> tour;

    private Runnable onTourCalculatedListener;

    private MapFavoritesNavigationManager(Context context) {
        this.context = context;
    }

    public static synchronized MapFavoritesNavigationManager getInstance(Context context) {
        if (instance == null) {
            instance = new MapFavoritesNavigationManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void clear() {
        distances.clear();
        tour = null;
    }

    public void setOnTourCalculatedListener(Runnable listener) {
        onTourCalculatedListener = listener;
    }

    public ArrayList<String> getTour() {
        return tour;
    }

    public boolean canCalculateShortestPaths(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        return DatabaseUtils.isBoothEntity(alias) && CurrentEventConfigurationProvider.isFavoritesNavigationEnabled();
    }

    public ArrayList<String> getFavoriteBoothUuidsList() {
        ArrayList<String> uuids = new ArrayList<>();
        Cursor cursor = DBQueriesProvider.getFavoritesQueryForEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH).toCursor(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uuids.add(cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)));
            }
            cursor.close();
        }
        return uuids;
    }

    /**
     * The favorite booths' locations on the map: in tour order when a tour for the current
     * favorites has been computed, otherwise in booth order.
     */
    public synchronized ArrayList<String> getFavoritesBoothLocationUuidList() {
        ArrayList<String> boothLocations = new ArrayList<>();
        for (String boothUuid : getFavoriteBoothUuidsList()) {
            boothLocations.addAll(getBoothLocationsOfBooth(boothUuid));
        }
        if (tour != null && tour.size() == boothLocations.size() && tour.containsAll(boothLocations)) {
            return new ArrayList<>(tour);
        }
        return boothLocations;
    }

    /**
     * Brings the distances up to date after a booth was added to or removed from the favorites.
     * Runs on the map navigation executor.
     */
    public void calculateMapFavoritesNavigationShortestPathsTask(final boolean removed, final String boothUuid) {
        MultiEventsApplication.getInstance().getMapNavigationExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MapFavoritesNavigationManager.this) {
                    tour = null;
                    ArrayList<String> changed = getBoothLocationsOfBooth(boothUuid);
                    if (removed) {
                        for (String key : new ArrayList<>(distances.keySet())) {
                            String[] ends = key.split("\\|");
                            if (changed.contains(ends[0]) || changed.contains(ends[1])) {
                                distances.remove(key);
                            }
                        }
                    } else {
                        calculateDistances(getFavoritesBoothLocationUuidList());
                    }
                }
            }
        });
    }

    /**
     * Computes the shortest tour through all favorite booth locations that starts at the given
     * booth location (beyond MAX_EXACT_TOUR_LOCATIONS, the nearest-neighbour tour). Runs on the caller's (background) thread. Returns false when some pair of
     * locations has no stored path.
     */
    public boolean executeTSPTask(String startBoothLocationUuid) {
        synchronized (this) {
            ArrayList<String> points = getFavoritesBoothLocationUuidList();
            points.remove(startBoothLocationUuid);
            points.add(0, startBoothLocationUuid);
            calculateDistances(points);

            int n = points.size();
            if (n > MAX_EXACT_TOUR_LOCATIONS) {
                // The exact tour's tables hold 2^n rows, too many for a long list, which gets the
                // nearest-neighbour tour instead.
                tour = getNearestNeighbourTour(points);
                if (tour == null) {
                    return false;
                }
            } else {
                int full = 1 << n;
                float[][] cost = new float[full][n];
                int[][] previous = new int[full][n];
                for (float[] row : cost) {
                    Arrays.fill(row, Float.MAX_VALUE);
                }
                cost[1][0] = 0f;
                for (int set = 1; set < full; set += 2) {
                    for (int last = 0; last < n; last++) {
                        if (cost[set][last] == Float.MAX_VALUE) {
                            continue;
                        }
                        for (int next = 1; next < n; next++) {
                            Float distance = distances.get(points.get(last) + "|" + points.get(next));
                            if ((set & (1 << next)) != 0 || distance == null) {
                                continue;
                            }
                            int nextSet = set | (1 << next);
                            if (cost[set][last] + distance < cost[nextSet][next]) {
                                cost[nextSet][next] = cost[set][last] + distance;
                                previous[nextSet][next] = last;
                            }
                        }
                    }
                }

                int last = 0;
                for (int i = 1; i < n; i++) {
                    if (cost[full - 1][i] < cost[full - 1][last] || last == 0) {
                        last = i;
                    }
                }
                if (cost[full - 1][last] == Float.MAX_VALUE) {
                    return false;
                }

                String[] order = new String[n];
                int set = full - 1;
                for (int i = n - 1; i >= 0; i--) {
                    order[i] = points.get(last);
                    int before = previous[set][last];
                    set &= ~(1 << last);
                    last = before;
                }
                tour = new ArrayList<>(Arrays.asList(order));
            }
        }
        if (onTourCalculatedListener != null) {
            onTourCalculatedListener.run();
        }
        return true;
    }

    /**
     * From the first point, always on to the nearest point not yet visited. Null when some point
     * can't be reached that way.
     */
    private ArrayList<String> getNearestNeighbourTour(ArrayList<String> points) {
        ArrayList<String> order = new ArrayList<>();
        order.add(points.remove(0));
        while (!points.isEmpty()) {
            String from = order.get(order.size() - 1);
            String nearest = null;
            for (String point : points) {
                Float distance = distances.get(from + "|" + point);
                if (distance != null && (nearest == null || distance < distances.get(from + "|" + nearest))) {
                    nearest = point;
                }
            }
            if (nearest == null) {
                return null;
            }
            points.remove(nearest);
            order.add(nearest);
        }
        return order;
    }

    private void calculateDistances(ArrayList<String> boothLocations) {
        HashMap<String, String> nodes = new HashMap<>();
        for (String boothLocation : boothLocations) {
            nodes.put(boothLocation, NavigationUtils.getNodeUuidForBoothLocation(context, boothLocation));
        }
        for (String from : boothLocations) {
            for (String to : boothLocations) {
                String key = from + "|" + to;
                if (from.equals(to) || distances.containsKey(key) || nodes.get(from) == null || nodes.get(to) == null) {
                    continue;
                }
                if (nodes.get(from).equals(nodes.get(to))) {
                    distances.put(key, 0f);
                    continue;
                }
                ShortestPath shortestPath = NavigationUtils.getShortestPath(context, nodes.get(from), nodes.get(to));
                if (shortestPath != null) {
                    distances.put(key, shortestPath.getWeight());
                }
            }
        }
    }

    private ArrayList<String> getBoothLocationsOfBooth(String boothUuid) {
        ArrayList<String> boothLocations = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION),
                new String[]{EntityColumns.BOOTH_LOCATION.UUID},
                EntityColumns.BOOTH_LOCATION.BOOTH + "=? and " + EntityColumns.BOOTH_LOCATION.ANNOTATION + " is not null",
                new String[]{boothUuid}, EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                boothLocations.add(cursor.getString(0));
            }
            cursor.close();
        }
        return boothLocations;
    }
}
