/*
 * Builds a Volley request that sends cus_id, mobile, amount and operator, with device details and
 * account credentials, as a URL-encoded form, and passes the reply string to the listener. The
 * constructor only stores values; Volley reads getParams and getHeaders when the request is
 * performed.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class MobileRechargeRequest : StringRequest {
    val calls: AppApiCalls

    val cusId: String
    val mobile: String
    /**
     * amount is a String and is sent unchanged, so any number format or range check has to happen
     * before construction or on the server.
     */
    val amount: String
    val operator: String
    val cusType: String
    val deviceId: String
    val deviceName: String
    val pin: String
    val pass: String
    val cusMobile: String
    private val url: String

    constructor(
        calls: AppApiCalls,
        cusId: String,
        mobile: String,
        amount: String,
        operator: String,
        cusType: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cusMobile: String,
        url: String,
        httpMethod: Int,
        urlarg: String,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) : super(httpMethod,urlarg,listener,errorListener) {
        this.calls = calls
        this.cusId = cusId
        this.mobile = mobile
        this.amount = amount
        this.operator = operator
        this.cusType = cusType
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.pin = pin
        this.pass = pass
        this.cusMobile = cusMobile
        this.url = url
    }

    /**
     * Values go out exactly as stored, so an amount of 100 becomes amount=100 in the body, and
     * every field is sent even when it is empty.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String,String>()

        params["cus_id"] = cusId
        params["mobile"] = mobile
        params["amount"] = amount
        params["operator"] = operator
        params["cus_type"] = cusType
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
        headers["Authorization"] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
