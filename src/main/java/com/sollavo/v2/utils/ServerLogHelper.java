/*
 * Each public method builds one JSON object whose type field (settings, state or error) names the
 * kind of log, and send posts it asynchronously to a URL fixed when the single instance is
 * created. getInstance builds that instance lazily under the class lock from the application
 * context, so any context passed in later is ignored.
 */
package com.sollavo.v2.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.nobexinc.v2.rc.R;
import com.sollavo.core.player.PlayerWrapper;
import com.sollavo.core.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the player's logs to the app server's log endpoint, off the main thread. A failed send is
 * only logged here.
 */
public class ServerLogHelper {
    /**
     * Shared by every send, so the media type is parsed once.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static ServerLogHelper instance;

    private final OkHttpClient client = new OkHttpClient();
    private final String logsUrl;

    private ServerLogHelper(Context context) {
        logsUrl = context.getString(R.string.app_server_url) + "/logs";
    }

    public static synchronized ServerLogHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an Activity passed
            // in.
            instance = new ServerLogHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void sendExoplayerLog(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                                 int bufferForPlaybackAfterRebufferMs) {
        // JSONObject.put declares the checked JSONException; if it is thrown, no log is sent and
        // nothing is reported.
        try {
            send(new JSONObject().put("type", "settings")
                    .put("minBufferMs", minBufferMs)
                    .put("maxBufferMs", maxBufferMs)
                    .put("bufferForPlaybackMs", bufferForPlaybackMs)
                    .put("bufferForPlaybackAfterRebufferMs", bufferForPlaybackAfterRebufferMs));
        } catch (JSONException ignore) {
        }
    }

    public void sendExoplayerStateChangedLog(String state) {
        try {
            send(new JSONObject().put("type", "state").put("state", state));
        } catch (JSONException ignore) {
        }
    }

    public void sendExoplayerErrorLog(PlayerWrapper.State playerState, Exception error) {
        try {
            send(new JSONObject().put("type", "error")
                    .put("playerState", String.valueOf(playerState))
                    .put("error", String.valueOf(error)));
        } catch (JSONException ignore) {
        }
    }

    private void send(JSONObject log) {
        Request request = new Request.Builder().url(logsUrl).post(RequestBody.create(log.toString(), JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The payload is included so the content of a failed log can still be read in the
                // local log.
                Logger.logE("ServerLogHelper: cannot send the log " + log, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Closing releases the connection. The status is not checked, so a non-2xx answer
                // goes unreported.
                response.close();
            }
        });
    }
}
