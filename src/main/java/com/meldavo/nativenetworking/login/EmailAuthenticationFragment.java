/*
 * Shows the screen that waits for an attendee to confirm their email, polling the server with a Me
 * request every two seconds while the fragment is resumed. A Timer drives the poll, and its task
 * posts each request to the UI thread. The task field also serves as the flag that says polling is
 * live, so polling must stop before any navigation. A successful Me response records the email as
 * verified, starts attendee sync and device registration, and opens the profile editor. The cancel
 * button sends a cancel request, and on success or failure the user is logged out and sent to the
 * access code screen.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingLogoutUtils;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.communication.CancelEmailAuthenticationRequest;
import com.meldavo.nativenetworking.communication.MeRequest;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

import java.util.Timer;
import java.util.TimerTask;

public class EmailAuthenticationFragment extends NetworkingBaseFragment implements View.OnClickListener {

	/**
	 * Link passed on to the access code or profile screen once this flow ends.
	 */
	private String redirectMeglink;
	private View view;
	/**
	 * Turns each network-state broadcast into two flags, previous and current online, read from
	 * the shared NetworkStateManager rather than from the intent's extras.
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

	private MegTextView txtVwEmailAuthenticationTitle;
	private MegTextView txtVwEmailAuthenticationEmail;
	private MegTextView txtVwEmailAuthenticationMessage;
	private MegTextView txtVwEmailAuthenticationChangeEmailLabel;
	private MegButton btnEmailAuthenticationCancel;
	private MegProcessDialog megProgressDialog;

	/**
	 * Non-null only while polling runs; onResponse reads it to decide whether a Me reply still
	 * counts.
	 */
	TimerTask task;
	Timer timer;

	public static EmailAuthenticationFragment newInstance(
			String redirectMeglink) {
		EmailAuthenticationFragment fragment = new EmailAuthenticationFragment();
		fragment.redirectMeglink = redirectMeglink;
		Bundle args = new Bundle();
		// The link also goes into the arguments because the framework rebuilds a recreated
		// fragment with its no-argument constructor and restores only the arguments.
		args.putString("redirectMeglink", redirectMeglink);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the link from the arguments on every view creation, which covers an instance
		// rebuilt by the framework whose field is still null.
		if (getArguments() != null) {
			redirectMeglink = getArguments().getString("redirectMeglink");
		}
		// Views are looked up first because the two setup calls below style them and fill them
		// with text.
		view = View.inflate(getActivity(), R.layout.nn_email_authentication_fragment,
				null);
		initializeGuiRelatedVariables();
		setupGuiComponents();
		setupLocalizations();
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// The receiver and the polling timer are both started here and stopped in onPause, so they
		// run only while the screen is in front.
		registerBroadcastReceivers();
		// Each resume builds a fresh Timer; onPause has already cancelled the previous one, so
		// timers do not pile up.
		startRequestMeWithTimer();
		// The title is set only when a title key exists and app-level login is off.
		if (!TextUtils.isEmpty(getTitle())
				&& !EventsManager.getInstance().isAppLevelLoginEnabled())
			getActivity().setTitle(LocalizationManager.getString(getTitle()));

	}

	@Override
	public void onPause() {
		super.onPause();
		// The loading dialog was made non-cancelable, so it is dismissed here rather than left
		// over the paused screen.
		if (megProgressDialog.isLoadingDialogShowing()) {
			megProgressDialog.dismissLoadingDialog();
		}
		stopRequestMeWithTimer();
		unregisterBroadcastReceivers();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A second stop after onPause does no harm, because stopRequestMeWithTimer null-checks
		// both fields before cancelling them.
		stopRequestMeWithTimer();
	}


	@Override
	public void onClick(View v) {
		if (v == btnEmailAuthenticationCancel) {
			// The dialog cannot be cancelled, so it blocks further taps while the cancel request
			// is in flight.
			megProgressDialog.showLoadingDialog();
			CancelEmailAuthenticationRequest request = CancelEmailAuthenticationRequest
					.newRequest(getActivity(), this, this);
			getVolleyNetworkQueue().sendJSONRequest(request);
		}
	}

	@Override
	protected void handleNetworkStateChange(boolean previousStateOnline,
			boolean currentStateOnline) {
		super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
		// Offline, the cancel button is disabled because the request could not reach the server.
		btnEmailAuthenticationCancel.setEnabled(currentStateOnline);
	}

	@Override
	public void onResponse(Request request, Object responseObject,
			Response response) {
		super.onResponse(request, responseObject, response);

		// Me responses are acted on only while polling is active; a cancel reply is always acted
		// on. Polling is stopped before
		// navigating, so a successful Me request cannot trigger the transition a second time on
		// the next tick.
		if (request instanceof CancelEmailAuthenticationRequest || (request != null && task != null)) {
			stopRequestMeWithTimer();
			if (request instanceof CancelEmailAuthenticationRequest) {
				logoutAndOpenAccessCodeScreen();
			}
			else if(request instanceof MeRequest)
			{
				handleSuccessfulEmailAuthentication();
			}
		}
	}

	@Override
	public void onErrorResponse(Request request, VolleyError error) {
		super.onErrorResponse(request, error); 

		if (request != null) {
			// A failed cancel ends in the same logout as a successful one, so pressing cancel
			// always leads back to the access code screen.
			if (request instanceof CancelEmailAuthenticationRequest) {
				logoutAndOpenAccessCodeScreen(); 
			}
			else if (request instanceof MeRequest) {
				// the timer keeps polling until the email is verified
			}
		}
	}

	private void logoutAndOpenAccessCodeScreen() {
		// Polling is stopped here too, because the error path reaches this method without the stop
		// in onResponse.
		stopRequestMeWithTimer();
		// The attendee is marked as not fully authenticated before the logout, and the access code
		// screen then opens with the same redirect link.
		NetworkingManager.getInstance(getActivity())
				.setAttendeeFullyAuthenticatedSuccessful(false);
		NetworkingLogoutUtils.logoutUser(getActivity());
		FragmentUtils
				.openAccessCodeScreen(getActivity(), redirectMeglink, false);
	}

	private void handleSuccessfulEmailAuthentication() {
		// The email is recorded as verified before sync and device registration start, then the
		// back stack is adjusted and the profile editor opens.
		NetworkingManager.getInstance(getActivity())
				.setAttendeeEmailAuthenticatedSuccessfully(true);
		AttendeesSyncManager.getInstance(getActivity()).sync();
		NetworkingManager.getInstance(getActivity())
				.registerDeviceToNetworking();
		FragmentActivity activity = getActivity();
		// With app-level login the whole back stack is cleared; otherwise only the last networking
		// fragment is removed, and either way the profile editor opens next.
		if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
			FragmentUtils.clearFragmentBackStack(activity);
		} else {
			FragmentUtils.removeLastNetworkingFragmentFromStack(activity);
		}
		FragmentUtils.openEditProfileScreen(activity, redirectMeglink);
	}

	private void initializeGuiRelatedVariables() {
		txtVwEmailAuthenticationTitle = (MegTextView) view
				.findViewById(R.id.txtVwEmailAuthenticationTitle);
		txtVwEmailAuthenticationEmail = (MegTextView) view
				.findViewById(R.id.txtVwEmailAuthenticationEmail);
		txtVwEmailAuthenticationMessage = (MegTextView) view
				.findViewById(R.id.txtVwEmailAuthenticationMessage);
		txtVwEmailAuthenticationChangeEmailLabel = (MegTextView) view
				.findViewById(R.id.txtVwEmailAuthenticationChangeEmailLabel);
		btnEmailAuthenticationCancel = (MegButton) view
				.findViewById(R.id.btnEmailAuthenticationCancel);
		megProgressDialog = new MegProcessDialog(getActivity());
		megProgressDialog.setLoadingDialogCancelable(false);
	}

	private void setupGuiComponents() {
		txtVwEmailAuthenticationTitle.setTextColor(getResources().getColor(
				R.color.email_authentication_title_color));
		txtVwEmailAuthenticationEmail.setTextColor(getResources().getColor(
				R.color.email_authentication_email_color));
		txtVwEmailAuthenticationMessage.setTextColor(getResources().getColor(
				R.color.email_authentication_message_color));
		txtVwEmailAuthenticationChangeEmailLabel.setTextColor(getResources()
				.getColor(R.color.email_authentication_change_email_color));
		btnEmailAuthenticationCancel.setTextColor(getCancelTextColorStateList());
		btnEmailAuthenticationCancel.setOnClickListener(this);
		// The receiver reports only changes after it is registered in onResume, so the initial
		// enabled state is read directly here.
		NetworkState currentNetworkState = NetworkStateManager.getInstance()
				.getCurrentNetworkState();
		btnEmailAuthenticationCancel
				.setEnabled(currentNetworkState == NetworkState.Online);
	}

	private void setupLocalizations() {
		txtVwEmailAuthenticationTitle.setText(LocalizationManager
				.getString("email_verification_email_sent"));
		String userEmailForAuthentication = NetworkingManager
				.getInstance(getActivity()).getLoggedAttendeeAuthenticationEmail();
		// Shows the address the verification mail went to, as held by NetworkingManager.
		txtVwEmailAuthenticationEmail.setText(userEmailForAuthentication);
		txtVwEmailAuthenticationMessage.setText(LocalizationManager
				.getString("email_verification_open_link"));
		txtVwEmailAuthenticationChangeEmailLabel.setText(LocalizationManager
				.getString("email_verification_change_email_label"));
		btnEmailAuthenticationCancel.setText(LocalizationManager
				.getString("email_verification_change_email_button_text"));
	}

	private void startRequestMeWithTimer() {
		timer = new Timer();

		task = new TimerTask() {

			/**
			 * Runs on the timer thread every two seconds and posts the Me
			 * request to the UI thread.
			 */
			@Override
			public void run() {
				// A tick already running when the timer is cancelled still completes, so the
				// activity may be gone by then, and this check skips posting in that case.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestMe(false);
						}
					});
				}
			}
		};
		// First tick at once, then every 2000 ms; with a fixed rate, ticks delayed by a busy timer
		// thread run in quick succession to catch up.
		timer.scheduleAtFixedRate(task, 0, 2000);
	}

	private void stopRequestMeWithTimer() {
		// Both the Timer and the task are cancelled and then nulled; the null task is what makes
		// onResponse ignore Me replies that arrive after polling stopped.
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		timer = null;
		task = null;
	}

	private ColorStateList getCancelTextColorStateList() {
		// Android uses the first entry whose states all match, so order matters. An enabled,
		// unpressed button matches the second entry and gets the primary color. A disabled button
		// fails the first three entries, matches the not-enabled one, and gets the disabled color.
		int defaultColor = ColorUtils.getPrimaryColor();
		ColorStateList themeColorStateList = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, // pressed
				new int[] { android.R.attr.state_enabled }, // enabled
				new int[] { android.R.attr.state_focused,
						android.R.attr.state_pressed }, // focused and pressed
				new int[] { -android.R.attr.state_enabled }, // not enabled
				new int[] {} // default
		}, new int[] {
				defaultColor,
				defaultColor,
				defaultColor,
				getResources().getColor(R.color.disabled_button_background),
				defaultColor
				});
		return themeColorStateList;
	}

	private void registerBroadcastReceivers() {
		registerAppReceiver(
				networkStateBroadcastReceiver,
				new IntentFilter(
						"BROADCAST_NETWORK_STATE_CHANGED"));
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the three-argument overload takes an export flag, and RECEIVER_NOT_EXPORTED
		// stops other apps from delivering this action; earlier versions have no such flag.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private void unregisterBroadcastReceivers() {
		// unregisterReceiver throws if the receiver is not registered. The exception is only
		// logged, so onPause still completes.
		try {
			if (networkStateBroadcastReceiver != null) {
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error un-registering broadcast receivers", null);
		}
	}

}
