package com.meldavo.interfaces;

/**
 * Interface declares methods for showing and hiding shortcuts on scroll.
 */
public interface ShortcutsScrollListener {
    /**
     * Neither callback receives any scroll state or position.
     */
    public void onShortcutsShow();
    public void onShortcutsHide();
}
