/*
 * Drives a DTH recharge screen: it loads the operator list, lets the user pick an operator from a
 * bottom sheet, can look up subscriber details, and then runs a chain of server calls to place the
 * recharge. Every request goes through AppApiCalls with a string tag, and all replies come back to
 * onAPICallCompleteListner, which picks the branch by that tag. The recharge path runs in a fixed
 * order: confirmation dialog, PIN dialog, PIN check, same-recharge check, recharge, then a status
 * dialog that opens the history screen. The fields operator_code and dialog must be set by the
 * operator pick and the PIN dialog before the replies that read them arrive.
 */
package com.obrirel.fastpay.activities_recharges

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.activities_reports.RechargeHistoryActivity
import com.obrirel.fastpay.models.MobileRechargeModal
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.network_calls.AppApiUrl
import com.obrirel.fastpay.recyclerview_adapters.OperatorListAdapter
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast

import kotlinx.android.synthetic.main.activity_dth_recharge.*
import kotlinx.android.synthetic.main.layout_list_bottomsheet.view.*

import org.json.JSONObject

/**
 * Receives network replies through OnAPICallCompleteListener and operator picks from the
 * bottom-sheet list through ListAdapterListener.
 */
class DthRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener {

    /**
     * Set only in onClickAtOKButton from the chosen operator's code; the RECHARGE_API step sends
     * this code, not the name shown on screen.
     */
    private lateinit var operator_code : String
    var bottomSheetDialog: BottomSheetDialog? = null
    lateinit var operatorAdapter : OperatorListAdapter
    /**
     * Filled once from the OPERATORS_API reply and passed to the bottom-sheet adapter, so the
     * sheet is empty until that reply arrives.
     */
    var mobileRechargeModalArrayList = ArrayList<MobileRechargeModal>()
    lateinit var userModel : UserModel
    private var opName: String ?= null
    /**
     * Request tags: each is passed to AppApiCalls and compared again in onAPICallCompleteListner
     * to route the reply to the right branch.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val DTH_INFO = "DTH_INFO"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val RECHARGE_API = "RECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"

    /**
     * Filled in onCreate from ANDROID_ID; only the recharge request uses this field, while the
     * other requests read the deviceId preference.
     */
    var deviceId = ""
    var deviceNameDet: String? = ""

