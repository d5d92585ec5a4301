package com.meldavo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout that can be told to stop taking touch events, e.g. once its screen is
 * destroyed while an animation still runs.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean acceptEvents = true;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAcceptEvents(boolean acceptEvents) {
        this.acceptEvents = acceptEvents;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return acceptEvents && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return acceptEvents && super.onTouchEvent(ev);
    }
}
