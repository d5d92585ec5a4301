package com.meldavo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Generates an XML including all the favorite entities and sends it by email as a temp cache file
 *       Exhibitors    | Sessions    --> General tags
 *   <aussteller> <rahmenprogramm> --> Entity tags
 *   <kundennummer>  <Veranstaltung> --> Entity tags
 */
public class ExportFavoritesXml {
	/**
	 * Both favorites cursors are queried in the constructor, so the export reflects the favorites
	 * as they were at construction.
	 */
	private Cursor boothCursor;
	private Cursor sessionCursor;
	private Context context;
	private File xmlFile;

	public ExportFavoritesXml(Context context) {
		this.context = context;
		this.boothCursor = getFavoriteCursor(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		this.sessionCursor = getFavoriteCursor(context, DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
	}

	/**
	 * Check if FavoriteScreen should display the export option to the user.
	 * -Export icon will display if there is an available event in db with year and event number and
	 *  there are favorites items available for export
	 */
	public static boolean shouldDisplayExportButton(Context context) {
		boolean shouldDisplayExport=false;
		String km_year = null, km_event_number = null;
		int countBooths = 0, countSessions = 0;

		Cursor boothCursor = getFavoriteCursor(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		Cursor sessionCursor = getFavoriteCursor(context, DatabaseEntityHelper.DatabaseEntityAliases.SESSION);

		// A null cursor counts as zero favorites.
		if (boothCursor != null) {
			countBooths = boothCursor.getCount();
			boothCursor.close();
		}
		if (sessionCursor != null) {
			countSessions = sessionCursor.getCount();
			sessionCursor.close();
		}

		ContentValues event = getEventKMValues(context);
		if(event != null) {
			km_year = event.getAsString(EntityColumns.EVENT.KM_JAHR);
			km_event_number = event.getAsString(EntityColumns.EVENT.KM_VERANSTALTUNGSNUMMER);
		}

		// Export needs at least one favorite booth or session, plus a non-empty year and event
		// number. generateAndSendXml writes those two values as root attributes.
		if((countBooths + countSessions) > 0 && !TextUtils.isEmpty(km_year) && !TextUtils.isEmpty(km_event_number)) {
			shouldDisplayExport = true;
		}
		return shouldDisplayExport;
	}

	private static ContentValues getEventKMValues(Context context){
		return DBQueriesProvider.getDBEventQuery().toContentValues(context);
	}

	private static Cursor getFavoriteCursor(final Context context, final DatabaseEntityHelper.DatabaseEntityAliases alias){
		return DBQueriesProvider.getFavoritesQueryForEntity(context, alias).toCursor(context);
	}

	/**
	 * Generates file and sends the xml file
	 */
	public void generateAndSendXml() {
		XmlSerializer serializer;
		FileOutputStream xmlOutputStream = null;
		try {
			// The event values are used without a null check, so this relies on the conditions
			// that shouldDisplayExportButton tests.
			ContentValues event = getEventKMValues(context);
			StringWriter writer = new StringWriter();
			serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			// Resulting shape: <merkliste jahr
			// messe><aussteller><kundennummer>id</kundennummer>…</aussteller><rahmenprogramm><Veranstaltung>id</Veranstaltung>…</rahmenprogramm></merkliste>.
			serializer.startTag("", "merkliste");
			serializer.attribute("", "jahr", event.getAsString(EntityColumns.EVENT.KM_JAHR));
			serializer.attribute("", "messe", event.getAsString(EntityColumns.EVENT.KM_VERANSTALTUNGSNUMMER));
			generateTags(serializer, boothCursor, "aussteller", "kundennummer");
			generateTags(serializer, sessionCursor, "rahmenprogramm", "Veranstaltung");
			serializer.endTag("", "merkliste");
			serializer.endDocument();

			//Write the xml data into a temp file and get the object to attach to the email
			File dir = context.getExternalCacheDir();
			// createTempFile adds a unique suffix to the localized prefix. A prefix shorter than
			// three characters throws IllegalArgumentException.
			xmlFile = File.createTempFile(LocalizationManager.getString("menu_section_your_event_favorites"), ".xml", dir);
			xmlOutputStream = new FileOutputStream(xmlFile);
			xmlOutputStream.write(writer.toString().getBytes());
			xmlOutputStream.close();

			//Send email and clean up cache
			sendMail();
			// deleteOnExit only removes the file when the process ends, so the attachment still
			// exists after sendMail returns.
			cleanUpExportXml();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (xmlOutputStream != null) {
				try {
					xmlOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (boothCursor != null) {
				boothCursor.close();
			}
			if (sessionCursor != null) {
				sessionCursor.close();
			}
		}
	}

	private void sendMail(){
		String subject = CurrentEventConfigurationProvider.getEventDisplayName() + " " + LocalizationManager.getString("menu_section_your_event_favorites");
		Utils.sendEmail(context, null, subject, null,Uri.fromFile(xmlFile), 1235);
	}

	/**
	 * Deletes the Xml temp file
	 */
	public void cleanUpExportXml() {
		// xmlFile is only assigned in generateAndSendXml, so call this afterwards.
		if (xmlFile.exists()) {
			xmlFile.deleteOnExit();
		}
	}

	/**
	 * All the generic tags used for this xml are generated in here.
	 * @param serializer XmlSerializer instance
	 * @param cursor Cursor with the available sessions or booths
	 * @param wrapTag The tag to wrap all the separate items. Like the list of <aussteller></aussteller>
	 * @param itemTag The tag for every item. Like <kundennummer></kundennummer>
	 */
	private void generateTags(final XmlSerializer serializer, final Cursor cursor,
							  final String wrapTag, final String itemTag) throws IOException {
		// The wrap tag is always written, which gives an empty element when there are no rows.
		serializer.startTag("", wrapTag);
		if (cursor != null && cursor.getCount() > 0) {
			// Moving to the first row means a cursor that has already been read still exports
			// every row.
			cursor.moveToFirst();
			do {
				serializer.startTag("", itemTag);
				String externalId = cursor.getString(cursor.getColumnIndex(EntityColumns.EXTERNAL_ID));
				// A null external id becomes an empty item element.
				serializer.text(externalId != null ? externalId : "");
				serializer.endTag("", itemTag);
			} while (cursor.moveToNext());
		}
		serializer.endTag("", wrapTag);
	}
}
