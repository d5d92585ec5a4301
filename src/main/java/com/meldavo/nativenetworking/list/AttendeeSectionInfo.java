/*
 * Describes one position in a sectioned attendee list: its view type, section label and index,
 * positions, a top count and a cursor over the section's child rows. getChildCursor moves that
 * cursor to the row that belongs to this position. clone copies every field but shares the same
 * Cursor object, so a clone and its source move one cursor. clear resets the ints to -1 and the
 * references to null.
 */
package com.meldavo.nativenetworking.list;

import android.database.Cursor;

public class AttendeeSectionInfo {

    private int viewType;
    private String sectionLabel;
    private int decodedPosition;
    private int topCount;
    private Cursor childCursor;
    private int originalPosition;
    private int sectionIndex;

    protected AttendeeSectionInfo() {

    }

    @Override
    public AttendeeSectionInfo clone() {
        AttendeeSectionInfo sectionInfo = new AttendeeSectionInfo();
        // Only the reference is passed on, so moving the cursor through either object changes the
        // position seen by both.
        sectionInfo.setChildCursor(childCursor);
        sectionInfo.setOriginalPosition(originalPosition);
        sectionInfo.setDecodedPosition(decodedPosition);
        sectionInfo.setViewType(viewType);
        sectionInfo.setSectionLabel(sectionLabel);
        sectionInfo.setTopCount(topCount);
        sectionInfo.setSectionIndex(sectionIndex);
        return sectionInfo;
    }

    public Cursor getChildCursor() {
        Cursor cursor = null;
        // decodedPosition counts rows from 1. A value of 3 moves the cursor to row 2, and the
        // cursor is returned only if it is open and holds at least 3 rows. A value of 0 or less, a
        // closed cursor or too few rows gives null.
        if (childCursor != null && getDecodedPosition() > 0 && !childCursor.isClosed() && childCursor.getCount() > getDecodedPosition() - 1) {
            childCursor.moveToPosition(getDecodedPosition() - 1);
            cursor = childCursor;
        }

        return cursor;
    }

    public void setChildCursor(Cursor childCursor) {
        this.childCursor = childCursor;
    }

    public int getChildCount() {
        // A missing or closed cursor counts as zero children.
        return (childCursor != null && !childCursor.isClosed()) ? childCursor.getCount() : 0;
    }

    public void clear() {
        // -1 marks every int field as unset.
        setDecodedPosition(-1);
        setOriginalPosition(-1);
        setChildCursor(null);
        setViewType(-1);
        setSectionLabel(null);
        setTopCount(-1);
        setSectionIndex(-1);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public void setSectionLabel(String sectionLabel) {
        this.sectionLabel = sectionLabel;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getDecodedPosition() {
        return decodedPosition;
    }

    public void setDecodedPosition(int decodedPosition) {
        this.decodedPosition = decodedPosition;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public void setOriginalPosition(int originalPosition) {
        this.originalPosition = originalPosition;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }
}
