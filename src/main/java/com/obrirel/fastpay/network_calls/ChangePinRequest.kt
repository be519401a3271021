/*
 * Posts a PIN change as a Volley string request. The constructor fixes the customer id, the
 * current and new PINs and the device and credential fields, and getParams and getHeaders turn
 * these into the form body and headers when Volley sends the call.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class ChangePinRequest(private val appApiCalls: AppApiCalls, private val cusId: String,
                       private val currentPin: String,
                       private val newPin: String,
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
     * The customer id goes under "id" here rather than "cus_id" as in the other requests.
     * "curr_pin" and "new_pin" hold the change, while "pin" still carries the pin value passed in
     * separately.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["id"] = cusId
        map["curr_pin"] = currentPin
        map["new_pin"] = newPin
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
