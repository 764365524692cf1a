/*
 * Robolectric tests of PlaybackService and its player wrappers. The ExoPlayer cases play a
 * generated MP3 from a file or from an in-process HttpServer whose request path chooses its
 * answer. The native-player cases enable nativePlayer in the client features and register media
 * info per URL with ShadowMediaPlayer. idle drives the main looper task by task while moving the
 * virtual clock, so the timing rules are checked in virtual seconds, while awaitRequests waits in
 * real time for the server's threads.
 */
package com.sollavo.core.player

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.nobexinc.v2.rc.R
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.core.models.ClientFeaturesModel
import com.sollavo.core.player.PlayerWrapper.State
import com.sollavo.standin.StandInServer
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private var controller: ServiceController<PlaybackService>? = null
    private var server: HttpServer? = null
    /**
     * Runs the HttpServer's handlers, so a handler blocked on /hang doesn't hold up others; it is
     * shut down in tearDown.
     */
    private val pool = Executors.newCachedThreadPool()
    /**
     * Keeps the /hang handler waiting until tearDown counts it down.
     */
    private val hold = CountDownLatch(1)
    /**
     * Counts every request the server receives, /hang included.
     */
    private val requests = AtomicInteger()

    @Before fun setUp() = MediaCodecUtil.clearDecoderInfoCache()

    @After fun tearDown() {
        // Counting down first lets a handler parked on /hang finish before the service, server and
        // pool are torn down.
        hold.countDown()
        controller?.destroy()
        server?.stop(0)
        pool.shutdownNow()
        SollavoDataStore.getInstance().setClientFeatures(null)
    }

    /** 10 s of MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz): headers, silent bodies. The show
     * is longer than the 2.5 s buffered before playback, so ExoPlayer is READY well before it ENDs. */
    private fun mp3() = ByteArray(417 * 383).also {
        // Writes 383 blocks of 417 bytes, 159,711 in all, with three header bytes at each block
        // start. i + 2 stays in range because the size is a multiple of 417.
        for (i in it.indices step 417) { it[i] = -1; it[i + 1] = -5; it[i + 2] = -112 }
    }

    /** Serves the MP3; "/hang" never answers; "/<code>.x" answers with that code. */
    private fun serve(): String {
        val body = mp3()
        // Port 0 lets the system pick a free port, which is read back from the server's address on
        // return.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = pool
            createContext("/") { ex ->
                requests.incrementAndGet()
                val path = ex.requestURI.path
                if (path == "/hang") hold.await() else {
                    // For /429.mp3, drop(1) gives 429.mp3 and substringBefore gives 429, so the
                    // answer is 429. For /show.mp3 the result is show, which isn't a number, so
                    // the answer is 200.
                    val code = path.drop(1).substringBefore('.').toIntOrNull() ?: 200
                    // A length of -1 sends no body, so only a 200 answer writes the MP3.
                    ex.sendResponseHeaders(code, if (code == 200) body.size.toLong() else -1)
                    if (code == 200) ex.responseBody.write(body)
                }
                ex.close()
            }
            start()
        }
        return "http://127.0.0.1:${server!!.address.port}"
    }

    private fun play(url: String, live: Boolean = false): PlayerWrapper {
        val intent = Intent(ctx, PlaybackService::class.java).setAction(PlaybackService.ACTION_PLAY)
            .putExtra(PlaybackService.EXTRA_STREAM_URL, url).putExtra(PlaybackService.EXTRA_IS_LIVE, live)
        // One controller is reused, so a later play sends its intent to the same service instance
        // instead of creating another.
        val c = controller ?: Robolectric.buildService(PlaybackService::class.java, intent).create()
        controller = c
        // get() is the service; its player is returned for type checks and direct calls.
        return c.withIntent(intent).startCommand(0, 1).get().player
    }

    private fun state() = PlaybackService.getInstance().player.state

    /** Runs the main looper one task at a time, so no state is missed, and advances the
     * clock in steps while it is idle, until [done] or [maxMs]. */
    private fun idle(maxMs: Long, step: Long = 10, done: () -> Boolean = { false }) {
        val looper = shadowOf(getMainLooper())
        var t = 0L
        // Only idle steps add to t, so maxMs counts virtual time; for example, idle(17_000, 250)
        // makes 68 clock steps. The 2 ms sleep gives the player's own threads real time between
        // steps.
        while (!done() && t < maxMs) {
            if (!looper.isIdle) looper.runOneTask()
            else { ShadowSystemClock.advanceBy(Duration.ofMillis(step)); t += step; Thread.sleep(2) }
        }
    }

    private fun await(want: State) {
        // Waits up to 60 virtual seconds, then asserts, so a timeout fails showing the state
        // actually reached.
        idle(60_000) { state() == want }
        assertEquals(want, state())
    }

    /** Waits in real time for the server to have had [n] requests. */
    private fun awaitRequests(n: Int) {
        // This is 10 s in nanoseconds. It uses real time because requests arrive on the server's
        // threads, not through the looper.
        val end = System.nanoTime() + 10_000_000_000
        while (requests.get() < n && System.nanoTime() < end) Thread.sleep(10)
        assertEquals(n, requests.get())
    }

    private fun playsThrough(url: String) {
        // Without client features enabling nativePlayer, the service is expected to use
        // ExoPlayerWrapper.
        assertTrue(play(url) is ExoPlayerWrapper)
        await(State.STARTED)
        await(State.PLAYBACK_COMPLETE)
    }

    @Test fun exoPlaysLocalFile() {
        val file = File.createTempFile("show", ".mp3").apply { deleteOnExit(); writeBytes(mp3()) }
        playsThrough(file.path)
    }

    @Test fun exoPlaysHttpStream() = playsThrough(serve() + "/show.mp3")

    @Test fun setPlayingSpeedChangesTheSpeed() {
        val player = play(serve() + "/show.mp3") as ExoPlayerWrapper
        await(State.STARTED)
        player.setPlayingSpeed(1.5f, 1f)
        idle(5_000) { player.currentPlaybackParameters.speed == 1.5f }
        assertEquals(1.5f, player.currentPlaybackParameters.speed)
    }

    @Test fun serviceFollowsTheConnectionStopsAndLogsToTheServer() {
        val logs = StandInServer.start(StandInServer.DEFAULT_PORT)
        try {
            play(serve() + "/show.mp3")
            await(State.STARTED)
            val connectivity = shadowOf(ctx.getSystemService(ConnectivityManager::class.java))
            // A null active network plus the broadcast is expected to move a started player back
            // to PREPARING.
            connectivity.setActiveNetworkInfo(null)
            ctx.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(getMainLooper()).idle()
            assertEquals(State.PREPARING, state())

            controller!!.withIntent(Intent(ctx, PlaybackService::class.java).setAction(PlaybackService.ACTION_STOP))
                .startCommand(0, 2)
            assertEquals(State.STOPPED, state())
            assertTrue(PlaybackService.getInstance().shouldStopFlag)
            // ServerLogHelper's type values are expected among the logs posted to /app/logs: at
            // least a settings entry and a state entry.
            val types = logs.records("/app/logs")
            idle(5_000) { synchronized(types) { types.size >= 2 } }
            val logged = synchronized(types) { types.map { JSONObject(it).getString("type") } }
            assertTrue(logged.containsAll(listOf("settings", "state")))
        } finally {
            logs.stop()
        }
    }

    @Test fun http429RedirectsOtherLoadErrorFails() {
        val base = serve()
        play("$base/429.mp3")
        // A 429 answer is expected to end in REDIRECT, while the 404 on the same service ends in
        // ERROR.
        await(State.REDIRECT)
        play("$base/404.mp3")
        await(State.ERROR)
    }

    @Test fun watchdogRestartsBufferingLiveShowOnceThenStopsIt() {
        play(serve() + "/hang", live = true)
        awaitRequests(1)
        idle(17_000, 250)
        assertEquals(State.PREPARING, state())
        // Still one request at 17 s shows that no restart has happened yet.
        assertEquals(1, requests.get())
        idle(4_000, 250) // restarted at 18 s, not stopped
        assertEquals(State.PREPARING, state())
        // The restart's request reaches the server in real time, so it is awaited rather than
        // idled for.
        awaitRequests(2)
        idle(19_000, 250) // stopped 18 s after the restart
        assertEquals(State.STOPPED, state())
        // Two requests in all: the watchdog restarted once, then stopped with the connection error
        // toast.
        assertEquals(2, requests.get())
        assertEquals(ctx.getString(R.string.connection_error_message), ShadowToast.getTextOfLatestToast())
    }

    private fun native(url: String, prepareMs: Int) {
        SollavoDataStore.getInstance().setClientFeatures(ClientFeaturesModel(JSONObject("{\"nativePlayer\":true}")))
        // The duration is 1000 ms and prepareMs is the preparation delay; a negative delay means
        // ShadowMediaPlayer never finishes preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, prepareMs))
    }

    @Test fun nativePlayerPlaysThrough() {
        native("http://127.0.0.1/show.mp3", 100)
        assertTrue(play("http://127.0.0.1/show.mp3") is NativePlayerWrapper)
        await(State.STARTED)
        await(State.PLAYBACK_COMPLETE)
    }

    @Test fun nativeAutoStopperFailsPreparingOnlyWithoutNetwork() {
        val url = "http://127.0.0.1/slow.mp3"
        native(url, -1)
        play(url)
        idle(6_000)
        // With a network, 6 s of preparing is still not an error.
        assertEquals(State.PREPARING, state())
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        play(url)
        idle(4_900)
        assertEquals(State.PREPARING, state())
        idle(300)
        // Offline, the player is still PREPARING at 4.9 s and in ERROR by 5.2 s, so the limit lies
        // in that window after play.
        assertEquals(State.ERROR, state())
        play(url)
        controller!!.destroy() // the pending auto-stopper finds no service
        controller = null
        // Runs past the stopper's time with no service; the test passes if that run throws
        // nothing.
        idle(5_100)
    }

    @Test fun nativePlayerPreparesWithoutAutoPlayAndPreparesAChangedStream() {
        val url = "http://127.0.0.1/show.mp3"
        val next = "http://127.0.0.1/next.mp3"
        native(url, 100)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), ShadowMediaPlayer.MediaInfo(1000, 100))
        val player = play(url)
        player.reset()
        player.setDataSource(url)
        // prepareAsync(false) is expected to stop at PREPARED without starting playback.
        player.prepareAsync(false)
        idle(500)
        assertEquals(State.PREPARED, state())
        player.start()
        player.changePlayedUrl(next)
        assertEquals(State.PREPARING, state())
        player.pause() // ignored while preparing
        // After changePlayedUrl, the new stream is prepared and playing resumes by itself, despite
        // the pause.
        await(State.STARTED)
    }
}
