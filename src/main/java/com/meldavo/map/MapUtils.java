package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapUtils {

    private static final Pattern NUMBER = Pattern.compile("-?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?");

    /**
     * Opens the map at a booth location's annotation. The map location is the annotation's own
     * unless one is given.
     */
    public static void showInMap(FragmentActivity activity, ContentValues boothLocation, String mapLocationUuid) {
        String annotationUuid = boothLocation.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION);
        if (TextUtils.isEmpty(annotationUuid)) {
            return;
        }
        if (mapLocationUuid == null) {
            ContentValues annotation = DBQueriesProvider.getAnnotationQuery(activity, annotationUuid, EntityColumns.UUID, false).toContentValues(activity);
            if (annotation == null) {
                return;
            }
            mapLocationUuid = annotation.getAsString(EntityColumns.MAP_LOCATION);
        }
        MapParentViewFragment.openMapAndFocusAnnotation(activity, annotationUuid, mapLocationUuid);
    }

    /**
     * Node labels are stored as keys such as "north_entrance"; they are shown as "North entrance".
     */
    public static String getTitleForEntranceNode(String title) {
        String readable = title.replace('_', ' ').trim();
        return readable.isEmpty() ? title : Character.toUpperCase(readable.charAt(0)) + readable.substring(1);
    }

    /**
     * The floor label of a map location, or its title when it has none.
     */
    public static String getFloorLabel(Context context, String locationUuid) {
        ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true).toContentValues(context);
        if (location == null) {
            return null;
        }
        String floorLabel = location.getAsString(EntityColumns.FLOOR_LABEL);
        return !TextUtils.isEmpty(floorLabel) ? floorLabel : location.getAsString(EntityColumns.ROW_TOP);
    }

    public static Drawable getLayoutBackgroundColor(int color) {
        return new ColorDrawable(color);
    }

    public static boolean isMapFragment(Fragment fragment) {
        return fragment instanceof MapParentViewFragment;
    }

    /**
     * All numbers in a text, in order: "M0.1,0.2 L0.3 0.4" gives 0.1, 0.2, 0.3, 0.4. Null gives none.
     */
    public static float[] parseNumbers(String text) {
        ArrayList<Float> numbers = new ArrayList<>();
        if (text != null) {
            Matcher matcher = NUMBER.matcher(text);
            while (matcher.find()) {
                numbers.add(Float.parseFloat(matcher.group()));
            }
        }
        float[] result = new float[numbers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = numbers.get(i);
        }
        return result;
    }

    /**
     * A colour stored as "#RRGGBB", "#AARRGGBB" or "r,g,b,a" (alpha 0..1 or 0..255). Returns the
     * fallback when the text is empty.
     */
    public static int parseColor(String text, int fallback) {
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        if (text.startsWith("#")) {
            return Color.parseColor(text);
        }
        float[] v = parseNumbers(text);
        if (v.length < 3) {
            return fallback;
        }
        float alpha = (v.length > 3) ? ((v[3] <= 1f) ? v[3] * 255 : v[3]) : 255;
        return Color.argb((int) alpha, (int) v[0], (int) v[1], (int) v[2]);
    }
}
