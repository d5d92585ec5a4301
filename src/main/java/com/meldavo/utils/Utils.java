/*
 * Static helpers for an Android app. They render HTML descriptions into TextViews with links
 * routed through FragmentLauncher, convert dp and px, and load typefaces through a shared static
 * cache. They also start dial, email, map, share and contact intents, decode bitmaps with a sample
 * size that grows on OutOfMemoryError, fill placeholder images on NetworkImageView, and read JSON,
 * string and list values. HTML rendering runs in a fixed order: bindHtmlToTextView rewrites the
 * font size, strips the style block, parses the markup, then swaps every URLSpan for a clickable
 * one. Several methods cast the given Context to FragmentActivity, so callers must pass one.
 */
package com.meldavo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.widget.HtmlToTextViewTagHandler;
import com.meldavo.widget.TextDrawable;
import com.meldavo.widget.URLImageParser;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class Utils {

	/**
	 * Typefaces loaded from assets, keyed by asset path. Only successful loads are stored, so a
	 * path that fails to load is tried again on every request. Hashtable is synchronized, so
	 * lookups from several threads do not corrupt the table.
	 */
	private static Hashtable<String, Typeface> typeFaceTable = new Hashtable<String, Typeface>();

	/**
	 * Builds a resource name from "xsmall" plus the current font style and reads that integer
	 * through getResourcesInteger. It then puts that size in points in place of the first
	 * "font-size: 15px;". With a size of 10, that text becomes "font-size: 10pt;". Only the first
	 * occurrence is replaced.
	 */
	public static String getDescriptionToSupportedHtmlFormat(Context context, String description) {
		int size = context.getResources().getInteger(Utils.getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));
		System.out.println("Description text font size:" + size);
		String descriptionString = description;
		descriptionString = descriptionString.replaceFirst(Pattern.quote("font-size: 15px;"), "font-size: "+size+"pt;");
		// Two separate replaceFirst calls turn only the first two "*" selectors into "body". Any
		// later asterisk stays as it is.
		descriptionString = descriptionString.replaceFirst(Pattern.quote("*"), "body");
		descriptionString = descriptionString.replaceFirst(Pattern.quote("*"), "body");
		return descriptionString;
	}
	
	/**
	 * Cuts out the first "<style>" and the first "</style>" after it, together with everything
	 * between them; 8 is the length of "</style>". For "<style>a</style>Hi", first=0 and second=8,
	 * so substring(0,16) is removed and "Hi" is left. String.replace removes every identical copy
	 * of that block. If either tag is missing, the text comes back unchanged.
	 */
	public static String removeStyleFromDescription(String formattedDescription) {
		String description = formattedDescription;
		int first = formattedDescription.indexOf("<style>");
		int second = formattedDescription.indexOf("</style>",first);
		if(first!=-1 && second!=-1) {
			description = formattedDescription.replace(formattedDescription.substring(first, second+8), "");
		}
		
		return description;
	}
	/**
	 * The size rewrite runs before the style block is stripped, and parsing runs last on the
	 * cleaned text. An empty result leaves the TextView's current text in place.
	 */
	public static  void bindHtmlToTextView(final Context context,final String contentHtml,final TextView textView) {
		String formattedDescription=getDescriptionToSupportedHtmlFormat(context,contentHtml);
		formattedDescription=removeStyleFromDescription(formattedDescription);
		SpannableStringBuilder htmlSpannable=getTextViewHTML(context,formattedDescription,textView); 
		if (!TextUtils.isEmpty(htmlSpannable)) {
			textView.setText(htmlSpannable,TextView.BufferType.SPANNABLE);
		}
        
    }
	
	/**
	 * Html.fromHtml uses URLImageParser to fetch inline images into the given TextView and
	 * HtmlToTextViewTagHandler for tags the platform parser does not handle. The result is wrapped
	 * in a mutable builder so that every URLSpan over the full length can be replaced in place.
	 */
	public static SpannableStringBuilder getTextViewHTML(final Context context,final String formattedDescription, TextView textView) {
		URLImageParser imageParser = new URLImageParser(context, textView);
		CharSequence sequence = Html.fromHtml(formattedDescription,imageParser,new HtmlToTextViewTagHandler());
		
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		for (URLSpan span : urls) {
			makeLinkClickable(context,strBuilder, span);
		}
		
		return strBuilder;
	}
	
	/**
	 * The ClickableSpan takes the exact start, end and flags of the URLSpan it replaces, so the
	 * linked text keeps its range. Removing the URLSpan stops the default browser handling, and
	 * every tap goes to FragmentLauncher.handleMeglink instead. The context is cast to
	 * FragmentActivity only when the link is tapped, so a different Context fails at click time.
	 */
	public static void makeLinkClickable(final Context context,SpannableStringBuilder strBuilder, final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			public void onClick(View view) {
				final String link = span.getURL();
				FragmentLauncher.handleMeglink((FragmentActivity)context,"",link,0,null);
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For 7 dp at
	 * density 1.5: 10.5 + 0.5 = 11.0, giving 11 px.
	 */
	public static int dpToPx(int dp, Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int px = (int) (dp * displayMetrics.density + 0.5);
		return px;
	}

	/**
	 * This is the inverse rounding of dpToPx. For 11 px at density 1.5: 7.33 + 0.5 = 7.83,
	 * truncated to 7 dp.
	 */
	public static int pxToDp(int px, Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int dp = (int) (px / displayMetrics.density + 0.5);
		return dp;
	}

	/**
	 * The application context must be a MultiEventsApplication, or the cast throws.
	 */
	public static boolean isAnyActivityVisible(Context context) {
		MultiEventsApplication application = (MultiEventsApplication)context.getApplicationContext();
		return application.isActivityVisible();
	}


	public static boolean showMapsImages(){
		return false;
	}

	public static String getDeviceDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Checks the cache first and falls back to Typeface.createFromAsset. Any exception from the
	 * asset load leaves the result null, and the caller gets null.
	 */
	public static Typeface getTypeFaceForPath(String filename, Context context) {
		Typeface tf = null;
		tf = typeFaceTable.get(filename);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(), filename);
			} catch (Exception e) {
				if (filename != null) {
					tf = null;
				}
			}

			if (tf != null) {
				typeFaceTable.put(filename, tf);
			}
		}
		return tf;
	}
	/**
	 * Scans the public fields of R.integer by reflection for one whose name equals the argument.
	 * It returns that field's static value; getInt ignores its object argument for static fields.
	 * It returns 0 when no field matches or the read fails. The name must not be null, and each
	 * call walks the field list again.
	 */
	public static int getResourcesInteger(String name) {
		// Use reflection to get integer
		int test = 0;
		Field[] fields = R.integer.class.getFields();
		for ( Field f : fields ) {
			String fName = f.getName();
			if (name.equals(fName)) {
				try {
					test = f.getInt( R.integer.class );
					return test;
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return test;
	}
	/**
	 * Determine ifs string is an phone number or not. 
	 * @param target
	 * @return true if string is Phone Number. 
	 */
	private static boolean isValidPhoneNumber(CharSequence target) {
		// Null or empty input is false without running the pattern. Otherwise the whole string
		// must match Patterns.PHONE.
		boolean ret = false;
		if(!TextUtils.isEmpty(target))
			ret =  Patterns.PHONE.matcher(target).matches();

		return ret;
	}

	/**
	 * Returns phone no.
	 * @param number
	 * @return formated phone no.
	 */
	public static String getPhoneNumber(String number) {
		// Strings that match Patterns.PHONE are returned as given. All others go through
		// PhoneNumberUtils.formatNumber.
		String formatedPhone = null;
		if(!isValidPhoneNumber(number)) {
			formatedPhone = PhoneNumberUtils.formatNumber(number);
		} else {
			formatedPhone = number;
		}
		return formatedPhone;
	}

	/**
	 * Starts Intent for dialing number. 
	 * @param context
	 * @param number
	 */
	public static void callNumber(Context context, String number) {
		// ACTION_DIAL opens the dialer with the number filled in but places no call, so no call
		// permission is required. A null number from getPhoneNumber starts nothing.
		if(getPhoneNumber(number) != null) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhoneNumber(number)));
			context.startActivity(callIntent);
		}
	}

	/**
	 * Sends no attachment and uses request code 0.
	 */
	public static void sendEmail(Context context, String emailAdd, String subject, String body) {
		sendEmail(context,emailAdd, subject, body,null,0);
	}

	/**
	 * EXTRA_EMAIL must be a String array, even for one recipient. The body is parsed with
	 * Html.fromHtml, so markup is sent as styled text rather than as tags. The optional image goes
	 * in EXTRA_STREAM. startActivityForResult needs a FragmentActivity context, and reqCode comes
	 * back in that activity's onActivityResult.
	 */
	public static void sendEmail(Context context, String emailAdd, String subject, String body,Uri imageUri,int reqCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAdd });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (body != null) {
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		}
		if(imageUri!=null) {
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		}

		// Only ActivityNotFoundException is caught. When no app can handle the intent, the user
		// sees a localized toast instead of a crash.
		try {
			((FragmentActivity)context).startActivityForResult(intent,reqCode);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Lists the contact's addresses in a two-line dialog, with the type on top and the address
	 * below, in black text. Tapping one starts sendEmail for that address with the given subject
	 * and body. The "" + concatenation turns a null type or address into the text "null".
	 */
	public static void showMultiEmailsDialog(final Context context, final ContactDetail contactDeatail, final String subject, final String body) {
		final ArrayAdapter<Email> emailAdapter = new ArrayAdapter<Email>(context, android.R.layout.simple_list_item_2, android.R.id.text1, contactDeatail.getEmail()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				Email e = getItem(position);

				((TextView) v.findViewById(android.R.id.text1)).setText("" + e.getType());
				((TextView) v.findViewById(android.R.id.text2)).setText("" + e.getAddress());
				((TextView) v.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
				((TextView) v.findViewById(android.R.id.text2)).setTextColor(Color.BLACK);
				return v;
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(LocalizationManager.getString("email")).setAdapter(emailAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String email = emailAdapter.getItem(which).getAddress();
				sendEmail(context, email, subject, body);
			}
		}).create();

		// A dialog is never shown on an activity that is finishing, which avoids a window token
		// error.
		if(dialog != null && !dialog.isShowing() && !((FragmentActivity)context).isFinishing())
			dialog.show();
	}

	/**
	 * Joins the non-empty address, city and zip, each followed by ", ", and appends the country
	 * even when it is empty. Address "", city "Paris", zip "75001", country "France" gives "Paris,
	 * 75001, France". The getters must not return null, since length() is called on them. A
	 * geo:0,0 URI with a q parameter asks the map app to search the encoded text instead of using
	 * coordinates.
	 */
	public static void openAddressInMap(Context context, ContactDetail contactDetails) {
		String fullAddress = (contactDetails.getAddress().length() > 0 ? contactDetails.getAddress() + ", " : "") + (contactDetails.getCity().length() > 0 ? contactDetails.getCity() + ", " : "") + (contactDetails.getZip().length() > 0 ? contactDetails.getZip() + ", " : "") + contactDetails.getCountry();
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(fullAddress)));
		context.startActivity(intent);
	}

	/**
	 * Flag 0 means no extra hide conditions. The token must belong to a window that currently has
	 * input focus.
	 */
	public static void hideKeyBoard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void showKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not made directly by the user.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	public static Typeface decodeTypeFace(Context context, String typefaceString) {
		Typeface tf = null;
		// decoding typeface if it is a string resource link
		if (typefaceString != null) {
			try {
				if (typefaceString.startsWith("@string")) {
					tf = getTypeFaceForPath(context.getResources().getString(R.string.class.getField(typefaceString.replace("@string/", "")).getInt(null)), context);
				} else {
					tf = getTypeFaceForPath(typefaceString, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tf;
	}

	/**
	 * The style argument lets TextView synthesize bold or italic when the face lacks that variant.
	 * A typeface that fails to decode leaves the TextView's current typeface unchanged.
	 */
	public static void setCustomTypeFace(Context context, TextView textView, String typeFaceString, int style) {
		if (typeFaceString != null) {
			Typeface tf = decodeTypeFace(context, typeFaceString);
			if (tf != null) {
				textView.setTypeface(tf, style);
			}
		}
	}
	/**
	 * Does nothing when the message is null. Only a null subject is replaced: it becomes the
	 * current event's NAME value, or "" when there is no current event. An empty subject is passed
	 * through. The chooser title is the fixed, unlocalized text "Share via".
	 */
	public static void share(Context context, String shareTextMsg, String shareSubject) {
		if (shareTextMsg != null) {
			if (shareSubject == null) {
				Event event = EventsManager.getInstance().getCurrentEvent();
				shareSubject = "";
				if (event != null) {
					shareSubject = event.getSelectedEvent(context).getAsString(EntityColumns.NAME);
				}
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			intent.putExtra(Intent.EXTRA_TEXT, shareTextMsg);
			context.startActivity(Intent.createChooser(intent, "Share via"));
		}
	}

	/**
	 * ACTION_INSERT_OR_EDIT lets the user pick an existing contact or create a new one, prefilled
	 * with the extras below. The contact's title is used as the display name. Each phone, email
	 * and website becomes its own ContentValues row, tagged with its MIMETYPE, in the Insert.DATA
	 * list.
	 */
	public static void exportToAddressBook(Context context, ContactDetail contactDetails) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

		if (!TextUtils.isEmpty(contactDetails.getTitle())) {
			intent.putExtra(ContactsContract.Intents.Insert.NAME, contactDetails.getTitle());
		}

		if (!TextUtils.isEmpty(contactDetails.getCompany())) {
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactDetails.getCompany());
		}

		ArrayList<ContentValues> data = new ArrayList<ContentValues>();

		if (contactDetails.getPhones() != null && contactDetails.getPhones().size() > 0) {
			for (Phone phone : contactDetails.getPhones()) {
				ContentValues row = new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				// Type 0 is TYPE_CUSTOM, so the contacts app shows the LABEL set from the phone's
				// own type text.
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, 0);
				row.put(ContactsContract.CommonDataKinds.Phone.LABEL, phone.getType());
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getNumber());
				data.add(row);
			}
		}

		if (contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
			for (Email email : contactDetails.getEmail()) {
				ContentValues row = new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				row.put(ContactsContract.CommonDataKinds.Email.DATA, email.getAddress());
				data.add(row);
			}
		}

		if (contactDetails.getWebSites() != null && contactDetails.getWebSites().size() > 0) {
			for (String site : contactDetails.getWebSites()) {
				ContentValues row = new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
				row.put(ContactsContract.CommonDataKinds.Website.URL, site);
				data.add(row);
			}
		}

		// The postal row is always added, even when every part is empty; it then carries only its
		// MIMETYPE.
		ContentValues row = new ContentValues();
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		if (!TextUtils.isEmpty(contactDetails.getAddress()))
			row.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contactDetails.getAddress());
		if (!TextUtils.isEmpty(contactDetails.getCity()))
			row.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contactDetails.getCity());
		if (!TextUtils.isEmpty(contactDetails.getZip()))
			row.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contactDetails.getZip());
		if (!TextUtils.isEmpty(contactDetails.getCountry()))
			row.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, contactDetails.getCountry());
		data.add(row);

		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
		context.startActivity(intent);
	}
	/**
	 * Puts the address on the first line, the city on the next, and the country last. The zip
	 * follows the city after ", ", or gets its own line when there is no city. Address "1 Main
	 * St", zip "12345", country "US" with no city gives "1 Main St\n12345\nUS". Adding city
	 * "Springfield" gives "1 Main St\nSpringfield, 12345\nUS".
	 */
	public static String getContactAddress(ContactDetail contactDetails) {
		StringBuilder address = new StringBuilder();
		if (!TextUtils.isEmpty(contactDetails.getAddress())) {
			address.append(contactDetails.getAddress());
		}
		if (!TextUtils.isEmpty(contactDetails.getCity())) {
			if (!TextUtils.isEmpty(address)) {
				address.append("\n");
			}
			address.append(contactDetails.getCity());

		}
		if (!TextUtils.isEmpty(contactDetails.getZip())) {
			if (!TextUtils.isEmpty(address)&&!TextUtils.isEmpty(contactDetails.getCity())) {
				address.append(", ");
			}else if (!TextUtils.isEmpty(address)&& TextUtils.isEmpty(contactDetails.getCity())) {
				address.append("\n");
			}
			address.append(contactDetails.getZip());
		}
		if (!TextUtils.isEmpty(contactDetails.getCountry())) {
			if (!TextUtils.isEmpty(address)) {
				address.append("\n");
			}
			address.append(contactDetails.getCountry());
		}
		return address.toString().trim();
	}
	/**
	 * Lowercases, removes plain spaces only (not tabs), then splits on commas. "A, b ,C" becomes
	 * "a,b,c", giving ["a","b","c"]. String.split drops trailing empty segments.
	 */
	public static String[] toSegmentsArray(String str) {
		String text = str.toLowerCase();
		String[] segments = text.replaceAll(" ", "").split(",");

		return segments;
	}
	/**
	 * Reads the whole response into memory in 1 KB chunks. This is blocking network I/O, and
	 * Android rejects it on the main thread by default. The connection is wrapped by
	 * HttpInstrumentation for request monitoring. Any exception is printed and returns null. The
	 * stream is closed in every case.
	 */
	public static byte[] getAssetBinaryFromUrl(String imageurl)
	{
		byte[] rawAssetBinary = null;
		InputStream inputStream = null;
		try {
			URL imageUrl = new URL(imageurl);

			URLConnection ucon = imageUrl.openConnection();
			ucon = HttpInstrumentation.openConnection(ucon);
			inputStream = ucon.getInputStream();
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			// The array is built only after the loop reaches end of stream, so a read that fails
			// part-way returns null rather than partial bytes.
			rawAssetBinary = byteBuffer.toByteArray();

		}
		catch (Exception e) {
			System.out.println("getAssetBinaryFromUrl Error: " + e.toString());
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ignored) {
				}
			}
		}

		return rawAssetBinary;
	}
	public static String getNonNullString(String string) {
		return (string == null ? "" : string);
	}
	/**
	 * Tries the decode with inSampleSize 1, 2, 3 and so on, until one attempt ends without
	 * OutOfMemoryError. BitmapFactory rounds the sample size down to a power of two, so 3 decodes
	 * like 2, at half the width and height and a quarter of the pixels. The loop has no upper
	 * bound, and it stops as soon as a decode returns, even with null.
	 */
	public static Bitmap getDecodedBitmapFromResources(Context context, int defImageId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		boolean done = false;
		int i = 1;
		while (!done) {
			try {
				// The post-increment sets the current size and prepares the next one for the retry
				// after an OutOfMemoryError.
				options.inSampleSize = i++;
				bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), defImageId, options);
				done = true;
			}
			catch (OutOfMemoryError e) {
			}
		}

		return bitmap;
	}

	/**
	 * Uses the same growing-sample-size retry as getDecodedBitmapFromResources, reading from a
	 * file path. decodeFile returns null for a missing or undecodable file, and that ends the
	 * loop.
	 */
	public static Bitmap getDecodedBitmapFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		boolean done = false;
		int i = 1;
		while (!done) {
			try {
				options.inSampleSize = i++;
				bitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
				done = true;
			}
			catch (OutOfMemoryError e) {
			}
		}

		return bitmap;
	}
	/**
	 * Wraps the string in ImageLoader.ImageUrl with a true flag and delegates to the ImageUrl
	 * overload.
	 */
	public static void setupItemImageUrlWithPlaceHolder(ImageLoader mImageLoader, NetworkImageView iconNetworkImageView, String placeHolderText, String url, int tSize) {
		setupItemImageUrlWithPlaceHolder(mImageLoader,iconNetworkImageView,placeHolderText,new ImageLoader.ImageUrl(url,true),tSize);
	}

	/**
	 * The placeholder text colour is chosen to contrast with the event's primary colour. On the
	 * first call the placeholder is created and stored as the view's default drawable. Later calls
	 * reuse it and only change its text, and a default drawable that is not a TextDrawable is left
	 * alone. Empty text leaves the placeholder untouched. A null loader skips the network request,
	 * so only the default drawable can show.
	 */
	public static void setupItemImageUrlWithPlaceHolder(ImageLoader mImageLoader, NetworkImageView iconNetworkImageView, String placeHolderText, ImageLoader.ImageUrl url, int tSize) {
		int textColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		iconNetworkImageView.setVisibility(View.VISIBLE);
		Drawable placeHolder = iconNetworkImageView.getDefaultImageDrawable();

		if (!TextUtils.isEmpty(placeHolderText)) {
			if (placeHolder == null) {
				placeHolder = new TextDrawable(iconNetworkImageView.getContext(), placeHolderText, CurrentEventConfigurationProvider.getEventPrimaryColor(), null, tSize, textColor);
				iconNetworkImageView.setDefaultImageDrawable(placeHolder);
			} else if (placeHolder instanceof TextDrawable) {
				((TextDrawable) placeHolder).setText(placeHolderText);
			}
		}
		if (mImageLoader != null) {
			iconNetworkImageView.setImageUrl(url, mImageLoader);
		}

	}
	/**
	 * Nothing is loaded from the network. A non-null bitmap becomes the view's background. With no
	 * bitmap, a new text placeholder is set as both the default drawable and the background, while
	 * an existing TextDrawable only gets its text updated.
	 */
	public static void setupItemImageBitmapWithPlaceHolder(Bitmap bitmap, NetworkImageView iconNetworkImageView, String placeHolderText, int tSize) {
		int textColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		iconNetworkImageView.setVisibility(View.VISIBLE);
		Drawable placeHolder = iconNetworkImageView.getDefaultImageDrawable();

		if (bitmap == null) {
			if (!TextUtils.isEmpty(placeHolderText)) {
				if (placeHolder == null) {
					placeHolder = new TextDrawable(iconNetworkImageView.getContext(), placeHolderText, CurrentEventConfigurationProvider.getEventPrimaryColor(), null, tSize, textColor);
					iconNetworkImageView.setDefaultImageDrawable(placeHolder);
					iconNetworkImageView.setBackgroundDrawable(placeHolder);
				} else if (placeHolder instanceof TextDrawable) {
					((TextDrawable) placeHolder).setText(placeHolderText);
				}
			}
		} else {
			iconNetworkImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}

	}
	/**
	 * A null object, a missing key or a JSON null returns null, and so does an empty string.
	 * optString turns other values into text, so a number 5 comes back as "5".
	 */
	public static String getStringFromJSON(JSONObject jsonObject, String key) {
		String string=null;
		if(jsonObject!=null && !jsonObject.isNull(key)) string=jsonObject.optString(key);
		else return null;
		if(TextUtils.isEmpty(string)) string=null;
		return string;
	}
	/**
	 * A missing key, a JSON null or a null object gives false. optBoolean also accepts the strings
	 * "true" and "false".
	 */
	public static boolean getBooleanFromJSON(JSONObject jsonObject, String key) {
		boolean flag=false;
		if(jsonObject!=null && !jsonObject.isNull(key)) flag=jsonObject.optBoolean(key);
		return flag;
	}
	/**
	 * StringUtils.split treats splitStr as a set of separator characters, not as one substring,
	 * and drops empty tokens. "a/b/" with "/" gives ["a","b"] and returns "b". The input must
	 * contain at least one character that is not a separator, or there is no last element to
	 * index.
	 */
	public static String splitAndGetLast(String string, String splitStr) {

		String[] array=StringUtils.split(string,splitStr);
		return  array[array.length-1];
	}
	
	/**
	 * Looks up R.id.drawer_layout in the activity. closeDrawers is called only when the drawer at
	 * the START edge is open, and it closes every drawer in the layout.
	 */
	public static void closeNavigationDrawer(Activity activity)
	{
		if(activity!=null)
		{
			DrawerLayout mDrawerLayout   = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
			if(mDrawerLayout!=null && mDrawerLayout.isDrawerOpen(Gravity.START))
			{
				mDrawerLayout.closeDrawers();
			}
		}
		
	}
	/**
	 * Appends each element followed by a comma, then drops the final comma: ["a","b"] gives "a,b,"
	 * and then "a,b". An empty list gives "", and a null element appears as "null".
	 */
	public static String getCommaSeparatedListString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for(String listString : list){
            sb.append(listString).append(",");
        }
        if(sb.length()>0){
        	  sb.deleteCharAt(sb.length()-1);
        }
		return sb.toString();
	}
	/**
	 * Null input returns an empty list. Otherwise the string is split on commas and copied into a
	 * resizable ArrayList, since Arrays.asList is fixed-size. "a,b," gives [a, b] because trailing
	 * empties are dropped, and "" gives one empty string.
	 */
	public static ArrayList<String> getArrayListFromString(String string) {

		ArrayList<String> selectedDatesList = null;
		if(string!=null){
			selectedDatesList= new ArrayList<String>();
			List<String> list = Arrays.asList(string.split(","));
			for (final String listString : list) {
				selectedDatesList.add(listString);
			}
		}else{
			selectedDatesList= new ArrayList<String>();
		}
		return selectedDatesList;
	}
	/**
	 * Compares this thread's Looper with the main Looper. A thread without a Looper gets null and
	 * so returns false.
	 */
	public static boolean inMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	
}
