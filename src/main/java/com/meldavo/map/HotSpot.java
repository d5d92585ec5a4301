package com.meldavo.map;

/**
 * A tappable place on the map: the annotation under the user's finger.
 */
public class HotSpot {

    private AnnotationWrapper annotation;

    public HotSpot(AnnotationWrapper annotation) {
        this.annotation = annotation;
    }

    public AnnotationWrapper getAnnotation() {
        return annotation;
    }
}
