/*
 * Exercises the home screen's wallet features against the payments stub: the balance and its
 * refresh, the banner slider, fund requests up the user hierarchy, and adding money by UPI. Each
 * test logs in through StubTest, follows the activity a tap started, and runs the main looper
 * until the network answer is handled. Effects on the server are then read back from the stub. A
 * UPI app's reply is faked by handing a result intent to the activity.
 */
package com.obrirel.fastpay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daimajia.slider.library.SliderLayout
import com.obrirel.fastpay.activities_fundtransfers.RequestFundsActivity
import com.obrirel.fastpay.activity_main.MainActivity
import com.obrirel.fastpay.activity_upi.PaymentSuccess
import com.obrirel.fastpay.activity_upi.UpiPaymentActivity
import com.obrirel.fastpay.fragments_bottom.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest : StubTest() {

    private fun home(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeFragment

    private fun homeBalance(main: MainActivity) = text(home(main).root.findViewById(R.id.tvHomeWalletBalance))

    @Test
    fun balanceShowsOnHomeAndRefreshReloadsIt() {
        val main = login("9000000003", "ret123")
        // The seeded retailer holds 1000, which shows only once the balance request returns.
        waitUntil("balance") { homeBalance(main) == "₹1000.00" }
        // The credit goes straight to the server, so the home figure stays at 1000 until the
        // refresh item reloads it: 1000 + 250 = 1250.
        credit("9000000003", "250")
        main.findViewById<View>(R.id.ivMore).performClick()
        main.onMenuItemClick(RoboMenuItem(R.id.action_refresh))
        waitUntil("refreshed balance") { homeBalance(main) == "₹1250.00" }
    }

    @Test
    fun bannersFillTheSlider() {
        val main = login("9000000003", "ret123")
        val slider = home(main).root.findViewById<SliderLayout>(R.id.slider)
        // The progress bar hides once the banner answer has been handled, so the slider is filled
        // by then.
        waitUntil("banners") { home(main).root.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        // Stopping the auto cycle keeps the slider from moving between setting a position and
        // reading it.
        slider.stopAutoCycle()
        // Each slide carries its banner's bid in its bundle, and the stub numbers its three
        // banners 1, 2 and 3 in order.
        val bids = (0 until 3).map { slider.setCurrentPosition(it, false); slider.currentSlider.bundle.getString("extra") }
        assertEquals(listOf("1", "2", "3"), bids)
    }

    private fun requestFunds(mobile: String, password: String): RequestFundsActivity {
        val main = login(mobile, password)
        home(main).root.findViewById<View>(R.id.rl_requestFunds).performClick()
        return follow(main, RequestFundsActivity::class.java)
    }

    @Test
    fun retailerRequestsFundsFromItsDistributor() {
        val screen = requestFunds("9000000003", "ret123")
        waitUntil("balance") { text(screen.findViewById(R.id.tvHomeWalletBalance)) == "₹1000.00" }
        assertEquals("Request Funds to - DISTRIBUTOR", text(screen.findViewById(R.id.tvRequestMoneyTo)))
        type(screen.findViewById(R.id.etRequestAmount), "700")
        screen.findViewById<View>(R.id.btnRequestMoney).performClick()
        // The reference is checked before the amount, and both errors are set on screen at once,
        // before any request.
        assertEquals("Invalid Reference Number", screen.findViewById<TextView>(R.id.etRefNumber).error)
        type(screen.findViewById(R.id.etRefNumber), "NEFT123")
        type(screen.findViewById(R.id.etRequestAmount), "")
        screen.findViewById<View>(R.id.btnRequestMoney).performClick()
        assertEquals("Invalid Amount", screen.findViewById<TextView>(R.id.etRequestAmount).error)
        type(screen.findViewById(R.id.etRequestAmount), "700")
        screen.findViewById<View>(R.id.btnRequestMoney).performClick()
        assertEquals("Fund Requested Successfully", alertMessage(waitForAlert("request status")))
        // The stub files the request with the retailer's parent distributor, with the amount at
        // two decimals and the reference as remarks.
        assertEquals(listOf(mapOf("from" to "9000000003", "amount" to "700.00", "mode" to "bank", "remarks" to "NEFT123")),
            stub.fundRequests("9000000002"))
    }

    @Test
    fun distributorRequestsFundsFromItsMaster() {
        val screen = requestFunds("9000000002", "dist123")
        assertEquals("Request Funds to - MASTER", text(screen.findViewById(R.id.tvRequestMoneyTo)))
        type(screen.findViewById(R.id.etRefNumber), "IMPS9")
        type(screen.findViewById(R.id.etRequestAmount), "1500")
        screen.findViewById<View>(R.id.btnRequestMoney).performClick()
        waitForAlert("request status")
        // The distributor's request goes to its parent, the master 9000000001.
        assertEquals("1500.00", stub.fundRequests("9000000001").single()["amount"])
    }

    private fun upiScreen(): Pair<MainActivity, UpiPaymentActivity> {
        val main = login("9000000003", "ret123")
        main.findViewById<View>(R.id.cvAddMoneyToWallet).performClick()
        val upi = follow(main, UpiPaymentActivity::class.java)
        // The 100 minimum arrives with the UPI details answer, so its text shows that the answer
        // has been handled.
        waitUntil("UPI details") { text(upi.findViewById(R.id.tvMinimumAmnt)).contains("100") }
        return main to upi
    }

    /**
     * A PackageInfo holding only the package name is enough for the screen to find the app
     * installed.
     */
    private fun installApp(activity: Activity, pkg: String) =
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /** Types [amount] and taps PhonePe. */
    private fun tapPhonePe(upi: UpiPaymentActivity, amount: String) {
        type(upi.findViewById(R.id.et_ammount), amount)
        upi.findViewById<View>(R.id.rl_phonepe).performClick()
    }

    @Test
    fun addMoneyByUpiCreditsTheWallet() {
        val (_, upi) = upiScreen()
        installApp(upi, "com.phonepe.app")
        tapPhonePe(upi, "500")
        val pay = shadowOf(upi).nextStartedActivity
        assertEquals("com.phonepe.app", pay.`package`)
        // The payee comes from the UPI details answer, and the amount is sent with two decimals.
        assertEquals("fastpay@upi", pay.data!!.getQueryParameter("pa"))
        assertEquals("500.00", pay.data!!.getQueryParameter("am"))
        // The reply is the response extra a UPI app returns: ampersand-separated fields, here with
        // Status=SUCCESS.
        shadowOf(upi).receiveResult(pay, Activity.RESULT_OK,
            Intent().putExtra("response", "txnId=TX77&responseCode=00&Status=SUCCESS&txnRef=RF77&ApprovalRefNo=AP77"))
        // On success the wallet is credited on the server first, so PaymentSuccess starts only
        // after that answer.
        waitUntil("payment result") { shadowOf(upi).peekNextStartedActivity() != null }
        val done = follow(upi, PaymentSuccess::class.java)
        assertEquals("Transaction Successful", text(done.findViewById(R.id.tvPaymentStatus)))
        // bg3 is the theme StubTest stores before each test.
        assertEquals(R.drawable.bg3, shadowOf(done.findViewById<View>(R.id.rl_main).background).createdFromResId)
        assertTrue(text(done.findViewById(R.id.tvTransactionId)).contains("TX77"))
        // 1000 seeded + 500 paid = 1500.00.
        assertEquals("1500.00", stub.balance("9000000003"))
    }

    @Test
    fun upiRefusesSmallAmountsMissingAppsAndFailedPayments() {
        val (main, upi) = upiScreen()
        installApp(upi, "com.phonepe.app")
        tapPhonePe(upi, "50")
        // 50 is under the 100 minimum, so the field shows an error and no payment intent starts.
        assertEquals("Amount should be Greater than 100", upi.findViewById<TextView>(R.id.et_ammount).error)
        assertNull(shadowOf(upi).peekNextStartedActivity())

        upi.findViewById<View>(R.id.rl_paytm).performClick()
        // Paytm was never installed, so the tap offers an install dialog whose positive button
        // opens its Play Store page.
        val dialog = waitForAlert("install dialog")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=net.one97.paytm", shadowOf(upi).nextStartedActivity.data.toString())

        tapPhonePe(upi, "200")
        shadowOf(upi).receiveResult(shadowOf(upi).nextStartedActivity, Activity.RESULT_OK,
            Intent().putExtra("response", "txnId=TX78&responseCode=ZD&Status=FAILURE&txnRef=RF78&ApprovalRefNo=NA"))
        // A FAILURE status opens the result screen at once, with no wait, and the balance stays at
        // 1000.
        val done = follow(upi, PaymentSuccess::class.java)
        assertEquals("Transaction Failed", text(done.findViewById(R.id.tvPaymentStatus)))
        assertEquals("1000.00", stub.balance("9000000003"))

        // Offline the payee never comes, and a tap asks for it instead of paying
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.findViewById<View>(R.id.cvAddMoneyToWallet).performClick()
        val offline = follow(main, UpiPaymentActivity::class.java)
        tapPhonePe(offline, "500")
        assertEquals("Please check UPI ID or Amount.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(offline).peekNextStartedActivity())
    }
}
