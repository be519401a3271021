/*
 * Builds a Volley request that sends a mobile number and password with device details as a
 * URL-encoded form, without the pin, pass or customer fields most other requests carry. The reply
 * string goes to the listener.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R

import java.util.HashMap

class LoginByPasswordRequest : StringRequest {
    val calls: AppApiCalls

    val mobile: String
    val otp: String
    val deviceId: String
    val deviceName: String
    private val url: String

    constructor(
        calls: AppApiCalls,
        mobile: String,
        otp: String,
        deviceId: String,
        deviceName: String,
        url: String,
        httpMethod: Int,
        urlarg: String,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) : super(httpMethod,urlarg,listener,errorListener) {
        this.calls = calls
        this.mobile = mobile
        this.otp = otp
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.url = url
    }

    override fun getParams(): Map<String, String> {
        val params = HashMap<String,String>()

        params["mobile"] = mobile
        // The value stored in otp is sent under the password key, so callers pass the password
        // through the otp argument.
        params["password"] = otp
        params["deviceId"] = deviceId
        params["deviceName"] = deviceName

        return params
    }

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String,String>()

        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["X-API-KEY"] = "YOUR_API_KEY"

        // The header name is resolved from resources through calls when Volley asks for headers.
        val authorization = calls.mContext.getString(R.string.authorization)
        headers[authorization] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
