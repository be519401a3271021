/*
 * Builds a Volley request that posts a mobile number and operator, with device details and account
 * credentials, as a URL-encoded form, and passes the raw reply string to the listener. Nothing is
 * sent at construction; Volley reads getParams and getHeaders when it performs the request.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class MobileOffersRequest : StringRequest {
    val calls: AppApiCalls

    val mobile: String
    val operator: String
    val deviceId: String
    val deviceName: String
    val pin: String
    val pass: String
    val cusMobile: String
    val cusType: String
    private val url: String

    constructor(
        calls: AppApiCalls,
        mobile: String,
        operator: String,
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
        this.mobile = mobile
        this.operator = operator
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.pin = pin
        this.pass = pass
        this.cusMobile = cusMobile
        this.cusType = cusType
        this.url = url
    }

    /**
     * A fresh HashMap is built on each call. HashMap keeps no insertion order, so the field order
     * in the body can differ from these lines, and the server must match fields by key name.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String,String>()

        params["mobile"] = mobile
        params["operator"] = operator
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

        // This form content type matches how Volley encodes getParams into the body.
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["X-API-KEY"] = "YOUR_API_KEY"
        headers["Authorization"] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
