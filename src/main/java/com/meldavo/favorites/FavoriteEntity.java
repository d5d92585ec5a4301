package com.meldavo.favorites;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;

/**
 * POJO for the global favorite entity  data
 *
 */
public class FavoriteEntity implements Comparable<FavoriteEntity> {
	private DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias;
	private String name;
	private int entityCount;

	public FavoriteEntity( DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias,
			String name, int entityCount) {
		this.databaseEntityAlias = databaseEntityAlias;
		this.name = name;
		this.entityCount = entityCount;
	}

	/**
	 * Get the name of the entity
	 * @param dbEntityAlias DatabaseEntityAliases for the entity class
	 * @return String Name of the entity. Ex. Sessions
	 */
	public static String databaseEntityToTitle(final DatabaseEntityHelper.DatabaseEntityAliases dbEntityAlias){
        String title;
		// An alias that is not listed gives an empty title. A null alias throws
		// NullPointerException from the switch.
		switch (dbEntityAlias) {
            case SESSION: title = LocalizationManager.getString("menu_section_your_event_sessions");break;
            case DOCUMENT: title = LocalizationManager.getString("menu_section_your_event_documents");break;
            case BOOTH: title = LocalizationManager.getString("menu_section_your_event_exhibitors");break;
            case PRODUCT: title = LocalizationManager.getString("menu_section_your_event_products");break;
            case PERSON: title = LocalizationManager.getString("menu_section_meg_persons");break;
            case ATTENDEES: title = LocalizationManager.getString("menu_section_networking_attendees");break;
            case BRAND: title = LocalizationManager.getString("menu_section_your_event_brands");break;
            default: title = ""; break;
		}
		return title;
	}

	/**
	 * Get the particular icon_id depending on the Entity selected.
	 * @return Int resource_id for the particular icon
	 */
	public int getIconId() {
		int icon;
		// An alias that is not listed returns 0, which is never a valid Android resource id.
		switch (databaseEntityAlias) {
		case SESSION: icon = R.drawable.menu_icons_sessions_normal;break;
		case DOCUMENT: icon = R.drawable.menu_icons_documents_normal;break;
		case BOOTH: icon = R.drawable.menu_icons_exhibitors_normal;break;
		case PRODUCT: icon = R.drawable.menu_icons_products_normal;break;
		case PERSON: icon = R.drawable.menu_icons_person_normal;break;
		case ATTENDEES: icon = R.drawable.menu_icons_networking_ios_normal;break;
		case BRAND: icon = R.drawable.menu_icons_brands_normal;break;
		default: icon = 0;
		}
		return icon;
	}

	/**
	 * Get the particular name of the Entity selected.
	 * @return String for the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the particular Enum for the Entity selected.
	 * @return DatabaseEntityAliases for the selected Entity
	 */
	public DatabaseEntityHelper.DatabaseEntityAliases getDatabaseEntityAlias() {
		return databaseEntityAlias;
	}

	/**
	 * Get the total count of an Entity.
	 * @return String for the total number of elements of this entity. If its greater than 99, adds a '+'
	 */
	public String getEntityCountAsString() {
		String prettyCount;
		// For example, 150 shows as "99+" and 99 shows as "99".
		if (entityCount > 99) {
			prettyCount = "99+";
		} else {
			prettyCount = String.valueOf(entityCount);
		}
		return prettyCount;
	}

	public int getEntityCount() {
		return entityCount;
	}

	@Override
	public int compareTo(FavoriteEntity o) {
		// Sorts by descending count, so counts 3 and 7 order as 7, then 3. Equal counts compare as
		// 0.
		return o.entityCount - this.entityCount;
	}
}
