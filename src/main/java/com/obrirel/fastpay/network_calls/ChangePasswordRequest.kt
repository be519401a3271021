/*
 * Posts a password change as a Volley string request, carrying the customer id, the current and
 * new passwords, and the device and credential fields sent by every request in this package.
 * Volley pulls the form body from getParams and the headers from getHeaders, and both are rebuilt
 * from the constructor values each time.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class ChangePasswordRequest(private val appApiCalls: AppApiCalls, private val cusId: String,
                            private val currentPassword: String,
                            private val newPassword: String,
                            private val deviceId: String,
                            private val deviceName: String,
                            private val pin: String,
                            private val pass: String,
                            private val cusMobile: String,
                            private val cusType: String,
                            private val url: String,
                            method: Int, requestUrl: String, listener: Response.Listener<String>,
                                           errorListener: Response.ErrorListener) : StringRequest(method, requestUrl, listener, errorListener) {

    /**
     * The current password goes under "password" and the new one under "newpassword", while "pass"
     * carries the separate pass value. Mixing these up would send the wrong field to the server.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["cus_id"] = cusId
        map["password"] = currentPassword
        map["newpassword"] = newPassword
        map["deviceId"] = deviceId
        map["deviceName"] = deviceName
        map["pin"] = pin
        map["pass"] = pass
        map["cus_mobile"] = cusMobile
        map["cus_type"] = cusType

        return map
    }

    override fun getHeaders(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/x-www-form-urlencoded"
        params["X-API-KEY"] = "YOUR_API_KEY"
        params["Authorization"] = "Basic YOUR_CREDENTIALS"
        return params
    }
}
