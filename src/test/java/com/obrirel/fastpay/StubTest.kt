package com.obrirel.fastpay

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obrirel.fastpay.activities_auth.LoginActivity
import com.obrirel.fastpay.activity_main.MainActivity
import com.obrirel.fastpay.utils.AppPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payments.PaymentsApiStub
import java.net.HttpURLConnection
import java.net.URL

/** Starts the payments API stand-in on a free port for each test and points the app at it. */
abstract class StubTest {
    lateinit var stub: PaymentsApiStub

    @Before
    fun startStub() {
        stub = PaymentsApiStub.start(0)
        System.setProperty("fastpay.base.url", "http://127.0.0.1:${stub.port()}/")
        val app = RuntimeEnvironment.getApplication()
        AppPrefs.putIntegerPref("theme", R.drawable.bg3, app)
        // A device answers Settings.System's android_id from Settings.Secure; Robolectric's settings don't
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robo-device-1")
    }

    @After
    fun stopStub() {
        System.clearProperty("fastpay.base.url")
        stub.stop()
    }

    /** Credits a wallet at the stand-in as a UPI payment would (app/add_wallet_balance). */
    fun credit(mobile: String, amount: String) {
        val u = stub.user(mobile)
        val form = "cus_id=${u["cus_id"]}&amount=$amount&bank=UPI&transaction_id=T${System.nanoTime()}&transaction_ref=R1" +
            "&pin=${u["cus_pin"]}&pass=${u["cus_pass"]}&cus_mobile=$mobile&cus_type=${u["cus_type"]}&"
        val c = URL("${stub.url()}appapi/index.php/app/add_wallet_balance").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        assertTrue(c.inputStream.bufferedReader().readText().contains("\"status\":\"true\""))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until Volley's answer has made [done] true. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            idle()
            Thread.sleep(10)
        }
        idle()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Starts the activity that [from] started last, as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        assertEquals(cls.name, next.component!!.className)
        return start(cls, next)
    }

    fun type(view: View, text: String) = (view as EditText).setText(text)
    fun text(view: View) = (view as TextView).text.toString()

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Waits for an AlertDialog that is showing and returns it. */
    fun waitForAlert(what: String): AlertDialog {
        waitUntil(what) { (latestDialog() as? AlertDialog)?.isShowing == true }
        return latestDialog() as AlertDialog
    }

    fun alertMessage(dialog: AlertDialog): String =
        dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Logs in through LoginActivity, as a user does, and returns the MainActivity it opens. */
    fun login(mobile: String, password: String): MainActivity {
        val login = start(LoginActivity::class.java)
        type(login.findViewById(R.id.etMobileNo), mobile)
        type(login.findViewById(R.id.etPassword), password)
        login.findViewById<View>(R.id.cvLoginBtn).performClick()
        waitUntil("login") { login.isFinishing }
        return follow(login, MainActivity::class.java)
    }
}
