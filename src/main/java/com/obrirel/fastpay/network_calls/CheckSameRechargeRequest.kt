/*
 * Asks the server about a recharge for a given mobile number and amount through a Volley string
 * request, and hands back the raw response text or a Volley error to the listeners. The
 * constructor fixes every value, and getParams and getHeaders build the form body and headers from
 * them whenever Volley asks.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class CheckSameRechargeRequest(private val appApiCalls: AppApiCalls, private val cusId: String,
                               private val mobile: String,
                               private val amount: String,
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
     * "mobile" is the number being checked and "cus_mobile" is the customer's own number. Both are
     * strings sent as given, with no checks in this class.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["cus_id"] = cusId
        map["mobile"] = mobile
        map["amount"] = amount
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
