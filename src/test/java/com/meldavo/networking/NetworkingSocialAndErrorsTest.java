package com.meldavo.networking;

import static com.meldavo.networking.Net.await;
import static com.meldavo.networking.Net.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.EmailAuthenticationFragment;
import com.meldavo.nativenetworking.login.SignupFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/** Xing and LinkedIn sign-up through their stand-in, and what the networking screens do with the server's error codes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingSocialAndErrorsTest {

    @Test
    public void signUpWithXingAndWithLinkedin() throws Exception {
        Host host = Net.openEvent();
        host.step("meglink://attendees/collection");
        Net.view(host, R.id.btnSignUpWithXing).performClick();
        host.step(browse());
        await(host, () -> screen(host) instanceof EditProfileFragment);
        assertEquals("Xenia", EventsManager.getInstance().getLoggedAttendee().getFirstName());
        assertTrue(NetworkingManager.getInstance(host.activity()).attendeeIsLogged());

        Host other = Net.openEvent();
        other.step("meglink://attendees/collection");
        Net.view(other, R.id.btnSignUpWithLinkedin).performClick();
        other.step(browse());
        await(other, () -> screen(other) instanceof EditProfileFragment);
        assertEquals("Lena", EventsManager.getInstance().getLoggedAttendee().getFirstName());
    }

    /** Plays the browser: opens the page the app started, follows the provider's and the callback's redirects, and returns the app link. */
    private static String browse() throws Exception {
        Intent view = null;
        for (int i = 0; i < 100 && view == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getData().toString();
        while (url.startsWith("http")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            assertTrue(url + " answered " + connection.getResponseCode(), location != null);
            url = location;
        }
        assertTrue(url, url.startsWith("meg-meldavo://networking?"));
        return url;
    }

    @Test
    public void networkingErrorCodes() throws Exception {
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        NetworkingManager networking = NetworkingManager.getInstance(host.activity());
        String token = networking.getSessionToken();

        // 401 from the server (a session token it doesn't know): logged out, back to the sign-up and login steps.
        networking.setSessionToken("expired-token");
        ((NetworkingBaseFragment) screen(host)).requestMe(false);
        await(host, () -> !networking.isAttendeeLoggedInSuccessfully());
        assertNull(networking.getSessionToken());
        assertTrue(screen(host) instanceof SignupFragment);

        // Opted out on another device: the opt-in screen sends the opt-in (this device still holds her as opted in)
        // and returns to the list.
        Net.call("PUT", "me", "{\"attendee\":{\"opted_out\":true}}", token);
        answer(host, token, 403, "attendee_opted_out");
        await(host, () -> screen(host) instanceof AttendeesListFragment);
        assertFalse(Net.call("GET", "me", null, token).getJSONObject("attendee").getBoolean("opted_out"));
        assertFalse(networking.isLoggedAttendeeOptedOut());

        answer(host, token, 403, "no_networking_access");
        assertTrue(screen(host) instanceof AccessCodeAuthenticationFragment);
        assertFalse(networking.isAccessCodeAuthenticationSuccessful());
        assertEquals("still logged in", token, networking.getSessionToken());

        answer(host, token, 403, "email_verification_expired");
        assertNull(networking.getSessionToken());
        assertFalse(networking.isAttendeeLoggedInSuccessfully());
        assertTrue(screen(host) instanceof SignupFragment);

        // Any other 403 (here: not activated) logs out completely. With open registration the access code step is
        // skipped, so these lead to the sign-up screen.
        answer(host, token, 403, "attendee_not_activated");
        assertNull(networking.getSessionToken());
        assertFalse(networking.isAttendeeSignedUpSuccessfully());
        assertTrue(screen(host) instanceof SignupFragment);

        // Signed up, email not verified yet: the list's own requests get the server's 403 email_not_verified, and the
        // verification screen follows (it keeps asking the server).
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String unverified = Net.call("POST", "auth/signup", new JSONObject().put("first_name", "Uma").put("last_name", "Unverified")
                .put("email", email).put("password", "uma-pass").toString(), null).getString("session_token");
        networking.setSessionToken(unverified);
        networking.setLoggedAttendeeAuthenticationEmail(email);
        networking.setAttendeeFullyAuthenticatedSuccessful(true);
        networking.setAttendeeLoggedInSuccessfully(true);
        host.step("meglink://attendees/collection");
        await(host, () -> screen(host) instanceof EmailAuthenticationFragment);
        assertFalse(networking.isAttendeeEmailAuthenticatedSuccessfully());
        assertEquals(unverified, networking.getSessionToken());
    }

    /** Back on the attendees list as the logged-in attendee, the list's next request gets the server's error. */
    private static void answer(Host host, String token, int status, String code) {
        NetworkingManager networking = NetworkingManager.getInstance(host.activity());
        networking.setSessionToken(token);
        networking.setLoggedAttendeeAuthenticationEmail("anna@example.com");
        networking.setAttendeeFullyAuthenticatedSuccessful(true);
        networking.setAttendeeLoggedInSuccessfully(true);
        networking.setLoggedAttendeeOptedOut(false);
        host.step("meglink://attendees/collection");
        assertTrue(screen(host) instanceof AttendeesListFragment);
        byte[] body = ("{\"code\":\"" + code + "\",\"message\":\"\"}").getBytes(StandardCharsets.UTF_8);
        ((NetworkingBaseFragment) screen(host)).onErrorResponse(null, new VolleyError(new NetworkResponse(status, body, new HashMap<String, String>())));
        host.settle();
    }
}
