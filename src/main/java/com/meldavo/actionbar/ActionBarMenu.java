package com.meldavo.actionbar;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;

/**
 * A wrapper around the options Menu that hands out ActionBarMenuItem wrappers for the items it
 * adds, so titles and icons get the app's font and colors.
 */
public class ActionBarMenu {

    private Menu menu;
    private Resources resources;
    private Context context;

    public ActionBarMenu(Menu menu, Resources resources, Context context) {
        this.menu = menu;
        this.resources = resources;
        this.context = context;
    }


    /**
     * Adds the item to the wrapped menu, or wraps the item already there with the same id, so a
     * menu built twice does not show an action twice.
     */
    public ActionBarMenuItem add(int groupId, int itemId, int order, String title) {
        android.view.MenuItem menuItem = menu.findItem(itemId);
        if (menuItem == null) {
            menuItem = menu.add(groupId, itemId, order, title);
        }
        return new ActionBarMenuItem(menuItem, resources, context);
    }
}
