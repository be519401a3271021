/*
 * Builds a Volley request that sends cus_id, recid, issue and subject, with device details and
 * account credentials, as a URL-encoded form, and passes the reply string to the listener. Values
 * are fixed at construction and read by getParams and getHeaders when Volley performs the request.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class RaiseDisputeApiRequest : StringRequest {
    val calls: AppApiCalls

    val cusId: String
    val recid: String
    /**
     * issue and subject can hold free text. Volley URL-encodes them, so Not credited becomes
     * Not+credited, and an ampersand becomes %26 instead of splitting the field.
     */
    val issue: String
    val subject: String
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
        recid: String,
        issue: String,
        subject: String,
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
        this.recid = recid
        this.issue = issue
        this.subject = subject
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.pin = pin
        this.pass = pass
        this.cusMobile = cusMobile
        this.cusType = cusType
        this.url = url
    }

    /**
     * Every call returns a new map, so repeated calls, such as on a retry, send the same ten
     * fields.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String,String>()

        params["cus_id"] = cusId
        params["recid"] = recid
        params["issue"] = issue
        params["subject"] = subject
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
