/*
 * Runs a gas bill recharge screen: it loads the saved user from preferences, fetches the "gas"
 * operator list, and leads the user through operator choice, input checks, a confirm dialog and a
 * PIN dialog before paying. Each server request goes through AppApiCalls with a tag string, and
 * every reply comes back to the single onAPICallCompleteListner, which branches on that tag.
 * Replies chain: a correct PIN triggers the same-recharge check, and only a non-true check result
 * triggers the recharge itself. State shared across these steps lives in fields: the operator
 * list, the chosen operator_code, the PIN dialog and the device id and name.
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
import android.widget.ImageView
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
import com.obrirel.fastpay.models.OfferSModel
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.network_calls.AppApiUrl
import com.obrirel.fastpay.recyclerview_adapters.OfferDetailsAdapter
import com.obrirel.fastpay.recyclerview_adapters.OperatorListAdapter
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast

import kotlinx.android.synthetic.main.activity_gas_recharge.*
import kotlinx.android.synthetic.main.layout_dialog_confirmpin.*
import kotlinx.android.synthetic.main.layout_dialog_offers.view.*
import kotlinx.android.synthetic.main.layout_list_bottomsheet.view.*

import org.json.JSONObject

/**
 * Listens for API replies and for row picks in both the operator and offers adapters; the two
 * onClickAtOKButton overloads are told apart by parameter type.
 */
class GasRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener, OfferDetailsAdapter.ListAdapterListener {

    /**
     * Parsed from the "userModel" preference in onCreate; every request reads credentials from it,
     * so it must be set before any API call.
     */
    lateinit var userModel: UserModel
    /**
     * Holds the PIN dialog built by confirmPin; the CONFIRMPIN_API reply dismisses it, so
     * confirmPin must have run before that reply arrives.
     */
    lateinit var dialog: Dialog
    lateinit var dialogBuilder: AlertDialog
    lateinit var dialogBuilderScratch: AlertDialog
    /**
     * Operator rows from the OPERATORS_API reply; rows are appended, never cleared, so each
     * successful reply adds after any rows already present. The operator sheet adapter is handed
     * this same list.
     */
    var mobileRechargeModalArrayList: ArrayList<MobileRechargeModal> = ArrayList()
    /**
     * Offer rows from the MOBILEOFFERS_API reply; cleared before each refill, then shown through
     * ShowBottomSheetOffers.
     */
    var offersModalArrayList: ArrayList<OfferSModel> = ArrayList()
    lateinit var operatorAdapter: OperatorListAdapter
    lateinit var offerDetailsAdapter : OfferDetailsAdapter
    var bottomSheetDialog: BottomSheetDialog? = null
    var bottomSheetDialogOffers: BottomSheetDialog? = null
    /**
     * Tag strings passed to AppApiCalls and matched in onAPICallCompleteListner to tell replies
     * apart, so each must be distinct.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val MOBILEOFFERS_API = "MOBILEOFFERS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val RECHARGE_API = "RECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    /**
     * Assigned only in the operator onClickAtOKButton and read when the recharge request is built;
     * being lateinit, reading it before an operator is picked throws.
     */
    private lateinit var operator_code: String

    /**
     * Filled in onCreate from the ANDROID_ID setting and from getDeviceName; only the recharge
     * request uses these two, while the other requests read "deviceId" and "deviceName" from
     * preferences.
     */
    var deviceId = ""
    var deviceNameDet: String? = ""

