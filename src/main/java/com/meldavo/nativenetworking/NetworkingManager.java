/*
 * Keeps the networking sign-in state for one app process and starts the background tasks that talk
 * to the networking server. It has three jobs. It launches access-code, password,
 * device-registration and meeting-availability tasks through AsyncTaskInstrumentation. It keeps
 * success flags, the session token and OAuth bookkeeping in the app's shared preferences. It
 * drives the XING and LinkedIn sign-in round trip. That round trip needs a set order on one
 * instance: a login call first builds an OAuth service, stores it in a field and opens the
 * provider's page. The later signUpOrLoginWith call then hands that same field to the task that
 * finishes sign-up or login.
 */
package com.meldavo.nativenetworking;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.github.scribejava.apis.LinkedInApi20;
import com.github.scribejava.apis.XingApi;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.availability.FetchLoggedAttendeeMeetingsAvailabilityFromServerTask;
import com.meldavo.nativenetworking.communication.AccessCodeAuthorizationTask;
import com.meldavo.nativenetworking.communication.LinkedinSingupAndLoginTask;
import com.meldavo.nativenetworking.communication.NetworkingDeviceTask;
import com.meldavo.nativenetworking.communication.OpenLinkedinLoginPageTask;
import com.meldavo.nativenetworking.communication.OpenXingLoginPageTask;
import com.meldavo.nativenetworking.communication.RequestAccessCodeTask;
import com.meldavo.nativenetworking.communication.RequestPasswordTask;
import com.meldavo.nativenetworking.communication.XingSignUpOrLoginTask;
import com.meldavo.nativenetworking.database.Attendee;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.security.SecureRandom;
import java.util.Hashtable;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Single shared instance. Per-login OAuth services live in package-private fields, and everything
 * else lives in shared preferences, so flags and tokens outlast the process while the services do
 * not.
 */
public class NetworkingManager {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static NetworkingManager instance = null;
    /**
     * The Context from the first getInstance call. Preference reads that take no Context argument,
     * and every task launched without one, use it.
     */
    private Context context;

    /**
     * Shared-preference keys. Each flag defaults to false and each string defaults to null when
     * its key was never written.
     */
    private static final String SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN = "SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN";
    private static final String SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET = "SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET";
    private static final String SHARED_PREFERENCE_KEY_XING_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS";
    private static final String SHARED_PREFERENCE_KEY_LINKEDIN_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
    private static final String SHARED_PREFERENCE_KEY_SESSION_TOKEN = "SHARED_PREFERENCE_KEY_SESSION_TOKEN";
    private static final String SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL = "SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL";
    private static final String SHARED_PREFERENCE_SIGNUP_SUCCESSFUL = "SHARED_PREFERENCE_SIGNUP_SUCCESSFUL";
    private static final String SHARED_PREFERENCE_LOGIN_SUCCESSFUL = "SHARED_PREFERENCE_LOGIN_SUCCESSFUL";
    private static final String SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL = "SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL";
    private static final String SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL = "SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL";
    private static final String SHARED_PREFERENCE_USER_EMAIL_FOR_AUTHENTICATION = "SHARED_PREFERENCE_USER_EMAIL_FOR_AUTHENTICATION";
    private static final String SHARED_PREFERENCE_LINKEDIN_STATE = "SHARED_PREFERENCE_LINKEDIN_STATE";


    public enum NetworkingRegistrationType {
        REGISTRATION_CLOSED,
        REGISTRATION_OPEN;
    }

    /**
     * The lower-cased name of the value passed to the login flow is sent as the redirectScreen
     * query parameter. For example, OPEN_SIGNUP is sent as "open_signup".
     */
    public enum NetworkingAuthenticationType {
        GLOBIT_LOGIN,
        LOGIN,
        OPEN_SIGNUP,
        CLOSED_SIGNUP
    }

    /**
     * Each is* helper calls equals on its argument, so passing null throws NullPointerException
     * instead of returning false.
     */
    public static boolean isClosedSignUpAuthenticationType(NetworkingAuthenticationType authenticationType) {
        return authenticationType.equals(NetworkingAuthenticationType.CLOSED_SIGNUP);
    }

