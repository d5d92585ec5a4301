/*
 * Shows all available times as one list item that contains a GridView sized tall enough to display
 * every button without scrolling. On first use, getView inflates the layout and attaches a
 * MeetingsAvailabilityGridViewAdapter that shares the same available and blocked lists. It then
 * sets the grid's height from a column count and the item count. setGridViewHeight must run after
 * the grid's adapter is set, because it reads the item count from that adapter. getNumberOfColumns
 * casts the context to FragmentActivity to read the screen width, so the context must be one.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.meldavo.R;

import java.util.ArrayList;

public class MeetingsAvailabilityGridViewSectionAdapter extends BaseAdapter {

	private String sectionTitle;
	private Context context;
	private final ArrayList<AvailableTime> availableTimesList;
	private ArrayList<AvailableTime> blockedTimesList = new ArrayList<AvailableTime>();
	private GridView gridview;
	private MeetingsAvailabilityGridViewAdapter gridViewAdapter;

	public MeetingsAvailabilityGridViewSectionAdapter(Context context, ArrayList<AvailableTime> availableTimesList, ArrayList<AvailableTime> blockedTimesList) {
		this.context = context;
		this.availableTimesList = availableTimesList;
		// Unlike the inner adapter, this stores a null blocked list as is, replacing the empty
		// default, and passes it on. The inner adapter then falls back to its own empty list.
		this.blockedTimesList = blockedTimesList;
	}

	@Override
	public int getCount() {
		// A single row, because the whole grid is one item.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		View gridHeaderView;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			gridHeaderView = inflater.inflate(R.layout.nn_meetings_availability_gridview_layout, null);

			gridview = (GridView) gridHeaderView.findViewById(R.id.gridView);

			gridViewAdapter = new MeetingsAvailabilityGridViewAdapter(context, availableTimesList, blockedTimesList);
			gridview.setAdapter(gridViewAdapter);

			setGridViewHeight();
			
		} else {
			gridHeaderView = convertView;
		}

		return gridHeaderView;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	
	private void setGridViewHeight() {

		// Number Of Columns
		int columns = getNumberOfColumns();

		final int ROW_HEIGHT = 48;
		final int SPACING = 20;

		// Get Grid Height
		float height = context.getResources().getDisplayMetrics().density * ROW_HEIGHT;
		float spacing = context.getResources().getDisplayMetrics().density * SPACING;
		double rowsCount = (double) gridview.getAdapter().getCount();
		// round up so that a partly filled last row is counted too
		int rows = (int) (columns != 0 ? Math.ceil(rowsCount / columns) : rowsCount);

		// Rows are 48dp tall with 20dp between rows, scaled by density. For example, at density 2
		// with 7 items and 2 columns: rows = ceil(7/2) = 4, so the height is 4*96 + 3*40 = 504 px.
		final int GRID_HEIGHT = Math.round(rows * height + (rows - 1) * spacing);
		// Setting The Height
		ViewGroup.LayoutParams gridLayoutParams = gridview.getLayoutParams();
		gridLayoutParams.height = GRID_HEIGHT;
	}

	/**
	 * @return Number Of Column
	 */
	private int getNumberOfColumns() {

		final int padding = 100;
		float COLUMN_WIDTH = context.getResources().getDisplayMetrics().density * padding;
		int width = ((FragmentActivity) context).getWindowManager().getDefaultDisplay().getWidth();

		// Divides the pixel width by a 100dp unit, halves the result and truncates it. For
		// example, 1440 px at density 2 gives 1440/200 = 7.2, halved to 3.6, giving 3 columns.
		// 1080 px at density 3 gives 3.6, halved to 1.8, which truncates to 1.
		int columnsCount = (int) ((width / COLUMN_WIDTH) / 2);
		// The column count is never below two, since zero and one are both raised to two.
		if (columnsCount == 0 || columnsCount == 1) {
			return 2;
		} else {
			return columnsCount;
		}
	}

}
