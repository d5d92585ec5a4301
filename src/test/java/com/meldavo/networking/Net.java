/*
 * Gathers the steps the networking tests share: opening devcon30 logged out, logging in through
 * the login screen, changing one value of the app's configuration file and putting it back,
 * finding and clicking views by their text, waiting on a condition, and calling the attendee API
 * and its outbox over HTTP as another client would. originalConfig is the one piece of shared
 * state. configure saves the file's text before its first change, and restoreConfig writes it
 * back; openEvent calls restoreConfig before each test's event opens. loggedIn builds on
 * openEvent, and call and login build on http.
 */
package com.meldavo.networking;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkingLogoutUtils;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.messaging.NetworkingMessagingManager;
import com.meldavo.utils.FragmentUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Shared steps of the networking tests: the app on devcon30 with nobody logged in, the login screen, the attendee API stand-in. */
class Net {

    /**
     * The base of every call() path. The trailing slash lets call append paths such as "me" or
     * "auth/login" directly.
     */
    static final String API = "http://127.0.0.1:8766/v1/networks/attendee-management-key/";

    static String uuidOf(String email) {
        // nameUUIDFromBytes gives a name-based UUID, so the same email always maps to the same
        // uuid. Tests use it as an attendee's uuid without asking the server.
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The app opened on devcon30, nobody logged in; a messaging connection left by an earlier test is closed first. */
    static Host openEvent() throws Exception {
        // The messaging manager is a static singleton that outlives the previous test in this JVM.
        // It is read by reflection and disconnected before the new activity starts.
        NetworkingMessagingManager stale = ReflectionHelpers.getStaticField(NetworkingMessagingManager.class, "instance");
        if (stale != null) {
            stale.disconnect(false);
        }
        Host host = Host.launch();
        // Undoes a configure left by an earlier test before the event opens.
        restoreConfig();
        host.step("meglink://events/devcon30/home_screen/collection");
        // Logs out whatever the stored state is, since the app's files may still hold an earlier
        // test's login.
        NetworkingLogoutUtils.logoutUser(host.activity());
        host.settle();
        return host;
    }

    /** The app's configuration with one value changed, read again as after a configuration update. */
    static void configure(String key, String value) throws Exception {
        Path config = configFile();
        String json = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // Only the first configure saves the text, so after several changes restoreConfig still
        // returns to the file as it was before any of them.
        if (originalConfig == null) {
            originalConfig = json;
        }
        // Replaces the first "key": "VALUE" whose value is capitals and underscores only; e.g. for
        // key MODE, "MODE": "OLD_ONE" becomes "MODE": "NEW". A key that is missing, or has a value
        // of another shape, leaves the file as it was.
        Files.write(config, json.replaceFirst("\"" + key + "\":\\s*\"[A-Z_]*\"", "\"" + key + "\": \"" + value + "\"").getBytes(StandardCharsets.UTF_8));
        // The file is read again here, so the new value takes effect without restarting the app.
        EventsManager.getInstance().loadDynamicAppConfiguration();
    }

    private static String originalConfig;

    private static Path configFile() {
        return new java.io.File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json").toPath();
    }

    /** The configuration as bundled again: the app's files outlive a test in this JVM. */
    static void restoreConfig() throws Exception {
        if (originalConfig != null) {
            Files.write(configFile(), originalConfig.getBytes(StandardCharsets.UTF_8));
            // Cleared so the next configure saves the file anew and a second restore does nothing.
            originalConfig = null;
            EventsManager.getInstance().loadDynamicAppConfiguration();
        }
    }

    /** Logs in on the login screen (the step after sign-up) with the redirect link, as "Log in here" leads there. */
    static Host loggedIn(String emailOrUsername, String password, String redirect) throws Exception {
        Host host = openEvent();
        // Both flags are set so the redirect lands on the login screen instead of the steps before
        // it.
        NetworkingManager.getInstance(host.activity()).setAccessCodeAuthenticationSuccessful(true);
        NetworkingManager.getInstance(host.activity()).setAttendeeSignedUpSuccessfully(true);
        host.step(redirect);
        type(host, R.id.edtTxtEmailOrUsername, emailOrUsername);
        type(host, R.id.edtTxtPassword, password);
        view(host, R.id.btnLoginWithEmailAndPassword).performClick();
        // Both conditions must hold, so the test goes on only once an attendee is set and another
        // screen has replaced the login screen on top.
        await(host, () -> EventsManager.getInstance().getLoggedAttendee() != null && !(screen(host) instanceof com.meldavo.nativenetworking.login.LoginFragment));
        return host;
    }

    static BaseFragment screen(Host host) {
        return FragmentUtils.getLastFragmentFromStack((android.support.v4.app.FragmentActivity) host.activity());
    }

    static View view(Host host, int id) {
        return host.activity().getWindow().getDecorView().findViewById(id);
    }

    static void type(Host host, int id, String text) {
        ((EditText) view(host, id)).setText(text);
    }

    /** Clicks the visible view showing the text (or the view around it). */
    static void click(Host host, String text) {
        View view = find(host.activity().getWindow().getDecorView(), text);
        assertTrue("no view shows " + text + " in\n" + host.texts(), view != null);
        // Climbs to the nearest clickable ancestor. If none is clickable, the loop stops at the
        // root view and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle();
    }

    static View find(View view, String text) {
        // A view that is not VISIBLE (invisible or gone) hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // An exact, case-sensitive match of the whole text; the first match in depth-first order
        // wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void await(Host host, BooleanSupplier condition) {
        // The condition is checked before each settle, so one that already holds costs no settle.
        // After 40 settles the assertion fails, listing the screen's texts.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue("not reached; screen shows\n" + host.texts(), condition.getAsBoolean());
    }

    /** A call to the attendee API stand-in as another client makes it; the answer's JSON (or null). */
    static JSONObject call(String method, String path, String body, String token) throws Exception {
        String answer = http(method, API + path, body, token);
        // Only an answer starting with { is parsed. A JSON array or an empty body gives null, so
        // list answers go through http directly.
        return answer.startsWith("{") ? new JSONObject(answer) : null;
    }

    static String http(String method, String url, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("X-Session-Token", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status codes of 400 and above are read from the error stream, so an error's JSON body
        // reaches the caller instead of getInputStream throwing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // getErrorStream can return null when there is no body; the answer is then the empty
        // string.
        if (in != null) {
            in.transferTo(data);
        }
        return data.toString("UTF-8");
    }

    static String login(String email, String password) throws Exception {
        // Logs in over the API rather than the screen and returns the session token to pass to
        // call or http.
        return call("POST", "auth/login", new JSONObject().put("email", email).put("password", password).toString(), null).getString("session_token");
    }

    /** The body of the newest mail to the address in the stand-in's outbox. */
    static String lastMail(String to, String subject) throws Exception {
        JSONArray outbox = new JSONArray(http("GET", "http://127.0.0.1:8766/outbox", null, null));
        String body = null;
        // Scans the whole outbox and keeps the last match in its order; the result is null when
        // nothing matches.
        for (int i = 0; i < outbox.length(); i++) {
            JSONObject mail = outbox.getJSONObject(i);
            if (mail.getString("to").equals(to) && mail.getString("subject").equals(subject)) {
                body = mail.getString("body");
            }
        }
        return body;
    }
}
