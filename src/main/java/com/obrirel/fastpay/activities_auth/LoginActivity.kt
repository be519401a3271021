/*
 * Shows the login screen, checks the mobile and password fields, and sends either a login or a
 * forgot-password request through AppApiCalls, with this activity as the listener that receives
 * the reply. Each request carries a flag string, and onAPICallCompleteListner uses that flag to
 * choose how to parse the JSON reply. A successful login saves the user and session values in
 * AppPrefs, then replaces this screen with MainActivity. The device id and name are read once in
 * onCreate and sent with both requests.
 */
package com.obrirel.fastpay.activities_auth

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.activity_main.MainActivity
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Holds the forgot-password dialog that is currently open, so the FORGOTPASSWORD reply can
     * dismiss it; it stays null until showforgotPassDialog runs.
     */
    var dialogBuilder: AlertDialog? = null
    var editText: EditText? = null
    lateinit var userModel: UserModel

    /**
     * Passed to AppApiCalls and matched again in the callback, so it must differ from
     * FORGOTPASSWORD or the two replies would be parsed by the wrong branch.
     */
    private val LOGIN_API = "LOGIN_API"

    private val FORGOTPASSWORD = "FORGOTPASSWORD"

    var deviceId:String = ""
    var deviceNameDet:String? =""

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_login)
        // The stored "theme" int is used directly as a drawable resource id for the root
        // background.
        rl_main.setBackgroundResource(AppPrefs.getIntPref("theme",this))
        cvLogin.setBackgroundResource(R.drawable.bg_transperant_card)
        tvRegitser.setOnClickListener {
            var intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
        }

        tvForgotPassword.setOnClickListener {
            showforgotPassDialog()
        }

        // Read before the login button is wired, so deviceId and deviceNameDet are already set
        // when any request is sent.
        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet =  getDeviceName()
        Log.e("DEVICE Name", "" +  deviceNameDet)


        cvLoginBtn.setOnClickListener {

            // Checks run in order and stop at the first failure: the mobile check first, then an
            // empty password. The request is sent only when both pass.
            if (!AppCommonMethods.checkForMobile(etMobileNo)) {
                etMobileNo.requestFocus()
                etMobileNo.error = "Invalid Mobile"
            } else if (etPassword.text.toString().length == 0) {
                etPassword.requestFocus()
                etPassword.error = "Invalid Password"
            } else {
                loginApi(etMobileNo.text.toString(), etPassword.text.toString(),deviceId,deviceNameDet.toString())
            }

        }

    }

    private fun loginApi(mobile: String, password: String,deviceId:String,deviceNameDet:String) {

        // The spinner is shown before the network check, so the offline branch has to hide it
        // again; otherwise the callback hides it.
        progress_bar.visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, LOGIN_API, this).loginByPassword(mobile, password,deviceId,deviceNameDet)
        } else {
            progress_bar.visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(rl_main, "No intenet connection")
        }

    }

    @Throws(JSONException::class)
    override fun
            onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {

        // equals on a nullable String returns false for a null flag, so a null flag runs neither
        // branch.
        if (flag.equals(LOGIN_API)) {
            Log.e("LOGIN", "response received")

            // A reply that is not valid JSON, or one missing "status" or "message", throws
            // JSONException out of this callback.
            var jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            var message = jsonObject.getString("message")
            Log.e("status", status)
            // This is a substring test, so "true" passes and "false" does not.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                var rDetails = jsonObject.getJSONArray("result")
                // Each entry overwrites userModel, so only the last one is kept. The code after
                // the loop reads userModel, so it depends on "result" holding at least one entry.
                for (i in 0 until rDetails.length()) {
                    var innerObject = rDetails.getJSONObject(i)
                    Log.e("id", innerObject.getString("cus_id"))
                    userModel =
                        Gson().fromJson(innerObject.toString(), UserModel::class.java)
                }

                // The whole model is stored as JSON under "userModel", and its type and id are
                // also stored as separate prefs.
                val gson = Gson()
                val json = gson.toJson(userModel)
                AppPrefs.putStringPref("userModel", json, this)
                AppPrefs.putStringPref("user_type", userModel.cus_type, this)
                AppPrefs.putStringPref("user_id", userModel.cus_id, this)
                AppPrefs.putBooleanPref("isLogin", true, this)
                AppPrefs.putStringPref("deviceId",this.deviceId,this)
                AppPrefs.putStringPref("deviceName",this.deviceNameDet,this)

                var bundle = Bundle()

                var intent = Intent(this, MainActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                // finish removes the login screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish()
            } else {
                progress_bar.visibility = View.INVISIBLE
                this.toast(message)
            }
        }

        if (flag.equals(FORGOTPASSWORD)) {
            Log.e("FORGOT_PASSWORD", result)

            var jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                // This relies on the dialog having been opened, since the request can only be sent
                // from its OK button.
                dialogBuilder!!.dismiss()
                Toast.makeText(this, "Password Changed Succesfully", Toast.LENGTH_SHORT).show()
            } else {
                progress_bar.visibility = View.GONE
                Toast.makeText(this, "Invalid User", Toast.LENGTH_SHORT).show()
            }
        }

    }

    private fun showforgotPassDialog() {

        // Each call builds a new dialog and replaces the stored reference, so only the most recent
        // dialog can be dismissed by the reply.
        dialogBuilder = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.forget_password_dialog, null)


        var btnForgotOk = dialogView.findViewById<Button>(R.id.btnForgotOk)
        var btnForgotCancel = dialogView.findViewById<Button>(R.id.btnForgotCancel)
        dialogView.findViewById<EditText>(R.id.etForgotPassMobile).requestFocus()

        btnForgotOk.setOnClickListener {

                // The mobile and pin text are sent as typed, without the field checks that login
                // uses.
                forgetPassword(dialogView.findViewById<EditText>(R.id.etForgotPassMobile).text.toString()
                    , dialogView.findViewById<EditText>(R.id.etForgotPassPin).text.toString(),deviceId ,deviceNameDet.toString())

        }

        btnForgotCancel.setOnClickListener {
            dialogBuilder!!.dismiss()

        }
        // The keyboard is requested only once the dialog is showing, because the mobile field
        // cannot take input before then.
        dialogBuilder!!.setOnShowListener {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(dialogView.findViewById(R.id.etForgotPassMobile), InputMethodManager.SHOW_IMPLICIT)
        }
        dialogBuilder!!.setView(dialogView)
        dialogBuilder!!.show()
    }

    private fun forgetPassword(mobile: String, pin: String,deviceId:String,deviceNameDet:String) {

        progress_bar.visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, FORGOTPASSWORD, this).forgotPassword(mobile, pin,deviceId,deviceNameDet)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }


    //device details
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // This avoids repeating the maker's name: manufacturer "Acme" with model "Acme X1" gives
        // "Acme X1", while model "X1" gives "Acme X1" as well.
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so going back from login leaves the app.
        finishAffinity()
    }

}
