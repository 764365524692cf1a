/*
 * stop stores ACTION_STOP as the last action in the "playback" preferences, then sends the stop
 * intent, which starts PlaybackService first if it is not running.
 */
package com.sollavo.core.player;

import android.content.Context;
import android.content.Intent;

import com.sollavo.core.utils.SollavoApplication;

/**
 * Sends commands to PlaybackService and remembers the last player action.
 */
public class PlaybackServiceHelper {
    private static final String PREFERENCES = "playback";
    private static final String LAST_ACTION = "lastAction";

    public static void setLastAction(String action) {
        // apply makes the value readable at once and writes it to disk in the background.
        SollavoApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(LAST_ACTION, action).apply();
    }

    public static void stop(Context context, boolean isLive) {
        setLastAction(PlaybackService.ACTION_STOP);
        context.startService(new Intent(context, PlaybackService.class)
                .setAction(PlaybackService.ACTION_STOP)
                .putExtra(PlaybackService.EXTRA_IS_LIVE, isLive));
    }
}
