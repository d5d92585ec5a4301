package com.meldavo.utils;

/**
 * Holder for meglink action names; the interface fields are implicitly public, static and final.
 */
public class Meglink {

	//Actions that can be passed in meglinks...
	public interface MeglinkActions {
		String GENERAL = "general";
		String COLLECTION = "collection";
		String PREVIEW = "preview";
	}
}
