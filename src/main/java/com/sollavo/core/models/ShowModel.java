package com.sollavo.core.models;

/**
 * A show as it is played: its stream and whether it is live.
 */
public class ShowModel {
    private final String streamUrl;
    private final boolean live;

    public ShowModel(String streamUrl, boolean live) {
        this.streamUrl = streamUrl;
        this.live = live;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public boolean isLive() {
        return live;
    }
}
