/*
 * Raises the custom floating action button above a Snackbar in a CoordinatorLayout, by the part of
 * the Snackbar that is currently on screen.
 */
package com.meldavo.widget.floatingbutton;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class CustomFloatingActionButtonBehavior extends CoordinatorLayout.Behavior<CustomFloatingActionButton> {
    public CustomFloatingActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CustomFloatingActionButton child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CustomFloatingActionButton child, View dependency) {
        // Example: a 48 px Snackbar at translation 0 gives -48. Once it has slid down 48 px or
        // more, the result is capped at 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
