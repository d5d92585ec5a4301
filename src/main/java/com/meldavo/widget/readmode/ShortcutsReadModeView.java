package com.meldavo.widget.readmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meldavo.interfaces.ShortcutsScrollListener;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * The shortcuts bar at the bottom of MainActivity. In read mode it slides out below the screen
 * edge while a list scrolls down and comes back while it scrolls up.
 */
public class ShortcutsReadModeView extends LinearLayout implements ShortcutsScrollListener {

    private static final int TRANSLATE_DURATION_MILLIS = 200;
    private boolean shown = true;

    public ShortcutsReadModeView(Context context) {
        super(context);
    }

    public ShortcutsReadModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onShortcutsShow() {
        if (!shown) {
            shown = true;
            ViewPropertyAnimator.animate(this).setDuration(TRANSLATE_DURATION_MILLIS).translationY(0);
        }
    }

    @Override
    public void onShortcutsHide() {
        if (shown) {
            shown = false;
            ViewPropertyAnimator.animate(this).setDuration(TRANSLATE_DURATION_MILLIS).translationY(getHeight());
        }
    }
}
