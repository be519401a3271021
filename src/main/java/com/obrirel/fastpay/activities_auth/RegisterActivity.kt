/*
 * Registers a user: it checks the name, email and mobile fields, then sends them with the device's
 * ANDROID_ID and a maker-and-model label through AppApiCalls. The reply arrives later in
 * onAPICallCompleteListner, which matches the REGISTER_USER tag, reads the JSON status and either
 * opens LoginActivity or stays on this screen with the server's message. The progress bar shown by
 * registerApi is hidden on every path: offline, success and failure.
 */
package com.obrirel.fastpay.activities_auth

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.fastpay.R
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast

import kotlinx.android.synthetic.main.activity_register.*

import org.json.JSONObject

class RegisterActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * This tag goes into AppApiCalls and comes back as the callback's flag. Replies with any other
     * flag are ignored.
     */
    private val REGISTER_USER: String = "REGISTER_USER"

    var deviceId = ""
    var deviceNameDet = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow().setStatusBarColor(getResources().getColor(R.color.black,this.theme))
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            val decorView = window.decorView
            decorView.systemUiVisibility =  (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_register)
        cvRegister.setBackgroundResource(R.drawable.bg_transperant_card)
        // The stored int is used directly as a drawable resource id, the value ThemesActitvity
        // saved and SplashScreenActivity refreshes.
        rl_main.setBackgroundResource(
            AppPrefs.getIntPref("theme", this)
        )
        tvLogin.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Read once per onCreate and reused for every register attempt on this screen.
        deviceId = Settings.System.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID",""+deviceId)
        deviceNameDet =  getDeviceName()
        Log.e("DEVICE Name",""+deviceNameDet)

        cvRegisterBtn.setOnClickListener {
            // The checks run in order, so only the first bad field gets focus and an error. The
            // call starts only when all three pass.
            if (etRegName.text.isNullOrEmpty()) {
                etRegName.requestFocus()
                etRegName.setError("Enter Name")
            }
            else if (!AppCommonMethods.checkForEmail(etRegEmail)) {
                etRegEmail.requestFocus()
                etRegEmail.setError("Please Enter Valid Email")
            }
            else if (!AppCommonMethods.checkForMobile(etMobileNo)) {
                etMobileNo.requestFocus()
                etMobileNo.setError("Please Enter Valid Mobile")
            }
            else{
                val name = etRegName.text.toString()
                val mobile = etMobileNo.text.toString()
                val email = etRegEmail.text.toString()

                registerApi(name,mobile,email, deviceId, deviceNameDet)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun registerApi(
        name: String, mobile: String, email: String,
        deviceId: String, deviceName: String
    ) {
        // The progress bar is shown before the network check; the offline branch hides it again
        // and toasts.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, REGISTER_USER, this)
                .registerApi(name, mobile, email, deviceId, deviceName)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The result must be a JSON object with "status" and "result" strings. The match uses
     * contains, so a status of "true" opens LoginActivity and "false" keeps the user here. Both
     * cases toast the "result" text.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag.equals(REGISTER_USER)) {
            Log.e(REGISTER_USER, result)
            val res = JSONObject(result)
            val status = res.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                toast(this, res.getString("result"))

                // LoginActivity is started and this screen finished, so back does not return to
                // the filled-in form.
                startActivity(
                    Intent(
                        this,
                        LoginActivity::class.java
                    )
                )
                finish()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(this, res.getString("result"))
            }
        }
    }

    /**
     * If the model already begins with the maker (case-sensitive), the maker is not repeated. For
     * maker "Maker" and model "Maker X1" this gives "Maker X1". For model "X1" it gives "Maker
     * X1".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            manufacturer + " " + model
        }
    }
}
