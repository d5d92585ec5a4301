/*
 * Drives the event's home screen, side drawer, omni search and shortcut bar through their real
 * views in a Robolectric activity. Each test opens devcon30 through Screens.openEvent, acts on a
 * view as a user would, and then calls host.settle so the posted work runs. It then reads the
 * front fragment, the toolbar, or the rendered rows through the Screens helpers. The expected
 * texts and counts come from the event's data as loaded at launch.
 */
package com.meldavo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.menu.MenuShortcutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeAndMenuTest {

    /** The event opens on its home screen: the news as nested content, five shortcuts, and a shortcut opens its list. */
    @Test
    public void homeScreenShowsNewsAndItsShortcutsOpenScreens() throws Exception {
        Host host = Screens.openEvent();
        assertTrue(Screens.front(host) instanceof HomeScreenFragment);
        String texts = host.texts();
        assertTrue(texts, texts.contains("DevCon 2030\n"));
        assertTrue(texts, texts.contains("Latest news\n"));
        assertTrue(texts, texts.contains("Lunch in Hall B\n"));

        // The bar is checked as visible first, because Screens.rows and the shortcut lookups below
        // see only views that exist in it.
        View bar = host.activity().findViewById(R.id.shortcutsBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        String[] locations = {"sessions", "booths", "speakers", "maps", "favorites_only"};
        for (int i = 0; i < 5; i++) {
            // The shortcut views are found by the resource names shortcut0 to shortcut4 in the
            // com.meldavo package. Each view's tag is the MenuShortcutItem whose location must
            // start with the entry at the same index in locations, so the array's order is the
            // bar's order.
            View shortcut = bar.findViewById(host.activity().getResources().getIdentifier("shortcut" + i, "id", "com.meldavo"));
            assertEquals(View.VISIBLE, shortcut.getVisibility());
            assertTrue(((MenuShortcutItem) shortcut.getTag()).getLocation().startsWith("meglink://" + locations[i]));
        }
        // shortcut1 is the second entry, the booths link, so the screen it opens must be the booth
        // collection list.
        bar.findViewById(R.id.shortcut1).performClick();
        host.settle();
        BaseFragment list = (BaseFragment) Screens.front(host);
        assertTrue(list instanceof ListViewFragment);
        assertEquals("meglink://booths/collection", list.getFragmentMegLink());
        // The toolbar shows the shortcut's localized title, not its key.
        assertEquals("Exhibitors", ((Toolbar) host.activity().findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** The drawer lists android_menu's sections and items, localized; a tap on an item opens its screen. */
    @Test
    public void drawerMenuListsSectionsAndATapOpensTheItem() throws Exception {
        Host host = Screens.openEvent();
        DrawerLayout drawer = (DrawerLayout) host.activity().findViewById(R.id.drawer_layout);
        // Opening without animation lets a single settle bring the drawer fully open.
        drawer.openDrawer(GravityCompat.START, false);
        host.settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ExpandableListView menu = (ExpandableListView) host.activity().findViewById(R.id.menu_list);
        String rows = Screens.rows(menu.getExpandableListAdapter(), menu);
        assertTrue(rows, rows.contains("Your event"));
        assertTrue(rows, rows.contains("Networking"));
        assertTrue(rows, rows.contains("Speakers"));
        assertTrue(rows, rows.contains("Must-see"));
        // The more section holds the MORE_TAB rows of the event's database.
        assertTrue(rows, rows.contains("Event website"));

        // "All events" and "Home" come first, then android_menu's sections: speakers is the fourth item of "Your event".
        assertTrue(rows, rows.startsWith("All events | \nHome | \nYour event | \nSessions | \nComing up | \nPreview | \nSpeakers | \n"));
        // Group 2 is "Your event", after All events and Home. Child 3 is its fourth row, Speakers,
        // in the order the startsWith check fixes: Sessions, Coming up, Preview, Speakers.
        int group = 2;
        int child = 3;
        menu.expandGroup(group);
        host.settle();
        // The packed group and child position becomes a flat position, which counts group rows and
        // expanded children together. setSelection scrolls that row into view, so getChildAt,
        // which counts from the first visible row, returns its view.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        menu.setSelection(flat);
        host.settle();
        View speakers = menu.getChildAt(flat - menu.getFirstVisiblePosition());
        menu.performItemClick(speakers, flat, 0);
        host.settle();
        BaseFragment list = (BaseFragment) Screens.front(host);
        assertEquals("meglink://speakers/collection", list.getFragmentMegLink());
        // The list's rows are read from its adapter, so rows scrolled out of view count as well.
        String shown = Screens.rows(((ListViewFragment) list).getListView());
        assertTrue(shown, shown.contains("Ada Park"));
        // Speakers are the persons marked as moderators only.
        assertFalse(shown, shown.contains("Grace Kim"));
    }

    /** Typing in the home screen's search finds matches across entities, grouped; a result opens its detail view. */
    @Test
    public void omniSearchGroupsResultsAndOpensADetail() throws Exception {
        Host host = Screens.openEvent();
        Toolbar toolbar = (Toolbar) host.activity().findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.search_icon);
        // The query is set without submitting (false), so results must appear as the text is
        // typed.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Acme", false);
        host.settle();

        ExpandableListView results = (ExpandableListView) host.activity().findViewById(R.id.omni_search_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        SearchAdapter adapter = (SearchAdapter) results.getExpandableListAdapter();
        String rows = Screens.rows(adapter, results);
        assertTrue(rows, rows.contains("Acme Robotics"));
        assertTrue(rows, rows.contains("Grace Kim"));
        assertTrue(rows, rows.contains("Acme One"));
        assertFalse(rows, rows.contains("Bluefin"));

        // The booth group is found by the entity of each group's query provider rather than by a
        // fixed index. If several groups matched, the last one found would be kept.
        int booths = -1;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroupAdapter(g).getQueryProvider().entity == DatabaseEntityAliases.BOOTH) {
                booths = g;
            }
        }
        assertTrue(rows, booths >= 0);
        // Child 0 of the booth group is clicked through its flat position, with a null view, like
        // the list's own click path.
        int flat = results.getFlatListPosition(ExpandableListView.getPackedPositionForChild(booths, 0));
        results.performItemClick(null, flat, 0);
        host.settle();
        assertTrue(Screens.front(host) instanceof DetailViewWithSectionsFragment);
        // The detail screen that opens must show the booth's name.
        assertTrue(host.texts(), host.texts().contains("Acme Robotics"));
    }

    /** A second search shows its groups in the same order as a first one, whatever groups the search before showed. */
    @Test
    public void omniSearchKeepsTheGroupOrderOnANewQuery() throws Exception {
        Host host = Screens.openEvent();
        Toolbar toolbar = (Toolbar) host.activity().findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.search_icon);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Researcher", false);
        host.settle();
        ((SearchView) search.getActionView()).setQuery("Fjord", false);
        host.settle();

        ExpandableListView results = (ExpandableListView) host.activity().findViewById(R.id.omni_search_list);
        String rows = Screens.rows((SearchAdapter) results.getExpandableListAdapter(), results);
        assertTrue(rows, rows.contains("Farid Haddad"));
        // After an earlier query, two matches for the second query must appear in a fixed relative
        // order, compared by their indexes in the joined rows.
        assertTrue(rows, rows.indexOf("Brand workshop") < rows.indexOf("Farid Haddad"));
    }

    /** A press on a shortcut that is cancelled (the finger slides away) leaves the button unpressed. */
    @Test
    public void aCancelledPressLeavesTheShortcutUnpressed() throws Exception {
        Host host = Screens.openEvent();
        View shortcut = host.activity().findViewById(R.id.shortcut2);
        // The background is read as a ColorDrawable, so the shortcut's background must be a plain
        // color. ACTION_DOWN must change the color, and ACTION_CANCEL must bring back the exact
        // starting value.
        int unpressed = ((ColorDrawable) shortcut.getBackground()).getColor();
        shortcut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotEquals(unpressed, ((ColorDrawable) shortcut.getBackground()).getColor());
        shortcut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals(unpressed, ((ColorDrawable) shortcut.getBackground()).getColor());
    }
}
