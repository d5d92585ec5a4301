package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;

/**
 * A section with one blank row and no data of its own, such as share or an empty note. Tapping the
 * row (or, on cards, the footer button) runs the section's action through the detail view's
 * listener manager.
 */
public class SingleButtonAdapter extends MegCursorAdapter {

	Context context;
	int layout;

	public SingleButtonAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return 1;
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
	public boolean hasDataToDisplay() {
		return true;
	}

	/**
	 * Cards (the KM app) leave the row blank, because their footer carries the button. Lists show
	 * the action's label in the row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.text_view);
		if (textView != null && !EventsManager.getInstance().isKMApp()) {
			String label = "note".equalsIgnoreCase(getDetailSection()) ? "add_a_note" : getDetailSection();
			textView.setMinHeight(Utils.dpToPx(48, context));
			textView.setText(LocalizationManager.getString(label));
		}
		return view;
	}
}
