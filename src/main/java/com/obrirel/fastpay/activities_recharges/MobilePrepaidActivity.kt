/*
 * Runs the mobile prepaid recharge screen: it loads the operator list as soon as it opens, lets
 * the user pick an operator and browse plans from bottom sheets, and drives a chain of server
 * calls for the recharge itself. The recharge path is button validation, then a confirmation
 * dialog, then the PIN dialog and confirmPinApi, then checkIfSameRecharge, and only if that finds
 * no match, rechargeAPi and a result dialog that moves on to the history screen. Every request
 * goes through AppApiCalls with this activity as listener and a flag string, and
 * onAPICallCompleteListner dispatches each reply by that flag. The steps share state: userModel
 * comes from preferences, operator_code is set by operator selection, and the two lists are filled
 * by callbacks.
 */
package com.obrirel.fastpay.activities_recharges

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.activities_reports.RechargeHistoryActivity
import com.obrirel.fastpay.models.MobileRechargeModal
import com.obrirel.fastpay.models.OfferSModel
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.network_calls.AppApiUrl
import com.obrirel.fastpay.recyclerview_adapters.OfferDetailsAdapter
import com.obrirel.fastpay.recyclerview_adapters.OperatorListAdapter
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

/**
 * Acts as the listener for API replies and for taps in both bottom-sheet adapters, so each of
 * those callbacks lands back on this one instance.
 */
open class MobilePrepaidActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener, OfferDetailsAdapter.ListAdapterListener {
    /**
     * Sent as operator_type in the operator-list request made from onCreate; it is open, so a
     * subclass can ask for a different operator list while reusing this whole flow.
     */
    open val opType = "mobile"
    /**
     * The PIN dialog, created only in confirmPin; the CONFIRMPIN_API branch dismisses it, so that
     * reply must follow a confirmPin call or the lateinit access throws.
     */
    lateinit var dialog: Dialog
    lateinit var userModel: UserModel
    var bottomSheetDialog: BottomSheetDialog? = null
    var bottomSheetDialogOffers: BottomSheetDialog? = null
    /**
     * Filled by the OPERATORS_API reply and shown by ShowBottomSheet; rows are only appended here,
     * never cleared.
     */
    var mobileRechargeModalArrayList: ArrayList<MobileRechargeModal> = ArrayList()
    /**
     * Cleared and refilled on each successful MOBILEOFFERS_API reply before the offers sheet is
     * shown.
     */
    var offersModalArrayList: ArrayList<OfferSModel> = ArrayList()
    lateinit var operatorAdapter: OperatorListAdapter
    lateinit var offerDetailsAdapter: OfferDetailsAdapter
    /**
     * Set only when an operator row is picked, and read when building the recharge request; the
     * operator label can only become non-empty through that same pick, so the recharge button's
     * label check keeps this from being read unset.
     */
    private lateinit var operator_code: String
    /**
     * Flag strings that tag each AppApiCalls instance and come back as the flag in
     * onAPICallCompleteListner; they must stay distinct so each reply reaches exactly one branch.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val MOBILEOFFERS_API = "MOBILEOFFERS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    private lateinit var opName: String
    lateinit var dialogBuilder: AlertDialog
    lateinit var dialogBuilderScratch: AlertDialog
    /**
     * Filled from ANDROID_ID in onCreate and sent only with the recharge call; the other calls use
     * the deviceId saved in preferences.
     */
    var deviceId = ""
    /**
     * Built by getDeviceName in onCreate and sent, as text, with the recharge call.
     */
    var deviceNameDet: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 23 and above the status bar is painted black; the API 21–22 branch only sets
        // window flags and the system UI visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor=resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decor: View = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_mobile_prepaid)

        val layout = findViewById<RelativeLayout>(R.id.rl_main)
        // The background is a drawable resource id stored under the "theme" preference.
        layout.setBackgroundResource(AppPrefs.getIntPref("theme", this))

        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // The logged-in user is parsed from JSON saved in preferences; its fields are forced
        // non-null with !! below, so a missing field throws while the screen opens.
        userModel =Gson().fromJson(
            AppPrefs.getStringPref("userModel", this),
            UserModel::class.java)


