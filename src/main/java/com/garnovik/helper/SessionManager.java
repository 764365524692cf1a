/*
 * sessionClose stamps the session closed, removes it from PreferenceHelper's store when it is the
 * session kept there, and posts its JSON to the server URL resource plus "/sessions" through one
 * shared OkHttp client. enqueue runs the request on OkHttp's own threads, so the caller does not
 * wait for it.
 */
package com.garnovik.helper;

import androidx.annotation.NonNull;

import com.garnovik.GarnoVik;
import com.garnovik.bean.SessionRequest;
import com.nobexinc.v2.rc.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Closes the audio SDK's sessions and sends them to the SDK's server, off the main thread.
 */
public class SessionManager {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final SessionManager INSTANCE = new SessionManager();
    private final OkHttpClient client = new OkHttpClient();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void sessionClose(String reason, SessionRequest session) {
        // Closing first puts the end time and reason into the JSON sent below.
        session.close(reason);
        SessionRequest pending = PreferenceHelper.getInstance().getNoInternetCurrentSession();
        // Compared by id because the stored session is parsed anew on each read and is never the
        // same object.
        if (pending != null && pending.getId().equals(session.getId())) {
            PreferenceHelper.getInstance().clearNoInternetCurrentSession();
        }
        String url = GarnoVik.getInstance().getContext().getString(R.string.audio_sdk_server_url) + "/sessions";
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(session.toJson().toString(), JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed request is logged only; the session is not stored for another try.
                android.util.Log.e("GarnoVik", "Cannot send session " + session.getId(), e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Closed to release its connection; the status and body are not read.
                response.close();
            }
        });
    }
}
