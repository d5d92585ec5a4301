/*
 * Draws one string turned a quarter turn, so it reads from bottom to top, centered in the view and
 * on top of whatever the parent text view draws. setText stores the string and colour and
 * invalidates; onDraw then rebuilds the paint from the app-wide font style and lays the text along
 * a vertical path.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

public class TextRotated extends MegTextView {

    private String text = null;
    private int color;
    private Context context;

    public TextRotated(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public TextRotated(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);

        String fontName = ApplicationManager.getInstance(context).getFontStyle();

        if (fontName.equals("Default")) {
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // The size is read in dp from an integer resource named "xxsmall" plus the font style
        // name, then converted to pixels. Only the "Default" style sets a bold typeface.
        int size = getContext().getResources().getInteger(Utils.getResourcesInteger("xxsmall" + fontName));

        int sizeInPx = Utils.dpToPx(size, context);

        textPaint.setTextSize(sizeInPx);
        textPaint.setStrokeWidth(0.01f);

        // With no text set, nothing is drawn, including the parent's own content.
        if (text != null) {
            // save the canvas for recovery
            canvas.save();
            super.onDraw(canvas);

            int height = getHeight();
            int width = getWidth();
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // The path runs upward, so glyph tops face left. Shifting the baseline right by half
            // the text height centers the glyphs, and the path is as long as the text is wide.
            // Example: a 40x100 view with bounds 60 wide and 10 high gives x 25, from y 80 up to y
            // 20.
            int pathX = width / 2 + bounds.height() / 2;
            int pathStartY = height / 2 + bounds.width() / 2;
            Path path = new Path();
            path.moveTo(pathX, pathStartY);
            path.lineTo(pathX, height / 2 - bounds.width() / 2);

            canvas.drawTextOnPath(text, path, 0, 0, textPaint);

            canvas.restore();
        }
    }

    public void setText(String text, int color) {

        this.text = text;
        this.color = color;

        invalidate();
    }
}
