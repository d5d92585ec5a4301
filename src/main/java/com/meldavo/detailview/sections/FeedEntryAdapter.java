/*
 * Builds the single header row of a news detail from the first cursor row, filling the title, a
 * display date derived from PUB_DATE and the HTML text. The adapter is constructed with a null
 * cursor, and getView binds every field itself, so the empty to array maps no views. The count is
 * one or zero, based on the base class's hasDataToDisplay.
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
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.utils.Utils;

/**
 * The header of a news item's detail view: its title, publication date and text, from the first
 * row of the EVENT_NEWS cursor.
 */
public class FeedEntryAdapter extends MegCursorAdapter {

	private Context context;

	public FeedEntryAdapter(Context context) {
		super(context, R.layout.detail_view_feed_header_item, null,
				new String[]{EntityColumns.EVENT_NEWS.TITLE, EntityColumns.EVENT_NEWS.DESCRIPTION}, new int[]{}, 0);
		this.context = context;
	}

	@Override
	public int getCount() {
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
		// A fresh row is inflated on every call and convertView is ignored, so nothing from an
		// earlier binding carries over.
		View view = inflater.inflate(R.layout.detail_view_feed_header_item, parent, false);

		Cursor cursor = getCursor();
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			// These lookups do not check for -1, so the cursor must contain TITLE, PUB_DATE and
			// DESCRIPTION even though PUB_DATE is not in the from array.
			String title = cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS.TITLE));
			String pubDate = cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS.PUB_DATE));
			String description = cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS.DESCRIPTION));

			((TextView) view.findViewById(R.id.title)).setText(title);

			TextView dateTextView = (TextView) view.findViewById(R.id.date);
			String date = NewsRSSUtils.getRssNewsDisplayDate(context, pubDate);
			// When the date helper gives null or an empty string, the date view is set to GONE so
			// it takes no space instead of leaving a blank line.
			if (TextUtils.isEmpty(date)) {
				dateTextView.setVisibility(View.GONE);
			} else {
				dateTextView.setText(date);
			}

			TextView descriptionTextView = (TextView) view.findViewById(R.id.txtDescription);
			// An empty description leaves the TextView as inflated; a non-empty one is bound as
			// HTML, and LinkMovementMethod makes its links respond to taps.
			if (!TextUtils.isEmpty(description)) {
				Utils.bindHtmlToTextView(context, description, descriptionTextView);
				descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		return view;
	}
}