    public static boolean isOpenSignUpAuthenticationType(NetworkingAuthenticationType authenticationType) {
        return authenticationType.equals(NetworkingAuthenticationType.OPEN_SIGNUP);
    }

    public static boolean isLoginAuthenticationType(NetworkingAuthenticationType authenticationType) {
        return authenticationType.equals(NetworkingAuthenticationType.LOGIN);
    }

    public static boolean isGlobitLoginAuthenticationType(NetworkingAuthenticationType authenticationType) {
        return authenticationType.equals(NetworkingAuthenticationType.GLOBIT_LOGIN);
    }

    /**
     * The lower-cased name goes out as the service query parameter ("linkedin" or "xing") and
     * picks which provider the login flow uses.
     */
    public enum NetworkingAuthenticationService {
        LINKEDIN,
        XING;
    }


    private NetworkingManager(Context context) {
        this.context = context;
    }

    /**
     * Any Context passed after the first call is ignored. The instance keeps the one it was
     * created with.
     */
    public static NetworkingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkingManager.class) {
                if (instance == null) {
                    instance = new NetworkingManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Each perform/register method only builds a task and starts it. It returns at once, and the
     * task itself handles the outcome.
     */
    public void performAccessCodeAuthorization(String accessCode, boolean closedNetworking) {
        AccessCodeAuthorizationTask accessCodeAuthorizationTask = new AccessCodeAuthorizationTask(context, accessCode, closedNetworking);
        AsyncTaskInstrumentation.execute(accessCodeAuthorizationTask);
    }

    public void performRequestAccessCodeTask(String emailAddress) {
        RequestAccessCodeTask requestAccessCodeTask = new RequestAccessCodeTask(context, emailAddress);
        AsyncTaskInstrumentation.execute(requestAccessCodeTask);
    }

    public void performRequestPasswordTask(String emailAddress) {
        RequestPasswordTask requestPasswordTask = new RequestPasswordTask(context, emailAddress);
        AsyncTaskInstrumentation.execute(requestPasswordTask);
    }

    /**
     * Register and unregister run the same task class and differ only in the ACTION value.
     */
    public void registerDeviceToNetworking() {
        NetworkingDeviceTask networkingDeviceTask = new NetworkingDeviceTask(context, NetworkingDeviceTask.ACTION.REGISTER);
        AsyncTaskInstrumentation.execute(networkingDeviceTask);
    }

    public void unregisterDeviceFromNetworking() {
        NetworkingDeviceTask networkingDeviceTask = new NetworkingDeviceTask(context, NetworkingDeviceTask.ACTION.UNREGISTER);
        AsyncTaskInstrumentation.execute(networkingDeviceTask);
    }

    /**
     * The explicit context parameter shadows the field. It is used for the application scheme and
     * is passed on to the login task, which is then started.
     */
    public void loginToSocialNetworkAndReturnToApplication(Context context, NetworkingAuthenticationService networkingAuthenticationService, NetworkingAuthenticationType appScreenType, String meglink) {
        // Stays null when no event is current.
        String eventIdentifier = null;
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            eventIdentifier = event.getIdentifier();
        }

        // A callBackUrl left null means the configured callback is missing, and then nothing
        // happens at all.
        String callBackUrl = null;
        if (networkingAuthenticationService.equals(NetworkingAuthenticationService.XING)) {
            callBackUrl = EventsManager.getInstance().getNetworkingXingCallBackUrl();
        } else if (networkingAuthenticationService.equals(NetworkingAuthenticationService.LINKEDIN)) {
            callBackUrl = EventsManager.getInstance().getNetworkingLinkedinCallBackUrl();
        }

        if (callBackUrl != null) {
            String callBackScheme = callBackUrl.substring(0, callBackUrl.indexOf("/") - 1);
            // An empty prefix, as in ":/host", falls back to https.
            if (TextUtils.isEmpty(callBackScheme)) {
                callBackScheme = "https";
            }
            String callBackAuthority = callBackUrl.substring(callBackUrl.indexOf("/") + 2, callBackUrl.length());

            // appendQueryParameter encodes the meglink once, as the callback's reader decodes it
            // once. An empty meglink is passed on as null.
            meglink = TextUtils.isEmpty(meglink) ? null : meglink;
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(callBackScheme).encodedAuthority(callBackAuthority)
                    .appendQueryParameter("scheme", ApplicationManager.getInstance(context).getApplicationScheme())
                    .appendQueryParameter("eventIdentifier", eventIdentifier)
                    .appendQueryParameter("redirectScreen", appScreenType.name().toLowerCase())
                    .appendQueryParameter("redirectMeglink", meglink)
                    .appendQueryParameter("service", networkingAuthenticationService.name().toLowerCase());

            callBackUrl = uriBuilder.build().toString();

            // Each branch rebuilds that provider's OAuth service field with this callback. Then it
            // opens the login page.
            if (networkingAuthenticationService.equals(NetworkingAuthenticationService.XING)) {
                loginToXingServer(context, callBackUrl);
            } else if (networkingAuthenticationService.equals(NetworkingAuthenticationService.LINKEDIN)) {
                loginToLinkedinServer(context, callBackUrl);
            }
        }
    }

    /**
     * Ends an XING round trip begun by loginToSocialNetworkAndReturnToApplication. It uses the
     * xingOAuthService built there, so if no login call came first on this instance, that field is
     * null.
     */
    public void signUpOrLoginWithXing(Context context, Hashtable<String, String> uriQueryParameters, NetworkingAuthenticationType appScreenType) {
        // getInstance returns this same singleton. The in-progress flag is cleared even when the
        // redirect carried no parameters.
        getInstance(context).setXingAuthorizationInProgress(context, false);

        if (uriQueryParameters != null) {
            // The verifier from the redirect and the request token read back from preferences are
            // both needed to trade for an access token.
            String authorizationCode = uriQueryParameters.get("oauth_verifier");
            Token xingRequestToken = recreateXingRequestTokenFromSharedPreferences();
            XingSignUpOrLoginTask xingSignUpOrLoginTask = new XingSignUpOrLoginTask(context, xingOAuthService, xingRequestToken, authorizationCode, appScreenType);
            AsyncTaskInstrumentation.execute(xingSignUpOrLoginTask);
        }
    }

    /**
     * Ends a LinkedIn round trip. Like the XING case, it depends on linkedinOAuthService from the
     * earlier login call and always clears the in-progress flag first.
     */
    public void signUpOrLoginWithLinkedin(Context context, Hashtable<String, String> uriQueryParameters, NetworkingAuthenticationType appScreenType) {
        getInstance(context).setLinkedinAuthorizationInProgress(context, false);

        if (uriQueryParameters != null) {
            // The code is read from the authorizationCode parameter. If it is absent, null goes to
            // the task.
            String authorizationCode = uriQueryParameters.get("authorizationCode");
            LinkedinSingupAndLoginTask linkedinSingupOrLoginTask = new LinkedinSingupAndLoginTask(context, linkedinOAuthService, authorizationCode, appScreenType);
            AsyncTaskInstrumentation.execute(linkedinSingupOrLoginTask);
        }
    }

    /**
     * Each flag getter/setter pair maps to one preference key. commit writes synchronously, so the
     * value is on disk when the setter returns.
     */
    public boolean isAccessCodeAuthenticationSuccessful() {
        return ApplicationManager.getAppSharedPreferences(context).getBoolean(SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL, false);
    }

    public void setAccessCodeAuthenticationSuccessful(boolean isSuccessful) {
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean(SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL, isSuccessful).commit();
    }

    public boolean isAttendeeSignedUpSuccessfully() {
        return ApplicationManager.getAppSharedPreferences(context).getBoolean(SHARED_PREFERENCE_SIGNUP_SUCCESSFUL, false);
    }

    public void setAttendeeSignedUpSuccessfully(boolean isSuccessful) {
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean(SHARED_PREFERENCE_SIGNUP_SUCCESSFUL, isSuccessful).commit();
    }

    public boolean isAttendeeLoggedInSuccessfully() {
        return ApplicationManager.getAppSharedPreferences(context).getBoolean(SHARED_PREFERENCE_LOGIN_SUCCESSFUL, false);
    }

    public void setAttendeeLoggedInSuccessfully(boolean isSuccessful) {
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean(SHARED_PREFERENCE_LOGIN_SUCCESSFUL, isSuccessful).commit();
    }

    public boolean isAttendeeEmailAuthenticatedSuccessfully() {
        return ApplicationManager.getAppSharedPreferences(context).getBoolean(SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL, false);
    }

    public void setAttendeeEmailAuthenticatedSuccessfully(boolean isSuccessful) {
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean(SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL, isSuccessful).commit();
    }

    public boolean isLoggedAttendeeOptedOut() {
        return ApplicationManager.getAppSharedPreferences(context).getBoolean(SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL, false);
    }

    public void setLoggedAttendeeOptedOut(boolean isOptedOut) {
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean(SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL, isOptedOut).commit();
    }

    public String getLoggedAttendeeAuthenticationEmail() {
        return ApplicationManager.getAppSharedPreferences(context).getString(SHARED_PREFERENCE_USER_EMAIL_FOR_AUTHENTICATION, null);
    }

    public void setLoggedAttendeeAuthenticationEmail(String email) {
        ApplicationManager.getAppSharedPreferences(context).edit().putString(SHARED_PREFERENCE_USER_EMAIL_FOR_AUTHENTICATION, email).commit();
    }

    /**
     * Needs a stored session token and the sign-up, email and login flags. The access-code flag
     * plays no part here.
     */
    public boolean attendeeIsLogged() {
        return getSessionToken() != null && isAttendeeSignedUpSuccessfully() && isAttendeeEmailAuthenticatedSuccessfully() && isAttendeeLoggedInSuccessfully();
    }

    /**
     * Sets the access-code, sign-up and email flags together. It does not touch the login flag or
     * the session token, so attendeeIsLogged also needs those set.
     */
    public void setAttendeeFullyAuthenticatedSuccessful(boolean attendeeIsAuthenticated) {
        setAccessCodeAuthenticationSuccessful(attendeeIsAuthenticated);
        setAttendeeSignedUpSuccessfully(attendeeIsAuthenticated);
        setAttendeeEmailAuthenticatedSuccessfully(attendeeIsAuthenticated);
    }

    /**
     * Matches by UUID against the event's logged attendee. Returns false for a null argument or
     * when no attendee is logged in.
     */
    public boolean isLoggedAttendee(Attendee attendee) {
        boolean isLoggedAttendee = false;
        if (attendee != null) {
            Attendee attendeeLogged = EventsManager.getInstance().getLoggedAttendee();
            if (attendeeLogged != null && attendeeLogged.getUuid().equals(attendee.getUuid())) {
                isLoggedAttendee = true;
            }
        }
        return isLoggedAttendee;
    }

    /**
     * These flags take their own Context rather than the stored one. Both sign-up handlers reset
     * them to false.
     */
    public void setXingAuthorizationInProgress(Context context, boolean xingAuthorizationInProgress) {
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean(SHARED_PREFERENCE_KEY_XING_AUTHORIZATION_IN_PROGRESS, xingAuthorizationInProgress).commit();
    }

    public void setLinkedinAuthorizationInProgress(Context context, boolean linkedinAuthorizationInProgress) {
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean(SHARED_PREFERENCE_KEY_LINKEDIN_AUTHORIZATION_IN_PROGRESS, linkedinAuthorizationInProgress).commit();
    }

    public boolean isAuthorizingWithXing(Context context) {
        return ApplicationManager.getAppSharedPreferences(context).getBoolean(SHARED_PREFERENCE_KEY_XING_AUTHORIZATION_IN_PROGRESS, false);
    }

    public boolean isAuthorizingWithLinkedin(Context context) {
        return ApplicationManager.getAppSharedPreferences(context).getBoolean(SHARED_PREFERENCE_KEY_LINKEDIN_AUTHORIZATION_IN_PROGRESS, false);
    }

    /**
     * Does nothing unless attendeeIsLogged holds, so no request goes out without a session token
     * and all three flags.
     */
    public void fetchLoggedAttendeeAvailableMeetingTimesFromServer() {
        if (attendeeIsLogged()) {
            FetchLoggedAttendeeMeetingsAvailabilityFromServerTask fetchLoggedAttendeeMeetingsAvailabilityFromServerTask = new FetchLoggedAttendeeMeetingsAvailabilityFromServerTask(context);
            AsyncTaskInstrumentation.execute(fetchLoggedAttendeeMeetingsAvailabilityFromServerTask);
        }
    }

    /**
     * Case-sensitive substring test on the meglink. Null gives false. For example "x/meetings/1"
     * matches, while "x/Meeting" does not.
     */
    public static boolean displayOptOutScreen(String meglink) {
        return (meglink != null && (meglink.contains("opt_in") || meglink.contains("attendees/collection") || meglink.contains("attendee/collection") || meglink.contains("meetings") || meglink.contains("meeting")));
    }

    //PRIVATE
    private void loginToXingServer(Context context, String callBackUrl) {
        // A fresh service is built on each login, replacing the previous one, so its callback
        // always carries the latest query parameters.
        xingOAuthService = new ServiceBuilder()
                .apiKey(EventsManager.getInstance().getXingConsumerKey())
                .apiSecret(EventsManager.getInstance().getXingConsumerSecretKey())
                .callback(callBackUrl)
                .build(XingApi.instance());

        OpenXingLoginPageTask openXingLoginPageTask = new OpenXingLoginPageTask(context, xingOAuthService);
        AsyncTaskInstrumentation.execute(openXingLoginPageTask);
    }

    /**
     * Set only by loginToXingServer and read by signUpOrLoginWithXing. Not saved across process
     * restarts.
     */
    OAuth10aService xingOAuthService;

    private void loginToLinkedinServer(Context context, String callBackUrl) {
        // The state is reused once stored, so repeated logins send the same value.
        String linkedinState = ApplicationManager.getAppSharedPreferences(context).getString(SHARED_PREFERENCE_LINKEDIN_STATE, null);
        if (TextUtils.isEmpty(linkedinState)) {
            // OAuth state guards against forged callbacks, so it comes from a secure source
            linkedinState = RandomStringUtils.random(21, 0, 0, true, true, null, new SecureRandom());
            ApplicationManager.getAppSharedPreferences(context).edit().putString(SHARED_PREFERENCE_LINKEDIN_STATE, linkedinState).commit();
        }

        // Requests only the r_basicprofile scope and sends the stored state with the authorization
        // request.
        linkedinOAuthService = new ServiceBuilder()
                .apiKey(EventsManager.getInstance().getLinkedinConsumerKey())
                .scope("r_basicprofile")
                .state(linkedinState)
                .apiSecret(EventsManager.getInstance().getLinkedinConsumerSecretKey())
                .callback(callBackUrl)
                .build(LinkedInApi20.instance());

        OpenLinkedinLoginPageTask openLinkedinLoginPageTask = new OpenLinkedinLoginPageTask(context, linkedinOAuthService);
        AsyncTaskInstrumentation.execute(openLinkedinLoginPageTask);
    }

    /**
     * Set only by loginToLinkedinServer and read by signUpOrLoginWithLinkedin.
     */
    OAuth20Service linkedinOAuthService;

    /**
     * Rebuilds the XING request token from the two stored strings. If a key was never written,
     * that part of the token is null.
     */
    private Token recreateXingRequestTokenFromSharedPreferences() {
        String requestTokenToken = ApplicationManager.getAppSharedPreferences(context).getString(SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN, null);
        String requestTokenSecret = ApplicationManager.getAppSharedPreferences(context).getString(SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET, null);

        Token requestToken = new OAuth1RequestToken(requestTokenToken, requestTokenSecret);

        return requestToken;
    }

    public String getSessionToken() {
        return ApplicationManager.getAppSharedPreferences(context).getString(SHARED_PREFERENCE_KEY_SESSION_TOKEN, null);
    }

    /**
     * Passing null stores null, so attendeeIsLogged then returns false.
     */
    public void setSessionToken(String sessionToken) {
        ApplicationManager.getAppSharedPreferences(context).edit().putString(SHARED_PREFERENCE_KEY_SESSION_TOKEN, sessionToken).commit();
    }

    /**
     * Host and key come from the current EventsManager state on each call and are not cached here.
     */
    public String getApiHost() {
        return EventsManager.getInstance().getNetworkApiHost();
    }

    public String getApiKey() {
        return EventsManager.getInstance().getNetworkApiKey();
    }
}
