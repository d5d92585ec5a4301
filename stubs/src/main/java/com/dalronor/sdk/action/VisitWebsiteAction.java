/*
 * Part of the stand-in for the Dalronor beacon SDK (a small replacement written from the app's
 * callers): a web page to visit, with a subject and a text.
 */
package com.dalronor.sdk.action;

import android.net.Uri;
import android.os.Parcel;

public class VisitWebsiteAction extends Action {
    private final String subject;
    private final String body;
    private final Uri uri;

    VisitWebsiteAction(String uuid, String subject, String body, String uri) {
        super(uuid);
        this.subject = subject;
        this.body = body;
        this.uri = Uri.parse(uri);
    }

    private VisitWebsiteAction(Parcel in) {
        super(in);
        subject = in.readString();
        body = in.readString();
        uri = Uri.parse(in.readString());
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public ActionType getType() {
        return ActionType.MESSAGE_WEBSITE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(uri.toString());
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
