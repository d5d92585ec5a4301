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

    public Context getContext() {
        return context;
    }

    /**
     * Adds the item to the wrapped menu and returns it wrapped, so its setters can be chained.
     */
    public ActionBarMenuItem add(int groupId, int itemId, int order, String title) {
        return new ActionBarMenuItem(menu.add(groupId, itemId, order, title), resources, context);
    }
}
