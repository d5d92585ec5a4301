package com.meldavo.nativenetworking;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.communication.AttendeeDetailsUpdateTask;
import com.meldavo.nativenetworking.communication.MeRequest;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.EmailAuthenticationFragment;
import com.meldavo.nativenetworking.login.OptInFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.widget.MegProcessDialog;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;

import org.json.JSONObject;

/**
 * Base for networking screens. It shows the offline banner and maps server errors to logout and
 * redirect flows.
 */
public abstract class NetworkingBaseFragment extends BaseFragment {

    View layoutNotConnected;
    MegProcessDialog sendAttendeeDetailsProgress;

    AttendeeDetailsUpdateTask attendeeDetailsUpdateTask;

    // region Initialization

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        boolean isOnline = (currentNetworkState == NetworkStateManager.NetworkState.Online);

        // The banner layout is optional, but when it exists, txt_not_connected is assumed to exist
        // inside it.
        layoutNotConnected = view.findViewById(R.id.layout_not_connected);
        if (layoutNotConnected != null) {
            layoutNotConnected.setVisibility(isOnline ? View.GONE : View.VISIBLE);
            TextView txtVwNotConnected = (TextView)view.findViewById(R.id.txt_not_connected);
            txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
        }

        // Not cancelable, so the user cannot dismiss the dialog while a profile update runs. It is
        // closed through dismissAttendeeDetailsUpdateProgressDialog.
        sendAttendeeDetailsProgress = new MegProcessDialog(getActivity());
        sendAttendeeDetailsProgress.setLoadingDialogCancelable(false);
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        // A missing session token here logs the user out and navigates away, possibly while the
        // menu is still being built.
        super.onCreateOptionsMenu(menu, inflater);
        // Check if session token exists in offline mode so that the user is logged out if the session token is lost

