package com.meldavo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.nativenetworking.login.SignupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesListsTest {

    /**
     * The favorites overview counts each entity's favorites; its sessions and exhibitors rows open their lists,
     * whose filter spinner orders them by date, location, track, category or A-Z; with nobody signed in, its
     * attendees row leads to signing up.
     */
    @Test
    public void overviewAndFilteredLists() throws Exception {
        Host host = Fav.openEvent();
        FavoritesManager favorites = FavoritesManager.getInstance(host.activity());
        for (String session : new String[]{"ses-01", "ses-02", "ses-03", "ses-07"}) {
            favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, session);
        }
        for (String booth : new String[]{"exh-04", "exh-05", "exh-06"}) {
            favorites.addItemToFavorites(DatabaseEntityAliases.BOOTH, booth);
        }
        host.step("meglink://favorites_only");
        ListView overview = (ListView) Fav.top(host).getView().findViewById(R.id.list);
        FavoriteEntity first = (FavoriteEntity) overview.getAdapter().getItem(0);
        FavoriteEntity second = (FavoriteEntity) overview.getAdapter().getItem(1);
        assertEquals(DatabaseEntityAliases.SESSION, first.getDatabaseEntityAlias());
        assertEquals("4", first.getEntityCountAsString());
        assertEquals(DatabaseEntityAliases.BOOTH, second.getDatabaseEntityAlias());
        assertEquals("3", second.getEntityCountAsString());

        overview.performItemClick(null, 0, 0);
        host.settle();
        assertTrue(Fav.top(host) instanceof SessionFavoriteListViewFragment);
        assertEquals(Arrays.asList("ses-01", "ses-02", "ses-03", "ses-07"), filtered(host, "by date"));
        assertEquals(Arrays.asList("ses-07", "ses-01", "ses-02", "ses-03"), filtered(host, "by location"));
        assertEquals(Arrays.asList("ses-03", "ses-07", "ses-02", "ses-01"), filtered(host, "by track"));
        assertEquals(Arrays.asList("ses-07", "ses-02", "ses-01", "ses-03"), filtered(host, "alphabetically"));

        host.step("back");
        overview = (ListView) Fav.top(host).getView().findViewById(R.id.list);
        overview.performItemClick(null, 1, 0);
        host.settle();
        assertTrue(Fav.top(host) instanceof FavoriteEntityListViewFragment);
        assertEquals(Arrays.asList("exh-04", "exh-05", "exh-06"), filtered(host, "alphabetically"));
        assertEquals(Arrays.asList("exh-05", "exh-04", "exh-06"), filtered(host, "by location"));
        assertEquals(Arrays.asList("exh-05", "exh-04", "exh-06"), filtered(host, "by category"));
        assertEquals(Arrays.asList("exh-05", "exh-06", "exh-04"), filtered(host, "by track"));

        // The attendees list signs the user out while its menu is built and sign-up opens, without a crash.
        host.step("back");
        // The sign-out brings the overview up for a moment; its sync then shows the reminder rather than a broadcast,
        // which Robolectric, unlike a device, would still hand to the overview after it has gone.
        SyncFavoritesAndNotesManager.getInstance(host.activity()).setSyncLoginReminderDisplayed(false);
        overview = (ListView) Fav.top(host).getView().findViewById(R.id.list);
        assertEquals(DatabaseEntityAliases.ATTENDEES, ((FavoriteEntity) overview.getAdapter().getItem(2)).getDatabaseEntityAlias());
        overview.performItemClick(null, 2, 0);
        host.settle();
        assertTrue(Fav.top(host) instanceof SignupFragment);
    }

    /** Picks the filter of that name (the i18n key's text) on the list's filter spinner and returns the listed uuids in order. */
    static List<String> filtered(Host host, String key) {
        ListViewFragment list = (ListViewFragment) Fav.top(host);
        Spinner spinner = (Spinner) list.getView().findViewById(R.id.third_spinner);
        int position = -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(com.meldavo.LocalizationManager.getString(key.replace(' ', '_')))) {
                position = i;
            }
        }
        assertTrue(key, position >= 0);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        host.settle();
        List<String> uuids = new ArrayList<String>();
        for (CustomSimpleCursorAdapter adapter : list.getQueryProviderVector()) {
            Cursor cursor = adapter.getCursor();
            for (int row = 0; cursor != null && cursor.moveToPosition(row); row++) {
                uuids.add(cursor.getString(cursor.getColumnIndex("uuid")));
            }
        }
        return uuids;
    }
}
