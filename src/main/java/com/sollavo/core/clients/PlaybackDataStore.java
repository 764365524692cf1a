/*
 * Keeps the show last passed to setPlayedShow, which PlaybackService sets on each play;
 * isPlayedShowLive is false while no show is set.
 */
package com.sollavo.core.clients;

import com.sollavo.core.models.ShowModel;

/**
 * Holds the show that is being played.
 */
public class PlaybackDataStore {
    private static final PlaybackDataStore INSTANCE = new PlaybackDataStore();
    private ShowModel playedShow;

    public static PlaybackDataStore getInstance() {
        return INSTANCE;
    }

    public ShowModel getPlayedShow() {
        return playedShow;
    }

    public void setPlayedShow(ShowModel show) {
        playedShow = show;
    }

    public boolean isPlayedShowLive() {
        return playedShow != null && playedShow.isLive();
    }
}
