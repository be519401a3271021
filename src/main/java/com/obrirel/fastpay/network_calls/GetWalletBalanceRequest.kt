/*
 * Builds a Volley request that posts cus_id plus device details and account credentials as a
 * URL-encoded form and passes the raw reply string to the listener. The constructor stores values,
 * and getParams and getHeaders turn them into the body and headers when Volley sends the request.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R

import java.util.HashMap

class GetWalletBalanceRequest : StringRequest {
    val calls: AppApiCalls

    val cusId: String
    val deviceId: String
    val deviceName: String
    val pin: String
    val pass: String
    val cusMobile: String
    val cusType: String
    private val url: String

    constructor(
        calls: AppApiCalls,
        cusId: String,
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
        this.cusId = cusId
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.pin = pin
        this.pass = pass
        this.cusMobile = cusMobile
        this.cusType = cusType
        this.url = url
    }

    /**
     * Volley URL-encodes these values into the body, UTF-8 by default, so a deviceName of My Phone
     * is sent as My+Phone and decoded back by the server.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String,String>()

        params["cus_id"] = cusId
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

        // The header name is read from resources on every call, so calls must still hold its
        // context when Volley sends the request.
        val authorization = calls.mContext.getString(R.string.authorization)
        headers[authorization] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
