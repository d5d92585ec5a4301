/*
 * Converts menu configuration JSON into MenuSection objects that hold MenuShortcutItem children.
 * parseMenuItems walks the top-level array and makes each entry with an "expandable" key into a
 * section with its "items" parsed. Other entries become childless sections built from a parsed
 * shortcut item. Every title goes through one fallback lookup that reads the device language, the
 * current event's configuration and finally the synched database. getMenuShortcutsVersion supplies
 * the version that parseMenuItems uses to decide whether an empty "MORE" section is kept.
 */
package com.meldavo.menu;

import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuParser {

	/**
	 * Items come back in array order; a single element missing "location", "style" or
	 * "image_normal" makes the whole call throw.
	 */
	public static ArrayList<MenuShortcutItem> parseShortcutItems(JSONArray menuItemsArray) throws Exception {
		ArrayList<MenuShortcutItem> menuShortcutItems = getMenuShortcutItems(menuItemsArray);
		return menuShortcutItems;
	}

	/**
	 * Returns sections in array order, leaving out index 0 and any version 2 "MORE" section whose
	 * items are empty.
	 */
	public static ArrayList<MenuSection> parseMenuItems(int version, JSONArray sections) throws Exception {
		ArrayList<MenuSection> menuSectionsList = new ArrayList<MenuSection>();

        // Start with 1 inside the for loop to skip the first entry
        for (int i = 1; i < sections.length(); i++) {
			JSONObject menuSectionObject = sections.getJSONObject(i);

			boolean menuItemIsSection = false;
			if (menuSectionObject != null) {
				// Only the presence of "expandable" picks this branch; its value is read later as
				// the section's flag, so {"expandable": false, "items": []} still becomes a
				// section, one that toggleExpanded will not change.
				if (menuSectionObject.has("expandable")) {
					menuItemIsSection = true;
				}
			}

			if (menuItemIsSection) {
				boolean displaySection = true;

				MenuSection menuSection = getMenuSection(menuSectionObject);

				// Add items if this section has them
				if (menuSectionObject.has("items")) {
					JSONArray menuItemsArray = menuSectionObject.getJSONArray("items");
					ArrayList<MenuShortcutItem> menuShortcutItems = getMenuShortcutItems(menuItemsArray);
					menuSection.addItems(menuShortcutItems);

					// If the menu section is "MORE" version 2 and there are no items in it, don't display it
					// In version 1 the MORE section always gets displayed, even if it has no items in it
					if (menuSection.getTitle().equalsIgnoreCase("more") && version == 2 && menuShortcutItems.size() == 0) {
						displaySection = false;
					}
				}

				if (displaySection) {
					menuSectionsList.add(menuSection);
				}

			} else {
				// The wrapper is expandable and expanded with no children and copies the item's
				// uuid, title, location and image; its style is not carried over.
				MenuShortcutItem shortcutItem = getMenuShortcutItem(menuSectionObject);
				MenuSection menuSection = new MenuSection(shortcutItem.getUuid(), shortcutItem.getTitle(),
						shortcutItem.getLocation(), true, true, shortcutItem.getNormalImageFile());
				menuSection.addItems(new ArrayList<MenuShortcutItem>());
				menuSectionsList.add(menuSection);
			}
		}

		return menuSectionsList;
	}

	/**
	 * Returns 0 when "configuration" or its "version" is absent, so
	 * {"configuration":{"version":2}} gives 2 and {"configuration":{}} gives 0.
	 */
	public static int getMenuShortcutsVersion(JSONObject menuConfigurationObject) throws JSONException {
		int version = 0;
		if (menuConfigurationObject.has("configuration")) {
			JSONObject configuration = menuConfigurationObject.getJSONObject("configuration");
			if (configuration.has("version")) {
				version = configuration.getInt("version");
			}
		}
		return version;
	}

	/**
	 * Every key is optional for sections: uuid, location and image default to null, and expandable
	 * and expanded default to true.
	 */
	private static MenuSection getMenuSection(JSONObject menuSectionObject) throws Exception {
		String menuSectionUuid = null;
		if (menuSectionObject.has("uuid"))
			menuSectionUuid = menuSectionObject.getString("uuid");

		String menuSectionTitle = getMenuSectionOrMenuShortcutItemTitle(menuSectionObject);
        boolean menuSectionExpandable = true;
        if (menuSectionObject.has("expandable"))
            menuSectionExpandable = menuSectionObject.getBoolean("expandable");
        boolean menuSectionExpanded = true;
        if (menuSectionObject.has("expanded"))
            menuSectionExpanded = menuSectionObject.getBoolean("expanded");
		String menuSectionLocation = null;
		if (menuSectionObject.has("location"))
			menuSectionLocation = menuSectionObject.getString("location");
		String menuSectionNormalImageFilename = null;
		if (menuSectionObject.has("image_normal"))
			menuSectionNormalImageFilename = menuSectionObject.getString("image_normal");
		MenuSection menuSection = new MenuSection(menuSectionUuid, menuSectionTitle,
                menuSectionLocation, menuSectionExpandable, menuSectionExpanded, menuSectionNormalImageFilename);

		return menuSection;
	}

	private static ArrayList<MenuShortcutItem> getMenuShortcutItems(JSONArray menuShortcutItemsArray) throws Exception {
		ArrayList<MenuShortcutItem> menuShortcutItemsList = new ArrayList<MenuShortcutItem>();

		for (int j = 0; j < menuShortcutItemsArray.length(); j++) {
			JSONObject menuItemObject = menuShortcutItemsArray.getJSONObject(j);

			MenuShortcutItem menuItem = getMenuShortcutItem(menuItemObject);

			menuShortcutItemsList.add(menuItem);
		}

		return menuShortcutItemsList;
	}

	/**
	 * Items are stricter than sections: getString throws JSONException when "location", "style" or
	 * "image_normal" is missing, and only uuid may be absent.
	 */
	private static MenuShortcutItem getMenuShortcutItem(JSONObject menuItemObject) throws Exception {
        String menuItemUuid = null;
        if (menuItemObject.has("uuid"))
            menuItemUuid = menuItemObject.getString("uuid");
		String menuItemTitle = getMenuSectionOrMenuShortcutItemTitle(menuItemObject);
		String menuItemLocation = menuItemObject.getString("location");
		String menuItemStyle = menuItemObject.getString("style");
		String menuItemNormalImageFilename = menuItemObject.getString("image_normal");
		MenuShortcutItem menuItem  = new MenuShortcutItem(menuItemUuid, menuItemTitle, menuItemLocation, menuItemStyle,
				menuItemNormalImageFilename);

		return menuItem;
	}

	/**
	 * Tries sources in order and stops at the first non-empty value: "title_" plus the device
	 * language, then the event default language, then the "android_data" default language, then
	 * plain "title", then a database lookup by "location". Empty strings count as missing, so with
	 * device language "de", "title_de": "" falls through to the next key.
	 */
	private static String getMenuSectionOrMenuShortcutItemTitle(JSONObject menuItemObject) throws Exception {
		String title = null;

		// First check if we have the title for the device's default language
		if (TextUtils.isEmpty(title)) {
			String deviceDefaultLanguage = Utils.getDeviceDefaultLanguage();
			String parseTitle = "title".concat("_").concat(deviceDefaultLanguage);
			if (menuItemObject.has(parseTitle)) {
				title = menuItemObject.getString(parseTitle);
			}
		}

		// Second check whether we have the title for the event's default language
		if (TextUtils.isEmpty(title)) {
			String defaultLanguage = CurrentEventConfigurationProvider.getDefaultLanguageId();
			// A null event language skips this step instead of building the key "title_null".
			if (defaultLanguage != null) {
				String parseTitle = "title".concat("_").concat(defaultLanguage);
				if (menuItemObject.has(parseTitle)) {
					title = menuItemObject.getString(parseTitle);
				}
			}
		}

		// Third check whether we have the title for the event's default language from the data configuration
		if (TextUtils.isEmpty(title)) {
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if (currentEvent != null) {
				// This step is skipped only when there is no current event; otherwise the
				// "android_data" configuration is cast to DataConfiguration.
				DataConfiguration dataConfiguration = (DataConfiguration) currentEvent.getConfiguration("android_data");
				String defaultLanguage = dataConfiguration.getDefaultLanguage();
				String parseTitle = "title".concat("_").concat(defaultLanguage);
				if (menuItemObject.has(parseTitle)) {
					title = menuItemObject.getString(parseTitle);
				}
			}
		}

		// Fourth get the title from the default title JSON string
		if (TextUtils.isEmpty(title)) {
			String parseTitle = "title";
			if (menuItemObject.has(parseTitle)) {
				title = menuItemObject.getString(parseTitle);
			}
		}

		// If the title is still not found, look up a title mapped to the item's meglink in the synched data
		if (TextUtils.isEmpty(title)) {
			// The lookup needs "location": getString throws when it is absent, so an entry with no
			// usable title key and no location fails here.
			String meglink = menuItemObject.getString("location");
			title = DatabaseUtils.getTitleForMenuItemWithMeglink(MultiEventsApplication.getAppContext(), meglink);
		}

		return title;
	}
}
