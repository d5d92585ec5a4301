package com.meldavo.widget.floatingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.meldavo.interfaces.FloatingMenuScrollListener;
import com.meldavo.widget.ObservableWebView;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * The single floating button of MainActivity (e.g. "open in browser"). Attached to a web view it
 * slides out below the screen edge while the page scrolls down and back while it scrolls up.
 */
public class CustomFloatingActionButton extends FloatingActionButton implements FloatingMenuScrollListener {

    private static final int TRANSLATE_DURATION_MILLIS = 200;
    private boolean visible = true;

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null web view is ignored and the button stays where it is.
     */
    public void attachToWebView(ObservableWebView webView) {
        if (webView != null) {
            webView.setOnFloatingMenuScrollListener(this);
        }
    }

    private void toggle(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            int marginBottom = 0;
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                marginBottom = ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            }
            int translationY = visible ? 0 : getHeight() + marginBottom;
            ViewPropertyAnimator.animate(this).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(TRANSLATE_DURATION_MILLIS).translationY(translationY);
        }
    }

    @Override
    public void onFloatingMenuHide() {
        toggle(false);
    }

    @Override
    public void onFloatingMenuShow() {
        toggle(true);
    }
}
