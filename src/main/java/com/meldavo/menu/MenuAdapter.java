package com.meldavo.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.ShortcutsManager;
import com.meldavo.utils.StylesAndThemesUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class MenuAdapter extends BaseExpandableListAdapter {
	
	private List<MenuSection> menuSectionsList;
	private Context context;
	
	private int newsUnreadItems = 0;
	private int groupPosition = -1;
	private int childPosition = -1;
	
	public MenuAdapter(Context context, List<MenuSection> menuSectionsList) {
		this.context = context;
		// The sections are copied into a new Vector, so later addMenuSection and clear calls
		// change only this copy and never the caller's list.
		this.menuSectionsList = new Vector<MenuSection>(menuSectionsList);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getGroupCount() {
		return menuSectionsList == null ? 0 : menuSectionsList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		MenuSection menuSection = (MenuSection)getGroup(groupPosition);
		return menuSection.getMenuItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return menuSectionsList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		MenuSection menuSection = (MenuSection) getGroup(groupPosition);
		return menuSection.getMenuItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new view is inflated only when there is no view to reuse. The layout comes from the
		// theme's MenuHeaderLayout attribute.
		if (convertView == null) {
			
			int layoutID = StylesAndThemesUtils.getAppListResourceId(context, R.styleable.MEGAppList_MenuHeaderLayout);
			
			convertView = View.inflate(context, layoutID, null);
		}
		
		MenuSection menuSection = (MenuSection)getGroup(groupPosition);
		
		return getSectionView(menuSection, convertView, isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			
			int layoutID = StylesAndThemesUtils.getAppListResourceId(context, R.styleable.MEGAppList_MenuItemLayout);
			
			convertView = View.inflate(context, layoutID, null);
		}
		
		MenuShortcutItem menuItem = (MenuShortcutItem)getChild(groupPosition, childPosition);
		return getChildView(menuItem, convertView, groupPosition, childPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The count is read when rows are next bound, because this does not call notifyDataSetChanged.
	 */
	public void setUnreadEventNewsItems(int unreadItems) {
		newsUnreadItems = unreadItems;
	}
	
	/**
	 * Unlike clear, this does not call notifyDataSetChanged.
	 */
	public void addMenuSection(MenuSection menu) {
		menuSectionsList.add(menu);
	}
	
	public void clear() {
		if (menuSectionsList != null) {
			menuSectionsList.clear();
		}
		
		notifyDataSetChanged();
	}
	
	public void setSelectedMenuItem(int groupPosition, int childPosition) {
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}
	
	//*** Private methods ***
	
	private View getSectionView(MenuSection menuSection, View view, boolean isExpanded) {
		final String title = menuSection.getTitle();
		
		// A section with a null or empty title is returned without any binding, so its view keeps
		// whatever visibility and text it already had.
		if (!TextUtils.isEmpty(title)) {
			view.setVisibility(View.VISIBLE);
			view.findViewById(R.id.menuHeaderLayout).setVisibility(View.VISIBLE);
			String image_normal = menuSection.getNormalImageFile();
			configureMenuIcon(view, image_normal, menuSection);
			
			TextView textview = (TextView)view.findViewById(android.R.id.title);
			textview.setGravity(Gravity.CENTER_VERTICAL);
			textview.setText(LocalizationManager.getString(title));
			
			// Both separators are set in every branch because header views are reused across
			// sections. The all-events header takes the events-wide color, and the others take the
			// current event's color.
			if (menuSection.isAllEventsMenuSection()) {
				view.findViewById(R.id.section_top_separator).setVisibility(View.GONE);
				view.findViewById(R.id.section_bottom_separator).setVisibility(View.VISIBLE);
				textview.setTextColor(EventsManager.getInstance().getPrimaryColor());
			} else if (menuSection.isSettingsMenuSection()) {
				view.findViewById(R.id.section_top_separator).setVisibility(View.VISIBLE);
				view.findViewById(R.id.section_bottom_separator).setVisibility(View.GONE);
				textview.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			} else {
				view.findViewById(R.id.section_top_separator).setVisibility(View.GONE);
				view.findViewById(R.id.section_bottom_separator).setVisibility(View.GONE);
				textview.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			}
			
			// The header is not enabled and cannot take focus.
			view.setEnabled(false);
			view.setFocusable(false);
			
			ImageView groupIndicator = (ImageView)view.findViewById(R.id.groupIndicator);
			if (groupIndicator != null) {
				// The expand or collapse arrow appears only for an expandable section that has at
				// least one item.
				if (menuSection.getMenuItems().size() > 0 && menuSection.isExpandable()) {
					groupIndicator.setVisibility(View.VISIBLE);
					groupIndicator.setImageResource(isExpanded ? R.drawable.navigation_collapse : R.drawable.navigation_expand);
				} else {
					groupIndicator.setVisibility(View.GONE);
				}
			}
		}
		
		return view;
	}
	
	private View getChildView(MenuShortcutItem menuItem, View view, int groupPosition, int childPosition) {
		// The positions are stored on the row, so code that has only the view can find its item.
		view.setTag(R.id.groupPosition, Integer.valueOf(groupPosition));
		view.setTag(R.id.childPosition, Integer.valueOf(childPosition));
		
		final String title = LocalizationManager.getString(menuItem.getTitle());
		final String location = menuItem.getLocation();
		final String image_normal = menuItem.getNormalImageFile();
		final String style = menuItem.getStyle();
		
		// A null section means the row icon uses menu_icon_color instead of a primary color.
		configureMenuIcon(view, image_normal, null);
		configureMenuBadge(view, style, location);
		configureMenuTitle(view, title, location);
		configureMenuItemBackground(view, location);
		
		return view;
	}
	
	private void configureMenuItemBackground(View view, String meglink) {
		View cellLayout = view.findViewById(R.id.cell_holder);
    	final int pressedColor = context.getResources().getColor(R.color.menu_item_background_color_pressed);
    	int normalColor = context.getResources().getColor(R.color.menu_item_background_color_normal);
    	StateListDrawable states = new StateListDrawable();
    	ShapeDrawable pressedStateDrawable = new ShapeDrawable(new RectShape());
    	pressedStateDrawable.getPaint().setColor(pressedColor);
    	
    	// StateListDrawable uses the first state set that matches, so the empty catch-all set has
    	// to be added last or it would hide the pressed, selected and focused colors.
    	states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
    	states.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(pressedColor));
    	states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(pressedColor));
    	states.addState(new int[] { }, new ColorDrawable(normalColor));
    	cellLayout.setBackgroundDrawable(states);
    	
    	// The row counts as selected when its location matches the shortcut meglink that
    	// ShortcutsManager reports as selected.
    	setViewSelected(cellLayout, meglink);
	}
	
	private void configureMenuTitle(View view, String title, String meglink) {
		TextView txtTitle = (TextView)view.findViewById(android.R.id.title);
		txtTitle.setText(LocalizationManager.getString(title));
		setViewSelected(txtTitle, meglink);
	}
	
	/**
	 * Each check below overwrites the one before it, so the last match wins. A location that
	 * contains both "update" and "favorite" with style "badge" shows the favorites count. Style
	 * and location must be non-null.
	 */
	private void configureMenuBadge(View view, String style, String location) {
		String badgeText = null;

		// The news badge appears only when there are unread items. Zero leaves the badge hidden.
		if (style.equals("news") && newsUnreadItems > 0) {
			badgeText = getNewsMenuItemBadgeText();
		}
		
		if (location.contains("inbox") && style.equals("badge")) {
			final int type = MessageManager.parseMeglinkToInboxMessageType(location);
			badgeText = MessageManager.getInstance(context).getInboxBadgeText(type);
		}
		
		// This applies whatever the style is.
		if (location.contains("update")) {
			badgeText = getUpdatesMenuItemBadgeText();
		}
		
		if ((location.contains("favorite") || location.contains("note")) && style.equals("badge")) {
			badgeText = getFavoritesAndNotesMenuItemBadge(location);
		}
		
		if (!TextUtils.isEmpty(badgeText)) {
			view.findViewById(R.id.badgeText).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.badgeText)).setText(LocalizationManager.getString(badgeText));
		} else {
			view.findViewById(R.id.badgeText).setVisibility(View.GONE);
		}
	}
	
	private String getFavoritesAndNotesMenuItemBadge(String location) {
		String badgeText = null;
		int favoritesCount = FavoritesManager.getInstance(context).getFavoritesAndNotesTotalCount(location);
		// A count of 0 returns null, which hides the badge. 150 shows "99+".
		if (favoritesCount > 0) {
			if (favoritesCount <= 99) {
				badgeText = Integer.toString(favoritesCount);
			} else {
				badgeText = "99+";
			}
		}
		return badgeText;
	}
	
	private String getUpdatesMenuItemBadgeText() {
		String badgeText = null;
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			File f = PackageManager.getInstance().getSubpackageUpdateDirectory(currentEvent.getIdentifier(), "android_data");
			// The badge is a fixed "1" whenever an update directory exists for the current event.
			// With no current event there is no badge.
			if (f != null && f.exists() && f.isDirectory()) {
				badgeText = "1";
			}
		}
		return badgeText;
	}
	
	private String getNewsMenuItemBadgeText() {
		String badgeText;
		// 99 shows "99", and 100 or more shows "99+".
		if (newsUnreadItems < 100) {
			badgeText = Integer.toString(newsUnreadItems);
		} else {
			badgeText = "99+";
		}
		return badgeText;
	}
	
	private void configureMenuIcon(View view, String image_normal, MenuSection menuSection) {
		// The icon is hidden first, so a recycled row whose new image has no drawable shows no
		// icon rather than the previous row's icon.
		view.findViewById(R.id.menu_icon).setVisibility(View.GONE);
		Drawable menuIconDrawable = CurrentEventConfigurationProvider.getMenuItemIcon(context, image_normal);
		int iconColor = context.getResources().getColor(R.color.menu_icon_color);
		
		if (menuSection != null) {
			iconColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
			if (menuSection.isAllEventsMenuSection()) {
				iconColor = EventsManager.getInstance().getPrimaryColor();
			}
		}
		
		if (menuIconDrawable != null) {
			// The plain app icon keeps its own colors
			if (!image_normal.equals("icon.png")) {
				// mutate() gives this drawable its own state, so the color filter does not tint
				// other drawables loaded from the same resource.
				menuIconDrawable.mutate();
				menuIconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
			}
			view.findViewById(R.id.menu_icon).setVisibility(View.VISIBLE);
			view.findViewById(R.id.menu_icon).setBackgroundDrawable(menuIconDrawable);
		}
	}
	
	private void setViewSelected(View view, String selectedMeglink) {
		String shortcutMeglink = ShortcutsManager.getInstance(context).getShortcutMeglinkSelected();
		
		if (view != null) {
			view.setSelected(ShortcutsManager.getInstance(context).isKMMeglinkSelected(shortcutMeglink, selectedMeglink));
		}
	}
}
