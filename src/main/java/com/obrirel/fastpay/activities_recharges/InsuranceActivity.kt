/*
 * Runs an insurance-payment screen: on start it loads the insurance operators from the server,
 * lets the user pick one from a bottom sheet, checks the entered number and amount, then sends a
 * chain of server requests. Every reply comes back through onAPICallCompleteListner, which
 * branches on the flag string each request was tagged with. The chain runs confirm dialog, PIN
 * dialog, CONFIRMPIN_API, CHECKSAMERECHARGE_API, RECHARGE_API, result dialog, then the history
 * screen. The steps share userModel, operator_code, the PIN dialog and the text fields, which are
 * read again at each step. userModel must be set in onCreate and an operator chosen before the
 * recharge request runs.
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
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

import org.json.JSONObject

/**
 * Implements one API-completion callback and two adapter click callbacks; both adapters call an
 * overload named onClickAtOKButton, told apart only by parameter type.
 */
class InsuranceActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener,
    OfferDetailsAdapter.ListAdapterListener {

    private var opName: String? = null
    /**
     * Assigned only when an operator is picked in onClickAtOKButton and read when the duplicate
     * check returns negative; the button's operator-text check guards it, because that text is
     * filled in by the same callback.
     */
    private lateinit var operator_code: String
    /**
     * Filled by the OPERATORS_API reply and handed by reference to OperatorListAdapter each time
     * the operator sheet opens.
     */
    var mobileRechargeModalArrayList: ArrayList<MobileRechargeModal> = ArrayList()
    /**
     * Cleared and refilled on each MOBILEOFFERS_API reply before the offers sheet is built over
     * it.
     */
    var offersModalArrayList: ArrayList<OfferSModel> = ArrayList()
    /**
     * Tags passed to AppApiCalls; the reply handler compares the returned flag with these with
     * equals to pick its branch.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val MOBILEOFFERS_API = "MOBILEOFFERS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val RECHARGE_API = "RECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    lateinit var operatorAdapter: OperatorListAdapter
    lateinit var offerDetailsAdapter: OfferDetailsAdapter
    /**
     * Recreated each time its sheet opens; the selection callbacks dereference it with !!, which
     * holds because they fire only from that sheet's content.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    var bottomSheetDialogOffers: BottomSheetDialog? = null
    lateinit var dialogBuilder: androidx.appcompat.app.AlertDialog
    lateinit var dialogBuilderScratch: androidx.appcompat.app.AlertDialog

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the status bar is drawn black; on 21 and 22 only the system-bar
        // background flag and light status bar flag are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.window.statusBarColor = this.resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_insurance)
        val lay: RelativeLayout = findViewById<RelativeLayout>(R.id.rl_main)
        // The "theme" preference holds a drawable resource id used as the screen background.
        lay.setBackgroundResource(AppPrefs.getIntPref("theme", this))

        var toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // userModel is rebuilt from the JSON string in preferences; it must be assigned here
        // before any request or reply handler reads its fields.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        val prefDeviceId = AppPrefs.getStringPref("deviceId", this).toString()
        val prefDeviceName = AppPrefs.getStringPref("deviceName", this).toString()
        val cusPin = userModel.cus_pin
        val cusPass = userModel.cus_pass
        val cusMobile = userModel.cus_mobile
        val cusType = userModel.cus_type
        // These requests use the device id and name stored in preferences, while the recharge
        // request later uses the deviceId and deviceNameDet fields set below.
        operatorApi("insurance", prefDeviceId, prefDeviceName, cusPin, cusPass, cusMobile, cusType)

        findViewById<TextView>(R.id.tvOperatorNameRec).setOnClickListener {
            ShowBottomSheet()
        }

        // deviceId and deviceNameDet feed only the RECHARGE_API call in the duplicate-check reply.
        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)


        // Checks fields in order (number, amount, operator); the first empty one gets focus and an
        // error and stops the flow. Only length is checked, so "0" or any text passes as an
        // amount.
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {

            if (findViewById<EditText>(R.id.etInsuranceNumber).text.toString().length == 0) {
                findViewById<EditText>(R.id.etInsuranceNumber).requestFocus()
                findViewById<EditText>(R.id.etInsuranceNumber).error = "Invalid Insurance Number"
            } else if (findViewById<EditText>(R.id.etInsuranceAmount).text.toString().length == 0) {
                findViewById<EditText>(R.id.etInsuranceAmount).requestFocus()
                findViewById<EditText>(R.id.etInsuranceAmount).error = "Invalid Amount"
            }
            else if (findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().length == 0) {
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus()
                findViewById<TextView>(R.id.tvOperatorNameRec).error = "Invalid Operator"
            } else {
                showConfirmPaymentDialog()
            }
        }
    }

    /**
     * Shows the progress bar and fires the request; with a network the bar stays visible until the
     * OPERATORS_API branch of the reply handler hides it, without one it is hidden at once and a
     * toast shown.
     */
    private fun operatorApi(
        operator_type: String,
        deviceId: String,
        deviceNameDet: String,
        cusPin: String,
        cusPass: String,
        cusMobile: String,
        cusType: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, OPERATORS_API, this)
                .operatornames(
                    operator_type, deviceId, deviceNameDet, cusPin, cusPass,
                    cusMobile, cusType
                )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Sends the entered PIN for server checking; the reply continues the payment chain in the
     * CONFIRMPIN_API branch.
     */
    private fun confirmPinApi(
        mobile: String,
        pin: String,
        deviceId: String,
        deviceNameDet: String,
        cusPass: String,
        cusMobile: String,
        cusType: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CONFIRMPIN_API, this)
                .confirmPin(
                    mobile, pin, deviceId, deviceNameDet, cusPass, cusMobile, cusType
                )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Asks the server whether the same payment was already made; the CHECKSAMERECHARGE_API branch
     * either stops with a warning or goes on to rechargeAPi.
     */
    private fun checkIfSameRecharge(
        cus_id: String,
        mobile: String,
        amount: String,
        deviceId: String,
        deviceNameDet: String,
        cusPin: String,
        cusPass: String,
        cusMobile: String,
        cusType: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CHECKSAMERECHARGE_API, this)
                .checkSameRecharge(
                    cus_id,
                    mobile,
                    amount,
                    deviceId,
                    deviceNameDet,
                    cusPin,
                    cusPass,
                    cusMobile,
                    cusType
                )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Places the payment; arguments are positional, and operator and cusType come before the
     * device fields here, unlike checkIfSameRecharge, so callers must keep this order.
     */
    private fun rechargeAPi(
        cus_id: String,
        mobile: String,
        amount: String,
        operator: String,
        cusType: String,
        deviceId: String,
        deviceNameDet: String,
        cusPin: String,
        cusPass: String,
        cusMobile: String,
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, RECHARGE_API, this)
                .mobileRecharge(
                    cus_id,
                    mobile,
                    amount,
                    operator,
                    cusType,
                    deviceId,
                    deviceNameDet,
                    cusPin,
                    cusPass,
                    cusMobile
                )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each flag branch parses result as a JSONObject and treats the reply as success when its
     * status string contains "true"; a null or malformed result throws from the JSONObject
     * constructor.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag.equals(OPERATORS_API)) {
            Log.e("OPERATORS_API", result);
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            Log.e("status", status)
            // The progress bar is hidden in both branches; on failure nothing is added and the
            // operator sheet shows an empty list.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                val resultArray = rootObject.getJSONArray("result")
                for (i in 0 until resultArray.length()) {
                    val jsonObject1 = resultArray.getJSONObject(i)
                    Log.e("operator_name ", jsonObject1.getString("operatorname"))
                    var mobileRechargeModal: MobileRechargeModal = Gson().fromJson(
                        jsonObject1.toString(),
                        MobileRechargeModal::class.java
                    )
                    // Items are appended without clearing, so a second operator reply would add
                    // duplicates to the sheet.
                    mobileRechargeModalArrayList.add(mobileRechargeModal)
                }

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            }
        }

        // Here a true status means a matching earlier payment exists: the server text is shown as
        // a warning and the chain stops. Otherwise the bar stays visible and rechargeAPi runs.
        if (flag.equals(CHECKSAMERECHARGE_API)) {
            Log.e("CHECKSAMERECHARGE_API", result);
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                val response = rootObject.getString("result")
                this.showFailedRechargeDialog(response)
            } else {
                var cusId = userModel.cus_id
                // Number and amount are read from the fields when this reply arrives, not when the
                // user confirmed.
                var mobileNumber = findViewById<EditText>(R.id.etInsuranceNumber).text.toString()
                var amount = findViewById<EditText>(R.id.etInsuranceAmount).text.toString()
                rechargeAPi(
                    cusId,
                    mobileNumber,
                    amount,
                    operator_code,
                    userModel.cus_type,
                    deviceId,
                    deviceNameDet.toString(),
                    userModel.cus_pin,
                    userModel.cus_pass,
                    userModel.cus_mobile

                )
            }
        }
        // On a correct PIN the duplicate check starts; on a wrong one the server message is
        // toasted and the chain ends.
        if (flag.equals(CONFIRMPIN_API)) {
            Log.e("CONFIRMPIN_API", result);
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            // "message" is read before the branch, so a reply without it throws even when status
            // is true.
            val message = rootObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                var cusId = userModel.cus_id
                var mobileNumber = findViewById<EditText>(R.id.etInsuranceNumber).text.toString()
                var amount = findViewById<EditText>(R.id.etInsuranceAmount).text.toString()
                checkIfSameRecharge(
                    cusId, mobileNumber, amount, AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(), userModel.cus_pin, userModel.cus_pass,
                    userModel.cus_mobile, userModel.cus_type
                )
                // Relies on confirmPin having assigned dialog earlier; an unassigned lateinit
                // would throw here.
                dialog.dismiss()
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                this.toast(message)
                dialog.dismiss()
            }
        }
        // Both branches read result.mess and open the same dialog, so a failed payment also leads
        // to the history screen once OK is pressed.
        if (flag.equals(RECHARGE_API)) {
            Log.e("RECHARGE_API", result);
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                val res = rootObject.getJSONObject("result")
                val message = res.getString("mess")
                showSuccessRechargeDialog(message)

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                val res = rootObject.getJSONObject("result")
                val message = res.getString("mess")
                showSuccessRechargeDialog(message)

            }
        }
        // Offers sit under result.records; each record becomes an OfferSModel, and the offers
        // sheet opens once all are parsed.
        if (flag.equals(MOBILEOFFERS_API)) {
            Log.e("MOBILEOFFERS_API", result);
            val rootObject = JSONObject(result)
            val status = rootObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
                val result = rootObject.getJSONObject("result")
                val resultArray = result.getJSONArray("records")
                offersModalArrayList.clear()
                for (i in 0 until resultArray.length()) {

                    val jsonObject1 = resultArray.getJSONObject(i)
                    Log.e("price", jsonObject1.getString("rs"))
                    var offerModal: OfferSModel = Gson().fromJson(
                        jsonObject1.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerModal)
                }
                ShowBottomSheetOffers()
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            }
        }

    }


    /**
     * Cancelable warning; OK clears all three fields, so the user must choose an operator again,
     * though operator_code keeps its last value.
     */
    private fun showFailedRechargeDialog(response: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage(response)
        builder.setCancelable(true)
        builder.setPositiveButton(
            "OK"
        ) { dialogInterface, i ->
            findViewById<EditText>(R.id.etInsuranceNumber).setText("")
            findViewById<EditText>(R.id.etInsuranceAmount).setText("")
            findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
            dialogInterface.cancel()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }


    /**
     * The message embeds the entered number; OK opens the PIN dialog, CANCEL just closes.
     */
    private fun showConfirmPaymentDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage("Do you want to Proceed Recharge for " + findViewById<EditText>(R.id.etInsuranceNumber).text + "?")
        builder.setCancelable(true)
        builder.setPositiveButton(
            "OK"
        ) { dialogInterface, i ->
            confirmPin()
            dialogInterface.cancel()
        }
        builder.setNegativeButton("CANCEL") { dialogInterface, i ->
            dialogInterface.cancel()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Not cancelable, so only OK closes it; OK clears the form, opens RechargeHistoryActivity and
     * finishes this screen, so back does not return here.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("" + response)
        builder.setCancelable(false)
        builder.setPositiveButton(
            "OK"
        ) { dialogInterface, i ->
            findViewById<EditText>(R.id.etInsuranceNumber).setText("")
            findViewById<EditText>(R.id.etInsuranceAmount).setText("")
            findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
            dialogInterface.cancel()
            val intent: Intent = Intent(this, RechargeHistoryActivity::class.java)
            startActivity(intent)
            finish()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Builds a new adapter and dialog on every open over the shared operator list; if the operator
     * reply has not arrived yet the list is empty.
     */
    private fun ShowBottomSheet() {
        val view: View =
            layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        view.findViewById<RecyclerView>(R.id.rvspinner).layoutManager =
            LinearLayoutManager(this);
        operatorAdapter = OperatorListAdapter(
            view.findViewById<RecyclerView>(R.id.rvspinner).context,
            mobileRechargeModalArrayList,
            this)

        view.findViewById<RecyclerView>(R.id.rvspinner).adapter =
            operatorAdapter

        // Reassigned on each open, so onClickAtOKButton dismisses the sheet opened most recently.
        bottomSheetDialog = BottomSheetDialog(this,R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        val behavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from(view.parent as View)
        behavior.peekHeight = 600
        bottomSheetDialog!!.show()

    }

    /**
     * Same pattern as the operator sheet but over offersModalArrayList, with a close icon and a
     * 1000-pixel peek height.
     */
    private fun ShowBottomSheetOffers() {
        val view: View =
            layoutInflater.inflate(R.layout.layout_dialog_offers, null)

        view.findViewById<RecyclerView>(R.id.rvOffers).setLayoutManager(LinearLayoutManager(this));
        offerDetailsAdapter = OfferDetailsAdapter(
            view.findViewById<RecyclerView>(R.id.rvOffers).context,
            offersModalArrayList,
            this
        )

        view.findViewById<RecyclerView>(R.id.rvOffers).setAdapter(
            offerDetailsAdapter
        )
        view.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener(View.OnClickListener {
            // The listener is set before the dialog is created but runs only after show, when
            // bottomSheetDialogOffers is assigned.
            bottomSheetDialogOffers!!.dismiss()
        })
        bottomSheetDialogOffers = BottomSheetDialog(this,R.style.SheetDialog)
        bottomSheetDialogOffers!!.setContentView(view)
        val behavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from(view.parent as View)
        behavior.peekHeight = 1000
        bottomSheetDialogOffers!!.show()

    }


    /**
     * Copies the chosen operator's name to the form, keeps its trimmed code for rechargeAPi and
     * loads its logo from IMAGE_URL plus the image name; the !! on operatorname and opcodenew
     * throw if the server left them out.
     */
    override fun onClickAtOKButton(mobileRechargeModal: MobileRechargeModal?) {
        if (mobileRechargeModal != null) {
            findViewById<TextView>(R.id.tvOperatorNameRec).setText(
                mobileRechargeModal.operatorname!!.trim()
            )
            operator_code = mobileRechargeModal.opcodenew?.trim()!!
            opName = mobileRechargeModal.operatorname!!.trim()
            Glide.with(this)
                .load(AppApiUrl.IMAGE_URL + mobileRechargeModal.operator_image)
                .into(findViewById(R.id.ivOperator))
            bottomSheetDialog!!.dismiss()

        }
    }

    /**
     * Puts the chosen offer's rs value into the amount field and closes the offers sheet.
     */
    override fun onClickAtOKButton(offerSModel: OfferSModel?) {
        if (offerSModel != null) {
            findViewById<EditText>(R.id.etInsuranceAmount).setText(
                offerSModel.rs
            )
            bottomSheetDialogOffers!!.dismiss()

        }
    }
    /**
     * Assigned in confirmPin; the CONFIRMPIN_API branch dismisses it, so confirmPin must run
     * before that reply.
     */
    lateinit var dialog: Dialog
    lateinit var userModel: UserModel

    /**
     * Builds a non-cancelable PIN dialog with the keyboard shown; only the Cancel text or a
     * submitted PIN closes it.
     */
    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)

        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.getWindow()!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            // An empty PIN shows an error and keeps the dialog open; otherwise the PIN is sent
            // with the user's mobile passed as both the mobile and cusMobile arguments, and the
            // dialog closes at once without waiting for the reply.
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"


            } else {
                confirmPinApi(
                    userModel.cus_mobile,
                    dialog.findViewById<EditText>(R.id.etPin).text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pass,
                    userModel.cus_mobile,
                    userModel.cus_type
                )

                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Overwritten in onCreate from the system settings lookup.
     */
    var deviceId: String = ""
    var deviceNameDet: String? = ""

    /**
     * Returns the model alone when it already starts with the manufacturer name. Example:
     * manufacturer "Maker" with model "Maker X1" gives "Maker X1", with model "X1" gives "Maker
     * X1". The match is case-sensitive, so "maker X1" gives "Maker maker X1".
     */
    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }


}
