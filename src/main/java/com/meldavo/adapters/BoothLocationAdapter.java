/*
 * Extends the base cursor adapter's row binding. After the base adapter builds a row, getView
 * reads the booth location's location uuid and booth number, looks the location up by uuid to get
 * its title, and writes the title and booth number into the row, hiding each text that is empty.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;

/**
 * Lists the locations of one booth: each booth location row shows its location's title and the
 * booth number at that location.
 */
public class BoothLocationAdapter extends CustomSimpleCursorAdapter {

	private Context context;

	public BoothLocationAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The item is read as the cursor at this row; a null or closed cursor leaves the base
		// adapter's view unchanged.
		Cursor cursor = (Cursor) getItem(position);
		if (cursor != null && !cursor.isClosed()) {
			String locationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_LOCATION.LOCATION));
			String boothNumber = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER));

			String locationTitle = null;
			if (!TextUtils.isEmpty(locationUuid)) {
				// Runs one database query per row each time the row is built. An empty uuid skips
				// the query, and an unknown uuid yields null values, so the title stays null and
				// is hidden.
				ContentValues locationCV = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid,
						EntityColumns.UUID, false).toContentValues(context);
				if (locationCV != null) {
					locationTitle = locationCV.getAsString(EntityColumns.ROW_TOP);
				}
			}

			TextView rowTitle = (TextView) view.findViewById(R.id.rowTitle);
			if (rowTitle != null) {
				rowTitle.setText(locationTitle);
				rowTitle.setVisibility(TextUtils.isEmpty(locationTitle) ? View.GONE : View.VISIBLE);
			}
			TextView rowBottom = (TextView) view.findViewById(R.id.rowBottom);
			if (rowBottom != null) {
				rowBottom.setText(boothNumber);
				rowBottom.setVisibility(TextUtils.isEmpty(boothNumber) ? View.GONE : View.VISIBLE);
				// The bottom line sits in a label row that the base adapter hides.
				((View) rowBottom.getParent()).setVisibility(rowBottom.getVisibility());
			}
		}
		return view;
	}
}
