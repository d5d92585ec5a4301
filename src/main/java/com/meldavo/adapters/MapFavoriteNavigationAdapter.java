/*
 * Adds booth-specific binding to the base cursor adapter for the favourite navigation list. Each
 * row's title can be prefixed with its 1-based position, and its location line combines the
 * looked-up location's top row with the booth number through AdapterFactory. setEnabled switches
 * clickability for all rows at once through isEnabled(int).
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
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;

public class MapFavoriteNavigationAdapter extends CustomSimpleCursorAdapter {

    private boolean showPosition = false;
    private boolean isEnabled = true;

    public MapFavoriteNavigationAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView boothTitleTxt = (TextView)view.findViewById(R.id.rowTitle);
        TextView locationTxt = (TextView)view.findViewById(R.id.rowBottomLocation);
        Cursor cursor = (Cursor)getItem(position);
        ContentValues contentValues = new ContentValues();
        // Copies the current cursor row so columns can be read by name, including the extra
        // location uuid column.
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
        String boothTitle = contentValues.getAsString(EntityColumns.TITLE);
        // Position is 0-based, so the first row reads "1. Title" when showPosition is on.
        String pos = Integer.toString(position + 1);
        if(showPosition){
            boothTitle = pos.concat(". ").concat(boothTitle);
        }
        boothTitleTxt.setText(boothTitle);
        String boothNumber = contentValues.getAsString(EntityColumns.BOOTH_NUMBER);
        String locationUuid = contentValues.getAsString(FavoritesNavigationUtils.LOCATION_UUID_COLUMN);
        // A database query runs for every bound row that has a location. The location text is set
        // only when a location row is found; otherwise the row shows no location text.
        locationTxt.setText("");
        if (!TextUtils.isEmpty(locationUuid)) {
            ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(parent.getContext(), locationUuid, EntityColumns.UUID, false).toContentValues(parent.getContext());
            if (location != null) {
                String locationRowTop = location.getAsString(EntityColumns.ROW_TOP);
                String locationString = AdapterFactory.getLocationString(locationRowTop, boothNumber);
                locationTxt.setText(locationString);
            }
        }
        return view;
    }

    public void setEnabled(boolean enabled){
        this.isEnabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return isEnabled;
    }

    public void showPosition(boolean showP){
        this.showPosition = showP;
    }
}
