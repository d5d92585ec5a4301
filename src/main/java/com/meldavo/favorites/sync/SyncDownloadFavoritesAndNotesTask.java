/*
 * Syncs the current event's favorites and notes with the server by a fixed order of steps. First
 * the server copy is downloaded and merged into local storage, favorites first and then notes.
 * Then the payload is built from local state, so it already holds the server items that won. That
 * payload is uploaded to the same path. Local items that are newer than or equal to the server's
 * are kept and uploaded. Nothing is ever deleted locally because it is missing on the server.
 * onPostExecute then records success or broadcasts failure.
 */
package com.meldavo.favorites.sync;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoriteEntityUtils;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.Note;
import com.meldavo.favorites.NotesManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.meldavo.nativenetworking.communication.NetworkingHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.json.JSONObject;

/**
 * Syncs the current event's favorites and notes with the attendee's copy on the server. It
 * downloads the server copy (GET favorites?event_uuid=…), merges it into the local one, where the
 * newer timestamp wins per item, and uploads the merged result (PUT favorites?event_uuid=…). Both
 * carry {"favorites": {"sessions": {uuid: {"timestamp": ms, "favorited": bool}}, ...},
 * "notes": {"sessions": {uuid: {"uuid", "title", "body", "timestamp": ms}}, ...}}.
 */
