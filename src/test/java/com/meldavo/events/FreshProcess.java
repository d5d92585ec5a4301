package com.meldavo.events;

import java.lang.reflect.Field;

/**
 * Each test is a new start of the app, but the app's singletons live on in the shared JVM and keep
 * the previous test's application (its preferences and databases) and, e.g., the push ETag. This
 * forgets the ones these tests go through, as a new process would.
 */
final class FreshProcess {

    private FreshProcess() {
    }

    static void forgetSingletons() throws Exception {
        for (String name : new String[]{"com.meldavo.push.SyncMessagesManager", "com.meldavo.permissions.PermissionsManager",
                "com.meldavo.inbox.message.MessageManager", "com.meldavo.nativenetworking.database.MessageQueries",
                "com.meldavo.user_database.UserDatabaseHelper", "com.meldavo.ApplicationManager",
                "com.meldavo.nativenetworking.NetworkingManager"}) {
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
