package com.meldavo.settings;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.TextView;

/**
 * A settings check box, stored under its key in the default shared preferences, with its title
 * on as many lines as it needs.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {

    public CustomCheckBoxPreference(Activity activity) {
        super(activity);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setSingleLine(false);
        }
    }
}
