/*
 * Builds a Volley request that posts dis_cus_id with device details and account credentials as a
 * URL-encoded form and passes the raw reply string to the listener. Volley calls getParams and
 * getHeaders only when it performs the request, so both maps are built from the values fixed at
 * construction.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R

import java.util.HashMap

class GetUserListRequest : StringRequest {
    val calls: AppApiCalls

    val disCusId: String
    val deviceId: String
    val deviceName: String
    val pin: String
    val pass: String
    val cusMobile: String
    val cusType: String
    private val url: String

    constructor(
        calls: AppApiCalls,
        disCusId: String,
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
        this.disCusId = disCusId
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.pin = pin
        this.pass = pass
        this.cusMobile = cusMobile
        this.cusType = cusType
        this.url = url
    }

    /**
     * Each call returns a new map, so repeated calls, such as on a retry, encode the same seven
     * fields. Every field is a non-null String, so an empty value is still sent as a bare key like
     * pin=.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String,String>()

        params["dis_cus_id"] = disCusId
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

        // The header name is read from a string resource through calls, unlike the requests in
        // this package that write Authorization literally.
        val authorization = calls.mContext.getString(R.string.authorization)
        headers[authorization] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
