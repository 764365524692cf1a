/*
 * Turns system broadcasts into calls on one CallBack: a single lazily created receiver listens for
 * battery, Bluetooth, airplane mode, connectivity, headset, screen and volume changes, and
 * onReceive sends each action to a handler that reads current state and reports it. The headset
 * profile is queried once, at construction, to fill the name field that Bluetooth reports then
 * reuse. Handlers skip their callbacks when the callback is null, and the connectivity handler
 * also closes a stored no-internet session whenever a network is active.
 */
package com.garnovik;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.garnovik.bean.SessionRequest;
import com.garnovik.helper.PreferenceHelper;
import com.garnovik.helper.SessionManager;

import java.util.List;

class Listeners extends BroadcastReceiver {

  private final CallBack callback;
  private String name;
  private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
  private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

  /**
   * Registers this one receiver once per action, so every action goes through onReceive; the
   * profile query runs last so name can be filled in asynchronously.
   */
  private Listeners(Context context, CallBack callBack) {
    this.callback = callBack;
    context.registerReceiver(this, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    context.registerReceiver(this, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    context.registerReceiver(this, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
    context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    context.registerReceiver(this, new IntentFilter("android.intent.action.HEADSET_PLUG"));
    context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
    context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    context.registerReceiver(this, new IntentFilter(VOLUME_CHANGED_ACTION));
    checkConnected();
  }

  /**
   * Any exception, including one from a device with no Bluetooth adapter, is swallowed, so name
   * then stays null.
   */
  private void checkConnected() {
    try {
      BluetoothAdapter.getDefaultAdapter().getProfileProxy(GarnoVik.getInstance().getContext(), serviceListener,
          BluetoothProfile.HEADSET);
    } catch (Exception e) {
    }
  }

  /**
   * Double-checked creation: only the first call's context and callback are used, and later calls
   * are ignored even if they pass a different callback.
   */
  static void init(Context context, CallBack callBack) {
    if (INSTANCE == null) {
      synchronized (Listeners.class) {
        if (INSTANCE == null) {
          INSTANCE = new Listeners(context, callBack);
        }
      }
    }
  }

  /**
   * Counts the device as locked when the keyguard restricts input; otherwise as locked only when
   * the screen is not interactive, using isScreenOn before API 20.
   */
  public void handleDeviceLocked(Context context) {
    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    boolean isLocked = false;
    if (!keyguardManager.inKeyguardRestrictedInputMode()) {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      isLocked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !pm.isInteractive() : !pm.isScreenOn();
    } else {
      isLocked = true;
    }
    if (callback != null) callback.onScreenLockChanged(isLocked);
  }

  /**
   * A missing setting falls back to 0, which reports airplane mode as off; any nonzero value
   * reports it as on.
   */
  void handleAeroplane(Context context) {
    boolean isEnabled = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    if (callback != null) callback.onAirplaneModeChanged(isEnabled);
  }

  /**
   * With a null intent, registering a null receiver returns the last sticky headset broadcast,
   * giving the current plug state.
   */
  void handleHeadPhone(Context context, Intent intent) {
    if (intent == null) {
      intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }
    // Only state 0 (unplugged) and 1 (plugged) are reported; a missing extra gives -1 and nothing
    // is sent.
    if (intent != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
      int state = intent.getIntExtra("state", -1);
      if (callback != null) {
        if (state == 0) callback.onHeadPhoneStatusChanged(false);
        if (state == 1) callback.onHeadPhoneStatusChanged(true);
      }
    }
  }

  /**
   * Transitional states such as turning on or off send nothing; on reuses the name captured at
   * construction, which may be null.
   */
  void handleBluetooth() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null) {
      if (adapter.getState() == BluetoothAdapter.STATE_ON) {
        if (callback != null) callback.onBluetoothStatusChanged(true, name);
      }
      if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
        if (callback != null) callback.onBluetoothStatusChanged(false, null);
      }
    }
  }

