/*
 * Builds a Volley request that posts cus_id and a fromdate-to-todate range, with device details
 * and account credentials, as a URL-encoded form. Volley calls getParams for the body and
 * getHeaders for the fixed headers, then passes the reply string to the listener.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class LedgerReportApiRequest : StringRequest {
    val calls: AppApiCalls

    val cusId: String
    /**
     * The dates are sent exactly as given. Nothing here checks their format or that fromdate comes
     * before todate, so the server decides how to read them.
     */
    val fromdate: String
    val todate: String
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
        fromdate: String,
        todate: String,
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
        this.fromdate = fromdate
        this.todate = todate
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

        params["cus_id"] = cusId
        params["fromdate"] = fromdate
        params["todate"] = todate
        params["deviceId"] = deviceId
        params["deviceName"] = deviceName
        params["pin"] = pin
        params["pass"] = pass
        params["cus_mobile"] = cusMobile
        params["cus_type"] = cusType

        return params
    }

    /**
     * This request writes Authorization literally instead of reading the header name from a string
     * resource, so it needs no context from calls.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String,String>()

        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["X-API-KEY"] = "YOUR_API_KEY"
        headers["Authorization"] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
