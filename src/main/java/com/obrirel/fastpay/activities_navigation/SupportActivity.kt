/*
 * Requests the support contacts once, in onCreate, with the logged-in user's id, device details
 * and credentials. A successful reply writes every contact into one text view, and a failed reply
 * shows the server's message as a toast. With no network, a toast appears and no request is sent.
 */
package com.obrirel.fastpay.activities_navigation

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast

import org.json.JSONObject

/**
 * The support contacts, one block (name, mobile, email) each.
 */
class SupportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Flag for AppApiCalls; the reply handler ignores replies that do not carry it.
     */
    private val CONTACT_US = "CONTACT_US"
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", this))
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        // Shown before the network check; the else and the reply handler hide it.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CONTACT_US, this).contactUs(
                userModel.cus_id,
                AppPrefs.getStringPref("deviceId", this).toString(),
                AppPrefs.getStringPref("deviceName", this).toString(),
                userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag == CONTACT_US) {
            Log.e(CONTACT_US, result)
            // The reply must be a JSON object with "status", or org.json throws; success is a
            // substring test for "true".
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                // Each contact adds its name, a mobile line, an email line and a blank line, so
                // two contacts give two blocks one blank line apart. trim removes the final blank
                // line, and an empty array leaves the view empty.
                var contacts = ""
                for (i in 0 until jsonArray.length()) {
                    val contact = jsonArray.getJSONObject(i)
                    contacts += contact.getString("name") + "\nMobile : " + contact.getString("mobile") +
                            "\nEmail : " + contact.getString("email") + "\n\n"
                }
                findViewById<TextView>(R.id.tvSupportContacts).text = contacts.trim()
            } else {
                toast(jsonObject.getString("message"))
            }
        }
    }
}
