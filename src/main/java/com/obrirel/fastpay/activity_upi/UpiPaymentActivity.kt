package com.obrirel.fastpay.activity_upi

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_upi_payment.*

import org.json.JSONObject

/**
 * Acts as its own AppApiCalls listener: both network requests pass this activity as the listener
 * and are told apart only by the flag string each AppApiCalls was built with.
 */
class UpiPaymentActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {
    /**
     * Set in onCreate from the JSON stored under the "userModel" preference; every request takes
     * the customer id, credentials, mobile and type from it, so it must be loaded before any tap
     * or result is handled.
     */
    lateinit var userModel: UserModel
    var TAG: String = javaClass.simpleName
    private var singleton: Singleton2? = null
    /**
     * Request tags handed to AppApiCalls and compared in onAPICallCompleteListner to decide how a
     * reply is read.
     */
    val GETUPIAPI: String = "GETUPIAPI"
    val UPDATE_BALANCE: String = "UPDATE_BALANCE"
    /**
     * Both stay null until the GETUPIAPI reply is handled; Startupipayment will not launch a
     * payment while minimumamount is null, and upi_id becomes the payee address.
     */
    var upi_id: String? = null
    var minimumamount: String? = null
    /**
     * These four are assigned only on the success path of onActivityResult and read again when the
     * UPDATE_BALANCE reply opens PaymentSuccess; reading a lateinit field before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var transactionId: String
    lateinit var txnRef: String
    lateinit var responseCode: String
    lateinit var approvalRefNo: String

    /**
     * Reacts only to request code 100, the code Startupipayment launches with. A null Intent or a
     * missing "response" extra is treated as the user cancelling and is reported through the
     * cancelled callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if ((data) != null) {
                var response = data.getStringExtra("response")
                if (response == null) {
                    // Response String is null
                    callbackTransactionCancelled()
                    Log.d(TAG, "Response is null")
                } else {
                    try {
                        val details = getTransactionDetails(response)

                        // The status comparison ignores case, so "SUCCESS" and "Success" both
                        // match. On success the server is asked to credit the balance, sending the
                        // amount field's current text rather than the two-decimal string given to
                        // the payment app.
                        if (details.status!!.toLowerCase() == "success") {
                            val cus_id = userModel.cus_id
                            val amount = et_ammount.text.toString()
                            val transactionId = details.transactionId.toString()
                            val txnRef = details.transactionRefId.toString()
                            val deviceId = AppPrefs.getStringPref("deviceId", this).toString()
                            val deviceName = AppPrefs.getStringPref("deviceName", this).toString()
                            val pin = userModel.cus_pin
                            val pass = userModel.cus_pass
                            val mobile = userModel.cus_mobile
                            addFundsApi(
                                cus_id,
                                amount,
                                "UPI Payment",
                                transactionId,
                                txnRef,
                                deviceId,
                                deviceName,
                                pin,
                                pass,
                                mobile,
                                userModel.cus_type
                            )
                            // Stored after the add-funds request is issued, so the UPDATE_BALANCE
                            // branch can forward them to PaymentSuccess.
                            this.transactionId = details.transactionId.toString()
                            this.txnRef = details.transactionRefId.toString()
                            this.responseCode = details.responseCode.toString()
                            this.approvalRefNo = details.approvalRefNo.toString()

                            Log.e("transactionId", this.transactionId)
                            Log.e("responseCode ", this.responseCode)
                            Log.e("approvalRefNo", this.approvalRefNo)
                            Log.e("txnRef       ", this.txnRef)

                        } else if (details.status!!.toLowerCase(Locale.getDefault()) == "submitted") {
                            val intent = Intent(this@UpiPaymentActivity, PaymentSuccess::class.java)
                            intent.putExtra("status", 2)
                            intent.putExtra("amount", et_ammount.text.toString())
                            intent.putExtra("transactionId", details.transactionId)
                            intent.putExtra("responseCode", details.responseCode)
                            intent.putExtra("approvalRefNo", details.approvalRefNo)
                            intent.putExtra("txnRef", details.transactionRefId)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@UpiPaymentActivity, PaymentSuccess::class.java)
                            intent.putExtra("status", 0)
                            intent.putExtra("amount", et_ammount.text.toString())
                            intent.putExtra("transactionId", details.transactionId)
                            intent.putExtra("responseCode", details.responseCode)
                            intent.putExtra("approvalRefNo", details.approvalRefNo)
                            intent.putExtra("txnRef", details.transactionRefId)
                            startActivity(intent)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Unreadable payment app reply: $response", e)
                        Toast.makeText(this, "Payment status could not be read", Toast.LENGTH_LONG).show()
                        callbackTransactionCancelled()
                        callbackTransactionFailed()
                    }
                }
            } else {
                Log.e(TAG, "Intent Data is null. User cancelled")
                callbackTransactionCancelled()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upi_payment)
        // The background resource id comes from the int stored under "theme".
        rl_parent.setBackgroundResource(AppPrefs.getIntPref("theme", this))

        val toolbar = findViewById<Toolbar>(R.id.ToolBar)
        val backButton = toolbar.findViewById<ImageView>(R.id.imgBack)
        backButton.setOnClickListener {
            onBackPressed()
        }


        val userModelString = AppPrefs.getStringPref("userModel", this)
        userModel = Gson().fromJson(userModelString, UserModel::class.java)

        val cus_id = userModel.cus_id
        val deviceId = AppPrefs.getStringPref("deviceId", this).toString()
        val deviceName = AppPrefs.getStringPref("deviceName", this).toString()
        val pin = userModel.cus_pin
        val pass = userModel.cus_pass
        val mobile = userModel.cus_mobile

        // Fetches the payee ID and minimum amount at once; until that reply arrives, tapping a
        // tile only shows the toast in Startupipayment.
        getUpi(
            cus_id,
            deviceId,
            deviceName,
            pin,
            pass,
            mobile,
            userModel.cus_type
        )

        val tvUserNameNumber = findViewById<TextView>(R.id.tvUserNameNumber)
        tvUserNameNumber.text = "Transferring money to:\n" + userModel.cus_name + " (" + userModel.cus_mobile + ") "

        // Kept for the callback helpers, which reach the listener through it with !!.
        singleton = Singleton2.getInstance()

        // Each tile checks its package first; when the app is absent, appInstalledOrNot has
        // already shown the install dialog and no payment starts.
        rl_googlepay.setOnClickListener {
            val installed = appInstalledOrNot("com.google.android.apps.nbu.paisa.user", "GOOGLE PAY")
            if (installed) {
                Startupipayment("com.google.android.apps.nbu.paisa.user")
            }
        }

        rl_phonepe.setOnClickListener {
            val installed = appInstalledOrNot("com.phonepe.app", "PHONE PE")
            if (installed) {
                Startupipayment("com.phonepe.app")
            }
        }

        rl_paytm.setOnClickListener {
            val installed = appInstalledOrNot("net.one97.paytm", "PAYTM")
            if (installed) {
                Startupipayment("net.one97.paytm")
            }
        }

        rl_amazonpay.setOnClickListener {
            val installed = appInstalledOrNot("in.amazon.mShop.android.shopping", "AMAZON PAY")
            if (installed) {
                Startupipayment("in.amazon.mShop.android.shopping")
            }
        }

    }


    /**
     * Uses getPackageInfo's NameNotFoundException as the "not installed" signal. The flag is only
     * a display label passed on to showAppDialog, which also uses it to choose the store link.
     */
    private fun appInstalledOrNot(uri: String, flag: String): Boolean {
        val pm: PackageManager = packageManager
        return try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            showAppDialog(flag)
            false
        }
    }

    /**
     * Needs a non-empty amount and a loaded minimum, and the amount must be at least the minimum;
     * for example, with minimum "100", an entry of "100" is accepted and "99" sets an error on the
     * field.
     */
    private fun Startupipayment(packagename: String) {
        if (et_ammount.text.toString().isNotEmpty() && minimumamount != null) {
            if (et_ammount.text.toString().toDouble() >= minimumamount!!.toDouble()) {
                // Locale.US fixes the decimal separator to a dot whatever the device locale; for
                // example, 150 formats as "150.00" and 99.999 rounds to "100.00".
                val decimalFormat = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
                val amount = decimalFormat.format(et_ammount.text.toString().toDouble())
                val uri: Uri = Uri.Builder()
                    .scheme("upi")
                    .authority("pay")
                    .appendQueryParameter(
                        "pa",
                        upi_id.toString()
                    ) // virtual ID (upi_id)
                    .appendQueryParameter("pn", "Test Name")
                    .appendQueryParameter("tid", "TRNID" + System.currentTimeMillis().toString())
                    .appendQueryParameter("tr", "RTRNID" + System.currentTimeMillis().toString())
                    .appendQueryParameter(
                        "tn",
                        "This is a short description."
                    ) // transaction note
                    .appendQueryParameter("am", amount)
                    .appendQueryParameter("cu", "INR")
                    .build()

                val uPIIntent = Intent(Intent.ACTION_VIEW)
                uPIIntent.data = uri
                // Restricting the Intent to one package sends it straight to the chosen app
                // instead of showing a chooser.
                uPIIntent.setPackage(packagename)


                // The request code 100 must match the check in onActivityResult, or the reply is
                // ignored.
                startActivityForResult(uPIIntent, 100)

            } else {
                et_ammount.requestFocus()
                et_ammount.error = "Amount should be Greater than $minimumamount"
            }
        } else {
            Toast.makeText(this, "Please check UPI ID or Amount.", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Splits on "&" and then on "="; for example, "txnId=ab1&Status=SUCCESS&flag" gives txnId→ab1,
     * Status→SUCCESS and flag→"". A repeated key keeps its last value, and only the text between
     * the first and second "=" is kept as the value.
     */
    private fun getQueryString(value: String): Map<String, String> {
        val params = value.split("&")
        val map: MutableMap<String, String> = HashMap()
        for (param in params) {
            val name: String = param.split("=")[0]
            val value: String = param.split("=").getOrElse(1) { "" }
            map[name] = value
        }
        return map
    }

    /**
     * Key lookups are case-sensitive: "ApprovalRefNo" and "Status" are capitalised while the
     * others are not. A key absent from the reply leaves that field null.
     */
    private fun getTransactionDetails(value: String): TransactionDetails {
        val map = getQueryString(value)
        val transactionId = map["txnId"]
        val responseCode = map["responseCode"]
        val approvalRefNo = map["ApprovalRefNo"]
        val transactionRefId = map["txnRef"]
        val status = map["Status"]

        return TransactionDetails(
            transactionId,
            responseCode,
            approvalRefNo,
            status,
            transactionRefId
        )
    }

    /**
     * Asks the shared Singleton2 instance each time; the !! requires getInstance to return
     * non-null.
     */
    private fun isListenerRegistered(): Boolean {
        return Singleton2.getInstance()?.isListenerRegistered()!!
    }

    private fun callbackOnAppNotFound() {
        Log.e("AppNotFound", "No UPI app found on device.")
        if (isListenerRegistered()) {
            singleton!!.listener!!.onAppNotFound()
        }
        finish()
    }

    private fun callbackTransactionSuccess() {
        if (isListenerRegistered()) {
            singleton!!.listener!!.onTransactionSuccess()
        }
    }

    private fun callbackTransactionSubmitted() {
        if (isListenerRegistered()) {
            singleton!!.listener!!.onTransactionSubmitted()
        }
    }

    private fun callbackTransactionFailed() {
        if (isListenerRegistered()) {
            singleton!!.listener!!.onTransactionFailed()
        }
    }

    /**
     * Used for a null Intent, a null response and unreadable replies; does nothing when no
     * listener is registered.
     */
    private fun callbackTransactionCancelled() {
        if (isListenerRegistered()) {
            singleton!!.listener!!.onTransactionCancelled()
        }
    }

    /**
     * Shows the progress bar before sending; the bar is hidden in the offline branch here or when
     * the GETUPIAPI reply is handled.
     */
    fun getUpi(
        cus_id: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, GETUPIAPI, this)
                .getUpi(cus_id, deviceId, deviceName, pin, pass, cus_mobile, cus_type)
        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Both replies are JSON objects whose "status" string is tested with contains("true"); in
     * either branch the progress bar is hidden on both outcomes. A reply whose status does not
     * contain "true" leaves the screen unchanged.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag == GETUPIAPI) {
            Log.e("GETUPIAPI", result)
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                val resultArray = obj.getJSONArray("result")
                // With several entries in the result array, each one overwrites upi_id,
                // minimumamount and the label, so the last entry wins; an empty array leaves both
                // values null, and payments stay blocked.
                for (i in 0 until resultArray.length()) {
                    val upiDetails = resultArray.getJSONObject(i)
                    upi_id = upiDetails.getString("upi_id")
                    minimumamount = upiDetails.getString("minimun_amount")
                    tvMinimumAmnt.text =
                        "( Minimum Amount - " + "\u20B9 " + upiDetails.getString("minimun_amount") + ")"
                    Log.e("upi_id", upi_id)
                }
            } else {
                progress_bar.visibility = View.GONE
            }
        }
        // A confirmed credit opens PaymentSuccess with status 1, using the transaction fields
        // saved in onActivityResult and the amount still in the field.
        if (flag == UPDATE_BALANCE) {
            Log.e("UPDATE_BALANCE", result)
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                val intent = Intent(this@UpiPaymentActivity, PaymentSuccess::class.java)
                intent.putExtra("status", 1)
                intent.putExtra("amount", et_ammount.text.toString())
                intent.putExtra("transactionId", this.transactionId)
                intent.putExtra("responseCode", this.responseCode)
                intent.putExtra("approvalRefNo", this.approvalRefNo)
                intent.putExtra("txnRef", this.txnRef)
                startActivity(intent)
            } else {
                progress_bar.visibility = View.GONE
            }

        }

    }

    private fun showAppDialog(flag: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Attention!")
        alertDialog.setMessage("$flag App is not installed.\nDo you want to install the app?")
        alertDialog.setCancelable(true)

        alertDialog.setPositiveButton("INSTALL") { dialogInterface, _ ->
            if (flag == "PAYTM") {
                val link = "market://details?id=net.one97.paytm"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link)
                startActivity(intent)
                dialogInterface.cancel()
            } else if (flag == "GOOGLE PAY") {
                val link = "market://details?id=com.google.android.apps.nbu.paisa.user"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link)
                startActivity(intent)
                dialogInterface.cancel()
            } else if (flag == "PHONE PE") {
                val link = "market://details?id=com.phonepe.app"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link)
                startActivity(intent)
                dialogInterface.cancel()
            } else if (flag == "AMAZON PAY") {
                val link = "market://details?id=in.amazon.mShop.android.shopping"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link)
                startActivity(intent)
                dialogInterface.cancel()
            }
        }

        alertDialog.setNegativeButton("CANCEL") { dialogInterface, _ ->
            dialogInterface.cancel()
        }

        val dialog: AlertDialog = alertDialog.create()
        dialog.show()
    }


    /**
     * Called with the fixed bank label "UPI Payment" from onActivityResult. It mirrors getUpi's
     * progress-bar and offline handling, and its reply is routed by the UPDATE_BALANCE tag.
     */
    private fun addFundsApi(
        cus_id: String,
        amount: String,
        bank: String,
        transactionId: String,
        txnRef: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        mobile: String,
        cus_type: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, UPDATE_BALANCE, this).addFundsApi(
                cus_id,
                amount,
                bank,
                transactionId,
                txnRef,
                deviceId,
                deviceName,
                pin,
                pass,
                mobile,
                cus_type
            )
        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

}
