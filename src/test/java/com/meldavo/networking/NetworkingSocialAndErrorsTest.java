package com.meldavo.networking;

import static com.meldavo.networking.Net.await;
import static com.meldavo.networking.Net.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.EmailAuthenticationFragment;
import com.meldavo.nativenetworking.login.SignupFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

/** Xing and LinkedIn sign-up and log-in in the app's web view with their stand-in, and what the networking screens do with the server's error codes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingSocialAndErrorsTest {

    @Test
    public void signUpWithXingAndWithLinkedinAndLogInWithXing() throws Exception {
        Host host = Net.openEvent();
        host.step("meglink://attendees/collection");
        Net.view(host, R.id.btnSignUpWithXing).performClick();
        await(host, () -> screen(host) instanceof EditProfileFragment);
        assertEquals("Xenia", EventsManager.getInstance().getLoggedAttendee().getFirstName());
        assertTrue(NetworkingManager.getInstance(host.activity()).attendeeIsLogged());

        // Logged out, she logs in with Xing and is back on the attendees list she came from.
        host.step("meglink://networking/logout");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        host.step("meglink://attendees/collection");
        Net.view(host, R.id.btn_login_here).performClick();
        host.settle();
        Net.view(host, R.id.btnLoginWithXing).performClick();
        await(host, () -> screen(host) instanceof AttendeesListFragment);
        assertEquals("Xenia", EventsManager.getInstance().getLoggedAttendee().getFirstName());

        Host other = Net.openEvent();
        other.step("meglink://attendees/collection");
        Net.view(other, R.id.btnSignUpWithLinkedin).performClick();
        await(other, () -> screen(other) instanceof EditProfileFragment);
        assertEquals("Lena", EventsManager.getInstance().getLoggedAttendee().getFirstName());
    }

    @Test
    public void networkingErrorCodes() throws Exception {
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        NetworkingManager networking = NetworkingManager.getInstance(host.activity());
        String token = networking.getSessionToken();

        // Opted out on another device: the list's requests get the server's 403 attendee_opted_out, and the opt-in
        // screen sends the opt-in (this device still holds her as opted in) and returns to the list.
        Net.call("PUT", "me", "{\"attendee\":{\"opted_out\":true}}", token);
        host.step("meglink://attendees/collection");
        await(host, () -> !optedOut(token) && screen(host) instanceof AttendeesListFragment);
        assertFalse(networking.isLoggedAttendeeOptedOut());

        // 401 from the server (a session token it doesn't know): logged out, back to the sign-up and login steps.
        networking.setSessionToken("expired-token");
        host.step("meglink://attendees/collection");
        await(host, () -> !networking.isAttendeeLoggedInSuccessfully());
        assertNull(networking.getSessionToken());
        assertTrue(screen(host) instanceof SignupFragment);

        // Signed up elsewhere, email not verified yet: the log-in works, the server's 403 email_not_verified
        // follows, and the verification screen with it (it keeps asking the server).
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        Net.call("POST", "auth/signup", new JSONObject().put("first_name", "Uma").put("last_name", "Unverified")
                .put("email", email).put("password", "uma-pass").toString(), null);
        Host uma = Net.openEvent();
        uma.step("meglink://attendees/collection");
        Net.view(uma, R.id.btn_login_here).performClick();
        uma.settle();
        Net.type(uma, R.id.edtTxtEmailOrUsername, email);
        Net.type(uma, R.id.edtTxtPassword, "uma-pass");
        Net.view(uma, R.id.btnLoginWithEmailAndPassword).performClick();
        await(uma, () -> screen(uma) instanceof EmailAuthenticationFragment);
        assertFalse(NetworkingManager.getInstance(uma.activity()).isAttendeeEmailAuthenticatedSuccessfully());
    }

    private static boolean optedOut(String token) {
        try {
            return Net.call("GET", "me", null, token).getJSONObject("attendee").getBoolean("opted_out");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
