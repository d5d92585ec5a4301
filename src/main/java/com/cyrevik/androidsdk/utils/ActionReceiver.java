package com.cyrevik.androidsdk.utils;

import android.os.Bundle;

/**
 * Receives the actions of the triggers that fire. triggerName is "enter" or "exit"; content holds
 * the action's strings, such as text, target_url and campaignId.
 */
public interface ActionReceiver {
    void onAction(String triggerName, int actionType, Bundle content);
}
