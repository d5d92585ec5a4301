package com.meldavo.screens;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.meldavo.Host;
import com.meldavo.R;

/** What the screen tests share: the open event, the screen in front, and what a list shows. */
class Screens {

    /** Launches the app and opens devcon30 on its home screen. */
    static Host openEvent() throws Exception {
        // Robolectric's spinner otherwise calls onItemSelected on every setSelection, which a device never does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Host host = Host.launch();
        host.step("meglink://events/devcon30/home_screen/collection");
        return host;
    }

    static Fragment front(Host host) {
        return ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Every row the list's adapter gives, as the texts of its view, a row a line. */
    static String rows(AdapterView<?> list) {
        StringBuilder rows = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null) {
                texts(row, rows);
                rows.append('\n');
            }
        }
        return rows.toString();
    }

    /** Taps the first row of the list that shows the text, as a finger does, and lets the work settle. */
    static void tap(Host host, AdapterView<?> list, String text) {
        tapOnly(list, text);
        host.settle();
    }

    /** Taps the row and runs only the main looper's queue, so an intent the tap starts stays to be read. */
    static void tapOnly(AdapterView<?> list, String text) {
        String[] rows = rows(list).split("\n");
        int position = 0;
        while (!rows[position].contains(text)) {
            position++;
        }
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The group and child rows of an expandable list's adapter, expanded or not. */
    static String rows(ExpandableListAdapter adapter, ViewGroup parent) {
        StringBuilder rows = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            texts(adapter.getGroupView(g, true, null, parent), rows);
            rows.append('\n');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                texts(adapter.getChildView(g, c, false, null, parent), rows);
                rows.append('\n');
            }
        }
        return rows.toString();
    }

    private static void texts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
