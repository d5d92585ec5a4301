package com.meldavo.eventsmanager.configurations;

import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.menu.MenuParser;
import com.meldavo.menu.MenuSection;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.MeglinkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home Menu configuration.
 */
public class MenuConfiguration extends EventConfiguration {

    /**
     * List which holds information about all menu items which
     * should appear in the home menu screen.
     */
    private ArrayList<MenuSection> menuSectionsList = new ArrayList<MenuSection>();

    /**
     * Read from the first entry of the "menu" array and passed to the menu parser.
     */
    private int version;

    public MenuConfiguration(String eventIdentifier) {

        super(eventIdentifier);

        packageName = "android_menu";
    }

    /**
     * Final order: All events (optional), Home, the parsed sections, then Settings (optional).
     * Home is inserted at index 0 first, and All events is then inserted at index 0 ahead of it.
     */
    protected void populateConfigurationValues() throws JSONException {

        if (configuration != null) {

            // A missing "config" or "menu" throws JSONException. An empty "menu" array also
            // throws, inside setVersion, because it runs outside the try below. In those cases the
            // previous section list is left unchanged.
            JSONArray sections = configuration.getJSONObject("config").getJSONArray("menu");
            setVersion(sections);

            try {
                menuSectionsList = MenuParser.parseMenuItems(version, sections);
            } catch (Exception e) {
                menuSectionsList = new ArrayList<MenuSection>();
                e.printStackTrace();
            }

            addHomeMenuItem();

            if (EventsManager.getInstance().isEventsListEnabled()) {

                addAllEventsMenuItem();
            }

            if (CurrentEventConfigurationProvider.isSettingsInMenuEnabled()) {

                addSettingsMenuItem();
            }
        }
    }

    /**
     * Add a menu item for the all events screen to the current event.
     */
    private void addAllEventsMenuItem() {

        MenuSection returnToEventsListMenuSection = new MenuSection("all_events_uuid", "all_events", "meglink://events", true, true, "abc_ic_ab_back_mtrl_am_alpha.png");
        returnToEventsListMenuSection.setAllEventsMenuSection(true);
        returnToEventsListMenuSection.addItems(new ArrayList<>());

        // Index 0 puts this ahead of Home, which was inserted first.
        menuSectionsList.add(0, returnToEventsListMenuSection);
    }

    /**
     * Add a settings menu item to the current event
     */
    private void addSettingsMenuItem() {

        MenuSection returnToEventsListMenuSection = new MenuSection("settings_uuid", "menu_section_general_settings", MeglinkUtils.MEGLINK_SETTINGS, true, true, "menu_icons_settings_normal.png");
        returnToEventsListMenuSection.setSettingsMenuSection(true);
        returnToEventsListMenuSection.addItems(new ArrayList<>());

        // Inserting at size() appends, so Settings is always last.
        menuSectionsList.add(menuSectionsList.size(), returnToEventsListMenuSection);
    }

    /**
     * Add a menu item for home screen to the current event.
     */
    private void addHomeMenuItem() {

        MenuSection returnToEventsListMenuSection = new MenuSection("home_uuid", "home", "meglink://home_screen/collection", true, true, "menu_icons_home_normal.png");
        returnToEventsListMenuSection.addItems(new ArrayList<>());

        menuSectionsList.add(0, returnToEventsListMenuSection);
    }

    /**
     * Get the menu section list
     *
     * @return the menu section list
     */
    public ArrayList<MenuSection> getMenuSectionsList() {

        return menuSectionsList;
    }

    /**
     * Return the menu section List which will be displayed in home screen.
     *
     * @return menu sections - list of menu sections which will be shown on home_screen
     */
    public ArrayList<MenuSection> getMenuSections() {

        // The stored list is returned unchanged when there is no current event or no menu
        // permissions for it. Otherwise PermissionsManager supplies the filtered list.
        ArrayList<MenuSection> menuSections = getMenuSectionsList();

        final Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        PermissionsManager permissionsManager = PermissionsManager.getInstance(MultiEventsApplication.getAppContext());

        if (currentEvent != null) {
            boolean menuPermissionsExist = permissionsManager.menuPermissionsExistForEvent(currentEvent.getUuid());
            if (menuPermissionsExist) {
                menuSections = permissionsManager.getAccessibleMenuSections(currentEvent, menuSections);
            }
        }

        return menuSections;
    }

    public int getVersion() {

        return version;
    }

    private void setVersion(JSONArray sections) throws JSONException {

        JSONObject menuConfigurationObject = sections.getJSONObject(0);
        int version = MenuParser.getMenuShortcutsVersion(menuConfigurationObject);
        this.version = version;
    }
}
