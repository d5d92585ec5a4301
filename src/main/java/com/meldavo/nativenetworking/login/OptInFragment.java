/*
 * Shows the networking opt-in screen and sends the attendee's opt-in to the server. It is sent at
 * once on resume when the logged attendee is not marked opted out, or else when the user taps the
 * button. Both receivers are registered in onCreate and removed in onDestroy, so they keep
 * listening while the fragment is paused. A successful update broadcast triggers a Me request and
 * NetworkingLogoutUtils.handleNetworkingOptIn, then, if the fragment is visible, hands the
 * redirect link to FragmentLauncher. The network receiver keeps the button enabled only while
 * online.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingLogoutUtils;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegTextView;

public class OptInFragment extends NetworkingBaseFragment implements View.OnClickListener {

	private String redirectMeglink;
	private View view;
	private MegButton btnOptIn;
	private MegTextView txtVwOptInMessage;
	/**
	 * Same mapping as in the email screen: previous and current online flags come from
	 * NetworkStateManager, not from the intent.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkState currentNetworkState = NetworkStateManager.getInstance()
					.getCurrentNetworkState();
			NetworkState previousNetworkState = NetworkStateManager
					.getInstance().getPreviousNetworkState();
			handleNetworkStateChange(
					(previousNetworkState == NetworkState.Online),
					(currentNetworkState == NetworkState.Online));
		}
	};
	/**
	 * The progress dialog is dismissed for every broadcast received, before the action is checked;
	 * only a Succeeded result moves on, and any other result leaves the user on this screen to try
	 * again.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissAttendeeDetailsUpdateProgressDialog();
			if (intent.getAction().equals(
					"BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED")) {
				NetworkingConstants.AttendeeDetailsUpdateResult result = (NetworkingConstants.AttendeeDetailsUpdateResult) intent
						.getSerializableExtra("BROADCAST_PARAM_RESULT");
				// A broadcast without the result extra yields null, and a switch on a null enum
				// would throw NullPointerException.
				if (result == null) {
					return;
				}
				switch (result) {
				case Succeeded:
					requestMe(true);
					NetworkingLogoutUtils
							.handleNetworkingOptIn(getActivity());
					// This receiver outlives onPause, so the redirect runs only while the screen
					// is shown; otherwise the fragment stays where it is.
					if (isVisible()) {
						handleRedirectMeglink();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * The link is stored in the arguments too, so onCreate can restore it when the framework
	 * recreates the fragment.
	 */
	public static OptInFragment newInstance(String redirectMeglink) {
		OptInFragment fragment = new OptInFragment();
		fragment.redirectMeglink = redirectMeglink;
		Bundle args = new Bundle();
		args.putString("redirectMeglink", redirectMeglink);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			redirectMeglink = getArguments().getString("redirectMeglink");
		}
		// Registered in onCreate rather than onResume, so an update that finishes while the screen
		// is paused still dismisses the dialog and completes the opt-in.
		registerBroadcastReceivers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.nn_opt_in_fragment, null);
		initializeGuiRelatedVariables();
		setupGuiComponents();
		setupLocalizations();
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		Attendee loggedAttendee = EventsManager.getInstance()
				.getLoggedAttendee();
		if (loggedAttendee == null) {
			// Without a logged attendee no opt-in can be sent, so the attendee is marked as not
			// fully authenticated instead.
			NetworkingManager.getInstance(getActivity())
					.setAttendeeFullyAuthenticatedSuccessful(false);
		} else if (!loggedAttendee.isOptedOut()) {
			// attendee is not opted out locally: send the opt-in to the server
			updateAttendeeDetails();
		} else {
			// Only this branch, where nothing is sent on resume, sets the title; it still needs a
			// title key and app-level login turned off.
			if (!TextUtils.isEmpty(getTitle())
					&& !EventsManager.getInstance().isAppLevelLoginEnabled())
				getActivity().setTitle(LocalizationManager.getString(getTitle()));
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; failures are only logged inside, so onDestroy
		// finishes.
		unregisterBroadcastReceivers();
	}

	@Override
	public void onClick(View v) {
		if (v == btnOptIn) {
			updateAttendeeDetails();
		}
	}

	@Override
	protected void handleNetworkStateChange(boolean previousStateOnline,
			boolean currentStateOnline) {
		super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
		btnOptIn.setEnabled(currentStateOnline);
	}

	private void initializeGuiRelatedVariables() {
		txtVwOptInMessage = (MegTextView) view
				.findViewById(R.id.txtVwOptInMessage);
		btnOptIn = (MegButton) view.findViewById(R.id.btnEmailAuthenticationCancel);
	}

	private void setupGuiComponents() {
		txtVwOptInMessage.setTextColor(getResources().getColor(
				R.color.opt_in_message_color));
		btnOptIn.setTextColor(getResources()
				.getColor(R.color.button_text));
		btnOptIn.setOnClickListener(this);
		NetworkState currentNetworkState = NetworkStateManager.getInstance()
				.getCurrentNetworkState();
		// The initial enabled state comes from the current network state, since the receiver
		// reports only later changes.
		btnOptIn.setEnabled(currentNetworkState == NetworkState.Online);
		btnOptIn.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(ColorUtils.getPrimaryColor()));
	}

	private void setupLocalizations() {
		txtVwOptInMessage.setText(LocalizationManager
				.getString("opt_in_info_label"));
		btnOptIn.setText(LocalizationManager
				.getString("opt_in_button_text"));
	}

	private void handleRedirectMeglink(){
		FragmentActivity activity = getActivity();
		// Removes the last networking fragment, then lets FragmentLauncher open whatever the
		// redirect link names.
		FragmentUtils.removeLastNetworkingFragmentFromStack(activity);
		FragmentLauncher.handleNetworkingFragment(activity, redirectMeglink, redirectMeglink, "", true);

	}

	private void updateAttendeeDetails() {
		Attendee loggedAttendee = EventsManager.getInstance()
				.getLoggedAttendee();
		// Nothing is sent without a logged attendee. Otherwise the updated attendee from
		// EventsManager is sent, and its outcome is handled by the
		// BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED receiver above.
		if (loggedAttendee != null) {
			Attendee modifiedAttendee = EventsManager.getInstance()
					.getUpdatedOptInOutAttendee(loggedAttendee, false);
			sendAttendeeDetailsUpdateToServer(modifiedAttendee, null, false,
					true);
		}
	}

	private void registerBroadcastReceivers() {
		registerAppReceiver(
				networkStateBroadcastReceiver,
				new IntentFilter(
						"BROADCAST_NETWORK_STATE_CHANGED"));
		registerAppReceiver(
				broadcastReceiver,
				new IntentFilter(
						"BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED"));
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 an export flag is passed, and RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering these actions.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private void unregisterBroadcastReceivers() {
		// Both unregistrations share one try block, and any exception is only logged.
		try {
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
			if (networkStateBroadcastReceiver != null) {
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error un-registering broadcast receivers", null);
		}
	}

}
