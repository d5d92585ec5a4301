/*
 * Checks the news feed end to end under Robolectric. Opening the devcon30 event stores the feed
 * items as rows in the event-news table, and tapping one row in the news list marks only that row
 * read and opens a web view. The RSS/Atom parser and the date helper are also tested directly. The
 * news helper reads a row back through the content resolver as "title|read", and titles runs a
 * feed string through a namespace-aware SAX parser whose NewsRSSParser collects the items into a
 * list.
 */
package com.meldavo.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.meldavo.Host;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.news.NewsRSSItem;
import com.meldavo.news.NewsRSSParser;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    @Test
    public void theFeedOfTheMoreTabBecomesNewsRowsAndATapMarksOneRead() throws Exception {
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        // The menu loaded the more-tab row news_feed and stored the stand-in's feed.
        assertEquals("Doors open at 8:00|0", news("devcon30-feed-1"));
        assertEquals("Lunch in Hall B|0", news("devcon30-feed-2"));

        host.step("meglink://news/collection");
        assertTrue(host.texts(), host.texts().contains("Doors open at 8:00"));
        View row = DocumentsTest.rowWithText(host.activity().getWindow().getDecorView(), "Doors open at 8:00");
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick needs the row's adapter position and id, so both are taken from the
        // ListView rather than fixed. The settle lets the click's database write and fragment
        // change finish before the checks.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
        assertEquals("Doors open at 8:00|1", news("devcon30-feed-1"));
        // The second row stays at 0, so the tap marks only the row that was tapped.
        assertEquals("Lunch in Hall B|0", news("devcon30-feed-2"));
        assertTrue(FragmentUtils.getLastFragmentFromStack((android.support.v4.app.FragmentActivity) host.activity()) instanceof WebviewFragment);
    }

    @Test
    public void anEnclosureWithoutTypeOrLengthKeepsTheFeed() throws Exception {
        // This enclosure has only a url, with neither type nor length. The item around it must
        // still be kept, along with the item after it.
        assertEquals("[Doors open at 8:00, Lunch in Hall B]", titles("<rss><channel>"
                + "<item><title>Doors open at 8:00</title><enclosure url=\"http://127.0.0.1:8765/files/a.bin\"/></item>"
                + "<item><title>Lunch in Hall B</title></item></channel></rss>"));
        // The same check for an Atom feed, where the enclosure is a link with rel="enclosure".
        assertEquals("[Doors open at 8:00, Lunch in Hall B]", titles("<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<entry><title>Doors open at 8:00</title><link rel=\"enclosure\" href=\"http://127.0.0.1:8765/files/a.pdf\" type=\"application/pdf\"/></entry>"
                + "<entry><title>Lunch in Hall B</title></entry></feed>"));
    }

    @Test
    public void anIsoDateWithZIsReadAsUtcInAnyDeviceZone() {
        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is JVM-wide and New York is away from UTC. A parser that read the Z
        // time as local would give a different millisecond value than the +0000 string.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(NewsRSSUtils.pubDateToMillis("Sat, 08 Jun 2030 09:00:00 +0000"),
                    NewsRSSUtils.pubDateToMillis("2030-06-08T09:00:00Z"));
        } finally {
            // Restored in finally so the changed zone does not leak into later tests in the same
            // JVM, even when the assertion fails.
            TimeZone.setDefault(deviceZone);
        }
    }

    private static String titles(String feed) throws Exception {
        ArrayList<NewsRSSItem> items = new ArrayList<NewsRSSItem>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, the SAX parser reports the Atom elements with their
        // namespace and local name rather than as plain qualified names.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), new NewsRSSParser(items));
        ArrayList<String> titles = new ArrayList<String>();
        for (NewsRSSItem item : items) {
            titles.add(item.getTitle());
        }
        return titles.toString();
    }

    private static String news(String uuid) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS),
                new String[]{"title", "read"}, "uuid=?", new String[]{uuid}, null);
        try {
            // Gives null when no row has the uuid; otherwise the first row, e.g. "Doors open at
            // 8:00|1" once that item has been read.
            return cursor.moveToFirst() ? cursor.getString(0) + "|" + cursor.getInt(1) : null;
        } finally {
            // Closed in finally so a failing read still releases the cursor.
            cursor.close();
        }
    }
}
