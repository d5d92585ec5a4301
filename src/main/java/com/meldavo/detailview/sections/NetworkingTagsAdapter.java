/*
 * Shows an attendee's tags as one row, which TagsManager.addTagsToView builds from
 * attendeeTagsList. Callers supply the list through setAttendeeTagsList before the list asks for
 * views. The cursor handed to the superclass is not read here. The row count is one when the list
 * has items, and zero for an empty or null list.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.nativenetworking.tags.TagsManager;

import java.util.ArrayList;

/**
 * An attendee's tags as chips in one wrapping row. The section is empty when the attendee has no
 * tags.
 */
public class NetworkingTagsAdapter extends MegCursorAdapter {

	Context context;
	int layout;
	private String attendeeTags;
	/**
	 * Starts empty, so getCount is zero until a list is set.
	 */
	private ArrayList<String> attendeeTagsList = new ArrayList<String>();

	public NetworkingTagsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
	}

	public void setAttendeeTags(String attendeeTags) {
		this.attendeeTags = attendeeTags;
	}

	public void setAttendeeTagsList(ArrayList<String> attendeeTagsList) {
		this.attendeeTagsList = attendeeTagsList;
	}

	@Override
	public int getCount() {
		// Example: ["a", "b"] gives 1, while [] or null gives 0.
		return attendeeTagsList != null && attendeeTagsList.size() > 0 ? 1 : 0;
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
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new view and ignores convertView, so tags are never added a second
		// time to a recycled row.
		View view = inflater.inflate(layout, parent, false);
		TagsManager.addTagsToView(context, view, attendeeTagsList, 14);
		return view;
	}
}
