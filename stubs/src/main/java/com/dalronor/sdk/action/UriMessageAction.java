/*
 * Part of the stand-in for the Dalronor beacon SDK (a small replacement written from the app's
 * callers): a message with a title, a text and a link.
 */
package com.dalronor.sdk.action;

import android.os.Parcel;

public class UriMessageAction extends Action {
    private final String title;
    private final String content;
    private final String uri;

    UriMessageAction(String uuid, String title, String content, String uri) {
        super(uuid);
        this.title = title;
        this.content = content;
        this.uri = uri;
    }

    private UriMessageAction(Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
        uri = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public ActionType getType() {
        return ActionType.MESSAGE_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(uri);
    }

    public static final Creator<UriMessageAction> CREATOR = new Creator<UriMessageAction>() {
        @Override
        public UriMessageAction createFromParcel(Parcel in) {
            return new UriMessageAction(in);
        }

        @Override
        public UriMessageAction[] newArray(int size) {
            return new UriMessageAction[size];
        }
    };
}
