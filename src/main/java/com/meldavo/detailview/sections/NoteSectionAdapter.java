/*
 * Shows a single Note as one row with its title and body, or no row when the note is null. The
 * note is fixed at construction. The superclass gets a null cursor and empty column mappings, so
 * getCount, getItem and hasDataToDisplay all answer from the note alone. The view is rebuilt on
 * every getView call.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.favorites.Note;

/**
 * The note section of an item that has a note: one row with the note's title and text. Tapping it
 * opens the note editor through the detail view's listener manager.
 */
public class NoteSectionAdapter extends MegCursorAdapter {

	private Context context;
	private Note note;

	public NoteSectionAdapter(Context context, Note note) {
		// A null cursor and empty from/to arrays, because the section's data is the note and not
		// cursor columns.
		super(context, R.layout.detail_view_section_note_item, null, new String[]{}, new int[]{}, 0);
		this.context = context;
		this.note = note;
	}

	@Override
	public int getCount() {
		return note != null ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// The only row's item is the note itself.
		return note;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasDataToDisplay() {
		return note != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getView is only asked for positions below getCount, which is 1 only for a non-null note,
		// so note is used here without a check.
		View view = inflater.inflate(R.layout.detail_view_section_note_item, parent, false);

		TextView titleTextView = (TextView) view.findViewById(R.id.note_title);
		// A null or empty title hides its TextView, so the body moves up instead of leaving a
		// blank line.
		if (TextUtils.isEmpty(note.getTitle())) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setText(note.getTitle());
		}
		((TextView) view.findViewById(R.id.txtBody)).setText(note.getBody());
		return view;
	}
}
