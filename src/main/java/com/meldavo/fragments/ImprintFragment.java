/*
 * Builds an imprint screen that shows one of two hard-coded contact sets, chosen by the identifier
 * passed to initFragment. initFragment must run before onCreateView because it sets two flags.
 * showGlobitInfo picks the logo, title, address, phone, email, website and button colour from
 * either the GLOBIT_ or the ESANUM_ set. showFooter adds a footer that is always filled from the
 * ESANUM_ set. The phone, email and website views carry their target in the view tag and share
 * onClick, which dials, composes an email or opens the link, logging each action. onResume sets
 * the activity title from a localization key.
 */
package com.meldavo.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;

public class ImprintFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Bundle keys read by initFragment; the value stored under the title key is a localization
	 * key, not display text.
	 */
	public static String IDENTIFIER_BUNDLE_KEY = "identifier";
	public static String TITLE_BUNDLE_KEY = "title";

	/**
	 * Contact set used when showGlobitInfo is true. The _LABEL values are displayed, while the
	 * _CALL values are what dialing or opening the link uses.
	 */
	String GLOBIT_EMAIL = "info@company-a.example";
	String GLOBIT_WEBSITE_LABEL = "www.company-a.example";
	String GLOBIT_WEBSITE_CALL = "http://www.company-a.example";
	String GLOBIT_COLOR = "#850000";
	String GLOBIT_PHONE_LABEL = "+49 40 5550000-0";
	String GLOBIT_PHONE_CALL = "00494055500000";
	String GLOBIT_FAX_LABEL = "+49 40 5550000-29";
	String GLOBIT_ADDRESS = "Example Street 1";
	String GLOBIT_CITY = "00000 Example City";
	String GLOBIT_COUNTRY = "Germany";

	/**
	 * Contact set used when showGlobitInfo is false, and always used in the footer; unlike the
	 * other set it has a contact person and no fax.
	 */
	String ESANUM_EMAIL = "eventapp@company-b.example";
	String ESANUM_WEBSITE_LABEL = "www.company-b.example";
	String ESANUM_WEBSITE_CALL = "http://www.product-site.example";
	String ESANUM_COLOR = "#269691";
	String ESANUM_CONTACT_PERSON = "Jane Doe";
	String ESANUM_PHONE_LABEL = "+49 30 - 555 000 000";
	String ESANUM_PHONE_CALL = "004930555000000";
	String ESANUM_ADDRESS = "Sample Avenue 2";
	String ESANUM_CITY = "00000 Sample City";
	String ESANUM_COUNTRY = "Germany";

	/**
	 * Serves both as the white background under the email button's outline and as the text and
	 * arrow colour on the filled website button.
	 */
	String WHITE_BUTTON_BACKGROUND_COLOR = "#ffffff";

	/**
	 * Both flags start false and are changed only by initFragment; onCreateView reads them to
	 * decide what to fill in.
	 */
	boolean showFooter = false;
	boolean showGlobitInfo = false;

	String identifier = null;
	String title = null;

	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA("Imprint screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view itself is built fresh on every call, so the flags must already hold their final
		// values here.
		LoggingUtils.logInAnalytics("imprint_opened|");
		View rootView = inflater.inflate(R.layout.imprint_fragment_layout,
				container, false);

		// configure app logo
		configureLogo(rootView);

		// configure title
		configureTitle(rootView);

		// configure info
		configureInfo(rootView);

		// configure buttons
		configureButtons(rootView);

		// configure footer
		if (showFooter) {
			configureFooter(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		// title holds a localization key from the bundle; when none was given, the about-this-app
		// label is used.
		if (title != null) {
			getActivity().setTitle(LocalizationManager.getString(title));
		} else {
			getActivity().setTitle(
					LocalizationManager.getString("about_this_app_label"));
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The phone tag holds the _CALL digits without spaces or dashes; for example, the ESANUM_
		// set dials "tel:004930555000000".
		if (v.getId() == R.id.imprint_phone) {
			String phone = (String) v.getTag();
			LoggingUtils.logInAnalytics("contact_meg_dial|");
			getActivity().startActivity(
					new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone)));
		} else {
			// The button frame and its text label carry the same email tag, so a tap on either one
			// sends to that address.
			if (v.getId() == R.id.btnEmail || v.getId() == R.id.btnEmailText) {
				String emailTag = (String) v.getTag();
				LoggingUtils.logInAnalytics("imprint_email_send|");
				LoggingUtils.logEventInGA("Imprint Screen", "Send email", null);
				Utils.sendEmail(getActivity(), emailTag, null, null);
			} else {
				if (v.getId() == R.id.btnWebsite
						|| v.getId() == R.id.btnWebsiteText) {
					String websiteTag = (String) v.getTag();
					LoggingUtils.logInAnalytics("imprint_website_opened|");
					LoggingUtils.logEventInGA("Imprint Screen", "Open website",
							null);
					// The website tag is opened through the app's own link handler with this
					// fragment's title, not through a direct browser intent.
					FragmentLauncher.handleMeglink(getActivity(), getTitle(),
							websiteTag, 0, null);
				}
			}
		}
	}

	/**
	 * Precondition: the bundle must contain an identifier, because the equals checks below call
	 * methods on it. A missing title is allowed and handled in onResume.
	 */
	public void initFragment(Bundle bundle) {
		identifier = bundle.getString(IDENTIFIER_BUNDLE_KEY);
		title = bundle.getString(TITLE_BUNDLE_KEY);
		setShowFooter(identifier);
		setShowGlobitInfo(identifier);
	}

	/**
	 * "meg" and "about_this_app" enable the footer only when both checks hold. "globit" and
	 * "esanum" turn it off. Any other identifier leaves showFooter as it was, which is false on a
	 * new fragment.
	 */
	private void setShowFooter(String identifier) {
		if (identifier.equals("meg") || identifier.equals("about_this_app")) {
			// show footer only for GLOBIT Apps and if imprint is accessed from
			// global menu item
			showFooter = EventsManager.getInstance().isGlobitApp()
					&& CurrentEventConfigurationProvider.isShowFooterEnabled();
		} else {
			if (identifier.equals("globit")) {
				showFooter = false;
			} else {
				if (identifier.equals("esanum")) {
					showFooter = false;
				}
			}
		}
	}

	/**
	 * "meg" and "about_this_app" follow isGlobitApp(), "globit" forces the GLOBIT_ set, and
	 * "esanum" forces the ESANUM_ set. Other identifiers leave the flag unchanged.
	 */
	private void setShowGlobitInfo(String identifier) {
		if (identifier.equals("meg") || identifier.equals("about_this_app")) {
			// show GLOBIT info only for GLOBIT Apps if imprint is accessed from
			// global menu item
			showGlobitInfo = EventsManager.getInstance().isGlobitApp();
		} else {
			if (identifier.equals("globit")) {
				showGlobitInfo = true;
			} else {
				if (identifier.equals("esanum")) {
					showGlobitInfo = false;
				}
			}
		}
	}

	public boolean showGlobitInfo() {
		return showGlobitInfo;
	}

	/**
	 * @param rootView
	 *            Configures the logo of the imprint screen.
	 */
	private void configureLogo(View rootView) {
		ImageView imgImprintLogo = (ImageView) rootView
				.findViewById(R.id.imprint_logo);
		// The same flag test is repeated in every configure method, so all fields on the screen
		// come from one contact set.
		int logoResId = (showGlobitInfo()) ? R.drawable.globit_logo
				: R.drawable.esanum_logo;
		imgImprintLogo.setImageDrawable(getActivity().getResources()
				.getDrawable(logoResId));
	}

	/**
	 * @param rootView
	 *            Configures the title of the imprint screen.
	 */
	private void configureTitle(View rootView) {
		TextView imprintTitle = (TextView) rootView
				.findViewById(R.id.imprint_title);
		imprintTitle
				.setText(showGlobitInfo() ? LocalizationManager
						.getString("imprint_globit_label") : LocalizationManager
						.getString("imprint_esanum_label"));
	}

	/**
	 * @param rootView
	 *            Configures info of the imprint screen.
	 */
	private void configureInfo(View rootView) {

		View imprintInfo = rootView.findViewById(R.id.imprint_info);
		TextView imprintAddress = (TextView) imprintInfo
				.findViewById(R.id.imprint_address);
		String imprintAddressText = (showGlobitInfo()) ? GLOBIT_ADDRESS
				: ESANUM_ADDRESS;
		imprintAddress.setText(imprintAddressText);

		TextView imprintCity = (TextView) imprintInfo
				.findViewById(R.id.imprint_city);
		String imprintCityText = (showGlobitInfo()) ? GLOBIT_CITY : ESANUM_CITY;
		imprintCity.setText(imprintCityText);

		TextView imprintCountry = (TextView) imprintInfo
				.findViewById(R.id.imprint_country);
		String imprintCountryText = (showGlobitInfo()) ? GLOBIT_COUNTRY
				: ESANUM_COUNTRY;
		imprintCountry.setText(imprintCountryText);

		TextView imprintPhoneLabel = (TextView) imprintInfo
				.findViewById(R.id.imprint_phone_label);
		imprintPhoneLabel.setText(LocalizationManager
				.getString("imprint_phone_label"));

		TextView imprintPhone = (TextView) imprintInfo
				.findViewById(R.id.imprint_phone);
		String imprintPhoneText = (showGlobitInfo()) ? GLOBIT_PHONE_LABEL
				: ESANUM_PHONE_LABEL;
		String imprintPhoneTextCall = (showGlobitInfo()) ? GLOBIT_PHONE_CALL
				: ESANUM_PHONE_CALL;
		imprintPhone.setText(imprintPhoneText);
		imprintPhone.setTag(imprintPhoneTextCall);
		imprintPhone.setOnClickListener(this);

		// Only the GLOBIT_ set has a fax number. Otherwise the fax row is set to GONE, which also
		// frees its space in the layout.
		if (!showGlobitInfo()) {
			View fax = imprintInfo.findViewById(R.id.imprint_fax_layout);
			fax.setVisibility(View.GONE);
		} else {
			View fax = imprintInfo.findViewById(R.id.imprint_fax_layout);
			fax.setVisibility(View.VISIBLE);
			TextView imprintFaxLabel = (TextView) imprintInfo
					.findViewById(R.id.imprint_fax_label);
			imprintFaxLabel.setText(LocalizationManager
					.getString("imprint_fax_label"));

			TextView imprintFax = (TextView) imprintInfo
					.findViewById(R.id.imprint_fax);
			imprintFax.setText(GLOBIT_FAX_LABEL);
		}

		TextView imprintEmailLabel = (TextView) imprintInfo
				.findViewById(R.id.imprint_email_label);
		imprintEmailLabel.setText(LocalizationManager
				.getString("imprint_email_label"));

		TextView imprintEmail = (TextView) imprintInfo
				.findViewById(R.id.imprint_email);
		String imprintEmailText = (showGlobitInfo()) ? GLOBIT_EMAIL
				: ESANUM_EMAIL;
		imprintEmail.setText(imprintEmailText);

		TextView imprintWebsiteLabel = (TextView) imprintInfo
				.findViewById(R.id.imprint_website_label);
		imprintWebsiteLabel.setText(LocalizationManager
				.getString("imprint_website_label"));

		TextView imprintWebsite = (TextView) imprintInfo
				.findViewById(R.id.imprint_website);
		String imprintWensiteText = (showGlobitInfo()) ? GLOBIT_WEBSITE_LABEL
				: ESANUM_WEBSITE_LABEL;
		imprintWebsite.setText(imprintWensiteText);
	}

	/**
	 * @param rootView
	 * @param emailTag
	 *            Configure email button.
	 * @param dynamicColor
	 */
	private void configureEmailButton(View rootView, String emailTag,
			String dynamicColor) {

		View imprintEmailButton = rootView.findViewById(R.id.btnEmail);
		imprintEmailButton.setTag(emailTag);
		imprintEmailButton.setOnClickListener(this);

		StateListDrawable emailButtonStates = new StateListDrawable();
		ShapeDrawable emailShapeDrawable = new ShapeDrawable(new RectShape());
		emailShapeDrawable.getPaint().setColor(Color.parseColor(dynamicColor));
		emailShapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
		emailShapeDrawable.getPaint().setStrokeWidth(5);
		ShapeDrawable backShape = new ShapeDrawable(new RectShape());
		backShape.getPaint().setColor(
				Color.parseColor(WHITE_BUTTON_BACKGROUND_COLOR));
		LayerDrawable layerList = new LayerDrawable(new Drawable[] {
				backShape, emailShapeDrawable });
		// An empty state set matches every state, so the button shows the same background whether
		// pressed or not.
		emailButtonStates.addState(new int[] {}, layerList);
		imprintEmailButton.setBackgroundDrawable(emailButtonStates);

		TextView imprintEmailButtonText = (TextView) rootView
				.findViewById(R.id.btnEmailText);
		imprintEmailButtonText.setTag(emailTag);
		imprintEmailButtonText.setText(LocalizationManager
				.getString("imprint_email_button"));
		imprintEmailButtonText.setTextColor(Color.parseColor(dynamicColor));
		imprintEmailButtonText.setOnClickListener(this);

		Drawable emailDrawable = getActivity().getResources().getDrawable(
				R.drawable.button_arrow);
		// mutate() gives this drawable its own state, so the color filter does not also tint other
		// uses of button_arrow loaded from the same resource.
		emailDrawable = emailDrawable.mutate();
		// SRC_IN keeps the arrow's shape and replaces its pixels with the given colour.
		emailDrawable.setColorFilter(Color.parseColor(dynamicColor),
				PorterDuff.Mode.SRC_IN);
		imprintEmailButtonText.setCompoundDrawablesWithIntrinsicBounds(
				emailDrawable, null, null, null);
	}

	/**
	 * @param rootView
	 *            Configure website button.
	 * @param dynamicColor
	 * @param website
	 */
	private void configureWebsiteButton(View rootView, String dynamicColor,
			String website) {
		View imprintWebsiteButton = rootView.findViewById(R.id.btnWebsite);
		imprintWebsiteButton.setTag(website);
		imprintWebsiteButton.setOnClickListener(this);
		imprintWebsiteButton.setBackgroundColor(Color.parseColor(dynamicColor));

		TextView imprintWebsiteButtonText = (TextView) rootView
				.findViewById(R.id.btnWebsiteText);
		imprintWebsiteButtonText.setTag(website);
		imprintWebsiteButtonText.setText(LocalizationManager
				.getString("imprint_website_button"));
		imprintWebsiteButtonText.setTextColor(Color
				.parseColor(WHITE_BUTTON_BACKGROUND_COLOR));
		imprintWebsiteButtonText.setOnClickListener(this);

		Drawable websiteDrawable = getActivity().getResources().getDrawable(
				R.drawable.button_arrow);
		websiteDrawable = websiteDrawable.mutate();
		websiteDrawable.setColorFilter(
				Color.parseColor(WHITE_BUTTON_BACKGROUND_COLOR),
				PorterDuff.Mode.SRC_IN);
		imprintWebsiteButtonText.setCompoundDrawablesWithIntrinsicBounds(
				websiteDrawable, null, null, null);
	}

	/**
	 * @param rootView
	 *            Configures the email and website buttons.
	 */
	private void configureButtons(View rootView) {
		// For example, with showGlobitInfo true the email button is outlined in "#850000" and
		// sends to GLOBIT_EMAIL, and the website button is filled in "#850000" and opens
		// GLOBIT_WEBSITE_CALL.
		String emailTag = (showGlobitInfo()) ? GLOBIT_EMAIL : ESANUM_EMAIL;
		String dynamicColor = (showGlobitInfo()) ? GLOBIT_COLOR : ESANUM_COLOR;

		// configure email button
		configureEmailButton(rootView, emailTag, dynamicColor);

		// configure website button
		String website = (showGlobitInfo()) ? GLOBIT_WEBSITE_CALL
				: ESANUM_WEBSITE_CALL;
		dynamicColor = (showGlobitInfo()) ? GLOBIT_COLOR : ESANUM_COLOR;
		configureWebsiteButton(rootView, dynamicColor, website);
	}

	/**
	 * @param rootView
	 *            Configures footer text of the imprint screen.
	 */
	private void configureFooter(View rootView) {

		// Every lookup in this method searches within imprintFooter, so its ids can repeat those
		// of the info block without reaching those views.
		View imprintFooter = rootView.findViewById(R.id.imprint_footer);
		imprintFooter.setVisibility(View.VISIBLE);

		TextView footerLabel = (TextView) imprintFooter
				.findViewById(R.id.footer_label);
		footerLabel.setText(LocalizationManager
				.getString("imprint_footer_label"));

		TextView imprintContactPersonLabel = (TextView) imprintFooter
				.findViewById(R.id.imprint_contact_person_label);
		imprintContactPersonLabel.setText(LocalizationManager
				.getString("imprint_contact_person_label"));

		TextView imprintContactPerson = (TextView) imprintFooter
				.findViewById(R.id.imprint_contact_person);
		imprintContactPerson.setText(ESANUM_CONTACT_PERSON);

		TextView imprintEmailLabel = (TextView) imprintFooter
				.findViewById(R.id.imprint_email_label);
		imprintEmailLabel.setText(LocalizationManager
				.getString("imprint_email_label"));

		TextView imprintEmail = (TextView) imprintFooter
				.findViewById(R.id.imprint_email);
		imprintEmail.setText(ESANUM_EMAIL);

		TextView imprintPhoneLabel = (TextView) imprintFooter
				.findViewById(R.id.imprint_phone_label);
		imprintPhoneLabel.setText(LocalizationManager
				.getString("imprint_phone_label"));

		TextView imprintPhone = (TextView) imprintFooter
				.findViewById(R.id.imprint_phone);
		imprintPhone.setText(ESANUM_PHONE_LABEL);
		// This view shares the imprint_phone id with the info block, so onClick dials it through
		// the same branch, using this tag.
		imprintPhone.setTag(ESANUM_PHONE_CALL);
		imprintPhone.setOnClickListener(this);

		// Passing imprintFooter as the root makes the helpers find and style the footer's own
		// email and website buttons, using the ESANUM_ colour.
		configureEmailButton(imprintFooter, ESANUM_EMAIL, ESANUM_COLOR);
		configureWebsiteButton(imprintFooter, ESANUM_COLOR, ESANUM_WEBSITE_CALL);
	}
}
