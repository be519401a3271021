/*
 * Requests commission slab data through a Volley string request that carries only the customer id
 * and the common device and credential fields. Volley takes getParams as the form body and
 * getHeaders as the headers, and the listener receives the raw response text.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class CommisionSlabRequest(private val appApiCalls: AppApiCalls, private val cusId: String,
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
     * This method sends exactly the seven shared fields, which are the same keys that
     * ContactUsRequest and DisputeHistoryRequest send. Volley encodes them as form fields.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["cus_id"] = cusId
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
