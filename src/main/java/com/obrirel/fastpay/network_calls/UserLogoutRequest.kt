/*
 * Builds the Volley request that logs a user out. It carries the same seven form fields as the
 * daybook request and the same fixed API-key and basic-auth header values.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R

class UserLogoutRequest(

    private val apiCalls: AppApiCalls,
    private val cusId: String,
    private val deviceId: String,
    private val deviceName: String,
    private val pin: String,
    private val pass: String,
    private val cusMobile: String,
    private val cusType: String,
    private val url: String,
    method: Int,
    requestUrl: String,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(method, requestUrl, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params =


            HashMap<String, String>()
        params["cus_id"] = cusId
        params["deviceId"] = deviceId
        params["deviceName"] = deviceName
        params["pin"] = pin
        params["pass"] = pass
        params["cus_mobile"] = cusMobile
        params["cus_type"] = cusType

        return params
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["X-API-KEY"] = "YOUR_API_KEY"
        headers.put(
            apiCalls.mContext.getString(R.string.authorization),
            "Basic YOUR_BASIC_AUTH",

            )
        return headers
    }
}
