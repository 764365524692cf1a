/*
 * Builds a JSON body with email and description fields and posts it asynchronously to
 * app_server_url plus /report. It calls onResult from OkHttp's callback thread, not the main
 * thread.
 */
package com.sollavo.v2.presenters.repository

import android.content.Context
import com.nobexinc.v2.rc.R
import com.sollavo.core.utils.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Sends problem reports to the app server's report endpoint, off the main thread.
 */
class ReportProblemRepository(private val context: Context) {
    private val client = OkHttpClient()

    /** Posts the report; [onResult] gets true only for a 2xx answer. */
    fun sendReport(email: String, description: String, onResult: (Boolean) -> Unit) {
        val report = JSONObject().put("email", email).put("description", description)
        val request = Request.Builder()
            .url(context.getString(R.string.app_server_url) + "/report")
            .post(report.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            // Connection errors, timeouts and cancellation end here, so the caller sees false just
            // as for a non-2xx answer.
            override fun onFailure(call: Call, e: IOException) {
                Logger.logE("ReportProblemRepository: cannot send the report", e)
                onResult(false)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the status is read; the body itself is never read.
                response.use { onResult(it.isSuccessful) }
            }
        })
    }
}