    private var opName :String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 23 the status bar is painted black; getColor with a theme needs API 23, which
        // this branch guarantees. On API 21 and 22 a light status bar flag is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_gas_recharge)
        // The saved "theme" preference is an int used directly as the background resource.
        rl_main.setBackgroundResource(AppPrefs.getIntPref("theme", this))
        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Gson parse of the stored user; the operator request below needs its fields, so this must
        // come first.
        userModel =
            Gson().fromJson(
                AppPrefs.getStringPref("userModel", this),
                UserModel::class.java
            )
        // Starts the operator load for the "gas" type; rows arrive later in
        // onAPICallCompleteListner, so the operator sheet can open empty until the reply lands.
        operatorApi(
            "gas",
            AppPrefs.getStringPref("deviceId", this).toString(),
            AppPrefs.getStringPref("deviceName", this).toString(),
            userModel.getCus_pin(),
            userModel.getCus_pass(),
            userModel.getCus_mobile(),
            userModel.getCus_type()
        )
        tvOperatorNameRec.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ShowBottomSheet()
            }
        })

        // Read after the operator request has started; that request takes device values from
        // preferences, not from these fields.
        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "${deviceId}")
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "${deviceNameDet}")

        // Checks number, amount and operator in that order and flags only the first empty one;
        // only when all three have text does the confirm dialog open. Example: an empty number
        // with a filled amount shows "Invalid Gas Number" and stops there.
        btnRecharge.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (etGasNumber.text.toString().length == 0) {
                    etGasNumber.requestFocus()
                    etGasNumber.error = "Invalid Gas Number"
                } else if (etGasAmount.text.toString().length == 0) {
                    etGasAmount.requestFocus()
                    etGasAmount.error = "Invalid Amount"
                } else if (tvOperatorNameRec.text.toString().length == 0) {
                    tvOperatorNameRec.requestFocus()
                    tvOperatorNameRec.error = "Invalid Operator"
                }else {
                    showConfirmPaymentDialog()
                }

            }
        })


    }

    /**
     * Shows the progress bar, then either sends the request tagged OPERATORS_API or, without
     * network, hides the bar and shows "Internet Error". The other request helpers below follow
     * the same pattern with their own tag.
     */
    private fun operatorApi(
        operator_type: String,
        device_id: String,
        device_name: String,
        cus_pin: String,
        cus_pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, OPERATORS_API, this).operatornames(
                operator_type,
                device_id,
                device_name,
                cus_pin,
                cus_pass,
                cus_mobile,
                cus_type
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the PIN check; a true reply leads to checkIfSameRecharge from the reply handler.
     */
    private fun confirmPinApi(
        mobile: String, pin: String, device_id: String,
        device_name: String, cus_pass: String, cus_mobile: String, cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(this, CONFIRMPIN_API, this)
                .confirmPin(
                    mobile,
                    pin,
                    device_id,
                    device_name,
                    cus_pass,
                    cus_mobile,
                    cus_type
                )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks the server whether this recharge matches an earlier one; its reply decides between the
     * warning dialog and the real recharge.
     */
    private fun checkIfSameRecharge(
        cus_id: String, mobile: String, amount: String,
        device_id: String, device_name: String, cus_pin: String, cus_pass: String, cus_mobile: String,
        cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(
                this,
                CHECKSAMERECHARGE_API,
                this
            ).checkSameRecharge(
                cus_id,
                mobile,
                amount,
                device_id,
                device_name, cus_pin, cus_pass, cus_mobile, cus_type
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the recharge through mobileRecharge with the chosen operator_code; its reply, success
     * or not, ends in showSuccessRechargeDialog.
     */
    private fun rechargeAPi(
        cus_id: String,
        mobile: String,
        amount: String,
        operator_code: String,
        cus_type: String,
        deviceId: String,
        deviceName: String,
        cus_pin: String,
        cus_pass: String,
        cus_mobile: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            AppApiCalls(
                this,
                RECHARGE_API,
                this
            ).mobileRecharge(
                cus_id,
                mobile,
                amount,
                operator_code, cus_type, deviceId, deviceName, cus_pin, cus_pass, cus_mobile
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each branch parses result as JSON and reads "status"; a status counts as success when it
     * contains the text "true". Since flag can equal only one tag, at most one branch runs per
     * reply. A result that is not a JSON object makes JSONObject throw.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {

        if (flag.equals(OPERATORS_API)) {
            Log.e("OPERATORS_API", "${result}")
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            // Each entry of the "result" array is mapped to MobileRechargeModal by Gson and
            // appended; the "operatorname" read only logs, yet getString throws if an entry lacks
            // that key.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val jsonArray = obj.getJSONArray("result")
                val size = jsonArray.length()

                for (i in 0 until size) {
                    var jsonObject = jsonArray.getJSONObject(i)
                    Log.e("operator_name ", "${jsonObject.getString("operatorname")}")
                    val mobileRechargeModal =
                        Gson().fromJson(jsonObject.toString(), MobileRechargeModal::class.java)
                    mobileRechargeModalArrayList.add(mobileRechargeModal)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }


        if (flag.equals(CHECKSAMERECHARGE_API)) {
            Log.e("CHECKSAMERECHARGE_API", "${result}")
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            // A true status here means a matching recharge was found, so the server "result" text
            // is shown as a warning and nothing is sent; any other status goes straight to the
            // recharge with the current field values.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val response = obj.getString("result")
                showFailedRechargeDialog(response)
            } else {
                rechargeAPi(
                    userModel.getCus_id(),
                    etGasNumber.text.toString(),
                    etGasAmount.text.toString(),operator_code,userModel.getCus_type(),
                    deviceId,deviceNameDet.toString(),userModel.getCus_pin(),userModel.getCus_pass(),
                    userModel.getCus_mobile())
            }
        }

        if (flag.equals(CONFIRMPIN_API)) {
            Log.e("CONFIRMPIN_API", "${result}")
            val obj = JSONObject(result)
            val status = obj.getString("status")
            // "message" is read before branching, so a reply without it throws even when the PIN
            // is correct.
            val response = obj.getString("message")
            Log.e("status", status)
            Log.e("message", response)
            // On a correct PIN the duplicate check is sent with the current number and amount;
            // otherwise the server message is toasted. Both paths dismiss the PIN dialog.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                checkIfSameRecharge(
                    userModel.getCus_id(), etGasNumber.text.toString(),
                    etGasAmount.text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.getCus_pin(), userModel.getCus_pass(),
                    userModel.getCus_mobile(), userModel.getCus_type()
                )
                dialog.dismiss()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(response)
                dialog.dismiss()
            }
        }

        if (flag.equals(RECHARGE_API)) {
            Log.e("RECHARGE_API", "${result}")
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            // Both outcomes read "mess" from the "result" object and show it in the same status
            // dialog, so a failed recharge also leads to the history screen once OK is tapped.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val jsonObject = obj.getJSONObject("result")
                val response = jsonObject.getString("mess")
                showSuccessRechargeDialog(response.toString())
            } else {
                progress_bar.visibility = View.INVISIBLE
                val jsonObject = obj.getJSONObject("result")
                val response = jsonObject.getString("mess")
                showSuccessRechargeDialog(response.toString())
            }
        }

        if (flag.equals(MOBILEOFFERS_API)) {
            Log.e("MOBILEOFFERS_API", "${result}")
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                // Here "result" is an object holding a "records" array, unlike the operator reply
                // where "result" is the array itself; this local shadows the result parameter.
                val result = obj.getJSONObject("result")
                val jsonArray = result.getJSONArray("records")
                val size = jsonArray.length()

                offersModalArrayList.clear()
                for (i in 0 until size) {
                    var jsonObject = jsonArray.getJSONObject(i)
                    Log.e("price", "${jsonObject.getString("rs")}")
                    val offersModal =
                        Gson().fromJson(jsonObject.toString(), OfferSModel::class.java)
                    offersModalArrayList.add(offersModal)
                }
                // Opens the offers sheet only after the list is fully rebuilt, so the adapter sees
                // every record.
                ShowBottomSheetOffers()
            } else {
                progress_bar.visibility = View.INVISIBLE

            }
        }

    }

    /**
     * Warning for a duplicate recharge; OK clears number, amount and operator text, so the button
     * checks fail until the user picks and types again, while operator_code keeps its last value.
     */
    private fun showFailedRechargeDialog(response: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage("" + response)
        builder.setCancelable(true)
        builder.setPositiveButton("OK",
            DialogInterface.OnClickListener { di, which ->
                etGasNumber.setText("")
                etGasAmount.setText("")
                tvOperatorNameRec.text = ""
                di.cancel()
            })
        var alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * OK opens the PIN dialog through confirmPin; CANCEL closes it without sending any request.
     */
    private fun showConfirmPaymentDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage("Do you want to Proceed Recharge for " + etGasNumber.text + "?")
        builder.setCancelable(true)
        builder.setPositiveButton("OK",
            DialogInterface.OnClickListener { di, which ->
                confirmPin()
                di.cancel()
            })

        builder.setNegativeButton("CANCEL",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
            })
        var alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Not cancellable, so the user must tap OK, which clears the inputs, opens
     * RechargeHistoryActivity and finishes this screen.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("" + response)
        builder.setCancelable(false)
        builder.setPositiveButton("OK",
            DialogInterface.OnClickListener { di, which ->
                etGasNumber.setText("")
                etGasAmount.setText("")
                tvOperatorNameRec.text = ""
                di.cancel()
                val intent = Intent(this@GasRechargeActivity, RechargeHistoryActivity::class.java)
                startActivity(intent)
                finish()
            })
        var alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Builds a new sheet and adapter on each call over the shared operator list; the peek height
     * is in pixels. BottomSheetBehavior.from needs the parent that setContentView gives the view,
     * so setContentView must come first.
     */
    private fun ShowBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        view.rvspinner.layoutManager = LinearLayoutManager(this)
        operatorAdapter =
            OperatorListAdapter(
                view.rvspinner.context,
                mobileRechargeModalArrayList,
                this
            )
        view.rvspinner.adapter = operatorAdapter
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        val behavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from(view.getParent() as View)
        behavior.setPeekHeight(600)
        bottomSheetDialog!!.show()
    }


    /**
     * Works like the operator sheet with a taller peek and a close icon; the icon's listener reads
     * bottomSheetDialogOffers, which is assigned below before the sheet can be shown or tapped.
     */
    private fun ShowBottomSheetOffers() {
        val view = layoutInflater.inflate(R.layout.layout_dialog_offers, null)
        view.rvOffers.layoutManager = LinearLayoutManager(this)
        offerDetailsAdapter = OfferDetailsAdapter(view.rvOffers.context, offersModalArrayList, this)
        view.rvOffers.adapter = offerDetailsAdapter
        view.ivCloseTab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomSheetDialogOffers!!.dismiss()
            }
        })
        bottomSheetDialogOffers = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialogOffers!!.setContentView(view)
        val behavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from(view.getParent() as View)
        behavior.setPeekHeight(1000)
        bottomSheetDialogOffers!!.show()
    }

    /**
     * A null pick is ignored. Otherwise the name is shown, operator_code and opName are stored
     * trimmed, the logo loads from AppApiUrl.IMAGE_URL plus the image name, and the sheet closes;
     * the !! calls throw if the code or name is null.
     */
    override fun onClickAtOKButton(mobileRechargeModal: MobileRechargeModal?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.text = mobileRechargeModal.getOperatorname()
            operator_code = mobileRechargeModal.getOpcodenew()!!.trim()
            opName= mobileRechargeModal.getOperatorname()!!.trim()
            Glide.with(this).load(AppApiUrl.IMAGE_URL + mobileRechargeModal.getOperator_image())
                .into(ivOperator)
            bottomSheetDialog!!.dismiss()
        }

    }

    /**
     * Copies the offer's "rs" value into the amount field and closes the offers sheet; a null pick
     * is ignored.
     */
    override fun onClickAtOKButton(offerSModel: OfferSModel?) {
        if (offerSModel != null) {
            etGasAmount.setText(offerSModel.getRs())
            bottomSheetDialogOffers!!.dismiss()
        }

    }


    /**
     * Builds a fresh non-cancellable PIN dialog into the shared dialog field, with the keyboard
     * shown. An empty PIN only sets an error; otherwise the PIN request is sent and the dialog
     * closes at once, before the reply.
     */
    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.etPin.requestFocus()
        dialog.tvDialogCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.tvConfirmPin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialog.etPin.text.toString().length == 0) {
                    dialog.etPin.requestFocus()
                    dialog.etPin.error = "Please Enter Pin"
                } else {
                    confirmPinApi(
                        userModel.getCus_mobile(), dialog.etPin.text.toString(),
                        AppPrefs.getStringPref("deviceId", this@GasRechargeActivity).toString(),
                        AppPrefs.getStringPref("deviceName", this@GasRechargeActivity).toString(),
                        userModel.getCus_pass(), userModel.getCus_mobile(), userModel.getCus_type()
                    )
                    dialog.dismiss()
                }
            }
        })

        dialog.show()

    }

    /**
     * Avoids repeating the maker when the model already starts with it: manufacturer "Maker" with
     * model "Maker Z5" returns "Maker Z5", and with model "Z5" also returns "Maker Z5". startsWith
     * is case-sensitive, so model "maker Z5" gives "Maker maker Z5".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else "$manufacturer $model"
    }
}
