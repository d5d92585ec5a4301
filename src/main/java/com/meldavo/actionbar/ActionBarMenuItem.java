/*
 * Wraps an existing MenuItem and forwards each MenuItem call to it, routing action views, support
 * action providers, expand/collapse and show-as-action calls through MenuItemCompat. Most setters
 * return this wrapper, so calls can be chained. Titles can get a typeface span from the font style
 * that ApplicationManager reports. Icons are recoloured, either through ColorUtils or with a
 * colour the caller gives, before they reach the wrapped item. The only state is the wrapped item,
 * resources and context, all fixed at construction.
 */
package com.meldavo.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TypefaceSpan;

/**
 * A wrapper around a MenuItem that adds some functions from the MenuItemCompat class.
 */
@SuppressWarnings("unused")
public class ActionBarMenuItem implements MenuItem {

    /**
     * Used to read the font style, build typeface spans, decode icon bitmaps and pass to
     * ColorUtils for tinting.
     */
    private Context context;
    /**
     * Used only to build the BitmapDrawable in setIcon(int, int); setTitle(int) reads strings
     * through context.getResources() instead.
     */
    private Resources resources;
    /**
     * The wrapped item that every call goes to, so a null here fails on the first call made
     * through the wrapper.
     */
    private MenuItem menuItem;

    public ActionBarMenuItem(MenuItem menuItem, Resources resources, Context context) {
        this.menuItem = menuItem;
        this.resources = resources;
        this.context = context;
    }

    //region |------------------------------------------ MENU-ITEM-EXTENSION ------------------------------------------|

    public ActionProvider getActionProviderCompat() {
        // Returns the support-library ActionProvider, unlike getActionProvider(), which returns
        // the platform type stored directly on the item.
        return MenuItemCompat.getActionProvider(menuItem);
    }

    //endregion

    //region |------------------------------------------ MENU-ITEM-INHERITANCE ------------------------------------------|

    @Override
    public boolean collapseActionView() {
        return MenuItemCompat.collapseActionView(menuItem);
    }

    @Override
    public int getItemId() {
        return menuItem.getItemId();
    }

    @Override
    public boolean expandActionView() {
        return MenuItemCompat.expandActionView(menuItem);
    }

    @Override
    public int getGroupId() {
        return menuItem.getGroupId();
    }

    @Override
    public android.view.ActionProvider getActionProvider() {
        return menuItem.getActionProvider();
    }

    @Override
    public int getOrder() {
        return menuItem.getOrder();
    }

