/*
 * Builds the sort options offered for a favorites list of each entity kind, and turns a chosen
 * option into an SQL ordering and a grouping column. getFavoritesFilterListForEntity produces the
 * items and getFavoriteTypesAdapterForEntity wraps them for a spinner. Each item carries a
 * FavoritesFilterType, which the two query methods accept together with the same alias. Which
 * options appear depends on per-column checks in DatabaseUtils and, for products, on
 * EventsManager.isKMApp(). The two query methods repeat those branches, so a new option must be
 * handled in all three switches or it falls back to the default order and FIRST_LETTER.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.database.generated.EntityColumns.Entities;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.meldavo.listview.ListViewFragmentUtils;

import java.util.ArrayList;
import java.util.List;

import static com.meldavo.database.DatabaseEntityHelper.defaultSortOrder;
import static com.meldavo.database.DatabaseEntityHelper.getTableName;

public class FavoritesUtils {

    /**
     * Options are appended in a fixed order per alias, and the int given to each is fixed per
     * option: it is not renumbered when an optional one is skipped. For SESSION with the location
     * column disabled but the track column enabled, the list is BY_DATE 0, BY_TRACK 2,
     * ALPHABETICALLY 3, so from the second item on the list index and that int differ. DOCUMENT,
     * PERSON, PEOPLE, BRAND and any other alias without a case get an empty list, and a null alias
     * throws NullPointerException at the switch.
     */
    public static List<FavoritesFilterItem> getFavoritesFilterListForEntity(Context context, DatabaseEntityAliases alias) {

        List<FavoritesFilterItem> favoritesFilterList = new ArrayList<FavoritesFilterItem>();

        switch (alias) {

            case SESSION: {
                favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_date"), 0, FavoritesFilterItem.FavoritesFilterType.BY_DATE));
                // Location and track are offered only when DatabaseUtils reports the filter
                // enabled for that column of this entity; date and alphabetical are always added.
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, alias, EntityColumns.LOCATION_TITLE)) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"), 1, FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
                }
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, alias, EntityColumns.TRACK_TITLE)) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_track"), 2, FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
                }
                favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("alphabetically"), 3, FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));
                break;
            }
            // Booths have no date option; alphabetical is always present and comes first, and the
            // other three depend on their columns.
            case BOOTH: {
                favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("alphabetically"), 0, FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, alias, EntityColumns.LOCATION_TITLE)) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"), 1, FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
                }
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, alias, EntityColumns.FIRST_PRODUCT_CATEGORY)) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_category"), 2, FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY));
                }
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, alias, EntityColumns.TRACK_TITLE)) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_track"), 3, FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
                }
                break;
            }
            case PRODUCT: {
                // Products get options only when isKMApp() is true, otherwise the list stays
                // empty; the same check guards the PRODUCT branches of both query methods below.
                if (EventsManager.getInstance().isKMApp()) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("alphabetically"), 0, FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));
                    if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, alias, EntityColumns.LOCATION_TITLE)) {
                        favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"), 1, FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
                    }
                }
                break;
            }
        }

        return favoritesFilterList;

    }

    /**
     * The list is copied into an array for the MEGArrayAdapter constructor, and that adapter is
     * the only one added to the new MultiAdapter; the context is used only to build the two
     * adapters.
     */
    public static MultiAdapter getFavoriteTypesAdapterForEntity(Context context, List<FavoritesFilterItem> spinnerList) {
        FavoritesFilterItem[] spinnerArray = new FavoritesFilterItem[spinnerList.size()];
        spinnerList.toArray(spinnerArray);

        MultiAdapter filterAdapter = new MultiAdapter(context);
        MEGArrayAdapter adapter = new MEGArrayAdapter(context, ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, spinnerArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row view, whether recycled or new, is recolored on each call, so the
                // colors follow the current event's configuration when the row is drawn, not when
                // the adapter was created.
                View v = super.getView(position, convertView, parent);
                v.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                ((TextView) v.findViewById(R.id.spinner_text)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                View colorView = v.findViewById(R.id.spinnerColor);
                // The spinner layout may lack spinnerColor, hence the null check; when present it
                // is hidden.
                if (colorView != null) {
                    colorView.setVisibility(View.GONE);
                }
                return v;
            }
        };
        filterAdapter.addAdapter(adapter);

        return filterAdapter;
    }

    /**
     * Returns an SQL ordering clause for the entity, refined by the filter type. A null filter
     * type, or a type with no branch for that alias, keeps the alias default. Aliases without a
     * case return null, and a null alias throws at the switch.
     */
    public static String getFavoritesFilterSortOrder(DatabaseEntityAliases entityAliases, FavoritesFilterType favoritesFilterType) {

        String sortOrder = null;

        switch (entityAliases) {
            case SESSION:
                // Session default, also used for ALPHABETICALLY: title, then start time, then the
                // ROW_BOTTOM column, each followed by defaultSortOrder().
                sortOrder = Entities.SESSION + "." + EntityColumns.TITLE + " " + defaultSortOrder() + ", upper(" + Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + ")" + defaultSortOrder() + "," + "upper(" + Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder();
                if (favoritesFilterType != null) {
                    if (favoritesFilterType.equals(FavoritesFilterType.BY_DATE)) {
                        // BY_DATE replaces the default so start time leads, always ascending
                        // whatever defaultSortOrder() returns.
                        sortOrder = Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, " + "upper(" + Entities.SESSION + "." + EntityColumns.TITLE + ")" + defaultSortOrder() + "," + "upper(" + Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ")" + defaultSortOrder();
                    } else if (favoritesFilterType.equals(FavoritesFilterType.BY_LOCATION)) {
                        String locationTitleColumn = Entities.SESSION + "." + EntityColumns.LOCATION_TITLE;
                        // The leading term is a condition that SQLite evaluates to 0 or 1, so the
                        // ascending order puts rows with a real location (0) before rows whose
                        // location is NULL, '' or '*' (1); ties are then ordered by location and
                        // then by the default session order. Example: 'Hall B', NULL, 'Hall A'
                        // sorts as 'Hall A', 'Hall B', NULL.
                        sortOrder = (locationTitleColumn + " IS NULL OR " + locationTitleColumn + " ='' OR " + locationTitleColumn + " = '*', " + locationTitleColumn + ", " + sortOrder);
                    } else if (favoritesFilterType.equals(FavoritesFilterType.BY_TRACK)) {
                        String trackTitleColumn = Entities.SESSION + "." + EntityColumns.TRACK_TITLE;
                        // Same layout as BY_LOCATION, with the track column as the key.
                        sortOrder = (trackTitleColumn + " IS NULL OR " + trackTitleColumn + " ='' OR " + trackTitleColumn + " = '*', " + trackTitleColumn + ", " + sortOrder);
                    }
                }
                break;
            case BOOTH:
                String firstLetter = Entities.BOOTH + "." + EntityColumns.FIRST_LETTER;
                String boothTitle = Entities.BOOTH + "." + EntityColumns.TITLE;
                // Booth default: FIRST_LETTER ascending, then title compared without regard to
                // case; ALPHABETICALLY keeps it.
                sortOrder = firstLetter + " ASC, " + boothTitle + " COLLATE NOCASE ASC";

                if (favoritesFilterType != null) {
                    if (favoritesFilterType.equals(FavoritesFilterType.BY_LOCATION)) {
                        String locationTitleColumn = Entities.BOOTH + "." + EntityColumns.LOCATION_TITLE;
                        // String.format has five placeholders: the column fills the first four,
                        // and the default order goes last, giving the same flag, column, default
                        // layout as the session cases.
                        sortOrder = String.format("%s IS NULL OR %s  = '' OR %s = '*', %s, %s", locationTitleColumn, locationTitleColumn, locationTitleColumn, locationTitleColumn, sortOrder);
                    } else if (favoritesFilterType.equals(FavoritesFilterType.BY_CATEGORY)) {
                        String firstProductCategoryColumn = Entities.BOOTH + "." + EntityColumns.FIRST_PRODUCT_CATEGORY;
                        sortOrder = String.format("%s  IS NULL OR %s = '' OR %s = '*', %s, %s", firstProductCategoryColumn, firstProductCategoryColumn, firstProductCategoryColumn, firstProductCategoryColumn, sortOrder);
                    } else if (favoritesFilterType.equals(FavoritesFilterType.BY_TRACK)) {
                        String trackTitleColumn = Entities.BOOTH + "." + EntityColumns.TRACK_TITLE;
                        sortOrder = String.format("%s  IS NULL OR %s = '' OR %s = '*', %s, %s", trackTitleColumn, trackTitleColumn, trackTitleColumn, trackTitleColumn, sortOrder);
                    }
                }
                break;
            case PRODUCT:
                // Products sort by upper-cased title; only KM apps prepend the location grouping
                // for BY_LOCATION.
                sortOrder = "upper(" + getTableName(DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.TITLE + ")" + defaultSortOrder();
                if (EventsManager.getInstance().isKMApp()) {
                    if (favoritesFilterType != null) {
                        if (favoritesFilterType.equals(FavoritesFilterType.BY_LOCATION)) {
                            String locationTitleColumn = Entities.PRODUCT + "." + EntityColumns.LOCATION_TITLE;
                            sortOrder = String.format("%s IS NULL OR %s  = '' OR %s = '*', %s, %s", locationTitleColumn, locationTitleColumn, locationTitleColumn, locationTitleColumn, sortOrder);
                        }
                    }
                }
                break;

            case DOCUMENT:
                // Documents and brands order only by their upper-cased FIRST_LETTER, and the
                // filter type is ignored.
                sortOrder = "upper(" + getTableName(DatabaseEntityAliases.DOCUMENT) + "." + EntityColumns.FIRST_LETTER + ") ASC";
                break;

            case PERSON:
            case PEOPLE:
                // PEOPLE and PERSON both read the PERSON table, ordering by first letter and then
                // by last name.
                sortOrder = "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_LETTER + ")" + defaultSortOrder() + ", upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.LAST_NAME + ")" + defaultSortOrder();
                break;

            case BRAND:
                sortOrder = "upper(" + getTableName(DatabaseEntityAliases.BRAND) + "." + EntityColumns.FIRST_LETTER + ") ASC";
                break;
        }

        return sortOrder;
    }


    /**
     * Returns the column name that matches the leading key of the filtered ordering. For example,
     * SESSION with BY_DATE gives START_TIME_EPOCH and BOOTH with BY_CATEGORY gives
     * FIRST_PRODUCT_CATEGORY. A null filter type returns FIRST_LETTER before the alias is
     * examined, so a null alias is accepted in that case; with a non-null type, a null alias
     * throws at the switch. ALPHABETICALLY, unhandled types and every other alias also fall back
     * to FIRST_LETTER.
     */
    public static String getSectionColumnFromFavoriteFilterType(DatabaseEntityAliases entityAliases, FavoritesFilterType favoritesFilterType) {

        String sectionColumn = EntityColumns.FIRST_LETTER;

        if (favoritesFilterType != null) {
            switch (entityAliases) {
                case SESSION:

                    sectionColumn = EntityColumns.FIRST_LETTER;
                    if (favoritesFilterType.equals(FavoritesFilterType.BY_DATE)) {
                        sectionColumn = EntityColumns.START_TIME_EPOCH;
                    } else if (favoritesFilterType.equals(FavoritesFilterType.BY_LOCATION)) {
                        sectionColumn = EntityColumns.LOCATION_TITLE;
                    } else if (favoritesFilterType.equals(FavoritesFilterType.BY_TRACK)) {
                        sectionColumn = EntityColumns.TRACK_TITLE;
                    }
                    break;
                case BOOTH:
                    sectionColumn = EntityColumns.FIRST_LETTER;
                    if (favoritesFilterType.equals(FavoritesFilterType.BY_LOCATION)) {
                        sectionColumn = EntityColumns.LOCATION_TITLE;
                    } else if (favoritesFilterType.equals(FavoritesFilterType.BY_CATEGORY)) {
                        sectionColumn = EntityColumns.FIRST_PRODUCT_CATEGORY;
                    } else if (favoritesFilterType.equals(FavoritesFilterType.BY_TRACK)) {
                        sectionColumn = EntityColumns.TRACK_TITLE;
                    }
                    break;
                case PRODUCT:
                    sectionColumn = EntityColumns.FIRST_LETTER;
                    // Mirrors the KM-only location option; in other apps products always get
                    // FIRST_LETTER.
                    if (EventsManager.getInstance().isKMApp()) {

                        if (favoritesFilterType.equals(FavoritesFilterType.BY_LOCATION)) {
                            sectionColumn = EntityColumns.LOCATION_TITLE;
                        }
                    }
                    break;

                case DOCUMENT:
                    sectionColumn = EntityColumns.FIRST_LETTER;
                    break;

                case PEOPLE:
                case PERSON:
                    sectionColumn = EntityColumns.FIRST_LETTER;
                    break;

                case BRAND:
                    sectionColumn = EntityColumns.FIRST_LETTER;
                    break;
            }
        }


        return sectionColumn;
    }
}
