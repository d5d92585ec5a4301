/*
 * Tints a settings category's title with ColorUtils.getPrimaryColor each time its view is bound,
 * after the platform has filled in the default title.
 */
package com.meldavo.settings;

import android.app.Activity;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.TextView;

import com.meldavo.utils.ColorUtils;

/**
 * A settings category whose title is in the event's primary color.
 */
public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Activity activity) {
        super(activity);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The lookup can return null, and a layout without the standard title view is then left as
        // it is.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(ColorUtils.getPrimaryColor());
        }
    }
}