        // These locals hide the fields of the same name and hold the preference values, which is
        // what the operator-list request sends.
        var deviceId:String = AppPrefs.getStringPref("deviceId", this).toString()
        var deviceName:String = AppPrefs.getStringPref("deviceName", this).toString()
        // The operator request starts right away; the list is only filled when the reply arrives,
        // so an early tap on the operator label shows an empty or partial sheet.
        operatorApi(opType,deviceId,deviceName,
            userModel.cus_pin!!,
            userModel.cus_pass!!,
            userModel.cus_mobile!!,
            userModel.cus_type!!
        )

        // Tapping the operator label opens the picker sheet built from the current
        // mobileRechargeModalArrayList.
        findViewById<TextView>(R.id.tvOperatorNameRec).setOnClickListener {
            ShowBottomSheet()
        }


             // Sets the field, not the local above, with the device's ANDROID_ID value; this is
             // the id sent later by the recharge request.
             this.deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);
            android.util.Log.e("DEVICE ID",""+this.deviceId)

            deviceNameDet = getDeviceName()

            android.util.Log.e("DEVICE Name",""+deviceNameDet)

        // Plans need a valid mobile and a chosen operator; the operator label's display name, not
        // operator_code, is what goes to offersApi as operator_type.
        findViewById<TextView>(R.id.tvBrowsePlans).setOnClickListener {
            if(!AppCommonMethods.checkForMobile(findViewById<EditText>(R.id.etPrepaidMobileNumber))
            ){
                findViewById<EditText>(R.id.etPrepaidMobileNumber).requestFocus()
                findViewById<EditText>(R.id.etPrepaidMobileNumber).error="Invalid Mobile"
            }else if(findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().isEmpty()){
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus()
                findViewById<TextView>(R.id.tvOperatorNameRec).error="Invalid Operator"
            }else{
                offersApi(findViewById<EditText>(R.id.etPrepaidMobileNumber).text.toString(),
                findViewById<TextView>(R.id.tvOperatorNameRec).text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pin!!,
                    userModel.cus_pass!!,
                    userModel.cus_mobile!!,
                    userModel.cus_type!!
                    )
            }
        }

        // Inputs are checked in order mobile, amount, operator, and only the first failure gets an
        // error; the amount is only checked for being empty.
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {
            if(!AppCommonMethods.checkForMobile(findViewById<EditText>(R.id.etPrepaidMobileNumber))
            ){
                findViewById<EditText>(R.id.etPrepaidMobileNumber).requestFocus()
                findViewById<EditText>(R.id.etPrepaidMobileNumber).error="Invalid Mobile"
            }else if(findViewById<EditText>(R.id.etAmount).text.toString().isEmpty()){
                findViewById<EditText>(R.id.etAmount).requestFocus()
                findViewById<EditText>(R.id.etAmount).error="Invalid Amount"
            }else if(findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().isEmpty()){
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus()
                findViewById<TextView>(R.id.tvOperatorNameRec).error="Invalid Operator"
            }
            else{
                // Nothing is sent here; the user must confirm and then enter a PIN before any
                // recharge call.
                showConfirmPaymentDialog()
            }
        }

    }


    /**
     * Each request method follows one pattern: show the progress bar, and if the network is up,
     * send the call tagged with its flag; the callback hides the bar again. With no network, the
     * bar is hidden and a toast shown at once.
     */
    private fun operatorApi(operator_type:String,deviceId:String,deviceName:String,pin:String,pass:String,
                            cus_mobile:String, cus_type:String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if ((AppCommonMethods(this@MobilePrepaidActivity).isNetworkAvailable())) {
            val apiCalls =
                AppApiCalls(
                    this@MobilePrepaidActivity,
                    OPERATORS_API, this@MobilePrepaidActivity
                )
            apiCalls.operatornames(operator_type,deviceId,deviceName,pin,pass,cus_mobile, cus_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this@MobilePrepaidActivity, "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * The PIN typed in the dialog is sent with the customer's mobile and password; on success the
     * callback goes on to checkIfSameRecharge.
     */
    private fun confirmPinApi(mobile:String, pin:String, deviceId:String, deviceName:String, pass:String,
    cus_mobile:String,
    cus_type:String,
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if ((AppCommonMethods(this@MobilePrepaidActivity).isNetworkAvailable())) {
            val apiCalls =
                AppApiCalls(
                    this@MobilePrepaidActivity,
                    CONFIRMPIN_API, this@MobilePrepaidActivity
                )
            apiCalls.confirmPin(mobile,pin,deviceId,deviceName,pass,cus_mobile,cus_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this@MobilePrepaidActivity, "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Asks the server whether this mobile and amount match an earlier recharge; a true status
     * blocks the recharge and shows the server's text instead.
     */
    private fun checkIfSameRecharge(
        cus_id: String, mobile: String, amount: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String, cus_type: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if ((AppCommonMethods(this@MobilePrepaidActivity).isNetworkAvailable())) {
            val apiCalls =
                AppApiCalls(
                    this@MobilePrepaidActivity,
                    CHECKSAMERECHARGE_API, this@MobilePrepaidActivity
                )
            apiCalls.checkSameRecharge(cus_id, mobile, amount,deviceId,deviceName,pin,pass,cus_mobile,cus_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this@MobilePrepaidActivity, "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * The last step of the chain, reached only from the CHECKSAMERECHARGE_API branch with the
     * operator code, the ANDROID_ID field and deviceNameDet.
     */
    private fun rechargeAPi(
        cus_id: String, mobile: String, amount: String, operatorname: String, cus_type: String,
        deviceId: String,
        deviceNameDet: String,
        pin:String,
        pass:String,
        cus_mobile:String,
    ) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if ((AppCommonMethods(this@MobilePrepaidActivity).isNetworkAvailable())) {
            val apiCalls =
                AppApiCalls(
                    this@MobilePrepaidActivity,
                    RECHARGE_API, this@MobilePrepaidActivity
                )
            apiCalls.mobileRecharge(cus_id, mobile, amount, operatorname, cus_type,deviceId,deviceNameDet,
            pin, pass,cus_mobile
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this@MobilePrepaidActivity, "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Requests plans for a number and operator; a successful reply fills offersModalArrayList and
     * opens the offers sheet.
     */
    private fun offersApi(mobile: String,operator_type: String,deviceId: String,deviceName: String,
                          pin: String,
                          pass: String,
                          cus_mobile: String,
                          cus_type: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if ((AppCommonMethods(this@MobilePrepaidActivity).isNetworkAvailable())) {
            val apiCalls =
                AppApiCalls(
                    this@MobilePrepaidActivity,
                    MOBILEOFFERS_API, this@MobilePrepaidActivity
                )
            apiCalls.mobileOffers(mobile,operator_type,deviceId,deviceName,pin,pass,cus_mobile,cus_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this@MobilePrepaidActivity, "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }


    /**
     * Each branch parses result as a JSON object and treats status as success when it contains the
     * text "true"; a body that is not JSON or lacks a read key throws JSONException, which is not
     * caught here.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {

        if (flag == OPERATORS_API) {
            Log.e("OPERATORS_API",result)
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            Log.e("status",status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                // Each array element is turned back into text and mapped to MobileRechargeModal by
                // Gson; every element needs an "operatorname" key, since the log line reads it
                // with getString.
                var jsonArray = rootObject.getJSONArray("result")

                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    Log.e("operator_name ",jsonObject.getString("operatorname"))
                    var modal = Gson().fromJson(
                        jsonObject.toString(),
                        MobileRechargeModal::class.java
                    )
                    mobileRechargeModalArrayList.add(modal)
                }
            }
            else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

            }
        }


        // Here a true status means a matching recharge was found, so the flow stops with the
        // server's message; any other status goes on to the actual recharge.
        if (flag == CHECKSAMERECHARGE_API) {
            Log.e("CHECKSAMERECHARGE_API",result)
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            Log.e("status",status)
            if (status.contains("true")) {
                val message = rootObject.getString("result")
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                showFailedRechargeDialog(message)

            }
            else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE


                // Amount and mobile are read again from the fields at reply time, so they reflect
                // any edits made while the check was pending.
                rechargeAPi(userModel.cus_id!!,
                    findViewById<EditText>(R.id.etPrepaidMobileNumber).text.toString(),
                    findViewById<EditText>(R.id.etAmount).text.toString(),
                    operator_code,
                    userModel.cus_type!!,
                    deviceId,
                    deviceNameDet.toString(),
                    userModel.cus_pin!!,
                    userModel.cus_pass!!,
                    userModel.cus_mobile!!)
            }
        }

        // The reply must carry "message" even on success, because it is read before status is
        // checked.
        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API",result)
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            val message = rootObject.getString("message")

            Log.e("status",status)
            Log.e("message",message)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

                // The duplicate check uses the preference device values, unlike the recharge call
                // that follows it.
                checkIfSameRecharge( userModel.cus_id!!,
                    findViewById<EditText>(R.id.etPrepaidMobileNumber).text.toString(),
                    findViewById<EditText>(R.id.etAmount).text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pin!!,
                    userModel.cus_pass!!,
                    userModel.cus_mobile!!,
                    userModel.cus_type!!)
                dialog.dismiss()
            }
            else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(this,message)
                dialog.dismiss()
            }
        }

        // Success reads the text from result.mess and failure from the top-level message; both go
        // to the same status dialog, which leads to the history screen.
        if (flag == RECHARGE_API) {
            Log.e("RECHARGE_API",result)
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            Log.e("status",status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
               val jsonObject = rootObject.getJSONObject("result")
                val message = jsonObject.getString("mess")
                showSuccessRechargeDialog(message)
            }
            else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val message = rootObject.getString("message")
                showSuccessRechargeDialog(message)

            }
        }

        // Plans come under result.records; each record needs an "rs" key, which is logged here and
        // later copied into the amount field.
        if (flag == MOBILEOFFERS_API) {
            Log.e("MOBILEOFFERS_API",result)
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            Log.e("status",status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val jsonObject = rootObject.getJSONObject("result")
                val jsonArray = jsonObject.getJSONArray("records")
                offersModalArrayList.clear()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    Log.e("price",jsonObject1.getString("rs"))
                    var modal = Gson().fromJson(
                        jsonObject1.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(modal)
                }
                // The sheet opens only on success; a false status just hides the progress bar with
                // no message.
                ShowBottomSheetOffers()
            }
            else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

            }
        }







    }

    /**
     * Cancelable, and its OK button clears mobile, amount and operator label, so the user must
     * pick an operator again before the recharge button passes validation.
     */
    private fun showFailedRechargeDialog(response:String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)

        alertDialog.setTitle("Attention!")
        alertDialog.setMessage(response)

        alertDialog.setCancelable(true)

        alertDialog.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                findViewById<EditText>(R.id.etPrepaidMobileNumber).setText("")
                findViewById<EditText>(R.id.etAmount).setText("")
                findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
                dialog.cancel()
            })

        val alert: AlertDialog = alertDialog.create()
        alert.show()

    }

    /**
     * Shows the entered number for the user to check; OK opens the PIN dialog and CANCEL ends the
     * flow with nothing sent.
     */
    private fun showConfirmPaymentDialog() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)

        alertDialog.setTitle("Attention!")
        alertDialog.setMessage("Do you want to Proceed Recharge for "+findViewById<EditText>(R.id.etPrepaidMobileNumber).text.toString()+"?")

        alertDialog.setCancelable(true)

        alertDialog.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                confirmPin()
                dialog.cancel()
            })

        alertDialog.setNegativeButton(
            "CANCEL",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
            })

        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }

    /**
     * Not cancelable, so OK is the only way out; it clears the inputs, opens
     * RechargeHistoryActivity and finishes this screen, so back does not return here.
     */
    private fun showSuccessRechargeDialog(response:String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)

        alertDialog.setTitle("Request Status")
        alertDialog.setMessage("" + response)

        alertDialog.setCancelable(false)

        alertDialog.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                findViewById<EditText>(R.id.etPrepaidMobileNumber).setText("")
                findViewById<EditText>(R.id.etAmount).setText("")
                findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
                dialog.cancel()
                val intent = Intent(this, RechargeHistoryActivity::class.java)
                startActivity(intent)
                finish()
            })

        val alert: AlertDialog = alertDialog.create()
        alert.show()

    }



    /**
     * A new adapter is built over the shared operator list each time the sheet opens; the peek
     * height is 600 pixels.
     */
    private fun ShowBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvspinner)
        recyclerView.layoutManager = LinearLayoutManager(this)
        operatorAdapter =
            OperatorListAdapter(
                recyclerView.context,
                mobileRechargeModalArrayList,
                this
            )
        view.findViewById<RecyclerView>(R.id.rvspinner).adapter = operatorAdapter
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        // The bottom-sheet behavior belongs to the parent container that BottomSheetDialog wraps
        // around the content, so this must follow setContentView.
        val bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * The close icon's listener reads bottomSheetDialogOffers when tapped, which is after the
     * assignment below, so the !! finds the dialog. The peek height is 1000 pixels.
     */
    private fun ShowBottomSheetOffers() {
        val view = layoutInflater.inflate(R.layout.layout_dialog_offers, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvOffers)
        recyclerView.layoutManager = LinearLayoutManager(this)
        offerDetailsAdapter =
            OfferDetailsAdapter(
                recyclerView.context,
                offersModalArrayList,
                this
            )
        view.findViewById<RecyclerView>(R.id.rvOffers).adapter = offerDetailsAdapter

        view.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            bottomSheetDialogOffers!!.dismiss()
        }

        bottomSheetDialogOffers = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialogOffers!!.setContentView(view)
        val bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.peekHeight = 1000
        bottomSheetDialogOffers!!.show()
    }

    /**
     * Handles an operator pick: the label shows the name, operator_code and opName keep trimmed
     * copies, and the logo loads from IMAGE_URL joined with operator_image. A null opcodenew or
     * operatorname throws here.
     */
    override fun onClickAtOKButton(mobileRechargeModal: MobileRechargeModal?) {
        if (mobileRechargeModal != null) {
            findViewById<TextView>(R.id.tvOperatorNameRec).setText(mobileRechargeModal.operatorname)
            operator_code = mobileRechargeModal.opcodenew!!.trim()
            opName = mobileRechargeModal.operatorname!!.trim()
            Glide.with(this)
                .load(AppApiUrl.IMAGE_URL + mobileRechargeModal.operator_image)
                .into(findViewById<CircleImageView>(R.id.ivOperatorImg));

            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * Copies the chosen plan's price text into the amount field and closes the offers sheet; a
     * null pick leaves both as they are.
     */
    override fun onClickAtOKButton(offerSModel: OfferSModel?) {
        if (offerSModel != null) {
        findViewById<EditText>(R.id.etAmount).setText(offerSModel.rs)
        bottomSheetDialogOffers!!.dismiss()
         }
        }

    /**
     * Builds a new PIN dialog on each call and stores it in the dialog field for the
     * CONFIRMPIN_API branch. It is not cancelable, so only the cancel text or a confirm closes it.
     * An empty PIN only shows an error; otherwise the PIN goes to confirmPinApi and the dialog
     * closes.
     */
    public fun confirmPin(){
        dialog = Dialog(this,R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }

        // Asks for the soft keyboard to be visible when the dialog opens, since focus has already
        // been moved to the PIN field.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {

            if(dialog.findViewById<EditText>(R.id.etPin).text.toString().isEmpty()){
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error="Please Enter Pin"
            }else{
                confirmPinApi(userModel.cus_mobile!!,
                dialog.findViewById<EditText>(R.id.etPin).text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pass!!,
                    userModel.cus_mobile!!,
                    userModel.cus_type!!)
                dialog.dismiss()
            }

        }
        dialog.show();

    }



    /**
     * Returns the model name alone when it already starts with the manufacturer, otherwise the two
     * joined by a space; for example manufacturer "Maker" with model "Maker M100" gives "Maker
     * M100", and with model "M100" also gives "Maker M100". The prefix test is case-sensitive.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            manufacturer.toString() + " " + model
        }
    }



}
