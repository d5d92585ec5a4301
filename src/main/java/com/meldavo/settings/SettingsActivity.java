/*
 * Hosts the settings fragments under a toolbar colored with the event's primary color, whose up
 * arrow behaves like the back button.
 */
package com.meldavo.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.StylesAndThemesUtils;

/**
 * The settings screen (SettingsFragment), from which the information (SupportFragment) and the
 * licences (LicenseFragment) open in the same container.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views the activity
        // creates.
        setTheme(StylesAndThemesUtils.getApplicationStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        setSupportActionBar(toolbar);
        StylesAndThemesUtils.configureStatusBar(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StylesAndThemesUtils.configureHomeAsUpIconInActionBar(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After a recreation the fragment manager restores the fragment on its own, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).commit();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Every non-null title goes through getToolBarTitle before the platform sets it; null
        // passes through unchanged.
        super.onTitleChanged(title == null ? null : StylesAndThemesUtils.getToolBarTitle(this, title), color);
    }
}
