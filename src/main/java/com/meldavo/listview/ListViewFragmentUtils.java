/*
 * Supplies the shared pieces that list fragments use to set up their filter spinners, banner ads
 * and free-text search. Spinners are built as a MultiAdapter that chains adapters in order: first
 * a one-row title adapter (for example "all tracks"), then, where needed, a cursor adapter whose
 * rows are tinted with the current event's primary and font colours. setupBanners switches ads on
 * or off on a given fragment by entity type. getSearchQueriesArray turns a user query into SQL
 * LIKE fragments. Every method is static and keeps no state between calls.
 */
package com.meldavo.listview;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.ArrayList;
import java.util.List;

public class ListViewFragmentUtils {

    /**
     * Every spinner row in this class, title rows and cursor rows alike, is inflated from this one
     * layout, so both kinds carry the same spinner_text view id.
     */
    public static int getSpinnerLayout() {
        return R.layout.action_bar_spinner_item;
    }

    /**
     * Only the BOOTH alias reads the event configuration; any other alias turns both the in-list
     * ads and the bottom ad off. Calling this again therefore resets the fragment's ad flags.
     */
    public static void setupBanners(ListViewFragment listFragment, DatabaseEntityHelper.DatabaseEntityAliases alias) {


        switch (alias) {
            //ads only for booths tab
            case BOOTH:
                listFragment.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
                listFragment.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
                break;

            //not showing ads for all other tabs
            default:
                listFragment.setAdViewInListItemsEnabled(false);
                listFragment.setBottomAdViewEnabled(false);
                break;

        }
    }

    /**
     * Splits the query on single spaces and emits three LIKE suffixes per word: lower case, upper
     * case and as typed. For example "Ab O'k" gives " like '%ab%'", " like '%AB%'", " like
     * '%Ab%'", " like '%o''k%'", " like '%O''K%'", " like '%O'k%'" with the quote doubled. An
     * empty query, or two spaces in a row, gives an empty word, and so a " like '%%'" entry.
     */
    public static String[] getSearchQueriesArray(String query) {
        //create multiple combinations for the query depending on the case
        String[] queryParts = query.split(" ");
        List<String> queryStrings = new ArrayList<>();
        for (String part : queryParts) {
            // quotes are doubled so the term stays inside the SQL literal
            String escapedPart = part.replace("'", "''");

            // The order lower, upper, original is fixed, so the caller gets a multiple of three
            // entries with each word's variants next to each other.
            queryStrings.add(" like '%" + escapedPart.toLowerCase() + "%'");
            queryStrings.add(" like '%" + escapedPart.toUpperCase() + "%'");
            queryStrings.add(" like '%" + escapedPart + "%'");

        }
        String[] strings = queryStrings.toArray(new String[queryStrings.size()]);
        return strings;
    }

    /**
     * The title row is added only when the key is non-empty and also resolves to a non-empty
     * localized string. Otherwise the returned MultiAdapter has no adapters at all.
     */
    public static MultiAdapter getTextMultiAdapter(Context context, String title) {
        MultiAdapter filterAdapter = new MultiAdapter(context);

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(LocalizationManager.getString(title)))
            filterAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(context,
                    getSpinnerLayout(), new String[]{LocalizationManager.getString(title)}));
        return filterAdapter;
    }

    public static MultiAdapter getTracksAdapter(Context context) {
        MultiAdapter filterAdapter = new MultiAdapter(context);
        filterAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(context, getSpinnerLayout(), new String[]{LocalizationManager.getString("all_tracks")}));

        // The cursor adapter is created with a null cursor and maps the track TITLE column onto
        // spinner_text. getView below then restyles each row with the event colours.
        CustomSimpleCursorAdapter tracksAdapter = new CustomSimpleCursorAdapter(context, getSpinnerLayout(), null, new String[]{EntityColumns.TRACK.TITLE}, new int[]{R.id.spinner_text}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

                // getItem gives back the adapter's cursor, already positioned at this row, and the
                // title and colour columns are read from it.
                Cursor cursor = (Cursor) getItem(position);
                if (cursor != null) {
                    String title = cursor.getString(cursor.getColumnIndex(EntityColumns.TRACK.TITLE));
                    TextView titleTextView = (TextView) view.findViewById(R.id.spinner_text);
                    if (titleTextView != null) {
                        // A null title leaves whatever text the base adapter bound in place, but
                        // the font colour is still applied.
                        if (title != null)
                            titleTextView.setText(title);
                        titleTextView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                    }
                    String color = cursor.getString(cursor.getColumnIndex(EntityColumns.TRACK.COLOR));
                    View colorView = view.findViewById(R.id.spinnerColor);
                    if (colorView != null) {
                        // The colour column is parsed with Integer.parseInt, so it has to hold a
                        // decimal int string. An empty value hides the swatch. A non-empty value
                        // shows both the swatch and its container, and the container must exist in
                        // the layout whenever the swatch does.
                        if (!TextUtils.isEmpty(color)) {
                            colorView.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.spinnerColorContainer).setVisibility(View.VISIBLE);
                            colorView.setBackgroundColor(Integer.parseInt(color));
                        } else {
                            colorView.setVisibility(View.GONE);
                        }
                    }
                }

                return view;
            }
        };

        filterAdapter.addAdapter(tracksAdapter);
        return filterAdapter;
    }

    /**
     * Same layout as the tracks spinner, but it binds LOCATION_TITLE and has no colour data.
     */
    public static MultiAdapter getBoothLocationsAdapter(Context context) {
        MultiAdapter filterAdapter = new MultiAdapter(context);
        filterAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(context, getSpinnerLayout(), new String[]{LocalizationManager.getString("all_locations")}));

        CustomSimpleCursorAdapter locationsAdapter = new CustomSimpleCursorAdapter(context, getSpinnerLayout(), null, new String[]{EntityColumns.LOCATION_TITLE}, new int[]{R.id.spinner_text}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

                Cursor cursor = (Cursor) getItem(position);
                if (cursor != null) {
                    String title = cursor.getString(cursor.getColumnIndex(EntityColumns.LOCATION_TITLE));
                    TextView titleTextView = (TextView) view.findViewById(R.id.spinner_text);
                    if (titleTextView != null) {
                        if (title != null)
                            titleTextView.setText(title);
                        titleTextView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                    }
                }
                // The swatch is hidden outside the cursor check, so it stays hidden even when the
                // row has no cursor.
                View colorView = view.findViewById(R.id.spinnerColor);
                if (colorView != null)
                    colorView.setVisibility(View.GONE);

                return view;
            }
        };

        filterAdapter.addAdapter(locationsAdapter);
        return filterAdapter;
    }


}
