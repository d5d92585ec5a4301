/*
 * Runs the main activity's bar of up to five shortcut buttons. It reads the home configuration,
 * binds each item to the button whose id is named "shortcut" plus its position, and recolors each
 * button for the default, pressed or selected state. The instance keeps a map of views keyed by
 * item location (the meglink), the selected view and meglink, and a count of bound items.
 * setShortcutsLayoutView must be called before customizeShortcutViews or clearShortcutViews,
 * because both look up the buttons inside that view. A click runs onClick, then
 * setShortcutSelected, which repaints every registered button and broadcasts a menu refresh, then
 * FragmentLauncher.handleMeglink.
 */
package com.meldavo.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.widget.BadgeView;
import com.meldavo.widget.readmode.ShortcutsReadModeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortcutsManager implements View.OnTouchListener, View.OnClickListener {

    Context context;
    /**
     * Keyed by item location, so two items with the same location keep only the later view, and
     * only that view is repainted by setShortcutSelected.
     */
    HashMap<String, View> shortcutViews = new HashMap<String, View>();
    ArrayList<MenuShortcutItem> shortcutItems = new ArrayList<MenuShortcutItem>();
    /**
     * -1 means the views have not been bound yet; configureShortcut then reads the count from
     * configuration. clearShortcutViews resets it to -1.
     */
    int shortcutItemsCount = -1;
    /**
     * Compared by reference in onTouch to decide whether a released button returns to Selected or
     * Default.
     */
    View shortcutViewSelected = null;
    View shortcutsLayoutView;

    /**
     * One shared instance whose context is replaced by every getInstance call, so the map and
     * selection state survive across activities.
     */
    static ShortcutsManager sharedInstance = null;
    String shortcutMeglinkSelected;

    public enum ShortcutState{
        Default,
        Pressed,
        Selected
    }

    public ShortcutsManager(Context context){
        setContext(context);
    }

    /**
     * Creates the instance on the first call; later calls only rebind the context, so callers
     * always get the same selection state.
     */
    public static ShortcutsManager getInstance(Context context){
        if(sharedInstance == null) {
            sharedInstance = new ShortcutsManager(context);
        }else{
            sharedInstance.setContext(context);
        }
        return sharedInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Casts the context to MainActivity, so a context of any other type fails here with
     * ClassCastException.
     */
    public void showShortcutsBar(){
        ((MainActivity) context).findViewById(R.id.shortcutsBar).setVisibility(View.VISIBLE);
    }

    public void hideShortcutsBar(){
        ((MainActivity) context).findViewById(R.id.shortcutsBar).setVisibility(View.GONE);
    }

    /**
     * Looks the bar up in the activity each time rather than returning the field set by
     * setShortcutsLayoutView.
     */
    public ShortcutsReadModeView getShortcutsLayoutView() {
        return (ShortcutsReadModeView) ((MainActivity) context).findViewById(R.id.shortcutsBar);
    }

    public void setShortcutsLayoutView(View shortcutsLayoutView) {
        this.shortcutsLayoutView = shortcutsLayoutView;
    }

    public void addShortcutView(View view, String location){
        shortcutViews.put(location, view);
    }

    public View getShortcutViewSelected() {
        return shortcutViewSelected;
    }

    public void setShortcutViewSelected(View shortcutSelected) {
        this.shortcutViewSelected = shortcutSelected;
    }

    public String getShortcutMeglinkSelected() {
        return shortcutMeglinkSelected;
    }

    public void setShortcutMeglinkSelected(String shortcutMeglinkSelected) {
        this.shortcutMeglinkSelected = shortcutMeglinkSelected;
    }

    /**
     * A shortcut counts as selected on an exact string match, or when the entity alias and action
     * agree (action compared ignoring case) and the action is "collection" or "preview", or when
     * the entity alias agrees and isFavoritesMeglinks holds. For example, two "preview" meglinks
     * for the same entity alias that differ in other parts still match.
     */
    public boolean isKMMeglinkSelected(String kmMeglink, String selectedMeglink){

        boolean isSameEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(kmMeglink).equals(
                MeglinkUtils.getDatabaseEntityAliasFromMeglink(selectedMeglink));
        String selectedAction = MeglinkUtils.getActionFromMeglink(selectedMeglink);
        String kmAction = MeglinkUtils.getActionFromMeglink(kmMeglink);

        boolean isSameAction = selectedAction.equalsIgnoreCase(kmAction);
        boolean isCollectionMeglink = selectedAction.equalsIgnoreCase("collection");
        boolean isPreviewMeglink = selectedAction.equalsIgnoreCase("preview");

        return (selectedMeglink != null && kmMeglink != null) &&
                ( kmMeglink.equals(selectedMeglink) ||
                        (isSameEntity && isSameAction && (isCollectionMeglink || isPreviewMeglink)) ||
                        (isSameEntity && isFavoritesMeglinks(kmMeglink, selectedMeglink)) );
    }

    /**
     * True when both meglinks contain the same one of the four lowercased favorites and notes
     * aliases, checked as plain substrings. Returns false if either meglink is null.
     */
    private boolean isFavoritesMeglinks(String kmMeglink, String selectedMeglink) {

        String favorites = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES.toString().toLowerCase();
        String favoritesAndNotes = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES.toString().toLowerCase();
        String notesOnly = DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY.toString().toLowerCase();
        String favoritesOnly = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_ONLY.toString().toLowerCase();

        if (selectedMeglink == null || kmMeglink == null)
            return false;

        boolean isFavoritesMeglink = kmMeglink.contains(favorites) && selectedMeglink.contains(favorites);
        boolean isFavoriteAndNotesMeglink = kmMeglink.contains(favoritesAndNotes) && selectedMeglink.contains(favoritesAndNotes);
        boolean isNotesOnlyMeglink = kmMeglink.contains(notesOnly) && selectedMeglink.contains(notesOnly);
        boolean isFavoritesOnlyMeglink = kmMeglink.contains(favoritesOnly) && selectedMeglink.contains(favoritesOnly);

        return isFavoritesMeglink || isFavoriteAndNotesMeglink || isNotesOnlyMeglink || isFavoritesOnlyMeglink;
    }

    /**
     * Stores the meglink, clears the selected view, then paints every registered view. Views that
     * match get Selected and all others get Default. If several views match, all are painted
     * Selected, but the stored view is whichever match the HashMap iterates last. The refresh
     * broadcast is sent even when no views are registered.
     */
    public void setShortcutSelected(String selectedMeglink){
        setShortcutMeglinkSelected(selectedMeglink);
        setShortcutViewSelected(null);
        if(shortcutViews.size() > 0){
            for (Map.Entry<String, View> entry : shortcutViews.entrySet()){
                String kmMeglink = entry.getKey();
                View shortcutView = entry.getValue();
                if(isKMMeglinkSelected(kmMeglink, selectedMeglink)){
                    setShortcutViewSelected(shortcutView);
                    configureShortcut(shortcutView, ShortcutState.Selected);
                } else {
                    configureShortcut(shortcutView, ShortcutState.Default);
                }
            }
        }
        FragmentUtils.sendRefreshMenuBroadcast(context);
    }

    /**
     * Returns at most the first five configured items, matching the five buttons shortcut0 to
     * shortcut4. For example, seven items give items 0 to 4. If getHomeJson throws, the empty list
     * built above is returned.
     */
    public ArrayList<MenuShortcutItem> getShortcuts(){
        ArrayList<MenuShortcutItem> homeScreenMenuItems = new ArrayList<MenuShortcutItem>();
        try{
            homeScreenMenuItems = CurrentEventConfigurationProvider.getHomeJson();
            //there should be not more than 5 shortcuts buttons
            if(homeScreenMenuItems.size() > 5){
                // Copies the sublist into a new ArrayList so that the result no longer depends on
                // the list it was cut from.
                List<MenuShortcutItem> homeScreenMenu = homeScreenMenuItems.subList(0, 5);
                homeScreenMenuItems = new ArrayList<MenuShortcutItem>(homeScreenMenu.size());
                homeScreenMenuItems.addAll(homeScreenMenu);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return homeScreenMenuItems;
    }

    /**
     * Binds the items to their buttons in order. Any exception stops the remaining items and is
     * only printed.
     */
    public void customizeShortcutViews() {
        try{
            shortcutItems = getShortcuts();
            // The count is stored before the loop so that configureShortcut uses it instead of
            // reading the configuration again for each button.
            shortcutItemsCount = shortcutItems.size();

            for (int i = 0; i < shortcutItemsCount; i++) {
                MenuShortcutItem item = shortcutItems.get(i);
                customizeShortcut(item, i);
            }

            //highlight the shortcut selected in the shortcuts bar
            View selectedView = getShortcutViewSelected();
            // customizeShortcut paints Default only while nothing is selected, so an existing
            // selection is reapplied here by its stored meglink to repaint all buttons.
            if(selectedView != null){
                String selectedItemLocation = getShortcutMeglinkSelected();
                setShortcutSelected(selectedItemLocation);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the button by resource name: position 2 looks up the id "shortcut2" inside
     * shortcutsLayoutView. The item is stored as the view's default tag, which onClick and the
     * configure methods read back, and the position is stored under R.id.shortcut.
     */
    private void customizeShortcut(MenuShortcutItem item, int position) {
        String location = item.getLocation();
        int shortcutID = context.getResources().getIdentifier("shortcut" + position, "id", context.getPackageName());
        View view = shortcutsLayoutView.findViewById(shortcutID);
        view.setTag(item);
        view.setTag(R.id.shortcut, position);
        view.setOnTouchListener(this);
        view.setOnClickListener(this);
        view.setVisibility(View.VISIBLE);
        addShortcutView(view, location);
        //customize the shortcut in 'Normal' state if no shortcut is selected
        if (getShortcutViewSelected() == null){
            configureShortcut(view, ShortcutState.Default);
        }
    }

    /**
     * Computes the colors and label visibility for one button and applies them. The foreground
     * color is the color that contrasts with the default background, at 65% alpha. Pressed sets
     * the background to that foreground color at 8% alpha. Selected uses the event primary color
     * and always shows the label.
     */
    private void configureShortcut(View shortcutView, ShortcutState state) {

        //get the text&icon color values
        int defaultBackgroundColor = context.getResources().getColor(R.color.default_background_color);
        // substring(2) drops the alpha byte of the hex form: 0xFFFFFFFF gives "ffffffff", which
        // becomes "#ffffff".
        String defaultHexColor = "#" + Integer.toHexString(defaultBackgroundColor).substring(2);
        int oppositeColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(defaultHexColor);
        int iconAndTextColor = ColorUtils.getColorWithAlpha(oppositeColor, (float) 0.65);

        //get the background color value
        int backgroundColor = context.getResources().getColor(R.color.default_background_color);

        //number of shortcuts; read from the configuration if the views are not customized yet
        int shortcutItemsSize;
        if(shortcutItemsCount == -1){
            shortcutItemsSize = getShortcuts().size();
        }else{
            shortcutItemsSize = shortcutItemsCount;
        }

        //if material design is disabled for the shortcuts, the text should be visible in all cases
        boolean materialDisabled = !CurrentEventConfigurationProvider.isShortcutsMaterialDesignEnabled();
        // Labels are shown with three or fewer shortcuts. With four and material design enabled,
        // Default and Pressed buttons hide their label and only the Selected one shows it.
        boolean showShortcutText = (shortcutItemsSize <= 3) || materialDisabled;

        if(state.equals(ShortcutState.Pressed)){
            backgroundColor = ColorUtils.getColorWithAlpha(oppositeColor, (float) 0.08);
        } else if (state.equals(ShortcutState.Selected)){
            iconAndTextColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
            showShortcutText = true;
        }

        configureShortcutIcon(shortcutView, iconAndTextColor);
        configureShortcutText(shortcutView, iconAndTextColor, showShortcutText);
        configureMenuBadge(shortcutView);
        shortcutView.setBackgroundColor(backgroundColor);
    }

    /**
     * Empties the map, resets the count and hides all five buttons. The selected view and meglink
     * are kept, so a later customizeShortcutViews highlights the same meglink again.
     */
    public void clearShortcutViews(){
        shortcutViews.clear();
        shortcutItemsCount = -1;

        //hide all shortcut buttons
        for (int position = 0; position < 5; position++) {

            int shortcutID = context.getResources().getIdentifier("shortcut" + position, "id", context.getPackageName());
            View view = shortcutsLayoutView.findViewById(shortcutID);
            view.setVisibility(View.GONE);
        }
    }

    private void configureShortcutIcon(View view, int color) {
        MenuShortcutItem item = (MenuShortcutItem) view.getTag();
        if (item != null) {
            Drawable icon = item.getShortcutNormalDrawable(context);
            if (icon != null) {
                // mutate() gives this button its own drawable state, so the tint does not spread
                // to other users of the same drawable. SRC_IN colors only the icon's opaque
                // pixels.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                ImageView shortcutImage = (ImageView) view.findViewById(R.id.shortcut_image);
                if (shortcutImage != null) {
                    shortcutImage.setImageDrawable(icon);
                }
            }
        }
    }

    /**
     * The item title is used as a localization key. The label is shown, filled in and colored, or
     * set to GONE.
     */
    private void configureShortcutText(View view,int color, boolean showShortcutText) {
        MenuShortcutItem item = (MenuShortcutItem) view.getTag();
        String title = LocalizationManager.getString(item.getTitle());
        if (showShortcutText) {
            ((TextView) view.findViewById(R.id.shortcut_text)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.shortcut_text)).setText(title);
            ((TextView) view.findViewById(R.id.shortcut_text)).setTextColor(color);
        } else {
            ((TextView) view.findViewById(R.id.shortcut_text)).setVisibility(View.GONE);
        }
    }

    /**
     * Only an item whose location contains "inbox" and whose style is "badge" gets a badge, with
     * the text taken from MessageManager for the inbox type parsed from the location.
     */
    private void configureMenuBadge(View view) {
        MenuShortcutItem item = (MenuShortcutItem) view.getTag();
        String location = item.getLocation();
        String style = item.getStyle();
        String badgeText = null;

        if (location.contains("inbox") && style.equals("badge")) {
            int type = MessageManager.parseMeglinkToInboxMessageType(location);
            badgeText = MessageManager.getInstance(context).getInboxBadgeText(type);
        }

        View targetView = view.findViewById(R.id.shortcut_badge);
        // Old badges are removed before a new one is added, so repeated repaints do not stack
        // badges on the same button.
        removeBadgeFromTargetView(targetView);
        if (!TextUtils.isEmpty(badgeText)) {
            BadgeView backgroundShapeBadge = new BadgeView(context);

            backgroundShapeBadge.setVisibility(View.VISIBLE);
            backgroundShapeBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            backgroundShapeBadge.setBadgeCount(badgeText);
            backgroundShapeBadge.setBackground(12, ColorUtils.getPrimaryColor());
            backgroundShapeBadge.setTargetView(targetView);
        }
    }

    /**
     * Removes each BadgeView sibling from the target's parent, but only when that parent is a
     * FrameLayout; otherwise nothing is removed.
     */
    public void removeBadgeFromTargetView(View target){
        if (target.getParent() instanceof FrameLayout) {
            FrameLayout parentView = (FrameLayout) target.getParent();

            int childCount = parentView.getChildCount();
            for(int i=0; i<childCount; i++){
                View view = parentView.getChildAt(i);
                if (view instanceof BadgeView) {
                    parentView.removeView(view);
                }
            }
        }
    }

    /**
     * Returns false so the event is not consumed and onClick still fires. On release or cancel the button
     * goes back to selected or default depending on the stored selection.
     */
    @Override
    public boolean onTouch(View shortcutView, MotionEvent event) {

        if( event.getAction() == MotionEvent.ACTION_DOWN ){
            configureShortcut(shortcutView, ShortcutState.Pressed);

        }else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
            // Reference comparison with the stored selection decides the state that the button
            // returns to.
            if(getShortcutViewSelected() == shortcutView){
                configureShortcut(shortcutView, ShortcutState.Selected);
            }else{
                configureShortcut(shortcutView, ShortcutState.Default);
            }

        }

        return false;
    }

    /**
     * Resolves the display title from the menu configuration, then marks the selection before
     * launching, so the bar shows the new selection right away. The event is logged under the
     * localized title.
     */
    @Override
    public void onClick(View v) {
        MenuShortcutItem item = (MenuShortcutItem) v.getTag();
        String meglink = item.getLocation();
        String title = getTitleForShortcutItem(item);

        setShortcutSelected(meglink);
        LoggingUtils.logEventInGA("Shortcut", "Shortcut Item", LocalizationManager.getString(title));
        FragmentLauncher.handleMeglink((FragmentActivity) context, title, meglink, 0, null);
    }

    /**
     * Searches the menu sections in order for an item whose location equals the shortcut's
     * location, ignoring case. The first match returns its title, or the shortcut's own title if
     * that title is null. With no match or an exception, the shortcut's own title is returned.
     */
    private String getTitleForShortcutItem(MenuShortcutItem shortcutItem) {
        String title = shortcutItem.getTitle();
        try {
            List<MenuSection> menuSectionList = CurrentEventConfigurationProvider.getMenuJson();
            if(menuSectionList != null){
                for(MenuSection menuSection : menuSectionList){
                    if(menuSection != null){
                        ArrayList<MenuShortcutItem> menuShortcutItemsList = menuSection.getMenuItems();
                        if(menuShortcutItemsList != null){
                            for(MenuShortcutItem menuShortcutItem : menuShortcutItemsList){
                                if(menuShortcutItem != null){
                                    String menuItemMeglink = menuShortcutItem.getLocation();
                                    String shortcutItemMegink = shortcutItem.getLocation();
                                    if(menuItemMeglink.equalsIgnoreCase(shortcutItemMegink)){
                                        String menuShortcutItemTitle = menuShortcutItem.getTitle();
                                        if(menuShortcutItemTitle == null){
                                            return title;
                                        } else {
                                            if(menuShortcutItemTitle != null) {
                                                title = menuShortcutItemTitle;
                                                return title;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return title;
    }
}
