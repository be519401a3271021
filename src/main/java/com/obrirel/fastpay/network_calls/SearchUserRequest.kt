/*
 * Sends a Volley string request that searches users by mobile number or name. It posts the
 * caller's identity, device and credential fields as form parameters and adds fixed API-key and
 * basic-auth headers.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obrirel.fastpay.R

class SearchUserRequest(

    private val apiCalls: AppApiCalls,
    private val disCusId: String,
    private val mobileOrName: String,
    private val deviceId: String,
    private val deviceName: String,
    private val pin: String,
    private val pass: String,
    private val cusMobile: String,
    private val cusType: String,
    private val url: String,
    method: Int,
    requestUrl: String,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(method, requestUrl, listener, errorListener) {
    /**
     * Volley reads this map when it builds the body of a POST or PUT request. Each call builds a
     * new map from the constructor values, with the search text under mobileorname.
     */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params =

            HashMap<String, String>()
        params["dis_cus_id"] = disCusId
        params["mobileorname"] = mobileOrName
        params["deviceId"] = deviceId
        params["deviceName"] = deviceName
        params["pin"] = pin
        params["pass"] = pass
        params["cus_mobile"] = cusMobile
        params["cus_type"] = cusType



        return params
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["X-API-KEY"] = "YOUR_API_KEY"
        headers.put(
            apiCalls.mContext.getString(R.string.authorization),
            "Basic YOUR_BASIC_AUTH",

            )
        return headers
    }
}
