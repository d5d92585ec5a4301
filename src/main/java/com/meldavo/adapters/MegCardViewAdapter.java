/*
 * Wraps a MegCursorAdapter in a one-row adapter that draws the whole section as a single card.
 * getView builds the card once. It sets the section's margins and background, optionally adds a
 * footer with action buttons and a bottom shadow, and then gives the nested list the cursor
 * adapter and this object as its item click listener. Each footer button is tagged with the
 * section name, and onClick maps that tag plus the button id to a call on the
 * DetailViewActionListenerManager. setOnClickListenersManager must run before any row or footer
 * click, because both paths use that manager without a null check.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.widget.ExpandableHeightListView;
import com.meldavo.widget.MegTextView;

public class MegCardViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Context context;

	private MegCursorAdapter cursorAdapter;

	/**
	 * Stays null until setOnClickListenersManager is called.
	 */
	private DetailViewActionListenerManager onClickListenersManager;

	public MegCardViewAdapter(Context context, MegCursorAdapter cursorAdapter) {
		super();

		this.context = context;
		this.cursorAdapter = cursorAdapter;
	}

	@Override
	public int getCount() {
		// Always one row, because the cursor rows are drawn inside the card's nested list rather
		// than as rows of this adapter.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// There is no per-row data object, because all content comes from cursorAdapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;

		// The card is built only when no recycled view is offered. A recycled view is returned
		// untouched, so it keeps the footer, layout and listeners from when it was built.
		if (convertView == null) {
			view = inflater.inflate(R.layout.km_detail_view_card_layout, null);

			// The section name must be non-null, because configureSectionLayout and the footer
			// switch call equals or switch on it.
			String sectionName = cursorAdapter.getDetailSection();

			ViewGroup layout = (ViewGroup) view.findViewById(R.id.section_layout);
			configureSectionLayout(layout, sectionName);

			ExpandableHeightListView cardViewList = (ExpandableHeightListView) view.findViewById(R.id.card_view_list);

			// footer
			if (DetailViewSectionManager.isCardViewFooterEnabled(sectionName))
			{
				View cardViewFooter = getCardViewFooterView(sectionName);
				cardViewList.addFooterView(cardViewFooter);
			}
			// bottom shadow
			if( (!DetailViewSectionManager.isCardViewFooterEnabled(sectionName) &&
					!DetailViewSectionManager.isCardViewLayoutBottomShadowEnabled(sectionName)) ||
					sectionName.equals("header")
				)
			{
				// The shadow is added when the section has neither a footer nor a bottom-shadow
				// background, or always for "header". So a "header" with its footer enabled gets
				// the footer first and the shadow below it.
				View footerShadow = inflater.inflate(R.layout.km_detail_view_related_bottom_shadow, null);

				cardViewList.addFooterView(footerShadow);
			}

			// set the column adapter
			cardViewList.setAdapter(cursorAdapter);

			// create the listener
			cardViewList.setOnItemClickListener(this);

			cardViewList.setExpanded(true);
		}
		else
		{
			view = convertView;
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long index) {

		// Passes the cursor adapter together with the row position so the manager can read that
		// row.
		onClickListenersManager.onListChildClickListener(getMegCursorAdapter(), position);
	}

	public MegCursorAdapter getMegCursorAdapter() {
		return cursorAdapter;
	}

	public void setOnClickListenersManager(DetailViewActionListenerManager onClickListenersManager) {
		this.onClickListenersManager = onClickListenersManager;
	}

	/**
	 * Sets the card's layout params and, when bottom shadow is enabled, its background.
	 */
	private void configureSectionLayout(ViewGroup sectionLayout, String detailViewSection) {
		// only apply margins based on section id's
		if (detailViewSection.equals("share") ||
				detailViewSection.equals("all_related_sessions") ||
				detailViewSection.equals("all_related_preview_sessions") ||
				detailViewSection.equals("related_sub_preview_sessions") ||
				detailViewSection.equals("related_sub_sessions") ||
				detailViewSection.equals("related_sessions") ||
				detailViewSection.equals("related_preview_sessions") ||
				detailViewSection.equals("related_people") ) {
			// For the share, related-session and related-people sections the first value passed is
			// 18 instead of 0, and the second is 12 in both branches.
			sectionLayout.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(detailViewSection, 18, 12));
		}
		else {
			sectionLayout.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(detailViewSection, 0, 12));
		}
		// configure background
		if (DetailViewSectionManager.isCardViewLayoutBottomShadowEnabled(detailViewSection)) {
			// The background is replaced only for sections with a bottom shadow. "share" gets the
			// background without a header, and every other such section gets the body background.
			Drawable drawable = null;
			if (detailViewSection.equals("share")) {
				drawable = context.getResources().getDrawable(R.drawable.km_detail_section_no_header_background);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.km_detail_section_body_background);
			}
			sectionLayout.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Builds the footer row, tints both buttons with the event's primary color, and routes their
	 * clicks to this.onClick. Sections not named in the switch below get only the tint, listeners
	 * and tags.
	 */
	private View getCardViewFooterView(String detailViewSection) {

		int themeColor = CurrentEventConfigurationProvider.getEventPrimaryColor();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflater.inflate(R.layout.km_detail_view_card_footer, null, false);

		// look up the footer components
		View leftButton = footer.findViewById(R.id.detail_view_card_footer_left_button);
		View rightButton = footer.findViewById(R.id.detail_view_card_footer_right_button);
		ImageView iconView = (ImageView) footer.findViewById(R.id.right_button_icon);
		MegTextView leftButtonText = (MegTextView) leftButton.findViewById(R.id.left_button_text);
		MegTextView rightButtonText = (MegTextView) rightButton.findViewById(R.id.right_button_text);
		View buttonsDivider = footer.findViewById(R.id.detail_view_card_footer_divider);

		// Update UI Color - left and right buttons
		leftButtonText.setTextColor(themeColor);
		rightButtonText.setTextColor(themeColor);
		((ImageView) rightButton.findViewById(R.id.right_button_icon)).setColorFilter(themeColor);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// onClick reads this tag back as a String and switches on it, so both buttons must carry
		// the section name.
		leftButton.setTag(detailViewSection);
		rightButton.setTag(detailViewSection);

		// configure the footer buttons for each section
		switch (detailViewSection) {
		case "contact_details":
			// Add to Contacts
			rightButton.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.action_add_to_contacts);
			rightButtonText.setText(LocalizationManager.getString("add_to_contacts"));
			break;
		// In the header, the left button is the favorite toggle when the entity can be favorited.
		// The right "locate" button and the divider appear only for BOOTH and PRODUCT.
		case "header": {
			DatabaseEntityAliases entity = cursorAdapter.getDetailSectionEntity();
			// Favorites
			if (isFavoritable(entity)) {
				addFavoriteButton(leftButton, leftButtonText, entity);
			}
			// Navigation related - booths - locate
			if (entity == DatabaseEntityAliases.BOOTH || entity == DatabaseEntityAliases.PRODUCT) {
				buttonsDivider.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				rightButtonText.setText(LocalizationManager.getString("detail_view_button_locate"));
			}
			// If there is only one button then center it
			if( isFavoritable(entity) && entity != DatabaseEntityAliases.BOOTH && entity != DatabaseEntityAliases.PRODUCT){
				// When favorite is the only button, CENTER_IN_PARENT is turned on for the left
				// text (RelativeLayout.TRUE is -1). For example, a favoritable session gets a
				// centered left button, while a booth keeps both buttons side by side.
				RelativeLayout.LayoutParams leftButtonParams = (RelativeLayout.LayoutParams)leftButtonText.getLayoutParams();
				leftButtonParams.addRule(RelativeLayout.RIGHT_OF, -1);
				leftButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				leftButtonText.setLayoutParams(leftButtonParams);
			}
			break;
		}
		case "locations":
			// If Navigation is enabled for this event show a button
			if(cursorAdapter.getDetailSectionEntity() == DatabaseEntityAliases.BOOTH_LOCATION &&
					CurrentEventConfigurationProvider.isMapNavigationEnabled()){
				// The navigate button appears only for booth locations and only when the current
				// event has map navigation turned on.
				rightButton.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.navigate_icon);
				rightButtonText.setText(LocalizationManager.getString("detail_view_button_navigate"));
			}
			break;
		case "note":
			// If there is a note available just view it otherwise add one
			DatabaseEntityAliases entity = cursorAdapter.getDetailSectionEntity();

			// The uuid was set from the meglink by MegCursorAdapter.setMeglink, so a note is
			// looked up for that entity and uuid.
			String uuid = cursorAdapter.getUuid();
			boolean noteExists = NotesManager.getInstance(context).objectHasNote(entity, uuid);
			if (noteExists) {
				iconView.setImageResource(R.drawable.km_view_note_icon);
				rightButtonText.setText(LocalizationManager.getString("view_note"));
			} else {
				// Notes
				iconView.setImageResource(R.drawable.action_add_to_contacts);
				rightButtonText.setText(LocalizationManager.getString("add_a_note"));
			}
			// The right button is shown in both cases, and its click always goes to
			// onNotesClickListener.
			rightButton.setVisibility(View.VISIBLE);
			break;
		case "session_info":
			// Add calendar
			rightButton.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.action_add_to_calendar);
			rightButtonText.setText(LocalizationManager.getString("add_to_calendar"));
			break;
			// Share
		case "share":
			rightButton.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.action_share);
			rightButtonText.setText(LocalizationManager.getString("share"));
			break;
		}

		return footer;
	}

	@Override
	public void onClick(View view) {

		// A section value of -1 means the left button has no action. Only "header" maps to 0.
		int section = -1;
		int button;

		// The tag was set in getCardViewFooterView, and a null tag would throw in the String
		// switches below.
		String detailViewSection = (String) view.getTag();

		if (view.getId() == R.id.detail_view_card_footer_left_button) {
			// sections
			switch (detailViewSection) {
			case "header":
				section = 0;
				break;
			default:
				break;
			}

			switch (section) {
			case 0: { // change favorite state here
				// update the icon and text
				ImageView indicator = (ImageView) view.findViewById(R.id.favoriteIndicator);
				TextView indicatorText = (TextView) view.findViewById(R.id.left_button_text);
				// The manager returns the new state. For example, if true comes back, the filled
				// star shows and the label offers "unfavorite".
				boolean newState = onClickListenersManager.onFavoritesClickListener();
				if (newState) {
					// indicate it is favorited
					indicator.setVisibility(View.VISIBLE);
					indicatorText.setText(LocalizationManager.getString("unfavorite"));
				} else {
					// indicate it is not favorited
					indicator.setVisibility(View.GONE);
					indicatorText.setText(LocalizationManager.getString("favorite"));
				}
				break;
			}
			default:
				break;
			}
		} else if (view.getId() == R.id.detail_view_card_footer_right_button) {
			String boothUuid = null;

			// right buttons for each of the sections
			switch (detailViewSection) {
			// Maps the section tag to an action code from 0 to 5, or -1 for anything else. The
			// codes only link this switch to the next one.
			case "header":
				button = 0;
				break;
			case "share":
				button = 1;
				break;
			case "session_info":
				button = 2;
				break;
			case "note":
				button = 3;
				break;
			case "contact_details":
				button = 4;
				break;
			case "locations":
				button = 5;
				break;
			default:
				button = -1;
				break;
			}

			// execute actions
			switch (button) {
			case 0: { // locate the booth on the map
				// Reads the first row. A BOOTH uses its own UUID column and a PRODUCT uses its
				// BOOTH column, while any other entity leaves boothUuid null and nothing happens.
				Cursor cursor = cursorAdapter.getCursor();
				cursor.moveToFirst();
				// equals is called on the entity, so a null section entity throws here.
				if (cursorAdapter.getDetailSectionEntity().equals(DatabaseEntityAliases.BOOTH)) {
					boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
				} else if (cursorAdapter.getDetailSectionEntity().equals(DatabaseEntityAliases.PRODUCT)) {
					boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.PRODUCT.BOOTH));
				}
				if (boothUuid != null) {
					onClickListenersManager.onShowBoothInMapClickListener(boothUuid);
				}
				break;
			}
			case 1: // share
				onClickListenersManager.onShareClickListener();
				break;
			case 2: // add calendar
				onClickListenersManager.onAddToCalendarClickListener(DatabaseEntityAliases.SESSION);
				break;
			case 3:
				onClickListenersManager.onNotesClickListener();
				break;
			case 4:
				onClickListenersManager.onAddToContactsClickListener();
				break;
			case 5:
				// Navigate
				Cursor cursor = cursorAdapter.getCursor();
				// Navigation uses the uuid cached from the meglink, not a cursor column, and is
				// skipped when either the uuid or the cursor is null.
				boothUuid = cursorAdapter.getUuid();
				if (boothUuid != null && cursor != null) {
					onClickListenersManager.onNavigationClickListener(cursor, boothUuid);
				}
				break;
			default: {
				break;
			}
			}
		}
	}

	private boolean isFavoritable(DatabaseEntityAliases entity) {
		// A null entity counts as not favoritable, so the header then gets no favorite button.
		if (entity == null)
			return false;
		return FavoritesManager.getInstance(context).entityCanBeAddedToFavorites(entity);
	}

	/**
	 * Makes the left button and favorite layout visible, sets the star and label from the current
	 * favorite state, and tints the star with the event color.
	 */
	private void addFavoriteButton(View leftButton, TextView leftButtonText, DatabaseEntityAliases entity) {
		ImageView indicator = (ImageView) leftButton.findViewById(R.id.favoriteIndicator);
		leftButton.setVisibility(View.VISIBLE);
		View layout = leftButton.findViewById(R.id.favoriteLayout);
		layout.setVisibility(View.VISIBLE);
		setIndicatorState(indicator, entity, leftButtonText);
		indicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
	}

	private void setIndicatorState(ImageView favoriteIndicator, DatabaseEntityAliases entity, TextView indicatorText) {
		// get the uuid of the current object and see if it is favorited or not
		String meglink = cursorAdapter.getMeglink();
		// The uuid is taken from the meglink again rather than from the cached uuid field.
		String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		if (FavoritesManager.getInstance(context).isFavorited(entity, uuid)) {
			// show filled star
			favoriteIndicator.setVisibility(View.VISIBLE);
			indicatorText.setText(LocalizationManager.getString("unfavorite"));
		} else {
			// The star's visibility is not changed here, so it keeps whatever the layout gives it.
			indicatorText.setText(LocalizationManager.getString("favorite"));
		}
	}

}
