/*
 * Collects name/value entries into the current SessionRequest from the player listener that
 * initPlayer attaches and from the device callbacks reported to this singleton. A song end hands
 * the session to SessionManager, which closes and uploads it, and a fresh session takes its place.
 * Wi-Fi and mobile data states are also tracked, and when both are off a separate session is
 * stored through PreferenceHelper. init has to run first: getInstance is null before it, and
 * PreferenceHelper and SessionManager reach the context through getInstance.
 */
package com.garnovik;

import android.content.Context;

import com.garnovik.bean.SessionRequest;
import com.garnovik.helper.PreferenceHelper;
import com.garnovik.helper.SessionManager;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The audio SDK. It records what the player and the device report as data of the current session;
 * a song's end closes the session and begins the next.
 */
public class GarnoVik implements Listeners.CallBack {
    private static GarnoVik instance;

    private final Context context;
    private final String key;
    /**
     * Package-private and replaced on every song end, so each entry goes to whichever session is
     * current when it is added.
     */
    SessionRequest session;
    private SimpleExoPlayer player;
    /**
     * Both flags start true, so one link reporting off is not taken as offline until the other
     * does too; Wi-Fi off alone leaves dataConnected true and stores nothing.
     */
    private boolean wifiConnected = true;
    private boolean dataConnected = true;

    private GarnoVik(Context context, String key) {
        this.context = context;
        this.key = key;
        session = new SessionRequest(key);
    }

    /** Makes the single instance and registers the device listeners with it. */
    public static synchronized void init(Context context, String key) {
        // A second call is ignored, so the first call's key and context stay in use.
        if (instance == null) {
            instance = new GarnoVik(context.getApplicationContext(), key);
            Listeners.init(instance.context, instance);
        }
    }

    public static GarnoVik getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void addData(String name, String value) {
        session.addData(name, value);
    }

    /** Follows the player: its first READY starts a song, ENDED ends it. */
    public void initPlayer(SimpleExoPlayer player) {
        // Attaching the same player again would add a second listener and double every entry.
        if (player == null || player == this.player) {
            return;
        }
        this.player = player;
        player.addListener(new Player.EventListener() {
            // Kept per listener, so READY, BUFFERING, READY records one start only; ENDED clears
            // it so the next READY starts the next song.
            private boolean started;

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !started) {
                    started = true;
                    onSongStart();
                } else if (state == Player.STATE_ENDED) {
                    started = false;
                    onSongEnd();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                onSongStateChanged(isPlaying);
            }
        });
    }

    @Override
    public void onWifiStatusChanged(boolean isConnected, String ssid) {
        wifiConnected = isConnected;
        addData("WIFI", isConnected ? ssid : "off");
        openNoInternetSessionIfOffline();
    }

    @Override
    public void onDeviceDataStatusChanged(boolean isConncted) {
        dataConnected = isConncted;
        addData("MOBILE_DATA", String.valueOf(isConncted));
        openNoInternetSessionIfOffline();
    }

    private void openNoInternetSessionIfOffline() {
        // Only the first offline report stores a session; while one is stored, later reports keep
        // it. The stored session is a new object with its own id.
        if (!wifiConnected && !dataConnected && PreferenceHelper.getInstance().getNoInternetCurrentSession() == null) {
            PreferenceHelper.getInstance().setNoInternetCurrentSession(new SessionRequest(key));
        }
    }

    @Override
    public void onSongStart() {
        addData("SONG", "start");
    }

    @Override
    public void onSongEnd() {
        addData("SONG", "end");
        // Closed before the field is replaced, so SessionManager gets the object holding this
        // song's entries, including the "end" just added.
        SessionManager.getInstance().sessionClose("song end", session);
        session = new SessionRequest(key);
    }

    @Override
    public void onSongStateChanged(boolean isPlaying) {
        addData("PLAYING", String.valueOf(isPlaying));
    }

    @Override
    public void onAirplaneModeChanged(boolean isOnFlight) {
        addData("AIRPLANE_MODE", String.valueOf(isOnFlight));
    }

    @Override
    public void onHeadPhoneStatusChanged(boolean isPlugged) {
        addData("HEADPHONES", String.valueOf(isPlugged));
    }

    @Override
    public void onBluetoothStatusChanged(boolean isConnected, String deviceName) {
        addData("BLUETOOTH", isConnected ? String.valueOf(deviceName) : "off");
    }

    @Override
    public void onBatterInfo(int percentage) {
        addData("BATTERY", String.valueOf(percentage));
    }

    @Override
    public void onUSBStatusChanged(boolean connected) {
        addData("USB_CHARGING", String.valueOf(connected));
    }

    @Override
    public void onVolumeChanged(int percentage) {
        addData("VOLUME", String.valueOf(percentage));
    }

    @Override
    public void onScreenLockChanged(boolean isLocked) {
        addData("SCREEN_LOCKED", String.valueOf(isLocked));
    }
}
