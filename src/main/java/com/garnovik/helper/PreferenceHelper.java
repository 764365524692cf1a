/*
 * Keeps at most one session, as its toJson text under a single key of a private preferences file,
 * and parses it anew on each read. Every call reaches the context through GarnoVik.getInstance, so
 * GarnoVik.init must have run.
 */
package com.garnovik.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnovik.GarnoVik;
import com.garnovik.bean.SessionRequest;

import org.json.JSONObject;

/**
 * The audio SDK's kept state: the pending "no internet" session, in SharedPreferences so that it
 * outlives the process.
 */
public class PreferenceHelper {
    private static final String PREFERENCES = "garnovik";
    private static final String NO_INTERNET_SESSION = "noInternetSession";
    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return GarnoVik.getInstance().getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public SessionRequest getNoInternetCurrentSession() {
        String json = preferences().getString(NO_INTERNET_SESSION, null);
        try {
            return json == null ? null : SessionRequest.fromJson(new JSONObject(json));
        } catch (Exception e) {
            // Text that cannot be parsed reads as no session and stays stored until overwritten or
            // cleared.
            return null;
        }
    }

    public void setNoInternetCurrentSession(SessionRequest session) {
        // apply makes the value readable at once and writes it to disk in the background.
        preferences().edit().putString(NO_INTERNET_SESSION, session.toJson().toString()).apply();
    }

    public void clearNoInternetCurrentSession() {
        preferences().edit().remove(NO_INTERNET_SESSION).apply();
    }
}
