/*
 * Robolectric tests of the account flows against the stub held by StubTest: login and its
 * refusals, forgotten password, registration, Main's tabs, logout, and the password, PIN and theme
 * actions reached from Profile. Each test drives real activities and dialogs by typing and
 * clicking. It then waits for asynchronous replies through waitForToast, waitUntil or
 * waitForAlert, and checks both the screen and the stub's stored user or recorded SMS. Most tests
 * start from the seeded retailer, with password ret123 and PIN 3333.
 */
package com.obrirel.fastpay

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.obrirel.fastpay.activities_auth.ChangePasswordActivity
import com.obrirel.fastpay.activities_auth.ChangePinActivity
import com.obrirel.fastpay.activities_auth.LoginActivity
import com.obrirel.fastpay.activities_auth.RegisterActivity
import com.obrirel.fastpay.activities_auth.ThemesActitvity
import com.obrirel.fastpay.activity_main.MainActivity
import com.obrirel.fastpay.fragments_bottom.HistoryFragment
import com.obrirel.fastpay.fragments_bottom.HomeFragment
import com.obrirel.fastpay.fragments_bottom.ProfileFragment
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : StubTest() {

    private val retailer = "9000000003"

    /**
     * The toast text must match exactly. Use this for any toast that depends on a reply, rather
     * than reading ShadowToast once.
     */
    private fun waitForToast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Types mobile and password on a new login screen and presses Login. */
    private fun tryLogin(mobile: String, password: String): LoginActivity {
        // Nothing waits after the click, so callers idle or wait for the outcome themselves. The
        // returned activity lets them check whether it finished.
        val login = start(LoginActivity::class.java)
        type(login.findViewById(R.id.etMobileNo), mobile)
        type(login.findViewById(R.id.etPassword), password)
        login.findViewById<View>(R.id.cvLoginBtn).performClick()
        return login
    }

    private fun profileOf(main: MainActivity): ProfileFragment {
        // The cast below only works once the tab switch has been applied, hence the idle call
        // before it.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_profile
        idle()
        return main.supportFragmentManager.findFragmentById(R.id.fragment_container) as ProfileFragment
    }

    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()

    /**
     * last() throws NoSuchElementException when the stub holds no SMS for that mobile, which fails
     * the test.
     */
    private fun lastSms(mobile: String) = stub.sms(mobile).last()

    @Test
    fun loginStoresTheSeededUserAndOpensMain() {
        val main = login(retailer, "ret123")
        // Login is expected to keep the user as JSON under userModel. Gson turns it back so its id
        // can be compared with the stub's record.
        val stored = Gson().fromJson(AppPrefs.getStringPref("userModel", main), UserModel::class.java)
        assertEquals(stub.user(retailer)["cus_id"], stored.cus_id)
        assertEquals("Ravi Kumar", stored.cus_name)
        assertTrue(AppPrefs.getBooleanPref("isLogin", main))
        // No log line may contain the password that was typed.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("ret123") })
    }

    @Test
    fun loginRefusesInvalidMobileOnTheFieldAndShowsTheServersMessageForAWrongPassword() {
        // A five-digit mobile is refused on the field itself. No progress bar and no toast may
        // appear, which shows no request went out.
        val login = tryLogin("90000", "ret123")
        idle()
        assertEquals("Invalid Mobile", login.findViewById<TextView>(R.id.etMobileNo).error.toString())
        assertNotEquals(View.VISIBLE, login.findViewById<View>(R.id.progress_bar).visibility)
        assertNull(ShadowToast.getTextOfLatestToast())

        // With a valid mobile and a wrong password the request is sent. The server's refusal comes
        // back as a toast, and the login screen stays open.
        val wrong = tryLogin(retailer, "wrong")
        waitForToast("Invalid Mobile or Password")
        assertFalse(wrong.isFinishing)
    }

    /** Login's Forgot Password dialog, filled with the retailer's mobile and [pin] and sent; gives the dialog. */
    private fun forgotPassword(pin: String): Dialog {
        start(LoginActivity::class.java).findViewById<View>(R.id.tvForgotPassword).performClick()
        // The !! fails the test if tapping Forgot Password opened no dialog.
        val dialog = latestDialog()!!
        type(dialog.findViewById(R.id.etForgotPassMobile), retailer)
        type(dialog.findViewById(R.id.etForgotPassPin), pin)
        dialog.findViewById<View>(R.id.btnForgotOk).performClick()
        return dialog
    }

    @Test
    fun forgotPasswordTextsANewPasswordThatLogsIn() {
        val dialog = forgotPassword("3333")
        waitForToast("Password Changed Succesfully")
        assertFalse(dialog.isShowing)
        // The new password is whatever follows "password is " in the SMS. A message ending
        // "password is abc123" gives abc123, which must differ from ret123 and must log in.
        val password = lastSms(retailer).substringAfter("password is ").trim()
        assertNotEquals("ret123", password)
        login(retailer, password)
    }

    @Test
    fun forgotPasswordWithAWrongPinChangesNothing() {
        // 9999 is not the retailer's PIN 3333. The dialog must stay open, no SMS may be sent, and
        // the stored password must stay ret123.
        val dialog = forgotPassword("9999")
        waitForToast("Invalid User")
        assertTrue(dialog.isShowing)
        assertTrue(stub.sms(retailer).isEmpty())
        assertEquals("ret123", stub.user(retailer)["cus_pass"])
    }

    @Test
    fun registerARetailerTextsPasswordAndPinAndReturnsToLogin() {
        val login = start(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvRegitser).performClick()
        val register = follow(login, RegisterActivity::class.java)
        type(register.findViewById(R.id.etRegName), "Neha Verma")
        type(register.findViewById(R.id.etRegEmail), "neha@shop.example")
        type(register.findViewById(R.id.etMobileNo), "9000000042")
        register.findViewById<View>(R.id.cvRegisterBtn).performClick()
        // Register finishing marks the server's reply, so the SMS is read only after this wait.
        waitUntil("register") { register.isFinishing }
        follow(register, LoginActivity::class.java)
        val text = lastSms("9000000042")
        // Both secrets come from one SMS. The password runs from "password is " up to the next
        // space, and the PIN runs from "PIN is " to the end, so the message must name the password
        // first.
        val password = text.substringAfter("password is ").substringBefore(" ")
        val pin = text.substringAfter("PIN is ").trim()
        // The texted PIN must equal the stub's stored PIN, and the texted password must log in,
        // which proves both reached the SMS unchanged.
        assertEquals(pin, stub.user("9000000042")!!["cus_pin"])
        val main = login("9000000042", password)
        assertEquals("Hello,Neha Verma", text(main.findViewById(R.id.tvHeadName)))
    }

    @Test
    fun registerRefusesATakenMobile() {
        val register = start(RegisterActivity::class.java)
        type(register.findViewById(R.id.etRegName), "Someone")
        type(register.findViewById(R.id.etRegEmail), "someone@shop.example")
        // This mobile belongs to a seeded user, so registration is refused. The screen stays open,
        // and no SMS may reach the existing owner.
        type(register.findViewById(R.id.etMobileNo), "9000000002")
        register.findViewById<View>(R.id.cvRegisterBtn).performClick()
        waitForToast("Mobile Number Already Registered")
        assertFalse(register.isFinishing)
        assertTrue(stub.sms("9000000002").isEmpty())
    }

    @Test
    fun mainShowsTheUserAndNavigatesBetweenHomeProfileAndHistory() {
        val main = login(retailer, "ret123")
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // A local function, so each call reads whichever fragment the container holds after the
        // latest switch.
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Home's progress bar is captured now, because once Profile replaces Home it can no longer
        // be reached through the container.
        val homeProgress = (shown() as HomeFragment).requireView().findViewById<View>(R.id.progress_bar)
        nav.selectedItemId = R.id.navigation_profile
        idle()
        assertTrue(shown() is ProfileFragment)
        // Home's banners may answer after Home is gone
        waitUntil("banners") { homeProgress.visibility == View.GONE }
        nav.selectedItemId = R.id.navigation_history
        idle()
        assertTrue(shown() is HistoryFragment)
        nav.selectedItemId = R.id.navigation_home
        idle()
        assertTrue(shown() is HomeFragment)
        // Header and drawer are filled from the stored user. The header joins "Hello," and the
        // name with no space between them.
        assertEquals("Hello,Ravi Kumar", text(main.findViewById(R.id.tvHeadName)))
        assertEquals("Ravi Kumar", text(main.findViewById(R.id.tvCustName)))
        assertEquals(retailer, text(main.findViewById(R.id.tvCustMobile)))
        // Turning the device re-creates Main, and with it Home from its saved state
        val turned = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        val home = turned.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeFragment
        // The recreated Home must load its banners again. The wait ends only when its own progress
        // bar becomes GONE.
        waitUntil("banners again") { home.requireView().findViewById<View>(R.id.progress_bar).visibility == View.GONE }
    }

    @Test
    fun logoutClearsTheStoredLoginAndShowsLogin() {
        val main = login(retailer, "ret123")
        // The logout row lives in the navigation drawer. It is found inside navigation_view and
        // clicked without opening the drawer.
        click(main.findViewById(R.id.navigation_view), R.id.rl_logOut)
        val alert = waitForAlert("logout question")
        assertEquals("Do you want to Log Out?", alertMessage(alert))
        // Confirming must finish Main, clear isLogin and open Login.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("logout") { main.isFinishing }
        assertFalse(AppPrefs.getBooleanPref("isLogin", main))
        follow(main, LoginActivity::class.java)
    }

    /** Logs the retailer in and opens a screen from a Profile row. */
    private fun <T : Activity> fromProfile(row: Int, cls: Class<T>): T {
        val main = login(retailer, "ret123")
        // profileOf switches Main to the Profile tab first, and the row is then clicked inside
        // that fragment's own view.
        click(profileOf(main).requireView(), row)
        return follow(main, cls)
    }

    private fun changePin(change: ChangePinActivity, current: String) {
        // New PIN and confirmation are both 4321, so only the current PIN decides the outcome.
        type(change.findViewById(R.id.etCurrentPin), current)
        type(change.findViewById(R.id.etNewPin), "4321")
        type(change.findViewById(R.id.etConfirmPin), "4321")
        change.findViewById<View>(R.id.btnConfirm).performClick()
    }

    @Test
    fun changePasswordFromProfile() {
        val change = fromProfile(R.id.rl_changePassword, ChangePasswordActivity::class.java)
        type(change.findViewById(R.id.etCurrentPassword), "ret123")
        type(change.findViewById(R.id.etNewPassword), "fresh456")
        type(change.findViewById(R.id.etConfirmPassword), "fresh456")
        change.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil("password change") { change.isFinishing }
        follow(change, MainActivity::class.java)

        // The old password must now be refused by the server, leaving Login open.
        val old = tryLogin(retailer, "ret123")
        waitForToast("Invalid Mobile or Password")
        assertFalse(old.isFinishing)
        login(retailer, "fresh456")
    }

    @Test
    fun changePasswordRefusesAMismatchAndAWrongCurrentPassword() {
        val change = fromProfile(R.id.rl_changePassword, ChangePasswordActivity::class.java)
        type(change.findViewById(R.id.etCurrentPassword), "ret123")
        type(change.findViewById(R.id.etNewPassword), "fresh456")
        type(change.findViewById(R.id.etConfirmPassword), "fresh457")
        change.findViewById<View>(R.id.btnConfirm).performClick()
        // The mismatch is caught before any request. The toast is read at once without waiting,
        // and the progress bar never shows.
        assertEquals("New Password doesn't match", ShadowToast.getTextOfLatestToast())
        assertNotEquals(View.VISIBLE, change.findViewById<View>(R.id.progress_bar).visibility)

        // New password still holds fresh456 from above, so only current and confirmation are
        // retyped. The pair now matches, and the request goes out with a wrong current password.
        type(change.findViewById(R.id.etCurrentPassword), "wrong")
        type(change.findViewById(R.id.etConfirmPassword), "fresh456")
        change.findViewById<View>(R.id.btnConfirm).performClick()
        waitForToast("Invalid Password")
        assertFalse(change.isFinishing)
        // After both refusals, the stub's stored password must still be ret123.
        assertEquals("ret123", stub.user(retailer)!!["cus_pass"])
    }

    @Test
    fun changePinRefusesAWrongCurrentPin() {
        val change = fromProfile(R.id.rl_changePin, ChangePinActivity::class.java)
        // 1234 is not the seeded PIN 3333, so the server refuses and the stored PIN stays 3333.
        changePin(change, "1234")
        waitForToast("Invalid Mobile or Pin")
        assertFalse(change.isFinishing)
        assertEquals("3333", stub.user(retailer)!!["cus_pin"])
    }

    @Test
    fun changePinFromProfile() {
        val change = fromProfile(R.id.rl_changePin, ChangePinActivity::class.java)
        changePin(change, "3333")
        waitUntil("pin change") { change.isFinishing }
        follow(change, MainActivity::class.java)
        assertEquals("4321", stub.user(retailer)!!["cus_pin"])
    }

    /** Profile's Forgot PIN: waits for the OTP dialog and returns it with the OTP texted. */
    private fun askForgotPin(): Pair<Dialog, String> {
        val main = login(retailer, "ret123")
        click(profileOf(main).requireView(), R.id.rl_forgot_pin)
        // The OTP dialog appears only after the server replies. The wait therefore needs the
        // latest dialog to both hold etOtp and be showing, and the OTP is then cut from the SMS
        // after "PIN is ".
        waitUntil("OTP dialog") { latestDialog()?.findViewById<View>(R.id.etOtp) != null && latestDialog()!!.isShowing }
        return latestDialog()!! to lastSms(retailer).substringAfter("PIN is ").trim()
    }

    @Test
    fun forgotPinFromProfileWithTheTextedOtp() {
        val (dialog, otp) = askForgotPin()
        type(dialog.findViewById(R.id.etOtp), otp)
        dialog.findViewById<View>(R.id.tvConfirmOtp).performClick()
        val alert = waitForAlert("Success!")
        assertEquals("Your new PIN has been sent to your registered mobile number $retailer", alertMessage(alert))
        // The new PIN is generated, so it is read back from the stub. It must differ from 3333 and
        // be exactly the PIN in the last SMS.
        val pin = stub.user(retailer)!!["cus_pin"]
        assertNotEquals("3333", pin)
        assertEquals("Dear Ravi Kumar, your new FastPay PIN is $pin", lastSms(retailer))
    }

    @Test
    fun forgotPinRefusesAWrongOtpOnTheField() {
        val (dialog, otp) = askForgotPin()
        // Always gives an OTP different from the texted one: 0000, or 0001 when the texted OTP is
        // itself 0000.
        type(dialog.findViewById(R.id.etOtp), if (otp == "0000") "0001" else "0000")
        dialog.findViewById<View>(R.id.tvConfirmOtp).performClick()
        idle()
        // A wrong OTP is refused on the field after only an idle call, with no wait. The dialog
        // stays open and the stored PIN stays 3333.
        assertEquals("Please Enter Valid OTP", dialog.findViewById<TextView>(R.id.etOtp).error.toString())
        assertTrue(dialog.isShowing)
        assertEquals("3333", stub.user(retailer)!!["cus_pin"])
    }

    @Test
    fun profileShowsTheStoredUserAndOpensThemes() {
        val main = login(retailer, "ret123")
        val root = profileOf(main).requireView()
        val u = stub.user(retailer)!!
        // Each Profile line is a label joined to the stored field, for example "Customer Type : "
        // followed by retailer.
        assertEquals("Customer ID : " + u["cus_id"], text(root.findViewById(R.id.tvCusId)))
        assertEquals("Name : Ravi Kumar", text(root.findViewById(R.id.tvUserName)))
        assertEquals("Mobile : $retailer", text(root.findViewById(R.id.tvUserMobile)))
        assertEquals("Email : ravi.kumar@fastpay.example", text(root.findViewById(R.id.tvUserEmail)))
        assertEquals("Customer Type : retailer", text(root.findViewById(R.id.tvCusType)))
        click(root, R.id.rl_changeTheme)
        follow(main, ThemesActitvity::class.java)
    }
}
