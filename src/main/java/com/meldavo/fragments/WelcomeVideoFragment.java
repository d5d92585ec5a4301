/*
 * Shows a full-screen dialog that plays the event's configured welcome video once and then closes
 * itself. onCreateView checks the configured file path: if the file exists it starts the
 * VideoView, otherwise it calls onCompletion at once. onActivityCreated, onCompletion and the back
 * key each store the displayed flag in the event's shared preferences, and
 * shouldDisplayWelcomeVideo reads that flag. onCompletion then dismisses, and onDismiss passes the
 * dismissal on to the optional listener given to newInstance. While resumed, orientation is
 * portrait unless the sessions timetable screen is enabled, and it is set back to portrait on
 * pause.
 */
package com.meldavo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;

import java.io.File;

public class WelcomeVideoFragment extends BaseFragment implements MediaPlayer.OnCompletionListener {

	/**
	 * Preference key; once it is true, shouldDisplayWelcomeVideo returns false for the current
	 * event.
	 */
	public static final String EVENT_WELCOME_VIDEO_DISPLAYED = "EVENT_WELCOME_VIDEO_DISPLAYED";

	private DialogInterface.OnDismissListener onDismissListener;

	public WelcomeVideoFragment() {
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	/**
	 * @param onDismissListener
	 *            Can be null
	 */
	public static WelcomeVideoFragment newInstance(DialogInterface.OnDismissListener onDismissListener) {
		WelcomeVideoFragment fragment = new WelcomeVideoFragment();
		// Kept only in this field, not in the fragment arguments.
		fragment.onDismissListener = onDismissListener;
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
		}
		getActivity().setRequestedOrientation(orientation);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.welcome_video_fragment, null);

		boolean displayVideo = false;

		String welcomeVideoPath = CurrentEventConfigurationProvider.getWelcomeVideoFilePath();
		// An empty path, or a path whose file does not exist, leaves displayVideo false, so the
		// dialog closes straight away without playing anything.
		if (!TextUtils.isEmpty(welcomeVideoPath)) {
			File file = new File(welcomeVideoPath);
			displayVideo = file.exists();
		}

		if (displayVideo) {
			VideoView videoView = (VideoView) view.findViewById(R.id.videoView);

			videoView.setVideoURI(Uri.parse(welcomeVideoPath));
			videoView.setOnCompletionListener(this);
			videoView.setMediaController(new MediaController(getActivity()));
			videoView.start();
		} else {
			// just dismiss the dialog and continue
			onCompletion(null);
		}

		return view;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back marks the video as seen and dismisses it, and the key is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // skip video when the user presses back button
			onCompletion(null);
		}
		return super.onKey(v, keyCode, event);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// commit writes synchronously, so the flag is stored before dismiss runs.
		EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, true).commit();
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set welcome video as already displayed
		EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, true).commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActionBar(getActivity()).hide();
		} else {
			getActionBar(getActivity()).show();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * True only when the welcome video is enabled and the flag is not yet stored; a missing key
	 * reads as false, so the video is shown.
	 */
	public static boolean shouldDisplayWelcomeVideo(Context context) {
		if (CurrentEventConfigurationProvider.isWelcomeVideoEnabled()) {
			return !EventsManager.getEventSharedPreferences(context).getBoolean(EVENT_WELCOME_VIDEO_DISPLAYED, false);
		}
		return false;
	}

}
