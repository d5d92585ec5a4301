package com.meldavo.nativenetworking.tags;

/**
 * A tag title with the colours and text size (sp) it is drawn with. Tags sort by title; the title
 * is also the text an adapter shows for it.
 */
public class Tag implements Comparable<Tag> {

    private final String title;
    private int backgroundColor;
    private int textColor;
    private int textSize;

    public Tag(String title) {
        this.title = title;
    }

    public Tag(String title, int backgroundColor, int textColor, int textSize) {
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public int compareTo(Tag another) {
        return String.valueOf(title).compareToIgnoreCase(String.valueOf(another.title));
    }

    @Override
    public String toString() {
        return title;
    }
}
