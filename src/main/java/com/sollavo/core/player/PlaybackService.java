/*
 * A started service without binding. onCreate publishes the instance and registers a connectivity
 * receiver; onStartCommand turns a play intent into play and a stop intent into a stop. play
 * records the show in PlaybackDataStore, builds the wrapper once from the client features, then
 * resets it and prepares the new stream. onDestroy unregisters the receiver, releases the wrapper
 * and clears the instance.
 */
package com.sollavo.core.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.sollavo.core.clients.PlaybackDataStore;
import com.sollavo.core.clients.SollavoDataStore;
import com.sollavo.core.models.ClientFeaturesModel;
import com.sollavo.core.models.ShowModel;
import com.sollavo.core.utils.Logger;

/**
 * Plays the shows. A play intent (stream URL, live flag) plays through the player the client
 * features choose; a stop intent stops it. The player follows the connection while the service
 * runs.
 */
public class PlaybackService extends Service {
    public static final String ACTION_PLAY = "com.sollavo.core.player.action.PLAY";
    public static final String ACTION_STOP = "com.sollavo.core.player.action.STOP";
    public static final String EXTRA_STREAM_URL = "streamUrl";
    public static final String EXTRA_IS_LIVE = "isLive";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance is null while the service is not
     * running.
     */
    private static PlaybackService instance;

    private PlayerWrapper player;
    private boolean shouldStop;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No player exists before the first play, so connectivity changes until then are
            // dropped.
            if (player == null) {
                return;
            }
            // The state is read from ConnectivityManager, not the broadcast; the lost flag is set
            // before each call so the wrapper can read it there.
            if (checkInternetConnection()) {
                player.setInternetLost(false);
                player.connectionBack();
            } else {
                player.setInternetLost(true);
                player.bufferingOnLooseConnection();
            }
        }
    };

    public static PlaybackService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play(intent.getStringExtra(EXTRA_STREAM_URL), intent.getBooleanExtra(EXTRA_IS_LIVE, false));
        } else if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            // Set even when no player exists yet; the next play clears it.
            shouldStop = true;
            if (player != null) {
                player.stop();
            }
        }
        // After the process is killed the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    private void play(String streamUrl, boolean isLive) {
        Logger.logD("PlaybackService: play " + streamUrl + (isLive ? " (live)" : ""));
        shouldStop = false;
        PlaybackDataStore.getInstance().setPlayedShow(new ShowModel(streamUrl, isLive));
        // The player kind is fixed by the first play; null features or a false nativePlayer give
        // ExoPlayerWrapper, and later feature changes apply only once the service is created
        // again.
        if (player == null) {
            ClientFeaturesModel features = SollavoDataStore.getInstance().getClientFeatures();
            player = features != null && features.isNativePlayer()
                    ? new NativePlayerWrapper(this) : new ExoPlayerWrapper(this);
        }
        // The same wrapper serves every show, so it is reset before it takes the new source and
        // prepares.
        player.reset();
        player.setDataSource(streamUrl);
        player.prepareAsync();
    }

    /** The player of the current show, null before the first play. */
    public PlayerWrapper getPlayer() {
        return player;
    }

    /** True once a stop was asked for, until the next play. */
    public boolean getShouldStopFlag() {
        return shouldStop;
    }

    public boolean checkInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as offline.
        return network != null && network.isConnected();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        if (player != null) {
            player.release();
            player = null;
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
