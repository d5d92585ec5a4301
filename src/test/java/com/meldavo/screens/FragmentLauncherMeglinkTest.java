/*
 * Checks how FragmentLauncher.getFragmentFromMeglink turns each kind of link into a fragment, or
 * into null when the link starts an outside action or matches nothing. Each test opens devcon30
 * through Screens.openEvent and then calls the launcher through the open helper, so the checks are
 * made on the returned object. Private state of the returned fragments is read by reflection
 * through field, which also searches superclasses. Effects outside the fragment are read from
 * Robolectric shadows after the call: started activities, broadcasts and a downloaded file.
 */
package com.meldavo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meldavo.Host;
import com.meldavo.MultiEventsApplication;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.beacons.BeaconsSettingsFragment;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.favorites.FavoritesListViewFragment;
import com.meldavo.fragments.ImprintFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.inbox.InboxFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.UpcomingSessionsListViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.utils.MeglinkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** The rules by which FragmentLauncher.getFragmentFromMeglink turns a meglink into a screen. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLauncherMeglinkTest {

    /**
     * Starts at the object's runtime class and moves up one superclass at a time until a class
     * declares the name, so fields that a base fragment declares are found too. The first match
     * wins, so a subclass field hides a field of the same name higher up. setAccessible lets
     * private fields be read. The NoSuchFieldException is thrown only after the loop passes Object
     * and reaches a null superclass.
     */
    private static Object field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * host.activity() is cast because the launcher takes a FragmentActivity. A null second
     * argument, 0 and a final null are passed with every link, so each result depends only on the
     * link.
     */
    private static BaseFragment open(Host host, String meglink) {
        return FragmentLauncher.getFragmentFromMeglink((FragmentActivity) host.activity(), null, meglink, 0, null);
    }

    @Test
    public void collectionPreviewUpcomingAndFlexibleListLinks() throws Exception {
        // Every test starts from a fresh launch with devcon30 open, so devcon30 is the current
        // event whose prefix the launcher strips.
        Host host = Screens.openEvent();
        BaseFragment booths = open(host, "meglink://booths/collection");
        assertEquals(DatabaseEntityAliases.BOOTH, ((ListViewFragment) booths).getEntity());
        assertEquals("meglink://booths/collection", booths.getFragmentMegLink());
        // The current event's prefix is stripped; the fragment keeps the link as given.
        BaseFragment prefixed = open(host, "meglink://events/devcon30/booths/collection");
        assertEquals(DatabaseEntityAliases.BOOTH, ((ListViewFragment) prefixed).getEntity());
        // The preview link is told apart from other session lists only by the private
        // isPreviewList flag, so the flag is read by reflection.
        assertTrue((Boolean) field(open(host, "meglink://sessions/preview"), "isPreviewList"));
        assertTrue(open(host, "meglink://sessions/upcoming") instanceof UpcomingSessionsListViewFragment);

        // lists/<uuid>/upcoming takes the uuid between the first and the last slash, and the list's title.
        BaseFragment upcomingList = open(host, "meglink://lists/lst-01/upcoming");
        assertTrue(upcomingList instanceof UpcomingSessionsListViewFragment);
        // The list's items end up in the fragment's SQL query text. The check only needs the
        // quoted uuid ses-04 inside it, and it passes the query itself as the failure message.
        assertTrue((String) field(upcomingList, "originalQuery"), ((String) field(upcomingList, "originalQuery")).contains("'ses-04'"));
        BaseFragment featured = open(host, "meglink://lists/lst-02");
        assertEquals(DatabaseEntityAliases.BOOTH, ((ListViewFragment) featured).getEntity());
        // lst-01 and lst-02 have different entity types: lst-02 gives a booth list, and lst-01
        // gives a list whose isFlexibleList flag is set.
        assertTrue((Boolean) field(open(host, "meglink://lists/lst-01"), "isFlexibleList"));
        // An unknown list uuid gives null in both the plain form and the upcoming form, not an
        // empty list.
        assertNull(open(host, "meglink://lists/lst-none"));
        assertNull(open(host, "meglink://lists/lst-none/upcoming"));
        // A link without a slash after the scheme opens nothing.
        assertNull(open(host, "meglink://booths"));
    }

    @Test
    public void navigationLinksSplitTheirParameters() throws Exception {
        Host host = Screens.openEvent();
        // The from and to query parameters are split off the navigation link and stored in the map
        // fragment as origin and destination.
        BaseFragment route = open(host, "meglink://navigation?from=nd-entrance&to=nd-room-101");
        assertTrue(route instanceof MapParentViewFragment);
        assertEquals("nd-entrance", field(route, "navigationOrigin"));
        assertEquals("nd-room-101", field(route, "navigationDestination"));
        // The booth locations are what follows the last "|", separated by commas.
        BaseFragment tour = open(host, "meglink://favorites_navigation|ignored|bl-01,bl-02");
        assertTrue(tour instanceof MapParentViewFragment);
        assertEquals(Arrays.asList("bl-01", "bl-02"), field(tour, "favoritesBoothLocations"));
        // "favorites_navigation|" wins over the plain favorites screens.
        assertFalse(tour instanceof FavoritesListViewFragment);
        // A returned sign-in's redirect link keeps its own query inside redirectMeglink.
        java.util.Hashtable<String, String> returned = MeglinkUtils.getMegLinkParameters(MeglinkUtils.reconstructMeglinkWithParametersFromUri(android.net.Uri.parse(
                "meg-meldavo://networking?eventIdentifier=devcon30&service=XING&redirectScreen=login&oauth_verifier=123&redirectMeglink="
                        + android.net.Uri.encode("meglink://attendees/collection?tag=a&sort=b"))));
        // This part calls MeglinkUtils directly, without the launcher. The redirect link is
        // URL-encoded as the value of one parameter, so its tag and sort stay inside
        // redirectMeglink. The outer oauth_verifier becomes a top-level key and sort does not.
        assertEquals("123", returned.get("oauth_verifier"));
        assertFalse(returned.containsKey("sort"));
    }

    @Test
    public void mailPhonePdfWebAndBeaconLinks() throws Exception {
        Host host = Screens.openEvent();
        // Mail and phone links open no screen. Instead an ACTION_VIEW activity is started with the
        // link as its data. getNextStartedActivity removes the intent it returns from the shadow's
        // queue, so the phone check below reads its own intent.
        assertNull(open(host, "mailto:team@example.org"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:team@example.org", mail.getDataString());
        assertNull(open(host, "tel:+49305550100"));
        assertEquals("tel:+49305550100", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // A PDF is downloaded (behind a progress dialog) into the event's storage instead of opening a screen.
        String pdf = "http://127.0.0.1:8765/files/documents/doc-06.pdf";
        // The expected path is the event's external assets storage path, then a slash, then the
        // whole URL. The file must not exist before the call, which shows that this call creates
        // it.
        File stored = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + pdf);
        assertFalse(stored.exists());
        assertNull(open(host, pdf));
        // settle lets the download finish before the file's length is checked.
        host.settle();
        assertTrue(stored.length() > 0);

        // A URL on the same server that is not a PDF opens in a WebviewFragment.
        assertTrue(open(host, "http://127.0.0.1:8765/files/index.html") instanceof WebviewFragment);

        BaseFragment beacons = open(host, "meglink://ibeacons");
        // The expected result follows whether BeaconsManager reports the beacon service as
        // available: a settings screen if it does, null if it does not.
        if (BeaconsManager.getInstance(host.activity()).isBeaconServiceAvailable()) {
            assertTrue(beacons instanceof BeaconsSettingsFragment);
        } else {
            assertNull(beacons);
        }
    }

    @Test
    public void detailGeneralFavoritesAndOtherLinks() throws Exception {
        Host host = Screens.openEvent();
        // The uuid after the entity segment makes this a detail link. The fragment gets the booth
        // alias and exh-01 in its private alias and uuid fields.
        BaseFragment booth = open(host, "meglink://events/devcon30/booths/exh-01");
        assertTrue(booth instanceof DetailViewWithSectionsFragment);
        assertEquals(DatabaseEntityAliases.BOOTH, field(booth, "alias"));
        assertEquals("exh-01", field(booth, "uuid"));

        assertTrue(open(host, "meglink://events/devcon30/home_screen/collection") instanceof HomeScreenFragment);
        assertTrue(open(host, "meglink://general/about_this_app") instanceof ImprintFragment);
        assertTrue(open(host, "meglink://general/inbox/push") instanceof InboxFragment);
        // message/collection leads to the same inbox screen as general/inbox/push.
        assertTrue(open(host, "meglink://message/collection") instanceof InboxFragment);
        // Any other general identifier is a more-tab item's title, URL-decoded.
        assertTrue(open(host, "meglink://general/Venue%20photo") instanceof DetailImageViewFragment);
        assertNull(open(host, "meglink://general/No%20such%20item"));

        // Each of the three favorites links gives a list whose private listType holds the alias
        // that matches the link.
        assertEquals(DatabaseEntityAliases.FAVORITES_ONLY, field(open(host, "meglink://favorites_only"), "listType"));
        assertEquals(DatabaseEntityAliases.FAVORITES_AND_NOTES, field(open(host, "meglink://favorites_and_notes"), "listType"));
        assertEquals(DatabaseEntityAliases.NOTES_ONLY, field(open(host, "meglink://notes_only"), "listType"));

        // A networking service callback is handled on the side and opens no screen.
        assertNull(open(host, "meglink://networking/login?service=other"));

        // Another event's link is not opened here but handed to the events list.
        BaseFragment before = (BaseFragment) Screens.front(host);
        // The main looper is idled so that any fragment change or broadcast posted by
        // handleMeglink runs before the checks.
        FragmentLauncher.handleMeglink((FragmentActivity) host.activity(), null, "meglink://events/expo25/booths/collection", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Screens.front(host));
        // Of all broadcasts sent, the last one with the MULTI_EVENT_LAUNCH_EVENTS_LIST action is
        // taken, because reduce keeps the later element. It must carry the expo25 link unchanged
        // as its extra, while the screen in front stays the same object.
        Intent handOver = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "MULTI_EVENT_LAUNCH_EVENTS_LIST".equals(i.getAction())).reduce((a, b) -> b).orElse(null);
        assertNotNull(handOver);
        assertEquals("meglink://events/expo25/booths/collection", handOver.getStringExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK"));
    }
}
