/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the PlayerWrapper interface and maps its playback
 * events onto the wrapper's own State values. prepareAsync builds a new player each time: it
 * chooses a media source type from the URL's last path segment, reads over an OkHttp client
 * (optionally pinned to a bundled CA on older Android releases), and starts a one-second watchdog
 * on the constructor's Handler. The watchdog counts consecutive buffering or error ticks, restarts
 * the player once, and for live shows stops and releases it after a second stall.
 * onPlayerStateChanged cancels the watchdog once the player first reaches READY, while
 * onPlayerError and onLoadError feed it through the shared isError flag. Buffer sizes and
 * durations are static, so a server override applied by any constructor persists for every later
 * instance.
 */
package com.sollavo.core.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnovik.GarnoVik;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.util.Util;
import com.sollavo.core.clients.SollavoDataStore;
import com.sollavo.core.clients.PlaybackDataStore;
import com.sollavo.core.models.ClientFeaturesModel;
import com.sollavo.core.utils.LocaleUtils;
import com.sollavo.core.utils.Logger;
import com.sollavo.core.utils.SollavoApplication;
import com.sollavo.v2.utils.ServerLogHelper;
import com.nobexinc.v2.rc.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.TlsVersion;

/**
 * Wrapper over ExoPlayer's SimpleExoPlayer
 */
