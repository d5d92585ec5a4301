/*
 * Exercises the event map under Robolectric: the floor spinner and zoom of the map screen,
 * meglink-driven navigation shown floor by floor, the favorites tour built from starred booths,
 * and the stored shortest paths the routing reads. Each test first opens devcon30 through
 * openDevcon. map() returns the view of the fragment on top of the back stack after checking that
 * it is the map screen. cost and the two cheapest methods form a brute-force check: cheapest tries
 * every order of the stops after a fixed start, and cost sums the stored path weights of one
 * order. The tour test compares that minimum with the tour the manager computed.
 */
package com.meldavo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.inbox.DocumentsTest;
import com.meldavo.map.navigation.ShortestPath;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.widget.InteractiveMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private static Host openDevcon() throws Exception {
        Host host = Host.launch();
        // Every test starts here, so the map screens and data lookups below all run with devcon30
        // open.
        host.step("meglink://events/devcon30/home_screen/collection");
        return host;
    }

    private static FragmentActivity activity(Host host) {
        return (FragmentActivity) host.activity();
    }

    private static View map(Host host) {
        // The view is read before the type check, but a wrong fragment still fails on the next
        // line. Callers call map() again after each settle so they see whichever fragment is on
        // top at that point.
        View map = FragmentUtils.getLastFragmentFromStack(activity(host)).getView();
        assertTrue(FragmentUtils.getLastFragmentFromStack(activity(host)) instanceof MapParentViewFragment);
        return map;
    }

    @Test
    public void theMapShowsTheHallsAndZoomsInOnAFocusedAnnotation() throws Exception {
        Host host = openDevcon();
        host.step("meglink://maps/collection");
        InteractiveMapView mapView = (InteractiveMapView) map(host).findViewById(R.id.mapView);
        Spinner floors = (Spinner) map(host).findViewById(R.id.map_floor_spinner);
        assertEquals(2, floors.getCount());
        assertEquals("Ground floor", floors.getSelectedItem());
        assertNotNull(mapView.getBitmap());
        assertEquals(1f, mapView.getZoom(), 0.01f);

        // As the booth detail's location action does: booth B13 in hall B.
        MapParentViewFragment.openMapAndFocusAnnotation(activity(host), "ann-booth-04", "loc-hall-b");
        // The earlier references are not reused; the assertions read the views of the map fragment
        // on top after the focus call.
        host.settle();
        mapView = (InteractiveMapView) map(host).findViewById(R.id.mapView);
        floors = (Spinner) map(host).findViewById(R.id.map_floor_spinner);
        // Focusing the annotation switches the spinner to the floor of its location and raises the
        // zoom from 1 to 2.5.
        assertEquals("First floor", floors.getSelectedItem());
        assertNotNull(mapView.getBitmap());
        assertEquals(2.5f, mapView.getZoom(), 0.01f);
    }

    @Test
    public void aNavigationMeglinkShowsTheRouteFloorByFloor() throws Exception {
        Host host = openDevcon();
        host.step("meglink://navigation?from=nod-a-entrance&to=nod-booth-04");
        View map = map(host);
        // A route shows the navigation bar, starting on the route's first floor, with next enabled
        // because more floors follow.
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_navigation_bar).getVisibility());
        assertEquals("Ground floor", ((TextView) map.findViewById(R.id.map_navigation_text)).getText().toString());
        assertEquals("Ground floor", ((Spinner) map.findViewById(R.id.map_floor_spinner)).getSelectedItem());
        assertTrue(map.findViewById(R.id.map_navigation_next).isEnabled());

        map.findViewById(R.id.map_navigation_next).performClick();
        host.settle();
        assertEquals("First floor", ((TextView) map.findViewById(R.id.map_navigation_text)).getText().toString());
        assertEquals("First floor", ((Spinner) map.findViewById(R.id.map_floor_spinner)).getSelectedItem());
        // On the route's last floor next is disabled and previous is enabled, so the buttons step
        // through the floors the route crosses.
        assertTrue(!map.findViewById(R.id.map_navigation_next).isEnabled());
        assertTrue(map.findViewById(R.id.map_navigation_previous).isEnabled());

        // Without an origin the user picks the entrance; from hall B's the route stays on its floor.
        host.step("meglink://navigation?from=none&to=nod-booth-04");
        // from=none brings up a list dialog of entrances. The item is picked by its label, so the
        // test does not depend on the list's order.
        AlertDialog entrances = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> labels = Arrays.asList(shadowOf(entrances).getItems());
        shadowOf(entrances).clickOnItem(labels.indexOf("Entrance Hall B"));
        host.settle();
        map = map(host);
        assertEquals("First floor", ((TextView) map.findViewById(R.id.map_navigation_text)).getText().toString());
        // Both buttons are disabled: a route on one floor has nothing to step to.
        assertTrue(!map.findViewById(R.id.map_navigation_next).isEnabled() && !map.findViewById(R.id.map_navigation_previous).isEnabled());
    }

    @Test
    public void theFavoritesTourStartsAtThePickedBoothAndVisitsTheOthersInTheShortestOrder() throws Exception {
        Host host = openDevcon();
        // The four booths are starred before the map opens, so the favorites navigation button is
        // shown.
        for (String booth : new String[]{"exh-02", "exh-03", "exh-04", "exh-05"}) {
            FavoritesManager.getInstance(host.activity()).addItemToFavorites(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, booth);
        }
        host.step("meglink://maps/collection");
        View button = map(host).findViewById(R.id.map_favorites_navigation_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        host.settle();

        // Tapping the button shows a booth picker dialog fragment, found by its tag. The row
        // chosen in it becomes the tour's start.
        DialogFragment picker = (DialogFragment) activity(host).getSupportFragmentManager().findFragmentByTag("mapFavoriteBoothSelect");
        View row = DocumentsTest.rowWithText(picker.getView(), "Cedar Analytics");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.settle();

        // From A12 (hall A): A14 next door, then hall B's B11 and B13 (470 + 903 + 1070, the only order of 2443).
        assertEquals(Arrays.asList("bl-03", "bl-05", "bl-02", "bl-04"), MapFavoritesNavigationManager.getInstance(host.activity()).getTour());
        // After the pick, a fragment with the Updated tag is present and the map shows its
        // navigation bar.
        assertNotNull(activity(host).getSupportFragmentManager().findFragmentByTag("mapFavoriteBoothSelectUpdated"));
        assertEquals(View.VISIBLE, map(host).findViewById(R.id.map_navigation_bar).getVisibility());
    }

    @Test
    public void storedShortestPathsRunFromSourceToDestinationAndRoutesNeedEveryLeg() throws Exception {
        Host host = openDevcon();
        ShortestPath path = NavigationUtils.getShortestPath(host.activity(), "nod-booth-05", "nod-booth-03");
        // Weight 470 over two edges: the path passes through nod-a-east.
        assertEquals(470f, path.getWeight(), 0f);
        Vector<Edge> edges = path.getEdges();
        assertEquals(2, edges.size());
        // Edges come in travel order, each running from its source toward its destination.
        assertEquals("nod-booth-05", edges.get(0).getSource().getUuid());
        assertEquals("nod-a-east", edges.get(0).getDestination().getUuid());
        assertEquals("nod-a-east", edges.get(1).getSource().getUuid());
        assertEquals("nod-booth-03", edges.get(1).getDestination().getUuid());

        // There is no stored path from nod-booth-05 to nod-a-east, even though that pair is the
        // first edge above, so getShortestPath gives null rather than building one. A route
        // containing such a leg gives null as a whole.
        assertNull(NavigationUtils.getShortestPath(host.activity(), "nod-booth-05", "nod-a-east"));
        assertNull(NavigationUtils.getRouteEdges(host.activity(), Arrays.asList("nod-booth-05", "nod-booth-03", "nod-a-east")));
        // A repeated stop adds nothing; legs are joined in order.
        Vector<Edge> route = NavigationUtils.getRouteEdges(host.activity(), Arrays.asList("nod-a-entrance", "nod-booth-01", "nod-booth-01", "nod-room-101"));
        // Five edges for three legs; the middle leg, from a stop to itself, contributes none.
        assertEquals(5, route.size());
        assertEquals("nod-a-entrance", route.firstElement().getSource().getUuid());
        assertEquals("nod-room-101", route.lastElement().getDestination().getUuid());
        // Each edge must start where the one before it ended, so the legs are joined without gaps.
        for (int i = 1; i < route.size(); i++) {
            assertEquals(route.get(i - 1).getDestination().getUuid(), route.get(i).getSource().getUuid());
        }
    }

    @Test
    public void theTourIsTheCheapestOrderOverTheStoredWeightsFromEveryStart() throws Exception {
        Host host = openDevcon();
        // exh-01 has two booth locations (A10 and B20); every one is a stop.
        for (String booth : new String[]{"exh-01", "exh-03", "exh-04", "exh-06"}) {
            FavoritesManager.getInstance(host.activity()).addItemToFavorites(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, booth);
        }
        MapFavoritesNavigationManager manager = MapFavoritesNavigationManager.getInstance(host.activity());
        // The stops are booth location uuids, which cost maps to navigation nodes.
        List<String> stops = manager.getFavoritesBoothLocationUuidList();
        assertEquals(5, stops.size());
        for (String start : stops) {
            // Each start gets its own run; the manager's tour is replaced and read back right
            // after.
            assertTrue(manager.executeTSPTask(start));
            ArrayList<String> tour = manager.getTour();
            assertEquals(start, tour.get(0));
            // Five distinct entries, so every stop appears once and none is repeated.
            assertEquals(5, new java.util.HashSet<>(tour).size());
            // The tour's cost must equal the brute-force minimum exactly (delta 0), so any cheaper
            // order would fail the test.
            assertEquals(cheapest(host, start, stops), cost(host, tour), 0f);
        }
    }

    private static float cost(Host host, List<String> tour) {
        float cost = 0;
        // Adds one stored path weight per consecutive pair, mapping each booth location to its
        // node first. For [x, y, z] it adds path(x,y) and path(y,z); a tour of one stop costs 0.
        for (int i = 0; i + 1 < tour.size(); i++) {
            cost += NavigationUtils.getShortestPath(host.activity(), NavigationUtils.getNodeUuidForBoothLocation(host.activity(), tour.get(i)),
                    NavigationUtils.getNodeUuidForBoothLocation(host.activity(), tour.get(i + 1))).getWeight();
        }
        return cost;
    }

    /** The cheapest of all orders that start at start (brute force). */
    private static float cheapest(Host host, String start, List<String> stops) {
        // Copied so removing the start leaves the caller's list unchanged; remove takes out the
        // first equal string.
        List<String> rest = new ArrayList<>(stops);
        rest.remove(start);
        return cheapest(host, new ArrayList<>(Arrays.asList(start)), rest);
    }

    private static float cheapest(Host host, List<String> prefix, List<String> rest) {
        // A full order, whose cost is the sum over its legs.
        if (rest.isEmpty()) {
            return cost(host, prefix);
        }
        // Float.MAX_VALUE starts the minimum so the first full order always replaces it.
        float best = Float.MAX_VALUE;
        // Each remaining stop is tried next, with fresh copies so sibling branches keep their own
        // lists. For start s and rest [a, b] this compares s,a,b with s,b,a. n remaining stops
        // give n! orders, so 24 for the four after a start here.
        for (String next : rest) {
            List<String> longer = new ArrayList<>(prefix);
            longer.add(next);
            List<String> fewer = new ArrayList<>(rest);
            fewer.remove(next);
            best = Math.min(best, cheapest(host, longer, fewer));
        }
        return best;
    }
}
