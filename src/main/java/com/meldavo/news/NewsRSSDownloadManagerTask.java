/*
 * Runs in the background. It reads the feed address from the database, then streams and parses the
 * whole feed into a list of items. Only after the parse succeeds does it write each item through
 * the activity's ContentResolver, so a failed download or parse stores nothing and earlier news
 * stays as it was. Each item is matched by its guid or link and updated or inserted, and its
 * enclosure rows are replaced as a set.
 */
package com.meldavo.news;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Downloads the news feed named by the more-tab row "news_feed", parses it with NewsRSSParser and
 * stores the items as EVENT_NEWS rows (with their enclosures). Items already stored keep their
 * read state.
 */
public class NewsRSSDownloadManagerTask extends AsyncTask<Void, Void, Void> {

    /**
     * Supplies the ContentResolver and the context for the database queries, both used from the
     * background thread.
     */
    private FragmentActivity activity;

    public NewsRSSDownloadManagerTask(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String feedUrl = null;
        // Only the first matching row is read; a null cursor, no row or an empty value ends the
        // task before any network access.
        Cursor cursor = DBQueriesProvider.getMoreTabQuery(activity, EntityColumns.TITLE, "news_feed", null, false, true).toCursor(activity);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                feedUrl = cursor.getString(cursor.getColumnIndex(EntityColumns.VALUE));
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(feedUrl)) {
            return null;
        }

        ArrayList<NewsRSSItem> items = new ArrayList<NewsRSSItem>();
        InputStream inputStream = null;
        try {
            inputStream = new URL(feedUrl).openStream();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The parser reads local names, which only a namespace-aware parser reports.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(inputStream, new NewsRSSParser(items));
            inputStream.close();
        } catch (Exception e) {
            LoggingUtils.logMessage("Error downloading news feed " + feedUrl, e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        for (NewsRSSItem item : items) {
            storeItem(item);
        }
        return null;
    }

    private void storeItem(NewsRSSItem item) {
        ContentResolver contentResolver = activity.getContentResolver();
        // The guid is the key; an item without one falls back to its link, and an item with
        // neither is skipped because it could not be matched again on the next download.
        String uuid = !TextUtils.isEmpty(item.getGuid()) ? item.getGuid() : item.getLink();
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(EntityColumns.EVENT_NEWS.TITLE, item.getTitle());
        // An empty description is replaced by the summary, so an item that only has a summary
        // still fills the description column.
        values.put(EntityColumns.EVENT_NEWS.DESCRIPTION, !TextUtils.isEmpty(item.getDescription()) ? item.getDescription() : item.getSummary());
        values.put(EntityColumns.EVENT_NEWS.SUMMARY, item.getSummary());
        values.put(EntityColumns.EVENT_NEWS.LINK, item.getLink());
        // Dates are stored as milliseconds in text form; a missing date is stored as "0" rather
        // than left null.
        values.put(EntityColumns.EVENT_NEWS.PUB_DATE, item.getPubDate() == null ? "0" : String.valueOf(NewsRSSUtils.pubDateToMillis(item.getPubDate())));
        values.put(EntityColumns.EVENT_NEWS.IMAGE_URL, item.getImage_url());
        values.put(EntityColumns.EVENT_NEWS.ENCLOSURE_URL, item.getEnclosing_url());

        Uri newsUri = DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS);
        // Updating first leaves columns absent from values, such as READ, untouched for an item
        // already stored; only when no row matched is the row inserted with its uuid and READ 0.
        int updated = contentResolver.update(newsUri, values, EntityColumns.EVENT_NEWS.UUID + "=?", new String[]{uuid});
        if (updated <= 0) {
            values.put(EntityColumns.EVENT_NEWS.UUID, uuid);
            values.put(EntityColumns.EVENT_NEWS.READ, 0);
            contentResolver.insert(newsUri, values);
        }

        // Deleting the item's enclosures before inserting the current ones drops enclosures
        // removed from the feed and keeps repeated downloads from adding duplicate rows.
        DBQueriesProvider.deleteEventNewsEnclosures(activity, uuid);
        Uri enclosuresUri = DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES);
        for (Enclosure enclosure : item.getEnclosures()) {
            ContentValues enclosureValues = new ContentValues();
            // The enclosure key joins the item uuid and the file URL with an underscore, e.g. item
            // "abc" with file "a.pdf" gives "abc_a.pdf".
            enclosureValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.UUID, uuid + "_" + enclosure.getUrl());
            enclosureValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID, uuid);
            enclosureValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL, enclosure.getUrl());
            enclosureValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_TYPE, enclosure.getType());
            enclosureValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_SIZE, enclosure.getSize());
            contentResolver.insert(enclosuresUri, enclosureValues);
        }
    }
}
