/*
 * Builds on the base cursor adapter's binding and restyles each event-news row from the current
 * cursor. The title colour follows the read flag. The formatted publish date shows above the title
 * only when section display is off, and the description shows below it as at most two italic,
 * ellipsized lines. convertSectionValue formats section values with the same date helper, so when
 * sections are enabled the date moves into the section header.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.widget.MegTextView;

public class EventNewsCustomSimpleCursorAdapter extends CustomSimpleCursorAdapter {

    Context context;

    public EventNewsCustomSimpleCursorAdapter(Context context, int layout, Cursor c,
                                              String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        View cellLayout = view.findViewById(R.id.cell_holder);
        if (cellLayout != null) {

            // The item is used as a cursor. A null or closed cursor leaves the base binding
            // unchanged.
            Cursor cursor = (Cursor) getItem(position);
            if ((cursor != null) && !cursor.isClosed()) {
                int read = cursor.getInt(cursor.getColumnIndex(EntityColumns.EVENT_NEWS.READ));
                // Only a stored value of 1 counts as read. Any other value, including 0, is
                // treated as unread.
                boolean isRead = (read == 1);

                String pubDate = cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS.PUB_DATE));
                String date = NewsRSSUtils.getRssNewsDisplayDate(context, pubDate);

                String description = cursor.getString(cursor.getColumnIndex(EntityColumns.EVENT_NEWS.DESCRIPTION));
                if (description != null) {
                    // Removes platform line separators, then trims. replaceAll treats the
                    // separator as a regular expression, which for "\n" matches it literally.
                    description = description.replaceAll(System.getProperty("line.separator"), "").trim();
                }

                // Style the titles
                TextView rowTitle = (TextView) view.findViewById(R.id.rowTitle);
                if (rowTitle != null) {
                    int fontresourceid = isRead ? R.color.km_list_row_bottom_font_color : R.color.km_list_row_top_font_color;
                    rowTitle.setTextColor(context.getResources().getColor(fontresourceid));

                    TextView rowTop = (TextView) view.findViewById(R.id.rowTop);
                    if (rowTop != null) {
                        // Hidden first so a recycled row never keeps an older date. It is shown
                        // only when a date exists and sections are off, since with sections on the
                        // date appears in the section header instead.
                        rowTop.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(date) && !isDisplaySectionEnabled()) {
                            rowTop.setVisibility(View.VISIBLE);
                            rowTop.setText(date);
                        }

                        TextView rowBottom = (TextView) view.findViewById(R.id.rowBottom);
                        if (rowBottom != null) {
                            // Reset the same way, so a row without a description hides the bottom
                            // line instead of showing stale text.
                            rowBottom.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(description)) {
                                rowBottom.setVisibility(View.VISIBLE);
                                rowBottom.setText(description);
                                rowBottom.setSingleLine(false);
                                rowBottom.setMaxLines(2);
                                rowBottom.setEllipsize(TextUtils.TruncateAt.END);
                                if (rowBottom instanceof MegTextView) {
                                    ((MegTextView) rowBottom).setupTextStyle("italic");
                                }
                            }
                        }
                    }
                }
            }
        }

        return view;
    }

    @Override
    public String convertSectionValue(String sectionValue) {
        String date = NewsRSSUtils.getRssNewsDisplayDate(context, sectionValue);
        return date;
    }
}
