/*
 * Draws a bitmap under one uniform scale plus a translation, changed by drag, pinch and double
 * tap, with annotation paths drawn in image space so they move with it. fitScale is the scale at
 * which the whole image fits the view; zooming keeps scale between it and MAX_ZOOM times it. Each
 * transform change requests layout and a redraw, so onMeasure sizes every child to the image's
 * shown size and onLayout places it at the translation. A fit asked for before the view has a size
 * is recorded and run after a layout.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.meldavo.map.MapAnnotation;

import java.util.Vector;

/**
 * Shows a bitmap that can be zoomed (pinch, double tap) and panned, with annotation outlines drawn
 * over it. Child views are overlays: each is laid out over the image as it is shown, so a child
 * can place things by normalized (0..1) image coordinates.
 */
public class InteractiveMapView extends FrameLayout {

    public interface OnMapTouchListener {
        /**
         * A single tap on the image, in normalized image coordinates.
         */
        void onMapClick(float x, float y);

        /**
         * The zoom changed; 1 is the image fitted to the view.
         */
        void onZoomChanged(float zoom);
    }

    private static final float MAX_ZOOM = 8f;

    private Bitmap bitmap;
    private Vector<MapAnnotation> annotations;
    private MapAnnotation focusedAnnotation;
    /**
     * Screen pixels per bitmap pixel; image point (px, py) is shown at (translateX + px * scale,
     * translateY + py * scale).
     */
    private float scale = 1f;
    private float fitScale = 1f;
    private float translateX;
    private float translateY;
    /**
     * Set when a fit was asked for while the view had no size; onLayout runs the fit once it has
     * one.
     */
    private boolean fitPending;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint annotationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private OnMapTouchListener onMapTouchListener;

    public InteractiveMapView(Context context) {
        super(context);
        init(context);
    }

    public InteractiveMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A ViewGroup skips onDraw unless this flag is cleared, and the bitmap is painted in
        // onDraw.
        setWillNotDraw(false);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector report the scroll and taps
                // that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so subtracting
                // them makes the image follow the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                transformChanged();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (bitmap != null && onMapTouchListener != null) {
                    // Inverts the transform: a 1000 px wide image at scale 0.5 with translateX
                    // 100, tapped at x 350, gives (350 - 100) / 500 = 0.5; taps off the image fall
                    // outside 0..1 and are dropped.
                    float x = (e.getX() - translateX) / (bitmap.getWidth() * scale);
                    float y = (e.getY() - translateY) / (bitmap.getHeight() * scale);
                    if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
                        onMapTouchListener.onMapClick(x, y);
                    }
                }
                return true;
            }
        });
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    /**
     * @param annotations outlines to draw over the image, or null
     * @param focusedAnnotation an annotation to zoom in on, or null
     * @param fitToView fit the image to the view (now, or once the view has a size)
     */
    public void setBitmap(Bitmap bitmap, Vector<MapAnnotation> annotations, MapAnnotation focusedAnnotation, boolean fitToView) {
        this.bitmap = bitmap;
        this.annotations = annotations;
        this.focusedAnnotation = focusedAnnotation;
        // Without a fit, the previous scale and translation carry over to the new bitmap.
        if (fitToView) {
            resizeAndReposition();
        }
        transformChanged();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getZoom() {
        return scale / fitScale;
    }

    public void clear() {
        bitmap = null;
        annotations = null;
        focusedAnnotation = null;
        invalidate();
    }

    /**
     * Fits the image into the view and centres it, then zooms in on the focused annotation if
     * there is one. Before the view has a size, this happens at the first layout.
     */
    public void resizeAndReposition() {
        if (bitmap == null) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            fitPending = true;
            return;
        }
        fitPending = false;
        // The smaller ratio fits both sides: a 2000x1000 bitmap in a 1000x1000 view gives min(0.5,
        // 1) = 0.5, shown 1000x500, and translateY (1000 - 500) / 2 = 250 centres it.
        fitScale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        scale = fitScale;
        translateX = (getWidth() - bitmap.getWidth() * scale) / 2;
        translateY = (getHeight() - bitmap.getHeight() * scale) / 2;
        if (focusedAnnotation != null) {
            PointF centroid = focusedAnnotation.getAnnotation().getCentroidNormalizedPoint();
            scale = fitScale * 2.5f;
            // At 2.5 times the fit, the annotation's normalized centroid is put at the view's
            // centre.
            translateX = getWidth() / 2f - centroid.x * bitmap.getWidth() * scale;
            translateY = getHeight() / 2f - centroid.y * bitmap.getHeight() * scale;
        }
        transformChanged();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // After clamping, factor is recomputed as the step actually taken, so the translation
        // below matches the clamped scale.
        float newScale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
        factor = newScale / scale;
        // Keeps the image point under the focus still: focusX 500, translateX 100 and factor 2
        // give 500 - (500 - 100) * 2 = -300.
        translateX = focusX - (focusX - translateX) * factor;
        translateY = focusY - (focusY - translateY) * factor;
        scale = newScale;
        transformChanged();
        if (onMapTouchListener != null) {
            onMapTouchListener.onZoomChanged(getZoom());
        }
    }

    private void transformChanged() {
        // Layout is requested as well as a redraw because the child overlays are sized and placed
        // from scale and translation.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        // During a pinch the gesture detector gets no events, so the moving fingers are not also
        // read as a drag.
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int imageWidth = (bitmap != null) ? Math.round(bitmap.getWidth() * scale) : getMeasuredWidth();
        int imageHeight = (bitmap != null) ? Math.round(bitmap.getHeight() * scale) : getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (fitPending && right > left && bottom > top) {
            // Posted so that the fit's requestLayout comes after this layout pass rather than
            // during it.
            post(new Runnable() {
                @Override
                public void run() {
                    resizeAndReposition();
                }
            });
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = (bitmap != null) ? Math.round(translateX) : 0;
            int y = (bitmap != null) ? Math.round(translateY) : 0;
            // Children sit at the image's on-screen origin, so when zoomed they can extend past
            // the view's edges.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if (annotations != null) {
            for (MapAnnotation annotation : annotations) {
                Path path = annotation.getPath(bitmap.getWidth(), bitmap.getHeight());
                annotationPaint.setStyle(Paint.Style.FILL);
                annotationPaint.setColor(annotation.fillColor);
                canvas.drawPath(path, annotationPaint);
                if (annotation.borderWidth > 0) {
                    annotationPaint.setStyle(Paint.Style.STROKE);
                    // Because the canvas is scaled, the width is divided by scale to keep the
                    // border's on-screen thickness at every zoom: width 4 at scale 2 becomes 2
                    // image pixels.
                    annotationPaint.setStrokeWidth(annotation.borderWidth / scale);
                    annotationPaint.setColor(annotation.borderColor);
                    canvas.drawPath(path, annotationPaint);
                }
            }
        }
        canvas.restore();
    }
}
