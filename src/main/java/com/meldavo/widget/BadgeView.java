/*
 * A white-on-red rounded count label placed over the top right of another view. setTargetView puts
 * the badge beside its target in a FrameLayout: the target's own parent if it is one, or else a
 * new FrameLayout put in the target's place. The FrameLayout.LayoutParams set in the constructor
 * are what setBadgeGravity later changes.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over a target view. The target is put in a FrameLayout (unless its
 * parent already is one) and the badge is added on top of it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(layoutParams);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // 4 dp on each side widens the pill around the text; its height comes from the text alone.
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        setBackground(9, Color.RED);
    }

    public void setBadgeGravity(int gravity) {
        // The cast relies on the params still being the FrameLayout.LayoutParams from the
        // constructor, which adding the badge to a FrameLayout keeps.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public void setBadgeCount(String count) {
        setText(count);
    }

    /**
     * A rounded rectangle of the given corner radius (dp) in the given color.
     */
    public void setBackground(int dipRadius, int badgeColor) {
        float radius = dipToPixels(dipRadius);
        // Eight values: an x and a y radius for each of the four corners.
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radiusArray, null, null));
        background.getPaint().setColor(badgeColor);
        setBackgroundDrawable(background);
    }

    public void setTargetView(View target) {
        // Detaching first lets a badge move between targets; a null target, or one without a
        // parent, leaves it detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }

        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // The target's place in its parent is taken by a FrameLayout holding target and badge.
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            // The container takes the target's index and layout params, so the siblings and the
            // surrounding layout see no change.
            int index = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            badgeContainer.setLayoutParams(targetParams);
            // The target now fills the container, which has taken over its size.
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            parentContainer.addView(badgeContainer, index, targetParams);
            badgeContainer.addView(target);
            badgeContainer.addView(this);
        }
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}
