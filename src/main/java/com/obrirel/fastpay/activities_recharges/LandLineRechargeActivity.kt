/*
 * Runs the landline recharge screen. On start it loads the landline operator list. The user picks
 * an operator from a bottom sheet. The recharge button then leads through a confirm dialog, a PIN
 * dialog and three server calls in a fixed order. Every request goes through AppApiCalls tagged
 * with one of the *_API flag strings, and every reply comes back to onAPICallCompleteListner,
 * which branches on that flag. The parsed user model, the picked operator code and the PIN dialog
 * are kept in fields that the click handlers and the reply callback share.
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
 * Serves as the listener for API replies and for both bottom-sheet adapters; onClickAtOKButton is
 * overloaded by argument type, so operator picks and offer picks arrive in separate methods.
 */
class LandLineRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener, OfferDetailsAdapter.ListAdapterListener {

    /**
     * Parsed in onCreate from the JSON stored under "userModel"; its cus_* fields supply the
     * credentials for every request, so it must be set before any API call.
     */
    lateinit var userModel: UserModel
    /**
     * Filled by the OPERATORS_API reply and passed by reference to OperatorListAdapter. Entries
     * are only appended and never cleared, so each successful reply adds to what is already there.
     */
    var mobileRechargeModalArrayList: ArrayList<MobileRechargeModal> = ArrayList()
    /**
     * Cleared and refilled on each MOBILEOFFERS_API success, before the offers sheet is shown.
     */
    var offersModalArrayList: ArrayList<OfferSModel> = ArrayList()
    lateinit var operatorAdapter: OperatorListAdapter
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetDialogOffers: BottomSheetDialog? = null
    lateinit var offerDetailsAdapter: OfferDetailsAdapter
    /**
     * Set only when the user picks an operator in the sheet and read when the recharge request is
     * built, so that step depends on a pick having happened first.
     */
    private lateinit var operator_code: String
    private var opName: String?          = null
    lateinit var dialogBuilder: AlertDialog
    lateinit var dialogBuilderScratch: AlertDialog
    /**
     * Tag strings passed to AppApiCalls and returned as the flag argument of
     * onAPICallCompleteListner, which uses them to tell replies apart; each branch compares with
     * equals, so the tags must stay distinct.
     */
    private val OPERATORS_API: String = "OPERATORS_API"
    private val MOBILEOFFERS_API: String = "MOBILEOFFERS_API"
    private val CHECKSAMERECHARGE_API: String = "CHECKSAMERECHARGE_API"
    private val RECHARGE_API: String = "RECHARGE_API"
    private val CONFIRMPIN_API: String = "CONFIRMPIN_API"
    /**
     * PIN dialog created in confirmPin; the CONFIRMPIN_API branch dismisses it, and that branch is
     * only reached after confirmPin has assigned it.
     */
    lateinit var dialog: Dialog
    /**
     * Holds the value read from Settings in onCreate and is sent with the recharge request; the
     * PIN and duplicate checks send the deviceId stored in AppPrefs instead.
     */
    var deviceId: String = ""
    /**
     * Manufacturer-and-model text from getDeviceName, sent as the device name on the recharge
     * request.
     */
    var deviceNameDet: String? = ""




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up the window draws the system bar background and the status bar is set to
        // black; on API 21 and 22 only the bar-background flag and the light status bar visibility
        // flag are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )

