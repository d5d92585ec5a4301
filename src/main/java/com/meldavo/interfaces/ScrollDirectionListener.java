/*
 * Callback pair for reporting an upward or a downward scroll.
 */
package com.meldavo.interfaces;

public interface ScrollDirectionListener {
    public void onScrollUp();
    public void onScrollDown();
}
