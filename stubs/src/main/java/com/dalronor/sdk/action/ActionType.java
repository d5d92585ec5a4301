/*
 * Part of the stand-in for the Dalronor beacon SDK (a small replacement written from the app's
 * callers): the kinds of action a beacon can carry.
 */
package com.dalronor.sdk.action;

public enum ActionType {
    MESSAGE_URI,
    MESSAGE_WEBSITE,
    IN_APP
}
