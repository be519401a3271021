/*
 * Lets a user ask their upline for funds and shows their current wallet balance. On open it
 * rebuilds the user record from stored JSON, asks the server for the balance, and chooses the
 * request target from the stored user type. Submitting checks the reference and amount fields,
 * then sends a fund request. Every server call goes through AppApiCalls with a flag string, and
 * the single callback onAPICallCompleteListner branches on that flag. The progress bar and the
 * button's enabled state are shared across these steps: fundRequest disables the button, and the
 * FUNDREQUEST reply or the offline path enables it again.
 */
package com.obrirel.fastpay.activities_fundtransfers

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.UserDayBookModel
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs

import kotlinx.android.synthetic.main.activity_request_funds.*

import org.json.JSONObject

class RequestFundsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * These flag strings are passed to AppApiCalls and compared in onAPICallCompleteListner to
     * route each reply to its branch.
     */
    private val FUNDREQUEST = "FUNDREQUEST"
    private val CHECKSAMEFUNDREQ = "CHECKSAMEFUNDREQ"
    private val GET_BALANCE = "GET_BALANCE"
    /**
     * This is assigned in onCreate before the balance call and the click handler read its fields.
     */
    lateinit var userModel: UserModel
    lateinit var userDayBook: UserDayBookModel
    /**
     * An empty value means no target was chosen. It becomes "master" for a distributor and
     * "distributor" for a retailer, and any other user_type leaves it empty.
     */
    var req_to = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up the status bar is painted black. On API 21–22 the light status bar flag
        // is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_request_funds)

        // The background drawable id is stored as the "theme" int preference.
        rl_main.setBackgroundResource(AppPrefs.getIntPref("theme", this))
        //tool bar
        val customToolbar = findViewById<Toolbar>(R.id.custToolbar)
        customToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        val gson = Gson()
        // The stored user JSON must be parsed here, before getWalletBalance and the click handler,
        // because both use its fields.
        userModel = gson.fromJson(
            AppPrefs.getStringPref("userModel", this),
            UserModel::class.java
        )
        val cus_id: String = userModel.cus_id
        val deviceId = AppPrefs.getStringPref("deviceId", this)
        val deviceName = AppPrefs.getStringPref("deviceName", this)
        val cus_pin: String = userModel.cus_pin
        val cus_pass: String = userModel.cus_pass
        val cus_mobile: String = userModel.cus_mobile
        getWalletBalance(
            cus_id, deviceId.toString(), deviceName.toString(), cus_pin, cus_pass, cus_mobile,userModel.cus_type
        )

        // The match is exact and case-sensitive, so a value like "Retailer" selects no target.
        if(AppPrefs.getStringPref("user_type",this)=="distributor"){
            tvRequestMoneyTo.text="Request Funds to - ${"Master".toUpperCase()}"
            req_to="master"
        }else if(AppPrefs.getStringPref("user_type",this)=="retailer"){
            tvRequestMoneyTo.text="Request Funds to - ${"Distributor".toUpperCase()}"
            req_to="distributor"
        }

        btnRequestMoney.setOnClickListener {
            // With no target, a tap does nothing and shows nothing.
            if(req_to.length==0){

            }else if(etRefNumber.text.toString().length==0){
                etRefNumber.requestFocus()
                etRefNumber.error = "Invalid Reference Number"
            }
           else if(etRequestAmount.text.toString().length==0){
                etRequestAmount.requestFocus()
                etRequestAmount.error = "Invalid Amount"
            }
            else {
                // The reference number goes into the remarks parameter, and mode is always "bank".
                fundRequest(
                    userModel.cus_id,
                    req_to,
                    etRequestAmount.text.toString(),
                    "bank",
                    etRefNumber.text.toString(),
                    AppPrefs.getStringPref("deviceId",this).toString(),
                    AppPrefs.getStringPref("deviceName",this).toString(),
                    userModel.cus_pin,
                    userModel.cus_pass,
                    userModel.cus_mobile,
                    userModel.cus_type
                )
            }
        }

    }

    /**
     * The caller must already have validated the inputs. This sends them as given.
     */
    private fun fundRequest(
        cus_id: String, req_to:String,amount:String, mode: String, remarks: String,deviceId: String, deviceName: String,pin: String, pass: String,cus_mobile: String,cus_type: String) {
        progress_bar.visibility = View.VISIBLE
        // One request at a time: the button comes back with the answer
        btnRequestMoney.isEnabled = false
        // When offline, no callback will arrive, so the progress bar and button are restored here.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val api = AppApiCalls(this, FUNDREQUEST, this)
            api.fundRequestApi(
                cus_id, req_to,amount, mode, remarks, deviceId, deviceName,pin, pass,cus_mobile,cus_type)
        } else {
            progress_bar.visibility = View.INVISIBLE
            btnRequestMoney.isEnabled = true
            Toast.makeText(
                this,
                "Internet Error",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * The button is not touched here, and an offline state is reported with a snackbar instead of
     * a toast.
     */
    private fun getWalletBalance(
        cus_id: String, deviceId: String, deviceName: String,
        pin: String, pass: String, cus_mobile: String,cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val api = AppApiCalls(this, GET_BALANCE, this)
            api.getWalletBalance(
                cus_id, deviceId, deviceName, pin, pass, cus_mobile, cus_type
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(rl_main, "No Internet Connection")
        }
    }

    /**
     * Each branch parses result with JSONObject, which throws if the text is not JSON or has no
     * "status" key. Success is tested with contains("true"), so any status text containing "true"
     * counts as success.
     */
    override fun onAPICallCompleteListner(
        item: Any?,
        flag: String,
        result: String
    ) {
        if (flag == CHECKSAMEFUNDREQ) {
            Log.e("CHECKSAMEFUNDREQ", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                AppCommonMethods.onSNACK(rl_main, "Same Recharge")
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
        if (flag == FUNDREQUEST) {
            Log.e("RECHARGE_API", result)
            // The button is enabled before parsing, so it comes back even if the reply fails to
            // parse.
            btnRequestMoney.isEnabled = true
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                showSuccessRechargeDialog()
            } else {
                progress_bar.visibility = View.INVISIBLE
                showFailedRechargeDialog()
            }
        }
        if (flag == GET_BALANCE) {
            Log.e("GET_BALANCE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                // Every element writes to the same label, so the last one wins. For example,
                // [{"txn_clbal":"100"},{"txn_clbal":"250"}] shows ₹250. An empty array leaves the
                // label as it was.
                val jArray = jsonObject.getJSONArray("result")
                for (i in 0 until jArray.length()) {
                    val txn_clbal: String =
                        jArray.getJSONObject(i).getString("txn_clbal");
                    Log.e("txn_clbal ", txn_clbal)
                    tvHomeWalletBalance.text = "\u20b9" + txn_clbal
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
                AppCommonMethods.onSNACK(rl_main, "Unable to get Wallet Balance")
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it or pressing back. OK clears both fields
     * and then leaves the screen through onBackPressed.
     */
    private fun showSuccessRechargeDialog() {
        val builder =

            AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("Fund Requested Successfully")
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { di, _ ->
            etRequestAmount.setText("")
            etRefNumber.setText("")
            di.cancel()
            onBackPressed()
        }

        val alert = builder.create()
        alert.show()
    }

    /**
     * OK clears both fields but stays on the screen, so the user can enter new values and retry.
     */
    private fun showFailedRechargeDialog() {
        val builder =

            AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("Fund Requested Failed")
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { di, _ ->
            etRequestAmount.setText("")
            etRefNumber.setText("")
            di.cancel()
        }

        val alert = builder.create()
        alert.show()
    }

}
