/*
 * Robolectric tests of the problem-report screen. Each test gets a fresh activity, fills both
 * fields through send() and clicks the send button. The valid-report test starts a local server
 * first and then reads the body it recorded. The failure test sends with no server running. The
 * outcome of a send arrives asynchronously, so idleUntil mixes looper advances with real sleeps,
 * and stopServer stops any server a test started.
 */
package com.sollavo.v2.activities

import android.os.Looper
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.nobexinc.v2.rc.R
import com.sollavo.standin.StandInServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReportProblemActivityTest {
    /**
     * Built in a field initializer, and JUnit makes a new instance per test, so every test starts
     * from its own set-up activity.
     */
    private val activity = Robolectric.buildActivity(ReportProblemActivity::class.java).setup().get()
    private val sendButton = activity.findViewById<MaterialButton>(R.id.sendButton)
    private var server: StandInServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun send(email: String) {
        activity.findViewById<TextInputEditText>(R.id.email).setText(email)
        activity.findViewById<TextInputEditText>(R.id.reportMessage).setText("The stream stops")
        sendButton.performClick()
    }

    /**
     * Polls done() for at most 10 s of real time. Each round moves the main looper's clock 100 ms,
     * running due timer ticks and posted results, then sleeps 10 ms so other threads can progress.
     * It returns quietly on timeout, so callers assert the condition again.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun emptyAndMalformedEmailsShowTheirErrors() {
        val emailLayout = activity.findViewById<TextInputLayout>(R.id.emailLayout)
        // A blank email counts as empty, not as malformed.
        send(" ")
        assertEquals(activity.getString(R.string.email_cant_be_empty), emailLayout.error)
        send("listener@")
        assertEquals(activity.getString(R.string.email_not_valid), emailLayout.error)
        assertTrue(sendButton.isEnabled)
    }

    @Test
    fun validReportReachesTheServerThenTheScreenCloses() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
        send("listener@example.com")
        assertFalse(sendButton.isEnabled)
        val sending = activity.getString(R.string.send_report_in_process)
        assertEquals(sending, sendButton.text.toString())
        // The timer's first tick was queued before any answer could be
        while (sendButton.text.toString() == sending) shadowOf(Looper.getMainLooper()).runOneTask()
        // The first tick appends " ." to the sending text.
        assertEquals("$sending .", sendButton.text.toString())

        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // single() fails unless exactly one body was recorded at /app/report, so a duplicate send
        // also fails the test.
        val report = JSONObject(server!!.records("/app/report").single())
        assertEquals("listener@example.com", report.getString("email"))
        assertEquals("The stream stops", report.getString("description"))
        assertEquals(activity.getString(R.string.reported_error_notification), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedSendRestoresTheButtonAndKeepsTheScreen() {
        // No server is started here, so the send fails. The button becoming enabled again marks
        // that failure as handled.
        send("listener@example.com")
        idleUntil { sendButton.isEnabled }
        assertEquals(activity.getString(R.string.report_problem), sendButton.text.toString())
        assertFalse(activity.isFinishing)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
