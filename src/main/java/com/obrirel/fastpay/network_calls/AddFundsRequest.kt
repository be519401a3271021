/*
 * Posts an add-funds call as a Volley string request. The constructor fixes the customer, amount,
 * bank and transaction references along with the shared device and credential fields, and it also
 * takes the HTTP method, the target URL and the listeners that receive the response text or the
 * error. When Volley sends the call, it reads getParams for the form body and getHeaders for the
 * headers, and each of them builds a fresh map from the stored values.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

/**
 * Every value is fixed at construction. The address the call goes to is requestUrl, because that
 * is what reaches StringRequest.
 */
class AddFundsRequest(private val appApiCalls: AppApiCalls, private val cusId: String, private val amount: String,
                      private val bank: String, private val transactionId: String,
                      private val txnRef: String,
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
     * Volley encodes these pairs as form fields in the body for methods that carry one, such as
     * POST. Each key is the server's field name, so renaming a key changes what the server
     * receives.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["cus_id"] = cusId
        map["amount"] = amount
        map["bank"] = bank
        map["transaction_id"] = transactionId
        map["transaction_ref"] = txnRef
        map["deviceId"] = deviceId
        map["deviceName"] = deviceName
        map["pin"] = pin
        map["pass"] = pass
        map["cus_mobile"] = cusMobile
        map["cus_type"] = cusType

        return map
    }

    /**
     * A new map is built on every call, so no header entries are shared between requests.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/x-www-form-urlencoded"
        params["X-API-KEY"] = "YOUR_API_KEY"
        params["Authorization"] = "Basic YOUR_CREDENTIALS"
        return params
    }
}
