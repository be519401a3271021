/*
 * Builds a Volley request that posts op_type with device details and account credentials as a
 * URL-encoded form and hands the reply string to the listener. The constructor stores values, and
 * Volley calls getParams and getHeaders when it sends the request.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class OperatorNamesRequest : StringRequest {
    val calls: AppApiCalls

    val opType: String
    val deviceId: String
    val deviceName: String
    val pin: String
    val pass: String
    val cusMobile: String
    val cusType: String
    private val url: String

    /**
     * urlarg and httpMethod go straight to StringRequest and decide where and how the request is
     * sent. The fields reach the server only with a method that carries a body, such as POST.
     */
    constructor(
        calls: AppApiCalls,
        opType: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cusMobile: String,
        cusType: String,
        url: String,
        httpMethod: Int,
        urlarg: String,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) : super(httpMethod,urlarg,listener,errorListener) {
        this.calls = calls
        this.opType = opType
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.pin = pin
        this.pass = pass
        this.cusMobile = cusMobile
        this.cusType = cusType
        this.url = url
    }

    override fun getParams(): Map<String, String> {
        val params = HashMap<String,String>()

        params["op_type"] = opType
        params["deviceId"] = deviceId
        params["deviceName"] = deviceName
        params["pin"] = pin
        params["pass"] = pass
        params["cus_mobile"] = cusMobile
        params["cus_type"] = cusType

        return params
    }

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String,String>()

        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["X-API-KEY"] = "YOUR_API_KEY"
        // The header name is written literally here, so no context is needed from calls.
        headers["Authorization"] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
