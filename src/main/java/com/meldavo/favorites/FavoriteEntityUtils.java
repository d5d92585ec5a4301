package com.meldavo.favorites;

import android.content.Context;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FavoriteEntityUtils {

    public static String[] favoriteEntityNames = {DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
                                                   DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
                                                   DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
                                                   DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
                                                   DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
                                                   DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(),
                                                    };

    public static String[] noteEntityNames = {DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name()
    };

    /**
     * Builds the query selecting the marked items of the given entity for the given list type.
     *
     * @param context
     * @param entity
     * @param displayType
     * @return the query, or null if no list type matches
     */
    public static String getFavoriteListQuery(Context context, DatabaseEntityHelper.DatabaseEntityAliases entity, DatabaseEntityHelper.DatabaseEntityAliases displayType) {

        // Both managers are fetched up front even though each branch uses only one of them.
        FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
        NotesManager notesManager = NotesManager.getInstance(context);
        String uuidsQueryForEntity = null;

        // A null displayType would throw in the enum switch, so it is handled here and yields
        // null.
        if ( displayType == null ) {

            uuidsQueryForEntity = null;

        } else {

            // Only the three list types below build a query. Any other value leaves the result
            // null.
            switch(displayType) {

                case FAVORITES_ONLY:

                    uuidsQueryForEntity = favoritesManager.getFavoriteUuidsQueryForEntity(entity);
                    break;
                case NOTES_ONLY:

                    uuidsQueryForEntity = notesManager.getAllNoteUuidsQueryForEntity(entity);

                    break;
                case FAVORITES_AND_NOTES:

                    // Wraps both conditions so they act as one clause. If the favorites part is A
                    // and the notes part is B, the result is "(A OR (B))".
                    uuidsQueryForEntity = "(";
                    uuidsQueryForEntity += favoritesManager.getFavoriteUuidsQueryForEntity(entity);
                    uuidsQueryForEntity += " OR (";
                    uuidsQueryForEntity += notesManager.getAllNoteUuidsQueryForEntity(entity) + "))";

                    break;
            }

        }

        return uuidsQueryForEntity;

    }

    /**
     * Returns the entity types displayed in the favorites / notes list, each with the count of
     * items marked for the given list type. When favorites and notes are both listed, the count
     * is taken over the unique UUIDs of both.
     *
     * @param context The host application context used to obtain the FavoritesManager instance
     * @param listType is the type of list that you are trying to get
     * @return list of favorite entities
     */
    public static List<FavoriteEntity> getMarkableEntitiesKM(Context context, DatabaseEntityHelper.DatabaseEntityAliases listType) {

        FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
        NotesManager notesManager = NotesManager.getInstance(context);

        List<FavoriteEntity> favoritedEntities = new ArrayList<>();
        // Only NOTES_ONLY uses noteEntityNames, which has no DOCUMENT entry. Every other list type
        // uses favoriteEntityNames.
        String[] entityList = (listType == DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY) ? noteEntityNames : favoriteEntityNames;

        for (String entityTitle : entityList) {

            DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entityTitle);
            String name = FavoriteEntity.databaseEntityToTitle(databaseEntityAlias);
            // The count is worked out before deciding whether the row is shown at all.
            int entityCount = getCountForEntity(favoritesManager, notesManager, databaseEntityAlias, listType);
            Attendee loggedInAttendee =  EventsManager.getInstance().getLoggedAttendee();

            //condition for attendees list - if attendee networking is not enabled or the logged in attendee is opted out. Don't show the attendee
            //in the favorites list
            if(databaseEntityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)
                    && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()
                    && loggedInAttendee != null
                    && !loggedInAttendee.isOptedOut()) {
                // With networking enabled and a logged-in attendee who has not opted out, the
                // attendees row is added even when its table is empty.
                favoritedEntities.add(new FavoriteEntity(databaseEntityAlias, name, entityCount));
            } else {
                // Every other row is added only when its table has data. Attendees are not added
                // when networking is off or the logged in attendee is opted out.
                if (!(databaseEntityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)
                        && (!EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() || loggedInAttendee != null))
                        && DatabaseUtils.isTablePopulated(context, databaseEntityAlias)) {
                    favoritedEntities.add(new FavoriteEntity(databaseEntityAlias, name, entityCount));
                }
            }
        }

        return favoritedEntities;
    }

    /**
     * Given a favoritesManager, notesManager and entity, this method will return the count of markable
     * items for the specific entity type for the list you are looking at.
     *
     * @param favoritesManager
     * @param notesManager
     * @param entity
     * @param listType
     * @return the count of marked items
     */
    private static int getCountForEntity(FavoritesManager favoritesManager, NotesManager notesManager,
                                         DatabaseEntityHelper.DatabaseEntityAliases entity, DatabaseEntityHelper.DatabaseEntityAliases listType) {

        int count = 0;

        // A listType that is neither FAVORITES_ONLY nor NOTES_ONLY, null included, falls through
        // to the combined count.
        if ( listType == DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_ONLY) {
            count = favoritesManager.getFavoritesCountForEntity(entity);
        } else if ( listType == DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY) {
            count = notesManager.getNotesCountForEntity(entity);
        } else {
            // Favorites arrive as a comma separated string, and notes arrive as a list.
            List<String> favoriteUuids = csvToList(favoritesManager.getFavoriteUuidsStringForEntity(entity));
            List<String> objectsWithNotes = notesManager.getUuidsWithNotesForEntity(entity);

            // Create a set of the currently favorited objects as well as the objects that have notes
            HashSet<String> uniqueSet = new HashSet<>(favoriteUuids);

            for (String uuid : objectsWithNotes ) {
                if (!uniqueSet.contains(uuid)) uniqueSet.add(uuid);
            }

            // Items that are both favorited and noted are counted once. For favorites "a,b" and
            // notes [b, c] the set is {a, b, c}, so the count is 3.
            count = uniqueSet.size();
        }

        return  count;

    }

    /**
     * Helper function to convert a comma separated list to a list of strings
     * @param csv
     * @return the values, or an empty list if csv is null
     */
    private static List<String> csvToList(String csv) {
        // StringUtils.split drops empty tokens and does not trim, so "a,,b" gives [a, b], "a, b"
        // gives [a, " b"] and "" gives an empty list. The list from Arrays.asList is fixed-size.
        return ((csv == null) ? new ArrayList<String>() : Arrays.asList(StringUtils.split(csv, ',')));
    }

}
