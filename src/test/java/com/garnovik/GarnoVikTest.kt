/*
 * Robolectric tests of GarnoVik's session recording. One test plays an MP3 file through
 * PlaybackService and expects a session posted at song end. One sends device broadcasts and reads
 * the name=value entries of the current session. One checks that a session opened while offline is
 * stored in PreferenceHelper and posted once the network returns. Posted sessions are read back
 * from StandInServer's records for /audio-sdk/sessions.
 */
package com.garnovik

import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper.getMainLooper
import android.os.PowerManager
import android.provider.Settings
import com.garnovik.helper.PreferenceHelper
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.core.models.ClientFeaturesModel
import com.sollavo.core.player.PlaybackService
import com.sollavo.standin.StandInServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GarnoVikTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private var server: StandInServer? = null

    @Before fun resetSingletons() {
        // Clears GarnoVik's instance and Listeners' INSTANCE by reflection, so state from one test
        // doesn't leak into the next.
        GarnoVik::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Listeners::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After fun tearDown() {
        server?.stop()
        // Clearing client features keeps the audioSdkEnabled set by the first test from reaching
        // later ones.
        SollavoDataStore.getInstance().setClientFeatures(null)
    }

    /**
     * Turns each entry into name=value; for example, name BATTERY with value 57 becomes
     * BATTERY=57. Whole sessions can then be compared as lists of strings.
     */
    private fun names(data: org.json.JSONArray) =
        (0 until data.length()).map { data.getJSONObject(it).run { getString("name") + "=" + getString("value") } }

    /**
     * Registered receivers only get the broadcast when the main looper runs, hence the idle after
     * each send.
     */
    private fun send(i: Intent) { ctx.sendBroadcast(i); shadowOf(getMainLooper()).idle() }

    /** Sessions posted to the stand-in server, once [n] have arrived (bounded). */
    private fun posted(n: Int): List<JSONObject> {
        val list = server!!.records("/audio-sdk/sessions")
        // Runs at most 200 rounds, each moving the looper clock 50 ms and sleeping 5 ms, which is
        // about 10 s of virtual time. It then returns whatever has arrived, and the caller's
        // single fails on a wrong count.
        for (i in 0 until 200) {
            if (synchronized(list) { list.size } >= n) break
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5)
        }
        return synchronized(list) { list.map(::JSONObject) }
    }

    @Test fun playingMp3RecordsTrackAndPostsSessionAtSongEnd() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
        MediaCodecUtil.clearDecoderInfoCache()
        SollavoDataStore.getInstance().setClientFeatures(ClientFeaturesModel(
            JSONObject("""{"audioSdkEnabled": true, "audioSdkKey": "test-key"}""")))
        val mp3 = File(ctx.cacheDir, "song.mp3")
        // Writes 40 blocks of 417 bytes, 16,680 in all, each starting with the same four bytes and
        // otherwise zero.
        mp3.writeBytes(ByteArray(40 * 417).also { b -> for (f in 0 until 40) byteArrayOf(-1, -5, -112, 0).copyInto(b, f * 417) })
        val svc = Robolectric.buildService(PlaybackService::class.java, Intent(ctx, PlaybackService::class.java)
            .setAction(PlaybackService.ACTION_PLAY).putExtra(PlaybackService.EXTRA_STREAM_URL, mp3.path)
            .putExtra(PlaybackService.EXTRA_IS_LIVE, false)).create().startCommand(0, 1)
        try {
            // Checked right after startCommand: the track URL is already in the current session
            // before the song ends.
            assertTrue(names(GarnoVik.getInstance().session.toJson().getJSONArray("data")).contains("TrackUrl=" + mp3.path))
            val s = posted(1).single()
            assertEquals("test-key", s.getString("key"))
            assertEquals("song end", s.getString("closeReason"))
            assertTrue(names(s.getJSONArray("data")).containsAll(listOf("TrackUrl=" + mp3.path, "SONG=start", "SONG=end")))
        } finally {
            // Destroyed in finally so the service stops even when an assertion fails.
            svc.destroy()
        }
    }

    @Test fun deviceBroadcastsAreRecordedWithTheirValues() {
        GarnoVik.init(ctx, "test-key")
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        send(Intent(Intent.ACTION_HEADSET_PLUG)) // no state: nothing recorded
        // Plugged 2 is BatteryManager.BATTERY_PLUGGED_USB, which the test expects to add
        // USB_CHARGING=true after BATTERY=57.
        send(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("status", 2).putExtra("plugged", 2))
        send(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("status", 2).putExtra("plugged", 1)) // AC: no USB
        Settings.System.putInt(ctx.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1) // read via System, kept in Global on devices
        Settings.Global.putInt(ctx.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        send(Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED))
        // VOLUME is expected as a percentage of the stream's maximum. 7 of the ring stream's 7
        // gives 100, and the expected 46 for music fits a maximum of 15 (46.7 rounded down).
        ctx.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        send(Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC))
        ctx.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_RING, 7, 0) // its maximum
        send(Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING))
        shadowOf(ctx.getSystemService(PowerManager::class.java)).turnScreenOn(false) // sends SCREEN_OFF
        shadowOf(getMainLooper()).idle()
        // The expected order follows the broadcasts; the HEADSET_PLUG without a state adds nothing
        // between false and BATTERY.
        assertEquals(listOf("HEADPHONES=true", "HEADPHONES=false", "BATTERY=57", "USB_CHARGING=true", "BATTERY=80",
            "AIRPLANE_MODE=true", "VOLUME=46", "VOLUME=100", "SCREEN_LOCKED=true"),
            names(GarnoVik.getInstance().session.toJson().getJSONArray("data")))
    }

    @Test fun noInternetSessionIsKeptWhileOfflineAndPostedWhenNetworkReturns() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
        GarnoVik.init(ctx, "test-key")
        val cm = shadowOf(ctx.getSystemService(ConnectivityManager::class.java))
        // No active network makes the CONNECTIVITY_ACTION below report offline.
        cm.setActiveNetworkInfo(null)
        send(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The first offline broadcast is expected to store a no-internet session in
        // PreferenceHelper; its id is kept to match the later post.
        val pending = PreferenceHelper.getInstance().noInternetCurrentSession!!.id
        send(Intent(ConnectivityManager.CONNECTIVITY_ACTION)) // still offline: same session
        GarnoVik.getInstance().onSongEnd() // another session's close keeps it
        assertEquals(pending, PreferenceHelper.getInstance().noInternetCurrentSession!!.id)
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        send(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertNull(PreferenceHelper.getInstance().noInternetCurrentSession)
        // Two posted sessions are expected, since onSongEnd closed one too. The no-internet one is
        // picked by its closeReason and must carry the stored id.
        val s = posted(2).single { it.getString("closeReason") == "no internet" }
        assertEquals(pending, s.getString("id"))
        assertEquals("test-key", s.getString("key"))
    }
}
