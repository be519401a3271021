/*
 * Requests the day book once, in onCreate, sending the logged-in user's id, device details and
 * credentials but no date. A successful reply is read from the first entry of "result" into a
 * UserDayBookModel and shown as six labelled lines. A failed reply shows the server's message as a
 * toast, and with no network a toast appears and no request is sent.
 */
package com.obrirel.fastpay.activities_reports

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
import com.obrirel.fastpay.models.UserDayBookModel
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast

import org.json.JSONObject

/**
 * Today's day book of the logged-in user.
 */
class DayBookActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Flag for AppApiCalls; the reply handler ignores replies that do not carry it.
     */
    private val USER_DAYBOOK = "USER_DAYBOOK"
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_book)
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", this))
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        // Shown before the network check and hidden again by the else or by the reply.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, USER_DAYBOOK, this).userDayBook(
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
        if (flag == USER_DAYBOOK) {
            Log.e(USER_DAYBOOK, result)
            // The reply must be a JSON object with "status", or org.json throws; success is a
            // substring test for "true".
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            if (status.contains("true")) {
                // Only entry 0 is read, so any further entries are ignored, and an empty array
                // makes getJSONObject throw.
                val dayBook = Gson().fromJson(
                    jsonObject.getJSONArray("result").getJSONObject(0).toString(),
                    UserDayBookModel::class.java)
                // Each value is appended as the model holds it. The money lines carry ₹, while the
                // recharge count has none.
                findViewById<TextView>(R.id.tvOpeningBalance).text = "Opening Balance : ₹" + dayBook.opening_balance
                findViewById<TextView>(R.id.tvTotalCredit).text = "Total Credit : ₹" + dayBook.total_credit
                findViewById<TextView>(R.id.tvTotalDebit).text = "Total Debit : ₹" + dayBook.total_debit
                findViewById<TextView>(R.id.tvRechargeCount).text = "Recharge Count : " + dayBook.recharge_count
                findViewById<TextView>(R.id.tvRechargeAmount).text = "Recharge Amount : ₹" + dayBook.recharge_amount
                findViewById<TextView>(R.id.tvClosingBalance).text = "Closing Balance : ₹" + dayBook.closing_balance
            } else {
                toast(jsonObject.getString("message"))
            }
        }
    }
}
