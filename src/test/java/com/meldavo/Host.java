package com.meldavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.nativenetworking.messaging.NetworkingMessagingManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.ImageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part, as a device does it: starts the stand-ins, hands out the app's bound service,
 * launches the manifest's launcher activity, follows the activities the app starts, loads what the
 * app's WebViews are asked to load, and hands meglinks to the running app. Used by the start
 * command and the tests.
 */
public class Host {

    private ActivityController<? extends Activity> controller;
    /** The URL each of the app's WebViews was last asked to load, once loaded. */
    private final Map<WebView, String> loaded = new HashMap<WebView, String>();

    /** The app's singletons that keep a Context; each test is a new process, so they are forgotten. */
    private static final String[] SINGLETONS = {"permissions.PermissionsManager", "beacons.BeaconsManager",
            "nativenetworking.database.MessageQueries", "nativenetworking.database.AttendeeQueries",
            "nativenetworking.database.MeetingQueries", "nativenetworking.database.AttendeeSectionQueries",
            "nativenetworking.NetworkingManager", "nativenetworking.messaging.NetworkingMessagingManager",
            "nativenetworking.list.AttendeesSyncManager", "nativenetworking.list.VolleyNetworkQueue", "ApplicationManager",
            "map.navigation.favorites.MapFavoritesNavigationManager", "push.SyncMessagesManager", "inbox.message.MessageManager",
            "favorites.FavoritesManager", "favorites.SessionReminderManager", "favorites.NotesManager",
            "favorites.sync.SyncFavoritesAndNotesManager", "user_database.UserDatabaseHelper",
            "user_database.CalendarEntriesQueries", "utils.ShortcutsManager"};

    /** Forgets the app's singletons, as a new process would. */
    public static void forgetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> singleton = Class.forName("com.meldavo." + name);
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof NetworkingMessagingManager) {
                        ((NetworkingMessagingManager) field.get(null)).disconnect(false);
                    }
                    field.set(null, null);
                }
            }
        }
    }

    public static Host launch() throws Exception {
        forgetSingletons();
        // A new process holds no attendee in memory (the preferences of this start are new).
        EventsManager.getInstance().clearLoggedAttendee();
        com.meldavo.stubs.StandIns.startAll();
        ImageService imageService = Robolectric.setupService(ImageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ImageService.class), imageService.onBind(new Intent()));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.meldavo");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Host host = new Host();
        host.start(launcher);
        host.settle();
        return host;
    }

    public Activity activity() {
        return controller.get();
    }

    /** A meglink, handed to the running app as a menu tap hands it on (on the events list, as another event's link), or "back". */
    public void step(String step) {
        if (step.equals("back")) {
            activity().onBackPressed();
        } else if (activity() instanceof EventsListActivity) {
            controller.newIntent(new Intent(activity(), EventsListActivity.class).setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT")
                    .putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", step));
        } else {
            FragmentLauncher.handleMeglink((FragmentActivity) activity(), null, step, 0, null);
        }
        settle();
    }

    /**
     * The device's push service delivers a push naming a message of the backend (by its uuid) to the manifest's receiver
     * of pushes; then a second passes for the app's work with it, with the clock held (a snackbar it shows stays).
     */
    public void push(String messageUuid) throws InterruptedException {
        Intent push = new Intent("com.meldavo.PUSH_MESSAGE_RECEIVED").setPackage("com.meldavo");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(push, 0).get(0);
        RuntimeEnvironment.getApplication().sendBroadcast(push.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .putExtra("uuid", messageUuid));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Lets time pass (a quarter second a round) as on a device, queued and background work finish, and brings up each activity of the app that was started. */
    public void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            loadWebViews(activity().getWindow().getDecorView());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("com.meldavo")) {
                start(next);
                i = 0;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void start(Intent intent) {
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A WebView's part: fetches the URL the app's WebView was asked to load (https through the JVM's
     * proxy settings), follows its redirects and hands each next URL to the app's WebViewClient,
     * loading on where the client does not take it over.
     */
    private void loadWebViews(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(loaded.put(webView, url))) {
                try {
                    while (url != null && url.startsWith("http")) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setInstanceFollowRedirects(false);
                        url = connection.getHeaderField("Location");
                        if (url != null && shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
                            return;
                        }
                    }
                } catch (IOException e) {
                    // The page doesn't load, as a WebView shows when the address can't be reached.
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The texts that the screen shows, a line each. */
    public String texts() {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    public void screenshot(File png) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
