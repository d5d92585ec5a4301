package com.meldavo.map;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * An annotation's outline as InteractiveMapView draws it: fill and border colour, border width, and
 * the corners in normalized (0..1) image coordinates.
 */
public class MapAnnotation {

    private AnnotationWrapper annotation;
    private float[] points;
    public int fillColor;
    public int borderColor;
    public float borderWidth;

    public MapAnnotation(AnnotationWrapper annotation, int fillColor, int borderColor, float borderWidth) {
        this.annotation = annotation;
        this.points = annotation.getOutlineNormalizedPoints();
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    public AnnotationWrapper getAnnotation() {
        return annotation;
    }

    /**
     * The outline scaled to an image of the given size.
     */
    public Path getPath(float width, float height) {
        Path path = new Path();
        for (int i = 0; i + 1 < points.length; i += 2) {
            if (i == 0) {
                path.moveTo(points[i] * width, points[i + 1] * height);
            } else {
                path.lineTo(points[i] * width, points[i + 1] * height);
            }
        }
        path.close();
        return path;
    }

    /**
     * True when the normalized point lies inside the outline.
     */
    public boolean contains(float x, float y) {
        if (points.length < 6) {
            return false;
        }
        // Tested on a 10000 x 10000 grid, as Region works in whole pixels.
        Path path = getPath(10000, 10000);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right + 1, (int) bounds.bottom + 1));
        return region.contains((int) (x * 10000), (int) (y * 10000));
    }
}
