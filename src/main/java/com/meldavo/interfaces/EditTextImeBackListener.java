package com.meldavo.interfaces;

import com.meldavo.widget.MegEditText;

/**
 * Called when the back key closes the soft keyboard of a MegEditText, with the text it holds.
 */
public interface EditTextImeBackListener {
    void onImeBack(MegEditText megEditText, String text);
}