public class ExoPlayerWrapper extends PlayerWrapper implements Player.EventListener, TrackSelector.InvalidationListener,
    CacheDataSource.EventListener, CacheWriter.ProgressListener, AudioListener, MediaSourceEventListener,
    AudioRendererEventListener, AnalyticsListener
{
    private static final String TAG                      = "ExoPlayerWrapper";
    public static final String  PLAYBACK_ACTION          = "playbackAction";
    /**
     * Shared meter that mediaDataSourceFactory reports to; the track selector instead uses a
     * separate meter built on every prepareAsync call.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER  = new DefaultBandwidthMeter();
    /**
     * Allocation size in bytes for the DefaultAllocator; the constructor replaces it with a
     * positive server value when one is set.
     */
    private static int BUFFER_SEGMENT_SIZE               = 64 * 1024;
    /**
     * The four buffer durations below are passed in this order to DefaultLoadControl; each may be
     * overridden by the constructor.
     */
    private static int MIN_BUFFER_MS                     = 6 * 1000;
    private static int MAX_BUFFER_MS                     = 10 * 1000;
    private static int BUFFER_SEGMENT_COUNT              = 256;
    private static int MIN_LOAD_RETRY_COUNT              = 5;
    /**
     * Also seeds MIN_BUFFERING_TIME, which is computed once at class load from this default, so a
     * later override of this field does not change the watchdog threshold.
     */
    private static int MIN_PLAYABLE_DURATION             = 6 * 1000;
    private static int MIN_PLAYABLE_DURATION_AFTER_REBUFFER = 1500;

    /**
     * Number of buffering checks (one per TIME_INTERVAL) after which the player is restarted or stopped.
     */
    private static int MIN_BUFFERING_TIME = ((MIN_PLAYABLE_DURATION * 3) / 1000);
    /**
     * time interval 1 sec.
     */
    private static int TIME_INTERVAL = 1000;
    /**
     * Consecutive watchdog ticks spent in STATE_BUFFERING without an error; reset by any
     * non-buffering tick, by READY, and by prepareAsync.
     */
    private int bufferingSecsCount = 0;
    /**
     * Consecutive watchdog ticks with an error while the network is up and the show is live;
     * reaching MIN_BUFFERING_TIME (18 with defaults) stops the player.
     */
    private int errorBufferingSecCount = 0;
    /**
     * Set by onPlayerError, set to the live-show flag by onLoadError, and cleared on READY and on
     * each prepareAsync.
     */
    private boolean isError = false;
    private boolean internetLost = false;
    /**
     * Restarts already made by the watchdog for the current stall; one restart is allowed before a
     * live stream is stopped.
     */
    private int reInitCount = 0;

    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer        _player;
    private MediaCodecRenderer     _audioTrackRenderer;
    /**
     * Last volume requested through setVolume; prepareAsync resets it to 1.0 without pushing it to
     * the new player.
     */
    private float                  _currentVolume;
    /**
     * Checked first by the watchdog so a run that is already queued or executing exits once
     * removeBufferingListener has been called; prepareAsync clears it.
     */
    private boolean isKillListener = false;

    //Player Variables
    private Handler mainHandler;
    private DataSource.Factory mediaDataSourceFactory;
    private String userAgent;
    private OkHttpClient okHttpClient;

    /**
     * Watchdog that runs every TIME_INTERVAL on handler from prepareAsync until the first READY
     * state or a release. Example with defaults: 18 consecutive buffering ticks trigger one
     * restartPlayer; 18 more after that stop and release a live stream and show a toast.
     */
    private Runnable bufferingListener = new Runnable() {
        @Override
        public void run() {
            // release() and onPlayerStateChanged set this flag, so a tick that races with them
            // does nothing and does not reschedule itself.
            if(isKillListener) {
                return;
            }

            // Cleared on every path that stops, releases or restarts the player; restartPlayer
            // already posts a fresh watchdog through prepareAsync, so rescheduling here would run
            // two at once.
            boolean needToBeRepeat = true;

            // While an error or a network loss is flagged, the buffering-based restart path is
            // paused and its counters start over.
            if (isError || internetLost) {
                bufferingSecsCount = 0;
                reInitCount = 0;

                // Only a playback error with the network still up counts toward the stop; a lost
                // connection just waits for the flag to clear.
                if(isError && !internetLost) {
                    // For on-demand shows the error ticks are neither counted nor acted on, and
                    // the watchdog keeps polling.
                    if(!PlaybackDataStore.getInstance().isPlayedShowLive()) {
                        Log.d(TAG, "Played show isn't live. Do not need to use auto stopper");
                    } else {
                        errorBufferingSecCount++;
                        // Example with defaults: MIN_BUFFERING_TIME is (6000 * 3) / 1000 = 18, so
                        // the eighteenth consecutive error tick stops the player.
                        if (errorBufferingSecCount >= MIN_BUFFERING_TIME) {
                            Log.d(TAG, "No need re-init player any more. Stop it and release");
                            // stop() must come before release(), because stop() only acts while
                            // the state allows it and release() nulls _player and cancels this
                            // watchdog.
                            stop();
                            PlaybackServiceHelper.setLastAction("com.sollavo.core.player.action.STOP");
                            release();
                            errorBufferingSecCount = 0;
                            needToBeRepeat = false;
                            String message = LocaleUtils.getInstance().getString(R.string.connection_error_message);
                            try {
                                // Toast failures are only printed, so the counter reset below
                                // still runs.
                                Toast.makeText(SollavoApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // A clean tick (no error flagged, network up) clears the error streak, so errors
                // must be consecutive to reach the threshold.
                errorBufferingSecCount = 0;
                // Only consecutive buffering ticks count; any tick in another playback state, or
                // with no player, starts the count over.
                if (_player != null && _player.getPlaybackState() == Player.STATE_BUFFERING) {
                    bufferingSecsCount++;
                } else {
                    bufferingSecsCount = 0;
                    errorBufferingSecCount = 0;
                }

                if (bufferingSecsCount >= MIN_BUFFERING_TIME) {
                    // reInitCount is 0 here after a fresh prepare, so the first stall restarts;
                    // prepareAsync inside restartPlayer resets it to 0 and the increment below
                    // then sets it to 1, so the next stall takes the stop path.
                    if (reInitCount < 1) {
                        Log.d(TAG, "Player in buffering already 10 seconds. Start re-init player.");
                        restartPlayer();
                        reInitCount++;
                        bufferingSecsCount = 0;
                        needToBeRepeat = false;
                    } else {
                        // A stalled on-demand show is left buffering; bufferingSecsCount stays at
                        // or above the threshold, so this branch logs on every later tick until
                        // the state changes.
                        if(!PlaybackDataStore.getInstance().isPlayedShowLive()) {
                            Log.d(TAG, "Played show isn't live. Do not need to use auto stopper");
                        } else {
                            Log.d(TAG, "No need re-init player any more. Stop it and release");

                            stop();
                            PlaybackServiceHelper.setLastAction("com.sollavo.core.player.action.STOP");
                            release();
                            reInitCount = 0;
                            bufferingSecsCount = 0;
                            needToBeRepeat = false;

                            String message = LocaleUtils.getInstance().getString(R.string.connection_error_message);
                            Toast.makeText(SollavoApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // Reschedules itself for another second only when none of the stop, release or restart
            // paths ran.
            if (needToBeRepeat) {
                handler.postDelayed(this, TIME_INTERVAL);
            }
        }
    };


    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the wrapper; the watchdog and setPlayingSpeed run there.
     */
    private Handler                handler;

    // Constructors

    public ExoPlayerWrapper(Context context) {
        super(context);
        // The constructor must run on a thread that has a Looper, or creating this Handler fails.
        handler = new Handler();

        // Server settings replace the static buffer values only when they are positive; zero or
        // negative values keep the current ones. Because the fields are static, the new values
        // stay in place for every later instance.
        SollavoDataStore sollavoDataStore = SollavoDataStore.getInstance();
        if (sollavoDataStore.getClientFeatures() != null) {
            ClientFeaturesModel.ExoplayerSettings exoplayerSettings = sollavoDataStore.getClientFeatures().getExoplayerSettings();
            if (exoplayerSettings != null) {
                if (exoplayerSettings.getExoMinBufferMs() > 0) {
                    MIN_BUFFER_MS = exoplayerSettings.getExoMinBufferMs();
                }

                if (exoplayerSettings.getExoMaxBufferMs() > 0) {
                    MAX_BUFFER_MS = exoplayerSettings.getExoMaxBufferMs();
                }

                if (exoplayerSettings.getExoBufferForPlaybackMs() > 0) {
                    MIN_PLAYABLE_DURATION = exoplayerSettings.getExoBufferForPlaybackMs();
                }

                if (exoplayerSettings.getExoBufferForPlaybackAfterRebufferMs() > 0) {
                    MIN_PLAYABLE_DURATION_AFTER_REBUFFER = exoplayerSettings.getExoBufferForPlaybackAfterRebufferMs();
                }

                if (exoplayerSettings.getExoIndividualAllocationSize() > 0) {
                    BUFFER_SEGMENT_SIZE = exoplayerSettings.getExoIndividualAllocationSize();
                }

                if (exoplayerSettings.getExoInitialAllocationCount() > 0) {
                    BUFFER_SEGMENT_COUNT = exoplayerSettings.getExoInitialAllocationCount();
                }
            }
        }
    }

    // Private helper methods

    private void removeBufferingListener() {
        // Marks the watchdog as dead and drops any pending run; a later prepareAsync clears the
        // flag and posts it again.
        if(handler != null && bufferingListener != null) {
            isKillListener = true;
            try {
                handler.removeCallbacks(bufferingListener);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * DefaultDataSourceFactory serves local schemes such as file, asset and content itself and
     * sends network URIs to the OkHttp factory, so okHttpClient and userAgent must already be set.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;

        return new DefaultDataSourceFactory(_context, bandwidthMeter,
                buildOkHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Chooses the source type from the extension of the URI's last path segment, e.g. "live.m3u8"
     * gives HLS, "stream.mpd" gives DASH and "song.mp3" gives a progressive source; an empty
     * segment is treated as "". Every source is wrapped in a ConcatenatingMediaSource.
     */
    @SuppressWarnings("unchecked")
    private MediaSource buildMediaSource(Uri uri) {
        int type;
        String lastPathSegment = "";
        if(!TextUtils.isEmpty(uri.getLastPathSegment())){
            lastPathSegment = uri.getLastPathSegment();
        }
        // Only the file name is inspected, so query parameters and the host take no part in the
        // choice.
        type = Util.inferContentType(lastPathSegment);

        switch (type) {
            // DashMediaSource HLS SmoothStreaming
            case C.TYPE_DASH: {
                // Segment chunks load through mediaDataSourceFactory, which reports to the
                // bandwidth meter, while the manifest loads through a factory without a meter;
                // prepareAsync must set mediaDataSourceFactory first.
                DashMediaSource mediaSource = new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)
                ).createMediaSource(uri);
                return new ConcatenatingMediaSource(mediaSource);
            }
            case C.TYPE_SS: {
                SsMediaSource mediaSource = new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)
                ).createMediaSource(uri);
                return new ConcatenatingMediaSource(mediaSource);
            }
            case C.TYPE_HLS: {
                HlsMediaSource mediaSource = new HlsMediaSource.Factory( buildDataSourceFactory(false) ) .createMediaSource(uri);
                return new ConcatenatingMediaSource(mediaSource);
            }
            // Constant-bitrate seeking lets progressive streams such as MP3 without a seek index
            // still report as seekable.
            case C.TYPE_OTHER: {
                ExtractorsFactory extractorsFactory =
                        new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                        buildDataSourceFactory(false),
                        extractorsFactory)
                        .createMediaSource(uri);
                return new ConcatenatingMediaSource(mediaSource);
            }
            // Any other inferred type ends preparation with an IllegalStateException thrown out of
            // prepareAsync or changePlayedUrl.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Passes the same OkHttp client built in prepareAsync to every network read, so its TLS and
     * protocol settings apply to the manifests and segments.
     */
    private OkHttpDataSourceFactory buildOkHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new OkHttpDataSourceFactory(this.okHttpClient, userAgent, bandwidthMeter);
    }

    /**
     * Runs only for stream URLs containing a fixed substring and only on API levels up to M (23);
     * in every other case the builder keeps the platform's default trust settings.
     */
    private void setupCertificate(OkHttpClient.Builder okHttpClientBuilder, String dataSource) {
        if (!TextUtils.isEmpty(dataSource) && dataSource.contains("sollavo")) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                try {
                    // Load CAs from an InputStream
                    InputStream caInput = new BufferedInputStream(SollavoApplication.getAppContext().getAssets().open("sollavo.crt"));
                    Certificate ca;
                    try {
                        // The bundled certificate asset is parsed as X.509 and the stream is
                        // closed in the finally block even if parsing fails.
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        ca = cf.generateCertificate(caInput);
                        Logger.logD("ca=" + ((X509Certificate) ca).getSubjectDN());
                    } finally {
                        caInput.close();
                    }

                    // Create a KeyStore containing our trusted CAs
                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // A null stream and null password initialize an empty keystore, so the single
                    // CA entry below is the only trust anchor it holds.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    // Create a TrustManager that trusts the CAs in our KeyStore
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    // The factory's trust managers accept only chains that lead to that one CA.
                    tmf.init(keyStore);

                    // Create an SSLContext that uses our TrustManager
                    HttpsURLConnection.setDefaultSSLSocketFactory(getSslFactory(tmf));
                    // Each getSslFactory call creates a separate SSLContext. The
                    // HttpsURLConnection default set above affects the whole process, not just
                    // this client.
                    okHttpClientBuilder.sslSocketFactory(getSslFactory(tmf), (X509TrustManager) tmf.getTrustManagers()[0]);
                    // Connections try TLS 1.2 with modern ciphers first, then the compatible TLS
                    // spec, then cleartext for plain http URLs.
                    ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .build();

                    List<ConnectionSpec> specs = new ArrayList<>();
                    specs.add(spec);
                    specs.add(ConnectionSpec.COMPATIBLE_TLS);
                    specs.add(ConnectionSpec.CLEARTEXT);

                    okHttpClientBuilder.connectionSpecs(specs);
                } catch (Exception e) {
                    // Any failure is only printed, so the client keeps whatever settings were
                    // applied before the failing step.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a TLS context with no client key managers and the default random source, so only
     * server trust is customized.
     */
    private SSLSocketFactory getSslFactory(TrustManagerFactory tmf) throws Exception {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        // The first TrustManager of the same factory is passed to OkHttp alongside this socket
        // factory, which keeps the two consistent.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }

    /**
     * The order matters: stop() needs a live state and player, release() frees the player and
     * cancels the watchdog, and prepareAsync builds a new player and posts a fresh watchdog.
     */
    private void restartPlayer() {
        Log.d(TAG, "1) Stop current playing");
        stop();

        Log.d(TAG, "2) Release current player");
        release();

        Log.d(TAG, "3) Re-init player");
        prepareAsync();
    }

    /**
     * True only when client features are loaded and the audio SDK flag is set; it returns false
     * before features arrive.
     */
    private boolean isAudioSDKAvailable() {
        SollavoDataStore sollavoDataStore = SollavoDataStore.getInstance();
        ClientFeaturesModel clientFeatures = sollavoDataStore.getClientFeatures();
        return (clientFeatures != null && clientFeatures.isAudioSDKAvailable());
    }

    /**
     * Initializes the GarnoVik singleton at most once, and only when features with a key are
     * present; callers still use getInstance() right after, which relies on isAudioSDKAvailable
     * having been checked first.
     */
    private void initAudioSdkIfNeeded() {
        if (GarnoVik.getInstance() == null) {
            SollavoDataStore sollavoDataStore = SollavoDataStore.getInstance();
            ClientFeaturesModel clientFeatures = sollavoDataStore.getClientFeatures();
            boolean isInit = clientFeatures != null && clientFeatures.isAudioSDKAvailable();
            if (isInit) {
                GarnoVik.init(SollavoApplication.getAppContext(), clientFeatures.getAudioSdkKey());
                Logger.logD("PositionUpdater: Init Audio Monster SDK");
            }
        }
    }

    /**
     * Reports only URLs containing ".mp3", and only while the SDK feature is on; it runs on
     * prepare, URL change, start and every READY state.
     */
    private void trackStreamUrl() {
        if (_streamUrl.contains(".mp3") && this.isAudioSDKAvailable()) {
            this.initAudioSdkIfNeeded();
            GarnoVik.getInstance().initPlayer(this._player);
            GarnoVik.getInstance().addData("TrackUrl", this._streamUrl);
        }
    }

    // Public override methods

    @Override
    public void setPlayingSpeed(final float speed, final float pitch) {
        // The player is used on the thread that built it, as its release and restart are.
        handler.post(new Runnable() {
            // Runs on handler's thread; PlaybackParameters takes the speed and pitch as
            // multipliers, e.g. 1.5f plays one and a half times as fast.
            @Override
            public void run() {
                PlaybackParameters param = new PlaybackParameters(speed, pitch);

                // Speed is reported as text such as "x1.5".
                if (ExoPlayerWrapper.this.isAudioSDKAvailable()) {
                    ExoPlayerWrapper.this.initAudioSdkIfNeeded();
                    GarnoVik.getInstance().addData("PLAYER_SPEED", "x" + speed);
                }

                // A null player here means the speed change is dropped; it is not stored for the
                // next player.
                if (_player != null) {
                    try {
                        _player.setPlaybackParameters(param);
                    } catch (NullPointerException e) {
                        Log.e(TAG, "Cannot set the new parameters to the player instance", e);
                    }
                }
            }
        });
    }

    /**
     * Releases the player and returns to IDLE, which setDataSource requires before it accepts a
     * new URL; already IDLE is a no-op.
     */
    @Override
    public void reset() {
        if (!_currentState.equals(State.IDLE)) {
            Log.d(TAG, "reset() the player");
            release();
            setState(State.IDLE, "reset the player");
        }
    }

    /**
     * Requires a player created by prepareAsync and not yet released.
     */
    public PlaybackParameters getCurrentPlaybackParameters() {
        return _player.getPlaybackParameters();
    }

    /**
     * Safe to call repeatedly: with no player only the log runs. The wrapper's State is left
     * unchanged.
     */
    @Override
    public void release() {
        if (_player != null) {
            // Unregistering first keeps the released player from calling back into this wrapper.
            _player.removeListener(this);
            _player.release();
            Logger.logD("ERROR: ExoPlayer. 'release' Remove buffering position listener");
            _player = null;
            trackSelector = null;


            // The watchdog is cancelled only when a player existed; with no player it may still be
            // scheduled.
            removeBufferingListener();
        }

        Logger.logD("release()");
    }

    /**
     * Requires a player that is READY and set to play, and excludes the wrapper ERROR state even
     * if the player still reports ready.
     */
    @Override
    public boolean isPlaying() {
        return _player != null
                && _currentState != State.ERROR
                && _player.getPlaybackState() == Player.STATE_READY
                && _player.getPlayWhenReady();
    }

    /**
     * Returns -1 without a player or outside the listed states; after completion it reports the
     * duration, so progress shows the full length.
     */
    @Override
    public int getPosition() {
        if (_player != null) {
            if (EnumSet.of(
                    State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE)
                    .contains(this._currentState)) {

                int duration = getDuration();
                // A negative duration falls through to the live position below.
                if (_currentState == State.PLAYBACK_COMPLETE && duration >= 0) {
                    return duration;
                }

                try {
                    return (int) _player.getCurrentPosition();
                } catch (Exception e) {
                    return -1;
                }

            }
        }
        return -1;
    }

    /**
     * Requires an existing player; the position is in milliseconds narrowed to int.
     */
    @Override
    public int getBufferedPosition() {
        return (int) _player.getBufferedPosition();
    }

    @Override
    public boolean isSeekEnabled() {
        return _player != null && _player.isCurrentWindowSeekable();
    }

    /**
     * Seeks only in the listed states and only when the current window is seekable; otherwise the
     * request is ignored, and seek errors are only logged.
     */
    @Override
    public void setPosition(int position) {
        Logger.logV("MPS setPosition position: " + position + " player=" + _player + " _currentState=" + _currentState);
        if (_player != null) {
            if (EnumSet.of(
                    State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE)
                    .contains(this._currentState)) {
                try {
                    if (this.isSeekEnabled()) {
                        _player.seekTo(position);
                    }
                } catch (Exception e) {
                    Logger.logV("MPS seekTo exception: " + e);
                }
            }
        }
    }

    @Override
    public String getDataSource() {
        return _streamUrl;
    }

    /**
     * Accepted only in IDLE; in any other state the URL is ignored and only logged, so callers
     * reset first.
     */
    @Override
    public void setDataSource(String streamURL) {
        if (_currentState == State.IDLE) {
            _streamUrl = streamURL;
            // Snapshots the show being played so later code can compare against the URL that
            // belongs to it.
            latestShow = PlaybackDataStore.getInstance().getPlayedShow();
        }
        else {
            Logger.logD("ExoPlayer: Can't set stream URL while player in state " + _currentState);
        }
    }

    @Override
    public void prepareAsync() {
        prepareAsync(true);
    }

    /**
     * Builds a new player for _streamUrl and overwrites _player; callers that may hold an old
     * player, such as restartPlayer, release it first. With isAutoPlay false the state is not set
     * to PREPARING and READY later moves it to PREPARED.
     */
    @Override
    public void prepareAsync(boolean isAutoPlay) {
        // An empty URL returns before any state changes, so no player or watchdog is created.
        if (TextUtils.isEmpty(_streamUrl)) {
            Logger.logD("ExoPlayer: stream url cannot be null");
            return;
        }

        // Each prepare starts with a fresh restart budget and no earlier error. The watchdog's
        // restart path depends on this reset.
        bufferingSecsCount = 0;
        reInitCount = 0;
        isError = false;

        // Clearing the flag before posting lets the new watchdog run after a release set it; the
        // first check happens one TIME_INTERVAL later.
        isKillListener = false;
        handler.postDelayed(bufferingListener, TIME_INTERVAL);
        // Media source events are delivered on this Handler, and changePlayedUrl reuses it for
        // later sources.
        mainHandler = new Handler();


        // Falls back to the application context when the wrapper was built without one.
        Context context = _context != null ? _context : SollavoApplication.getAppContext();
        DefaultBandwidthMeter bandwidthMeter =
                new DefaultBandwidthMeter.Builder(context).build();

        //Creating Track Selector
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // Registers this wrapper for invalidation callbacks and gives the selector the per-prepare
        // bandwidth meter.
        trackSelector.init(this, bandwidthMeter);

        // The first argument makes the allocator trim its memory on reset.
        DefaultAllocator allocator = new DefaultAllocator(true, BUFFER_SEGMENT_SIZE);
        // With the class defaults the durations are 6000, 10000, 6000 and 1500 ms.
        LoadControl loadControl =
                new DefaultLoadControl.Builder()
                        .setAllocator(allocator)
                        .setBufferDurationsMs(MIN_BUFFER_MS,
                                MAX_BUFFER_MS,
                                MIN_PLAYABLE_DURATION,
                                MIN_PLAYABLE_DURATION_AFTER_REBUFFER)
                        .createDefaultLoadControl();

        //Creating the player

        // Logging current exo player settings to server
        ServerLogHelper.getInstance(context).sendExoplayerLog(MIN_BUFFER_MS,
                MAX_BUFFER_MS,
                MIN_PLAYABLE_DURATION,
                MIN_PLAYABLE_DURATION_AFTER_REBUFFER);

        // Lazy preparation is disabled, so loading starts as soon as prepare is called below.
        _player = new SimpleExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .setUseLazyPreparation(false)
                .build();
        _player.addListener(this);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build();
        // The false flag means the player does not request or react to audio focus itself.
        _player.setAudioAttributes(audioAttributes, false);
        _player.addAudioListener(this);
        _player.addAnalyticsListener(this);

        _player.setPlayWhenReady(isAutoPlay);
        // The new player starts at full volume, so a volume set on an earlier player is not
        // carried over.
        _currentVolume = 1.0f;

        userAgent = Util.getUserAgent(context, "ExoPlayerWrapper");

        // The client follows http and https redirects and retries failed connections.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .followSslRedirects(true)
                .eventListener(new okhttp3.EventListener() {
                    @Override
                    public void responseBodyEnd(Call call, long byteCount) {
                        super.responseBodyEnd(call, byteCount);
                    }
                });

        // When the server asks to avoid HTTP/2, the client uses only HTTP/1.1.
        if (SollavoDataStore.getInstance().getClientFeatures() != null && SollavoDataStore.getInstance().getClientFeatures().isExcludeHttp2()) {
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }

        // Must run before build(), since OkHttpClient copies the builder's TLS settings at build
        // time.
        setupCertificate(builder, _streamUrl);
        this.okHttpClient = builder.build();

        // Built after okHttpClient and userAgent because the OkHttp factory reads both fields.
        mediaDataSourceFactory = buildDataSourceFactory(true);

        // Anything not starting with "http" is treated as a local path, e.g. "/data/show.mp3"
        // becomes a file URI and then a progressive source.
        Uri mediaUri = _streamUrl.startsWith("http") ? Uri.parse(_streamUrl) : Uri.fromFile(new File(_streamUrl));
        MediaSource mediaSource = buildMediaSource(mediaUri);
        mediaSource.addEventListener(mainHandler, this);
        // Both flags reset the position and state, so every prepare starts from the beginning of
        // the stream.
        _player.prepare(mediaSource, true, true);

        if(isAutoPlay) {
            this.setState(State.PREPARING,"ExoPlayerWrapperprepareAsync");
        }
        // When the URL is an MP3 and the feature is on, the new player is handed to the audio SDK
        // here.
        this.trackStreamUrl();
    }

    /**
     * With an existing player the URL is swapped in place without a new watchdog; otherwise a full
     * prepareAsync builds the player.
     */
    @Override
    public void changePlayedUrl(String url) {
        _streamUrl = url;
        latestShow = PlaybackDataStore.getInstance().getPlayedShow();
        if (_player != null && !TextUtils.isEmpty(_streamUrl)) {
            // Parsed as a URI directly, without the file-path conversion prepareAsync applies.
            Uri mediaUri = Uri.parse(_streamUrl);
            MediaSource mediaSource = buildMediaSource(mediaUri);
            mediaSource.addEventListener(mainHandler, this);
            // Stopping first discards the old source's buffers before the new source is prepared.
            _player.stop();

            _player.prepare(mediaSource, true, true);
            _player.setPlayWhenReady(true);
            // Playback of the new source starts from the beginning and begins immediately because
            // play-when-ready is set.
            _player.seekTo(0);
            Log.d(TAG, ". Changed ondemand show and as a result, changed played URL.");
            this.setState(State.PREPARING,"ExoPlayerWrapper. Changed ondemand show and as a result, changed played URL.");

            this.trackStreamUrl();
        } else {
            prepareAsync();
        }
    }

    /**
     * Allowed only from PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETE; a STOPPED player needs a
     * new prepare first.
     */
    @Override
    public void start() {
        Logger.logD("ERROR: start() with State = " + _currentState);
        // These states all imply a player exists, which the call below relies on.
        if (EnumSet.of(
                State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE)
                .contains(this._currentState)) {

            this._player.setPlayWhenReady(true);
            this.trackStreamUrl();
            setState(State.STARTED);
        }
    }

    /**
     * Acts from PREPARING too, so an in-progress load can be cancelled; from IDLE or ERROR nothing
     * happens.
     */
    @Override
    public void stop() {
        Logger.logD("ERROR: stop() with State = " + _currentState);
        if (EnumSet.of(
                State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED,  State.PLAYBACK_COMPLETE, State.PREPARING)
                .contains(this._currentState)) {
            if (_player != null) {
                _player.stop();
                // Rewinds to the start so a later prepare or start begins at zero.
                _player.seekTo(0);
            }
            setState(State.STOPPED,"ExoPlayerWrapper. Was stopped with state" + _currentState);
        }
    }

    /**
     * From any state other than STARTED or PAUSED this is a no-op.
     */
    @Override
    public void pause() {
        if (EnumSet.of(
                State.STARTED, State.PAUSED)
                .contains(this._currentState)) {

            _player.setPlayWhenReady(false);
            Log.d(TAG, "playing was paused manually");
            setState(State.PAUSED,"ExoPlayerWrapperplaying was paused manually");
        }
    }

    /**
     * The volume is stored even without a player, but a later prepareAsync resets the stored value
     * to 1.0.
     */
    @Override
    public void setVolume(float volume, boolean notify) {
        Logger.logD("ExoPlayerWrapper setVolume volume=" + volume);
        if(_player != null){
            _player.setVolume(volume);
        }
        _currentVolume = volume;
    }

    @Override
    public float getVolume() {
        return _currentVolume;
    }

    /**
     * Returns -1 without a player or outside the listed states; otherwise it returns the player's
     * duration in milliseconds narrowed to int.
     */
    @Override
    public int getDuration() {
        if (_player != null
                && EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE)
                .contains(this._currentState)) {

            long duration;
            try {
                duration = _player.getDuration();
            } catch (Exception e) {
                return -1;
            }
            return (int) duration;
        }
        return -1;
    }

    /**
     * Moves by seconds relative to the current position, negative for backward; requires a player.
     * Example: at 30000 ms with -10 the target is 20000 and "-10 seconds" is sent as a backward
     * event.
     */
    @Override
    public int rewinds(float seconds) {
        long position = _player.getCurrentPosition();
        long nextPosition = (long) (position + seconds * 1000);

        // A target before zero is not sought, e.g. 5000 ms with -10 gives -5000; the value is
        // still returned unclamped.
        if (nextPosition >= 0) {
            _player.seekTo(nextPosition);
            if (this.isAudioSDKAvailable()) {
                this.initAudioSdkIfNeeded();
                // The difference is truncated to whole seconds, so a 2.5-second move reports 2.
                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(nextPosition - position);
                if (seconds > 0) {
                    GarnoVik.getInstance().addData("PLAYER_FORWARD", diffSeconds + " seconds");
                } else {
                    GarnoVik.getInstance().addData("PLAYER_BACKWARD", diffSeconds + " seconds");
                }
            }
        }

        return (int) nextPosition;
    }

    /**
     * Unlike setPosition, this does not check whether the window is seekable.
     */
    @Override
    public void seekTo(int msec) {
        if (EnumSet.of(
                State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE)
                .contains(this._currentState)) {
            _player.seekTo(msec);
        }
    }

    /**
     * Stops any existing player and sets STOPPED whatever the current state, unlike stop().
     */
    @Override
    public void forcedStop() {
        if (_player != null) {
            _player.stop();
        }
        setState(State.STOPPED,"ExoPlayerWrapper. Forced stop player.");
    }

    // Public helper methods


    @Override
    public void setInternetLost(boolean isItLost) {
        // This flag is read by the watchdog and onPlayerStateChanged; it is separate from
        // internetGone, which onPlayerError reads.
        internetLost = isItLost;
    }

    @Override
    public void connectionBack() {
        // Only clears internetGone; the wrapper's state is left as it is until the player reports
        // its next change.
        internetGone = false;
    }

    @Override
    public void bufferingOnLooseConnection() {
        Logger.logD("ERROR: Exoplayer. Internet connection gone. Player state: " + getState());
        // Skipped when already PREPARING or in ERROR, so an error state is not replaced by
        // PREPARING.
        if (!EnumSet.of(State.PREPARING, State.ERROR).contains(getState())) {
            internetGone = true;
            setState(State.PREPARING);
        }
    }

    // Overridden methods

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        // This and the following logging-only callbacks keep the listener interfaces satisfied.
        Log.d(TAG, "onTimelineChanged");
    }


    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "onTracksChanged" + trackSelections);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "onLoadingChanged(). Is loading = " + isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters){
        Log.d(TAG, "onPlaybackParametersChanged" + playbackParameters);
    }

    /**
     * Every error is sent to the server log; the state change and the isError flag are skipped
     * while internetGone is set.
     */
    @Override
    public void onPlayerError(@NonNull ExoPlaybackException error) {
        ServerLogHelper.getInstance(_context).sendExoplayerErrorLog(getState(), error);
        if(!internetGone) {
            // When the service asks to stop on errors, playback is stopped through the helper,
            // passing whether the show is live.
            if(PlaybackService.getInstance().getShouldStopFlag()) {
                PlaybackServiceHelper.stop(_context, PlaybackDataStore.getInstance().isPlayedShowLive());
            }
            // A cause whose text contains "429" (HTTP Too Many Requests) moves the player to
            // REDIRECT instead of ERROR.
            if (error.getCause() != null && error.getCause().toString().contains("429")) {
                setState(State.REDIRECT,"ExoPlayerWrapper. Should make redirect to WEB. ERROR:" + error.getMessage());
            } else {
                try {
                    // getSourceException throws when the error is not of source type; the catch
                    // then falls back to the error's own text.
                    String errorMessage = !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : error.getSourceException().getMessage();
                    setState(State.ERROR,"ExoPlayerWrapper. Playing error: " + errorMessage);
                }catch (Exception e){
                    setState(State.ERROR,"ExoPlayerWrapper. Playing error: " + error);
                }
            }
            Logger.logE("ERROR: Exoplayer got an error " + error.getMessage());
            // Setting isError makes the watchdog count error ticks instead of buffering ticks.
            isError = true;
        }
    }

    @Override
    public void onSeekProcessed() {
        Log.d(TAG, "ExoPlayerWrapper:  onSeekProcessed");
    }

    @Override
    public void onTrackSelectionsInvalidated() {
        Log.d(TAG, "ExoPlayerWrapper:  onTrackSelectionsInvalidated()");
    }



    /**
     * Each playback state is checked separately and more than one log can be sent per call, e.g.
     * READY and then the IDLE check.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Reaching READY is the point where the watchdog ends for this prepare; later stalls are
        // not watched until prepareAsync runs again.
        if (playbackState == Player.STATE_READY) {
            this.trackStreamUrl();
            if (playWhenReady) {
                setState(State.STARTED);
                Log.d(TAG, "onPlayerStateChanged() set state to STARTED. Remove buffering listener");


            } else {
                setState(State.PREPARED);
                Log.d(TAG, "onPlayerStateChanged() set state to PREPARED. Remove buffering listener");
            }

            // Clearing the error flag here means a recovered live stream is not stopped by an
            // earlier error.
            bufferingSecsCount = 0;
            isError = false;
            removeBufferingListener();
            ServerLogHelper.getInstance(_context).sendExoplayerStateChangedLog("ExoPlayer.STATE_READY");
        }

        // ENDED becomes PLAYBACK_COMPLETE, after which getPosition reports the duration.
        if(playbackState == Player.STATE_ENDED) {
            setState(State.PLAYBACK_COMPLETE,"ExoPlayerWrapper. Playing complete for " + _streamUrl);
            Log.d(TAG, "onPlayerStateChanged() set state to STATE_ENDED(STATE_COMPLETE)");
            ServerLogHelper.getInstance(_context).sendExoplayerStateChangedLog("ExoPlayer.STATE_ENDED");
        }

        // Both buffering branches set PREPARING; they differ only in the logged network state.
        if (internetLost && playbackState == Player.STATE_BUFFERING) {
            Log.d(TAG, "onPlayerStateChanged() set state to PREPARING");
            setState(State.PREPARING, "ExoPlayerWrapper is loading the data");
            ServerLogHelper.getInstance(_context).sendExoplayerStateChangedLog("ExoPlayer.STATE_BUFFERING. Internet gone");
        } else if (playbackState == Player.STATE_BUFFERING) {
            Log.d(TAG, "onPlayerStateChanged(). playbackState is buffering: true");
            setState(State.PREPARING, "ExoPlayerWrapper is loading the data");
            ServerLogHelper.getInstance(_context).sendExoplayerStateChangedLog("ExoPlayer.STATE_BUFFERING. Internet exists");
        }
        if (playbackState == Player.STATE_IDLE) {
            ServerLogHelper.getInstance(_context).sendExoplayerStateChangedLog("ExoPlayer.STATE_IDLE");
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "ExoPlayerWrapper:  onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d(TAG, "ExoPlayerWrapper:  onShuffleModeEnabledChanged");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "ExoPlayerWrapper:  onPositionDiscontinuity");
    }

    // Downloader events
    @Override
    public void onProgress(long requestLength, long bytesCached, long newBytesCached) {

        // This and the other load, cache and audio callbacks below only log, apart from
        // onLoadError.
        Logger.logD("ExoPlayerWrapper: " + "CacheUtil" + " onProgress");

    }
    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.d(TAG, "ExoPlayerWrapper:  onLoadStarted");
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.d(TAG, "ExoPlayerWrapper:  onLoadCompleted");
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Log.d(TAG, "ExoPlayerWrapper:  onLoadCanceled");
    }

    /**
     * Load errors move a non-playing wrapper to PREPARING rather than ERROR, so the player can
     * retry the load.
     */
    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        ServerLogHelper.getInstance(_context).sendExoplayerErrorLog(getState(), error);
        // A null exception is logged as "UNKNOWN".
        final String errorMessage = error != null ? error.getMessage() : "UNKNOWN";

        if (!isPlaying()) {
            setState(State.PREPARING, "ExoPlayerWrapper. Load Error: " + errorMessage);
        }
        // For a live show this arms the watchdog's error counter; for an on-demand show it clears
        // any earlier error flag.
        isError = PlaybackDataStore.getInstance().isPlayedShowLive();
        Logger.logE("ExoPlayerWrapper: " + "ExtractorMediaSourcesEvents" + ". onLoadError: " + errorMessage);

    }

    // Cache events
    @Override
    public void onCacheIgnored(int reason) {
        Logger.logD("ExoPlayerWrapper: " + "Cache" + " Ignored");
    }

    @Override
    public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
        Logger.logD("ExoPlayerWrapper: " + "Cached data" + " in Exoplayer");
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Log.d(TAG, "ExoPlayerWrapper:  onDownstreamFormatChanged");
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Log.d(TAG, "ExoPlayerWrapper:  onUpstreamDiscarded");
    }

    // AudioRendererEventListener
    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        Log.d(TAG, "Exoplayer V2. onAudioEnabled");
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.d(TAG, "Exoplayer V2. onAudioDecoderInitialized");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.d(TAG, "Exoplayer V2. onAudioInputFormatChanged");
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        Log.d(TAG, "Exoplayer V2. onAudioDisabled");
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId){
        Log.d(TAG, "Exoplayer V2. onAudioSessionId");
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Log.d(TAG, "Exoplayer V2. onAudioSinkUnderrun");
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Log.d(TAG, "Exoplayer V2. onSkipSilenceEnabledChanged");
    }

}
