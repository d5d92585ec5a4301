/*
 * Part of the stand-in for the Dalronor beacon SDK (a small replacement written from the app's
 * callers): what a beacon of the configuration carries. It travels as a Parcelable under
 * "com.dalronor.sdk.Action" in the broadcast the SDK sends while the app is in the background.
 */
package com.dalronor.sdk.action;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Action implements Parcelable {
    private final String uuid;

    Action(String uuid) {
        this.uuid = uuid;
    }

    Action(Parcel in) {
        this.uuid = in.readString();
    }

    /**
     * For example {"type":"MESSAGE_URI","uuid":"a1","title":"Hi","content":"Welcome","uri":"meglink://..."};
     * the website and in-app kinds have subject, body and uri.
     */
    public static Action fromJson(JSONObject json) throws JSONException {
        String uuid = json.getString("uuid");
        switch (ActionType.valueOf(json.getString("type"))) {
            case MESSAGE_URI:
                return new UriMessageAction(uuid, json.getString("title"), json.getString("content"), json.getString("uri"));
            case MESSAGE_WEBSITE:
                return new VisitWebsiteAction(uuid, json.getString("subject"), json.getString("body"), json.getString("uri"));
            default:
                return new InAppAction(uuid, json.getString("subject"), json.getString("body"), json.getString("uri"));
        }
    }

    public String getUuid() {
        return uuid;
    }

    public abstract ActionType getType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
    }
}
