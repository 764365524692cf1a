/*
 * start runs resolve on a new thread, which sends HEAD requests with redirects off and follows
 * Location headers for up to ten requests. Each hop and the final result are posted to the main
 * looper. cancel ends the loop before the next request and suppresses OnFinished. The handler must
 * be set before start, since resolve calls it without a check.
 */
package com.sollavo.core.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows the HTTP redirects of a URI off the main thread. Each hop is offered to the handler's
 * shouldFollow and reported through OnRedirect; OnFinished gets the last URI reached, or null when
 * none could be resolved. The handler is called on the main thread.
 */
public class RedirectResolver {
    private static final int MAX_REDIRECTS = 10;

    public interface OnRedirectHandler {
        boolean shouldFollow(Uri targetURI);

        void OnRedirect(Uri fromURI, Uri toURI, int count);

        void OnFinished(Uri finalURI);
    }

    private final Uri uri;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRedirectHandler handler;
    private volatile boolean cancelled;

    public RedirectResolver(Uri uri) {
        this.uri = uri;
    }

    public void setOnRedirectHandler(OnRedirectHandler handler) {
        this.handler = handler;
    }

    public void start() {
        new Thread(this::resolve, "RedirectResolver").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void resolve() {
        Uri current = uri;
        Uri resolved = null;
        try {
            // If the tenth request also redirects, the loop ends and the result is the tenth URI,
            // not its target.
            for (int count = 1; count <= MAX_REDIRECTS && !cancelled; count++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(current.toString()).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // Set only after a response, so a failure on the first request gives OnFinished
                // null.
                resolved = current;
                // A status outside 3xx, or a 3xx without Location, ends here with the current URI
                // as the result.
                if (code < 300 || code >= 400 || location == null) {
                    break;
                }
                // A relative Location such as "/live" is resolved against the current URI, keeping
                // its scheme and host.
                Uri target = Uri.parse(new URL(new URL(current.toString()), location).toString());
                if (!handler.shouldFollow(target)) {
                    break;
                }
                final Uri from = current;
                final int hop = count;
                mainHandler.post(() -> handler.OnRedirect(from, target, hop));
                current = target;
            }
        } catch (Exception e) {
            Logger.logE("RedirectResolver: cannot resolve " + current, e);
        }
        final Uri finalUri = resolved;
        mainHandler.post(() -> {
            // cancel is checked when this runs on the main thread; OnRedirect calls already posted
            // still arrive.
            if (!cancelled) handler.OnFinished(finalUri);
        });
    }
}
