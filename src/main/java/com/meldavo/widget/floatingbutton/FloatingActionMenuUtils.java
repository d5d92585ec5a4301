/*
 * Builds mini floating action buttons for the menu. Each is tagged, optionally titled, and has a
 * tinted icon on a white background that turns dark gray when pressed. The shorter overload
 * creates one without a title.
 */
package com.meldavo.widget.floatingbutton;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class FloatingActionMenuUtils {

    public static FloatingActionButton getFloatingActionMenuButton(Context context, String tag, String name, int drawableResourceId, int color){
        return getFloatingActionMenuButton(context,tag,name, drawableResourceId, color, false);
    }


    public static FloatingActionButton getFloatingActionMenuButton(Context context, String tag, String name, int drawableResourceId, int color, boolean hasTitle){
        FloatingActionButton item = new FloatingActionButton(context);
        item.setTag(tag);
        if(hasTitle) {
            item.setTitle(name);
        }
        item.setSize(FloatingActionButton.SIZE_MINI);

        // mutate gives this button its own drawable state, so the colour filter does not tint
        // other drawables loaded from the same resource.
        Drawable coloredIcon = context.getResources().getDrawable(drawableResourceId).mutate();
        coloredIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        item.setIconDrawable(coloredIcon);

        item.setColorNormalResId(android.R.color.white);

        item.setColorPressedResId(android.R.color.darker_gray);
        return item;
    }

}
