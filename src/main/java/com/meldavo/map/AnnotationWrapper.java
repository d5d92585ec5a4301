package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.PointF;

import com.meldavo.database.generated.EntityColumns;

/**
 * One ANNOTATION row: an area on a map location, with its normalized (0..1) centroid and outline.
 */
public class AnnotationWrapper {

    private ContentValues contentValues;

    public AnnotationWrapper(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    public String getUuid() {
        return contentValues.getAsString(EntityColumns.UUID);
    }

    public String getMeglink() {
        return contentValues.getAsString(EntityColumns.MEGLINK);
    }

    /**
     * centroid_normalized holds "x,y", for example "0.25,0.5".
     */
    public PointF getCentroidNormalizedPoint() {
        float[] values = MapUtils.parseNumbers(contentValues.getAsString(EntityColumns.CENTROID_NORMALIZED));
        return (values.length >= 2) ? new PointF(values[0], values[1]) : new PointF(0.5f, 0.5f);
    }

    /**
     * svg_path_normalized holds the outline's corners as number pairs, for example
     * "M0.1,0.1 L0.2,0.1 L0.2,0.2 L0.1,0.2 Z". Returns x0, y0, x1, y1, ...
     */
    public float[] getOutlineNormalizedPoints() {
        return MapUtils.parseNumbers(contentValues.getAsString(EntityColumns.SVG_PATH_NORMALIZED));
    }
}
