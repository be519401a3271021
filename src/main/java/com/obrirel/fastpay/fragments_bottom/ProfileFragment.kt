/*
 * Shows the signed-in customer's profile from a JSON user record kept in preferences, links to the
 * theme, password and PIN screens, and runs a two-step PIN recovery. Tapping forgot PIN makes a
 * local 4-digit code and asks the server to send it through AppApiCalls under the SEND_OTP flag.
 * The shared callback, keyed by flag, then opens a dialog that compares the typed code with the
 * stored otp field. On a match, forgetpin issues the FORGET_PIN request, and its reply message is
 * shown in an alert.
 */
package com.obrirel.fastpay.fragments_bottom

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.activities_auth.ChangePasswordActivity
import com.obrirel.fastpay.activities_auth.ChangePinActivity
import com.obrirel.fastpay.activities_auth.ThemesActitvity
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs

import java.security.SecureRandom

import org.json.JSONObject

/**
 * Implements the listener so both requests made here report back to onAPICallCompleteListner on
 * this fragment.
 */
class ProfileFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var root: View
    lateinit var userModel: UserModel
    /**
     * The two flags tag each request so the single callback can tell the replies apart.
     */
    private val SEND_OTP = "SEND_OTP"
    private val FORGET_PIN = "FORGET_PIN"
    /**
     * Set only by the forgot-PIN click, so it is assigned before any SEND_OTP reply reads it;
     * reading it earlier would throw, since it is lateinit.
     */
    lateinit var otp : String
    lateinit var dialog : Dialog
    /**
     * Filled in onCreateView and used only by the FORGET_PIN request, while the SEND_OTP request
     * takes its device values from preferences.
     */
    var deviceId = ""
    var deviceNameDet = ""

    fun newInstance() {
        val fragment = ProfileFragment()
        val args = Bundle()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before the profile texts and the forgot-PIN handler, which all read userModel.
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", requireContext()),
            UserModel::class.java)
        deviceId = Settings.System.getString(requireContext().contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName().toString()
        Log.e("DEVICE Name", "" + deviceNameDet)
        root = inflater.inflate(R.layout.fragment_profile, container, false)

        // The stored "theme" int is used directly as a drawable resource id for the page
        // background.
        root.findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme",context))

        root.findViewById<RelativeLayout>(R.id.rl_changeTheme).setOnClickListener {
            val i = Intent(requireContext(), ThemesActitvity::class.java)
            startActivity(i)
        }
        root.findViewById<RelativeLayout>(R.id.rl_changePassword).setOnClickListener {
            val i = Intent(requireContext(), ChangePasswordActivity::class.java)
            startActivity(i)
        }

        root.findViewById<RelativeLayout>(R.id.rl_changePin).setOnClickListener {
            val i = Intent(requireContext(), ChangePinActivity::class.java)
            startActivity(i)
        }
        root.findViewById<TextView>(R.id.tvCusId).text = "Customer ID : " + userModel.cus_id
        root.findViewById<TextView>(R.id.tvUserName).text = "Name : " + userModel.cus_name
        root.findViewById<TextView>(R.id.tvUserMobile).text = "Mobile : " + userModel.cus_mobile
        root.findViewById<TextView>(R.id.tvUserEmail).text = "Email : " + userModel.cus_email
        root.findViewById<TextView>(R.id.tvCusType).text = "Customer Type : " + userModel.cus_type

        // Generate a 4-digit OTP and send it by SMS to start PIN recovery
        root.findViewById<RelativeLayout>(R.id.rl_forgot_pin).setOnClickListener(View.OnClickListener {
            // nextInt(9999) returns 0 to 9998, and %04d zero-pads it, so 42 becomes "0042".
            otp = String.format("%04d", SecureRandom().nextInt(9999))
            sendSmsforPin(userModel.cus_mobile,otp,AppPrefs.getStringPref("deviceId",context).toString(),
                AppPrefs.getStringPref("deviceName",context).toString(),userModel.cus_pin,userModel.cus_pass,userModel.cus_mobile,userModel.cus_type)



        })


        return root
    }

    fun sendSmsforPin(mobile:String, otp:String, deviceId:String, deviceName:String, pin:String, pass:String, cus_mobile:String, cus_type:String) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        // The request is sent only when a network is available; otherwise the progress bar is
        // hidden again and a snackbar is shown.
        if (AppCommonMethods(context).isNetworkAvailable()) {

            AppApiCalls(requireContext(), SEND_OTP, this).getpinotp(mobile,otp,deviceId,deviceName,pin,pass,cus_mobile,cus_type)

        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(root.findViewById(R.id.rl_main),
                "No Internet Connection"
            )
        }
    }

    fun forgetpin(cus_id:String, deviceId:String, deviceName:String, cus_type:String, otp:String) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(context).isNetworkAvailable()) {

            AppApiCalls(requireContext(), FORGET_PIN, this).forgetpin(cus_id,deviceId,deviceName,cus_type,otp)

        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(root.findViewById(R.id.rl_main),
                "No Internet Connection"
            )
        }
    }


    /**
     * Both replies come here, and each branch parses the result as JSON; a result that is not
     * JSON, or has no status key, makes JSONObject or getString throw.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {

        if (flag == SEND_OTP) {
            Log.e(SEND_OTP, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // A status counts as success when its text contains "true" anywhere.
            if (status.contains("true")) {
                    root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                    // Passes the same code generated in the click handler, so the dialog checks
                    // against what was sent.
                    confirmOtp(otp)
            } else {
                // A failed send only hides the progress bar, with no message to the user.
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }

        }

        if (flag == FORGET_PIN) {
            Log.e(FORGET_PIN, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)

            if (status.contains("true")) {

                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

                // The server's message becomes the body of the success alert.
                showForgotpin(message)
            } else {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                Toast.makeText(requireContext(),"Oops! Something Went Wrong Please Try Again",Toast.LENGTH_SHORT).show()
            }

        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so only Cancel or a matching code
     * closes it.
     */
    fun confirmOtp(otp:String){

        dialog = Dialog(
            requireContext(),
            R.style.ThemeOverlay_MaterialComponents_Dialog
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmotp)

        dialog.findViewById<EditText>(R.id.etOtp).requestFocus()

        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }

        // Opens the soft keyboard together with the dialog so the focused field can be typed into
        // at once.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).setOnClickListener {

            val etOtp = dialog.findViewById<EditText>(R.id.etOtp)
            // The comparison is an exact string match, so typing "42" does not match "0042".
            if (etOtp.text.toString() != otp) {
                dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
                dialog.findViewById<EditText>(R.id.etOtp)
                    .setError("Please Enter Valid OTP")
            } else {
                // The typed code equals otp at this point, and the device values come from the
                // fields read in onCreateView.
                forgetpin(userModel.cus_id,deviceId,deviceNameDet,userModel.cus_type,etOtp.text.toString())
                dialog.dismiss()
            }

        }

        dialog.show()

    }

    /**
     * For manufacturer "Google" and model "Pixel 7" this returns "Google Pixel 7"; a model that
     * already begins with the manufacturer is returned alone, and the check is case-sensitive.
     */
    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)
        ) model else "$manufacturer $model"
    }

    /**
     * The alert is cancelable and its only button closes it.
     */
    private fun showForgotpin(msg: String) {

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Success!")
        builder.setMessage(msg)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.cancel()
        }


        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

}
