/*
 * Gives an EditText the app's font in each constructor, as MegButton does, and tells a listener,
 * with the current text, when the back key reaches the view before the input method acts on it.
 */
package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.meldavo.interfaces.EditTextImeBackListener;

/**
 * EditText in the app's font that reports the back key which closes its soft keyboard.
 */
public class MegEditText extends EditText {

    private EditTextImeBackListener onImeBackListener;

    public MegEditText(Context context) {
        super(context);
        setTypeface(MegTextView.getTypeface(context, MegTextView.getTextStyleName(getTypeface()), getTypeface()));
    }

    public MegEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MegTextView.getTypeface(context, MegTextView.getTextStyleName(getTypeface()), getTypeface()));
    }

    public MegEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(MegTextView.getTypeface(context, MegTextView.getTextStyleName(getTypeface()), getTypeface()));
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        this.onImeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one back press gives one callback; the event still
        // goes to the superclass, so the back key keeps its normal effect.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
            onImeBackListener.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
