/*
 * Holds one parsed menu shortcut (uuid, title, location, style and image file name) with no
 * setters, so the values stay as MenuParser read them.
 */
package com.meldavo.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class MenuShortcutItem {
    private String uuid;
	private String title;
	private String location;
	private String style;
	private String normalImageFile;

	public MenuShortcutItem(String uuid, String title, String location, String style, String normalImageFile) {
        this.uuid = uuid;
		this.title = title;
		this.location = location;
		this.style = style;
		this.normalImageFile = normalImageFile;
	}

    public String getUuid() { return uuid; }

    public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public String getStyle() {
		return style;
	}

	public String getNormalImageFile() {
		return normalImageFile;
	}

	/**
	 * Looks the icon up again on every call by passing the image file name to
	 * CurrentEventConfigurationProvider; nothing is cached in this object.
	 */
	public Drawable getShortcutNormalDrawable(Context context) {
		String imageNormal = getNormalImageFile();
		Drawable menuIconDrawable = CurrentEventConfigurationProvider.getMenuItemIcon(context, imageNormal);
		return menuIconDrawable;
	}
}