public class SyncDownloadFavoritesAndNotesTask extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	/**
	 * Passed to the failure broadcast so that receivers can tell a sync the user started from an
	 * automatic one.
	 */
	private final boolean triggeredByUser;

	public SyncDownloadFavoritesAndNotesTask(Context context, boolean triggeredByUser) {
		this.context = context;
		this.triggeredByUser = triggeredByUser;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		// Without an event there is nothing to sync, and onPostExecute reports failure.
		if (currentEvent == null) {
			return false;
		}
		// Uri.encode escapes the uuid for the query string. The same path is used for both the GET
		// and the PUT.
		String path = "favorites?event_uuid=" + Uri.encode(currentEvent.getUuid());
		String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
		HttpResponse response = NetworkingHttpClient.execute(context, new HttpGet(NetworkingHttpClient.url(context, path)), sessionToken, null);
		// Any status other than 200 stops before local data is touched.
		if (NetworkingHttpClient.status(response) != 200) {
			return false;
		}
		try {
			JSONObject server = new JSONObject(NetworkingHttpClient.bodyString(response));
			// optJSONObject returns null for a missing section, and the merge methods then skip
			// every entity.
			mergeFavorites(server.optJSONObject("favorites"), currentEvent);
			mergeNotes(server.optJSONObject("notes"));
			JSONObject merged = new JSONObject();
			// Built after both merges, so the upload holds the local state as it stands once the
			// server winners have been applied.
			merged.put("favorites", localFavorites(currentEvent));
			merged.put("notes", localNotes());
			int status = NetworkingHttpClient.status(NetworkingHttpClient.execute(context,
					new HttpPut(NetworkingHttpClient.url(context, path)), sessionToken, merged));
			// 204 is accepted as success with no body.
			return status == 200 || status == 204;
		} catch (Exception e) {
			// A failure in the middle can leave local data partly merged with nothing uploaded.
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean synced) {
		SyncFavoritesAndNotesManager syncManager = SyncFavoritesAndNotesManager.getInstance(context);
		if (synced) {
			syncManager.setLastFavoritesAndNotesSyncTimestamp(System.currentTimeMillis());
			// The device model is stored as the name of the device that last synced.
			syncManager.setFavoritesAndNotesSyncDevice(Build.MODEL);
			syncManager.sendBroadcastFavoritesAndNotesSyncFinished();
		} else {
			syncManager.sendBroadcastSyncFavoritesAndNotesFailed(true, triggeredByUser);
		}
	}

	/**
	 * The favorites file of the entity, as FavoritesManager keeps it: every item ever starred,
	 * with its state and when it was last set.
	 */
	private JSONObject readFavoritesFile(DatabaseEntityAliases alias, Event currentEvent) throws Exception {
		// Builds the path by hand as external user data path / event identifier /
		// ALIAS_favorites.json, so it must stay in line with where FavoritesManager writes.
		File file = new File(new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath(),
				currentEvent.getIdentifier()), alias + "_favorites.json");
		StringBuilder content = new StringBuilder();
		if (file.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			// readLine drops the line breaks, which JSON text allows between tokens.
			while ((line = reader.readLine()) != null) {
				content.append(line);
			}
			reader.close();
		}
		// A missing or empty file gives an empty object, so every server item then counts as
		// newer.
		return content.length() > 0 ? new JSONObject(content.toString()) : new JSONObject();
	}

	private void mergeFavorites(JSONObject serverFavorites, Event currentEvent) throws Exception {
		FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
		for (String entityName : FavoriteEntityUtils.favoriteEntityNames) {
			DatabaseEntityAliases alias = DatabaseEntityAliases.valueOf(entityName);
			// Server sections are keyed by the resolved alias name, not by the enum name.
			JSONObject serverItems = serverFavorites == null ? null
					: serverFavorites.optJSONObject(SyncFavoritesAndNotesManager.getInstance(context).resolveToJsonObjectAlias(alias));
			if (serverItems == null) {
				continue;
			}
			// Read once per entity, before any change is made in this loop. Each server uuid is
			// compared with the file as it stood before the merge.
			JSONObject localItems = readFavoritesFile(alias, currentEvent);
			Iterator<String> uuids = serverItems.keys();
			while (uuids.hasNext()) {
				String uuid = uuids.next();
				JSONObject serverItem = serverItems.getJSONObject(uuid);
				JSONObject localItem = localItems.optJSONObject(uuid);
				// Only a strictly newer server timestamp wins. For example, server 1000 against
				// local 900 takes the server state, while 900 against 900 keeps the local one. A
				// missing timestamp reads as 0.
				boolean serverNewer = localItem == null
						|| serverItem.optLong(FavoritesManager.FAVORITES_JSON_KEY_TIMESTAMP) > localItem.optLong(FavoritesManager.FAVORITES_JSON_KEY_TIMESTAMP);
				boolean favorited = serverItem.optBoolean(FavoritesManager.FAVORITES_JSON_KEY_FAVORITED);
				// Applied only when the states differ, so items already in the server's state are
				// left alone.
				if (serverNewer && favorited != favoritesManager.isFavorited(alias, uuid)) {
					if (favorited) {
						favoritesManager.addItemToFavorites(alias, uuid);
					} else {
						favoritesManager.removeItemFromFavorites(alias, uuid);
					}
				}
			}
		}
	}

	/**
	 * A server note replaces the local one only when no local note exists or its timestamp is
	 * strictly later. The server's timestamp is kept with it.
	 */
	private void mergeNotes(JSONObject serverNotes) throws Exception {
		NotesManager notesManager = NotesManager.getInstance(context);
		for (String entityName : FavoriteEntityUtils.noteEntityNames) {
			DatabaseEntityAliases alias = DatabaseEntityAliases.valueOf(entityName);
			JSONObject serverItems = serverNotes == null ? null
					: serverNotes.optJSONObject(SyncFavoritesAndNotesManager.getInstance(context).resolveToJsonObjectAlias(alias));
			if (serverItems == null) {
				continue;
			}
			Iterator<String> uuids = serverItems.keys();
			while (uuids.hasNext()) {
				String uuid = uuids.next();
				Note serverNote = new Note(serverItems.getJSONObject(uuid));
				Note localNote = notesManager.getNoteForItem(alias, uuid);
				if (localNote == null || serverNote.getTimestampInMillis() > localNote.getTimestampInMillis()) {
					// False suppresses the refresh broadcast for each note. The finished broadcast
					// is sent once in onPostExecute.
					notesManager.addNoteForItem(alias, uuid, serverNote.getTitle(), serverNote.getBody(), serverNote.getTimestampInMillis(), false);
				}
			}
		}
	}

	private JSONObject localFavorites(Event currentEvent) throws Exception {
		JSONObject favorites = new JSONObject();
		for (String entityName : FavoriteEntityUtils.favoriteEntityNames) {
			DatabaseEntityAliases alias = DatabaseEntityAliases.valueOf(entityName);
			// Uploads the whole file, entries no longer favorited included with their timestamps,
			// so other devices can apply removals by time.
			favorites.put(SyncFavoritesAndNotesManager.getInstance(context).resolveToJsonObjectAlias(alias), readFavoritesFile(alias, currentEvent));
		}
		return favorites;
	}

	private JSONObject localNotes() throws Exception {
		NotesManager notesManager = NotesManager.getInstance(context);
		JSONObject notes = new JSONObject();
		for (String entityName : FavoriteEntityUtils.noteEntityNames) {
			DatabaseEntityAliases alias = DatabaseEntityAliases.valueOf(entityName);
			JSONObject items = new JSONObject();
			for (String uuid : notesManager.getUuidsWithNotesForEntity(alias)) {
				// The uuids come from the notes map itself, so each one has a note when the list
				// is taken.
				items.put(uuid, notesManager.getNoteForItem(alias, uuid).toJSONObject(true));
			}
			notes.put(SyncFavoritesAndNotesManager.getInstance(context).resolveToJsonObjectAlias(alias), items);
		}
		return notes;
	}
}
