/*
 * Pairs a bottom-label identifier with the drawable ID of its icon. Both are set once in the
 * constructor and only read afterwards.
 */
package com.meldavo.adapters.listbottomlabel;

/**
 *  Model class for list bottom labels
 */
public class BottomLabel{
    private ListViewBottomLabelUtils.BottomLabelIdentifier labelIdentifier = null;
    //DrawableID of the image which is displayed
    private int labelIconID = -1;

    public BottomLabel(ListViewBottomLabelUtils.BottomLabelIdentifier labelIdentifier, int labelIconID) {
        this.labelIdentifier = labelIdentifier;
        this.labelIconID = labelIconID;
    }

    public ListViewBottomLabelUtils.BottomLabelIdentifier getLabelIdentifier() {
        return labelIdentifier;
    }

    public int getLabelIconID(){
        return labelIconID;
    }

    @Override
    public String toString() {
        // Returns the enum constant's name; a label built with a null identifier throws
        // NullPointerException here.
        return this.labelIdentifier.name();
    }



}
