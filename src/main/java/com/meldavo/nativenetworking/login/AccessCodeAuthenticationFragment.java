/*
 * Shows a screen where an attendee enters an access code and submits it for either open or closed
 * networking, chosen by a flag passed in through the fragment arguments. Typing drives validation
 * and enables the submit button only while the code passes the length checks and a connection is
 * available. Submitting shows a blocking progress dialog and asks NetworkingManager to authorize
 * the code. The result comes back by broadcast, which this fragment receives only between onResume
 * and onPause. The result then routes to signup, login, a logout dialog or an inline error.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants.AccessCodeAuthenticationResult;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

public class AccessCodeAuthenticationFragment extends NetworkingBaseFragment implements View.OnClickListener,
		TextWatcher {

	/**
	 * Bundle keys written by newInstance and read back in onCreateView.
	 */
	private static String REDIRECT_MEGLINK_KEY = "redirect_meglink_key";
	private static String IS_CLOSED_NETWORKING_KEY = "is_closed_networking";

	private View view;

	private MegTextView txtVwEnterAccessCodePrompt;
	private MegTextView txtVwEnterClosedNetworkingAccessCodePrompt;
	private MegEditText edtTxtAccessCode;
	private TextInputLayout edtTxtAccessCodeLayout;
	private MegTextView txtVwValidationMessage;
	private MegButton btnAuthenticate;
	private MegButton btnRequestNewAccessCode;
	private MegTextView txtVwAlreadyHaveAnAccount;
	private MegButton btnLoginHere;

	private LinearLayout layoutNotConnected;
	private TextView txtVwNotConnected;

	/**
	 * Built as non-cancelable, so it stays up until an authentication result broadcast arrives or
	 * the fragment pauses.
	 */
	private MegProcessDialog megProgressDialog;

	private String redirectMeglink;

	private boolean isClosedNetworking;

	/**
	 * The redirect link and mode go into the arguments bundle rather than fields, so onCreateView
	 * can read them when the fragment is created.
	 */
	public static AccessCodeAuthenticationFragment newInstance(String redirectMeglink, boolean isClosedNetworking) {
		AccessCodeAuthenticationFragment accessCodeAuthenticationFragment = new AccessCodeAuthenticationFragment();

		Bundle args = new Bundle();
		args.putString(REDIRECT_MEGLINK_KEY, redirectMeglink);
		args.putBoolean(IS_CLOSED_NETWORKING_KEY, isClosedNetworking);
		accessCodeAuthenticationFragment.setArguments(args);

		return accessCodeAuthenticationFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.nn_access_code_authentication_fragment, null);

		// The arguments must be read before setupGuiComponents, because that method picks which
		// prompt and login views to show from isClosedNetworking.
		redirectMeglink = getArguments().getString(REDIRECT_MEGLINK_KEY);
		isClosedNetworking = getArguments().getBoolean(IS_CLOSED_NETWORKING_KEY);

		// The order matters: the later two setup methods dereference the view fields that
		// initializeGuiRelatedVariables assigns.
		initializeGuiRelatedVariables();
		setupGuiComponents();
		setupLocalizations();

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled()) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }
        // Registering here and unregistering in onPause means result and network broadcasts are
        // handled only while the screen is in the foreground.
        registerBroadcastReceivers();

        // Sets the banner once on resume, since state changes made while paused were not received.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
        } else {
            layoutNotConnected.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterBroadcastReceivers();

        // Dismissing here keeps the blocking dialog from staying up after the result receiver has
        // been unregistered.
        if (megProgressDialog.isLoadingDialogShowing()) {
            megProgressDialog.dismissLoadingDialog();
        }

        // close any opened keyboards
        if (edtTxtAccessCode != null) {
            Utils.hideKeyBoard(getActivity(), edtTxtAccessCode.getWindowToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean checkSessionTokenExists() {
        // Returns false in every case, overriding the base fragment's method.
        return false;
    }

    @Override
	public void onClick(View v) {
		// Every click hides the soft keyboard first, whichever button was pressed.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edtTxtAccessCode.getWindowToken(), 0);

		if (v == btnAuthenticate) {
			// The dialog is dismissed by broadcastReceiver when either authentication-finished
			// broadcast arrives.
			megProgressDialog.showLoadingDialog();
			clearValidationMessages();

			if (isClosedNetworking) {
				performAccessCodeClosedNetworkingAuthentication();
			} else {
				performAccessCodeAuthentication();
			}
		} else if (v == btnLoginHere) {
			// Both flags are set before the login screen opens, even though no code was submitted
			// on this path.
			NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(true);
			NetworkingManager.getInstance(getActivity()).setAttendeeSignedUpSuccessfully(true);
			FragmentUtils.openLoginScreen(getActivity(), redirectMeglink);
		} else if (v == btnRequestNewAccessCode) {
			FragmentUtils.openAccessCodeResendScreen(getActivity(), redirectMeglink);
		}
	}

	private void initializeGuiRelatedVariables() {
		txtVwEnterAccessCodePrompt = (MegTextView) view.findViewById(R.id.txt_enter_access_code_prompt);
		txtVwEnterClosedNetworkingAccessCodePrompt = (MegTextView) view
				.findViewById(R.id.txt_enter_closed_networking_access_code_prompt);
		edtTxtAccessCode = (MegEditText) view.findViewById(R.id.edt_txt_access_code);
		edtTxtAccessCodeLayout = (TextInputLayout) view.findViewById(R.id.edtTxtAccessCodeLayout);
		txtVwValidationMessage = (MegTextView) view.findViewById(R.id.txt_validation_message);
		btnAuthenticate = (MegButton) view.findViewById(R.id.btn_authenticate);
		btnRequestNewAccessCode = (MegButton) view.findViewById(R.id.btn_request_new_access_code);
		txtVwAlreadyHaveAnAccount = (MegTextView) view.findViewById(R.id.txt_already_have_account);
		btnLoginHere = (MegButton) view.findViewById(R.id.btn_login_here);
		layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);

		// Created with the activity context, so this method must run after the fragment is
		// attached.
		megProgressDialog = new MegProcessDialog(getActivity());
		megProgressDialog.setLoadingDialogCancelable(false);
	}

	private void setupGuiComponents() {
		txtVwValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwValidationMessage.setVisibility(View.GONE);

		txtVwEnterAccessCodePrompt.setTextColor(getResources().getColor(R.color.enter_access_code_prompt_text));
		txtVwEnterClosedNetworkingAccessCodePrompt.setTextColor(getResources().getColor(
				R.color.enter_closed_networking_access_code_prompt_text));
		edtTxtAccessCode.setTextColor(getResources().getColor(R.color.input_field_text));
		edtTxtAccessCode.addTextChangedListener(this);

		btnAuthenticate.setTextColor(getResources().getColor(R.color.button_text));
		// The button starts disabled and is enabled only by afterTextChanged or
		// handledNetworkStateChange once the field holds a valid code.
		deactivateAuthenticateButton();
		btnAuthenticate.setOnClickListener(this);
		btnAuthenticate.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(ColorUtils
				.getPrimaryColor()));

		btnRequestNewAccessCode.setTextColor(getResources().getColor(R.color.request_new_access_code_button_text));
		btnRequestNewAccessCode.setOnClickListener(this);

		txtVwAlreadyHaveAnAccount.setTextColor(getResources().getColor(R.color.already_have_an_account_text));
		btnLoginHere.setTextColor(ColorUtils.getPrimaryColor());

		// In closed networking the login path is hidden and its click listener is never attached,
		// so onClick can only reach the btnLoginHere branch in open mode.
		if (isClosedNetworking) {
			btnLoginHere.setVisibility(View.GONE);
			txtVwAlreadyHaveAnAccount.setVisibility(View.GONE);
			txtVwEnterAccessCodePrompt.setVisibility(View.GONE);
			txtVwEnterClosedNetworkingAccessCodePrompt.setVisibility(View.VISIBLE);
		} else {
			btnLoginHere.setOnClickListener(this);
			btnLoginHere.setVisibility(View.VISIBLE);
			txtVwAlreadyHaveAnAccount.setVisibility(View.VISIBLE);
			txtVwEnterAccessCodePrompt.setVisibility(View.VISIBLE);
			txtVwEnterClosedNetworkingAccessCodePrompt.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs after setupGuiComponents, so the primary color set on btnRequestNewAccessCode here
	 * replaces the resource color set there.
	 */
	private void setupLocalizations() {
		txtVwEnterAccessCodePrompt.setText(LocalizationManager.getString("label_enter_access_code"));
		txtVwEnterClosedNetworkingAccessCodePrompt.setText(LocalizationManager
				.getString("label_closed_networking_access_code"));
		edtTxtAccessCode.setHint(LocalizationManager.getString("input_field_hint_access_code"));
		edtTxtAccessCodeLayout.setHint(LocalizationManager.getString("input_field_hint_access_code"));
		btnAuthenticate.setText(LocalizationManager.getString("button_label_submit_access_code"));
		btnRequestNewAccessCode.setText(LocalizationManager.getString("button_label_request_new_access_code"));
		btnRequestNewAccessCode.setTextColor(ColorUtils.getPrimaryColor());
		txtVwAlreadyHaveAnAccount.setText(LocalizationManager.getString("label_already_have_account"));
		btnLoginHere.setText(LocalizationManager.getString("button_label_open_login"));
		btnLoginHere.setTextColor(ColorUtils.getPrimaryColor());

		txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
	}

	/**
	 * Shows the error in the separate text view below the field, used for a code the server
	 * rejected.
	 */
	private void displayAuthenticationFailureValidationMessage() {
		String validationMessage = LocalizationManager.getString("validation_message_access_code_invalid");

		txtVwValidationMessage.setText(validationMessage);
		txtVwValidationMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the same message as the server-rejection case, but shows it as the TextInputLayout
	 * error for a code that fails the local checks.
	 */
	private void displayAccessCodeValidationFailureMessage() {
		String validationMessage = LocalizationManager.getString("validation_message_access_code_invalid");
		edtTxtAccessCodeLayout.setError(validationMessage);
	}

	private void displayCommunicationFailureMessage() {
		String errorMessage = LocalizationManager.getString("error_message_request_failed");
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	protected void displayAccountAlreadyActivatedMessage() {
		String accountActivatedMessage = LocalizationManager.getString("account_already_activated");
		Toast.makeText(getActivity() , accountActivatedMessage , Toast.LENGTH_SHORT).show();

	}

	/**
	 * Hides both kinds of error, so each validation and submit step starts without a stale
	 * message.
	 */
	private void clearValidationMessages() {
		txtVwValidationMessage.setVisibility(View.GONE);
		edtTxtAccessCodeLayout.setErrorEnabled(false);
	}

	private void activateAuthenicateButton() {
		btnAuthenticate.setEnabled(true);
	}

	private void deactivateAuthenticateButton() {
		btnAuthenticate.setEnabled(false);
	}

	/**
	 * Trims first, so a field holding only spaces counts as empty.
	 */
	private boolean isAccessCodeFieldEmpty() {
		int characterCount = edtTxtAccessCode.getText().toString().trim().length();
		return characterCount == 0;
	}

	private boolean isAccessCodeValid() {
		// The length limit counts the untrimmed text while the emptiness check trims. For example,
		// 49 characters plus 2 trailing spaces give length 51 and fail, and three spaces fail as
		// empty.
		return edtTxtAccessCode.getText().length() <= 50 && !isAccessCodeFieldEmpty();
	}

	private void performAccessCodeAuthentication() {
		// Both authentication paths send the trimmed code, and only the closed-networking flag
		// passed to NetworkingManager differs.
		String accessCode = edtTxtAccessCode.getText().toString().trim();
		NetworkingManager.getInstance(getActivity()).performAccessCodeAuthorization(accessCode, false);
	}

	private void performAccessCodeClosedNetworkingAuthentication() {
		String accessCode = edtTxtAccessCode.getText().toString().trim();
		NetworkingManager.getInstance(getActivity()).performAccessCodeAuthorization(accessCode, true);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (edtTxtAccessCode != null && edtTxtAccessCode.getText() != null) {
			// A truly empty field disables the button without showing an error, unlike a field of
			// spaces, which reaches the else branch below.
			if (edtTxtAccessCode.getText().toString().length() == 0) {
				clearValidationMessages();
				deactivateAuthenticateButton();
			} else if (isAccessCodeValid()) {
				clearValidationMessages();
				// A valid code still leaves the button disabled when there is no connection.
				if (NetworkUtils.isInternetActivated((getActivity()))) {
					activateAuthenicateButton();
				} else {
					deactivateAuthenticateButton();
				}
			} else {
				// Reached for whitespace-only text or text longer than 50 characters.
				displayAccessCodeValidationFailureMessage();
				deactivateAuthenticateButton();
			}
		}
	}

	/**
	 * Reacts to BROADCAST_NETWORK_STATE_CHANGED by updating the offline banner and the button
	 * state.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handledNetworkStateChange();
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are handled the same way. The mode stored in isClosedNetworking, not
            // the action name, decides the navigation.
            if (intent.getAction().equals("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED") ||
                    intent.getAction().equals("BROADCAST_ACCESS_CODE_CLOSED_NETWORKING_AUTHENTICATION_FINISHED")) {
                megProgressDialog.dismissLoadingDialog();

                // The result enum arrives as a serializable extra, with the same key for both
                // actions.
                AccessCodeAuthenticationResult result = (AccessCodeAuthenticationResult) intent
                        .getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result) {
                    case Succeeded:
                        // In closed networking a success marks the attendee fully authenticated
                        // and goes straight to the networking fragment. In open networking it
                        // continues to signup.
                        if (isClosedNetworking) {
                            NetworkingManager.getInstance(getActivity()).setAttendeeFullyAuthenticatedSuccessful(
                                    true);
                            FragmentLauncher.handleNetworkingFragment(getActivity(), redirectMeglink, null, "",
                                    true);
                        } else {
                            FragmentUtils.openSignupScreen(getActivity(), redirectMeglink);
                        }
                        break;
                    case AlreadyActivated:
                        // An already-activated code in closed networking shows a logout dialog. In
                        // open networking the attendee is marked authenticated and sent to login.
                        if (isClosedNetworking) {
                            MegDialogManager megDialogManager = new MegDialogManager(getActivity());
                            megDialogManager.showCloseNetwokingLogoutDialog(redirectMeglink);
                        } else {
                            displayAccountAlreadyActivatedMessage();
                            NetworkingManager.getInstance(getActivity()).setAttendeeFullyAuthenticatedSuccessful(true);
                            FragmentUtils.openLoginScreen(getActivity(), redirectMeglink);
                        }
                        break;
                    // Failed means the code was rejected and is shown inline. RequestFailed means
                    // the request itself failed and is shown as a long toast.
                    case Failed:
                        displayAuthenticationFailureValidationMessage();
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

	/**
	 * Online re-derives the button state from the current field text. Offline always disables it.
	 * Any other state leaves the banner and button as they were.
	 */
	private void handledNetworkStateChange() {
		NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
		if (currentNetworkState == NetworkState.Online) {
			layoutNotConnected.setVisibility(View.GONE);

			// Unlike afterTextChanged, this branch does not consult NetworkUtils, because the
			// Online state is taken as proof of a connection.
			if (isAccessCodeValid()) {
				activateAuthenicateButton();
			} else {
				deactivateAuthenticateButton();
			}
		} else if (currentNetworkState == NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
			deactivateAuthenticateButton();
		}
	}

	private void registerBroadcastReceivers() {
		// The same receiver instance is registered under two filters, one for each authentication
		// mode.
		getActivity().registerReceiver(broadcastReceiver,
				new IntentFilter("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED"));

		getActivity().registerReceiver(
				broadcastReceiver,
				new IntentFilter("BROADCAST_ACCESS_CODE_CLOSED_NETWORKING_AUTHENTICATION_FINISHED"));

		getActivity().registerReceiver(networkStateBroadcastReceiver,
				new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
	}

	/**
	 * A single unregisterReceiver call removes every filter registered for that receiver, so
	 * broadcastReceiver needs only one call. Any exception, such as one for a receiver that was
	 * never registered, is logged and swallowed so onPause can finish.
	 */
	public void unregisterBroadcastReceivers() {
        try {
            if (networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
	}

}
