package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.ColorUtils;

import java.util.ArrayList;

/**
 * One button per link column that holds a link in the first cursor row, in the order of the
 * columns given. The button's label is the localized link kind and a tap opens the link.
 */
public class ButtonsAdapter extends MegCursorAdapter implements View.OnClickListener {

	Context context;
	int layout;
	private ArrayList<String> entityColumns = new ArrayList<String>();

	public ButtonsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
	}

	public void setEntityColumnsForButtonsSection(ArrayList<String> entityColumns) {
		this.entityColumns = entityColumns;
	}

	/**
	 * The link columns of the first row that hold a link, in the given order.
	 */
	private ArrayList<String> getColumnsWithLinks() {
		ArrayList<String> columns = new ArrayList<String>();
		Cursor cursor = getCursor();
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			for (String column : entityColumns) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
					columns.add(column);
				}
			}
		}
		return columns;
	}

	@Override
	public int getCount() {
		return getColumnsWithLinks().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasDataToDisplay() {
		return getCount() > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, parent, false);

		String column = getColumnsWithLinks().get(position);
		Cursor cursor = getCursor();
		Button button = (Button) view.findViewById(R.id.section_button);
		// The label key is the column name without "_link": survey_link is labelled by "survey".
		button.setText(LocalizationManager.getString(column.replace("_link", "")));
		button.setTag(cursor.getString(cursor.getColumnIndex(column)));
		button.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		button.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor()));
		button.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String link = (String) v.getTag();
		LoggingUtils.logInAnalytics("opened_survey_link|" + link);
		FragmentLauncher.handleMeglink((FragmentActivity) context, ((Button) v).getText().toString(), link, 0, null);
	}
}
