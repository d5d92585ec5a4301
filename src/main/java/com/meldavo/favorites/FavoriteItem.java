/*
 * Holds one favorite mark: the item's uuid, the time in milliseconds and whether it is favorited.
 * toJSONObject writes only the time and the flag, so the uuid has to be kept by whoever stores the
 * object, for example as its key.
 */
package com.meldavo.favorites;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItem {

    private String uuid;
    private long timestamp;
    private boolean favorited;

    public FavoriteItem(String uuid, long timestamp, boolean favorited) {
        setUuid(uuid);
        setTimestampInMillis(timestamp);
        setFavorited(favorited);
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setTimestampInMillis(long timestamp){
        this.timestamp = timestamp;
    }

    public long getTimestampInMillis() {
        return timestamp;
    }

    public void setFavorited(boolean favorited){
        this.favorited = favorited;
    }

    public boolean isFavorited() {
        return favorited;
    }

    @Override
    public String toString() {
        return uuid;
    }

    public JSONObject toJSONObject(boolean overridePersist) {

        JSONObject jsonObject = new JSONObject();
        try {
            // overridePersist true keeps milliseconds; false writes whole seconds, e.g. 1700500 ms
            // becomes 1700, since integer division drops the remainder.
            long timeStamp = (overridePersist) ? getTimestampInMillis() : getTimestampInMillis() / 1000;
            jsonObject.put(FavoritesManager.FAVORITES_JSON_KEY_TIMESTAMP, timeStamp);
            jsonObject.put(FavoritesManager.FAVORITES_JSON_KEY_FAVORITED, isFavorited());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
