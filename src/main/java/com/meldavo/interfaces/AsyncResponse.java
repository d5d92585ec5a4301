/*
 * Single-method callback interface, invoked with no arguments and returning nothing.
 */
package com.meldavo.interfaces;

public interface AsyncResponse {
	void onAsyncResponseProcessFinish();
}
