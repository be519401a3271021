/*
 * Builds the POST that resets a forgotten password. It sends the account's mobile and PIN with the
 * device id and name as form fields, plus the same three headers the other request classes add.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R
import java.util.HashMap

/**
 * Volley request for a forgotten password (app/forgetpassword): the mobile and PIN of the account
 * with the device details; the server sets a new password and texts it.
 */
class ForgotPasswordRequest(private val appApiCalls: AppApiCalls,
                            private val mobile: String,
                            private val pin: String,
                            private val deviceId: String,
                            private val deviceName: String,
                            private val url: String,
                            method: Int, requestUrl: String, listener: Response.Listener<String>,
                            errorListener: Response.ErrorListener) : StringRequest(method, requestUrl, listener, errorListener) {

    /**
     * Only these four fields go out, with no pass or cus_type. Each constructor value is a
     * non-null Kotlin String, so a null passed from Java fails at construction.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["mobile"] = mobile
        map["pin"] = pin
        map["deviceId"] = deviceId
        map["deviceName"] = deviceName
        return map
    }

    override fun getHeaders(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/x-www-form-urlencoded"
        params["X-API-KEY"] = "YOUR_API_KEY"
        params[appApiCalls.mContext.getString(R.string.authorization)] = "Basic YOUR_CREDENTIALS"
        return params
    }
}
