/*
 * Lets the signed-in user change their password. onCreate loads the stored UserModel and wires the
 * confirm button, which validates the three fields before changePassword starts a request through
 * AppApiCalls. The reply arrives in onAPICallCompleteListner, which matches it by the
 * CHANGEPASSWORD_API tag. On success it stores the returned user record and opens MainActivity.
 * userModel must be loaded in onCreate before any click can read it.
 */
package com.obrirel.fastpay.activities_auth

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.activity_main.MainActivity
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.network_calls.AppApiCalls.OnAPICallCompleteListener
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast
import kotlinx.android.synthetic.main.activity_change_password.*
import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity(), OnAPICallCompleteListener {
    /**
     * Request tag handed to AppApiCalls and compared with flag in the callback, so only replies to
     * this request are handled here.
     */
    private val CHANGEPASSWORD_API = "CHANGEPASSWORD_API"
    /**
     * Read from the "userModel" preference in onCreate, then replaced by the server's record after
     * a successful change and written back there.
     */
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up the status bar takes colorAccent; on 21–22 only the light-status flag
        // and bar drawing are set; below 21 nothing changes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // will change the status bar color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorAccent,theme)

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        this.setContentView(R.layout.activity_change_password)
        // The drawable id comes from the "theme" int preference, so the layout must already be
        // inflated for rl_main to exist.
        rl_main.setBackgroundResource(AppPrefs.getIntPref( "theme",this))
        val toolbar: Toolbar = findViewById(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        userModel = Gson().fromJson(
                AppPrefs.getStringPref("userModel",this),
                UserModel::class.java)
        btnConfirm.setOnClickListener {
            // The checks stop at the first failure, in this order: empty current, empty new, empty
            // confirm, then mismatch. For example, new "b" with confirm "c" reaches the mismatch
            // toast and sends no request.
            if(etCurrentPassword.text.toString().length==0){
                etCurrentPassword.requestFocus()
                etCurrentPassword.setError("Invalid Password")
            }else if(etNewPassword.text.toString().length==0){
                etNewPassword.requestFocus()
                etNewPassword.setError("Invalid Password")
            }else if(etConfirmPassword.text.toString().length==0){
                etConfirmPassword.requestFocus()
                etConfirmPassword.setError("Invalid Password")
            }else if(etNewPassword.text.toString()!=etConfirmPassword.text.toString()){
                toast("New Password doesn't match")
            }else{
                // The stored pin and password from userModel are sent alongside the typed values.
                changePassword(userModel.cus_id.toString(),etCurrentPassword.text.toString(),etNewPassword.text.toString(),AppPrefs.getStringPref("deviceId",this).toString(),AppPrefs.getStringPref("deviceName",this).toString(),userModel.cus_pin,userModel.cus_pass,userModel.cus_mobile,userModel.cus_type)
            }
        }
    }

    private fun changePassword(cus_id: String, current_pass: String, new_pass: String,deviceId:String,deviceName:String,pin:String,pass:String,cus_mobile:String,cus_type:String) {
        // Shown before the network check so it covers the request; the offline branch hides it
        // again at once.
        progress_bar.visibility=View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CHANGEPASSWORD_API,this)
                    .changePassword(cus_id, current_pass,new_pass,deviceId,deviceName,pin,pass,cus_mobile,cus_type)
        } else {
            progress_bar.visibility=View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * A malformed body or a missing "status" or "result" key throws out of this callback uncaught.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag.equals(CHANGEPASSWORD_API)) {
            val jsonObj = JSONObject(result)
            val status: String = jsonObj.getString("status")
            Log.e("status", status)
            // This is a substring test, with "true" checked before "false"; a status containing
            // neither does nothing.
            if (status.contains("true")) {
                progress_bar.visibility=View.GONE
                val resultArray = jsonObj.getJSONArray("result")
                // Each element overwrites userModel, so the last record wins; an empty array
                // writes back the model loaded in onCreate unchanged.
                for (i in 0 until resultArray.length()) {
                    val user = resultArray.getJSONObject(i)
                    Log.e("id", user.getString("cus_id"))
                    userModel =  Gson().fromJson(user.toString(),UserModel::class.java)
                }
                val gson = Gson()
                val json = gson.toJson(userModel)
                AppPrefs.putStringPref("userModel",json,this)
                Toast.makeText(this, "Password Changed Successfully", Toast.LENGTH_SHORT).show()
                etCurrentPassword.setText("")
                etNewPassword.setText("")
                etConfirmPassword.setText("")
                startActivity(Intent(this,MainActivity::class.java))
                finish()
            } else if (status.contains("false")) {
                progress_bar.visibility=View.GONE
                Toast.makeText(this, "Invalid Password", Toast.LENGTH_SHORT).show()
                // On failure only the form is cleared; userModel and the stored preference keep
                // their old values.
                etCurrentPassword.setText("")
                etNewPassword.setText("")
                etConfirmPassword.setText("")
            }
        }
    }
}
