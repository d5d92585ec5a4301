/*
 * Decides how entity detail screens are laid out: which sections appear, in what order, and how
 * each section card is decorated. getDetailViewSectionTitlesList picks a list of section keys for
 * each entity, taking it from the current event configuration or, in the KM app, from fixed arrays
 * in this class. The other methods map those same string keys to a header icon, card margins, and
 * whether a footer or bottom shadow is drawn, so a new section key needs a case in each switch
 * that should treat it specially. Unknown keys get no icon, no footer, no shadow and zero side
 * margins.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.List;
import java.util.Vector;

public class DetailViewSectionManager
{

	/**
	 * These fixed section orders are used only when EventsManager reports the KM app; each starts
	 * with "header", so the header section comes first.
	 */
	private static String[] kmExhibitorTabs = { "header", "locations", "contact_details", "portrait", "description", "related_documents", "note", "share", "related_products", "related_categories", "brands", "related_people", "related_sessions" };

	private static String[] kmSessionTabs = { "header", "km_art", "session_info", "locations", "km_dozent", "description", "contact_details", "related_documents", "note", "share", "related_people", "related_sessions", "related_companies", "km_themenschwerpunkt" };

	private static String[] kmProductTabs = { "header", "related_companies", "locations", "description", "contact_details", "related_documents", "note", "share" };

	private static String[] kmPersonTabs = { "header", "contact_details", "description", "related_documents", "note", "share", "related_sessions" };

	private static String[] kmLocationTabs = { "header", "related_sessions" };

	private static String[] kmMoreTabs = { "header", "description", "contact_details" };

	/**
	 * Used for EVENT_NEWS in every app, since that case never consults the event configuration.
	 */
	private static String[] kmFeedTabs = { "feed_header", "feed_enclosures", "share" };

	/**
	 * Returns the detail view section titles list for the specified db entity.
	 *
	 * @param alias the {@link DatabaseEntityHelper.DatabaseEntityAliases} of the entity that is viewed
	 * @return the titles list for the specified entity
	 */
	public static List<String> getDetailViewSectionTitlesList(final DatabaseEntityHelper.DatabaseEntityAliases alias)
	{
		// A fresh Vector is filled and returned, so callers can change the list without touching
		// the static arrays or the configuration's arrays.
		Vector<String> sectionsVector = new Vector<>();
		EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(alias);

		String[] sections = null;

		// An alias that resolves to no entity, or an entity without a case below, leaves sections
		// null and yields an empty list.
		if (entity != null)
		{
			switch (entity)
			{

				case PERSON:
					if (!EventsManager.getInstance().isKMApp())
					{
						sections = CurrentEventConfigurationProvider.getDetailScreensPersonTabs();
					}
					else
					{
						sections = kmPersonTabs;
					}
					break;
				case SESSION:
					if (!EventsManager.getInstance().isKMApp())
					{
						sections = CurrentEventConfigurationProvider.getDetailScreensSessionTabs();
					}
					else
					{
						sections = kmSessionTabs;
					}
					break;
				case PRODUCT:
					if (!EventsManager.getInstance().isKMApp())
					{
						sections = CurrentEventConfigurationProvider.getDetailScreensProductTabs();
					}
					else
					{
						sections = kmProductTabs;
					}
					break;
				case BOOTH:
					if (!EventsManager.getInstance().isKMApp())
					{
						sections = CurrentEventConfigurationProvider.getDetailScreensExhibitorTabs();
					}
					else
					{
						sections = kmExhibitorTabs;
					}
					break;
				case MORE_TAB:
					if (!EventsManager.getInstance().isKMApp())
					{
						sections = CurrentEventConfigurationProvider.getDetailScreensMoreTabs();
					}
					else
					{
						sections = kmMoreTabs;
					}
					break;
				// Attendees have no KM array, so the configuration is used even in the KM app.
				case ATTENDEES:
					sections = CurrentEventConfigurationProvider.getDetailScreensAttendeesTabs();
					break;

				case LOCATION:
					if (!EventsManager.getInstance().isKMApp())
					{
						sections = CurrentEventConfigurationProvider.getDetailScreensLocationTabs();
					}
					else
					{
						sections = kmLocationTabs;
					}
					break;
				case EVENT_NEWS:
					sections = kmFeedTabs;
					break;
				default:
					break;
			}
		}

		// A null array from the configuration provider also produces an empty list rather than
		// null.
		if (sections != null)
		{
			for (String section : sections)
			{
				sectionsVector.add(section);
			}
		}
		return sectionsVector;
	}

	/**
	 * @param detailSection the detail view section for which the the icon must be retrieved
	 * @return the icon tinted white, or null if the section has no icon
	 */
	public static Drawable getIconForDetailViewSection(Context context, String detailSection)
	{
		Drawable drawable = null;

		if (detailSection != null)
		{
			// Zero means no icon; sections such as "header", "share" or the related_* lists match
			// no case and return null.
			int headerIconID = 0;
			switch (detailSection)
			{
				case "contact_details":
					headerIconID = R.drawable.contact_section_icon;
					break;
				case "portrait":
				case "description":
				case "km_art":
				case "km_dozent":
				case "km_themenschwerpunkt":
					// Theme-dependent icons are resolved from the MEGAppDetail style through the
					// given context, so the active theme decides the drawable; the contact and
					// note icons are fixed resources.
					headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewDescriptionSectionIcon);
					break;
				case "session_info":
					headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewSessionTimeSectionIcon);
					break;
				case "locations":
					headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewRelatedLocationsSectionIcon);
					break;
				case "related_documents":
				case "feed_enclosures":
				case "documents":
					headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewRelatedDocumentsSectionIcon);
					break;
				case "note":
					headerIconID = R.drawable.km_note_section_icon;
					break;
			}

			// If getResource returns zero, no drawable is created either and null is returned.
			if (headerIconID != 0)
			{
				// The drawable is loaded through the application context rather than the passed
				// one; SRC_IN keeps the icon's alpha shape and replaces its colours with opaque
				// white.
				drawable = MultiEventsApplication.getAppContext().getResources().getDrawable(headerIconID);
				drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
			}
		}

		return drawable;
	}

	public static ViewGroup.LayoutParams getCardViewLayoutParams(String detailSection, int additionalTopMargin, int additionalBottomMargin)
	{
		Context mContext = MultiEventsApplication.getAppContext();
		// Card sections get 12 dp side margins so the card stands off the screen edges, while all
		// others span the full width; top and bottom margins come from the caller in dp in both
		// cases, for example arguments 8 and 0 give 8 dp above and none below.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int leftRightMargin_dp = 12;
		if (isCardViewLayoutEnabled(detailSection))
		{
			params.setMargins(Utils.dpToPx(leftRightMargin_dp, mContext), Utils.dpToPx(additionalTopMargin, mContext), Utils.dpToPx(leftRightMargin_dp, mContext), Utils.dpToPx(additionalBottomMargin, mContext));
		}
		else
		{
			params.setMargins(Utils.dpToPx(0, mContext), Utils.dpToPx(additionalTopMargin, mContext), Utils.dpToPx(0, mContext), Utils.dpToPx(additionalBottomMargin, mContext));
		}
		return params;
	}

	/**
	 * The footer set includes "header", which is not a card-layout section, so a header gets a
	 * footer without side margins; as in the other switches here, a null key throws a
	 * NullPointerException.
	 */
	public static boolean isCardViewFooterEnabled(String detailSection)
	{
		boolean result = false;
		switch (detailSection)
		{
			case "header":
			case "locations":
			case "note":
			case "share":
			case "session_info":
			case "contact_details":
				result = true;
				break;
			default:
				break;
		}
		return result;

	}

	/**
	 * Sections listed here get card side margins in getCardViewLayoutParams; attendee keys such as
	 * AboutMe and OptInOut are named here although no KM array contains them.
	 */
	public static boolean isCardViewLayoutEnabled(String detailSection)
	{
		boolean result = false;
		switch (detailSection)
		{
			case "km_art":
			case "km_dozent":
			case "km_themenschwerpunkt":
			case "portrait":
			case "contact_details":
			case "AboutMe":
			case "AttendeeContactDetails":
			case "AboutMyCompany":
			case "OptInOut":
			case "description":
			case "session_info":
			case "locations":
			case "NetworkingButtons":
			case "note":
			case "share":
			case "Tags":
			case "survey":
			case "feed_enclosures":
			case "related_documents":
			case "documents":
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Every card-layout key is listed here too, plus parent_session, contact_person and brands,
	 * which get a bottom shadow without card margins.
	 */
	public static boolean isCardViewLayoutBottomShadowEnabled(String detailSection)
	{
		boolean result = false;
		switch (detailSection)
		{
			case "km_art":
			case "km_dozent":
			case "km_themenschwerpunkt":
			case "portrait":
			case "contact_details":
			case "AboutMe":
			case "AboutMyCompany":
			case "OptInOut":
			case "AttendeeContactDetails":
			case "description":
			case "session_info":
			case "locations":
			case "parent_session":
			case "NetworkingButtons":
			case "note":
			case "share":
			case "Tags":
			case "survey":
			case "feed_enclosures":
			case "related_documents":
			case "documents":
			case "contact_person":
			case "brands":
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Retrieves from the stylesheet and returns the resource id of the given MEGAppDetail attribute
	 *
	 * @param context        the context
	 * @param styleableValue the id of the attribute
	 * @return the resource id of the attribute from the stylesheet
	 */
	private static int getResource(Context context, int styleableValue)
	{
		// Fixes the MEGAppDetail styleable array so callers pass only the attribute index.
		return StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, styleableValue);
	}
}
