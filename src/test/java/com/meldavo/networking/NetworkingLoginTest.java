/*
 * Drives the app's networking access code, credential resend, sign-up, email verification, opt-in
 * and login screens under Robolectric, always through the same loop: open an event with Net, step
 * to a meglink, type into fields, click, then await a fragment or a text. Each test then checks
 * the local state held by NetworkingManager and EventsManager against the server's own answers
 * fetched with Net.call. Server settings changed with Net.configure are set before the step that
 * the setting is meant to affect, and are undone after every test.
 */
package com.meldavo.networking;

import static com.meldavo.networking.Net.await;
import static com.meldavo.networking.Net.click;
import static com.meldavo.networking.Net.screen;
import static com.meldavo.networking.Net.type;
import static com.meldavo.networking.Net.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.EmailAuthenticationFragment;
import com.meldavo.nativenetworking.login.LoginFragment;
import com.meldavo.nativenetworking.login.OptInFragment;
import com.meldavo.nativenetworking.login.ResendCredentialsFragment;
import com.meldavo.nativenetworking.login.SignupFragment;
import com.meldavo.utils.FragmentUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

/** Access code, resend, sign-up with email verification, opt-in and login, against the attendee API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingLoginTest {

    /**
     * Runs after each test so a registration type or app type set with Net.configure does not
     * reach the next test's navigation.
     */
    @After
    public void restoreConfig() throws Exception {
        Net.restoreConfig();
    }

    @Test
    public void accessCodeOpensSignUpAndClosedNetworkingCodeOpensTheList() throws Exception {
        // Closed registration sends an attendee who is not logged in to the access code screen
        // first.
        Host host = Net.openEvent();
        Net.configure("registration_type", "REGISTRATION_CLOSED");
        host.step("meglink://attendees/collection");
        assertTrue(screen(host) instanceof AccessCodeAuthenticationFragment);
        type(host, R.id.edt_txt_access_code, "WRONG-1");
        view(host, R.id.btn_authenticate).performClick();
        // A wrong code keeps the user on the same screen, and await polls until the error text is
        // shown.
        await(host, () -> host.texts().contains("The access code is not valid."));

        // Eva's invitation code: the sign-up screen follows, under the code's session.
        type(host, R.id.edt_txt_access_code, "ACCESS-1005");
        view(host, R.id.btn_authenticate).performClick();
        await(host, () -> screen(host) instanceof SignupFragment);
        // A valid code sets the access code flag even though nobody is logged in yet.
        assertTrue(NetworkingManager.getInstance(host.activity()).isAccessCodeAuthenticationSuccessful());
        // The session token the code produced is accepted by the server, which still answers
        // attendee_not_activated because sign-up has not happened.
        JSONObject me = Net.call("GET", "me", null, NetworkingManager.getInstance(host.activity()).getSessionToken());
        assertEquals("403 until signed up", "attendee_not_activated", me.getString("code"));

        // Closed networking: a logged-in attendee without access gets the code screen for it.
        Host anna = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        // Clearing the flag makes the logged-in attendee need a code again, so the
        // closed-networking path can be exercised.
        NetworkingManager.getInstance(anna.activity()).setAccessCodeAuthenticationSuccessful(false);
        FragmentUtils.openAccessCodeScreen((android.support.v4.app.FragmentActivity) anna.activity(), "meglink://attendees/collection", true);
        // Lets the fragment transaction started by openAccessCodeScreen finish before the code
        // field is looked up.
        anna.settle();
        type(anna, R.id.edt_txt_access_code, "CLOSED-2030");
        view(anna, R.id.btn_authenticate).performClick();
        // After the closed-networking code, the screen is the list whose meglink was passed to
        // openAccessCodeScreen.
        await(anna, () -> screen(anna) instanceof AttendeesListFragment);
        assertTrue(NetworkingManager.getInstance(anna.activity()).isAccessCodeAuthenticationSuccessful());
    }

    @Test
    public void resendAccessCodeAndPassword() throws Exception {
        Host host = Net.openEvent();
        Net.configure("registration_type", "REGISTRATION_CLOSED");
        host.step("meglink://attendees/collection");
        // The link text on the access code screen leads to the resend screen, which returns to the
        // code screen once the request succeeds.
        click(host, "Request a new access code");
        assertTrue(screen(host) instanceof ResendCredentialsFragment);
        type(host, R.id.edtTxtEmailOrUsername, "felix@example.com");
        view(host, R.id.btnResendCredentials).performClick();
        await(host, () -> screen(host) instanceof AccessCodeAuthenticationFragment);
        // The code arrives by mail, so the test reads it from the last mail sent to the address
        // with that subject.
        assertEquals("ACCESS-1006", Net.lastMail("felix@example.com", "Your access code"));

        // A new password for a verified account, then a login with it.
        String email = "r" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String token = Net.call("POST", "auth/signup", new JSONObject().put("first_name", "Rita").put("last_name", "Resend")
                .put("email", email).put("password", "first-pass").toString(), null).getString("session_token");
        // Following the mailed verification link verifies the account outside the app, so only the
        // password flow is left to drive.
        Net.http("GET", Net.lastMail(email, "Please verify your email address"), null, null);
        Host app = Net.openEvent();
        // Setting both flags skips the access code and sign-up screens, so stepping to the list
        // shows the login screen.
        NetworkingManager.getInstance(app.activity()).setAccessCodeAuthenticationSuccessful(true);
        NetworkingManager.getInstance(app.activity()).setAttendeeSignedUpSuccessfully(true);
        app.step("meglink://attendees/collection");
        click(app, "Forgot your password?");
        type(app, R.id.edtTxtEmailOrUsername, email);
        view(app, R.id.btnResendCredentials).performClick();
        await(app, () -> screen(app) instanceof LoginFragment);
        String mailed = Net.lastMail(email, "Your new password");
        // A mailed password that differs from the one used at sign-up shows that a new password
        // was issued.
        assertTrue(mailed != null && !mailed.equals("first-pass"));
        type(app, R.id.edtTxtEmailOrUsername, email);
        type(app, R.id.edtTxtPassword, mailed);
        view(app, R.id.btnLoginWithEmailAndPassword).performClick();
        await(app, () -> screen(app) instanceof AttendeesListFragment);
        // Logging in with the mailed password loads the attendee created by the API sign-up.
        assertEquals("Rita", EventsManager.getInstance().getLoggedAttendee().getFirstName());
    }

    @Test
    public void signUpVerifyEmailAndOptIn() throws Exception {
        // Without configure, registration is open, so the list meglink leads straight to sign-up.
        // The failure message includes the screen and its texts.
        Host host = Net.openEvent();
        host.step("meglink://attendees/collection");
        assertTrue(screen(host) + "\n" + host.texts(), screen(host) instanceof SignupFragment);
        String email = "s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        type(host, R.id.edtTxtFirstName, "Sam");
        type(host, R.id.edtTxtLastName, "Signup");
        type(host, R.id.edtTxtEmailOrUsername, email);
        type(host, R.id.edtTxtPassword, "sam-secret");
        view(host, R.id.btnSignupWithEmailAndPassword).performClick();
        // After sign-up the email verification screen takes over and shows the address the mail
        // went to.
        await(host, () -> screen(host) instanceof EmailAuthenticationFragment);
        assertTrue(host.texts().contains(email));

        // The link from the mail verifies the address; the screen's polling moves on to the profile.
        Net.http("GET", Net.lastMail(email, "Please verify your email address"), null, null);
        // Nothing in the app is touched here; the verification screen's own polling notices the
        // verified address and opens the profile editor.
        await(host, () -> screen(host) instanceof EditProfileFragment);
        assertTrue(NetworkingManager.getInstance(host.activity()).attendeeIsLogged());
        assertEquals("Sam", EventsManager.getInstance().getLoggedAttendee().getFirstName());
        // Done saves the profile and moves on to the availability, the step before the list.
        ((EditText) Net.find(host.activity().getWindow().getDecorView(), "Sam")).setText("Samuel");
        ((EditProfileFragment) screen(host)).onActionItemClicked(null, new RoboMenuItem(R.id.done));
        await(host, () -> screen(host) instanceof AttendeeMeetingsAvailabilityFragment);
        assertEquals("Samuel", EventsManager.getInstance().getLoggedAttendee().getFirstName());

        // Opted out with the profile's switch, the attendees list leads through the opt-in first.
        host.step("meglink://networking/my_profile");
        // Waits for the profile screen to be built, because the switch is null until then.
        await(host, () -> view(host, R.id.swtOptInOut) != null);
        view(host, R.id.swtOptInOut).performClick();
        // Turning the switch opens a confirmation dialog, and the opt-out only happens after the
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(host, () -> NetworkingManager.getInstance(host.activity()).isLoggedAttendeeOptedOut());
        String token = NetworkingManager.getInstance(host.activity()).getSessionToken();
        // The server refuses the attendees list for an opted-out token with the code
        // attendee_opted_out.
        assertEquals("attendee_opted_out", Net.call("GET", "attendees", null, token).getString("code"));
        // The opt-out stays until the opt-in screen's button is tapped; then the list follows.
        host.step("meglink://attendees/collection");
        await(host, () -> screen(host) instanceof OptInFragment);
        // Opening the list only shows the opt-in screen; both the local flag and the server still
        // hold the opt-out.
        assertTrue(NetworkingManager.getInstance(host.activity()).isLoggedAttendeeOptedOut());
        assertTrue(Net.call("GET", "me", null, token).getJSONObject("attendee").getBoolean("opted_out"));
        // The opt-in screen's button uses the id btnEmailAuthenticationCancel.
        view(host, R.id.btnEmailAuthenticationCancel).performClick();
        await(host, () -> screen(host) instanceof AttendeesListFragment);
        assertTrue(!NetworkingManager.getInstance(host.activity()).isLoggedAttendeeOptedOut());
        // Tapping it clears opted_out on the server as well as locally.
        assertTrue(Net.call("GET", "me", null, token).getJSONObject("attendee").getBoolean("opted_out") == false);
    }

    @Test
    public void loginWithEmailAndWithUsernameInGlobitApp() throws Exception {
        // Net.loggedIn logs in by email and opens the given meglink, so the list is already on
        // screen.
        Host host = Net.loggedIn("anna@example.com", "secret1", "meglink://attendees/collection");
        assertTrue(screen(host) instanceof AttendeesListFragment);
        assertEquals(Net.uuidOf("anna@example.com"), EventsManager.getInstance().getLoggedAttendee().getUuid());
        assertTrue(NetworkingManager.getInstance(host.activity()).attendeeIsLogged());

        // A GLOBIT app logs in by username; access code and sign-up don't apply there. The menu's Login leads to the profile.
        Host globit = Net.openEvent();
        // Setting GLOBIT before the step makes the login meglink open the username login directly.
        Net.configure("app_type", "GLOBIT");
        globit.step("meglink://networking/login");
        assertTrue(screen(globit) instanceof LoginFragment);
        // With nothing typed, the login button is disabled and shows the disabled grey.
        assertEquals(0xFF9E9E9E, ((android.graphics.drawable.ColorDrawable) view(globit, R.id.btnLoginWithEmailAndPassword).getBackground().getCurrent()).getColor());
        type(globit, R.id.edtTxtEmailOrUsername, "ben");
        type(globit, R.id.edtTxtPassword, "wrong-pass");
        view(globit, R.id.btnLoginWithEmailAndPassword).performClick();
        // A wrong password shows the validation message and leaves the user on the login screen.
        await(globit, () -> view(globit, R.id.txtVwLoginWithEmailPasswordValidationMessage).getVisibility() == android.view.View.VISIBLE);
        assertTrue(screen(globit) instanceof LoginFragment);
        type(globit, R.id.edtTxtPassword, "secret2");
        view(globit, R.id.btnLoginWithEmailAndPassword).performClick();
        // In GLOBIT a successful login opens the attendee detail view for the user's own profile,
        // not the list.
        await(globit, () -> screen(globit) instanceof AttendeeDetailViewFragment);
        assertEquals(Net.uuidOf("ben@example.com"), EventsManager.getInstance().getLoggedAttendee().getUuid());
    }
}
