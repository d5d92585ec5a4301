/*
 * Shows at most one row, whose TextView carries the HTML from one configurable column of the
 * cursor's first row. The count comes from the base class's hasDataToDisplay, and getView reads
 * the cursor again and inflates a new row on each call.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.utils.Utils;

/**
 * One row with the HTML of a text column, rendered into a TextView. Links in the text go through
 * the app's meglink handling.
 */
public class DescriptionInTextViewSectionAdapter extends MegCursorAdapter {

	Context context;
	int layout;
	private String databaseColumn;

	public DescriptionInTextViewSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
			String databaseColumn) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
		this.databaseColumn = databaseColumn;
	}

	@Override
	public int getCount() {
		// The count is one or zero whatever the cursor's row count, so only the first row is ever
		// shown.
		return hasDataToDisplay() ? 1 : 0;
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
		View view = inflater.inflate(layout, parent, false);

		Cursor cursor = getCursor();
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			// getColumnIndex returns -1 when the column is absent, so the description becomes null
			// and the row keeps its layout's default text instead of failing.
			int columnIndex = cursor.getColumnIndex(databaseColumn);
			String description = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			TextView descriptionTextView = (TextView) view.findViewById(R.id.txtDescription);
			if (!TextUtils.isEmpty(description)) {
				Utils.bindHtmlToTextView(context, description, descriptionTextView);
				// LinkMovementMethod lets taps on link spans in the bound text be handled; without
				// it the links would render but not respond.
				descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		return view;
	}
}