  /**
   * Wi-Fi reports the SSID and mobile reports data on; other network types send neither callback
   * but still close the pending session.
   */
  void handleWifi(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    if (callback != null) {
      if (activeNetwork != null) {
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
          WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
          String currentSSID = wifiManager.getConnectionInfo().getSSID();
          callback.onWifiStatusChanged(true, currentSSID);
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
          callback.onDeviceDataStatusChanged(true);
        }
        // Any active network ends a session stored as lacking internet, but only when a callback
        // exists.
        SessionRequest noInternetCurrentSession = PreferenceHelper.getInstance().getNoInternetCurrentSession();
        if (noInternetCurrentSession != null) {
          SessionManager.getInstance().sessionClose("no internet", noInternetCurrentSession);
        }
      } else {
        // With no active network both Wi-Fi and mobile data are reported off, Wi-Fi with an empty
        // SSID.
        callback.onWifiStatusChanged(false, "");
        callback.onDeviceDataStatusChanged(false);
      }
    }
  }

  /**
   * The level extra is passed on as is, without the scale extra, and arrives on every battery
   * broadcast.
   */
  private void handleUSBandBattery(Intent intent) {
    int level = intent.getIntExtra("level", 0);
    int status = intent.getIntExtra("status", -1);
    // An unplug reports plugged 0, so no USB callback fires then.
    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
    boolean usbCharge = intent.getIntExtra("plugged", -1) == BatteryManager.BATTERY_PLUGGED_USB;
    if (callback != null) {
      callback.onBatterInfo(level);
      if (usbCharge) {
        callback.onUSBStatusChanged(isCharging);
      }
    }
  }

  private void handleVolume(Context context, Intent intent) {
    int streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    int currentVolume = audio.getStreamVolume(streamType);
    // A share of the stream's own maximum, with integer division, e.g. 7 of 15 gives 700/15 = 46.
    if (callback != null)
      callback.onVolumeChanged(currentVolume * 100 / audio.getStreamMaxVolume(streamType));
  }

  /**
   * Returns null until init has run.
   */
  public static Listeners getInstance() {
    return INSTANCE;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Switching on a null string would throw, so empty or missing actions end here.
    if (TextUtils.isEmpty(action)) return;
    switch (action) {
      case Intent.ACTION_HEADSET_PLUG:
        handleHeadPhone(context, intent);
        break;
      case Intent.ACTION_BATTERY_CHANGED:
        handleUSBandBattery(intent);
        break;
      case Intent.ACTION_AIRPLANE_MODE_CHANGED:
        handleAeroplane(context);
        break;
      case VOLUME_CHANGED_ACTION:
        handleVolume(context, intent);
        break;
      case Intent.ACTION_SCREEN_ON:
      case Intent.ACTION_SCREEN_OFF:
        handleDeviceLocked(context);
        break;
      case ConnectivityManager.CONNECTIVITY_ACTION:
        handleWifi(context);
        break;
      case BluetoothAdapter.ACTION_STATE_CHANGED:
        handleBluetooth();
    }
  }

  /**
   * Keeps the name of the last connected headset device in the list, then closes the proxy at
   * once, so name is refreshed only by checkConnected.
   */
  private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
    @Override
    public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
      List<BluetoothDevice> connectedDevices = bluetoothProfile.getConnectedDevices();
      for (BluetoothDevice connectedDevice : connectedDevices) {
        name = connectedDevice.getName();
      }
      BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, bluetoothProfile);
    }

    @Override
    public void onServiceDisconnected(int profile) {

    }
  };

  /**
   * Receives every state change reported here; the three song methods are never invoked by this
   * class.
   */
  interface CallBack {
    void onWifiStatusChanged(boolean isConnected, String ssid);

    void onSongStart();

    void onSongEnd();

    void onSongStateChanged(boolean isPlaying);

    void onAirplaneModeChanged(boolean isOnFlight);

    void onHeadPhoneStatusChanged(boolean isPlugged);

    void onBluetoothStatusChanged(boolean isConnected, String deviceName);

    void onDeviceDataStatusChanged(boolean isConncted);

    void onBatterInfo(int percentage);

    void onUSBStatusChanged(boolean connected);

    void onVolumeChanged(int percentage);

    void onScreenLockChanged(boolean isLocked);
  }

  private static Listeners INSTANCE;
}
