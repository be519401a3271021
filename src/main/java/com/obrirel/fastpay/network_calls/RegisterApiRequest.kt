/*
 * Builds a Volley request that sends mobile, name, email and device details as a URL-encoded form,
 * without the pin, pass or customer fields most requests here carry. The reply string goes to the
 * listener.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class RegisterApiRequest : StringRequest {
    val calls: AppApiCalls
    val mobile: String
    val name: String
    val email: String
    val URL: String
    val deviceId: String
    val deviceName: String

    /**
     * Argument order differs from the other requests here: deviceId and deviceName follow email,
     * and URL comes before Method. Volley sends the request to urlarg using Method.
     */
    constructor(calls: AppApiCalls, mobile: String, name: String, email: String, deviceId: String, deviceName: String, URL: String, Method: Int, urlarg: String,
                      listener: Response.Listener<String>, errorListener: Response.ErrorListener) : super(Method, urlarg, listener, errorListener) {
        this.calls = calls
        this.mobile = mobile
        this.name = name
        this.email = email
        this.URL = URL
        this.deviceId = deviceId
        this.deviceName = deviceName
    }

    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()

        // Every value is a non-null String, so an empty email still goes out as email=.
        params["mobile"] = mobile
        params["name"] = name
        params["email"] = email
        params["deviceId"] = deviceId
        params["deviceName"] = deviceName

        return params
    }

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()

        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["X-API-KEY"] = "YOUR_API_KEY"
        headers["Authorization"] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
