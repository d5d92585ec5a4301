/*
 * Callback pair for hiding and for showing an ads title bar.
 */
package com.meldavo.interfaces;

public interface TitleBarScrollListener {
    void hideAdsTitleBar();
    void showAdsTitleBar();
}
