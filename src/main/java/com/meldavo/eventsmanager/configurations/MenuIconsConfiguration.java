package com.meldavo.eventsmanager.configurations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meldavo.R;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;

/**
 * Menu icons configuration
 */
public class MenuIconsConfiguration extends EventConfiguration {

    /**
     * Icons come from the event's "android_menu_icons" package, with bundled drawables as the
     * fallback.
     */
    public MenuIconsConfiguration(String eventIdentifier) {

        super(eventIdentifier);

        packageName = "android_menu_icons";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {

        if (configuration != null) {

            // The result is unused. The call only makes population fail with JSONException when
            // "config" is absent.
            configuration.getJSONObject("config");

        }
    }

    /**
     * Load the actual icon from file and return it
     *
     * @param context  - activity context from which this method is called
     * @param iconName - icon name to be loaded
     * @return null if the icon could not be loaded from file or resources, the bitmap drawable otherwise
     */
    public Drawable getMenuItemIcon(Context context, String iconName) {

        boolean loadFromResources = false;

        File iconFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, iconName);

        if (iconFile == null) {

            // With no packaged file, the bundled drawable of the same name is used, minus ".png".
            // For example "menu_icons_home_normal.png" maps to R.drawable.menu_icons_home_normal.
            loadFromResources = true;
        }

        Drawable menuItemDrawable = null;

        if (loadFromResources) {

            try {

                int image_norm = R.drawable.class.getField(iconName.replace(".png", "")).getInt(null);
                menuItemDrawable = context.getResources().getDrawable(image_norm);

            } catch (Exception e) {
                // An unknown resource name, or a null iconName, ends here and the method returns
                // null.
                e.printStackTrace();
            }

        } else {

            Bitmap menuIconBitmap = Utils.getDecodedBitmapFromFile(iconFile.getAbsolutePath());
            menuItemDrawable = new BitmapDrawable(context.getResources(), menuIconBitmap);
        }

        return menuItemDrawable;
    }
}
