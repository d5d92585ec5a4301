package com.meldavo.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html.TagHandler for the list tags Html.fromHtml leaves out: <ul> items get a bullet, <ol> items
 * their number, each on its own line.
 */
public class HtmlToTextViewTagHandler implements Html.TagHandler {

    private boolean orderedList = false;
    private int itemIndex = 0;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            orderedList = false;
        } else if (tag.equalsIgnoreCase("ol")) {
            orderedList = true;
            itemIndex = 0;
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                if (orderedList) {
                    itemIndex++;
                    output.append(itemIndex + ". ");
                } else {
                    output.append("\u2022 ");
                }
            } else {
                output.append("\n");
            }
        }
    }
}
