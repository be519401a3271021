/*
 * Lists users through one adapter built in onCreate over userModelArrayList. onCreate requests the
 * full list. The search button sends the trimmed field text: empty text requests the full list
 * again, and anything else runs a search. Both replies go to onAPICallCompleteListner, which
 * refills the list in place and notifies the adapter. On failure it leaves the list empty and
 * shows the server's message.
 */
package com.obrirel.fastpay.activities_fundtransfers

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.recyclerview_adapters.UserListAdapter
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs

import org.json.JSONObject

/**
 * The users directly under the logged-in distributor/master; a non-empty search text narrows the
 * list to names or mobiles containing it, an empty one shows them all again.
 */
class UserListActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Two flags whose replies are handled the same way.
     */
    private val GET_USER_LIST = "GET_USER_LIST"
    private val SEARCH_USER = "SEARCH_USER"
    lateinit var userModel: UserModel
    /**
     * The adapter keeps this same object, so the handler must clear and refill it rather than
     * assign a new list.
     */
    var userModelArrayList: ArrayList<UserModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list)
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", this))
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        val rvUserList = findViewById<RecyclerView>(R.id.rvUserList)
        rvUserList.layoutManager = LinearLayoutManager(this)
        rvUserList.adapter = UserListAdapter(userModelArrayList, null)

        getUserList("")
        findViewById<Button>(R.id.btnSearchUser).setOnClickListener {
            // Trimmed, so a field holding only spaces counts as empty and reloads the full list.
            getUserList(findViewById<EditText>(R.id.etSearchUser).text.toString().trim())
        }
    }

    private fun getUserList(search: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val deviceId = AppPrefs.getStringPref("deviceId", this).toString()
            val deviceName = AppPrefs.getStringPref("deviceName", this).toString()
            // Empty text, as at start, fetches all users; any other text is sent to searchUser.
            if (search.isEmpty()) {
                AppApiCalls(this, GET_USER_LIST, this).getUserList(
                    userModel.cus_id, deviceId, deviceName,
                    userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
            } else {
                AppApiCalls(this, SEARCH_USER, this).searchUser(
                    userModel.cus_id, search, deviceId, deviceName,
                    userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
            }
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(findViewById(R.id.rl_main), "No Internet Connection")
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag == GET_USER_LIST || flag == SEARCH_USER) {
            Log.e(flag, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            val tvNoRecord = findViewById<TextView>(R.id.tvNoRecord)
            // Cleared before the status is read, so a failed reply leaves the list empty rather
            // than showing the previous result.
            userModelArrayList.clear()
            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    userModelArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), UserModel::class.java))
                }
                // The no-record label is hidden only on success, so it disappears once a later
                // fetch succeeds.
                tvNoRecord.visibility = View.GONE
            } else {
                tvNoRecord.text = jsonObject.getString("message")
                tvNoRecord.visibility = View.VISIBLE
            }
            // Notifies in both branches, so an emptied list is redrawn too. The adapter is the one
            // set in onCreate, hence the !!.
            findViewById<RecyclerView>(R.id.rvUserList).adapter!!.notifyDataSetChanged()
        }
    }
}
