/*
 * Posts the mobile, name, password and email for a new account, tied to the id passed as disId, as
 * a Volley string request with the shared device and credential fields alongside. Volley takes the
 * form body from getParams and the headers from getHeaders, and both are built from the
 * constructor values on each call.
 */
package com.obrirel.fastpay.network_calls

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class CreateUserRequest(private val appApiCalls: AppApiCalls, private val newMob: String,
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
     * The constructor has the same parameters as CreateDistributorRequest, and the only difference
     * in the body is the key for disId, which is "dis_cus_id" here. Picking the wrong class
     * therefore sends the id under the other key without any error.
     */
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["mobile"] = newMob
        map["dis_cus_id"] = disId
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
