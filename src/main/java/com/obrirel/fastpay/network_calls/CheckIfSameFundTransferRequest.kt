/*
 * Asks the server about a fund transfer, identified by sender, receiver and amount, through a
 * Volley string request, and the listener gets the raw response text to interpret. All values are
 * fixed in the constructor, and Volley reads getParams for the form body and getHeaders for the
 * headers when it sends the call.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class CheckIfSameFundTransferRequest(private val appApiCalls: AppApiCalls, private val cusId: String,
                                     private val toId: String,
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
     * The sender goes under "cus_id" and the receiver under "to_id". The amount is sent exactly as
     * the caller's string, without parsing, so any formatting is up to the caller.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["cus_id"] = cusId
        map["to_id"] = toId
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
