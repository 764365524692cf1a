/*
 * Screen for reporting a problem, where the user enters an email and a description and the send
 * button asks the view model to validate the email. Validation, send progress and the server
 * response all return through three LiveData streams observed here. A valid email starts a timer,
 * disables the button and sends the report, and each tick animates the button label. The response
 * stops the timer, restores the button and, on success, closes the screen.
 */
package com.sollavo.v2.activities

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sollavo.core.utils.LocaleUtils
import com.sollavo.core.utils.Logger
import com.sollavo.v2.models.ReportProblemViewModel
import com.sollavo.v2.models.ReportProblemViewModel.MatchEmailResult
import com.sollavo.v2.presenters.repository.ReportProblemRepository
import com.nobexinc.v2.rc.R

class ReportProblemActivity : TrackableActivity() {
    private val reportModel: ReportProblemViewModel =
        ReportProblemViewModel(ReportProblemRepository(this))

    private lateinit var email: TextInputEditText
    private lateinit var reportMessage: TextInputEditText
    private lateinit var sendButton: MaterialButton
    private lateinit var emailLayout: TextInputLayout

    override fun getScrollView(): RecyclerView? = null

    /**
     * Hides the soft keyboard using the window token of the email field when it has focus,
     * otherwise that of the description field, before the send starts.
     */
    private fun hideKeyboard() {
        val focusedEditText: EditText

        if (email.isFocused) {
            focusedEditText = email
        } else {
            focusedEditText = reportMessage
        }
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            focusedEditText.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    private fun initUI() {
        email = findViewById(R.id.email)
        reportMessage = findViewById(R.id.reportMessage)
        sendButton = findViewById(R.id.sendButton)
        emailLayout = findViewById(R.id.emailLayout)
    }

    private fun setupObserver() {
        // Receives the result of validateEmail; only VALID goes on to send, while INVALID and
        // EMPTY just put an error on the email layout and leave the button enabled.
        reportModel.emailLivData.observe(this) {
            when (it) {
                MatchEmailResult.VALID -> {
                    val userEmail = email.text.toString()
                    val description = reportMessage.text.toString()

                    Logger.logD("$TAG: Email valid. Send report to server")
                    hideKeyboard()

                    // The timer starts before the send so the label animation runs while the
                    // request is in flight, and the button is disabled to block a second send
                    // until a response arrives.
                    reportModel.startTimer()
                    sendButton.apply {
                        text = LocaleUtils.getInstance().getString(R.string.send_report_in_process)
                        isEnabled = false
                    }

                    reportModel.sendReport(userEmail, description)
                }
                MatchEmailResult.INVALID -> {
                    Logger.logD("$TAG: Email invalid")
                    emailLayout.error = LocaleUtils.getInstance().getString(R.string.email_not_valid)
                }
                MatchEmailResult.EMPTY -> {
                    Logger.logD("$TAG: Email Empty")
                    emailLayout.error = LocaleUtils.getInstance().getString(R.string.email_cant_be_empty)
                }
                else -> {}
            }
        }

        reportModel.responseLiveData.observe(this) {
            // The tick observer below rewrites the button text on each emission, so the timer is
            // stopped before the label is restored.
            reportModel.stopTimer()
            sendButton.apply {
                isEnabled = true
                text = LocaleUtils.getInstance().getString(R.string.report_problem)
            }
            if (it) {
                Logger.logD("$TAG: Logs sent")
                Toast.makeText(
                    this,
                    LocaleUtils.getInstance().getString(R.string.reported_error_notification),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            } else {
                // On failure the button has already been re-enabled and the screen stays open, so
                // the user can send again; nothing else is shown.
                Logger.logD("$TAG: Error sending the logs")
            }
        }

        // Animates one to three trailing dots while the report is being sent
        reportModel.timeLivData.observe(this) {
            val basicText = LocaleUtils.getInstance().getString(R.string.send_report_in_process)
            // Ticks 0, 1 and 2 give one, two and three dots, and tick 3 starts again at one; a
            // negative count gives a negative remainder and falls to the else branch, which gives
            // one dot.
            val dots = when (it % 3L) {
                0L -> "."
                1L -> ".."
                2L -> "..."
                else -> "."
            }
            // In right-to-left locales the dots go before the text, so they still trail it in
            // reading order.
            val spannedText = if (LocaleUtils.getInstance().isRtlLocale) {
                "$dots $basicText"
            } else {
                "$basicText $dots"
            }

            sendButton.text = spannedText
        }
    }

    private fun setupUI() {
        email.hint = LocaleUtils.getInstance().getString(R.string.report_email_placeholder)
        reportMessage.hint = LocaleUtils.getInstance().getString(R.string.report_description_field)
        sendButton.text = LocaleUtils.getInstance().getString(R.string.report_problem)
        sendButton.setOnClickListener {
            Logger.logD("$TAG: Send Report button clicked. Validate email")
            reportModel.validateEmail(email.text.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_problem)

        // Views must be bound first, since setupUI and the observers use the lateinit fields.
        initUI()
        setupUI()
        setupObserver()
    }

    companion object {
        const val TAG = "REPORT_PROBLEM"
    }
}
