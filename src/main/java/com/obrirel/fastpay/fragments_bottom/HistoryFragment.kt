/*
 * When its view is made, requests the logged-in user's recharges from one month back to today and
 * fills a RecyclerView from the reply. The dates are built here as yyyy-MM-dd strings and sent
 * with the user's id, device details and credentials. The reply handler finds its views through
 * root, which is set in onCreateView. On success it builds a new RechargeHistoryAdapter over the
 * parsed list. On failure it shows the server's message in the no-record label, and the list keeps
 * no adapter.
 */
package com.obrirel.fastpay.fragments_bottom

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.RechargeHistoryModel
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.recyclerview_adapters.RechargeHistoryAdapter
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * The user's recharges of the last month, newest first. Also shown by RechargeHistoryActivity.
 */
class HistoryFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Set in onCreateView and read by the reply handler, so the handler must not run before
     * onCreateView.
     */
    lateinit var root: View
    lateinit var userModel: UserModel
    private val RECHARGE_HISTORY = "RECHARGE_HISTORY"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_history, container, false)
        // The theme pref is the stored background resource id, applied to this fragment's own root
        // layout.
        root.findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", context))
        root.findViewById<RecyclerView>(R.id.rvRechargeHistory).layoutManager = LinearLayoutManager(requireContext())

        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", requireContext()),
            UserModel::class.java)

        // From a month back to today, in the server's yyyy-MM-dd
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance()
        // todate is formatted before the month is subtracted, so it is today; Locale.US keeps the
        // digits Western whatever the device language.
        val todate = dateFormat.format(calendar.time)
        // Calendar clamps to the shorter month, so from the 31st, a previous month of 30 days
        // gives its 30th.
        calendar.add(Calendar.MONTH, -1)
        val fromdate = dateFormat.format(calendar.time)

        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        // With no network, only a snackbar appears: no request is sent and the list gets no
        // adapter.
        if (AppCommonMethods(context).isNetworkAvailable()) {
            AppApiCalls(requireContext(), RECHARGE_HISTORY, this).rechargeHistory(
                userModel.cus_id, fromdate, todate,
                AppPrefs.getStringPref("deviceId", context).toString(),
                AppPrefs.getStringPref("deviceName", context).toString(),
                userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(root.findViewById(R.id.rl_main), "No Internet Connection")
        }
        return root
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag == RECHARGE_HISTORY) {
            Log.e(RECHARGE_HISTORY, result)
            // The reply must be a JSON object with "status", or org.json throws; success is a
            // substring test for "true".
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            if (status.contains("true")) {
                val rechargeList = ArrayList<RechargeHistoryModel>()
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    rechargeList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), RechargeHistoryModel::class.java))
                }
                // A new adapter over a freshly built list replaces any earlier adapter.
                root.findViewById<RecyclerView>(R.id.rvRechargeHistory).adapter = RechargeHistoryAdapter(rechargeList)
            } else {
                val tvNoRecord = root.findViewById<TextView>(R.id.tvNoRecord)
                tvNoRecord.text = jsonObject.getString("message")
                tvNoRecord.visibility = View.VISIBLE
            }
        }
    }
}
