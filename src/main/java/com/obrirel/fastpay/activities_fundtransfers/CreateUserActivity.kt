/*
 * Collects a name, email, mobile and password, checks them one at a time, and sends them to the
 * server with the logged-in user's id, credentials and device details. The logged-in user is read
 * in onCreate from the JSON stored under "userModel". Its cus_type picks both the screen title and
 * the request: createDistributor for "master" and createUser for any other value. The reply comes
 * back to onAPICallCompleteListner under the CREATE_USER flag, which hides the progress bar and
 * shows the server's message in a dialog that only OK can close.
 */
package com.obrirel.fastpay.activities_fundtransfers

import android.os.Bundle
import android.util.Log
import android.view.View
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

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs

import org.json.JSONObject

/**
 * Adds a user under the logged-in one: a master adds a distributor, a distributor a retailer.
 * The server makes the PIN and texts password and PIN to the new mobile.
 */
class CreateUserActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Flag handed to AppApiCalls and compared in onAPICallCompleteListner, so a reply is handled
     * only when it carries this value.
     */
    private val CREATE_USER = "CREATE_USER"
    /**
     * Set in onCreate from the stored JSON. createUser reads it, so it must be parsed before the
     * button can send anything.
     */
    lateinit var userModel: UserModel
    lateinit var etNewName: EditText
    lateinit var etNewEmail: EditText
    lateinit var etNewMobile: EditText
    lateinit var etNewPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_user)
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", this))
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        // Parsed once per screen, so a change to the stored user after this point is not seen
        // here.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        findViewById<TextView>(R.id.tvCreateTitle).text =
            if (userModel.cus_type == "master") "Add Distributor" else "Add Retailer"

        etNewName = findViewById(R.id.etNewName)
        etNewEmail = findViewById(R.id.etNewEmail)
        etNewMobile = findViewById(R.id.etNewMobile)
        etNewPassword = findViewById(R.id.etNewPassword)

        // Checks stop at the first failing field, which gets focus and the error. For example, an
        // empty name with a bad email flags only the name. Email and mobile follow
        // AppCommonMethods' rules, while name and password need only be non-empty.
        findViewById<Button>(R.id.btnCreateUser).setOnClickListener {
            if (etNewName.text.isNullOrEmpty()) {
                etNewName.requestFocus()
                etNewName.setError("Enter Name")
            } else if (!AppCommonMethods.checkForEmail(etNewEmail)) {
                etNewEmail.requestFocus()
                etNewEmail.setError("Please Enter Valid Email")
            } else if (!AppCommonMethods.checkForMobile(etNewMobile)) {
                etNewMobile.requestFocus()
                etNewMobile.setError("Please Enter Valid Mobile")
            } else if (etNewPassword.text.isNullOrEmpty()) {
                etNewPassword.requestFocus()
                etNewPassword.setError("Enter Password")
            } else {
                // The argument order puts mobile first, before name, password and email.
                createUser(etNewMobile.text.toString(), etNewName.text.toString(),
                    etNewPassword.text.toString(), etNewEmail.text.toString())
            }
        }
    }

    private fun createUser(mobile: String, name: String, password: String, email: String) {
        // The bar shows before the network check. Without a network the else hides it again;
        // otherwise it stays until the reply.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val deviceId = AppPrefs.getStringPref("deviceId", this).toString()
            val deviceName = AppPrefs.getStringPref("deviceName", this).toString()
            val api = AppApiCalls(this, CREATE_USER, this)
            if (userModel.cus_type == "master") {
                api.createDistributor(mobile, userModel.cus_id, name, password, email, deviceId, deviceName,
                    userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
            } else {
                api.createUser(mobile, userModel.cus_id, name, password, email, deviceId, deviceName,
                    userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
            }
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replies with another flag are ignored. The reply must be a JSON object with "status" and
     * "message", or org.json throws. Success is a substring test, so a status of "true" passes and
     * "false" does not.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag == CREATE_USER) {
            Log.e(CREATE_USER, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            showStatusDialog(jsonObject.getString("message"), status.contains("true"))
        }
    }

    /**
     * Not cancelable, so back or a touch outside cannot close it; only OK decides whether the
     * screen finishes.
     */
    private fun showStatusDialog(message: String, success: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { di, _ ->
            di.cancel()
            // After a success the form is cleared and the screen closes; after a failure it stays.
            if (success) {
                etNewName.setText("")
                etNewEmail.setText("")
                etNewMobile.setText("")
                etNewPassword.setText("")
                finish()
            }
        }
        builder.create().show()
    }
}
