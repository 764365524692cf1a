/*
 * Drives an Android MediaPlayer behind the PlayerWrapper interface, checking the inherited
 * _currentState against the states in which each MediaPlayer call is allowed and recording every
 * transition through setState. getPlayer creates the player lazily, and release discards it, so
 * the next getPlayer call builds a fresh one. The usual order is setDataSource in IDLE, then
 * prepareAsync; the prepared listener then moves to PREPARED and starts playback when
 * shouldAutoPlay is set. With _useResolver set, the data source is set in OnFinished once a
 * RedirectResolver finishes. Connectivity hooks toggle the inherited internetGone flag, which lets
 * getPosition keep reading the player while the state is PREPARING.
 */
package com.sollavo.core.player;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.sollavo.core.utils.Logger;
import com.sollavo.core.utils.RedirectResolver;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Implements OnRedirectHandler so a RedirectResolver started in prepareAsync can report back
 * through shouldFollow, OnRedirect and OnFinished.
 */
public class NativePlayerWrapper extends PlayerWrapper implements RedirectResolver.OnRedirectHandler {
    private MediaPlayer _player;

    /**
     * Last volume passed to setVolume; getPlayer sets it back to 1.0 whenever it builds a new
     * player.
     */
    private float _currentVolume;

    /**
     * Set to false when onInfo sees MEDIA_INFO_NOT_SEEKABLE; only reset sets it back to true.
     */
    private boolean _seekable;

    private static final float GRANULARITY = 100.0f;

    private String _initialPath;
    private RedirectResolver _resolver;
    /**
     * Read by the prepared listener; prepareAsync() and changePlayedUrl set it to true, and
     * prepareAsync(boolean) then overrides it with its argument.
     */
    private boolean shouldAutoPlay;
    /**
     * Holds this instance so the anonymous listeners, whose own this is the listener object, can
     * call the wrapper's hooks and setState.
     */
    private NativePlayerWrapper _wrapper;
    /**
     * When true, setDataSource leaves the path unset and prepareAsync resolves redirects first;
     * the constructor sets it to false.
     */
    private boolean _useResolver;

    public NativePlayerWrapper(final Context context) {
        super(context);
        _wrapper = this;
        _useResolver = false;
        registerListeners(getPlayer());
    }

    /**
     * A new player gets a partial wake lock, which keeps the CPU running during playback, and
     * carries no listeners until registerListeners is called on it.
     */
    private MediaPlayer getPlayer() {
        if (_player == null) {
            _player = new MediaPlayer();
            _player.setWakeMode(_context, PowerManager.PARTIAL_WAKE_LOCK);
            _currentVolume = 1.0f;
        }
        return _player;
    }

    /**
     * Called again in start, prepareAsync and changePlayedUrl because a player rebuilt by
     * getPlayer after release has no listeners.
     */
    private void registerListeners(MediaPlayer player) {
        player.setOnPreparedListener(mOnPreparedListener);
        player.setOnCompletionListener(mOnCompletionListener);
        player.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        player.setOnErrorListener(mOnErrorListener);
        player.setOnInfoListener(mOnInfoListener);
    }