            // finally change the color
            this.getWindow().setStatusBarColor(resources.getColor(R.color.black, getTheme()))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
        }
        setContentView(R.layout.activity_land_line_recharge)
            // The stored "theme" int is used directly as the resource id for the root layout's
            // background.
            findViewById<RelativeLayout>(R.id.rl_main)
                .setBackgroundResource(
                    AppPrefs.getIntPref(
                        "theme", this));

        var toolbar_recharge = findViewById<Toolbar>(R.id.custToolbar)

        toolbar_recharge.findViewById<ImageView>(R.id.ivBackBtn)
            .setOnClickListener { onBackPressed() }

        // Expects a user model saved as JSON under "userModel" in AppPrefs.
        userModel =
            Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        // These locals shadow the deviceId field and hold the AppPrefs values, which are used only
        // for the operator list request.
        val deviceId        = AppPrefs.getStringPref("deviceId", this).toString()
        val deviceName      = AppPrefs.getStringPref("deviceName", this).toString()
        val cus_pin         = userModel.cus_pin
        val cus_pass        = userModel.cus_pass
        val cus_mobile      = userModel.cus_mobile
        val cus_type        = userModel.cus_type

        // Loads the landline operator list once per creation; the reply fills
        // mobileRechargeModalArrayList, which the operator sheet shows when it is opened.
        operatorApi("landline",deviceId,deviceName,cus_pin,cus_pass,cus_mobile,cus_type)

        // Each tap opens a new bottom sheet over the current operator list; if the list reply has
        // not arrived yet, the sheet has no rows.
        findViewById<TextView>(R.id.tvOperatorNameRec).setOnClickListener {
            ShowBottomSheet()
        }

        // Overwrites the field with the setting keyed by Settings.Secure.ANDROID_ID; this value,
        // not the AppPrefs one, goes into the recharge request.
        this.deviceId        = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);
        Log.e("DEVICE ID",""+this.deviceId)
        deviceNameDet        = getDeviceName()
        Log.e("DEVICE Name",""+deviceNameDet)

        // Checks the number, then the amount, then the operator, and flags only the first empty
        // field. When all three have text it opens the confirmation dialog. Only emptiness is
        // checked, so any non-empty text passes, for example an amount of "0".
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {
            if (findViewById<EditText>(R.id.etLandlineNumber).text.toString().length == 0) {
                findViewById<EditText>(R.id.etLandlineNumber).requestFocus();
                findViewById<EditText>(R.id.etLandlineNumber).setError("Invalid Landline Number");
            }else if (findViewById<EditText>(R.id.etLandlineAmount).text.toString().length == 0) {
                findViewById<EditText>(R.id.etLandlineAmount).requestFocus();
                findViewById<EditText>(R.id.etLandlineAmount).setError("Invalid Amount");
            }else if (findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().length == 0) {
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus();
                findViewById<TextView>(R.id.tvOperatorNameRec).setError("Invalid Operator");
            }else{
                showConfirmPaymentDialog()
            }
        }
    }

    /**
     * Shows the spinner and sends the request only when the network is available; otherwise it
     * hides the spinner and shows a toast. The reply arrives in onAPICallCompleteListner with the
     * flag OPERATORS_API.
     */
    private fun operatorApi( operator_type : String,deviceId : String,deviceName: String, pin: String,pass: String,cus_mobile: String,cus_type: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, OPERATORS_API , this).operatornames(operator_type,
                deviceId , deviceName , pin, pass,  cus_mobile,  cus_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Same pattern as operatorApi, tagged CONFIRMPIN_API. Here mobile is the customer's own mobile
     * number, not the landline, and pin is the text typed in the PIN dialog.
     */
    private fun confirmPinApi(mobile: String, pin: String,deviceId: String,deviceName: String,pass: String,cus_mobile: String,cus_type: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CONFIRMPIN_API , this).confirmPin(mobile,pin,deviceId,deviceName,pass,cus_mobile,cus_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Same pattern, tagged CHECKSAMERECHARGE_API; it sends the landline number and the amount so
     * the server can report a repeated recharge.
     */
    private fun checkIfSameRecharge(cus_id: String,mobile: String, amount: String,deviceId: String,deviceName: String,pin: String,pass: String,cus_mobile: String,cus_type: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CHECKSAMERECHARGE_API , this).checkSameRecharge(cus_id,mobile,amount,deviceId,deviceName,pin,pass,cus_mobile,cus_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Last step of the chain, tagged RECHARGE_API. The operator argument is operator_code, and
     * deviceId and deviceNameDet are the field values, not the AppPrefs ones.
     */
    private fun rechargeAPi(cus_id: String, mobile: String, amount: String,operator: String,cus_type : String,
                            deviceId : String, deviceNameDet : String,pin : String,pass : String,cus_mobile: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, RECHARGE_API , this).mobileRecharge(cus_id , mobile , amount , operator,
                cus_type, deviceId , deviceNameDet, pin, pass,  cus_mobile)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Every reply lands here, and each block tests flag on its own, so only the block whose tag
     * matches runs. Each block parses result as JSON and treats any status string containing
     * "true" as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {

        if(flag.equals(OPERATORS_API)) {
            Log.e("OPERATORS_API", result)
            var jsonObj = JSONObject(result);

            var status  = jsonObj.getString("status")
            Log.e("status",status)
            // On success the spinner is hidden and each element of result is parsed into a
            // MobileRechargeModal.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                var jsonArray = jsonObj.getJSONArray("result");
                // The range 0..length-1 is empty when the length is 0; with 3 entries it visits 0,
                // 1 and 2.
                for ( i in 0..jsonArray.length()-1)           {
                    var jsonObj = jsonArray.getJSONObject(i);
                    Log.e("operator_name ", jsonObj.getString("operatorname"));
                    var mobileRechargeModal = Gson().fromJson(jsonObj.toString(),MobileRechargeModal::class.java)
                    mobileRechargeModalArrayList.add(mobileRechargeModal)
                }
            }else{
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }

        if(flag.equals(CHECKSAMERECHARGE_API)) {
            Log.e("CHECKSAMERECHARGE_API", result)
            var jsonObj     = JSONObject(result);
            var status      = jsonObj.getString("status")
            Log.e("status", status)
            // A true status here means the server found a matching earlier recharge, so its result
            // text is shown and nothing more is sent. Any other status moves on to the real
            // recharge with the current screen values.
            if(status.contains("true")){
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val result      = jsonObj.getString("result")
                showFailedRechargeDialog(result)
            }else {
                var cus_id          = userModel.cus_id
                var mobileNumber    = findViewById<EditText>(R.id.etLandlineNumber).text.toString()
                var amount          = findViewById<EditText>(R.id.etLandlineAmount).text.toString()
                // Needs an operator picked through the sheet earlier in this activity's life,
                // since operator_code is lateinit and is set only by that pick.
                var operator        = operator_code
                var cus_type        = userModel.cus_type
                var deviceId        = this.deviceId
                var deviceName      = deviceNameDet.toString()
                var pin             = userModel.cus_pin
                var pass            = userModel.cus_pass
                var cus_mobile      = userModel.cus_mobile

                rechargeAPi(cus_id, mobileNumber , amount, operator ,cus_type,
                    deviceId,  deviceName,  pin,  pass,  cus_mobile)
            }
        }

        if(flag.equals(CONFIRMPIN_API)) {
            Log.e("CONFIRMPIN_API", result)
            var jsonObj     = JSONObject(result);
            var status      = jsonObj.getString("status")
            var message     = jsonObj.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            // On success the duplicate check runs next with the AppPrefs device values; the
            // spinner is hidden here and shown again by checkIfSameRecharge. On failure the
            // server's message is shown as a toast and the chain stops.
            if(status.contains("true")){
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                var cus_id          = userModel.cus_id
                var mobileNumber    = findViewById<EditText>(R.id.etLandlineNumber).text.toString()
                var amount          = findViewById<EditText>(R.id.etLandlineAmount).text.toString()
                var deviceId        = AppPrefs.getStringPref("deviceId", this).toString()
                var deviceName      = AppPrefs.getStringPref("deviceName", this).toString()
                var pin             = userModel.cus_pin
                var pass            = userModel.cus_pass
                var cus_mobile      = userModel.cus_mobile

                checkIfSameRecharge(cus_id,mobileNumber,amount,deviceId,deviceName,pin,pass,cus_mobile,userModel.cus_type)
                // The PIN dialog was already dismissed when the request was sent; this call
                // repeats that on the field set by confirmPin.
                dialog.dismiss()
            }else{
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(message)
                dialog.dismiss()
            }
        }

        if(flag.equals(RECHARGE_API)) {
            Log.e("RECHARGE_API", result)
            var jsonObj = JSONObject(result);

            var status  = jsonObj.getString("status")
            Log.e("status",status)
            // Both outcomes read result.mess and show it in the same status dialog, so the user
            // sees the server's text either way and then goes to the history screen after OK.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                var jsonObj = jsonObj.getJSONObject("result")
                var mess    = jsonObj.getString("mess")
               showSuccessRechargeDialog(mess);
            }else{
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                var jsonObj = jsonObj.getJSONObject("result");

                var mess = jsonObj.getString("mess");

                showSuccessRechargeDialog(mess);
            }
        }

        if(flag.equals(MOBILEOFFERS_API)) {
            Log.e("MOBILEOFFERS_API", result)
            var jsonObj = JSONObject(result);

            var status  = jsonObj.getString("status")
            Log.e("status",status)
            // Offers are read from result.records, and the list is cleared first so the sheet
            // shows only this reply's offers; for example, 4 records give exactly 4 rows.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                var jsonObj = jsonObj.getJSONObject("result")
                var jsonArray = jsonObj.getJSONArray("records");
                offersModalArrayList.clear()
                for ( i in 0..jsonArray.length()-1)           {
                    var jsonObj = jsonArray.getJSONObject(i);
                    Log.e("price", jsonObj.getString("rs"));
                    var offersModal = Gson().fromJson(jsonObj.toString(),OfferSModel::class.java)
                    offersModalArrayList.add(offersModal)
                }
                ShowBottomSheetOffers()
            }else{
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
    }



    /**
     * OK clears the number, amount and operator text so a new recharge starts blank; operator_code
     * keeps its old value until the next pick.
     */
    private fun showFailedRechargeDialog(response: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage(response)
        builder.setCancelable(true)
        builder.setPositiveButton("OK",
            { dialog, id ->
                findViewById<EditText>(R.id.etLandlineNumber).setText("");
                findViewById<EditText>(R.id.etLandlineAmount).setText("");
                findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
                dialog.cancel()
            })

        val alert = builder.create()
        alert.show()
    }

    /**
     * Only OK continues to the PIN dialog; CANCEL or back leaves the inputs as they are.
     */
    private fun showConfirmPaymentDialog(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage("Do you want to Proceed Recharge for "+findViewById<EditText>(R.id.etLandlineNumber).text.toString()+"?")
        builder.setCancelable(true)
        builder.setPositiveButton("OK",
            { dialog, id ->
                confirmPin()
                dialog.cancel()
            })
        builder.setNegativeButton("CANCEL",
            { dialog, id ->
                dialog.cancel()
            })
        val alert = builder.create()
        alert.show()
    }


    /**
     * Not cancelable, so the only way out is OK, which clears the form, opens
     * RechargeHistoryActivity and finishes this screen.
     */
    private fun showSuccessRechargeDialog(response: String){
        val builder = AlertDialog.Builder(this);
        builder.setTitle("Request Status");
        builder.setMessage("" + response);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
            { dialog, id ->
                findViewById<EditText>(R.id.etLandlineNumber).setText("");
                findViewById<EditText>(R.id.etLandlineAmount).setText("");
                findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
                dialog.cancel()

                var intent = Intent(this, RechargeHistoryActivity::class.java);
                startActivity(intent);
                finish();
            })

        val alert = builder.create()
        alert.show()
    }

    /**
     * Builds a new sheet and adapter on every call. The adapter shares
     * mobileRechargeModalArrayList, and the field keeps the latest sheet so onClickAtOKButton can
     * dismiss it.
     */
    private fun ShowBottomSheet() {

        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)

        view.findViewById<RecyclerView>(R.id.rvspinner).layoutManager = LinearLayoutManager(this)

        operatorAdapter = OperatorListAdapter(
            view.findViewById<RecyclerView>(R.id.rvspinner).context,
            mobileRechargeModalArrayList,
            this
        )
        view.findViewById<RecyclerView>(R.id.rvspinner).adapter = operatorAdapter
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        // peekHeight is set in pixels, so the collapsed height of 600 looks larger or smaller
        // depending on screen density.
        BottomSheetBehavior.from(view.parent as View).peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Builds the offers sheet the same way as ShowBottomSheet, with a close icon and a taller 1000
     * px peek. The close listener reads bottomSheetDialogOffers when clicked, by which time the
     * field has been assigned below.
     */
    private fun ShowBottomSheetOffers() {
        val view = layoutInflater.inflate(R.layout.layout_dialog_offers, null)
        view.findViewById<RecyclerView>(R.id.rvOffers).layoutManager = LinearLayoutManager(this)
        offerDetailsAdapter = OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers).context, offersModalArrayList, this)
        view.findViewById<RecyclerView>(R.id.rvOffers).adapter = offerDetailsAdapter

        view.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            bottomSheetDialogOffers!!.dismiss()
        }


        bottomSheetDialogOffers = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialogOffers !!.setContentView(view)
        BottomSheetBehavior.from(view.parent as View).peekHeight = 1000
        bottomSheetDialogOffers !!.show()
    }

    /**
     * Shows the trimmed operator name, stores the trimmed opcodenew as operator_code for the
     * recharge request, and loads the logo from IMAGE_URL plus operator_image. A null pick is
     * ignored and the sheet stays open.
     */
    override fun onClickAtOKButton(mobileRechargeModal: MobileRechargeModal?) {
        if(mobileRechargeModal!=null) {
            var tvOperatorNameRec = findViewById<TextView>(R.id.tvOperatorNameRec);
            tvOperatorNameRec.setText(mobileRechargeModal.operatorname!!.trim())

            operator_code   = mobileRechargeModal.opcodenew!!.trim();
            opName          = mobileRechargeModal.operatorname!!.trim();
            Glide.with(this).load( AppApiUrl.IMAGE_URL +mobileRechargeModal.operator_image).into(findViewById<ImageView>(R.id.ivOperator))
            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * Copies the offer's rs price into the amount field and closes the offers sheet; a null pick
     * leaves both unchanged.
     */
    override fun onClickAtOKButton(offerSModel: OfferSModel?) {
        if(offerSModel!=null) {
            findViewById<EditText>(R.id.etLandlineAmount).setText(offerSModel.rs)

            bottomSheetDialogOffers!!.dismiss()
        }
    }

    /**
     * Builds the PIN dialog into the shared dialog field. It is not cancelable, so it closes only
     * through the cancel text or a submitted PIN, and the keyboard is forced visible so the PIN
     * field is ready for typing.
     */
    fun confirmPin() {
        dialog = Dialog(this,R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            // An empty PIN keeps the dialog open with an error. Otherwise the request is sent with
            // the customer's credentials and the typed PIN, and the dialog closes without waiting
            // for the reply.
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus();
                dialog.findViewById<EditText>(R.id.etPin).setError("Please Enter Pin");
            }else{
                var mobile          = userModel.cus_mobile
                var pin             = dialog.findViewById<EditText>(R.id.etPin).text.toString()
                var deviceId        = AppPrefs.getStringPref("deviceId", this).toString()
                var deviceName      = AppPrefs.getStringPref("deviceName", this).toString()
                var pass            = userModel.cus_pass
                var cus_mobile      = userModel.cus_mobile
                var cus_type        = userModel.cus_type

                confirmPinApi(mobile,pin,deviceId,deviceName,pass,cus_mobile,cus_type)
                dialog.dismiss()
            }
        }

        dialog.show()
    }


    /**
     * Adds the manufacturer in front unless the model already starts with it, and the match is
     * case-sensitive. MANUFACTURER "Maker" with MODEL "X1" gives "Maker X1", while MODEL "Maker
     * X1" is returned unchanged.
     */
    fun getDeviceName(): String? {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }
}
