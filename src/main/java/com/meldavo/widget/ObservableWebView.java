package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.meldavo.interfaces.FloatingMenuScrollListener;

/**
 * WebView that reports the direction of its scrolling, so a floating button can hide while the
 * page moves down and come back when it moves up.
 */
public class ObservableWebView extends WebView {

    private FloatingMenuScrollListener onFloatingMenuScrollListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnFloatingMenuScrollListener(FloatingMenuScrollListener listener) {
        this.onFloatingMenuScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onFloatingMenuScrollListener != null) {
            if (t > oldt) {
                onFloatingMenuScrollListener.onFloatingMenuHide();
            } else if (t < oldt) {
                onFloatingMenuScrollListener.onFloatingMenuShow();
            }
        }
    }
}
