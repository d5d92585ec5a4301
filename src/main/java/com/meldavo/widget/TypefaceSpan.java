package com.meldavo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.meldavo.utils.Utils;

/**
 * Span that draws its text with a typeface from the app's assets, e.g. "fonts/normalRoboto.ttf".
 * A missing asset leaves the text in its own typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public TypefaceSpan(Context context, String fontPath) {
        typeface = Utils.getTypeFaceForPath(fontPath, context);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            // Subpixel rendering keeps the custom font's glyphs sharp
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
