package com.meldavo.favorites;

/**
 * One choice of the favorites filter spinner: the label shown, its fixed position number and the
 * filter it applies.
 */
public class FavoritesFilterItem {

    public enum FavoritesFilterType {
        BY_DATE,
        BY_LOCATION,
        BY_TRACK,
        BY_CATEGORY,
        ALPHABETICALLY
    }

    private String label;
    private int position;
    private FavoritesFilterType filterType;

    public FavoritesFilterItem(String label, int position, FavoritesFilterType filterType) {
        this.label = label;
        this.position = position;
        this.filterType = filterType;
    }

    public int getPosition() {
        return position;
    }

    public FavoritesFilterType getFilterType() {
        return filterType;
    }

    /**
     * The label is what the spinner's array adapter shows.
     */
    @Override
    public String toString() {
        return label;
    }
}
