/*
 * Runs a water bill payment screen where the user picks an operator, enters a consumer number and
 * amount, confirms with a PIN and submits the payment. Each server request goes through a helper
 * method that shows the progress bar, checks the network and starts an AppApiCalls request tagged
 * with a flag string. All replies come back to onAPICallCompleteListner, which picks the branch by
 * that flag. Payment runs as a chain: the recharge button, then the confirm dialog, then the PIN
 * dialog, then PIN check, then duplicate check, then the payment itself, then the status dialog,
 * then the history screen. The operator and offer lists live in the two array lists and are shown
 * in bottom sheets, whose item callbacks write the choice back into the form.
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

import kotlinx.android.synthetic.main.activity_water_recharge.*

import org.json.JSONObject

open class WaterRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener, OfferDetailsAdapter.ListAdapterListener {

    /**
     * Open so a subclass can reuse this whole flow for another bill type by overriding the
     * operator type sent to the server and the consumer number error text.
     */
    open val opType = "water"
    open val numberError = "Invalid Water Number"
    var bottomSheetDialog: BottomSheetDialog? = null
    var bottomSheetDialogOffers: BottomSheetDialog? = null

    lateinit var dialogBuilder: AlertDialog
    lateinit var dialogBuilderScratch: AlertDialog
    lateinit var userModel: UserModel
    lateinit var dialog: Dialog
    lateinit var operatorAdapter: OperatorListAdapter
    lateinit var offerDetailsAdapter: OfferDetailsAdapter


    /**
     * Filled by the operator reply and shared by reference with the operator bottom sheet adapter,
     * so the sheet shows whatever has been loaded by the time it is opened.
     */
    var mobileRechargeModalArrayList: ArrayList<MobileRechargeModal> = ArrayList()
    var offersModalArrayList: ArrayList<OfferSModel> = ArrayList()

    /**
     * Set only when an operator is picked from the sheet, and read in the duplicate-check branch;
     * reaching that branch before a pick would throw for an uninitialized lateinit property.
     */
    private lateinit var operator_code: String
    private var opName: String? = null
    /**
     * Flag strings that tag each request and pick the matching branch in the reply handler; each
     * must be unique, because the handler compares by equality.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val MOBILEOFFERS_API = "MOBILEOFFERS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val RECHARGE_API = "RECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"

    var deviceId: String = ""
    var deviceNameDet: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up the status bar is drawn black; on 21 and 22 the window is only allowed
        // to draw the system bar background and the light status bar flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_water_recharge)
        // The theme preference holds a resource id that is applied as the root layout's
        // background.
        rl_main.setBackgroundResource(AppPrefs.getIntPref("theme", this))
        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        val gson = Gson()
        // The logged-in user is stored as JSON in preferences, and its pin, password, mobile, type
        // and id are sent with every request on this screen.
        userModel = gson.fromJson(
            AppPrefs.getStringPref("userModel", this),
            UserModel::class.java
        )

        var prefDeviceId: String = AppPrefs.getStringPref("deviceId", this).toString()
        var prefDeviceName: String = AppPrefs.getStringPref("deviceName", this).toString()
        // The operator list is requested once, when the screen is created, so it is normally ready
        // before the user taps the operator field.
        operatorApi(
            opType,
            prefDeviceId,
            prefDeviceName,
            userModel.cus_pin,
            userModel.cus_pass,
            userModel.cus_mobile,
            userModel.cus_type
        )

        tvOperatorNameRec.setOnClickListener {
            ShowBottomSheet()

        }
        // This ANDROID_ID value and the name from getDeviceName are sent with the payment request,
        // while the PIN, operator and duplicate-check requests send the device id and name stored
        // in preferences.
        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)
        btnRecharge.setOnClickListener {
            // The fields are checked in order and stop at the first empty one. An empty operator
            // name also means no operator was picked, because only the sheet callback fills that
            // field and sets operator_code.
            if (etWaterConsumerNumber.text.toString().length == 0) {
                etWaterConsumerNumber.requestFocus()
                etWaterConsumerNumber.error = numberError
            } else if (etWaterAmount.text.toString().length == 0) {
                etWaterAmount.requestFocus()
                etWaterAmount.error = "Invalid Amount"
            } else if (tvOperatorNameRec.text.toString().length == 0) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            } else
                showConfirmPaymentDialog()
        }

    }


    /**
     * Shows the progress bar before the request and hides it again with a toast if there is no
     * network; on success it is hidden in the reply handler. The four request helpers below follow
     * the same pattern.
     */
    private fun operatorApi(
        operator_type: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, OPERATORS_API, this).operatornames(
                operator_type,
                deviceId,
                deviceName,
                pin,
                pass,
                cus_mobile,
                cus_type
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the typed PIN for checking; its reply starts the duplicate check.
     */
    private fun confirmPinApi(
        mobile: String,
        pin: String,
        dev_id: String,
        dev_name: String,
        api_pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CONFIRMPIN_API, this).confirmPin(
                mobile,
                pin,
                dev_id,
                dev_name,
                api_pass,
                cus_mobile,
                cus_type
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks the server whether the same number and amount were already paid; its reply decides
     * between a warning and the real payment.
     */
    private fun checkIfSameRecharge(
        cus_id: String,
        rech_number: String,
        rech_amount: String,
        device_id: String,
        device_model: String,
        api_pin: String,
        api_pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CHECKSAMERECHARGE_API, this).checkSameRecharge(
                cus_id,
                rech_number,
                rech_amount,
                device_id,
                device_model,
                api_pin,
                api_pass,
                cus_mobile,
                cus_type
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The user's type is passed as rech_type, and operator_code is the code stored from the
     * operator sheet.
     */
    private fun rechargeAPi(
        cus_id: String,
        rech_number: String,
        rech_amount: String,
        operator_code: String,
        rech_type: String,
        device_id: String,
        device_model: String,
        api_pin: String,
        api_pass: String,
        cus_mobile: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, RECHARGE_API, this).mobileRecharge(
                cus_id,
                rech_number,
                rech_amount,
                operator_code,
                rech_type,
                device_id,
                device_model,
                api_pin,
                api_pass,
                cus_mobile
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Requests offers for a number and operator; its reply fills the offer list and opens the
     * offer sheet.
     */
    private fun offersApi(
        mobile_number: String,
        operator_code: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, MOBILEOFFERS_API, this).mobileOffers(
                mobile_number,
                operator_code,
                deviceId,
                deviceName,
                pin,
                pass,
                cus_mobile,
                cus_type
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every branch parses the reply as a JSON object with a "status" string and treats any status
     * containing "true" as success. Parsing errors are not caught here, so a body that is not
     * JSON, or one missing a key, throws.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String, result: String) {
        if (flag.equals(OPERATORS_API)) {
            Log.e("OPERATORS_API", result)
            var jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                var jsonArray = jsonObject.getJSONArray("result")
                var length = jsonArray.length()
                // The range 0..length-1 is empty when length is 0, so an empty result adds
                // nothing. Items are appended without clearing the list first.
                for (i in 0..length - 1) {
                    var jsonObj = jsonArray.getJSONObject(i)
                    Log.e("operator_name ", jsonObj.getString("operatorname"))
                    var modal = Gson().fromJson(
                        jsonObj.toString(),
                        MobileRechargeModal::class.java
                    )
                    mobileRechargeModalArrayList.add(modal)
                }
            } else
                progress_bar.visibility = View.INVISIBLE

        }
        // Here a true status means a matching payment was found: the server's message is shown and
        // the payment is not sent. Any other status goes straight on to the payment, and the
        // progress bar stays visible until that reply arrives.
        if (flag.equals(CHECKSAMERECHARGE_API)) {
            Log.e("CHECKSAMERECHARGE_API", result)
            var jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                var message = jsonObject.getString("result")
                showFailedRechargeDialog(message)
            } else {
                var cus_id = userModel.cus_id
                var consumerNumber = etWaterConsumerNumber.text.toString()
                var amount = etWaterAmount.text.toString()
                var cus_type = userModel.cus_type
                var deviceIdValue = deviceId
                var deviceNameValue = deviceNameDet.toString()
                var cusPin = userModel.cus_pin
                var cusPass = userModel.cus_pass

                // The consumer number and amount are read again from the fields at this moment, so
                // edits made while the earlier requests were running are what gets sent.
                rechargeAPi(
                    cus_id,
                    consumerNumber,
                    amount,
                    operator_code,
                    cus_type,
                    deviceIdValue,
                    deviceNameValue,
                    cusPin,
                    cusPass,
                    userModel.cus_mobile
                )
            }
        }
        // The PIN reply carries "message" next to "status"; on failure that message is shown as a
        // toast and the chain stops.
        if (flag.equals(CONFIRMPIN_API)) {
            Log.e("CONFIRMPIN_API", result)
            var jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            var message = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                var cus_id = userModel.cus_id
                var consumerNumber = etWaterConsumerNumber.text.toString()
                var amount = etWaterAmount.text.toString()
                var prefDeviceId: String =
                    AppPrefs.getStringPref("deviceId", this).toString()
                var prefDeviceName: String =
                    AppPrefs.getStringPref("deviceName", this).toString()
                var cus_pin = userModel.cus_pin
                var cus_pass = userModel.cus_pass
                var cus_mobile = userModel.cus_mobile
                checkIfSameRecharge(
                    cus_id,
                    consumerNumber,
                    amount,
                    prefDeviceId,
                    prefDeviceName,
                    cus_pin,
                    cus_pass,
                    cus_mobile,
                    userModel.cus_type
                )
                // dialog is the PIN dialog built in confirmPin, which always runs before this
                // reply can arrive.
                dialog.dismiss()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(message)
                dialog.dismiss()
            }
        }
        // Both outcomes read the nested "result" object's "mess" text and show it in the same
        // status dialog, so the server's wording tells the user the outcome.
        if (flag.equals(RECHARGE_API)) {
            Log.e("RECHARGE_API", result)
            var jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                // This local shadows the outer reply object with its "result" object.
                var jsonObject = jsonObject.getJSONObject("result")
                var message = jsonObject.getString("mess");
                showSuccessRechargeDialog(message)

            } else {
                progress_bar.visibility = View.INVISIBLE
                var jsonObject = jsonObject.getJSONObject("result")
                var message = jsonObject.getString("mess");
                showSuccessRechargeDialog(message)
            }
        }

        // The list is cleared before filling, so the sheet shows only the latest offers; each
        // record's "rs" value later becomes the amount.
        if (flag.equals(MOBILEOFFERS_API)) {
            Log.e("MOBILEOFFERS_API", result)
            var jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                var jsonObject = jsonObject.getJSONObject("result")
                var jsonArray = jsonObject.getJSONArray("records")
                var length = jsonArray.length()
                offersModalArrayList.clear()
                for (i in 0..length - 1) {
                    var jsonObject = jsonArray.getJSONObject(i)
                    Log.e("price", jsonObject.getString("rs"))
                    var model = Gson().fromJson(
                        jsonObject.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(model)
                }
                ShowBottomSheetOffers()
            } else
                progress_bar.visibility = View.INVISIBLE

        }
    }

    /**
     * Shown when the server reports a duplicate payment. OK clears all three form fields, so the
     * operator must be picked again before the next attempt.
     */
    private fun showFailedRechargeDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialogs, id ->
            etWaterConsumerNumber.setText("")
            etWaterAmount.setText("")
            tvOperatorNameRec.setText("")
            dialogs.cancel()
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * OK moves on to the PIN dialog; CANCEL only closes, and nothing has been sent to the server
     * at this point.
     */
    private fun showConfirmPaymentDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage("Do you want to Proceed Recharge for " + etWaterConsumerNumber.text + "?")
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialogs, id ->
            confirmPin()
            dialogs.cancel()
        }
        builder.setNegativeButton("CANCEL") { dialogs, id ->
            dialogs.cancel()
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Not cancelable, so the user must press OK, which clears the form, opens the recharge history
     * screen and finishes this screen.
     */
    private fun showSuccessRechargeDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("" + message)
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialogs, id ->
            etWaterConsumerNumber.setText("")
            etWaterAmount.setText("")
            tvOperatorNameRec.setText("")
            dialogs.cancel()
            val intent = Intent(this, RechargeHistoryActivity::class.java)
            startActivity(intent)
            finish()
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * A new adapter and sheet are built on each tap, from the current operator list. The peek
     * height of 600 is in pixels.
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
        recyclerView.adapter = operatorAdapter
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        val parent = view.parent as View

        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()

    }


    /**
     * The close icon's listener reads bottomSheetDialogOffers only when clicked, and the field is
     * assigned before the sheet is shown, so it is already set by then.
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
        recyclerView.adapter = offerDetailsAdapter
        view.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            bottomSheetDialogOffers!!.dismiss()
        }
        bottomSheetDialogOffers = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialogOffers!!.setContentView(view)
        val parent = view.parent as View

        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        bottomSheetBehavior.peekHeight = 1000
        bottomSheetDialogOffers!!.show()

    }

    /**
     * Needs a non-null operatorname and opcodenew, because both are forced with !!. Both values
     * are trimmed before they are stored, and the operator logo is loaded from IMAGE_URL joined
     * with the item's image path.
     */
    override fun onClickAtOKButton(mobileRechargeModal: MobileRechargeModal?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.setText(mobileRechargeModal.operatorname!!.trim())
            operator_code = mobileRechargeModal.opcodenew!!.trim()
            opName = mobileRechargeModal.operatorname!!.trim()
            Glide.with(this).load(
                AppApiUrl.IMAGE_URL + mobileRechargeModal.operator_image
            ).into(ivOperator)
            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * Puts the chosen offer's price into the amount field as it is, without checking it.
     */
    override fun onClickAtOKButton(offerSModel: OfferSModel?) {
        if (offerSModel != null) {
            etWaterAmount.setText(offerSModel.rs)
            bottomSheetDialogOffers!!.dismiss()
        }
    }


    /**
     * Builds a new PIN dialog on each call and stores it in the shared dialog field, which the PIN
     * reply branch dismisses later. The dialog can't be cancelled with Back or by tapping outside;
     * only its Cancel text closes it without sending.
     */
    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel)
            .setOnClickListener {
                dialog.dismiss()
            }
        // Asks for the soft keyboard to be shown as soon as the dialog opens, so the PIN can be
        // typed at once.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmPin)
            .setOnClickListener {
                // An empty PIN stays in the dialog with an error; otherwise the PIN is sent and
                // the dialog closes before the reply comes back.
                if (dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0) {
                    dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                    dialog.findViewById<EditText>(R.id.etPin).setError("Please Enter Pin")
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
     * Avoids repeating the maker's name. For example, manufacturer "Maker" with model "Maker Z1"
     * gives "Maker Z1", and with model "Z1" it gives "Maker Z1". The startsWith check is
     * case-sensitive.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else manufacturer + " " + model
    }

}
