/*
 * Places either a session list or a session timetable into the sessionsContainer child slot,
 * picking by screen orientation: the list in portrait, the timetable otherwise. onActivityCreated
 * runs that choice once for the current configuration, and later configuration changes repeat it.
 * Each child is built lazily on first use and kept, so the setters here must be called before the
 * first portrait pass to reach the list. Menu, options and action bar decisions are forwarded to
 * whichever child currently fills the container. In portrait a one-time help overlay may appear,
 * and a flag in the event's shared preferences records that it was seen.
 */
package com.meldavo.listview;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.widget.MegTextView;

/*
 * This fragment combines SessionsListViewFragment and SessionsTimetableFragment
 * and swaps them for portrait and landscape.
 */
public class SessionsViewFragment extends BaseFragment {

	Dialog dialog = null;
	SessionsListViewFragment sessionsListViewFragment;
	SessionsTimetableFragment sessionsTimetableFragment;

	String query = null;
	String meglink;

	String title = null;

	boolean isPreviewList = false;
	boolean isFlexibleList = false;

	public static SessionsViewFragment newInstance(String meglink, String query) {
		SessionsViewFragment nf = new SessionsViewFragment();
		nf.meglink = meglink;
		nf.query = query;

		nf.setFragmentMegLink(meglink);
		return nf;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reuses the orientation switch so the right child is attached on first creation, not only
		// after a rotation.
		onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.sessions_view_fragment, null);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Title, flags, parameters and tracks query are copied into the list child only here,
			// so later changes to these fields do not reach an existing child; getParameters()
			// must be non-null because getString is called on it.
			if (sessionsListViewFragment == null) {
				sessionsListViewFragment = SessionsListViewFragment.newInstance(true, meglink, query);
				sessionsListViewFragment.setEmptyListText(getEmptyListText());
				sessionsListViewFragment.setPreviewList(isPreviewList);
				sessionsListViewFragment.setIsFlexibleListView(isFlexibleList);
				sessionsListViewFragment.setTitle(title);
				sessionsListViewFragment.setParameters(getParameters());
				sessionsListViewFragment.setTracksQuery(getParameters().getString("tracksQuery"));

				// setting fragment entity here, where sessionsListViewFragment created
				sessionsListViewFragment.setEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
			}

			getActionBar(getActivity()).show();

			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.replace(R.id.sessionsContainer, sessionsListViewFragment);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Allowing state loss lets the swap run even after state was saved, at the risk of the
			// transaction being dropped on restore.
			trans.commitAllowingStateLoss();

			// The overlay needs both the unset preference flag and an enabled timetable;
			// showHelpOverLay builds a fresh Dialog, which the check below then shows.
			if (!EventsManager.getEventSharedPreferences(getActivity()).getBoolean(
				"sessions_overlay_displayed", false)
				&& CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()) {
				showHelpOverLay();
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}

			}
		} else {
			LoggingUtils.logInAnalytics("viewed_sessions_timeplan|");

			// Rotating away from portrait goes through dismissDialog, which also stores the
			// displayed flag, so the overlay counts as seen.
			if (dialog != null && dialog.isShowing()) {
				dismissDialog();
			}

			if (sessionsTimetableFragment == null) {
				sessionsTimetableFragment = SessionsTimetableFragment.newInstance();
				sessionsTimetableFragment.setParameters(getParameters());
				sessionsTimetableFragment.setTracksQuery(getParameters()
					.getString("tracksQuery"));
			}
			getActionBar(getActivity()).hide();
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.replace(R.id.sessionsContainer, sessionsTimetableFragment);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.commitAllowingStateLoss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int orientation = Configuration.ORIENTATION_PORTRAIT;
		if (CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()) {
			// Enabling landscape mode when both list and timetable are on
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		getActivity().setRequestedOrientation(orientation);
	}

	@Override
	public void onPause() {
		super.onPause();
		int orientation = Configuration.ORIENTATION_PORTRAIT;

		getActivity().setRequestedOrientation(orientation);
	}

	@Override
	public void onDestroy() {
		// Dismissing directly here skips the preference write, so an overlay closed this way will
		// be offered again.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Whichever child sits in the container handles the item; the cast requires both children
		// to be BaseFragment.
		BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(
			R.id.sessionsContainer);
		if (fragment != null) {
			return fragment.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean shouldDisplayActionBar() {
		BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(
			R.id.sessionsContainer);
		if (fragment != null) {
			return fragment.shouldDisplayActionBar();
		}
		return super.shouldDisplayActionBar();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(
			R.id.sessionsContainer);
		if (fragment != null) {
			fragment.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public void setTitle(String title) {
		// Only stored; it is handed to the list child when that child is created.
		this.title = title;
	}

	public void setPreviewList(boolean isPreviewList) {
		this.isPreviewList = isPreviewList;
	}

	public void setFlexibleList(boolean isFlexibleList) {
		this.isFlexibleList = isFlexibleList;
	}

	private void showHelpOverLay() {
		dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.sessions_list_overlay);
		RelativeLayout overlayLayout = (RelativeLayout) dialog
			.findViewById(R.id.sessions_overlay_layout);
		overlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog();
			}
		});

		MegTextView sessions_overlay_text = (MegTextView) dialog
			.findViewById(R.id.sessions_overlay_text);
		sessions_overlay_text.setText(LocalizationManager.getString("sessions_overlay_text"));
	}

	/**
	 * Requires that showHelpOverLay has already created the dialog; the flag is written with a
	 * synchronous commit before the dialog closes.
	 */
	public void dismissDialog() {
		EventsManager.getEventSharedPreferences(getActivity()).edit()
			.putBoolean("sessions_overlay_displayed", true)
			.commit();

		dialog.dismiss();
	}
}
