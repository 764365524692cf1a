/*
 * Exposes three read-only LiveData streams: the email check, the send result and a tick counter.
 * sendReport forwards the repository's result with postValue because that callback arrives on
 * OkHttp's thread. validateEmail and the timer set values directly, so they must be called on the
 * main thread.
 */
package com.sollavo.v2.models

import android.os.Handler
import android.os.Looper
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sollavo.v2.presenters.repository.ReportProblemRepository

/**
 * Checks the report's email, sends the report and ticks while it is being sent.
 */
class ReportProblemViewModel(private val repository: ReportProblemRepository) : ViewModel() {
    enum class MatchEmailResult { VALID, INVALID, EMPTY }

    private val email = MutableLiveData<MatchEmailResult>()
    private val response = MutableLiveData<Boolean>()
    private val time = MutableLiveData<Long>()
    private val handler = Handler(Looper.getMainLooper())
    private var ticks = 0L
    private val tick = object : Runnable {
        override fun run() {
            // Publishes, then increments, so the values are 0 at start, 1 after 500 ms and 2 after
            // 1000 ms; value n means about n half-seconds have passed.
            time.value = ticks++
            handler.postDelayed(this, TICK_MS)
        }
    }

    val emailLivData: LiveData<MatchEmailResult> get() = email
    val responseLiveData: LiveData<Boolean> get() = response
    val timeLivData: LiveData<Long> get() = time

    fun validateEmail(address: String) {
        // Blank is tested before the pattern, so an input of only spaces gives EMPTY rather than
        // INVALID.
        email.value = when {
            address.isBlank() -> MatchEmailResult.EMPTY
            !Patterns.EMAIL_ADDRESS.matcher(address).matches() -> MatchEmailResult.INVALID
            else -> MatchEmailResult.VALID
        }
    }

    fun sendReport(email: String, description: String) {
        repository.sendReport(email, description) { response.postValue(it) }
    }

    fun startTimer() {
        ticks = 0L
        // Removing first stops a second startTimer from queueing a second runnable, which would
        // double the tick rate.
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun stopTimer() {
        handler.removeCallbacks(tick)
    }

    private companion object {
        const val TICK_MS = 500L
    }
}