    /**
     * Holds the PIN dialog built by confirmPin; the CONFIRMPIN_API branch dismisses it, which
     * works because confirmPin always runs before confirmPinApi.
     */
    lateinit var dialog: Dialog
    lateinit var dialogBuilder: AlertDialog
    lateinit var dialogBuilderScratch: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up the status bar is painted black; on API 21–22 the light status bar flag
        // is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_dth_recharge)
        // The background drawable id is read from the stored theme preference.
        rl_main.setBackgroundResource(AppPrefs.getIntPref("theme",this))
        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // The signed-in user is rebuilt from the JSON stored under "userModel"; its pin, pass,
        // mobile, type and id go with every request below.
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", this),
            UserModel::class.java
        )

        // These local values come from preferences and hide the deviceId field inside onCreate;
        // the field is set separately further down.
        val deviceId = AppPrefs.getStringPref("deviceId", this).toString()
        val deviceName = AppPrefs.getStringPref("deviceName", this).toString()
        val cusPin = userModel.cus_pin
        val cusPass = userModel.cus_pass
        val cusmobile = userModel.cus_mobile
        val cusType = userModel.cus_type

        // The operator list is fetched once per screen creation, with "dth" as the operator type.
        operatorApi("dth",deviceId,deviceName,cusPin,cusPass,cusmobile,cusType)

        tvOperatorNameRec.setOnClickListener{
            ShowBottomSheet()
        }

        this.deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", ""+ this.deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", ""+ deviceNameDet)

        // Details lookup needs a number and an operator; the first empty field gets focus and an
        // error, and no request is sent.
        tvViewDetails.setOnClickListener{
            if(etDthNumber.text.toString().length == 0){
                etDthNumber.requestFocus()
                etDthNumber.error = "Invalid Dth"
            }else if(tvOperatorNameRec.text.toString().length == 0){
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            }
            else{
                // The operator name shown in the text view is sent here, not operator_code.
                DthCusInfo(etDthNumber.text.toString(),tvOperatorNameRec.text.toString(), AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),userModel.cus_pin, userModel.cus_pass,
                    userModel.cus_mobile,userModel.cus_type)
            }
        }

        // Checks number, amount and operator in that order and stops at the first empty one;
        // passing all three only opens the confirmation dialog.
        btnRecharge.setOnClickListener {
            if(etDthNumber.text.toString().length == 0){
                etDthNumber.requestFocus()
                etDthNumber.error = "Invalid DTH"
            }else if(etAmount.text.toString().length == 0){
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            }else if(tvOperatorNameRec.text.toString().length == 0){
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            } else{
                showConfirmPaymentDialog()
            }
        }
    }

    /**
     * The five request helpers below share one pattern: show the progress bar, send the tagged
     * request if the network is up, otherwise hide the bar and show "Internet Error". The reply
     * handler hides the bar again.
     */
    private fun operatorApi(
        type: String,
        deviceId: String,
        deviceName: String,
        cusPin: String,
        cusPass: String,
        cusmobile: String,
        cusType: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            // On success the reply arrives in onAPICallCompleteListner with flag OPERATORS_API.
            AppApiCalls(this, OPERATORS_API, this).operatornames(
                type,
                deviceId,
                deviceName,
                cusPin,
                cusPass,
                cusmobile,
                cusType
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks the entered PIN on the server; a passing result starts the same-recharge check.
     */
    private fun confirmPinApi(
        mobile: String,
        pin: String,
        deviceId: String,
        deviceName: String,
        cusPass: String,
        cusmobile: String,
        cusType: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, CONFIRMPIN_API, this).confirmPin(
                mobile,
                pin,
                deviceId,
                deviceName,
                cusPass,
                cusmobile,
                cusType
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks the server whether this number and amount were just recharged, before any money moves.
     */
    private fun checkIfSameRecharge(
        cusid: String,
        mobile: String,
        amount: String,
        deviceId: String,
        deviceName: String,
        cusPin: String,
        cusPass: String,
        cusMobile: String,
        cusType: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, CHECKSAMERECHARGE_API, this).checkSameRecharge(
                cusid,
                mobile,
                amount,
                deviceId,
                deviceName,
                cusPin,
                cusPass,
                cusMobile,
                cusType
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the actual recharge; the callers pass the ANDROID_ID field and the detected device
     * name here rather than the stored preferences.
     */
    private fun rechargeAPi(
        cusid: String,
        mobile: String,
        amount: String,
        operator: String,
        cusType: String,
        deviceId: String,
        deviceName: String,
        cusPin: String,
        cusPass: String,
        cusMobile: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            // The request goes through mobileRecharge, with operator carrying operator_code.
            AppApiCalls(this, RECHARGE_API, this).mobileRecharge(
                cusid,
                mobile,
                amount,
                operator,
                cusType,
                deviceId,
                deviceName,
                cusPin,
                cusPass,
                cusMobile
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Looks up subscriber details for the entered DTH number and the operator name.
     */
    private fun DthCusInfo(
        mobile: String,
        operator: String,
        deviceId: String,
        deviceName: String,
        cusPin: String,
        cusPass: String,
        cusMobile: String,
        cusType: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, DTH_INFO, this).dthInfo(
                mobile,
                operator,
                deviceId,
                deviceName,
                cusPin,
                cusPass,
                cusMobile,
                cusType
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every status check uses contains("true"), so "true" passes and "false" fails. Each branch
     * parses result as JSON, and a reply without "status" throws JSONException.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag == OPERATORS_API) {
            Log.e(OPERATORS_API, result)
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                // Each entry of "result" is turned into a MobileRechargeModal and added to the
                // list that ShowBottomSheet later shows.
                val jsonArray = obj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    Log.e("operator_name ", jsonObject.getString("operatorname"))
                    val mobileRechargeModal: MobileRechargeModal = Gson().fromJson(
                        jsonObject.toString(),
                        MobileRechargeModal::class.java
                    )
                    mobileRechargeModalArrayList.add(mobileRechargeModal)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }

        if (flag == CHECKSAMERECHARGE_API) {
            Log.e(CHECKSAMERECHARGE_API, result)
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            // A "true" status means the same recharge was already made
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                // Here "result" is read as a plain string message and shown with a dialog that
                // clears the form; no recharge is sent.
                val result = obj.getString("result")
                showFailedRechargeDialog(result)
            } else {
                progress_bar.visibility = View.INVISIBLE

                // No earlier matching recharge, so the recharge is sent with the values still in
                // the form and the operator code picked earlier.
                rechargeAPi(userModel.cus_id,etDthNumber.text.toString(),etAmount.text.toString(),operator_code, userModel.cus_type,
                    deviceId,deviceNameDet.toString(), userModel.cus_pin, userModel.cus_pass,userModel.cus_mobile)
            }
        }

        if (flag == RECHARGE_API) {
            Log.e(RECHARGE_API, result)
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                // On success "result" is an object whose "mess" text is shown; on failure the
                // top-level "message" is shown. Both use the status dialog that leads to the
                // history screen.
                val result = obj.getJSONObject("result")
                val mess = result.getString("mess")
                showSuccessRechargeDialog(mess)
            } else {
                progress_bar.visibility = View.INVISIBLE
                progress_bar.visibility = View.INVISIBLE
                val result = obj.getString("message")
                showSuccessRechargeDialog(result)
            }
        }

        if (flag == DTH_INFO) {
            Log.e("OFFERS", result)
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val result = obj.getJSONObject("result")
                // One details dialog is opened for each record, so a reply with two records stacks
                // two dialogs.
                val jsonArray = result.getJSONArray("records")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val customerName = jsonObject.getString("customerName")
                    val status = jsonObject.getString("status")
                    val planname = jsonObject.getString("planname")
                    val balance = jsonObject.getString("Balance")
                    val nextRechargeDate = jsonObject.getString("NextRechargeDate")
                    val monthlyRecharge = jsonObject.getString("MonthlyRecharge")
                    showDialogDth(customerName,status,planname,balance,nextRechargeDate,monthlyRecharge)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }

        if (flag == CONFIRMPIN_API) {
            Log.e(CONFIRMPIN_API, result)
            val obj = JSONObject(result)
            val status = obj.getString("status")
            val message = obj.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                // A passing PIN check moves to the duplicate check, using the stored device
                // preferences and the current form values.
                checkIfSameRecharge(
                    userModel.cus_id,
                    etDthNumber.text.toString(),
                    etAmount.text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pin,
                    userModel.cus_pass,
                    userModel.cus_mobile,userModel.cus_type
                )
                dialog.dismiss()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(message)
                dialog.dismiss()
            }
        }
    }

    /**
     * Its OK button clears number, amount and operator text so the user starts over; the dialog
     * can be dismissed without clearing.
     */
    private fun showFailedRechargeDialog(result: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Attention!")
        alertDialog.setMessage(result)
        alertDialog.setCancelable(true)
        alertDialog.setPositiveButton("OK") { dialog, which ->
            etDthNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()
        }
        val alert11 = alertDialog.create()
        alert11.show()
    }

    /**
     * First step of the recharge path; OK opens the PIN dialog and CANCEL stops the path.
     */
    private fun showConfirmPaymentDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Attention!")
        alertDialog.setMessage("Do you want to Proceed Recharge for ${etDthNumber.text}?")
        alertDialog.setCancelable(true)
        alertDialog.setPositiveButton("OK") { dialog, which ->
            confirmPin()
            dialog.cancel()
        }
        alertDialog.setNegativeButton("CANCEL"){ dialog, which ->
            dialog.cancel()
        }
        val alert11 = alertDialog.create()
        alert11.show()
    }

    /**
     * Not cancelable, so the only way out is OK, which clears the form, opens
     * RechargeHistoryActivity and finishes this screen.
     */
    private fun showSuccessRechargeDialog(result: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Request Status!")
        alertDialog.setMessage(result)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton("OK") { dialog, which ->
            etDthNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            val intent = Intent(this, RechargeHistoryActivity::class.java)
            startActivity(intent)
            finish()
            dialog.cancel()
        }
        val alert11 = alertDialog.create()
        alert11.show()
    }



    /**
     * A new adapter and dialog are built on each call from the current operator list, and the
     * latest dialog is kept so onClickAtOKButton can dismiss it.
     */
    private fun ShowBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        view.rvspinner.layoutManager = LinearLayoutManager(this)
        operatorAdapter = OperatorListAdapter(view.rvspinner.context, mobileRechargeModalArrayList, this)
        view.rvspinner.adapter= operatorAdapter

        bottomSheetDialog = BottomSheetDialog(this@DthRechargeActivity,R.style.SheetDialog)


        bottomSheetDialog!!.setContentView(view)
        // The behavior is taken from the view's parent, which exists only after setContentView;
        // peekHeight is in pixels.
        val bottomSheetBehavior = BottomSheetBehavior.from((view.parent as View))
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Called by the adapter when an operator is picked; a null pick is ignored. The name, trimmed
     * code and logo are taken from the pick and the sheet is closed.
     */
    override fun onClickAtOKButton(mobileRechargeModal: MobileRechargeModal?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.text= mobileRechargeModal.operatorname

            operator_code = mobileRechargeModal.opcodenew!!.trim()
            opName = mobileRechargeModal.operatorname!!.trim()
            // The logo URL is AppApiUrl.IMAGE_URL with the operator's image path appended.
            Glide.with(this).load(
                AppApiUrl.IMAGE_URL + mobileRechargeModal.operator_image)
                .into(ivDthOperatorImg)
            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * Shows one subscriber record; it cannot be cancelled by back or outside touch, only by the
     * close icon.
     */
    private fun showDialogDth(
        custName: String,
        custStatus: String,
        custPlan: String,
        custBalance: String,
        custNxtRec: String,
        custMonthly: String,
    ) {
        val dialog = Dialog(this,R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_dthinfo)
        dialog.findViewById<TextView>(R.id.tvCusName).text = "Name : ${custName}"
        dialog.findViewById<TextView>(R.id.tvCusStatus).text = "Status : ${custStatus}"
        // The balance gets the currency symbol from R.string.Rs placed before the number.
        dialog.findViewById<TextView>(R.id.tvCustBalance).text = "Balance : ${resources.getString(R.string.Rs)}${custBalance}"
        dialog.findViewById<TextView>(R.id.tvCustMonthlyRecharge).text = "Monthly Rec : ${custMonthly}"
        dialog.findViewById<TextView>(R.id.tvCustPlan).text = "Plan : ${custPlan}"
        dialog.findViewById<TextView>(R.id.tvCustNxtRec).text = "Next Recharge : ${custNxtRec}"

        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Builds a fresh PIN dialog into the dialog field each time, so the CONFIRMPIN_API handler
     * dismisses the latest one.
     */
    fun confirmPin(){
        dialog = Dialog(this,R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()

        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }

        // Asks for the soft keyboard to show at once, since the PIN field already has focus.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            // An empty PIN shows an error and keeps the dialog open; any other value is sent for
            // checking and the dialog closes.
            if(dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0){
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"
            }
            else{
                confirmPinApi(userModel.cus_mobile,dialog.findViewById<EditText>(R.id.etPin).text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),userModel.cus_pass,userModel.cus_mobile,
                    userModel.cus_type)
                dialog.dismiss()
            }

        }
        dialog.show()
    }

    /**
     * Joins maker and model unless the model already starts with the maker. Example: maker "Maker"
     * with model "M1" gives "Maker M1", and model "Maker M1" is returned unchanged.
     */
    fun getDeviceName(): String? {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else manufacturer.toString() + " " + model
    }
}
