/*
 * Drives the networking login screen: it offers login through Xing, LinkedIn or an email/username
 * and password, and routes the user onward once the login is confirmed. onCreateView inflates the
 * layout and wires views, colors and localized texts. onResume registers the broadcast receivers,
 * shows the offline banner and resumes any social-network authorization still in progress, and
 * onPause undoes that. A button click starts one login path behind a loading dialog;
 * finished-login broadcasts either show a validation or failure message or request the user's
 * networking details, and a reply to a MeRequest triggers syncing and navigation. Text, focus and
 * network-state events keep the submit button and field errors in step with the input.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.sync.SyncFavoritesAndNotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingManager.NetworkingAuthenticationService;
import com.meldavo.nativenetworking.NetworkingManager.NetworkingAuthenticationType;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.nativenetworking.communication.MeRequest;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Acts as its own click, text-change and focus listener for several views; onClick and
 * onFocusChange tell their sources apart by view identity or id, while afterTextChanged
 * re-validates both fields whichever one changed.
 */
public class LoginFragment extends NetworkingBaseFragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener
{
    /**
     * Root view inflated in onCreateView; every findViewById in initializeGuiRelatedVariables
     * searches it, so it must be set before that method runs.
     */
    private View view;

    /**
     * Bundle key under which newInstance stores the redirect link and onCreateView reads it back.
     */
    private static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";
    /**
     * Link to open after a successful login, also handed to the signup and password-resend
     * screens; it may be null or empty, in which case handleSuccessfulLogin opens the attendees
     * list unless app-level login is enabled.
     */
    private String redirectMeglink;

    /**
     * Each social button has its own inline message view beside it; clearValidationMessages hides
     * all three message views at once.
     */
    private MegButton btnLoginWithXing;
    private MegTextView txtVwLoginWithXingValidationMessage;
    private MegButton btnLoginWithLinkedin;
    private MegTextView txtVwLoginWithLinkedinValidationMessage;
    private View orLayout;
    private MegTextView txtVwOr;
    private MegTextView txtVwLoginWithEmailPasswordLabel;
    private EditText edtTxtEmailOrUsername;
    private EditText edtTxtPassword;
    private TextInputLayout edtTxtEmailOrUsernameLayout;
    private TextInputLayout edtTxtPasswordLayout;
    private MegTextView txtVwLoginWithEmailPasswordValidationMessage;
    private MegButton btnLoginWithEmailAndPassword;
    private MegButton btnForgotPassword;
    private MegTextView txtVwDontHaveAnAccount;
    private MegButton btnSignupHere;
    /**
     * Offline banner, made visible by onResume and handledNetworkStateChange when the network
     * state is Offline.
     */
    private LinearLayout layoutNotConnected;
    private TextView txtVwNotConnected;

    /**
     * Loading dialog shown while a login or details request runs; onResponse, onErrorResponse,
     * broadcastReceiver and onPause each dismiss it only after checking that it is showing.
     */
    private MegProcessDialog megProgressDialog;

    /**
     * Puts the redirect link into the fragment's arguments; onCreateView reads getArguments()
     * without a null check, so the fragment needs arguments set the way this method sets them. A
     * null link is stored as is.
     */
    public static LoginFragment newInstance(String redirectMeglink)
    {
        //Create a bundle with arguments & pass it to the Fragment.
        Bundle args = new Bundle();
        args.putString(REDIRECT_MEGLINK, redirectMeglink);

        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(args);

        return loginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the view is not attached to container here; the fragment
        // manager attaches the returned view.
        view = View.inflate(getActivity(), R.layout.nn_login_fragment, null);

        //Get the arguments passed to the Fragment.
        redirectMeglink = getArguments().getString(REDIRECT_MEGLINK);

        // Order matters: the widgets must be looked up before setupGuiComponents and
        // setupLocalizations dereference them.
        initializeGuiRelatedVariables();
        setupGuiComponents();
        setupLocalizations();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Receivers exist only between onResume and onPause, so broadcasts sent while the screen
        // is paused are not handled by this fragment.
        registerBroadcastReceivers();

        // The title is set only when one exists and app-level login is off; with app-level login
        // the activity title is left untouched.
        if(!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled())
        {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }

        //Update the Network State
        NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        // This block only matches the banner to the current state; button enabled states are
        // changed in setupGuiComponents, afterTextChanged and handledNetworkStateChange.
        if(currentNetworkState == NetworkState.Offline)
        {
            layoutNotConnected.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutNotConnected.setVisibility(View.GONE);
        }

        //To maintain proper state of the Loading Message Dialog, read the state of process dialog from Shared Preferences.
        boolean isAuthenticating = ApplicationManager.getAppSharedPreferences(getActivity()).getBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true);

