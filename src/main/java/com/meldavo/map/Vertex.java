/*
 * Copies one navigation node out of a ContentValues row and keeps every column as its stored
 * string. Only getCentroidNormalizedPoint turns the normalized coordinates into numbers, and the
 * route view parses the same strings when it draws edges.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.PointF;

import com.meldavo.database.generated.EntityColumns;

/**
 * One NODE row of the navigation graph: a point on a map location, of a type such as "default",
 * "entrance", "booth", "stair", "escalator" or "elevator".
 */
public class Vertex {

    /**
     * Public and read directly, unlike the other columns.
     */
    public String nodeType;
    private String uuid;
    private String locationUuid;
    private String annotationUuid;
    /**
     * Kept as text. Drawing multiplies these by the view's width and height, so 0.5 lands at the
     * middle.
     */
    private String xNormalized;
    private String yNormalized;

    public Vertex(ContentValues contentValues) {
        nodeType = contentValues.getAsString(EntityColumns.NODE_TYPE);
        uuid = contentValues.getAsString(EntityColumns.UUID);
        locationUuid = contentValues.getAsString(EntityColumns.LOCATION_UUID);
        annotationUuid = contentValues.getAsString(EntityColumns.ANNOTATION_UUID);
        xNormalized = contentValues.getAsString(EntityColumns.X_NORMALIZED);
        yNormalized = contentValues.getAsString(EntityColumns.Y_NORMALIZED);
    }

    public String getUuid() {
        return uuid;
    }

    public String getLocationUuid() {
        return locationUuid;
    }

    public String getAnnotationUuid() {
        return annotationUuid;
    }

    public String getXNormalized() {
        return xNormalized;
    }

    public String getYNormalized() {
        return yNormalized;
    }

    /**
     * Parses both strings on every call and returns a new PointF. Float.parseFloat throws if
     * either string is null or not a number.
     */
    public PointF getCentroidNormalizedPoint() {
        return new PointF(Float.parseFloat(xNormalized), Float.parseFloat(yNormalized));
    }
}
