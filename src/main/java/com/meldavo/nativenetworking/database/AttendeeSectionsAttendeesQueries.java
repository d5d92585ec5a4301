package com.meldavo.nativenetworking.database;

/**
 * Column definitions for ATTENDEE_SECTION_ATTENDEES, the link between attendees and the sections
 * they are listed in. Linking the same attendee to the same section again replaces the old row.
 */
public class AttendeeSectionsAttendeesQueries {

	public static final String[] columns = {"_id INTEGER PRIMARY KEY AUTOINCREMENT",
			"ATTENDEE_UUID TEXT",
			"ATTENDEE_SECTION_UUID TEXT",
			"UNIQUE (ATTENDEE_UUID, ATTENDEE_SECTION_UUID) ON CONFLICT REPLACE"
	};
}
