/*
 * Posts the details for a new account, namely mobile, name, password and email, linked to the id
 * passed as disId, as a Volley string request. The shared device and credential fields travel
 * alongside, so the server receives the new account's data together with the sender's identifying
 * fields. Volley reads getParams for the form body and getHeaders for the headers.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class CreateDistributorRequest(private val appApiCalls: AppApiCalls, private val newMob: String,
                               private val disId: String,
                               private val newName: String,
                               private val newPass: String,
                               private val newEmail: String,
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
     * disId is sent as "mst_cus_id", whereas CreateUserRequest sends the same argument as
     * "dis_cus_id". Here "password" holds the new account's password, while "pass" carries the
     * separate pass value shared by every request in this package.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["mobile"] = newMob
        map["mst_cus_id"] = disId
        map["name"] = newName
        map["password"] = newPass
        map["email"] = newEmail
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
