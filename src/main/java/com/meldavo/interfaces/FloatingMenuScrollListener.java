/*
 * Callback pair for hiding and for showing a floating menu.
 */
package com.meldavo.interfaces;

public interface FloatingMenuScrollListener {
	void onFloatingMenuHide();
	void onFloatingMenuShow();
}
