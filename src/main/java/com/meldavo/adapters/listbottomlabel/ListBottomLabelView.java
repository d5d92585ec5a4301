/*
 * Groups three resource IDs that describe how a list bottom label is drawn: a layout and the image
 * and text views inside it.
 */
package com.meldavo.adapters.listbottomlabel;

public class ListBottomLabelView {

    /**
     * The -1 defaults are always overwritten, because the constructor sets all three IDs through
     * their setters.
     */
    int layoutID = -1;
    int imageViewID = -1;
    int textViewID = -1;

    public ListBottomLabelView(int layoutID,  int imageViewID, int textViewID) {
        this.setLayoutID(layoutID);
        this.setImageViewID(imageViewID);
        this.setTextViewID(textViewID);
    }

    public int getLayoutID() {
        return layoutID;
    }

    public void setLayoutID(int layoutID) {
        this.layoutID = layoutID;
    }

    public int getImageViewID() {
        return imageViewID;
    }

    public void setImageViewID(int imageViewID) {
        this.imageViewID = imageViewID;
    }

    public int getTextViewID() {
        return textViewID;
    }

    public void setTextViewID(int textViewID) {
        this.textViewID = textViewID;
    }
}