        //Resume the authorization with Xing, if it is in progress.
        if(NetworkingManager.getInstance(getActivity()).isAuthorizingWithXing(getActivity()))
        {
            // The in-progress flag defaults to true when it was never stored, and onPause and
            // broadcastReceiver write false; so after onPause dismissed a showing dialog,
            // returning here continues the flow without reopening the dialog.
            if(!megProgressDialog.isLoadingDialogShowing() && isAuthenticating)
            {
                megProgressDialog.showLoadingDialog();
            }

            // Continues the Xing flow as a LOGIN rather than a sign-up, passing the link
            // parameters from getMegLinkParameters().
            NetworkingManager.getInstance(getActivity()).signUpOrLoginWithXing(getActivity(), getMegLinkParameters(), NetworkingAuthenticationType.LOGIN);
        }

        //Resume the authorization with Linkedin, if it is in progress.
        if(NetworkingManager.getInstance(getActivity()).isAuthorizingWithLinkedin(getActivity()))
        {
            // Same dialog rule as for Xing; the two checks are independent, so if both services
            // report an authorization in progress, both flows are resumed in turn.
            if(!megProgressDialog.isLoadingDialogShowing() && isAuthenticating)
            {
                megProgressDialog.showLoadingDialog();
            }

            NetworkingManager.getInstance(getActivity()).signUpOrLoginWithLinkedin(getActivity(), getMegLinkParameters(), NetworkingAuthenticationType.LOGIN);
        }
    }

    @Override
    public void onPause()
    {
        //Dismiss the loading dialog before the fragment goes into the background.
        if(megProgressDialog.isLoadingDialogShowing())
        {
            //To maintain proper state of the Loading Message Dialog, save the state of process dialog in Shared Preferences.
            ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).commit();

            // The false flag committed just before tells onResume not to reopen the dialog;
            // commit() writes synchronously, so the flag is stored before the dismissal.
            megProgressDialog.dismissLoadingDialog();
        }

        unregisterBroadcastReceivers();

        // getView() is null when no view was created, so the keyboard is hidden only when a window
        // token can be obtained.
        if(getView() != null)
        {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Normally onPause has already removed the receivers; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered, and
        // unregisterBroadcastReceivers catches and logs it.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden for both fields on every click, whichever button was pressed.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(edtTxtEmailOrUsername.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(edtTxtPassword.getWindowToken(), 0);

        // Compares by identity against the stored button fields; a click from a view not matched
        // below only hides the keyboard.
        if(v == btnLoginWithXing)
        {
            megProgressDialog.showLoadingDialog();
            clearValidationMessages();
            // Per-service preference key that loginToServiceServer sets to true before handing the
            // login to NetworkingManager.
            String X_NETWORKING_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS";
            loginToServiceServer(X_NETWORKING_AUTHORIZATION_IN_PROGRESS, NetworkingManager.NetworkingAuthenticationService.XING);
        }
        else if(v == btnLoginWithLinkedin)
        {
            megProgressDialog.showLoadingDialog();
            clearValidationMessages();
            String X_NETWORKING_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
            loginToServiceServer(X_NETWORKING_AUTHORIZATION_IN_PROGRESS, NetworkingManager.NetworkingAuthenticationService.LINKEDIN);
        }
        else if(v == btnLoginWithEmailAndPassword)
        {
            // The dialog stays up until broadcastReceiver, onResponse, onErrorResponse or onPause
            // dismisses it.
            megProgressDialog.showLoadingDialog();
            clearValidationMessages();
            loginWithEmailAndPassword();
        }
        else if(v == btnSignupHere)
        {
            // A null or empty session token resets the access-code status before the signup screen
            // opens; with a token the status is kept.
            String sessionToken = NetworkingManager.getInstance(getActivity()).getSessionToken();
            if(TextUtils.isEmpty(sessionToken))
            {
                //Without a session token, reset the Access Code Authentication Status.
                NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(false);
            }

            //Reset NetworkingManager.setAttendeeSignedUpSuccessfully() to allow going to sign up screen instead of the list directly.
            NetworkingManager.getInstance(getActivity()).setAttendeeSignedUpSuccessfully(false);

            FragmentUtils.openSignupScreen(getActivity(), redirectMeglink);
        }
        else if(v == btnForgotPassword)
        {
            FragmentUtils.openPasswordResendScreen(getActivity(), redirectMeglink);
        }
    }

    @Override
    public void onResponse(Request request, Object response, Response networkResponse)
    {
        // The base handling runs first; this override then closes the dialog for any response and
        // acts only on MeRequest replies.
        super.onResponse(request, response, networkResponse);

        if(megProgressDialog.isLoadingDialogShowing())
        {
            megProgressDialog.dismissLoadingDialog();
        }

        if(request != null)
        {
            // A MeRequest reply is treated as the completed login; replies to other request types
            // only close the dialog.
            if(request instanceof MeRequest)
            {
                handleSuccessfulLogin();
            }
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error)
    {
        // The dialog is closed before delegating to the base fragment's error handling.
        if(megProgressDialog.isLoadingDialogShowing())
        {
            megProgressDialog.dismissLoadingDialog();
        }

        super.onErrorResponse(request, error);
    }

    @Override
    public boolean checkSessionTokenExists()
    {
        // Reports on every call that no session token exists, overriding the base fragment's check
        // for this screen.
        return false;
    }

    //------------------------------
    // LoginFragment Methods
    //------------------------------

    private void initializeGuiRelatedVariables()
    {
        // Each cast must match the widget type declared in the layout, otherwise a
        // ClassCastException is thrown here during onCreateView.
        btnLoginWithXing = (MegButton)view.findViewById(R.id.btnLoginWithXing);
        txtVwLoginWithXingValidationMessage = (MegTextView)view.findViewById(R.id.txtVwLoginWithXingValidationMessage);
        btnLoginWithLinkedin = (MegButton)view.findViewById(R.id.btnLoginWithLinkedin);
        txtVwLoginWithLinkedinValidationMessage = (MegTextView)view.findViewById(R.id.txtVwLoginWithLinkedinValidationMessage);
        orLayout = view.findViewById(R.id.nn_or_layout);
        txtVwOr = (MegTextView)view.findViewById(R.id.txtVwOr);
        txtVwLoginWithEmailPasswordLabel = (MegTextView)view.findViewById(R.id.txtVwLoginWithEmailPasswordLabel);
        // Cast to MegEditText but stored as a plain EditText, so MegEditText is an EditText
        // subtype.
        edtTxtEmailOrUsername = (MegEditText)view.findViewById(R.id.edtTxtEmailOrUsername);
        edtTxtPassword = (MegEditText)view.findViewById(R.id.edtTxtPassword);
        txtVwLoginWithEmailPasswordValidationMessage = (MegTextView)view.findViewById(R.id.txtVwLoginWithEmailPasswordValidationMessage);
        edtTxtEmailOrUsernameLayout = (TextInputLayout)view.findViewById(R.id.edtTxtEmailOrUsernameLayout);
        edtTxtPasswordLayout = (TextInputLayout)view.findViewById(R.id.edtTxtPasswordLayout);
        btnLoginWithEmailAndPassword = (MegButton)view.findViewById(R.id.btnLoginWithEmailAndPassword);
        btnForgotPassword = (MegButton)view.findViewById(R.id.btnForgotPassword);
        txtVwDontHaveAnAccount = (MegTextView)view.findViewById(R.id.txtVwDontHaveAnAccount);
        btnSignupHere = (MegButton)view.findViewById(R.id.btnSignupHere);
        layoutNotConnected = (LinearLayout)view.findViewById(R.id.layout_not_connected);
        // Looked up inside the banner layout rather than the root, so this id must exist within
        // layout_not_connected.
        txtVwNotConnected = (TextView)layoutNotConnected.findViewById(R.id.txt_not_connected);

        // Created during view creation, so onResume, onPause and the result handlers, which all
        // call it without null checks, find it set.
        megProgressDialog = new MegProcessDialog(getActivity());
        megProgressDialog.setLoadingDialogCancelable(true);
    }

    /**
     * Shows and styles widgets according to the event configuration. Example: Xing enabled,
     * LinkedIn disabled, not a Globit app: only the Xing button is made visible, the Or separator
     * is shown and the email/password label is not made visible. In a Globit app neither social
     * button nor the separator is made visible, the label is shown and forgot-password and signup
     * are hidden.
     */
    private void setupGuiComponents()
    {
        //Xing
        if(EventsManager.getInstance().isNetworkingXingEnabled() && !EventsManager.getInstance().isGlobitApp())
        {
            btnLoginWithXing.setVisibility(View.VISIBLE);
            btnLoginWithXing.setTextColor(getResources().getColor(R.color.button_text));
            btnLoginWithXing.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor((R.color.login_with_xing_button_background))));
            btnLoginWithXing.setOnClickListener(this);

            // The initial enabled state follows connectivity at creation time; later changes come
            // through handledNetworkStateChange.
            if(NetworkUtils.isInternetActivated(getActivity()))
            {
                activateLoginWithXingButton();
            }
            else
            {
                deactivateLoginWithXingButton();
            }
        }

        //Linkedin
        if(EventsManager.getInstance().isNetworkingLinkedinEnabled() && !EventsManager.getInstance().isGlobitApp())
        {
            // Same pattern as Xing: made visible, styled, given this listener and enabled by
            // connectivity only when LinkedIn is on and the app is not Globit.
            btnLoginWithLinkedin.setVisibility(View.VISIBLE);
            btnLoginWithLinkedin.setTextColor(getResources().getColor(R.color.button_text));
            btnLoginWithLinkedin.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor((R.color.login_with_linkedin_button_background))));
            btnLoginWithLinkedin.setOnClickListener(this);

            if(NetworkUtils.isInternetActivated(getActivity()))
            {
                activateLoginWithLinkedinButton();
            }
            else
            {
                deactivateLoginWithLinkedinButton();
            }
        }

        //Validation Messages
        txtVwLoginWithXingValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwLoginWithXingValidationMessage.setVisibility(View.GONE);
        txtVwLoginWithLinkedinValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwLoginWithLinkedinValidationMessage.setVisibility(View.GONE);

        //Or
        if((EventsManager.getInstance().isNetworkingXingEnabled() || EventsManager.getInstance().isNetworkingLinkedinEnabled())
        && !EventsManager.getInstance().isGlobitApp())
        {
            // Shown when at least one social login is enabled outside Globit; this method only
            // ever makes it visible, never hides it.
            orLayout.setVisibility(View.VISIBLE);
        }
        txtVwOr.setTextColor(getResources().getColor(R.color.or_text));

        //Login With Email & Password
        if(EventsManager.getInstance().isGlobitApp()
           || (!EventsManager.getInstance().isNetworkingXingEnabled() && !EventsManager.getInstance().isNetworkingLinkedinEnabled()))
        {
            // The label is made visible exactly when no social button is made visible above: in
            // Globit apps, or when neither service is enabled.
            txtVwLoginWithEmailPasswordLabel.setVisibility(View.VISIBLE);
            txtVwLoginWithEmailPasswordLabel.setTextColor(getResources().getColor(R.color.login_with_email_password_label));
        }
        //Email or Username is limited to 50 characters.
        edtTxtEmailOrUsername.setTextColor(getResources().getColor(R.color.input_field_text));
        // setFilters replaces any filters from the layout with this single 50-character cap.
        edtTxtEmailOrUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
        edtTxtEmailOrUsername.addTextChangedListener(this);
        // The email keyboard variant is used even in Globit apps, where the field holds a
        // username.
        edtTxtEmailOrUsername.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edtTxtEmailOrUsername.setOnFocusChangeListener(this);
        //Password is limited to 50 characters.
        edtTxtPassword.setTextColor(getResources().getColor(R.color.input_field_text));
        edtTxtPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(NetworkingConstants.PASSWORD_VALUE_MAX_LENGTH)});
        edtTxtPassword.addTextChangedListener(this);
        edtTxtPassword.setOnFocusChangeListener(this);
        txtVwLoginWithEmailPasswordValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.GONE);

        btnLoginWithEmailAndPassword.setTextColor(getResources().getColor(R.color.button_text));
        // Starts disabled; only afterTextChanged and handledNetworkStateChange enable it, and only
        // once the input passes validation.
        deactivateLoginWithEmailAndPasswordButton();
        btnLoginWithEmailAndPassword.setOnClickListener(this);
        btnLoginWithEmailAndPassword.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(ColorUtils.getPrimaryColor()));

        // Globit apps hide password recovery and signup, and those two buttons get no click
        // listener there.
        if(EventsManager.getInstance().isGlobitApp())
        {
            btnForgotPassword.setVisibility(View.GONE);
            txtVwDontHaveAnAccount.setVisibility(View.GONE);
            btnSignupHere.setVisibility(View.GONE);
        }
        else
        {
            btnForgotPassword.setOnClickListener(this);
            btnForgotPassword.setTextColor(ColorUtils.getPrimaryColor());
            txtVwDontHaveAnAccount.setTextColor(getResources().getColor(R.color.dont_have_an_account_text));
            btnSignupHere.setOnClickListener(this);
            btnSignupHere.setTextColor(ColorUtils.getPrimaryColor());
        }
    }

    private void setupLocalizations()
    {
        txtVwOr.setText(LocalizationManager.getString("option_separator_title"));
        btnLoginWithXing.setText(LocalizationManager.getString("button_label_login_with_xing"));
        btnLoginWithLinkedin.setText(LocalizationManager.getString("button_label_login_with_linkedin"));

        // Globit apps log in with a username, others with an email; the field and its
        // TextInputLayout get the same matching hint.
        if(EventsManager.getInstance().isGlobitApp())
        {
            edtTxtEmailOrUsername.setHint(LocalizationManager.getString("input_field_hint_username"));
            edtTxtEmailOrUsernameLayout.setHint(LocalizationManager.getString("input_field_hint_username"));
        }
        else
        {
            edtTxtEmailOrUsername.setHint(LocalizationManager.getString("input_field_hint_email"));
            edtTxtEmailOrUsernameLayout.setHint(LocalizationManager.getString("input_field_hint_email"));
        }

        txtVwLoginWithEmailPasswordLabel.setText(LocalizationManager.getString("login_screen_info_label"));
        edtTxtPasswordLayout.setHint(LocalizationManager.getString("input_field_hint_password"));
        edtTxtPassword.setHint(LocalizationManager.getString("input_field_hint_password"));
        btnLoginWithEmailAndPassword.setText(LocalizationManager.getString("button_label_submit_login"));
        btnForgotPassword.setText(LocalizationManager.getString("button_label_forgot_password"));
        txtVwDontHaveAnAccount.setText(LocalizationManager.getString("label_dont_have_account"));
        btnSignupHere.setText(LocalizationManager.getString("button_label_open_signup"));

        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
    }

    /**
     * Message for a failed check of the first field, switched to the Globit username text in
     * Globit apps; used by onFocusChange.
     */
    private String getEmailFailedValidationMessage()
    {
        String emailValidationMessage = LocalizationManager.getString("validation_message_invalid_email");

        if(EventsManager.getInstance().isGlobitApp())
        {
            emailValidationMessage = LocalizationManager.getString("validation_message_invalid_globit_username");
        }

        return emailValidationMessage;
    }

    private String getPasswordFailedValidationMessage()
    {
        String validationMessage = LocalizationManager.getString("validation_message_invalid_password");
        return validationMessage;
    }

    /**
     * Shown when an email/password or Globit login result is Invalid; the Globit credentials text
     * replaces the default in Globit apps.
     */
    private String getEmailPasswordFailedValidationMessage()
    {
        String validationMessage = LocalizationManager.getString("validation_message_invalid_credentials");

        if(EventsManager.getInstance().isGlobitApp())
        {
            validationMessage = LocalizationManager.getString("validation_message_invalid_globit_credentials");
        }

        return validationMessage;
    }

    private void displayLoginWithEmailPasswordFailedValidationMessage()
    {
        txtVwLoginWithEmailPasswordValidationMessage.setText(getEmailPasswordFailedValidationMessage());
        txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
    }

    private void displayLoginWithXingFailedValidationMessage()
    {
        String emailPasswordValidationMessage = LocalizationManager.getString("validation_message_invalid_xing_credentials");
        txtVwLoginWithXingValidationMessage.setText(emailPasswordValidationMessage);
        txtVwLoginWithXingValidationMessage.setVisibility(View.VISIBLE);
    }

    private void displayLoginWithLinkedinFailedValidationMessage()
    {
        String emailPasswordValidationMessage = LocalizationManager.getString("validation_message_invalid_linkedin_credentials");
        txtVwLoginWithLinkedinValidationMessage.setText(emailPasswordValidationMessage);
        txtVwLoginWithLinkedinValidationMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Used for every RequestFailed result, whichever login path produced it, as a long toast
     * rather than an inline message.
     */
    private void displayCommunicationFailureMessage()
    {
        String emailPasswordValidationMessage = LocalizationManager.getString("error_message_request_failed");
        Toast.makeText(getActivity(), emailPasswordValidationMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the three inline messages and switches off both field errors; called on each login
     * click and whenever afterTextChanged finds the input valid.
     */
    private void clearValidationMessages()
    {
        txtVwLoginWithXingValidationMessage.setVisibility(View.GONE);
        txtVwLoginWithLinkedinValidationMessage.setVisibility(View.GONE);
        txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.GONE);
        edtTxtEmailOrUsernameLayout.setErrorEnabled(false);
        edtTxtPasswordLayout.setErrorEnabled(false);
    }

    private void activateLoginWithEmailAndPasswordButton()
    {
        btnLoginWithEmailAndPassword.setEnabled(true);
    }

    private void deactivateLoginWithEmailAndPasswordButton()
    {
        btnLoginWithEmailAndPassword.setEnabled(false);
    }

    private void activateLoginWithXingButton()
    {
        btnLoginWithXing.setEnabled(true);
    }

    private void deactivateLoginWithXingButton()
    {
        btnLoginWithXing.setEnabled(false);
    }

    private void activateLoginWithLinkedinButton()
    {
        btnLoginWithLinkedin.setEnabled(true);
    }

    private void deactivateLoginWithLinkedinButton()
    {
        btnLoginWithLinkedin.setEnabled(false);
    }

    /**
     * Persists the in-progress flag under the given per-service key, then starts the
     * social-network login as a LOGIN carrying the redirect link; commit() writes synchronously,
     * so the flag is stored before NetworkingManager takes over.
     */
    private void loginToServiceServer(String X_NETWORKING_AUTHORIZATION_IN_PROGRESS, NetworkingAuthenticationService networkingAuthenticationService)
    {
        //Remember in Shared Preferences that the authorization is in progress.
        ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean(X_NETWORKING_AUTHORIZATION_IN_PROGRESS, true).commit();

        NetworkingAuthenticationType networkingAuthenticationType = NetworkingAuthenticationType.LOGIN;
        NetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(getActivity(), networkingAuthenticationService, networkingAuthenticationType, redirectMeglink);
    }

    /**
     * Trims both fields, so leading and trailing spaces are never sent, picks GLOBIT_LOGIN for
     * Globit apps and LOGIN otherwise, and starts the background task. Nothing here waits for the
     * task; the dialog opened by the click stays until a result handler closes it.
     */
    private void loginWithEmailAndPassword()
    {
        String email = edtTxtEmailOrUsername.getText().toString().trim();
        String password = edtTxtPassword.getText().toString().trim();

        NetworkingAuthenticationType networkingAuthenticationType = NetworkingAuthenticationType.LOGIN;
        if(EventsManager.getInstance().isGlobitApp())
        {
            networkingAuthenticationType = NetworkingAuthenticationType.GLOBIT_LOGIN;
        }

        EmailAndPasswordSignUpOrLoginTask emailAndPasswordLoginTask = new EmailAndPasswordSignUpOrLoginTask(getActivity(), null, null, email, password, networkingAuthenticationType);
        Void[] params = new Void[0];
        // An AsyncTask is started through the New Relic AsyncTaskInstrumentation helper with an
        // empty parameter array; the direct execute call runs only for a task that is not an
        // AsyncTask.
        if(!(emailAndPasswordLoginTask instanceof AsyncTask))
        {
            emailAndPasswordLoginTask.execute(params);
        }
        else
        {
            AsyncTaskInstrumentation.execute((AsyncTask) emailAndPasswordLoginTask, params);
        }
    }

    /**
     * Online: hides the banner, enables both social buttons and enables submit only if the text
     * passes the username check, the email check and the password check together. Offline: shows
     * the banner and disables all three login buttons. Any other state leaves the screen
     * unchanged.
     */
    private void handledNetworkStateChange()
    {
        NetworkState newNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        if (newNetworkState == NetworkState.Online)
        {
            layoutNotConnected.setVisibility(View.GONE);

            // Enabling does not change visibility, so buttons kept hidden by setupGuiComponents
            // stay hidden.
            activateLoginWithXingButton();
            activateLoginWithLinkedinButton();

            boolean isUsernameValid = false;
            boolean isEmailValid = false;
            boolean isPasswordValid = false;

            isUsernameValid = NetworkingUtils.isUsernameValid(edtTxtEmailOrUsername.getText().toString());
            isEmailValid = NetworkingUtils.isEmailValid(edtTxtEmailOrUsername.getText().toString());

            NetworkingAuthenticationType networkingAuthenticationType = NetworkingAuthenticationType.LOGIN;
            if(EventsManager.getInstance().isGlobitApp())
            {
                networkingAuthenticationType = NetworkingAuthenticationType.GLOBIT_LOGIN;
            }
            isPasswordValid = NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), networkingAuthenticationType);

            if(isUsernameValid && isEmailValid && isPasswordValid)
            {
                activateLoginWithEmailAndPasswordButton();
            }
            else
            {
                deactivateLoginWithEmailAndPasswordButton();
            }
        }
        else if (newNetworkState == NetworkState.Offline)
        {
            layoutNotConnected.setVisibility(View.VISIBLE);
            deactivateLoginWithEmailAndPasswordButton();
            deactivateLoginWithXingButton();
            deactivateLoginWithLinkedinButton();
        }
    }

    /**
     * Registered for BROADCAST_NETWORK_STATE_CHANGED; the new state is re-read from
     * NetworkStateManager rather than from the intent.
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handledNetworkStateChange();
        }
    };

    /**
     * Handles all four finished-login actions. It first commits the in-progress flag as false and
     * closes the dialog, then maps the result: Succeeded requests the user's networking details,
     * Invalid shows that path's inline message, RequestFailed shows a toast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //The authentication has finished, so clear the in-progress flag.
            ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).commit();

            if(megProgressDialog.isLoadingDialogShowing())
            {
                megProgressDialog.dismissLoadingDialog();
            }

            // Email/password and Globit logins share one result type and one Invalid message;
            // getEmailPasswordFailedValidationMessage picks the Globit wording when needed.
            if(intent.getAction().equals("BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED") || intent.getAction().equals("BROADCAST_GLOBIT_LOGIN_FINISHED"))
            {
                // The result is read from the BROADCAST_PARAM_RESULT extra as a serialized enum; a
                // value without a case in the switch does nothing.
                NetworkingConstants.EmailAndPasswordResult result = (NetworkingConstants.EmailAndPasswordResult)intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result)
                {
                    case Succeeded:
                        requestMyNetworkingDetails();
                        break;
                    case Invalid:
                        displayLoginWithEmailPasswordFailedValidationMessage();
                        break;
                    case RequestFailed:
                        displayCommunicationFailureMessage();
                        break;
                }
            }
            else if(intent.getAction().equals("BROADCAST_LOGIN_WITH_XING_FINISHED"))
            {
                // Xing and LinkedIn results use their own enum types but the same three outcomes,
                // each with its own inline Invalid message.
                NetworkingConstants.XingAccessTokenResult result = (NetworkingConstants.XingAccessTokenResult)intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result)
                {
                    case Succeeded:
                        requestMyNetworkingDetails();
                        break;
                    case Invalid:
                        displayLoginWithXingFailedValidationMessage();
                        break;
                    case RequestFailed:
                        displayCommunicationFailureMessage();
                        break;
                }
            }
            else if(intent.getAction().equals("BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED"))
            {
                NetworkingConstants.LinkedinAccessTokenResult result = (NetworkingConstants.LinkedinAccessTokenResult)intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result)
                {
                    case Succeeded:
                        requestMyNetworkingDetails();
                        break;
                    case Invalid:
                        displayLoginWithLinkedinFailedValidationMessage();
                        break;
                    case RequestFailed:
                        displayCommunicationFailureMessage();
                        break;
                }
            }
        }
    };

    /**
     * Runs after a MeRequest reply: starts favorites and notes sync, device registration and
     * attendee sync, then navigates. Example: app-level login off and redirectMeglink null, so
     * isEmpty is true and the attendees list opens; with a link set, FragmentLauncher handles it;
     * with app-level login on, the back stack is cleared and the events list or default event
     * opens.
     */
    private void handleSuccessfulLogin()
    {
        //Sync all the Networking Notes & Favorites.
        SyncFavoritesAndNotesManager.getInstance(getActivity()).syncFavoritesAndNotes(false);

        //Register the device to Networking.
        NetworkingManager.getInstance(getActivity()).registerDeviceToNetworking();

        //Sync all the Networking attendees.
        AttendeesSyncManager.getInstance(getActivity()).sync();

        if(EventsManager.getInstance().isAppLevelLoginEnabled())
        {
            //Clear the back stack before opening the events list.
            FragmentUtils.clearFragmentBackStack(getActivity());

            FragmentUtils.openEventsListOrDefaultEvent(getActivity());

        } else if(!TextUtils.isEmpty(redirectMeglink))
        {
            FragmentLauncher.handleNetworkingFragment(getActivity(), redirectMeglink, redirectMeglink, "", true);
        }
        else
        {
            FragmentUtils.openAttendeesListScreen(getActivity());
        }
    }

    /**
     * Reopens the loading dialog, which broadcastReceiver has just dismissed, and calls
     * requestMe(false); onResponse or onErrorResponse closes it again.
     */
    private void requestMyNetworkingDetails()
    {
        megProgressDialog.showLoadingDialog();
        requestMe(false);
    }

    /**
     * Unused TextWatcher callbacks; all validation happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Fires for edits in either field and re-validates both. Globit apps check the first field as
     * a username and treat the email check as passed; other apps check it as an email and treat
     * the username check as passed. Example: non-Globit, online, valid email and password: all
     * checks true, messages cleared and submit enabled; any failing check or no internet disables
     * it.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        boolean isUsernameValid = false;
        boolean isEmailValid = false;
        boolean isPasswordValid = false;

        boolean isGlobit = EventsManager.getInstance().isGlobitApp();

        if(isGlobit)
        {
            isUsernameValid = NetworkingUtils.isUsernameValid(edtTxtEmailOrUsername.getText().toString());
        }
        else
        {
            isUsernameValid = true;
        }

        if(isGlobit)
        {
            isEmailValid = true;
        }
        else
        {
            isEmailValid = NetworkingUtils.isEmailValid(edtTxtEmailOrUsername.getText().toString());
        }

        NetworkingAuthenticationType networkingAuthenticationType = NetworkingAuthenticationType.LOGIN;
        if (EventsManager.getInstance().isGlobitApp())
        {
            networkingAuthenticationType = NetworkingAuthenticationType.GLOBIT_LOGIN;
        }
        isPasswordValid = NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), networkingAuthenticationType);

        // Connectivity is checked again here, so typing while offline never enables submit.
        if (NetworkUtils.isInternetActivated(getActivity()) && isUsernameValid && isEmailValid && isPasswordValid)
        {
            clearValidationMessages();
            activateLoginWithEmailAndPasswordButton();
        }
        else
        {
            deactivateLoginWithEmailAndPasswordButton();
        }
    }

    /**
     * The same receiver is registered under four separate filters and branches on the intent
     * action; the network-state receiver gets a fifth.
     */
    private void registerBroadcastReceivers()
    {
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_GLOBIT_LOGIN_FINISHED"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGIN_WITH_XING_FINISHED"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED"));
        getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    private void unregisterBroadcastReceivers()
    {
        // Each receiver is unregistered once per call; the exception Android throws for a receiver
        // that is not registered, as on the onDestroy call after onPause, is caught and logged. If
        // the first call throws, the second one is skipped for this call.
        try
        {
            if(broadcastReceiver != null)
            {
                getActivity().unregisterReceiver(broadcastReceiver);
            }

            if(networkStateBroadcastReceiver != null)
            {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }
        }
        catch (Exception exception)
        {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    /**
     * Any focus change on a field first clears its error; on losing focus the text is validated,
     * and an error is set only when the check fails and the field is non-empty, so leaving a blank
     * field shows nothing. Globit apps validate the first field as a username, others as an email;
     * the password check uses GLOBIT_LOGIN or LOGIN to match.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (EventsManager.getInstance().isGlobitApp())
        {
            //Focussing on Username.
            if(v.getId() == R.id.edtTxtEmailOrUsername)
            {
                edtTxtEmailOrUsernameLayout.setErrorEnabled(false);

                if (!hasFocus)
                {
                    boolean isUsernameValid = false;

                    isUsernameValid = NetworkingUtils.isUsernameValid(edtTxtEmailOrUsername.getText().toString());
                    if(!isUsernameValid)
                    {
                        // The length test keeps the error off an empty field even though the
                        // validation failed.
                        if (edtTxtEmailOrUsername != null
                                && edtTxtEmailOrUsername.getText() != null
                                && edtTxtEmailOrUsername.getText().toString().length() > 0
                                && edtTxtEmailOrUsernameLayout != null)
                        {
                            edtTxtEmailOrUsernameLayout.setError(getEmailFailedValidationMessage());
                        }
                    }
                }
            }

            //Focussing on Password.
            if(v.getId() == R.id.edtTxtPassword)
            {
                edtTxtPasswordLayout.setErrorEnabled(false);

                if (!hasFocus)
                {
                    boolean isPasswordValid = false;

                    NetworkingAuthenticationType networkingAuthenticationType = NetworkingAuthenticationType.LOGIN;
                    if(EventsManager.getInstance().isGlobitApp())
                    {
                        networkingAuthenticationType = NetworkingAuthenticationType.GLOBIT_LOGIN;
                    }
                    isPasswordValid = NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), networkingAuthenticationType);

                    if(!isPasswordValid)
                    {
                        if(edtTxtPassword != null
                                && edtTxtPassword.getText() != null
                                && edtTxtPassword.getText().toString().length() > 0
                                && edtTxtPasswordLayout != null)
                        {
                            edtTxtPasswordLayout.setError(getPasswordFailedValidationMessage());
                        }
                    }
                }
            }

        }
        else
        {
            //Focussing on Email.
            if(v.getId() == R.id.edtTxtEmailOrUsername)
            {
                edtTxtEmailOrUsernameLayout.setErrorEnabled(false);

                if (!hasFocus)
                {
                    boolean isEmailValid = false;

                    isEmailValid = NetworkingUtils.isEmailValid(edtTxtEmailOrUsername.getText().toString());
                    if(!isEmailValid)
                    {
                        if(edtTxtEmailOrUsername != null
                                && edtTxtEmailOrUsername.getText() != null
                                && edtTxtEmailOrUsername.getText().toString().length() > 0
                                && edtTxtEmailOrUsernameLayout != null)
                        {
                            edtTxtEmailOrUsernameLayout.setError(getEmailFailedValidationMessage());
                        }
                    }
                }
            }

            //Focussing on Password.
            if(v.getId() == R.id.edtTxtPassword)
            {
                edtTxtPasswordLayout.setErrorEnabled(false);

                if (!hasFocus)
                {
                    NetworkingAuthenticationType networkingAuthenticationType = NetworkingAuthenticationType.LOGIN;
                    if(EventsManager.getInstance().isGlobitApp())
                    {
                        networkingAuthenticationType = NetworkingAuthenticationType.GLOBIT_LOGIN;
                    }

                    boolean isPasswordValid = false;
                    isPasswordValid = NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), networkingAuthenticationType);

                    if(!isPasswordValid)
                    {
                        if(edtTxtPassword != null
                                && edtTxtPassword.getText() != null
                                && edtTxtPassword.getText().toString().length() > 0
                                && edtTxtPasswordLayout != null)
                        {
                            edtTxtPasswordLayout.setError(getPasswordFailedValidationMessage());
                        }
                    }
                }
            }
        }
    }
}
