/*
 * A SimpleCursorAdapter that also carries what a detail card needs: the section name and title,
 * the entity type, the uuid, a query provider and the action manager. setMeglink derives both the
 * entity and the uuid from the link in one call. hasDataToDisplay reports whether the first row
 * has any non-empty mapped column.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;

public class MegCursorAdapter extends SimpleCursorAdapter {

	ListQueryProvider queryProvider;
	String detailSectionTitle;
	String detailSection;
	protected DatabaseEntityAliases sectionEntity;
	DetailViewActionListenerManager onClickListenersManager;
	String meglink;
	protected String uuid;

	/**
	 * Holds the mapped column names from the constructor and is read only by hasDataToDisplay.
	 */
	private String[] from;

	public MegCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		this.from = from;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		return view;
	}

	public String getDetailSectionTitle() {
		return detailSectionTitle;
	}

	public void setDetailSectionTitle(String detailSectionTitle) {
		this.detailSectionTitle = detailSectionTitle;
	}

	public String getDetailSection() {
		return detailSection;
	}

	public void setDetailSection(String detailSection) {
		this.detailSection = detailSection;
	}

	public DatabaseEntityAliases getDetailSectionEntity(){
		return sectionEntity;
	}

	public void setDetailSectionEntity(DatabaseEntityAliases dbEntity){
		sectionEntity = dbEntity;
	}

	public ListQueryProvider getQueryProvider() {
		return queryProvider;
	}

	public void setQueryProvider(ListQueryProvider queryProvider) {
		this.queryProvider = queryProvider;
	}

	/**
	 * Returns true only if the cursor is open, has rows, and its first row holds a non-empty
	 * string in at least one mapped column. Columns missing from the cursor are skipped. For
	 * example, with from {title, subtitle} and a row of "" and "x", the result is true. The check
	 * leaves the cursor on its first row.
	 */
	public boolean hasDataToDisplay(){
		boolean hasData = false;

		Cursor cursor = this.getCursor();

		if(cursor != null && !cursor.isClosed() && cursor.getCount() > 0){
			if(from != null && cursor.moveToFirst()){
				for (String field : from) {
					int colIndex = cursor.getColumnIndex(field);
					if(colIndex >= 0){
						String colData = cursor.getString(colIndex);
						if(!TextUtils.isEmpty(colData)){
							// just one from the fields is enough to work with
							hasData = true;
							break;
						}
					}
				}
			}
		}
		return hasData;
	}

	public DetailViewActionListenerManager getOnClickListenersManager() {
		return onClickListenersManager;
	}

	public void setOnClickListenersManager(DetailViewActionListenerManager onClickListenersManager) {
		this.onClickListenersManager = onClickListenersManager;
	}

	public String getMeglink() {
		return meglink;
	}

	public void setMeglink(String meglink) {
		this.meglink = meglink;

		// This overwrites any entity set earlier through setDetailSectionEntity.
		sectionEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);

		setUuidFromMeglink(meglink);
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuidFromMeglink(String sectionMeglink) {
		this.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(sectionMeglink);
	}
}
