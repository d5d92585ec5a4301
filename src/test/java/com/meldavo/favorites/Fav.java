package com.meldavo.favorites;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.meldavo.Host;
import com.meldavo.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the favorites tests: the app opened on devcon30, its floating buttons, the intents it starts. */
class Fav {

    /** A new start of the app: the reminders' singleton, which keeps the context it was made with, starts anew as in a new process. */
    static Host launch() throws Exception {
        SessionReminderManager.instance = null;
        return Host.launch();
    }

    static Host openEvent() throws Exception {
        Host host = launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        return host;
    }

    /**
     * The app as a KM app: its configuration (as a configuration update delivers it) says app_type KM, and is read
     * again. KM apps offer the scan import, the XML export and map navigation.
     */
    static void kmApp() throws Exception {
        java.nio.file.Path config = new java.io.File(com.meldavo.eventsmanager.EventsManager.getInstance().getAppConfigurationDirectory(),
                "android_app_config/config.json").toPath();
        String json = new String(java.nio.file.Files.readAllBytes(config), "UTF-8");
        java.nio.file.Files.write(config, json.replaceFirst("\"app_type\":\\s*\"DEFAULT\"", "\"app_type\": \"KM\"").getBytes("UTF-8"));
        com.meldavo.eventsmanager.EventsManager.getInstance().loadDynamicAppConfiguration();
    }

    /** The floating button of the current screen whose tag is the id, as the screens tag them. */
    static FloatingActionButton button(Host host, int id) {
        for (FloatingActionButton button : ((MainActivity) host.activity()).getFloatingActionsMenu().getListOfFloatingButtons()) {
            if (Integer.toString(id).equals(button.getTag())) {
                return button;
            }
        }
        return null;
    }

    /** Taps the view and runs the main looper, keeping the started intents for nextIntent. */
    static void tap(android.view.View view) {
        clearIntents();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the app starts an activity (work on background threads may come first). */
    static Intent awaitIntent() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = nextIntent();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void clearIntents() {
        while (nextIntent() != null) {
        }
    }

    static Fragment top(Host host) {
        return ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(com.meldavo.R.id.fragment_container);
    }
}
