/*
 * Lets the user ask the server to resend either an event access code or a password, depending on
 * the type passed to newInstance. The user types an email, and the submit button is enabled only
 * while that text is a valid email and the device is online; both text edits and network state
 * broadcasts recheck this. Tapping submit shows a modal progress dialog and hands the trimmed
 * email to NetworkingManager. The result comes back as a broadcast, which closes the dialog and
 * then shows a toast, a field error, or moves to the next screen. Receivers are registered in
 * onResume and unregistered in onPause, so results arriving while the screen is paused are not
 * handled.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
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

/**
 * This fragment represents the UI responsible for allowing the user to request that the system resends their credentials
 * (i.e. their event access code or their password).
 */
public class ResendCredentialsFragment extends BaseFragment implements View.OnClickListener, TextWatcher
{
    /**
     * Selects which request the submit button sends, and the prompt colour, texts and next screen
     * on success.
     */
    public enum ResendCredentialsType
    {
        ACCESS_CODE,
        PASSWORD
    }

    /**
     * Set by newInstance and restored from the arguments bundle in onCreateView; the type checks
     * in setup, onClick and elsewhere depend on it being one of the two values.
     */
    private ResendCredentialsType type;
    private View view;
    private MegEditText edtTxtEmail;
    private MegButton btnResendCredentials;
    private MegProcessDialog megProgressDialog;
    /**
     * Passed unchanged to the access code or login screen opened after a successful resend.
     */
    private String redirectMeglink;
    private MegTextView txtVwEnterEmailPrompt;
    private TextInputLayout edtTxtEmailOrUsernameLayout;
    private LinearLayout layoutNotConnected;
    private TextView txtVwNotConnected;

    /**
     * Stores the values both in fields and in the arguments bundle; the bundle copy lets the
     * fragment get them back after the system recreates it, because the fields are then empty.
     */
    public static ResendCredentialsFragment newInstance(ResendCredentialsType type, String redirectMeglink)
    {
        ResendCredentialsFragment fragment = new ResendCredentialsFragment();
        fragment.type = type;
        fragment.redirectMeglink = redirectMeglink;
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putString("redirectMeglink", redirectMeglink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reading the bundle here rather than relying on the fields makes recreation after process
        // death or a configuration change work, since the system calls the no-argument
        // constructor.
        if (getArguments() != null)
        {
            type = (ResendCredentialsType) getArguments().getSerializable("type");
            redirectMeglink = getArguments().getString("redirectMeglink");
        }
        view = View.inflate(getActivity(), R.layout.nn_resend_credentials_fragment, null);

        // Order matters: the view references must be looked up before setupGuiComponents and
        // setupLocalizations use them, and both of those read type.
        initializeGuiRelatedVariables();
        setupGuiComponents();
        setupLocalizations();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration here pairs with unregistration in onPause, so the receivers are only active
        // while the fragment is resumed.
        registerBroadcastReceivers();
        
        // If the title is set, apply it, unless app level login is enabled.
        if(!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled())
        {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }

        // Set visibility of the Not Connected bar via the current network state.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline)
        {
            layoutNotConnected.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutNotConnected.setVisibility(View.GONE);
        }
    }
   
	/**
	 * Runs before super.onPause so the keyboard is hidden and the receivers removed while
	 * getActivity is still usable.
	 */
	@Override
    public void onPause()
    {
	    if(edtTxtEmail != null)
	    {
	        Utils.hideKeyBoard(getActivity(), edtTxtEmail.getWindowToken());
	    }
        unregisterBroadcastReceivers();
        // The finish broadcast can no longer arrive, so the dialog is dismissed here.
        if (megProgressDialog.isLoadingDialogShowing())
        {
            megProgressDialog.dismissLoadingDialog();
        }
        super.onPause();
    }
	
    @Override
    public void onDestroy()
    {
        // Only defers to the base class; receivers are already unregistered in onPause.
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden for any click this listener receives, not only the submit button.
        InputMethodManager mgr = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hide the keyboard
        mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);

        if (v == btnResendCredentials)
        {
            // Shown before the request starts and dismissed when a matching finish broadcast
            // arrives or the screen pauses.
            megProgressDialog.showLoadingDialog();
            // Removes an earlier error such as "email not found" before the new request, so a
            // stale message does not remain while waiting.
            clearValidationMessages();
            if(type.equals(ResendCredentialsType.ACCESS_CODE))
            {
                performAccessCodeResendTask();
            }
            else if(type.equals(ResendCredentialsType.PASSWORD))
            {
                performPasswordResendTask();
            }
        }
    }

