/*
 * Part of the stand-in for the Dalronor beacon SDK (a small replacement written from the app's
 * callers): content shown in the app, with a subject, a text and its link.
 */
package com.dalronor.sdk.action;

import android.net.Uri;
import android.os.Parcel;

public class InAppAction extends Action {
    private final String subject;
    private final String body;
    private final Uri uri;

    InAppAction(String uuid, String subject, String body, String uri) {
        super(uuid);
        this.subject = subject;
        this.body = body;
        this.uri = Uri.parse(uri);
    }

    InAppAction(Parcel in) {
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
        return ActionType.IN_APP;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(uri.toString());
    }

    public static final Creator<InAppAction> CREATOR = new Creator<InAppAction>() {
        @Override
        public InAppAction createFromParcel(Parcel in) {
            return new InAppAction(in);
        }

        @Override
        public InAppAction[] newArray(int size) {
            return new InAppAction[size];
        }
    };
}