    private void startAutoStopper() {
        // new Handler() binds to the calling thread's Looper, so the check below runs on that
        // thread 5000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A destroyed service has released the player, so there is nothing to stop.
                if (_currentState == State.PREPARING && PlaybackService.getInstance() != null) {
                    if (!PlaybackService.getInstance().checkInternetConnection()) {
                        stop();
                        setState(State.ERROR);
                    }
                }
            }
        }, 5000);
    }

    private void unregisterListeners(MediaPlayer player) {
        if (player == null) {
            return;
        }
        // Cleared before release so that a discarded player cannot push callbacks into this
        // wrapper's state.
        player.setOnPreparedListener(null);
        player.setOnCompletionListener(null);
        player.setOnBufferingUpdateListener(null);
        player.setOnErrorListener(null);
        player.setOnInfoListener(null);
    }

    private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            Logger.logD("on prepared");
            setState(State.PREPARED);
            // The state is already PREPARED when the hook runs, so a hook that reads getState sees
            // the new value.
            _wrapper.onPrepared(player);
            internetGone = false;
            if (shouldAutoPlay) {
                // Autoplay goes straight to the player, skipping start()'s state check and
                // listener re-registration.
                _player.start();
                _wrapper.setState(State.STARTED);
            }
        }
    };

    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.logD("on completion");
            _wrapper.onCompletion(mp);
            // The hook runs before the state change, so it still sees the previous state.
            _wrapper.setState(State.PLAYBACK_COMPLETE);
        }
    };

    private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Logger.logD("on buffering update");
            _wrapper.onBufferingUpdate(mp, percent);
        }
    };

    private OnErrorListener mOnErrorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            Logger.logE(String.format("Native player failed [%d]:[%d]", what, extra));

            String errorType = null;
            // Errors with what -38, or MEDIA_ERROR_UNKNOWN with extra -38, are passed on with errorType
            // "silent"; all others pass null. Returning true marks the error as handled, so
            // MediaPlayer does not follow it with a completion callback.
            if (what == -38 || (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == -38)) {
                errorType = "silent";
            }
            _wrapper.onError(mp, what, extra);
            _wrapper.setState(State.ERROR, errorType);
            return true;
        }
    };

    private OnInfoListener mOnInfoListener = new OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.logD(String.format("on info, what: [%d], extra: [%d]", what, extra));
            // The hook's result is returned to MediaPlayer; false means the info event is not
            // marked handled.
            return _wrapper.onInfo(mp, what, extra);
        }
    };

    @Override
    public void prepareAsync(boolean autoPlay) {
        prepareAsync();
        // Assigned after prepareAsync() because that method forces the flag to true; the argument
        // has to win.
        shouldAutoPlay = autoPlay;
    }

    // ***************************** OnRedirectHandler implementation

    @Override
    public boolean shouldFollow(Uri targetURI) {
        // Returns true for every target, so the resolver follows each redirect it meets.
        return true;
    }

    @Override
    public void OnRedirect(Uri fromURI, Uri toURI, int count) {
        // We don't really care here if connnot resolve any redirect
        // We will just use original stream
    }

    /**
     * Called when redirect resolution ends. A null finalURI falls back to the original path.
     * Otherwise the path comes from getRealPathFromURI, which yields "" on any failure. On an
     * exception the state becomes ERROR.
     */
    @Override
    public void OnFinished(Uri finalURI) {
        try {
            String finalStream;
            if (finalURI == null) {
                finalStream = _initialPath;
            } else {
                // A failed lookup gives "", and setDataSource("") is then left to MediaPlayer.
                finalStream = getRealPathFromURI(_context, finalURI);
            }
            getPlayer().setDataSource(finalStream);
            // The state is already PREPARING from prepareAsync, so only a failure here changes it.
            getPlayer().prepareAsync();
        } catch (IOException | IllegalStateException e) {
            Logger.logE("Failed to set data source to MediaPlayer", e);
            setState(State.ERROR);
        }

    }

    @Override
    public void forcedStop() {
        Logger.logD("forcedStop()");
        // Unlike stop(), no state check is made, so this also runs in states stop() ignores.
        _player.stop();
        setState(State.STOPPED);
    }

    @Override
    public boolean isPlaying() {
    	Logger.logD("isPlaying()");
        // In ERROR the player is not asked, and false is returned.
        if (_player != null && _currentState != State.ERROR) {
            return _player.isPlaying();
        }
        return false;
    }

    @Override
    public void seekTo(int msec) {
        Logger.logD("seekTo()");
        // Outside these states this throws, whereas setPosition returns quietly.
        if (EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {

            _player.seekTo(msec);
        } else {
            throw new RuntimeException();
        }
    }

    @Override
    public int rewinds(float intervalInSecond) {

        // The interval is ignored; no seek happens, and the current position as computed by
        // getPosition is returned.
        return getPosition();
    }

    @Override
    public void start() {
        Logger.logD("start()");
        if (EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {
            // Listeners are re-registered because the player may have been rebuilt since they were
            // last attached.
            registerListeners(getPlayer());
            getPlayer().start();
            setState(State.STARTED);
            internetGone = false;
        }
    }

    @Override
    public void stop() {
    	Logger.logD("stop()");
        // PREPARING is included, so a stream that has not yet prepared can be stopped, as the
        // auto-stopper does.
        if (EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE, State.PREPARING).contains(_currentState)) {
            _player.stop();
            setState(State.STOPPED);
        }
    }


    @Override
    public void changePlayedUrl(String url) {
        // Stops and releases the current player, then builds a new one through getPlayer(), which
        // is PREPARING until it reports, or ERROR when the url fails. The new stream always plays
        // once prepared. A null or empty url is only logged.
        if (!TextUtils.isEmpty(url)) {
            _initialPath = url;
            shouldAutoPlay = true;
            // After release sets _player to null, the getPlayer call below builds a fresh player,
            // so the volume reads 1.0 again.
            getPlayer().stop();
            release();
            try {
                getPlayer().setDataSource(url);
                registerListeners(getPlayer());
                getPlayer().prepareAsync();
                // The state is set only after prepareAsync returns; if setDataSource throws, the
                // state goes to ERROR instead.
                setState(State.PREPARING);
            } catch (Exception e) {
                e.printStackTrace();
                setState(State.ERROR);
            }

        } else {
            Log.e("NativePlayerWrapper", "Change the show, but stream in empty or null");
        }

    }

    @Override
    public void pause() {
    	Logger.logD("pause()");
        // Only STARTED or PAUSED can pause; any other state is ignored.
        if (EnumSet.of(State.STARTED, State.PAUSED).contains(_currentState)) {
            _player.pause();
            setState(State.PAUSED);
        }
    }

    @Override
    public void release() {
        // Listeners are detached first, then the player is released and dropped, and the resolver
        // from the last prepareAsync, if any, is cancelled.
        unregisterListeners(_player);
        _player.release();
        _player = null;
        if (_resolver != null) {
            _resolver.cancel();
        }
        Logger.logD("release()");
    }

    @Override
    public void reset() {
        // Seekability is restored even when the state is already IDLE and nothing else happens.
        _seekable = true;
        if (!_currentState.equals(State.IDLE)) {
        	Logger.logD("reset()");
            release();
            setState(State.IDLE);
        }
    }

    @Override
    public void setDataSource(String path) {

        // Only acts in IDLE; other states are ignored. With the resolver, the data source is
        // deferred to OnFinished but the state still becomes INITIALIZED. On an exception the
        // state becomes ERROR.
        if (_currentState == State.IDLE) {
            try {
                _initialPath = path;

                // If we _unsing_resolver_ means we have to
                // try for a redirects resolution and then we
                // _mandatory_ set this through the async callback
                // after a successfull redirect resolution
                if (!_useResolver) {
                    // MediaPlayer accepts setDataSource only in its Idle state, so the reused
                    // player is reset first.
                    getPlayer().reset();
                    getPlayer().setDataSource(path);
                }
                setState(State.INITIALIZED);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                setState(State.ERROR);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                setState(State.ERROR);
            } catch (IOException e) {
                e.printStackTrace();
                setState(State.ERROR);
            }
        }
    }

    @Override
    public void prepareAsync() {
        shouldAutoPlay = true;
        Logger.logD("prepareAsync()");
        // MediaPlayer must be prepared again after stop, so STOPPED is allowed here along with
        // INITIALIZED.
        if (EnumSet.of(State.INITIALIZED, State.STOPPED).contains(_currentState)) {
            registerListeners(getPlayer());
            setState(State.PREPARING);
            // The stopper is armed on every prepare, so each prepare that is still PREPARING after
            // 5 s is checked for connectivity.
            startAutoStopper();
            internetGone = false;
            if (_useResolver) {
                _resolver = new RedirectResolver(Uri.parse(_initialPath));
                _resolver.setOnRedirectHandler(this);
                _resolver.start();
            } else {
                _player.prepareAsync();
            }
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row for the uri; a null cursor, a missing
     * column or an empty result all throw inside the try and give "".
     */
    public String getRealPathFromURI(Context context, Uri contentUri) throws NullPointerException {
        Cursor cursor = null;
        String columnIndexStr;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            columnIndexStr = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // A return inside finally overrides any earlier result, so a failing close also yields
            // "".
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return columnIndexStr;
    }

    @Override
    public int getBufferedPosition() {
        // Always 0; no buffered position is tracked here.
        return 0;
    }

    @Override
    public int getDuration() {
        try {
            // Returns -1 when there is no player, outside these states, or if the player throws;
            // an OutOfMemoryError is also turned into -1.
            if (_player == null || !EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {
                return -1;
            }

            try {
                return _player.getDuration();
            } catch (Exception ignore) {
                return -1;
            }
        } catch (OutOfMemoryError p) {
            p.printStackTrace();
            return -1;
        }

    }

    @Override
    public int getPosition() {
        try {
            // Returns -1 only when the state is outside the set and internetGone is false; with
            // internetGone set, the PREPARING state given by bufferingOnLooseConnection still
            // reads the position.
            if (_player == null || !(EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState) || internetGone)) {
                Logger.logE("");
                return -1;
            }
            int duration = getDuration();
            // Once complete with a known duration, the duration is returned: a finished 180000 ms
            // stream reports 180000, not the player's last position.
            if (_currentState != State.PLAYBACK_COMPLETE || duration < 0) {
                try {
                    return _player.getCurrentPosition();
                } catch (Exception ignore) {
                }
                return -1;
            }
            return duration;
        } catch (OutOfMemoryError p) {
            p.printStackTrace();
            return -1;
        }
    }

    @Override
    public void setPosition(int value) {
        Logger.logV("MPS setPosition position: " + value + " player=" + _player + " _currentState=" + _currentState);
        // Outside these states, or with no player, the seek is dropped without an error, and a
        // seek exception is only logged.
        if (_player == null || !EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {
            return;
        }
        try {
            _player.seekTo(value);
        } catch (Exception e) {
            Logger.logV("MPS seekTo exception: " + e);
        }
    }

    @Override
    public float getVolume() {
        return _currentVolume;
    }

    @Override
    public void setVolume(float volume, boolean influenceSystemVolume) {
        Logger.logD("NativePlayer setVolume volume=" + volume);
        // The same value goes to the left and right channels; influenceSystemVolume is not used.
        _player.setVolume(volume, volume);
        _currentVolume = volume;
    }

    @Override
    public boolean isSeekEnabled() {
        return _seekable;
    }

    // ----- Event listeners callbacks
    public void onPrepared(MediaPlayer player) {
    }

    public void onCompletion(MediaPlayer player) {
    }

    private boolean onError(MediaPlayer player, int what, int extra) {
        return false;
    }

    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }

    /**
     * Only MEDIA_INFO_NOT_SEEKABLE is acted on; every event returns false.
     */
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            _seekable = false;
        }
        return false;
    }

    @Override
    public void connectionBack() {
        internetGone = false;
    }

    public void internetGain() {
        // Moves straight to PAUSED without touching the player.
        setState(State.PAUSED);
    }

    @Override
    public void bufferingOnLooseConnection() {
        Logger.logD("Internet connection gone");
        Logger.logE("ERROR: Native player. Internet connection gone. Player state: " + _wrapper.getState());
        // Repeated losses are ignored while already PREPARING or in ERROR, so internetGone is set
        // only on the first loss from a live state.
        if (!EnumSet.of(State.PREPARING, State.ERROR).contains(_wrapper.getState())) {
            internetGone = true;
            _wrapper.setState(State.PREPARING);
        }
    }

    @Override
    public void setPlayingSpeed(final float speed, final float pitch) {

    }

    @Override
    public void setInternetLost(boolean isItLost) {

    }

    @Override
    public String getDataSource() {
        // Returns the path as given, not the one the redirect resolution arrived at.
        return _initialPath;
    }
}