    private void initializeGuiRelatedVariables()
    {
        // The not-connected text is looked up inside layoutNotConnected, so that layout must
        // contain txt_not_connected.
        txtVwEnterEmailPrompt = (MegTextView) view.findViewById(R.id.txtVwEnterEmailPrompt);
        edtTxtEmail = (MegEditText) view.findViewById(R.id.edtTxtEmailOrUsername);
        edtTxtEmailOrUsernameLayout = (TextInputLayout) view.findViewById(R.id.edtTxtEmailOrUsernameLayout);
        btnResendCredentials = (MegButton) view.findViewById(R.id.btnResendCredentials);
        layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
        txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
        // Add progressDialog
        megProgressDialog = new MegProcessDialog(getActivity());
        // Not cancelable, so the user cannot leave the loading state while a request is pending.
        // Only broadcastReceiver and onPause dismiss it.
        megProgressDialog.setLoadingDialogCancelable(false);
    }

    private void setupGuiComponents()
    {
        if(type.equals(ResendCredentialsType.ACCESS_CODE))
        {
            txtVwEnterEmailPrompt.setTextColor(getResources().getColor(R.color.enter_access_code_prompt_text));
        }
        else if(type.equals(ResendCredentialsType.PASSWORD))
        {
            txtVwEnterEmailPrompt.setTextColor(getResources().getColor(R.color.enter_password_prompt_text));
        }

        edtTxtEmail.setTextColor(getResources().getColor(R.color.input_field_text));
        // Caps the input at EMAIL_VALUE_MAX_LENGTH characters, so longer pasted text is cut off
        // before validation sees it.
        edtTxtEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(NetworkingConstants.EMAIL_VALUE_MAX_LENGTH) });
        edtTxtEmail.addTextChangedListener(this);
        edtTxtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        btnResendCredentials.setTextColor(getResources().getColor(R.color.button_text));
        // The button starts disabled and becomes enabled only through afterTextChanged or a
        // network state broadcast, both of which require a valid email.
        deactivateResendCredentialsButton();
        btnResendCredentials.setOnClickListener(this);
        
        // Set the background as a selector to reflect the event's primary theme color
        btnResendCredentials.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(ColorUtils.getPrimaryColor()));
    }

    private void setupLocalizations()
    {
        if(type.equals(ResendCredentialsType.ACCESS_CODE))
        {
            txtVwEnterEmailPrompt.setText(LocalizationManager.getString("label_enter_access_code_resend"));
            btnResendCredentials.setText(LocalizationManager.getString("button_label_submit_access_code_resend"));
        }
        else if(type.equals(ResendCredentialsType.PASSWORD))
        {
            txtVwEnterEmailPrompt.setText(LocalizationManager.getString("label_enter_password_resend"));
            btnResendCredentials.setText(LocalizationManager.getString("button_label_submit_password_resend"));
        }

        // The hint is set on both the layout and the edit text, with the same localized string.
        edtTxtEmailOrUsernameLayout.setHint(LocalizationManager.getString("input_field_hint_email"));
        edtTxtEmail.setHint(LocalizationManager.getString("input_field_hint_email"));
        
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
    }

    /**
     * Used both for text that fails validation and for an EmailNotFound result from the server.
     */
    private void displayEmailFailureValidationMessage()
    {
        String validationMessage = LocalizationManager.getString("validation_message_invalid_email");
        edtTxtEmailOrUsernameLayout.setError(validationMessage);
    }

    private void displayAccessCodeResendSuccessfulMessage()
    { 
        String successMessage = LocalizationManager.getString("request_access_code_success");
    	Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();
    }

    private void displayPasswordResendSuccessfulMessage()
    { 
        String successMessage = LocalizationManager.getString("request_password_success");
        Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();
    }
    
    private void displayCommunicationFailureMessage()
    {
        String errorMessage = LocalizationManager.getString("error_message_request_failed");
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Turning error display off removes the message and the space reserved for it; setError
     * enables it again when a new error is shown.
     */
    private void clearValidationMessages()
    {
    	edtTxtEmailOrUsernameLayout.setErrorEnabled(false);
    }

    private void activateResendCredentialsButton()
    {
        btnResendCredentials.setEnabled(true);
    }

    private void deactivateResendCredentialsButton()
    {
        btnResendCredentials.setEnabled(false);
    }

    /**
     * The email is trimmed before sending, while the validation in afterTextChanged checks the
     * untrimmed text. The result comes back asynchronously as a
     * BROADCAST_ACCESS_CODE_RESEND_FINISHED intent handled by broadcastReceiver.
     */
    private void performAccessCodeResendTask()
    {
        String emailText = edtTxtEmail.getText().toString().trim();
        NetworkingManager eventsetNetworkingManager = NetworkingManager.getInstance(getActivity());
        eventsetNetworkingManager.performRequestAccessCodeTask(emailText);
    }
    
    /**
     * Same as the access code path, but the result arrives as BROADCAST_PASSWORD_RESEND_FINISHED.
     */
    private void performPasswordResendTask()
    {
        String emailText = edtTxtEmail.getText().toString().trim();
        NetworkingManager eventsetNetworkingManager = NetworkingManager.getInstance(getActivity());
        eventsetNetworkingManager.performRequestPasswordTask(emailText);
    }

    /**
     * Contains logic related to display the proper UI views depending on whether the device has an Internet connection.
     */
    private void handledNetworkStateChange()
    {
        // When online, the button state is worked out again from the current text, so a valid
        // email typed while offline becomes submittable once the connection returns. The
        // validation message is not changed here. A state that is neither Online nor Offline
        // leaves the views as they are.
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        if (currentNetworkState == NetworkStateManager.NetworkState.Online)
        {
            layoutNotConnected.setVisibility(View.GONE);
            if (NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()))
            {
                activateResendCredentialsButton();
            }
            else
            {
                deactivateResendCredentialsButton();
            }
        }
        else if (currentNetworkState == NetworkStateManager.NetworkState.Offline)
        {
            layoutNotConnected.setVisibility(View.VISIBLE);
            deactivateResendCredentialsButton();
        }
    }

    /**
     * Registered for BROADCAST_NETWORK_STATE_CHANGED and reads the current state from
     * NetworkStateManager instead of the intent's extras.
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
     * Required by TextWatcher; only afterTextChanged acts on edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The argument s is ignored; the field is read directly instead.
        if (edtTxtEmail != null && edtTxtEmail.getText() != null)
        {
            if (edtTxtEmail.getText().toString().length() == 0)
            {
                clearValidationMessages(); // If the length is 0, don't show the validation error
                deactivateResendCredentialsButton();
            }
            else if (NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()) && NetworkUtils.isInternetActivated(getActivity()))
            {
                // Activate the proper button if the data entered is valid and if we're online.
                activateResendCredentialsButton();
                clearValidationMessages();
            }
            else
            {
                // The email is invalid or we're offline, so show the validation error and disable the button
                displayEmailFailureValidationMessage();
                deactivateResendCredentialsButton();
            }
        }
    }

    /**
     * Receiver used to receive broadcasts when the attempt to resend credentials completes
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Captured once so both navigation calls in a success case use the same activity
            // reference.
            FragmentActivity activity = getActivity();
            // One receiver serves both resend types, and the action string decides which result
            // enum the extra is cast to.
            if (intent.getAction().equals("BROADCAST_ACCESS_CODE_RESEND_FINISHED"))
            {
                // The dialog is dismissed before any result is handled. It cannot be cancelled, so
                // only a finish broadcast or a pause closes it.
                megProgressDialog.dismissLoadingDialog();
                // The extra under BROADCAST_PARAM_RESULT is cast to the access code result enum;
                // the sender must put a value of that type under this key.
                final NetworkingConstants.AccessCodeResendResult result = (NetworkingConstants.AccessCodeResendResult)intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result)
                {
                    case Succeeded:
                        displayAccessCodeResendSuccessfulMessage();
                        // The resend screen is removed from the back stack before the access code
                        // screen opens, so going back does not return here. The false flag is
                        // passed through as it stands.
                        FragmentUtils.removeLastFragmentFromStack(activity);
                        FragmentUtils.openAccessCodeScreen(activity, redirectMeglink, false);
                        break;
                    // Shown as an error on the input field, leaving the entered text so the user
                    // can correct it and submit again.
                    case EmailNotFound:
                        displayEmailFailureValidationMessage();
                        break;
                    // A transport or server failure gives only a toast, and the button state is
                    // left as it was, so the user can retry.
                    case RequestFailed:
                        displayCommunicationFailureMessage();
                        break;
                    default:
                        break;
                }
            }
            else if (intent.getAction().equals("BROADCAST_PASSWORD_RESEND_FINISHED"))
            {
                megProgressDialog.dismissLoadingDialog();
                final NetworkingConstants.PasswordResendResult result = (NetworkingConstants.PasswordResendResult)intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
                
                switch (result)
                {
                    case Succeeded:
                        displayPasswordResendSuccessfulMessage();
                        FragmentUtils.removeLastFragmentFromStack(activity);
                        // The password flow returns to the login screen instead of the access code
                        // screen, again passing redirectMeglink.
                        FragmentUtils.openLoginScreen(activity, redirectMeglink);
                        break;
                    case EmailNotFound:
                        displayEmailFailureValidationMessage();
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
     * Registers the broadcast receivers that listen for access code and password resend requests to finish
     * and for network state changes.
     */
    private void registerBroadcastReceivers()
    {
        // The same receiver object is registered with two separate filters, one for each finish
        // action.
        this.getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ACCESS_CODE_RESEND_FINISHED"));
        this.getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_PASSWORD_RESEND_FINISHED"));
        this.getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    private void unregisterBroadcastReceivers()
    {
        // The try block covers both calls, so if the first unregister throws, the second receiver
        // is not unregistered during that call.
        try
        {
            if (networkStateBroadcastReceiver != null)
            {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }

            if (broadcastReceiver != null)
            {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        }
        catch (Exception e)
        {
            // Failures are logged and swallowed, so onPause continues and still dismisses the
            // dialog and calls super.onPause.
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }
}
