/*
 * Holds one note, with uuid, title, body and a millisecond timestamp, and converts it to and from
 * a JSONObject under the four static key names. JsonStorageUtils.getJsonObjectFromHashMap builds
 * its object by calling toJSONObject on each note, keyed by uuid.
 */
package com.meldavo.favorites;

import org.json.JSONException;
import org.json.JSONObject;

public class Note {
    public static String UUID_KEY = "uuid";
    public static String TITLE_KEY = "title";
    public static String BODY_KEY = "body";
    public static String TIMESTAMP_KEY = "timestamp";
    private String uuid;
    private String title;
    private String body;
    private long timestamp;

    public Note(String uuid, String title, String body, long timestamp) {
        setUuid(uuid);
        setTitle(title);
        setBody(body);
        setTimestampInMillis(timestamp);
    }

    /**
     * Missing keys leave the strings null and the timestamp 0; the stored timestamp is taken as
     * milliseconds, as it stands.
     */
    public Note(JSONObject jsonObject) {
        setUuid(jsonObject.optString(UUID_KEY, null));
        setTitle(jsonObject.optString(TITLE_KEY, null));
        setBody(jsonObject.optString(BODY_KEY, null));
        setTimestampInMillis(jsonObject.optLong(TIMESTAMP_KEY, 0));
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTimestampInMillis() {
        return timestamp;
    }

    public void setTimestampInMillis(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * With inMillis false, the timestamp is divided by 1000 with integer truncation, so 1699999 ms
     * becomes 1699. A null title or body is left out of the object, because JSONObject.put with a
     * null value removes the key.
     */
    public JSONObject toJSONObject(boolean inMillis) {
        JSONObject noteObject = new JSONObject();
        try {
            noteObject.put(UUID_KEY, getUuid());
            noteObject.put(TITLE_KEY, getTitle());
            noteObject.put(BODY_KEY, getBody());
            noteObject.put(TIMESTAMP_KEY, (inMillis) ? getTimestampInMillis() : getTimestampInMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noteObject;
    }

    @Override
    public String toString() {
        // Returns only the uuid, which is null when the note was read from JSON without one.
        return uuid;
    }
}
