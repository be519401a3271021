/*
 * Robolectric tests of the recharge screens opened from Home. Each follows one flow: pick an
 * operator from a bottom sheet, fill number and amount, confirm, and enter the PIN. It must end
 * with a success alert, one row in the recharge history and the wallet reduced by the amount.
 * Other tests cover browsing plans, a DTH subscriber lookup, a repeat recharge within ten minutes,
 * a wrong PIN, empty fields and the History tab. The retailer starts with 1000.00 and PIN 3333.
 */
package com.obrirel.fastpay

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrirel.fastpay.activities_recharges.DthRechargeActivity
import com.obrirel.fastpay.activities_recharges.ElectricityRechargeActivity
import com.obrirel.fastpay.activities_recharges.GasRechargeActivity
import com.obrirel.fastpay.activities_recharges.InsuranceActivity
import com.obrirel.fastpay.activities_recharges.LandLineRechargeActivity
import com.obrirel.fastpay.activities_recharges.MobilePostpaidActivity
import com.obrirel.fastpay.activities_recharges.MobilePrepaidActivity
import com.obrirel.fastpay.activities_recharges.WaterRechargeActivity
import com.obrirel.fastpay.activities_reports.RechargeHistoryActivity
import com.obrirel.fastpay.activity_main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class RechargeTest : StubTest() {

    private val retailer = "9000000003"

    /** Opens a recharge screen from its Home tile and waits for its operators. */
    private fun <T : Activity> open(main: MainActivity, tile: Int, cls: Class<T>): T {
        // Idling first lets Home's view exist before the tile is looked up in it.
        idle()
        main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
            .findViewById<View>(tile).performClick()
        val screen = follow(main, cls)
        // Once operators load, the screens hide the progress bar as INVISIBLE, not GONE, so the
        // wait checks INVISIBLE.
        waitUntil("operators") { screen.findViewById<View>(R.id.progress_bar).visibility == View.INVISIBLE }
        return screen
    }

    /** Taps row [row] of the list in the bottom sheet that is showing. */
    private fun tapSheetRow(list: Int, row: Int) {
        // The cast fails if the latest dialog is not a bottom sheet, and the !! fails if that list
        // id is not inside it.
        val rv = (latestDialog() as BottomSheetDialog).findViewById<RecyclerView>(list)!!
        // measure(0, 0) is UNSPECIFIED in both directions, so rows are bound before the layout at
        // 1000 by 2000 and can then be found by position.
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    private fun pickOperator(screen: Activity, row: Int = 0): String {
        screen.findViewById<View>(R.id.tvOperatorNameRec).performClick()
        tapSheetRow(R.id.rvspinner, row)
        // Gives the name the screen shows after the tap, for the caller to compare.
        return text(screen.findViewById(R.id.tvOperatorNameRec))
    }

    /** Fills the form, confirms, gives the PIN. */
    private fun pay(screen: Activity, numberId: Int, amountId: Int, number: String, amount: String, pin: String = "3333") {
        type(screen.findViewById(numberId), number)
        type(screen.findViewById(amountId), amount)
        screen.findViewById<View>(R.id.btnRecharge).performClick()
        // The confirmation must already be the latest dialog right after the click, with no wait,
        // and its message names the number.
        val confirm = latestDialog() as AlertDialog
        assertEquals("Do you want to Proceed Recharge for $number?", alertMessage(confirm))
        ok(confirm)
        // After OK, the PIN dialog is the latest. Nothing waits after the PIN is sent, so callers
        // wait for the outcome.
        val pinDialog: Dialog = latestDialog()!!
        type(pinDialog.findViewById(R.id.etPin), pin)
        pinDialog.findViewById<View>(R.id.tvConfirmPin).performClick()
    }

    /** Taps the alert's OK; AlertDialog hands the click on through the main looper. */
    private fun ok(alert: AlertDialog) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Waits for the history list and gives its rows as "mobile amount operator status". */
    private fun waitForRows(rv: RecyclerView): List<String> {
        // The wait ends once any adapter is set. An empty list gives an empty result rather than a
        // failure.
        waitUntil("history") { rv.adapter != null }
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 2000)
        return (0 until rv.adapter!!.itemCount).map { i ->
            val row = rv.findViewHolderForAdapterPosition(i)!!.itemView
            // The date column is not read, so rows compare without a timestamp.
            listOf(R.id.tvRecMobile, R.id.tvRecAmount, R.id.tvRecOperator, R.id.tvRecStatus)
                .joinToString(" ") { text(row.findViewById(it)) }
        }
    }

    /** The whole flow of one screen: Home tile, operator, form, PIN, status, history, wallet. */
    private fun <T : Activity> recharge(
        tile: Int, cls: Class<T>, numberId: Int, amountId: Int, number: String, amount: String, operator: String,
        main: MainActivity = login(retailer, "ret123")
    ) {
        // The balance is taken from the stub before the flow, so the final check holds for any
        // start. For example, 1000.00 minus 155 gives 845.00.
        val before = BigDecimal(stub.balance(retailer))
        val screen = open(main, tile, cls)
        assertEquals(operator, pickOperator(screen))
        pay(screen, numberId, amountId, number, amount)
        val status = waitForAlert("status")
        // The message itself is the assertion's text, shown if startsWith fails. The amount is
        // typed whole and shown with two decimals, so 155 becomes ₹155.00.
        assertTrue(alertMessage(status), alertMessage(status).startsWith("Recharge Successful for $number ($operator) of ₹$amount.00"))
        ok(status)
        // OK on the success alert must finish the screen and open the history activity.
        assertTrue(screen.isFinishing)
        val history = follow(screen, RechargeHistoryActivity::class.java)
        assertEquals(listOf("$number ₹$amount.00 $operator Success"), waitForRows(history.findViewById(R.id.rvRechargeHistory)))
        // "1000.00" minus "155" keeps the larger scale and gives 845.00. setScale(2) without a
        // rounding mode would throw if rounding were needed, but here no value has more than two
        // decimals.
        assertEquals(before.subtract(BigDecimal(amount)).setScale(2).toPlainString(), stub.balance(retailer))
    }

    @Test
    fun mobilePrepaid() = recharge(R.id.rl_mobilePrepaid, MobilePrepaidActivity::class.java,
        R.id.etPrepaidMobileNumber, R.id.etAmount, "9812345678", "155", "Airtel")

    @Test
    fun mobilePostpaid() {
        val main = login(retailer, "ret123")
        // The postpaid screen is opened once to browse plans, where operator row 0 and plan row 1
        // fill 549. recharge then opens a new screen from the same Main.
        assertEquals("549", browsePlan(open(main, R.id.rl_mobilePostpaid, MobilePostpaidActivity::class.java), 0, 1))
        recharge(R.id.rl_mobilePostpaid, MobilePostpaidActivity::class.java,
            R.id.etPrepaidMobileNumber, R.id.etAmount, "9812345678", "499", "Airtel Postpaid", main)
    }

    @Test
    fun dth() = recharge(R.id.rl_dthRecharge, DthRechargeActivity::class.java,
        R.id.etDthNumber, R.id.etAmount, "3012345678", "349", "Tata Play")

    /**
     * The electricity screen uses the same field ids as the water screen.
     */
    @Test
    fun electricity() = recharge(R.id.rl_electricityPay, ElectricityRechargeActivity::class.java,
        R.id.etWaterConsumerNumber, R.id.etWaterAmount, "170012345678", "640", "MSEDCL")

    @Test
    fun gas() = recharge(R.id.rl_gas, GasRechargeActivity::class.java,
        R.id.etGasNumber, R.id.etGasAmount, "7001234567", "410", "Indraprastha Gas")

    @Test
    fun landline() = recharge(R.id.rl_landlineRecharge, LandLineRechargeActivity::class.java,
        R.id.etLandlineNumber, R.id.etLandlineAmount, "01123456789", "350", "BSNL Landline")

    @Test
    fun water() = recharge(R.id.rl_water, WaterRechargeActivity::class.java,
        R.id.etWaterConsumerNumber, R.id.etWaterAmount, "100200300", "220", "Delhi Jal Board")

    @Test
    fun insurance() = recharge(R.id.rl_insurance, InsuranceActivity::class.java,
        R.id.etInsuranceNumber, R.id.etInsuranceAmount, "501234567", "900", "LIC")

    /** Browse Plans for operator row [operator], taps plan row [plan]; gives the amount it filled in. */
    private fun browsePlan(screen: Activity, operator: Int, plan: Int): String {
        pickOperator(screen, operator)
        // A number is typed before Browse Plans is tapped.
        type(screen.findViewById(R.id.etPrepaidMobileNumber), "9812345678")
        screen.findViewById<View>(R.id.tvBrowsePlans).performClick()
        // The as? keeps the check false, rather than failing, while some other dialog is the
        // latest.
        waitUntil("plans") { (latestDialog() as? BottomSheetDialog)?.findViewById<View>(R.id.rvOffers) != null }
        tapSheetRow(R.id.rvOffers, plan)
        // Tapping a plan must close the sheet and copy the plan's amount into etAmount.
        assertFalse(latestDialog()!!.isShowing)
        return text(screen.findViewById(R.id.etAmount))
    }

    @Test
    fun browsePlansFillsTheAmount() {
        val screen = open(login(retailer, "ret123"), R.id.rl_mobilePrepaid, MobilePrepaidActivity::class.java)
        assertEquals("239", browsePlan(screen, 1, 1))
        // Browsing again, for another operator, lists only that operator's plans
        assertEquals("299", browsePlan(screen, 0, 1))
    }

    @Test
    fun dthViewDetailsShowsTheSubscriber() {
        val screen = open(login(retailer, "ret123"), R.id.rl_dthRecharge, DthRechargeActivity::class.java)
        pickOperator(screen)
        type(screen.findViewById(R.id.etDthNumber), "3012345678")
        screen.findViewById<View>(R.id.tvViewDetails).performClick()
        // The subscriber dialog opens only after the reply, so the wait looks for its name field.
        waitUntil("subscriber") { latestDialog()?.findViewById<View>(R.id.tvCusName) != null }
        val info = latestDialog()!!
        assertEquals("Name : Amit Verma", text(info.findViewById(R.id.tvCusName)))
        assertEquals("Plan : Tata Play Hindi Basic", text(info.findViewById(R.id.tvCustPlan)))
        // The subscriber's balance is shown with a rupee sign and two decimals.
        assertEquals("Balance : ₹78.00", text(info.findViewById(R.id.tvCustBalance)))
    }

    @Test
    fun repeatedRechargeIsRefusedWithTheServersMessage() {
        val main = login(retailer, "ret123")
        // The first recharge of 155 leaves 845.00. The same number and amount, repeated at once,
        // must then be refused.
        recharge(R.id.rl_mobilePrepaid, MobilePrepaidActivity::class.java,
            R.id.etPrepaidMobileNumber, R.id.etAmount, "9812345678", "155", "Airtel", main)
        val screen = open(main, R.id.rl_mobilePrepaid, MobilePrepaidActivity::class.java)
        pickOperator(screen)
        pay(screen, R.id.etPrepaidMobileNumber, R.id.etAmount, "9812345678", "155")
        val refusal = waitForAlert("refusal")
        // The regex escapes the sentence-ending periods and matches the time with .+, since that
        // is the moment of the first recharge.
        assertTrue(alertMessage(refusal), alertMessage(refusal).matches(
            Regex("A recharge of ₹155.00 for 9812345678 was made at .+\\. Try again after 10 minutes\\.")))
        ok(refusal)
        // After the refusal the amount field is cleared, and the balance stays 845.00, so no
        // second debit was made.
        assertEquals("", text(screen.findViewById(R.id.etAmount)))
        assertEquals("845.00", stub.balance(retailer))
    }

    @Test
    fun wrongPinIsRefused() {
        val screen = open(login(retailer, "ret123"), R.id.rl_gas, GasRechargeActivity::class.java)
        pickOperator(screen)
        pay(screen, R.id.etGasNumber, R.id.etGasAmount, "7001234567", "410", pin = "9999")
        // The wait is for any toast, and the message is compared afterwards, so a different
        // message fails with its own text shown.
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid Pin", ShadowToast.getTextOfLatestToast())
        // After a wrong PIN the PIN dialog is dismissed, and the wallet keeps 1000.00.
        assertFalse(latestDialog()!!.isShowing)
        assertEquals("1000.00", stub.balance(retailer))
    }

    @Test
    fun emptyFieldsAreRefusedOnTheField() {
        val main = login(retailer, "ret123")
        val prepaid = open(main, R.id.rl_mobilePrepaid, MobilePrepaidActivity::class.java)
        type(prepaid.findViewById(R.id.etAmount), "155")
        prepaid.findViewById<View>(R.id.btnRecharge).performClick()
        // Neither number nor operator is set here, and only the mobile field's error is checked.
        assertEquals("Invalid Mobile", (prepaid.findViewById<TextView>(R.id.etPrepaidMobileNumber)).error)
        // Landline and insurance get a number and an amount but no operator, so the operator field
        // must carry the refusal.
        fun refusedWithoutOperator(tile: Int, cls: Class<out Activity>, numberId: Int, amountId: Int) {
            val screen = open(main, tile, cls)
            type(screen.findViewById(numberId), "501234567")
            type(screen.findViewById(amountId), "900")
            screen.findViewById<View>(R.id.btnRecharge).performClick()
            assertEquals("Invalid Operator", screen.findViewById<TextView>(R.id.tvOperatorNameRec).error)
        }
        refusedWithoutOperator(R.id.rl_landlineRecharge, LandLineRechargeActivity::class.java, R.id.etLandlineNumber, R.id.etLandlineAmount)
        refusedWithoutOperator(R.id.rl_insurance, InsuranceActivity::class.java, R.id.etInsuranceNumber, R.id.etInsuranceAmount)
        // No dialog opened across the three refusals, and the wallet is untouched.
        assertNull(latestDialog())
        assertEquals("1000.00", stub.balance(retailer))
    }

    private fun tab(main: MainActivity, item: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        idle()
    }

    @Test
    fun historyTabShowsTheUsersRecharges() {
        val main = login(retailer, "ret123")
        tab(main, R.id.navigation_history)
        // tvNoRecord is looked up through Main, so it exists only once the History view is
        // attached. The ?. keeps the wait going until then.
        waitUntil("empty history") { main.findViewById<View>(R.id.tvNoRecord)?.visibility == View.VISIBLE }
        assertEquals("No Record Found", text(main.findViewById(R.id.tvNoRecord)))
        tab(main, R.id.navigation_home)
        recharge(R.id.rl_water, WaterRechargeActivity::class.java,
            R.id.etWaterConsumerNumber, R.id.etWaterAmount, "100200300", "220", "Delhi Jal Board", main)
        // History is selected again after the recharge, so its list must now hold the new row.
        tab(main, R.id.navigation_history)
        assertEquals(listOf("100200300 ₹220.00 Delhi Jal Board Success"), waitForRows(main.findViewById(R.id.rvRechargeHistory)))
    }
}
