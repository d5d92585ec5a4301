/*
 * Robolectric screen tests for the settings, imprint, web view and more-tab screens of an opened
 * event, each driven by meglink and http links through a Host from Screens.openEvent(). Each test
 * asserts on the visible rows or texts, on the fragment in front, on intents the app started as
 * the shadow application records them, and, for the Wi-Fi-only setting, on the stored preference
 * and on a private flag of the content update task read by reflection.
 */
package com.meldavo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.CheckForContentUpdatesTask;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.fragments.ImprintFragment;
import com.meldavo.fragments.MoreTabSpinnerFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMoreTest {

    /**
     * The settings list is looked up under the framework id android.R.id.list, so this works only
     * while host.activity() is the settings screen and not the event's main activity.
     */
    private static ListView preferences(Host host) {
        return (ListView) host.activity().findViewById(android.R.id.list);
    }

    /** Whether the update the user asks for (menu "Check for updates") may download, as its check task was given it. */
    private static boolean updateMayDownload(FragmentActivity main) throws Exception {
        FragmentLauncher.handleMeglink(main, null, "meglink://general/update", 0, null);
        Field task = Event.class.getDeclaredField("checkForContentUpdatesTask");
        task.setAccessible(true);
        Field downloadEnabled = CheckForContentUpdatesTask.class.getDeclaredField("downloadEnabled");
        downloadEnabled.setAccessible(true);
        // The task is taken from the event current in EventsManager, so the link must have created
        // it on that event before this read.
        return downloadEnabled.getBoolean(task.get(EventsManager.getInstance().getCurrentEvent()));
    }

    /** Settings: Wi-Fi only (per event, ruling updates on mobile data) and sync are stored when tapped; information and licences open from there. */
    @Test
    public void settingsStoreWifiOnlyAndSyncAndOpenSupportAndLicences() throws Exception {
        Host host = Screens.openEvent();
        FragmentActivity main = (FragmentActivity) host.activity();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile network, so the Wi-Fi-only setting decides
        // whether the update may download.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi only starts on (see the check below), so on mobile data the first update must not
        // download.
        assertFalse(updateMayDownload(main));
        host.settle();

        host.step("meglink://general/settings");
        assertTrue(host.activity() instanceof SettingsActivity);
        String rows = Screens.rows(preferences(host));
        // startsWith pins the order of the first four rows and leaves room for rows after them.
        assertTrue(rows, rows.startsWith("Update only over Wi-Fi | \nSynchronise favorites and notes | \nEvent information | \nLicences | \n"));

        assertTrue(EventsManager.getInstance().isOnlyOnWifiEnabled());
        Screens.tap(host, preferences(host), "Update only over Wi-Fi");
        assertFalse(EventsManager.getInstance().isOnlyOnWifiEnabled());
        // The default passed to getBoolean is true, so false here proves the tap wrote the
        // per-event key rather than the lookup missing it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.activity()).getBoolean("event_devcon30_PREFERENCE_KEY_ONLY_WIFI", true));
        // Same mobile network as before, so only the changed setting turns the download on.
        assertTrue(updateMayDownload(main));
        Screens.tap(host, preferences(host), "Synchronise favorites and notes");
        assertFalse(SyncFavoritesAndNotesManager.getInstance(host.activity()).isSyncFavoritesAndNotesEnabled());

        Screens.tap(host, preferences(host), "Event information");
        rows = Screens.rows(preferences(host));
        assertTrue(rows, rows.contains("Content Version"));
        assertTrue(rows, rows.contains("android_menu | 1"));
        Screens.tapOnly(preferences(host), "Send application information");
        // Sending the information starts a chooser, and the mail itself is the intent wrapped in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@conference-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The event information screen sits on the framework fragment back stack, not the support
        // one; popping it returns to the settings list before Licences is tapped.
        host.activity().getFragmentManager().popBackStackImmediate();
        Screens.tap(host, preferences(host), "Licences");
        String texts = host.texts();
        assertTrue(texts, texts.contains("Copyright (C) "));
    }

    /** The imprint (about this app) with its email action, and a web link in a web view. */
    @Test
    public void imprintAndWebview() throws Exception {
        Host host = Screens.openEvent();
        host.step("meglink://general/about_this_app");
        assertTrue(Screens.front(host) instanceof ImprintFragment);
        String texts = host.texts();
        assertTrue(texts, texts.contains("About this app\nPublisher\nSample Avenue 2\n"));
        assertTrue(texts, texts.contains("Phone\n+49 30 - 555 000 000\n"));
        Screens.front(host).getView().findViewById(R.id.btnEmail).performClick();
        // Unlike the settings mail, the imprint button's intent is read straight as ACTION_SEND
        // with no chooser unwrapped.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("eventapp@company-b.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        host.step("http://127.0.0.1:8765/files/index.html");
        assertTrue(Screens.front(host) instanceof WebviewFragment);
        WebView web = (WebView) Screens.front(host).getView().findViewById(R.id.webview);
        // The shadow WebView records the last URL passed to it, so this checks what the fragment
        // asked to load and does not fetch the page.
        assertEquals("http://127.0.0.1:8765/files/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The more tab: a spinner of the MORE_TAB rows; a link opens a web view, an image the detail image, a phone the dialer, a detail its view. */
    @Test
    public void moreTabItemsAndDetailImage() throws Exception {
        Host host = Screens.openEvent();
        host.step("meglink://more_tab/collection");
        MoreTabSpinnerFragment more = (MoreTabSpinnerFragment) Screens.front(host);
        Spinner items = (Spinner) more.getView().findViewById(R.id.tracks_or_location_spinner);
        String rows = Screens.rows(items);
        assertTrue(rows, rows.startsWith("Event website | \nVenue photo | \nRate this app | \nHotline | \nOrganiser | \n"));
        // The spinner starts on row 0, the event website, so a web view already fills
        // frame_content before any selection.
        assertTrue(((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof WebviewFragment);

        // Row 1 is the venue photo; settle lets the image load before the loading and retry views
        // are checked.
        items.setSelection(1);
        host.settle();
        DetailImageViewFragment image = (DetailImageViewFragment) ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.frame_content);
        // Loaded from the backend stand-in and shown: the loading view is gone, no retry.
        assertEquals(View.GONE, image.getView().findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, image.getView().findViewById(R.id.retry).getVisibility());

        items.setSelection(3);
        // Idling the main looper runs the posted selection callback, which starts the dial intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 30 5550999", dial.getData().toString());

        // Row 4 is the organiser, shown as a detail view with sections in the same frame.
        items.setSelection(4);
        host.settle();
        assertTrue(((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof DetailViewWithSectionsFragment);
        assertTrue(host.texts(), host.texts().contains("The organiser team answers questions"));
    }
}
