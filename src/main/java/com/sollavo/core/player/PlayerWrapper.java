/*
 * Base of the player wrappers: it holds the context, the current state, the stream URL, the last
 * show and the lost-connection flag, and leaves every control to the subclass. Subclasses record
 * each change of their player through setState, which logs the old and new state.
 */
package com.sollavo.core.player;

import android.content.Context;

import com.sollavo.core.models.ShowModel;
import com.sollavo.core.utils.Logger;

/**
 * A player behind one state machine. The wrappers move it through the states as their player
 * reports; PlaybackService drives them through the controls.
 */
public abstract class PlayerWrapper {

    public enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETE, ERROR, REDIRECT
    }

    protected final Context _context;
    /**
     * A new wrapper starts in IDLE.
     */
    protected State _currentState = State.IDLE;
    protected String _streamUrl;
    protected ShowModel latestShow;
    /** Set while the connection is gone and the player waits for it in PREPARING. */
    protected boolean internetGone;

    public PlayerWrapper(Context context) {
        _context = context;
    }

    public State getState() {
        return _currentState;
    }

    public void setState(State state) {
        // Without a reason the log reads, for example, "Player state IDLE -> PREPARING".
        setState(state, null);
    }

    public void setState(State state, String reason) {
        Logger.logD("Player state " + _currentState + " -> " + state + (reason == null ? "" : ". " + reason));
        // No transition is checked; any state may follow any other, so the order is kept only by
        // the subclasses.
        _currentState = state;
    }

    public abstract void setDataSource(String path);

    public abstract String getDataSource();

    public abstract void changePlayedUrl(String url);

    public abstract void prepareAsync();

    public abstract void prepareAsync(boolean autoPlay);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void forcedStop();

    public abstract void reset();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract void seekTo(int msec);

    public abstract int rewinds(float seconds);

    public abstract int getPosition();

    public abstract void setPosition(int position);

    public abstract int getBufferedPosition();

    public abstract int getDuration();

    public abstract boolean isSeekEnabled();

    public abstract float getVolume();

    public abstract void setVolume(float volume, boolean influenceSystemVolume);

    public abstract void setPlayingSpeed(float speed, float pitch);

    /**
     * PlaybackService calls this before connectionBack or bufferingOnLooseConnection, so both can
     * read the new value.
     */
    public abstract void setInternetLost(boolean isItLost);

    public abstract void connectionBack();

    public abstract void bufferingOnLooseConnection();
}
