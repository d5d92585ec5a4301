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
import com.meldavo.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
        assertEquals("Doors open at 8:00|1", news("devcon30-feed-1"));
        assertEquals("Lunch in Hall B|0", news("devcon30-feed-2"));
        assertTrue(FragmentUtils.getLastFragmentFromStack((android.support.v4.app.FragmentActivity) host.activity()) instanceof WebviewFragment);
    }

    private static String news(String uuid) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS),
                new String[]{"title", "read"}, "uuid=?", new String[]{uuid}, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) + "|" + cursor.getInt(1) : null;
        } finally {
            cursor.close();
        }
    }
}
