/*
 * Runs the main signed-in screen. It reads the saved user record from preferences, shows the
 * customer's name in the header and drawer, and swaps home, profile and history fragments into one
 * container from the bottom navigation. The toolbar popup, day book button, wallet card and drawer
 * rows open other screens or ask to log out. Logout goes through a confirm dialog, then userLogout
 * sends a request tagged USER_LOGOUT. onAPICallCompleteListner matches that tag, clears the stored
 * login values and opens the login screen when the reply's status holds "true".
 */
package com.obrirel.fastpay.activity_main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.activities_auth.LoginActivity
import com.obrirel.fastpay.activities_navigation.SupportActivity
import com.obrirel.fastpay.activities_reports.DayBookActivity
import com.obrirel.fastpay.activity_upi.UpiPaymentActivity
import com.obrirel.fastpay.fragments_bottom.HistoryFragment
import com.obrirel.fastpay.fragments_bottom.HomeFragment
import com.obrirel.fastpay.fragments_bottom.ProfileFragment
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs
import com.obrirel.fastpay.utils.toast

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONObject

/**
 * The same object is passed as the listener to each popup and to AppApiCalls, so menu clicks and
 * API replies both come back here.
 */
class MainActivity : AppCompatActivity() , PopupMenu.OnMenuItemClickListener,
    AppApiCalls.OnAPICallCompleteListener {
    /**
     * Parsed from the "userModel" preference in onCreate before any view reads it; being lateinit,
     * any read before that throws.
     */
    lateinit var userModel: UserModel

    /**
     * Tag given to AppApiCalls with the logout request and compared in onAPICallCompleteListner to
     * tell which call replied.
     */
    private val USER_LOGOUT: String = "USER_LOGOUT"

    /**
     * Filled in onCreate and sent with both the logout and wallet balance requests.
     */
    var deviceId: String = ""
    var deviceNameDet: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The preference holds the user record as JSON text, which Gson turns into a UserModel.
        val prefs: String? = AppPrefs.getStringPref("userModel", this)
        userModel = Gson().fromJson(prefs, UserModel::class.java)

        // No space follows the comma, so the header reads "Hello," joined directly to cus_name.
        tvHeadName.text = "Hello," + userModel.cus_name



        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "" + deviceId)

        // Built by getDeviceName and sent as the device detail with logout and refresh calls.
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)

        // Each tap builds a fresh popup anchored to the same icon; its item clicks return to
        // onMenuItemClick through this activity.
        custToolbar.findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            val popup = PopupMenu(this@MainActivity, findViewById<ImageView>(R.id.ivMore))
            popup.setOnMenuItemClickListener(this)
            popup.inflate(R.menu.menu_main)
            popup.show()
        }

        custToolbar.findViewById<Button>(R.id.btnViewDayBook).setOnClickListener {
            val intent = Intent(this@MainActivity, DayBookActivity::class.java)
            startActivity(intent)
        }

        cvAddMoneyToWallet.setOnClickListener {
            val intent = Intent(this@MainActivity, UpiPaymentActivity::class.java)
            startActivity(intent)
        }
        // Sets up the drawer toggle and item listener before the hamburger button can open the
        // drawer.
        initView()

        ivHamburgerBtn.setOnClickListener {
            openDrawer()
        }

        // Home is shown first; the bottom navigation listener below replaces it later.
        openFragment(HomeFragment(applicationContext))

        // The listener returns openFragment's result: true for the three known ids, which marks
        // the item selected. Any other id leaves fragment null, returns false and keeps the
        // current screen.
        bottom_navigation.setOnNavigationItemSelectedListener {

            var fragment: Fragment? = null

            when (it.itemId) {
                R.id.navigation_home -> {
                    fragment = HomeFragment(applicationContext)
                }

                R.id.navigation_profile -> {
                    fragment = ProfileFragment()
                }

                R.id.navigation_history -> {
                    fragment = HistoryFragment()
                }
            }

            openFragment(fragment)
        }



        // These texts come from the record read in onCreate; onResume reloads userModel but does
        // not set them again.
        navigation_view.findViewById<TextView>(R.id.tvCustName).setText(userModel.cus_name)
        navigation_view.findViewById<TextView>(R.id.tvCustMobile)
            .setText(userModel.cus_mobile)

        navigation_view.findViewById<RelativeLayout>(R.id.rl_support).setOnClickListener {
            val intent = Intent(this@MainActivity, SupportActivity::class.java)
            startActivity(intent)
        }

        // Logout does not start here; showLogout asks for confirmation first.
        navigation_view.findViewById<RelativeLayout>(R.id.rl_logOut).setOnClickListener {
            showLogout()
        }


    }

    /**
     * replace keeps only one fragment in fragment_container, and no back stack entry is added.
     * Returns true when a fragment was committed and false for null.
     */
    private fun openFragment(fragment: Fragment?): Boolean {
        return if (fragment != null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
                .commit()
            true
        } else {
            false
        }
    }

    fun openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START)
    }

    /**
     * Reloads the saved record when coming back from a stopped state. onResume below does the same
     * on every return to the foreground, including right after onCreate.
     */
    override fun onRestart() {
        super.onRestart()

        val prefs: String? = AppPrefs.getStringPref("userModel", this)
        userModel = Gson().fromJson(prefs, UserModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        val prefs: String? = AppPrefs.getStringPref("userModel", this)
        userModel = Gson().fromJson(prefs, UserModel::class.java)
    }


    private fun initView() {
        setUpDrawerLayout()
        // Choosing a drawer item only checks it and closes the drawer; the support and logout rows
        // have their own click listeners set in onCreate.
        navigation_view.setNavigationItemSelectedListener {
            it.isChecked = true
            mDrawerLayout.closeDrawers()
            true
        }
    } //end of init method

    private fun setUpDrawerLayout() {
        // With no toolbar given, the toggle only tracks drawer state; the drawer is opened through
        // ivHamburgerBtn.
        val mToggle =
            ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.drawerOpen, R.string.drawerClose)
        mDrawerLayout.addDrawerListener(mToggle)
        mToggle.syncState()
    }


    private fun userLogout(
        cusid:String,
        txt_deviceid: String,
        txt_devicedetail: String,
        pin: String,
        pass: String,
        mobile: String,
        cus_type: String
    ) {

        // The spinner is hidden again either in the offline branch below or in
        // onAPICallCompleteListner for both status outcomes.
        progress_bar.visibility = View.VISIBLE
        if(AppCommonMethods(this).isNetworkAvailable) {
            // The reply comes back to onAPICallCompleteListner with flag USER_LOGOUT.
            AppApiCalls(this, USER_LOGOUT, this)
                .userLogout(
                    cusid,
                    txt_deviceid,
                    txt_devicedetail,
                    pin,
                    pass,
                    mobile,
                    cus_type
                )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }



    private fun showLogout() {
        val builder = AlertDialog.Builder(this)
        //set title for alert dialog
        builder.setTitle("Attention!")
        //set message for alert dialog
        builder.setMessage("Do you want to Log Out?")
        builder.setCancelable(true)

        //performing positive action
        builder.setPositiveButton("OK") { dialogInterface, _ ->

            userLogout(
                userModel.cus_id!!,
                deviceId, deviceNameDet.toString(),
                userModel.cus_pin!!,
                userModel.cus_pass!!,
                userModel.cus_mobile,
                userModel.cus_type!!
            )

            // The dialog closes right after the request is sent; the result is handled later in
            // onAPICallCompleteListner.
            dialogInterface.cancel()
        }

        //performing cancel action
        builder.setNegativeButton("CANCEL") { dialogInterface, _ -> dialogInterface.cancel() }

        //create alert dialog
        val alertDialog = builder.create()
        alertDialog.show()
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, finishAffinity closes this activity and those below it
        // in the task, so back leaves the app instead of showing earlier screens.
        finishAffinity()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val id: Int? = item?.itemId
        // Refresh is the only item handled here; any other id falls through to the default options
        // handler.
        if (id == R.id.action_refresh) {
            // Only the home screen shows the wallet balance
            (supportFragmentManager.findFragmentById(R.id.fragment_container) as? HomeFragment)
                ?.getWalletBalance(
                    userModel.cus_id,
                    deviceId,
                    deviceNameDet.toString(),
                    userModel.cus_pin!!,
                    userModel.cus_pass!!,
                    userModel.cus_mobile,
                    userModel.cus_type!!
                )
            // The click counts as consumed even when the current fragment is not HomeFragment and
            // nothing is refreshed.
            return true
        }

        return super.onOptionsItemSelected(item!!)
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String, result: String) {

        // Replies carrying any other flag are ignored.
        if (flag == USER_LOGOUT) {
            Log.e(USER_LOGOUT, result)

            val jsonObject = JSONObject(result)
            // getString throws JSONException when the reply is not a JSON object with a "status"
            // key.
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // A substring test, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                // Empties the stored user record and ids and sets isLogin to false, so no
                // signed-in values remain in preferences.
                AppPrefs.putStringPref("userModel", "", this)
                AppPrefs.putStringPref("cus_id", "", this)
                AppPrefs.putStringPref("user_type", "", this)
                AppPrefs.putStringPref("user_id", "", this)
                AppPrefs.putBooleanPref("isLogin", false, this)
                AppPrefs.putBooleanPref("fromOperators", false, this)

                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)

                // Removes this screen so it does not remain under the login screen.
                finish()

            } else {
                progress_bar.visibility = View.INVISIBLE
                // On failure the user stays signed in here and sees the server's message.
                toast(jsonObject.getString("message"))
            }
        }
    }

    /**
     * Avoids repeating the brand. With MANUFACTURER "Maker" and MODEL "Maker One", the result is
     * "Maker One". With MODEL "One", the two are joined with a space to give the same "Maker One".
     * The prefix test is case-sensitive.
     */
    fun getDeviceName(): String? {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else manufacturer + " " + model
    }


}
