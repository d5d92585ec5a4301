/*
 * Opens the entity list meglinks and checks what the lists show: the row order, the section
 * headers, narrowing by the track spinner and the search field, and the "Nothing found." empty
 * text. It also checks that ImageService delivers one image to two requests made for the same URL.
 */
package com.meldavo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Spinner;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.utils.ImageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntityListsTest {

    /**
     * Steps to the meglink and checks that the front fragment reports that meglink and that its
     * title is shown as a line of its own, then returns the list.
     */
    private static ListViewFragment open(Host host, String meglink, String title) {
        host.step(meglink);
        ListViewFragment list = (ListViewFragment) Screens.front(host);
        assertEquals(meglink, list.getFragmentMegLink());
        assertTrue(host.texts(), host.texts().contains(title + "\n"));
        return list;
    }

    /** Exhibitors: recommended first, then sections by first letter; the search and the track filter narrow the list. */
    @Test
    public void exhibitorsWithSectionsSearchAndTrackFilter() throws Exception {
        Host host = Screens.openEvent();
        ListViewFragment list = open(host, "meglink://booths/collection", "Exhibitors");
        String rows = Screens.rows(list.getListView());
        assertTrue(rows, rows.contains("A | Acme Robotics"));
        assertTrue(rows, rows.contains("F | Fjord Design Studio"));
        // The recommended exhibitor comes before section B, so the recommended block precedes the
        // lettered sections.
        assertTrue(rows, rows.indexOf("Cedar Analytics") < rows.indexOf("B | Bluefin Software"));

        Spinner tracks = (Spinner) list.getView().findViewById(R.id.third_spinner);
        String trackNames = Screens.rows(tracks);
        // The spinner starts with "All tracks" and then the tracks in their own order, so index 2
        // is Cloud.
        assertTrue(trackNames, trackNames.startsWith("All tracks | \nMobile | \nCloud | \nDesign | \n"));
        // Choosing Cloud keeps only the Cloud exhibitors, and the list is refilled once settle has
        // run.
        tracks.setSelection(2);
        host.settle();
        rows = Screens.rows(list.getListView());
        assertTrue(rows, rows.contains("Bluefin Software"));
        assertTrue(rows, rows.contains("Evergreen Cloud"));
        assertFalse(rows, rows.contains("Acme Robotics"));
        // Resets the filter to all tracks, so the search below works on the whole list.
        tracks.setSelection(0);
        host.settle();

        Toolbar toolbar = (Toolbar) host.activity().findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.search_icon);
        // The menu item is expanded first so that its action view is the live SearchView before
        // the query is set.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("fjord", false);
        host.settle();
        rows = Screens.rows(list.getListView());
        assertTrue(rows, rows.contains("Fjord Design Studio"));
        assertFalse(rows, rows.contains("Acme Robotics"));
        ((SearchView) search.getActionView()).setQuery("nothing like this", false);
        host.settle();
        // A query that matches no row shows the empty text instead of rows.
        assertTrue(host.texts(), host.texts().contains("Nothing found.\n"));
    }

    /** Products list their rows, the recommended ones in their own section. */
    @Test
    public void productsListTheirRows() throws Exception {
        Host host = Screens.openEvent();
        String rows = Screens.rows(open(host, "meglink://products/collection", "Products").getListView());
        // A section header and the first row under it are read as one joined entry.
        assertTrue(rows, rows.contains("Recommended products | Warehouse robot R2"));
        assertTrue(rows, rows.contains("Pocket scanner"));
    }

    /** Two screens that ask for the same logo while it downloads both get it. */
    @Test
    public void twoScreensAskingForOneLogoBothGetIt() throws Exception {
        Host host = Screens.openEvent();
        ImageService images = Robolectric.setupService(ImageService.class);
        List<Bitmap> got = new ArrayList<Bitmap>();
        String logo = "http://127.0.0.1:8765/files/images/logo_exh-01.png";
        // Both requests use the same URL while the first is still pending, so the second has to be
        // answered by the same download.
        images.addImageRequest(logo, (url, bitmap) -> got.add(bitmap));
        images.addImageRequest(logo, (url, bitmap) -> got.add(bitmap));
        host.settle();
        // Both callbacks ran after settle, and the second one received an actual bitmap.
        assertEquals(2, got.size());
        assertNotNull(got.get(1));
    }
}
