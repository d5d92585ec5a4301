/*
 * Walks through the start of a password-protected event and the rules of its AuthenticationDialog.
 * A package config file written before the event opens turns on the EULA. A lifecycle callback
 * samples the start screen image and the latest dialog at 500 and 1500 ms after MainActivity
 * resumes. The test then accepts the EULA, enters a wrong and then a right password, and expects
 * the welcome_video fragment. The other tests check how a stored startupAuthenticate value is
 * matched, that recreation brings a fresh dialog, and that an event without a password skips it.
 */
package com.meldavo.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.packagemanager.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventStartTest {

    @Test
    public void loadingSplashEulaPasswordAndWelcomeVideoAtTheStartOfExpo25() throws Exception {
        Host host = Host.launch();
        // A package update has switched the EULA on for expo25.
        try (FileWriter writer = new FileWriter(new File(PackageManager.getInstance().getSubpackageDirectory("expo25", "android_eula_screen"), "config.json"))) {
            // try-with-resources closes the writer before update() runs, so the configuration is
            // read from the complete JSON.
            writer.write("{\"version\": 2, \"config\": {\"enabled\": true}}");
        }
        EventsManager.getInstance().getEventWithIdentifier("expo25").getConfiguration("android_eula_screen").update();

        // What the start screen shows half a second and one and a half seconds after the event opened.
        final List<Object> seen = new ArrayList<>();
        // Each run of look adds two entries to seen, the image's bitmap (or null when it is
        // hidden) and then the latest dialog, so the two runs give four.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new StartCallbacks() {
            @Override
            public void onActivityResumed(final Activity activity) {
                // Once the first sample is taken, the isEmpty check keeps later resumes of
                // MainActivity from posting more samples.
                if (activity instanceof MainActivity && seen.isEmpty()) {
                    Runnable look = new Runnable() {
                        @Override
                        public void run() {
                            ImageView image = (ImageView) activity.findViewById(R.id.start_screen_image);
                            seen.add(image.getVisibility() == View.VISIBLE ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null);
                            seen.add(ShadowDialog.getLatestDialog());
                        }
                    };
                    new Handler().postDelayed(look, 500);
                    new Handler().postDelayed(look, 1500);
                }
            }
        });
        host.step("meglink://events/expo25/home_screen/collection");
        assertEquals(4, seen.size());
        assertNotNull(seen.get(0));                      // the loading screen
        assertNotNull(seen.get(2));                      // then the splash screen
        // The two bitmaps are compared by identity, so the loading and splash screens must show
        // different images.
        assertTrue(seen.get(0) != seen.get(2));
        // No dialog exists at either sample time, so the EULA appears only after the start screen
        // is done.
        assertTrue(seen.get(1) == null && seen.get(3) == null);
        assertEquals(View.GONE, host.activity().findViewById(R.id.start_screen_image).getVisibility());

        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licence agreement", shadowOf(eula).getTitle().toString());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password instanceof AuthenticationDialog);
        enterPassword(password, "wrong");
        host.settle();
        assertTrue(password.isShowing());
        assertEquals("The password is wrong.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A wrong password also clears the field for the next try.
        assertEquals("", ((EditText) password.findViewById(R.id.edtTxtAuthenticationDialogPassword)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The stored-password test below shows that "eXpo" matches as well.
        enterPassword(password, "EXPO");                 // not case sensitive for expo25
        host.settle();
        assertFalse(password.isShowing());
        assertNotNull(((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("welcome_video"));
        assertTrue(host.texts().contains("Expo 2025"));
    }

    @Test
    public void aStoredEventPasswordCountsOnlyWhenItMatchesAndCancelLeaves() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/expo25/home_screen/collection");
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password instanceof AuthenticationDialog && password.isShowing());
        assertTrue(AuthenticationDialog.authenticationRequired(host.activity()));
        // commit() writes synchronously, so the next authenticationRequired call reads the new
        // value. "exp" is only a prefix and still requires a password, while "eXpo" matches
        // regardless of case.
        EventsManager.getEventSharedPreferences(host.activity()).edit().putString("startupAuthenticate", "exp").commit();
        assertTrue(AuthenticationDialog.authenticationRequired(host.activity()));
        EventsManager.getEventSharedPreferences(host.activity()).edit().putString("startupAuthenticate", "eXpo").commit();
        assertFalse(AuthenticationDialog.authenticationRequired(host.activity()));

        password.findViewById(R.id.btnAuthenticationDialogCancel).performClick();
        // Cancelling the event password finishes the activity, unlike the documents dialog, which
        // only closes.
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void theEventPasswordIsAskedAgainWhenTheScreenTurnsBeforeItIsEntered() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/expo25/home_screen/collection");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof AuthenticationDialog && first.isShowing());

        // Recreation happens before any password is entered, so the new activity must show its own
        // dialog and not skip ahead to the welcome video.
        host.activity().recreate();
        host.settle();

        Dialog password = ShadowDialog.getLatestDialog();
        // The dialog must be a different object from the first one and must be showing.
        assertTrue(password != first && password instanceof AuthenticationDialog && password.isShowing());
        assertNull(((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("welcome_video"));
    }

    @Test
    public void anEventWithoutPasswordGoesStraightToTheWelcomeVideo() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        assertFalse(AuthenticationDialog.authenticationRequired(host.activity()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AuthenticationDialog);
        assertNotNull(((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("welcome_video"));
    }

    /**
     * This only fills the field and clicks verify. Callers settle afterwards before they read the
     * outcome.
     */
    static void enterPassword(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edtTxtAuthenticationDialogPassword)).setText(text);
        dialog.findViewById(R.id.btnAuthenticationDialogVerify).performClick();
    }

    /**
     * No-op implementations let the anonymous subclass override only onActivityResumed. The class
     * is abstract because it does not implement that method itself.
     */
    private abstract static class StartCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