        checkSessionTokenExists();
    }
    // endregion

    // region Update UI according to network changes

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        // getView is null once the view is destroyed, so late network callbacks change nothing.
        if (getView() != null) {
            View view = getView().findViewById(R.id.layout_not_connected);
            if (view != null) {
                view.setVisibility(currentStateOnline ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
        // Broadcasts after every successful response, not only when the state changed.
        super.onResponse(request, responseObject, response);
        // Update the UI according to the new network state (the one in the response)
        sendNetworkingStatusChangedBroadcast();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);

        // A networkResponse means the server answered with a status code. If unpacking throws, the
        // error is only printed and no broadcast is sent.
        if (error.networkResponse != null) {
            // Server error
            try {
                NetworkResponse networkResponse = Request.unpackData(error.networkResponse);
                handleNetworkResponseError(networkResponse, error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Other type of error (i.e. not logged in so there's no session token)
            if ((error.getMessage() != null) && (error.getMessage().contains("No authentication challenges found"))) {
                // Thrown by Volley when there's no session token
                // In this case, log the user out and open the MEG Login Fragment
                sessionTokenInvalid();
            } else {
                // Other failures, such as no connection, log out only when the stored token is
                // missing.
                checkSessionTokenExists();
            }
        }
    }

    public void requestMe(boolean triggeredByEditProfile) {
        MeRequest request = MeRequest.newRequest(getActivity(), triggeredByEditProfile, this, this);
        // Without a queue, the request is dropped without notice.
        if (getVolleyNetworkQueue() != null) {
            getVolleyNetworkQueue().sendJSONRequest(request);
        }
    }

    /**
     * The server "code" is preferred, and the message text is the fallback. If the body fails to
     * parse, code stays null and only the message is matched. optString gives "" when "code" is
     * absent, which matches none of the codes.
     */
    private void handleNetworkResponseError(NetworkResponse networkResponse, VolleyError error) {
        // Get error string from the response processed data
        String errorString;
        String code = null;

        try {
            // Decodes with the platform default charset.
            errorString = new String(networkResponse.processedData);
            JSONObject responseObject = JSONObjectInstrumentation.init(errorString);
            if (responseObject != null) {
                code = responseObject.optString("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For 403, the first matching branch wins. Any 403 that matches nothing falls through to a
        // complete logout.
        if (networkResponse.statusCode == 403) {
            if (((code != null) && "email_not_verified".equals(code)) ||
                    ((error.getMessage() != null) && (error.getMessage().contains("Email Not Verified")))) {
                // Email Not Verified
                attendeeEmailNotVerified();
            } else if (((code != null) && "email_verification_expired".equals(code)) ||
                    ((error.getMessage() != null) && (error.getMessage().contains("Email Verification Link Expired")))) {
                // Attendee email verification expired
                attendeeEmailAuthenticationExpired();
            } else if (((code != null) && "attendee_opted_out".equals(code)) ||
                    ((error.getMessage() != null) && (error.getMessage().contains("Attendee has opted out of networking")))) {
                // Opted out
                attendeeOptedOut();
            }
            else if (((code != null) && "no_networking_access".equals(code)) ||
                    ((error.getMessage() != null) && (error.getMessage().contains("No access to closed networking.")))) {
                // No Networking Access
                attendeeHasNoNetworkingAccess();
            }
            else {
                // Individual Settlement Error or User Not Activated
                attendeeNotActivated();
            }
        } else if (networkResponse.statusCode == 401) {
            // User session token expired - Login screen
            sessionTokenInvalid();
        }

        // Update the UI according to the new network state (the one in the response)
        sendNetworkingStatusChangedBroadcast();
    }

    /**
     * A null or empty token counts as logged out. As a side effect, this logs out and redirects,
     * so calling it is not a pure check.
     */
    public boolean checkSessionTokenExists() {
        String sessionToken = NetworkingManager.getInstance(getActivity()).getSessionToken();
        boolean attendeeLoggedIn = (!TextUtils.isEmpty(sessionToken));

        if (!attendeeLoggedIn) {
            // User was probably logged out while we were in offline mode without knowing about it
            sessionTokenInvalid();
        }

        return attendeeLoggedIn;
    }
    // endregion

    // region Send attendee details to the server (update profile task)

    @SuppressWarnings("deprecation")
    public void sendAttendeeDetailsUpdateToServer(Attendee modifiedAttendee, File profileImageFile, boolean
            attendeeDetailImageModified, boolean updateOptOutStatus) {
        boolean sendDetails = true;
        // A task that is pending or running makes this call a no-op, and no dialog is shown.
        if (attendeeDetailsUpdateTask != null) {
            // Only start a new task once the previous one has finished
            sendDetails = attendeeDetailsUpdateTask.getStatus() == AsyncTask.Status.FINISHED;
        }

        if (sendDetails) {
            // The dialog is shown before execute so it is visible for the whole task.
            sendAttendeeDetailsProgress.showLoadingDialog();

            attendeeDetailsUpdateTask = new AttendeeDetailsUpdateTask(getActivity(), modifiedAttendee, profileImageFile, attendeeDetailImageModified,
                    updateOptOutStatus);
            attendeeDetailsUpdateTask.execute();
        }
    }

    public void dismissAttendeeDetailsUpdateProgressDialog() {
        // Does nothing when the dialog is absent or already hidden.
        if ((sendAttendeeDetailsProgress != null) && (sendAttendeeDetailsProgress.isLoadingDialogShowing())) {
            sendAttendeeDetailsProgress.dismissLoadingDialog();
        }
    }
    // endregion

    // region Helper methods

    private void sendNetworkingStatusChangedBroadcast() {
        Intent intent = new Intent("BROADCAST_NETWORKING_STATUS_CHANGED");
        // Skipped when the fragment is detached, so the broadcast is lost.
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Uses a normal logout. Without app-level login, it opens the login screen, falling back to
     * the attendee collection when no redirect meglink is set.
     */
    private void sessionTokenInvalid() {
        // User session token expired - Login screen
        FragmentActivity activity = getActivity();

        // Log the user out
        NetworkingLogoutUtils.logoutUser(activity);

        if(EventsManager.getInstance().isAppLevelLoginEnabled()) {
            // Restart the application if app level login is enabled
            MultiEventsApplication.getInstance().restartApplication(activity);

        } else {
            String redirectMeglink = TextUtils.isEmpty(getRedirectMeglink()) ? "meglink://attendees/collection" :
                    getRedirectMeglink();

            // Open MEG Login Screen
            FragmentUtils.openLoginScreen(activity, redirectMeglink);
        }
    }

    /**
     * Unlike the other handlers, this logs out completely and always redirects to the attendee
     * collection, ignoring getRedirectMeglink.
     */
    private void attendeeNotActivated() {
        // User not activated or attendee does not have event access
        FragmentActivity activity = getActivity();

        // Log the user out completely
        NetworkingLogoutUtils.logoutUserCompletely(activity);

        if(EventsManager.getInstance().isAppLevelLoginEnabled()) {
            // Restart the application if app level login is enabled
            MultiEventsApplication.getInstance().restartApplication(activity);

        } else {
            // Open Access Code Screen
            FragmentUtils.openAccessCodeScreen(activity, "meglink://attendees/collection", false);
        }
    }

    /**
     * Logs out and then sends the user to the access code screen, not the login screen.
     */
    private void attendeeEmailAuthenticationExpired() {
        // User email verification expired
        FragmentActivity activity = getActivity();

        // Log the user out
        NetworkingLogoutUtils.logoutUser(activity);

        if(EventsManager.getInstance().isAppLevelLoginEnabled()) {
            // Restart the application if app level login is enabled
            MultiEventsApplication.getInstance().restartApplication(activity);

        } else {

            String redirectMeglink = TextUtils.isEmpty(getRedirectMeglink()) ? "meglink://attendees/collection" :
                    getRedirectMeglink();

            // Open Access Code Screen
            FragmentUtils.openAccessCodeScreen(activity, redirectMeglink, false);
        }
    }

    /**
     * The flag is always cleared, but the redirect happens only from networking screens, and never
     * from the email authentication screen itself.
     */
    private void attendeeEmailNotVerified() {
        // User Email Not Verified - Redirect user to the email authentication screen

        // Mark the email as not authenticated
        NetworkingManager.getInstance(getActivity()).setAttendeeEmailAuthenticatedSuccessfully(false);

        // Get the current opened fragment
        BaseFragment currentFragment = FragmentUtils.getLastFragmentFromStack(getActivity());
        boolean isNetworkingFragment = FragmentUtils.isNetworkingFragment(currentFragment);
        boolean isEmailAuthenticationFragment = currentFragment instanceof EmailAuthenticationFragment;

        // If the user is currently on any networking fragment except the email authentication one, display the Email Authentication Fragment
        if ((isNetworkingFragment) && (!isEmailAuthenticationFragment)) {
            // Open Email Authentication Fragment
            FragmentUtils.openEmailAuthenticationScreen(getActivity(), "meglink://networking/my_profile");
        }
    }

    /**
     * The opt-out flag is always stored. The screen opens only from networking screens other than
     * OptInFragment, and only when displayOptOutScreen allows it.
     */
    private void attendeeOptedOut() {
        // Attendee has opted out of networking, so the stored opt-out status is updated

        // Mark the logged attendee as opted out
        NetworkingManager.getInstance(getActivity()).setLoggedAttendeeOptedOut(true);

        // Get the current opened fragment
        BaseFragment currentFragment = FragmentUtils.getLastFragmentFromStack(getActivity());
        boolean isNetworkingFragment = FragmentUtils.isNetworkingFragment(currentFragment);
        boolean isOptOutFragment = currentFragment instanceof OptInFragment;

        // If the user is currently on any networking fragment except the opt out / opt in fragment, display the Opt Out Fragment
        if ((isNetworkingFragment) && (!isOptOutFragment)) {
            if (NetworkingManager.getInstance(getActivity()).displayOptOutScreen(getRedirectMeglink())) {
                // Open Opt Out Fragment
                FragmentUtils.openOptOutScreen(getActivity(), getRedirectMeglink());
            }
        }
    }

    /**
     * The access code flag is always cleared. The access code screen opens with true instead of
     * false, and never on top of itself.
     */
    private void attendeeHasNoNetworkingAccess() {
        // User has no access to this event because the networking portal is closed - Access Code screen

        // Mark the access code authentication as not successful
        NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(false);

        // Get the current opened fragment
        BaseFragment currentFragment = FragmentUtils.getLastFragmentFromStack(getActivity());
        boolean isNetworkingFragment = FragmentUtils.isNetworkingFragment(currentFragment);
        boolean isAccessCodeFragment = currentFragment instanceof AccessCodeAuthenticationFragment;

        // If the user is currently on any networking fragment except the access code authentication fragment...
        if ((isNetworkingFragment) && (!isAccessCodeFragment)) {
            String redirectMeglink = TextUtils.isEmpty(getRedirectMeglink()) ? "meglink://attendees/collection" :
                    getRedirectMeglink();

            // Open Access Code Screen
            FragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink, true);
        }
    }
    // endregion
}
