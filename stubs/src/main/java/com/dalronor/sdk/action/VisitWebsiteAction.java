/*
 * Part of the stand-in for the Dalronor beacon SDK (a small replacement written from the app's
 * callers): a website to visit, with a subject, a text and its link; it carries what an in-app
 * action carries, under its own type.
 */
package com.dalronor.sdk.action;

import android.os.Parcel;

public class VisitWebsiteAction extends InAppAction {

    VisitWebsiteAction(String uuid, String subject, String body, String uri) {
        super(uuid, subject, body, uri);
    }

    private VisitWebsiteAction(Parcel in) {
        super(in);
    }

    @Override
    public ActionType getType() {
        return ActionType.MESSAGE_WEBSITE;
    }

    public static final Creator<VisitWebsiteAction> CREATOR = new Creator<VisitWebsiteAction>() {
        @Override
        public VisitWebsiteAction createFromParcel(Parcel in) {
            return new VisitWebsiteAction(in);
        }

        @Override
        public VisitWebsiteAction[] newArray(int size) {
            return new VisitWebsiteAction[size];
        }
    };
}
