/*
 * Holds one session as an id, key, start and end times, close reason and an array of entries. The
 * public constructor makes a new one with a random UUID, the current time and no entries. fromJson
 * restores one from the keys toJson writes; PreferenceHelper uses this for storage and
 * SessionManager for upload.
 */
package com.garnovik.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One listening session of the audio SDK: the SDK key, the data entries recorded in it, when it
 * began and ended, and why it closed.
 */
public class SessionRequest {
    private final String id;
    private final String key;
    private final long started;
    private final JSONArray data;
    /**
     * Stays 0 until close; fromJson also gives 0 when "ended" is absent.
     */
    private long ended;
    private String closeReason;

    public SessionRequest(String key) {
        this(UUID.randomUUID().toString(), key, System.currentTimeMillis(), new JSONArray());
    }

    private SessionRequest(String id, String key, long started, JSONArray data) {
        this.id = id;
        this.key = key;
        this.started = started;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void addData(String name, String value) {
        try {
            // Each entry is an object with name, value and time; a JSONException drops the entry
            // without notice.
            data.put(new JSONObject().put("name", name).put("value", value).put("time", System.currentTimeMillis()));
        } catch (JSONException ignore) {
        }
    }

    public void close(String reason) {
        ended = System.currentTimeMillis();
        closeReason = reason;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("id", id).put("key", key).put("started", started)
                    .put("ended", ended).put("closeReason", closeReason).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SessionRequest fromJson(JSONObject json) throws JSONException {
        SessionRequest session = new SessionRequest(json.getString("id"), json.getString("key"),
                json.getLong("started"), json.getJSONArray("data"));
        session.ended = json.optLong("ended");
        // A missing "closeReason" comes back as null, as it was before close.
        session.closeReason = json.optString("closeReason", null);
        return session;
    }
}
