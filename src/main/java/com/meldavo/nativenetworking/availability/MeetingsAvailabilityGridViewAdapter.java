/*
 * Backs a grid of toggle buttons, one per entry in the available-times list, where a checked
 * button marks that day and time as blocked. getView inflates a button for a new position,
 * pre-checks it when a blocked entry has the same display day and display time, and tags it with
 * its AvailableTime. onCheckedChanged then reads that tag to add to or remove from the blocked
 * list. When the caller passes a non-null blocked list, toggles change that same list.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.meldavo.R;

import java.util.ArrayList;

public class MeetingsAvailabilityGridViewAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private ArrayList<AvailableTime> availableTimesList;
	/**
	 * Starts as an empty list so that matching and adding still work when the constructor is given
	 * null.
	 */
	private ArrayList<AvailableTime> blockedTimesList = new ArrayList<AvailableTime>();

	public MeetingsAvailabilityGridViewAdapter(Context context, ArrayList<AvailableTime> availableTimesList, ArrayList<AvailableTime> blockedTimesList) {
		this.context = context;
		this.availableTimesList = availableTimesList;
		if (blockedTimesList != null) {
			this.blockedTimesList = blockedTimesList;
		}
	}

	@Override
	public int getCount() {
		return availableTimesList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			gridView = inflater.inflate(R.layout.nn_meetings_availability_button, null);

			AvailableTime availableTime = availableTimesList.get(position);
			String displayedAvailableTime = availableTime.getDisplayTime();

			ToggleButton btnAvailableTime = (ToggleButton) gridView.findViewById(R.id.btnAvailableTime);

			// Matching compares display day and time strings, not object identity, so a separately
			// built blocked entry still pre-checks its button. The loop stops at the first match.
			// The button is checked before the listener is attached below, so pre-checking does
			// not append a duplicate to the blocked list.
			for (AvailableTime blockedTime : blockedTimesList) {

				if (availableTime.getDisplayDay().equals(blockedTime.getDisplayDay()) && blockedTime.getDisplayTime().equals(availableTime.getDisplayTime())) {
					btnAvailableTime.setChecked(true);
					break;
				}
			}

			btnAvailableTime.setText(displayedAvailableTime);
			btnAvailableTime.setTextOff(displayedAvailableTime);
			btnAvailableTime.setTextOn(displayedAvailableTime);
			// The tag is how onCheckedChanged learns which slot was toggled.
			btnAvailableTime.setTag(availableTime);
			btnAvailableTime.setOnCheckedChangeListener(this);

		} else {
			gridView = convertView;
		}

		return gridView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.setChecked(isChecked);
		AvailableTime newBlockedTime = (AvailableTime) buttonView.getTag();

		// Unchecking removes only the first blocked entry with the same day and time. Checking
		// appends the tagged object without looking for an existing match.
		if (!isChecked) {

			for (int i = 0; i < blockedTimesList.size(); i++) {
				AvailableTime blockedTime = blockedTimesList.get(i);

				if (newBlockedTime.getDisplayDay().equals(blockedTime.getDisplayDay()) && blockedTime.getDisplayTime().equals(newBlockedTime.getDisplayTime())) {
					blockedTimesList.remove(i);
					break;
				}
			}
		} else {
			blockedTimesList.add(newBlockedTime);
		}

	}

}
