package com.meldavo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

/**
 * TextView in the app's font. With the font style "Default" the platform typeface is kept; any
 * other style reads the asset "fonts/" + text style + font style + ".ttf", e.g.
 * "fonts/boldRoboto.ttf".
 */
public class MegTextView extends TextView {

    public MegTextView(Context context) {
        super(context);
        setupTextStyle(getTextStyleName());
    }

    public MegTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTextStyle(getTextStyleName());
    }

    public MegTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTextStyle(getTextStyleName());
    }

    /**
     * @param style "normal", "bold" or "italic"
     */
    public void setupTextStyle(String style) {
        setTypeface(getTypeface(getContext(), style, getTypeface()));
    }

    private String getTextStyleName() {
        return getTextStyleName(getTypeface());
    }

    static String getTextStyleName(Typeface typeface) {
        if (typeface != null && typeface.isBold()) {
            return "bold";
        } else if (typeface != null && typeface.isItalic()) {
            return "italic";
        }
        return "normal";
    }

    /**
     * The typeface for the given text style in the app's font, or the current one with that style
     * when the font style is "Default" or its asset is missing.
     */
    static Typeface getTypeface(Context context, String style, Typeface current) {
        String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
        Typeface typeface = null;
        if (!"Default".equals(fontStyle)) {
            typeface = Utils.getTypeFaceForPath("fonts/" + style + fontStyle + ".ttf", context);
        }
        if (typeface == null) {
            int typefaceStyle = Typeface.NORMAL;
            if ("bold".equals(style)) {
                typefaceStyle = Typeface.BOLD;
            } else if ("italic".equals(style)) {
                typefaceStyle = Typeface.ITALIC;
            }
            typeface = Typeface.create(current, typefaceStyle);
        }
        return typeface;
    }
}
