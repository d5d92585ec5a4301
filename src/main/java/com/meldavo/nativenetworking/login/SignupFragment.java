/*
 * Runs the event-networking sign-up screen. It offers an email/password form and, when the event
 * enables them, Xing and LinkedIn sign-up buttons. The chosen sign-up is handed to
 * NetworkingManager or to a background task, and its outcome comes back as a broadcast. A
 * Succeeded result requests the attendee's own details, and the MeRequest response then triggers
 * attendee sync, device registration and navigation. Result receivers exist only between onResume
 * and onPause. The progress dialog and the "SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS"
 * preference track an in-flight sign-up across those callbacks. registrationType is fixed in
 * onCreateView and passed to password validation and to every sign-up call.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingManager;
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

public class SignupFragment extends NetworkingBaseFragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	/**
	 * Bundle key under which newInstance stores the redirect link; onCreateView reads it back with
	 * the same key.
	 */
	private static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";


	private View view;

	private LinearLayout layoutNotConnected;
	private TextView txtVwNotConnected;

	private MegButton btnSignUpWithXing;
	private MegTextView txtVwSignUpWithXingValidationMessage;

	private MegButton btnSignUpWithLinkedin;
	private MegTextView txtVwSignUpWithLinkedinValidationMessage;

	private View orLayout;
	private MegTextView txtVwOr;

	private MegTextView txtVwSignUpWithEmailPasswordLabel;

	private EditText edtTxtEmail;
	private TextInputLayout edtTxtEmailLayout;

	private EditText edtTxtFirstName;
	private TextInputLayout edtTxtFirstNameLayout;

	private EditText edtTxtLastName;
	private TextInputLayout edtTxtLastNameLayout;

	private EditText edtTxtPassword;
	private TextInputLayout edtTxtPasswordLayout;

	private MegTextView txtVwSignUpWithEmailPasswordValidationMessage;

	private MegButton btnSignupWithEmailAndPassword;

	private View alreadyHaveAnAccountLayout;
	private MegTextView txtVwAlreadyHaveAnAccount;
	private MegButton btnLoginHere;

	private MegProcessDialog megProgressDialog;

	/**
	 * Redirect link taken from the arguments; it is passed on to every screen this fragment opens
	 * and to the social login call.
	 */
	private String redirectMeglink;

	/**
	 * CLOSED_SIGNUP unless the event has open registration; it changes password validation and is
	 * sent with every sign-up request.
	 */
	NetworkingManager.NetworkingAuthenticationType registrationType;

	/**
	 * Use this factory rather than the bare constructor, because onCreateView calls
	 * getArguments().getString without a null check and would throw on a fragment that has no
	 * arguments bundle.
	 */
	public static SignupFragment newInstance(String redirectMeglink) {
		Bundle b = new Bundle();
		b.putString(REDIRECT_MEGLINK, redirectMeglink);
		SignupFragment signupFragment = new SignupFragment();
		signupFragment.setArguments(b);
		return signupFragment;
	}

	// Updates the screen when the network state changes
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Refreshes the offline banner and the enabled state of all three sign-up buttons.
			handledNetworkStateChange();

		}
	};

	/**
	 * Receives every sign-up-finished action registered in registerBroadcastReceivers. Whatever
	 * the outcome, it first clears the in-progress flag and the dialog, so a retry starts from a
	 * clean state. The outcome is an enum in the "BROADCAST_PARAM_RESULT" extra. That extra must
	 * be present, because switching on a null enum throws NullPointerException.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// commit writes synchronously; onResume reads this flag with a default of true.
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).commit();

			if (megProgressDialog.isLoadingDialogShowing()) {
				megProgressDialog.dismissLoadingDialog();
			}
			if (intent.getAction().equals("BROADCAST_CLOSED_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED") || intent.getAction().equals("BROADCAST_OPEN_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED")) {
				NetworkingConstants.EmailAndPasswordResult result = (NetworkingConstants.EmailAndPasswordResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch (result) {
				case Succeeded:
					// Success does not navigate yet: it shows the dialog and requests the
					// attendee's details, and onResponse finishes the flow.
					requestMyNetworkingDetails();
					break;
				case EmailTaken:
					// Forgets the email stored by signUpWithEmailAndPassword, because no account
					// was created with it.
					NetworkingManager.getInstance(getActivity()).setLoggedAttendeeAuthenticationEmail(null);
					displaySignupWithEmailPasswordFailedValidationMessage();
					break;
				case Invalid:
					// Resets the session and access-code state and returns the user to the
					// access-code screen, keeping the redirect link.
					NetworkingManager.getInstance(getActivity()).setSessionToken(null);
					NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(false);
					NetworkingManager.getInstance(getActivity()).setLoggedAttendeeAuthenticationEmail(null);
					FragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink, false);
					break;
				case RequestFailed:
					NetworkingManager.getInstance(getActivity()).setLoggedAttendeeAuthenticationEmail(null);
					// Only a toast is shown; the form stays filled so the user can submit again.
					displayCommunicationFailureMessage();
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals("BROADCAST_SIGN_UP_WITH_XING_FINISHED")) {
				NetworkingConstants.XingAccessTokenResult result = (NetworkingConstants.XingAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

				switch (result) {
				case Succeeded:
					requestMyNetworkingDetails();

					break;
				// Same reset as the email Invalid case, except that the stored authentication
				// email is left untouched.
				case Invalid:
					NetworkingManager.getInstance(getActivity()).setSessionToken(null);
					NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(false);
					FragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink, false);
					break;
				case RequestFailed:
					displayCommunicationFailureMessage();
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals("BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED")) {
				NetworkingConstants.LinkedinAccessTokenResult result = (NetworkingConstants.LinkedinAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch (result) {
				case Succeeded:
					requestMyNetworkingDetails();
					break;
				case Invalid:
					NetworkingManager.getInstance(getActivity()).setSessionToken(null);
					NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(false);
					FragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink, false);
					break;
				case RequestFailed:
					displayCommunicationFailureMessage();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; the fragment manager attaches the returned view itself.
		view = View.inflate(getActivity(), R.layout.nn_signup_fragment, null);

		redirectMeglink = getArguments().getString(REDIRECT_MEGLINK);

		// Starts as closed registration and switches to open only when the event reports open
		// networking registration.
		registrationType = NetworkingManager.NetworkingAuthenticationType.CLOSED_SIGNUP;

		if(EventsManager.getInstance().isNetworkingRegistrationOpen() == true)
		{
			registrationType = NetworkingManager.NetworkingAuthenticationType.OPEN_SIGNUP;
		}

		// Order matters: the views must be looked up before setupGuiComponents and
		// setupLocalizations use them.
		initializeGuiRelatedVariables();

		setupGuiComponents();

		setupLocalizations();

		return view;
	}


	@Override
    public void onResume()
    {
		super.onResume();

		// The title is set only when it is non-empty and app-level login is off.
		if(!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled()) {
			getActivity().setTitle(LocalizationManager.getString(getTitle()));
		}

		// Receivers are registered before the social sign-up is resumed below, so its result
		// broadcast reaches this fragment.
		registerBroadcastReceivers();

		if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
		} else {
			layoutNotConnected.setVisibility(View.GONE);
		}

		// Defaults to true, so a social authorization with no flag written yet still shows the
		// dialog.
		boolean authorizationInProgress = ApplicationManager.getAppSharedPreferences(getActivity()).getBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true);

		// Covers a return to the app from the social login started in loginToXingServer. This call
		// carries the sign-up on with the link parameters, and its result arrives as a broadcast.
		if (NetworkingManager.getInstance(getActivity()).isAuthorizingWithXing(getActivity())) {
			if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress == true) {
				megProgressDialog.showLoadingDialog();
			}

			NetworkingManager.getInstance(getActivity()).signUpOrLoginWithXing(getActivity(), getMegLinkParameters(), registrationType);
		}

		if (NetworkingManager.getInstance(getActivity()).isAuthorizingWithLinkedin(getActivity())) {
			if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress == true) {
				megProgressDialog.showLoadingDialog();
			}

			NetworkingManager.getInstance(getActivity()).signUpOrLoginWithLinkedin(getActivity(), getMegLinkParameters(), registrationType);
		}
		
    }

	@Override
	public void onPause() {

		// Broadcasts sent while the fragment is paused are not received, because the receivers are
		// removed here.
		unregisterBroadcastReceivers();

		if (megProgressDialog.isLoadingDialogShowing()) {
			// The flag is cleared together with the dialog, so the next onResume does not show the
			// dialog again for an abandoned attempt.
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).commit();
			megProgressDialog.dismissLoadingDialog();
		}
		
		if(getView() != null) {
			Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean checkSessionTokenExists() {
		// Always returns false for this screen, regardless of any stored token.
		return false;
	}

	@Override
	public void onResponse(Request request, Object responseObject, Response response) {
		// The base class handles the response first. The dialog is dismissed for any response, but
		// only a MeRequest continues the sign-up flow.
		super.onResponse(request, responseObject, response);

		if (megProgressDialog.isLoadingDialogShowing()) {
			megProgressDialog.dismissLoadingDialog();
		}

		// The only MeRequest here comes from requestMyNetworkingDetails after a Succeeded result,
		// so reaching this point means sign-up and profile fetch both completed.
		if (request != null && request instanceof MeRequest ) {

			handleSuccessfulSignup();

		}

	}

	@Override
	public void onErrorResponse(Request request, VolleyError error) {

		// The dialog is dismissed before delegating, so it does not stay up after a failed
		// request.
		if (megProgressDialog.isLoadingDialogShowing()) {
			megProgressDialog.dismissLoadingDialog();
		}

		super.onErrorResponse(request, error);
	}

	@Override
	public void onClick(View v) {

		// Hides the keyboard from all four fields whichever view was clicked; a field the user
		// never focused is simply a no-op.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edtTxtFirstName.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(edtTxtLastName.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(edtTxtPassword.getWindowToken(), 0);

		if (v == btnSignUpWithXing) {
			// The dialog stays up through the external login; it is dismissed by the result
			// receiver, by onPause or by the user, since it is cancelable.
			megProgressDialog.showLoadingDialog();

			clearValidationMessages();

			loginToXingServer();
		} else if (v == btnSignUpWithLinkedin) {
			megProgressDialog.showLoadingDialog();

			clearValidationMessages();

			loginToLinkedinServer();
		}
		else if (v == btnSignupWithEmailAndPassword)
		{
			// Applies the same four checks as afterTextChanged except connectivity. On failure,
			// displayEmailPasswordValidationMessage reports one failing field.
			if (NetworkingUtils.isFirstNameValid(edtTxtFirstName.getText().toString()) && NetworkingUtils.isLastNameValid(edtTxtLastName.getText().toString()) && NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()) && NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), registrationType)) {
				megProgressDialog.showLoadingDialog();

				clearValidationMessages();

				signUpWithEmailAndPassword();
			} else {
				displayEmailPasswordValidationMessage();
			}
		}
		else if (v == btnLoginHere) {
			// Before opening the login screen, the token is cleared and the access-code and
			// signed-up flags are set to true.
			NetworkingManager.getInstance(getActivity()).setSessionToken(null);
			NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(true);
			NetworkingManager.getInstance(getActivity()).setAttendeeSignedUpSuccessfully(true);
			FragmentUtils.openLoginScreen(getActivity(), redirectMeglink);
		}

	}

	private void initializeGuiRelatedVariables() {

		btnSignUpWithXing = (MegButton) view.findViewById(R.id.btnSignUpWithXing);
		txtVwSignUpWithXingValidationMessage = (MegTextView) view.findViewById(R.id.txtVwSignUpWithXingValidationMessage);

		btnSignUpWithLinkedin = (MegButton) view.findViewById(R.id.btnSignUpWithLinkedin);
		txtVwSignUpWithLinkedinValidationMessage = (MegTextView) view.findViewById(R.id.txtVwSignUpWithLinkedinValidationMessage);

		orLayout = view.findViewById(R.id.nn_or_layout);
		txtVwOr = (MegTextView) view.findViewById(R.id.txtVwOr);
		txtVwSignUpWithEmailPasswordLabel = (MegTextView) view.findViewById(R.id.txtVwSignUpWithEmailPasswordLabel);

		edtTxtEmail = (MegEditText) view.findViewById(R.id.edtTxtEmailOrUsername);
		edtTxtEmailLayout = (TextInputLayout) view.findViewById(R.id.edtTxtEmailOrUsernameLayout);
		
		edtTxtFirstName = (MegEditText)  view.findViewById(R.id.edtTxtFirstName);
		edtTxtFirstNameLayout = (TextInputLayout)  view.findViewById(R.id.edtTxtFirstNameLayout);
		
		edtTxtLastName = (MegEditText)  view.findViewById(R.id.edtTxtLastName);
		edtTxtLastNameLayout = (TextInputLayout)  view.findViewById(R.id.edtTxtLastNameLayout);
				
		edtTxtPassword = (MegEditText)  view.findViewById(R.id.edtTxtPassword);
		edtTxtPasswordLayout = (TextInputLayout)  view.findViewById(R.id.edtTxtPasswordLayout);
		
		txtVwSignUpWithEmailPasswordValidationMessage = (MegTextView) view.findViewById(R.id.txtVwSignUpWithEmailPasswordValidationMessage);

		btnSignupWithEmailAndPassword = (MegButton) view.findViewById(R.id.btnSignupWithEmailAndPassword);

		alreadyHaveAnAccountLayout = view.findViewById(R.id.alreadyHaveAnAccountLayout);
		txtVwAlreadyHaveAnAccount = (MegTextView) view.findViewById(R.id.txt_already_have_account);
		btnLoginHere = (MegButton) view.findViewById(R.id.btn_login_here);

		layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);

		// One dialog instance serves every callback in this fragment. Being cancelable, it can be
		// dismissed by the user without any result arriving.
		megProgressDialog = new MegProcessDialog(getActivity());
		megProgressDialog.setLoadingDialogCancelable(true);

	}

	/**
	 * Styles the views and wires their listeners. Social buttons appear only when the event
	 * enables them, and their enabled state reflects connectivity at creation. Later changes come
	 * through handledNetworkStateChange.
	 */
	private void setupGuiComponents() {

		//Setting up Xing Sign Up
		if(EventsManager.getInstance().isNetworkingXingEnabled() == true) {
			btnSignUpWithXing.setVisibility(View.VISIBLE);
			btnSignUpWithXing.setTextColor(getResources().getColor(R.color.button_text));
			btnSignUpWithXing.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.sign_up_with_xing_button_background)));
			btnSignUpWithXing.setOnClickListener(this);

			if (NetworkUtils.isInternetActivated(getActivity())) {
				activateSignUpWithXingButton();
			} else {
				deactivateSignUpWithXingButton();
			}
		}
		
		//Setting up Linkedin Sign Up
		if(EventsManager.getInstance().isNetworkingLinkedinEnabled() == true) {
			btnSignUpWithLinkedin.setVisibility(View.VISIBLE);
			btnSignUpWithLinkedin.setTextColor(getResources().getColor(R.color.button_text));
			btnSignUpWithLinkedin.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.sign_up_with_linkedin_button_background)));
			btnSignUpWithLinkedin.setOnClickListener(this);

			if (NetworkUtils.isInternetActivated(getActivity())) {
				activateSignUpWithLinkedinButton();
			} else {
				deactivateSignUpWithLinkedinButton();
			}
		}
		
		//Setting up validation messages for Xing and Linkedin sign up
		txtVwSignUpWithXingValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwSignUpWithXingValidationMessage.setVisibility(View.GONE);

		txtVwSignUpWithLinkedinValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwSignUpWithLinkedinValidationMessage.setVisibility(View.GONE);
		
		//Show Or layout only if Xing or LinkedIn is enabled.
		if(EventsManager.getInstance().isNetworkingXingEnabled() == true || EventsManager.getInstance().isNetworkingLinkedinEnabled() == true)
		{
			orLayout.setVisibility(View.VISIBLE);
		}

		txtVwOr.setTextColor(getResources().getColor(R.color.or_text));

		//If xing and linkedin are disabled make sure the label is visible
		if(EventsManager.getInstance().isNetworkingXingEnabled() == false && EventsManager.getInstance().isNetworkingLinkedinEnabled() == false)
		{
			txtVwSignUpWithEmailPasswordLabel.setVisibility(View.VISIBLE);
			txtVwSignUpWithEmailPasswordLabel.setTextColor(getResources().getColor(R.color.login_with_email_password_label));
		}

		//Setting up email edit text
		edtTxtEmail.setTextColor(getResources().getColor(R.color.input_field_text));
		// LengthFilter stops input at EMAIL_VALUE_MAX_LENGTH characters, including pasted text,
		// which is cut at that length.
		edtTxtEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(NetworkingConstants.EMAIL_VALUE_MAX_LENGTH) });
		edtTxtEmail.addTextChangedListener(this);
		edtTxtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edtTxtEmail.setOnFocusChangeListener(this);

		// Closed registration hides both name fields and skips their listener wiring entirely.
		if (EventsManager.getInstance().isNetworkingRegistrationClosed()) {
			edtTxtFirstName.setVisibility(View.GONE);
			edtTxtLastName.setVisibility(View.GONE);
		} else {
			edtTxtFirstName.setVisibility(View.VISIBLE);
			edtTxtFirstName.setTextColor(getResources().getColor(R.color.input_field_text));
			edtTxtFirstName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(NetworkingConstants.FIRST_NAME_VALUE_MAX_LENGTH) });
			edtTxtFirstName.addTextChangedListener(this);
			edtTxtFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			edtTxtFirstName.setOnFocusChangeListener(this);

			edtTxtLastName.setVisibility(View.VISIBLE);
			edtTxtLastName.setTextColor(getResources().getColor(R.color.input_field_text));
			edtTxtLastName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NetworkingConstants.LAST_NAME_VALUE_MAX_LENGTH)});
			edtTxtLastName.addTextChangedListener(this);
			edtTxtLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			edtTxtLastName.setOnFocusChangeListener(this);
		}

		//Setting up password edit text
		edtTxtPassword.setTextColor(getResources().getColor(R.color.input_field_text));
		edtTxtPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(NetworkingConstants.PASSWORD_VALUE_MAX_LENGTH) });
		edtTxtPassword.addTextChangedListener(this);
		edtTxtPassword.setOnFocusChangeListener(this);
		


		//Setting up validation message for email password login button
		txtVwSignUpWithEmailPasswordValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.GONE);

		//Config email sign up Button
		btnSignupWithEmailAndPassword.setTextColor(getResources().getColor(R.color.button_text));
		// The submit button starts disabled; afterTextChanged enables it once the fields pass
		// validation while online.
		deactivateSignUpWithEmailAndPasswordButton();
		btnSignupWithEmailAndPassword.setOnClickListener(this);
		
		// The submit background is built from the app's primary color, which is also used for the
		// login link text below.
		btnSignupWithEmailAndPassword.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(ColorUtils.getPrimaryColor()));
		
		//Configure Already have an account view
		alreadyHaveAnAccountLayout.setVisibility(View.VISIBLE);
		txtVwAlreadyHaveAnAccount.setTextColor(getResources().getColor(R.color.already_have_an_account_text));
		btnLoginHere.setTextColor(ColorUtils.getPrimaryColor());
		btnLoginHere.setOnClickListener(this);
	}

	/**
	 * Each hint is set on both the EditText and its TextInputLayout, because the layout shows its
	 * own floating hint.
	 */
	private void setupLocalizations() {

		txtVwOr.setText(LocalizationManager.getString("option_separator_title"));
		btnSignUpWithXing.setText(LocalizationManager.getString("button_label_sign_up_with_xing"));
		btnSignUpWithLinkedin.setText(LocalizationManager.getString("button_label_sign_up_with_linkedin"));
		txtVwSignUpWithEmailPasswordLabel.setText(LocalizationManager.getString("signup_screen_info_label"));
		edtTxtEmail.setHint(LocalizationManager.getString("input_field_hint_email"));
		edtTxtFirstName.setHint(LocalizationManager.getString("input_field_hint_first_name"));
		edtTxtLastName.setHint(LocalizationManager.getString("input_field_hint_last_name"));
		edtTxtPassword.setHint(LocalizationManager.getString("input_field_hint_create_password"));

		edtTxtEmailLayout.setHint(LocalizationManager.getString("input_field_hint_email"));
		edtTxtFirstNameLayout.setHint(LocalizationManager.getString("input_field_hint_first_name"));
		edtTxtLastNameLayout.setHint(LocalizationManager.getString("input_field_hint_last_name"));
		edtTxtPasswordLayout.setHint(LocalizationManager.getString("input_field_hint_create_password"));

		btnSignupWithEmailAndPassword.setText(LocalizationManager.getString("button_label_submit_signup"));
		txtVwAlreadyHaveAnAccount.setText(LocalizationManager.getString("label_already_have_account"));
		btnLoginHere.setText(LocalizationManager.getString("button_label_open_login"));
		txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
	}

	/**
	 * Shows one message, chosen in this order: password, email, last name, first name. For
	 * example, a valid password with a bad email and an empty last name shows only the email
	 * message. If every check passes, the text stays empty but the view is still made visible.
	 */
	private void displayEmailPasswordValidationMessage() {

		String validationMessage = "";

        if(!NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), registrationType)) {
            validationMessage = LocalizationManager.getString("validation_message_invalid_password");
        } else if(!NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString())) {
			//Check if email is valid
			validationMessage = LocalizationManager.getString("validation_message_invalid_email");
        } else if(!NetworkingUtils.isLastNameValid(edtTxtLastName.getText().toString())) {
            validationMessage = LocalizationManager.getString("validation_message_invalid_last_name");
        }else if(!NetworkingUtils.isFirstNameValid(edtTxtFirstName.getText().toString())) {
            validationMessage = LocalizationManager.getString("validation_message_invalid_first_name");
        } 

		txtVwSignUpWithEmailPasswordValidationMessage.setText(validationMessage);
		txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Used for the EmailTaken result; it reuses the same text view as the input validation
	 * messages.
	 */
	private void displaySignupWithEmailPasswordFailedValidationMessage() {

		String validationMessage = LocalizationManager.getString("validation_message_email_taken");

		txtVwSignUpWithEmailPasswordValidationMessage.setText(validationMessage);
		txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
	}

	private void displayCommunicationFailureMessage() {

		// Shown as a long toast rather than in the form, since it can follow either a social or an
		// email sign-up.
		String errorMessage = LocalizationManager.getString("error_message_request_failed");
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hides all three message views and removes the floating errors that onFocusChange sets on the
	 * four input layouts.
	 */
	private void clearValidationMessages() {

		txtVwSignUpWithXingValidationMessage.setVisibility(View.GONE);
		txtVwSignUpWithLinkedinValidationMessage.setVisibility(View.GONE);
		txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.GONE);
		edtTxtEmailLayout.setErrorEnabled(false);
		edtTxtPasswordLayout.setErrorEnabled(false);
		edtTxtLastNameLayout.setErrorEnabled(false);
		edtTxtFirstNameLayout.setErrorEnabled(false);

	}

	private void activateSignUpWithEmailAndPasswordButton() {
		btnSignupWithEmailAndPassword.setEnabled(true);
	}

	private void deactivateSignUpWithEmailAndPasswordButton() {
		btnSignupWithEmailAndPassword.setEnabled(false);
	}

	private void activateSignUpWithXingButton() {
		btnSignUpWithXing.setEnabled(true);
	}

	private void deactivateSignUpWithXingButton() {
		btnSignUpWithXing.setEnabled(false);
	}

	private void activateSignUpWithLinkedinButton() {
		btnSignUpWithLinkedin.setEnabled(true);
	}

	private void deactivateSignUpWithLinkedinButton() {
		btnSignUpWithLinkedin.setEnabled(false);
	}

	private void loginToXingServer() {
		// The two in-progress flags are set as a pair, so on return onResume continues only the
		// Xing flow and not a stale LinkedIn one.
		NetworkingManager.getInstance(getActivity()).setXingAuthorizationInProgress(getActivity(), true);
		NetworkingManager.getInstance(getActivity()).setLinkedinAuthorizationInProgress(getActivity(), false);
		NetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(getActivity(), NetworkingManager.NetworkingAuthenticationService.XING, registrationType, redirectMeglink);
	}

	private void loginToLinkedinServer() {
		// Mirror of loginToXingServer with the flags reversed.
		NetworkingManager.getInstance(getActivity()).setXingAuthorizationInProgress(getActivity(), false);
		NetworkingManager.getInstance(getActivity()).setLinkedinAuthorizationInProgress(getActivity(), true);
		NetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(getActivity(), NetworkingManager.NetworkingAuthenticationService.LINKEDIN, registrationType, redirectMeglink);
	}

	private void signUpWithEmailAndPassword() {
		// Values are trimmed before sending, so leading or trailing spaces are not submitted.
		String firstName = edtTxtFirstName.getText().toString().trim();
		String lastName = edtTxtLastName.getText().toString().trim();
		String email = edtTxtEmail.getText().toString().trim();
		String password = edtTxtPassword.getText().toString().trim();

		// Store the email in the manager for future reference.
		NetworkingManager.getInstance(getActivity()).setLoggedAttendeeAuthenticationEmail(email);

		// The task runs off the main thread, and its outcome comes back as one of the two email
		// sign-up broadcasts handled in broadcastReceiver.
		EmailAndPasswordSignUpOrLoginTask emailAndPasswordSignUpOrLoginTask = new EmailAndPasswordSignUpOrLoginTask(getActivity(), firstName, lastName, email, password, registrationType);
		AsyncTaskInstrumentation.execute(emailAndPasswordSignUpOrLoginTask);
	}

	/**
	 * Online enables the social buttons and re-runs the submit check from afterTextChanged.
	 * Offline disables all three buttons. Any other state leaves the screen unchanged.
	 */
	private void handledNetworkStateChange() {

		NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

		if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
			layoutNotConnected.setVisibility(View.GONE);
			activateSignUpWithXingButton();
			activateSignUpWithLinkedinButton();

			// Without this re-check, coming back online would leave the submit button disabled
			// until the next edit.
			if (NetworkingUtils.isLastNameValid(edtTxtFirstName.getText().toString()) && NetworkingUtils.isLastNameValid(edtTxtLastName.getText().toString()) && NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()) && NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), registrationType)) {
				activateSignUpWithEmailAndPasswordButton();
			} else {
				deactivateSignUpWithEmailAndPasswordButton();
			}
		} else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {

			layoutNotConnected.setVisibility(View.VISIBLE);
			deactivateSignUpWithEmailAndPasswordButton();
			deactivateSignUpWithXingButton();
			deactivateSignUpWithLinkedinButton();
		}

	}

	/**
	 * Starts an attendee sync and device registration before leaving this screen.
	 */
	private void handleSuccessfulSignup() {
		AttendeesSyncManager.getInstance(getActivity()).sync();
		NetworkingManager.getInstance(getActivity()).registerDeviceToNetworking();
		if(EventsManager.getInstance().isAppLevelLoginEnabled())
		{
			// With app-level login, the back stack is cleared so back does not return to sign-up,
			// and the events list or default event opens.
			FragmentUtils.clearFragmentBackStack(getActivity());
			FragmentUtils.openEventsListOrDefaultEvent(getActivity());
		} else {
			FragmentActivity activity = getActivity();
			// Otherwise this networking fragment is removed from the stack and the edit-profile
			// screen opens with the redirect link.
			FragmentUtils.removeLastNetworkingFragmentFromStack(activity);
			FragmentUtils.openEditProfileScreen(activity, redirectMeglink);
		}

	}

	private void requestMyNetworkingDetails() {
		// Shown again because the result receiver has just dismissed it; onResponse or
		// onErrorResponse dismisses it.
		megProgressDialog.showLoadingDialog();
		requestMe(false);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * All four fields share this listener, so any edit re-evaluates the whole form. Submit is
	 * enabled only while online and with every field passing; for example, clearing the password
	 * after a valid form disables it again.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		if (NetworkUtils.isInternetActivated(getActivity()) && NetworkingUtils.isLastNameValid(edtTxtFirstName.getText().toString()) && NetworkingUtils.isLastNameValid(edtTxtLastName.getText().toString()) && NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()) && NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), registrationType)) {
			activateSignUpWithEmailAndPasswordButton();
		} else {
			deactivateSignUpWithEmailAndPasswordButton();
		}
	}

	/**
	 * One receiver is registered once per action. unregisterReceiver later removes all its filters
	 * in a single call.
	 */
	private void registerBroadcastReceivers() {
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_OPEN_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_CLOSED_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SIGN_UP_WITH_XING_FINISHED"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED"));
		getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
	}

	private void unregisterBroadcastReceivers() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; it is
		// caught and logged so onPause still completes.
		try {
			if (networkStateBroadcastReceiver != null) {
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);
			}

			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception exc) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {


		// For each field, any focus change clears its floating error. Leaving a non-empty invalid
		// field sets it again. An empty field never gets an error here, and the submit check
		// catches it instead.
		if (v.getId() == R.id.edtTxtEmailOrUsername) {
			edtTxtEmailLayout.setErrorEnabled(false);
			if (!hasFocus) {
				//Verify if the email is valid
				if (edtTxtEmail != null && edtTxtEmail.getText() != null) {
					if (edtTxtEmail.getText().toString().length() > 0 && !NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()) && edtTxtEmailLayout != null) {
						edtTxtEmailLayout.setError(LocalizationManager.getString("validation_message_invalid_email"));
					}
				}
			}
		}

		if (v.getId() == R.id.edtTxtFirstName) {
			edtTxtFirstNameLayout.setErrorEnabled(false);
			// Name errors are shown only under open registration; in closed registration these
			// fields are hidden anyway.
			if (!hasFocus && EventsManager.getInstance().isNetworkingRegistrationOpen()) {
				//Verify if the first name is valid
				if (edtTxtFirstName != null && edtTxtFirstName.getText() != null) {
					if (edtTxtFirstName.getText().toString().length() > 0 && !NetworkingUtils.isLastNameValid(edtTxtFirstName.getText().toString()) && edtTxtFirstNameLayout != null) {
						edtTxtFirstNameLayout.setError(LocalizationManager.getString("validation_message_invalid_first_name"));
					}
				}
			}
		}

		if (v.getId() == R.id.edtTxtLastName) {
			edtTxtLastNameLayout.setErrorEnabled(false);
			if (!hasFocus && EventsManager.getInstance().isNetworkingRegistrationOpen()) {
				//Verify if the last name is valid
				if (edtTxtLastName != null && edtTxtLastName.getText() != null) {
					if (edtTxtLastName.getText().toString().length() > 0 && !NetworkingUtils.isLastNameValid(edtTxtLastName.getText().toString()) && edtTxtLastNameLayout != null) {
						edtTxtLastNameLayout.setError(LocalizationManager.getString("validation_message_invalid_last_name"));
					}
				}
			}
		}

		if (v.getId() == R.id.edtTxtPassword) {
			edtTxtPasswordLayout.setErrorEnabled(false);
			// The password check depends on registrationType, so the same text can pass in one
			// registration mode and fail in the other.
			if (!hasFocus) {
				//Verify if the password is valid
				if (edtTxtPassword != null && edtTxtPassword.getText() != null) {
					if (edtTxtPassword.getText().toString().length() > 0 && !NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString(), registrationType) && edtTxtPasswordLayout != null) {
						edtTxtPasswordLayout.setError(LocalizationManager.getString("validation_message_invalid_password"));
					}
				}
			}
		}
	}


}
