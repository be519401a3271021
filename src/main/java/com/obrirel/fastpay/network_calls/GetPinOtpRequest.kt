/*
 * Builds a Volley request that sends a mobile number and OTP, with device details and account
 * credentials, as a URL-encoded form. The constructor only stores values. When the request runs,
 * Volley calls getParams for the body and getHeaders for the API key and credentials, then hands
 * the reply text to the listener.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R

import java.util.HashMap

class GetPinOtpRequest : StringRequest {
    val calls: AppApiCalls

    val mobile: String
    val otp: String
    val deviceId: String
    val deviceName: String
    val pin: String
    val pass: String
    val cusMobile: String
    val cusType: String
    private val url: String

    /**
     * Volley sends the request to urlarg using httpMethod. The form fields reach the server only
     * with a method that carries a body, such as POST.
     */
    constructor(
        calls: AppApiCalls,
        mobile: String,
        otp: String,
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
        this.otp = otp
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

        params["mobile"] = mobile
        params["otp"] = otp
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

        // The header name comes from a string resource, read through the context held by calls on
        // each getHeaders call, so the credential header takes whatever name that resource holds.
        val authorization = calls.mContext.getString(R.string.authorization)
        headers[authorization] = "Basic YOUR_CREDENTIALS"

        return headers
    }
}
