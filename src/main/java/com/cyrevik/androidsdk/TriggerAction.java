package com.cyrevik.androidsdk;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a trigger hands to the receivers: a type and the strings of its "content" object (text,
 * target_url, campaignId).
 */
public class TriggerAction {
    private int type;
    private Bundle content;

    /**
     * For example {"type":1,"content":{"text":"Hi","target_url":"meglink://...","campaignId":"c1"}}.
     */
    public static TriggerAction parse(JSONObject obj) throws JSONException {
        TriggerAction action = new TriggerAction();
        action.type = obj.getInt("type");
        action.content = new Bundle();
        JSONObject content = obj.getJSONObject("content");
        for (Iterator<String> keys = content.keys(); keys.hasNext();) {
            String key = keys.next();
            action.content.putString(key, content.getString(key));
        }
        return action;
    }

    public int getType() {
        return type;
    }

    public Bundle getContent() {
        return content;
    }

    public String getCampaignId() {
        return content.getString("campaignId");
    }
}
