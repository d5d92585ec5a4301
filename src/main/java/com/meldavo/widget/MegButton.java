/*
 * Gives a button the app's font in the bold, italic or normal style of the typeface it already
 * has, using MegTextView's helpers after the superclass constructor has applied any XML
 * attributes.
 */
package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the app's font, like MegTextView.
 */
public class MegButton extends Button {

    public MegButton(Context context) {
        super(context);
        setTypeface(MegTextView.getTypeface(context, MegTextView.getTextStyleName(getTypeface()), getTypeface()));
    }

    public MegButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MegTextView.getTypeface(context, MegTextView.getTextStyleName(getTypeface()), getTypeface()));
    }

    public MegButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(MegTextView.getTypeface(context, MegTextView.getTextStyleName(getTypeface()), getTypeface()));
    }
}
