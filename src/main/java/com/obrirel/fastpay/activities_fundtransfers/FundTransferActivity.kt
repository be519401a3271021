/*
 * Moves money in three steps: the user picks a receiver from a bottom sheet, confirms amount and
 * receiver, and then a duplicate check runs whose negative answer starts the transfer itself. On
 * start the screen fetches the wallet balance and the user list. Every request goes through
 * callApi with a flag string, and every reply returns to onAPICallCompleteListner, which branches
 * on that flag. A CHECKSAMEFUNDTRANSFER status without "true" sends FUND_TRANSFER, and a
 * successful FUND_TRANSFER sends GET_BALANCE again. The receiver is held in to_id, while the
 * amount is read from the field each time a request is built.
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

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.recyclerview_adapters.UserListAdapter
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs

import org.json.JSONObject

/**
 * Moves an amount from the logged-in distributor/master's wallet to a user directly under it,
 * after a check that the same transfer was not just made.
 */
class FundTransferActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    UserListAdapter.ListAdapterListener {
    /**
     * One flag per request: callApi picks the AppApiCalls method by it, and the reply handler
     * branches on the same string.
     */
    private val GET_BALANCE = "GET_BALANCE"
    private val GET_USER_LIST = "GET_USER_LIST"
    private val CHECKSAMEFUNDTRANSFER = "CHECKSAMEFUNDTRANSFER"
    private val FUND_TRANSFER = "FUND_TRANSFER"
    lateinit var userModel: UserModel
    /**
     * Filled by the GET_USER_LIST reply and handed to each new bottom sheet's adapter. Entries are
     * only ever appended, and the list is fetched once, in onCreate.
     */
    var userModelArrayList: ArrayList<UserModel> = ArrayList()
    /**
     * Replaced by every showBottomSheet call; onClickAtOKButton dismisses whichever sheet is
     * current.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The picked receiver's cus_id. It stays empty until a user is picked, and that emptiness is
     * what makes the Transfer button ask for a receiver.
     */
    var to_id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_transfer)
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", this))
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        // Two requests start here, each on its own AppApiCalls with its own flag, so the handler
        // can tell their replies apart.
        callApi(GET_BALANCE)
        callApi(GET_USER_LIST)

        val tvSelectReceiver = findViewById<TextView>(R.id.tvSelectReceiver)
        val etTransferAmount = findViewById<EditText>(R.id.etTransferAmount)
        tvSelectReceiver.setOnClickListener {
            showBottomSheet()
        }
        // Receiver is checked first, then amount; the amount is only checked for being non-empty.
        findViewById<Button>(R.id.btnTransfer).setOnClickListener {
            if (to_id.isEmpty()) {
                tvSelectReceiver.requestFocus()
                tvSelectReceiver.error = "Select Receiver"
            } else if (etTransferAmount.text.toString().isEmpty()) {
                etTransferAmount.requestFocus()
                etTransferAmount.error = "Invalid Amount"
            } else {
                showConfirmTransferDialog()
            }
        }
    }

    // Every call sends the logged-in user's id and credentials; a transfer also the receiver and amount.
    private fun callApi(flag: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val deviceId = AppPrefs.getStringPref("deviceId", this).toString()
            val deviceName = AppPrefs.getStringPref("deviceName", this).toString()
            // Read on every call, though only the check and the transfer send it. FUND_TRANSFER is
            // built when the check's reply arrives, so it sends the field's text at that moment,
            // not a copy taken at confirmation.
            val amount = findViewById<EditText>(R.id.etTransferAmount).text.toString()
            val api = AppApiCalls(this, flag, this)
            when (flag) {
                GET_BALANCE -> api.getWalletBalance(userModel.cus_id, deviceId, deviceName,
                    userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
                GET_USER_LIST -> api.getUserList(userModel.cus_id, deviceId, deviceName,
                    userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
                CHECKSAMEFUNDTRANSFER -> api.checkSameFundTransfer(userModel.cus_id, to_id, amount, deviceId, deviceName,
                    userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
                FUND_TRANSFER -> api.fundTransfer(userModel.cus_id, to_id, amount, deviceId, deviceName,
                    userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
            }
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(findViewById(R.id.rl_main), "No Internet Connection")
        }
    }

    /**
     * The reply is parsed before any branch, so every flag's reply must be a JSON object with
     * "status". The bar is hidden for every reply, including a check whose answer sends the
     * transfer and shows the bar again.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        Log.e(flag, result)
        val jsonObject = JSONObject(result)
        val status = jsonObject.getString("status")
        Log.e("status", status)
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
        if (flag == GET_BALANCE) {
            // Each entry overwrites the label, so the last entry's txn_clbal is shown: entries of
            // 100 then 250 show ₹250.
            if (status.contains("true")) {
                val jArray = jsonObject.getJSONArray("result")
                for (i in 0 until jArray.length()) {
                    findViewById<TextView>(R.id.tvWalletBalance).text =
                        "\u20b9" + jArray.getJSONObject(i).getString("txn_clbal")
                }
            } else {
                AppCommonMethods.onSNACK(findViewById(R.id.rl_main), "Unable to get Wallet Balance")
            }
        }
        // A failed fetch adds nothing and shows no message, so the sheet opens empty.
        if (flag == GET_USER_LIST && status.contains("true")) {
            val jsonArray = jsonObject.getJSONArray("result")
            for (i in 0 until jsonArray.length()) {
                userModelArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), UserModel::class.java))
            }
        }
        if (flag == CHECKSAMEFUNDTRANSFER) {
            // "true" means the same transfer was just made: the server's message, and no transfer
            if (status.contains("true")) {
                // This reply's text is read from "result", unlike the transfer reply, which is
                // read from "message".
                showStatusDialog("Attention!", jsonObject.getString("result"))
            } else {
                callApi(FUND_TRANSFER)
            }
        }
        if (flag == FUND_TRANSFER) {
            // The dialog shows for success and failure alike; only success refreshes the balance.
            showStatusDialog("Transfer Status", jsonObject.getString("message"))
            if (status.contains("true")) {
                callApi(GET_BALANCE)
            }
        }
    }

    /**
     * The message quotes the amount and receiver text as they stand now. The dialog is cancelable,
     * so back or a touch outside closes it and nothing is sent.
     */
    private fun showConfirmTransferDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage("Do you want to Transfer ₹" + findViewById<EditText>(R.id.etTransferAmount).text +
                " to " + findViewById<TextView>(R.id.tvSelectReceiver).text + "?")
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { di, _ ->
            callApi(CHECKSAMEFUNDTRANSFER)
            di.cancel()
        }
        builder.setNegativeButton("CANCEL") { di, _ -> di.cancel() }
        builder.create().show()
    }

    private fun showStatusDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { di, _ -> di.cancel() }
        builder.create().show()
    }

    /**
     * Builds a new view, adapter and dialog each time over the shared list, so users whose list
     * reply has not yet arrived are absent. The peek height is in pixels.
     */
    private fun showBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        view.findViewById<TextView>(R.id.tvSheetTitle).text = "Select User"
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvspinner)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = UserListAdapter(userModelArrayList, this)
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        // The sheet's behaviour belongs to the container that setContentView put the view in,
        // hence view.parent.
        BottomSheetBehavior.from(view.parent as View).peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * A null pick is ignored and the sheet stays open. Otherwise the label shows the name followed
     * by the mobile in parentheses, the "Select Receiver" error is cleared, and to_id takes the
     * pick's cus_id.
     */
    override fun onClickAtOKButton(userModel: UserModel?) {
        if (userModel != null) {
            val tvSelectReceiver = findViewById<TextView>(R.id.tvSelectReceiver)
            tvSelectReceiver.text = userModel.cus_name + " (" + userModel.cus_mobile + ")"
            tvSelectReceiver.error = null
            to_id = userModel.cus_id
            bottomSheetDialog!!.dismiss()
        }
    }
}
