/*
 * Does for the floating actions menu what the button behavior does for a single button: it reacts
 * only to Snackbar layouts and lifts the menu above them.
 */
package com.meldavo.widget.floatingbutton;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class CustomFloatingActionMenuBehavior extends CoordinatorLayout.Behavior<CustomFloatingActionsMenu> {
    public CustomFloatingActionMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CustomFloatingActionsMenu child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CustomFloatingActionsMenu child, View dependency) {
        // Returning true tells the layout that the menu's position changed. The offset equals the
        // visible Snackbar height and is never positive.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
