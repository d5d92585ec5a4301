/*
 * Runs an attendee sync. sync sends one info request. Its response or its error starts a
 * background thread that reads the stored sections in display order and sends one content request
 * per section, each with the section's stored ETag. The singleton is the listener for all of these
 * requests. A sync asked for while one is running is remembered and rerun when the count reaches
 * zero, in place of the finish broadcast.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * A sync sends one info request, then one content request per stored section. counter tracks
 * the outstanding info request, which then stands for the section loader until it has sent every
 * content request, and the outstanding content requests; the finish broadcast goes out when it
 * reaches zero.
 */
public class AttendeesSyncManager implements Response.ErrorListener, Response.Listener {

    private static AttendeesSyncManager instance;
    private final VolleyNetworkQueue queue;
    private final UserDatabaseHelper dbHelper;
    private int counter;
    /**
     * At most one rerun is queued: while this flag is set, further sync calls do nothing.
     */
    private boolean refreshAgainOnceFinished;
    private Context context;
    private Runnable loadSectionInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread, so reading the sections and queueing their requests stays
            // off the thread that delivers Volley callbacks.
            Cursor cursor = dbHelper.query("ATTENDEE_SECTIONS", " order by DISPLAY_ORDER");
            if (cursor != null && cursor.moveToFirst()) {
                int labelIndex = cursor.getColumnIndex("LABEL");
                int etagIndex = cursor.getColumnIndex("ETAG");
                do {
                    String label = cursor.getString(labelIndex);
                    String etag = cursor.getString(etagIndex);
                    sendAttendeeSectionContentRequest(label, etag);
                } while (cursor.moveToNext());
                // The loader's own count goes last, once every content request is counted.
                decreaseAttendeesRequestCounter();
            } else {
                // With no sections, the loader's own count goes, so the finish broadcast is sent.
                decreaseAttendeesRequestCounter();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    };

    private AttendeesSyncManager(Context context, VolleyNetworkQueue queue, UserDatabaseHelper dbHelper) {
        // The application context is kept, so the singleton doesn't hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.dbHelper = dbHelper;
        this.queue = queue;
    }

    public static AttendeesSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AttendeesSyncManager.class) {
                if (instance == null) {
                    VolleyNetworkQueue queue = VolleyNetworkQueue.getInstance(context);
                    UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(context);
                    instance = new AttendeesSyncManager(context, queue, dbHelper);
                }
            }
        }
        return instance;
    }

    /**
     * counter and the flag are changed only in synchronized methods on this instance, so the
     * loader thread and the response callbacks share one lock.
     */
    public synchronized void sync() {
        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        // With no logged attendee or no current event, nothing is sent and no broadcast goes out.
        if (loggedAttendee == null || currentEvent == null) {
            return;
        }

        if (!refreshAgainOnceFinished) {
            // If requests are still out, for example counter 3, the flag is set. When the count
            // reaches zero, sync runs again instead of broadcasting.
            if (counter > 0) {
                refreshAgainOnceFinished = true;
            } else {
                counter++;
                queue.sendJSONRequest(AttendeeInfoRequest.newRequest(context, this, this));
            }
        }
    }

    @Override
    public void onResponse(Request request, Object response, Response originalResponse) {
        // A response and an error are handled the same way, so a failed request still frees its
        // count and the sync can finish.
        if (request instanceof AttendeeInfoRequest) {
            startSectionsRefreshAsync();
        } else if (request instanceof AttendeeSectionContentRequest) {
            decreaseAttendeesRequestCounter();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        if (request instanceof AttendeeInfoRequest) {
            startSectionsRefreshAsync();
        } else if (request instanceof AttendeeSectionContentRequest) {
            decreaseAttendeesRequestCounter();
        }
    }

    private synchronized void decreaseAttendeesRequestCounter() {
        counter--;
        // Clamping to zero keeps a count that went below zero from blocking the next sync's check
        // at counter > 0.
        if (counter <= 0) {
            counter = 0;
            if (refreshAgainOnceFinished) {
                refreshAgainOnceFinished = false;
                // Java monitors are reentrant, so this thread can call the synchronized sync while
                // it already holds the lock.
                sync();
            } else {
                sendAttendeesSyncFinishedBroadcast();
            }
        }
    }

    private void sendAttendeesSyncFinishedBroadcast() {
        Intent attendeesSyncFinishedIntent = new Intent("BROADCAST_NETWORKING_ATTENDEES_SYNC_FINISHED");
        if (context != null)
            context.sendBroadcast(attendeesSyncFinishedIntent);
    }

    private void startSectionsRefreshAsync() {
        // The info request's count stays for the loader thread, which gives it back when done.
        new Thread(loadSectionInfoRunnable).start();
    }

    /**
     * The count goes up before the request is queued, so its response can never lower the count
     * first.
     */
    private synchronized void sendAttendeeSectionContentRequest(String label, String etag) {
        counter++;
        queue.sendJSONRequest(AttendeeSectionContentRequest.newRequest(context, label, etag, this, this));
    }
}
