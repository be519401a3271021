/*
 * Posts a PIN check for a mobile number as a Volley string request. Unlike most requests here, it
 * carries no customer id. Its Authorization header name is read from an app string resource
 * through appApiCalls, so building the headers depends on that context.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R
import java.util.HashMap

class ConfirmPinRequest(private val appApiCalls: AppApiCalls, private val mobile: String,
                        private val pin: String,
                        private val deviceId: String,
                        private val deviceName: String,
                        private val pass: String,
                        private val cusMobile: String,
                        private val cusType: String,
                        private val url: String,
                        method: Int, requestUrl: String, listener: Response.Listener<String>,
                        errorListener: Response.ErrorListener) : StringRequest(method, requestUrl, listener, errorListener) {

    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["mobile"] = mobile
        map["pin"] = pin
        map["deviceId"] = deviceId
        map["deviceName"] = deviceName
        map["pin"] = pin
        map["pass"] = pass
        map["cus_mobile"] = cusMobile
        map["cus_type"] = cusType

        return map
    }

    /**
     * getString runs each time the headers are built, so mContext must still be usable at that
     * point. The Content-Type and X-API-KEY headers use fixed names.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/x-www-form-urlencoded"
        params["X-API-KEY"] = "YOUR_API_KEY"
        params[appApiCalls.mContext.getString(R.string.authorization)] = "Basic YOUR_CREDENTIALS"
        return params
    }
}
