/*
 * Spinner entry that is either a date (millis plus its nested time items) or a plain text key.
 * toString shows the formatted date when millis is set, and otherwise the localized text.
 */
package com.meldavo.listview;

import android.content.Context;

import com.meldavo.LocalizationManager;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;

public class DateSpinnerItem {
	/**
	 * -1 marks a text-only entry, and the text constructor leaves it at that value. A date whose
	 * millis equal -1 would therefore also be treated as text.
	 */
	private long millis = -1;
	private String text;
	private ArrayList<TimeSpinnerItem> timeSpinnerItems = null;
	private Context context;
	
	public DateSpinnerItem(Context context, long millis, ArrayList<TimeSpinnerItem> timeSpinnerItems) {
		this.context = context;
		this.millis = millis;
		this.timeSpinnerItems = timeSpinnerItems;
	}
	
	public DateSpinnerItem(Context context, String text) {
		this.context = context;
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public long getMillis() {
		return millis;
	}
	
	public String getDate() {
		if (millis != -1) {
			return DateTimeUtils.getFormattedDate(context, millis);
		}
		// Text-only entries give null here, which makes toString fall back to the localized text
		// key.
		return null;
	}
	
	public ArrayList<TimeSpinnerItem> getTimeSpinnerItems() {
		return timeSpinnerItems;
	}
	
	@Override
	public String toString() {
		String item = getDate();
		if (item == null) {
			item = LocalizationManager.getString(getText());
		}
		return item;
	}
}
