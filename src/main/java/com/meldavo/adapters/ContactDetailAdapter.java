/*
 * Builds its rows from a private item list instead of from the cursor. setContactDetailElements
 * picks the kinds and their order; initContactDetails then reads the cursor's first row through
 * ContactDetail, adds one item per non-empty value of each kind in that order, and notifies the
 * list. getCount, getItem and getView all work on that list, and each row shows its value beside
 * an icon chosen by its kind.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contact details section: one row per address, phone, email, web site and, for attendees,
 * social profile. Which kinds are listed, and in which order, depends on the entity.
 */
public class ContactDetailAdapter extends MegCursorAdapter {

	public enum ContactDetailType {
		ADDRESS, PHONE, EMAIL, WEBSITE, XING, TWITTER, LINKEDIN
	}

	public static class ContactDetailItem {
		public ContactDetailType type;
		public String value;

		public ContactDetailItem(ContactDetailType type, String value) {
			this.type = type;
			this.value = value;
		}
	}

	private Context context;
	/**
	 * Empty until setContactDetailElements runs, so initContactDetails called before it adds no
	 * rows.
	 */
	private List<ContactDetailType> contactDetailElements = new ArrayList<ContactDetailType>();
	/**
	 * Rows in display order: for an attendee with two phones and one email, the list starts PHONE,
	 * PHONE, EMAIL.
	 */
	private ArrayList<ContactDetailItem> items = new ArrayList<ContactDetailItem>();

	public ContactDetailAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
	}

	/**
	 * Attendees list phones, emails, web sites and their social profiles. Every other entity lists
	 * address, phones, emails and web sites.
	 */
	public void setContactDetailElements(DatabaseEntityAliases entity) {
		if (entity == DatabaseEntityAliases.ATTENDEES) {
			contactDetailElements = Arrays.asList(ContactDetailType.PHONE, ContactDetailType.EMAIL, ContactDetailType.WEBSITE,
					ContactDetailType.XING, ContactDetailType.TWITTER, ContactDetailType.LINKEDIN);
		} else {
			contactDetailElements = Arrays.asList(ContactDetailType.ADDRESS, ContactDetailType.PHONE, ContactDetailType.EMAIL,
					ContactDetailType.WEBSITE);
		}
	}

	/**
	 * Reads the first row of the cursor into the rows of this section.
	 */
	public void initContactDetails(Cursor cursor, DatabaseEntityAliases alias) {
		// Cleared first so a null, closed or empty cursor leaves the section with no rows.
		items.clear();
		if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
			return;
		}
		ContactDetail contactDetail = ContactDetail.getContactDetailsForEntityFromCursor(cursor, alias);
		for (ContactDetailType type : contactDetailElements) {
			switch (type) {
				case ADDRESS:
					// The address is built from the ContactDetail fields; an empty result adds no
					// address row.
					String address = Utils.getContactAddress(contactDetail);
					if (!TextUtils.isEmpty(address)) {
						items.add(new ContactDetailItem(type, address));
					}
					break;
				case PHONE:
					for (Phone phone : contactDetail.getPhones()) {
						if (!TextUtils.isEmpty(phone.getNumber())) {
							items.add(new ContactDetailItem(type, phone.getNumber()));
						}
					}
					break;
				case EMAIL:
					if (contactDetail.getEmail() != null) {
						for (Email email : contactDetail.getEmail()) {
							if (!TextUtils.isEmpty(email.getAddress())) {
								items.add(new ContactDetailItem(type, email.getAddress()));
							}
						}
					}
					break;
				case WEBSITE:
					for (String site : contactDetail.getWebSites()) {
						if (!TextUtils.isEmpty(site)) {
							// Web site values are trimmed, so a site listed after a comma and a
							// space shows without the leading space.
							items.add(new ContactDetailItem(type, site.trim()));
						}
					}
					break;
				case XING:
					// Social profiles are read from the cursor's own columns, not from
					// ContactDetail.
					addColumnItem(cursor, type, NetworkingConstants.XING);
					break;
				case TWITTER:
					addColumnItem(cursor, type, NetworkingConstants.TWITTER);
					break;
				case LINKEDIN:
					addColumnItem(cursor, type, NetworkingConstants.LINKEDIN);
					break;
			}
		}
		notifyDataSetChanged();
	}

	private void addColumnItem(Cursor cursor, ContactDetailType type, String column) {
		// A column the cursor lacks gives index -1 and adds nothing.
		int index = cursor.getColumnIndex(column);
		if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
			items.add(new ContactDetailItem(type, cursor.getString(index)));
		}
	}

	@Override
	public int getCount() {
		// The count is the number of built items, not the cursor's row count, so one row holding
		// three phones yields three rows.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and are valid only until the list is rebuilt.
		return position;
	}

	@Override
	public boolean hasDataToDisplay() {
		return items.size() > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call; convertView is not reused.
		View view = inflater.inflate(R.layout.detail_view_contact_detail_item, parent, false);
		ContactDetailItem item = items.get(position);
		((TextView) view.findViewById(R.id.contact_detail_text)).setText(item.value);
		((ImageView) view.findViewById(R.id.contact_detail_icon)).setImageResource(getIconForType(item.type));
		return view;
	}

	private int getIconForType(ContactDetailType type) {
		switch (type) {
			case ADDRESS:
				return R.drawable.action_location;
			case PHONE:
				return R.drawable.contact_detail_phone;
			case EMAIL:
				return R.drawable.action_email;
			// Web sites and all three social kinds share the browser icon.
			default:
				return R.drawable.action_open_in_browser;
		}
	}
}
