/*
 * Builds the form-encoded POST that resets a forgotten PIN. getParams supplies the customer id,
 * the device fields, the customer type and the typed OTP, and getHeaders adds the content type,
 * API key and authorization headers.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R
import java.util.HashMap

/**
 * Volley request for a forgotten PIN (app/forgetpin), sent once the user has typed the OTP, which
 * the server checks against the one it texted.
 */
class ForgetPinRequest(private val appApiCalls: AppApiCalls,
                       private val cusId: String,
                       private val deviceId: String,
                       private val deviceName: String,
                       private val cusType: String,
                       private val otp: String,
                       private val url: String,
                       method: Int, requestUrl: String, listener: Response.Listener<String>,
                       errorListener: Response.ErrorListener) : StringRequest(method, requestUrl, listener, errorListener) {

    /**
     * Volley calls this when it encodes the POST body. HashMap order is unspecified, so the server
     * must read the fields by name.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["cus_id"] = cusId
        map["deviceId"] = deviceId
        map["deviceName"] = deviceName
        map["cus_type"] = cusType
        map["otp"] = otp
        return map
    }

    override fun getHeaders(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/x-www-form-urlencoded"
        params["X-API-KEY"] = "YOUR_API_KEY"
        // The header's name comes from a string resource and is looked up through the AppApiCalls
        // context each time the headers are built.
        params[appApiCalls.mContext.getString(R.string.authorization)] = "Basic YOUR_CREDENTIALS"
        return params
    }
}