    @Override
    public ActionBarMenuItem setTitle(CharSequence title) {
        // The font style is read on every call, so a later change affects titles set afterwards,
        // not titles already shown.
        String s_font_typeface = ApplicationManager.getInstance(context).getFontStyle();
        // The comparison is case-sensitive, and a null font style would throw a
        // NullPointerException here.
        if(s_font_typeface.equals("Default"))
            menuItem.setTitle(title);
        else {
            SpannableString s = new SpannableString(title);
            // The asset path is built from the style name; for a style "Bold" it becomes
            // "fonts/normalBold.ttf".
            String f_Style = "fonts/normal".concat(s_font_typeface).concat(".ttf");
            // The span covers the whole title, from 0 to its length. The exclusive flags keep text
            // inserted at either edge unstyled. An empty title gets a zero-length span.
            s.setSpan(new TypefaceSpan(context, f_Style), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            menuItem.setTitle(s);
        }
        return this;
    }

    @Override
    public View getActionView() {
        return MenuItemCompat.getActionView(menuItem);
    }

    /**
     * Takes the support ActionProvider through MenuItemCompat, while the overridden
     * setActionProvider takes the platform type and sets it directly.
     */
    public ActionBarMenuItem setActionProviderCompact(ActionProvider actionProvider) {
        MenuItemCompat.setActionProvider(menuItem, actionProvider);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return menuItem.getAlphabeticShortcut();
    }

    /**
     * Decodes the resource into a bitmap, wraps it in a drawable and tints it with the caller's
     * ARGB colour, bypassing the ColorUtils tint that the other setIcon overloads apply.
     */
    public ActionBarMenuItem setIcon(int icon, int color) {
        //Original image from the resources.
        Bitmap bitmap = Utils.getDecodedBitmapFromResources(context, icon);

        //Creates a new image object from the bitmap and sets the color.
        Drawable noteDrawable = new BitmapDrawable(resources, bitmap);
        // SRC_IN keeps each pixel's alpha but replaces its colour with the given one, so the icon
        // becomes a single-colour silhouette of its shape.
        noteDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        menuItem.setIcon(noteDrawable);
        return this;
    }

    /**
     * Uses MenuItemCompat's listener type; the overridden setOnActionExpandListener passes a
     * platform listener straight to the item.
     */
    public ActionBarMenuItem setOnActionExpandListenerCompact(MenuItemCompat.OnActionExpandListener listener) {
        MenuItemCompat.setOnActionExpandListener(menuItem, listener);
        return this;
    }

    @Override
    public Drawable getIcon() {
        return menuItem.getIcon();
    }

    @Override
    public Intent getIntent() {
        return menuItem.getIntent();
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return menuItem.getMenuInfo();
    }

    @Override
    public char getNumericShortcut() {
        return menuItem.getNumericShortcut();
    }

    @Override
    public SubMenu getSubMenu() {
        return menuItem.getSubMenu();
    }

    @Override
    public CharSequence getTitle() {
        return menuItem.getTitle();
    }

    @Override
    public CharSequence getTitleCondensed() {
        return menuItem.getTitleCondensed();
    }

    @Override
    public boolean hasSubMenu() {
        return menuItem.hasSubMenu();
    }

    @Override
    public boolean isActionViewExpanded() {
        return MenuItemCompat.isActionViewExpanded(menuItem);
    }

    @Override
    public boolean isCheckable() {
        return menuItem.isCheckable();
    }

    @Override
    public boolean isChecked() {
        return menuItem.isChecked();
    }

    @Override
    public boolean isEnabled() {
        return menuItem.isEnabled();
    }

    @Override
    public boolean isVisible() {
        return menuItem.isVisible();
    }

    /**
     * Sets the platform provider without MenuItemCompat, so it is not what
     * getActionProviderCompat() returns.
     */
    @Override
    public ActionBarMenuItem setActionProvider(android.view.ActionProvider actionProvider) {
        menuItem.setActionProvider(actionProvider);
        return this;
    }

    @Override
    public ActionBarMenuItem setActionView(View view) {
        // Goes through MenuItemCompat, matching getActionView(), which also reads through
        // MenuItemCompat.
        MenuItemCompat.setActionView(menuItem, view);
        return this;
    }

    @Override
    public ActionBarMenuItem setActionView(int resId) {
        MenuItemCompat.setActionView(menuItem, resId);
        return this;
    }

    @Override
    public ActionBarMenuItem setAlphabeticShortcut(char alphaChar) {
        menuItem.setAlphabeticShortcut(alphaChar);
        return this;
    }

    @Override
    public ActionBarMenuItem setCheckable(boolean checkable) {
        menuItem.setCheckable(checkable);
        return this;
    }

    @Override
    public ActionBarMenuItem setChecked(boolean checked) {
        menuItem.setChecked(checked);
        return this;
    }

    @Override
    public ActionBarMenuItem setEnabled(boolean enabled) {
        menuItem.setEnabled(enabled);
        return this;
    }

    @Override
    public ActionBarMenuItem setIcon(Drawable icon) {
        //Sets the color for the new drawable image.
        menuItem.setIcon(ColorUtils.combinationColorImage(icon));
        return this;
    }

    @Override
    public ActionBarMenuItem setIcon(int iconRes) {
        // Both the drawable and the resource overloads pass the icon through
        // ColorUtils.combinationColorImage, so callers get its colouring rather than one they
        // choose.
        menuItem.setIcon(ColorUtils.combinationColorImage(context, iconRes));
        return this;
    }

    @Override
    public ActionBarMenuItem setIntent(Intent intent) {
        menuItem.setIntent(intent);
        return this;
    }

    @Override
    public ActionBarMenuItem setNumericShortcut(char numericChar) {
        menuItem.setNumericShortcut(numericChar);
        return this;
    }

    @Override
    public ActionBarMenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        // The platform listener is set directly, without the MenuItemCompat path that
        // setOnActionExpandListenerCompact uses.
        menuItem.setOnActionExpandListener(listener);
        return this;
    }

    @Override
    public ActionBarMenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        menuItem.setOnMenuItemClickListener(menuItemClickListener);
        return this;
    }

    @Override
    public ActionBarMenuItem setShortcut(char numericChar, char alphaChar) {
        menuItem.setShortcut(numericChar, alphaChar);
        return this;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        // Does the same work as setShowAsActionFlags; only that method returns the wrapper for
        // chaining.
        MenuItemCompat.setShowAsAction(menuItem, actionEnum);
    }

    @Override
    public ActionBarMenuItem setShowAsActionFlags(int actionEnum) {
        MenuItemCompat.setShowAsAction(menuItem, actionEnum);
        return this;
    }

    @Override
    public ActionBarMenuItem setTitle(int title) {
        // Same font logic as the CharSequence overload. With "Default" the resource id goes
        // straight to the item; otherwise the string is resolved first so that a span can be
        // applied to it.
        String s_font_typeface = ApplicationManager.getInstance(context).getFontStyle();
        if (s_font_typeface.equals("Default"))
            menuItem.setTitle(title);
        else {
            // Resolves through context's resources rather than the resources field given to the
            // constructor.
            SpannableString s = new SpannableString(context.getResources().getString(title));
            String f_Style = "fonts/normal".concat(s_font_typeface).concat(".ttf");
            s.setSpan(new TypefaceSpan(context, f_Style), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItem.setTitle(s);
        }
        return this;
    }

    @Override
    public ActionBarMenuItem setTitleCondensed(CharSequence title) {
        menuItem.setTitleCondensed(title);
        return this;
    }

    @Override
    public ActionBarMenuItem setVisible(boolean visible) {
        menuItem.setVisible(visible);
        return this;
    }

    //endregion
}
