/*
 * Starts background downloads of the push message list and of single message details, but only
 * when an SNS endpoint ARN is stored and the device has a network connection; otherwise the calls
 * return without doing anything. A single process-wide instance holds the application context for
 * these checks and for reading the stored ETag. From Honeycomb on, tasks run on the shared
 * thread-pool executor, so several downloads can overlap; earlier platforms use plain execute.
 */
package com.meldavo.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.interfaces.AsyncResponse;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingManager;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public class SyncMessagesManager {

  private static SyncMessagesManager instance = null;

  /**
   * The ETAG value to identify which change in the push messages sent to the device.
   */
  private String pushMessagesEtag;

  Context context;

  private SyncMessagesManager(Context context) {
    this.context = context;
  }

  /**
   * Double-checked creation; once the instance exists, the context passed on later calls is
   * ignored.
   */
  public static SyncMessagesManager getInstance(Context context) {
    if (instance == null) {
      synchronized (SyncMessagesManager.class) {
        if (instance == null) {
          instance = new SyncMessagesManager(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  public boolean canPerformContentSync() {
    return (!TextUtils.isEmpty(ApplicationManager.getInstance(context).getAmazonSnsArn()) //
        && NetworkStateManager.getInstance().isConnectedToNetwork(context));
  }

  public void syncPushMessages(boolean triggeredByUser) {
    if (canPerformContentSync()) {
      SyncDownloadPushMessagesTask syncDownloadPushMessagesTask = new SyncDownloadPushMessagesTask(
          context, triggeredByUser);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        AsyncTaskInstrumentation.executeOnExecutor(syncDownloadPushMessagesTask,
            AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        AsyncTaskInstrumentation.execute(syncDownloadPushMessagesTask);
      }
    }
  }
  
  /**
   * When sync is not possible the task is never created, so asyncResponse is never called.
   */
  public void syncPushMessageDetails(boolean triggeredByUser, String messageUuid, AsyncResponse asyncResponse) {
    if (canPerformContentSync()) {
      SyncDownloadPushMessageDetailsTask syncDownloadPushMessagesTask = new SyncDownloadPushMessageDetailsTask(
          context, triggeredByUser, messageUuid);
      syncDownloadPushMessagesTask.setAsyncResponseListener(asyncResponse);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        AsyncTaskInstrumentation.executeOnExecutor(syncDownloadPushMessagesTask,
            AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        AsyncTaskInstrumentation.execute(syncDownloadPushMessagesTask);
      }
    }
  }
  
  /**
   * Returns false whenever attendee management is disabled, so a true result means management is
   * on and the networking manager reports a successful login.
   */
  public boolean userIsLoggedIn() {
    boolean attendeeLoggedIn = false;
    boolean attendeeManagementEnabled = EventsManager.getInstance().isNetworkingAttendeeManagementEnabled();
    // If attendee management is not enabled, then we don't have to check if they are logged in.
    if (attendeeManagementEnabled) {
      attendeeLoggedIn = NetworkingManager.getInstance(context).isAttendeeLoggedInSuccessfully();
    }
    
    return attendeeLoggedIn;
  }

  /**
   * The in-memory ETag takes priority. When it is null or empty, the value stored under
   * PUSH_MESSAGES_ETAG in the app preferences is returned, or null if none is stored.
   */
  public String getPushMessagesEtag() {
    return ((!TextUtils.isEmpty(pushMessagesEtag)) ? pushMessagesEtag//
        : ApplicationManager.getAppSharedPreferences(context).getString(
            "PUSH_MESSAGES_ETAG", null));
  }
  
  /**
   * Sets only the in-memory field; nothing here writes the preference that getPushMessagesEtag
   * falls back to.
   */
  public void setPushMessagesEtag(String etag) {
    pushMessagesEtag = etag;
  }

}
