/*
 * Holds one menu section: display fields from the parser, an expanded flag that can be flipped,
 * and a list of child shortcut items. The all-events and settings markers start false and change
 * only through their setters.
 */
package com.meldavo.menu;

import java.util.ArrayList;

public class MenuSection {
    private String uuid;
	private String title;
    private String location;
    private boolean expandable;
	private boolean expanded;
	private ArrayList<MenuShortcutItem> menuItems;
	private String normalImageFile;
	private boolean allEventsMenuSection;
	private boolean settingsMenuSection;

	public MenuSection(String uuid, String title, String location, boolean expandable, boolean expanded,
					   String normalImageFile) {
        this.uuid = uuid;
		this.title = title;
        this.location = location;
		this.expandable = expandable;
		this.expanded = expanded;
		this.menuItems = new ArrayList<>();
		this.normalImageFile = normalImageFile;
		this.allEventsMenuSection = false;
		this.settingsMenuSection = false;
	}

    public String getUuid() { return uuid; }

	public String getTitle() {
		return title;
	}

    public String getLocation() { return location; }

	public boolean isExpandable() { return expandable; }

	public boolean isExpanded() {
		return expanded;
	}

	public String getNormalImageFile() {
		return normalImageFile;
	}

	/**
	 * A section built with expandable false stays in whatever expanded state it was constructed
	 * with.
	 */
	public void toggleExpanded() {
        if (expandable) {
            expanded = !expanded;
        }
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter this section's items.
	 */
	public ArrayList<MenuShortcutItem> getMenuItems() {
		return menuItems;
	}

	public void addMenuItem(MenuShortcutItem menuItem) {
		this.menuItems.add(menuItem);
	}

	/**
	 * contains uses equals, which MenuShortcutItem does not override, so only the same instance is
	 * skipped; two items parsed from identical JSON are both added. addMenuItem does no such
	 * check.
	 */
	public void addItems(ArrayList<MenuShortcutItem> menuShortcutItems) {
		for (MenuShortcutItem menuShortcutItem :
		menuShortcutItems) {
			if (!menuItems.contains(menuShortcutItem))
				menuItems.add(menuShortcutItem);
		}
	}

	public void setAllEventsMenuSection(boolean allEventsMenuSection) {
		this.allEventsMenuSection = allEventsMenuSection;
	}

	public boolean isAllEventsMenuSection() {
		return allEventsMenuSection;
	}

	public void setSettingsMenuSection(boolean settingsMenuSection) {
		this.settingsMenuSection = settingsMenuSection;
	}

	public boolean isSettingsMenuSection() {
		return settingsMenuSection;
	}

}
