/*
 * Robolectric tests of the master and distributor tools opened from Home's tiles: the user list
 * and its search, creating users, wallet transfers, and a retailer being kept out of them. The
 * seeded users are identified by mobile. A distributor starts with 5000.00, and the retailer under
 * it starts with 1000.00. RecyclerView rows are read only after an explicit layout, and server
 * replies are read from the alert dialogs they open.
 */
package com.obrirel.fastpay

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.fastpay.activities_fundtransfers.CreateUserActivity
import com.obrirel.fastpay.activities_fundtransfers.FundTransferActivity
import com.obrirel.fastpay.activities_fundtransfers.UserListActivity
import com.obrirel.fastpay.activity_main.MainActivity
import com.obrirel.fastpay.fragments_bottom.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DistributorTest : StubTest() {

    /**
     * The cast fails unless HomeFragment is the fragment showing in Main's container.
     */
    private fun tile(main: MainActivity, id: Int) =
        (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeFragment).root
            .findViewById<View>(id).performClick()

    /**
     * findViewHolderForAdapterPosition only finds rows that have been laid out, so the list first
     * gets an exact 1080 by 1920 size. Rows below that height would still come back null.
     */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    /**
     * Names are read as shown, so callers strip any label up to ": " themselves.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map {
        text(laidOut(rv).findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvUserName))
    }

    @Test
    fun userListShowsTheUsersUnderTheDistributorAndSearches() {
        val main = login("9000000002", "dist123")
        tile(main, R.id.cvUserList)
        val list = follow(main, UserListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rvUserList)
        // The list fills only after the server replies, hence the wait for a non-empty adapter.
        waitUntil("user list") { rv.adapter!!.itemCount > 0 }
        assertEquals(listOf("Ravi Kumar"), names(rv).map { it.substringAfter(": ") })
        // A search with no match must empty the list and show the no-record text. The next search
        // is in upper case, so matching must ignore case to find the one user again.
        type(list.findViewById(R.id.etSearchUser), "zzz")
        list.findViewById<View>(R.id.btnSearchUser).performClick()
        waitUntil("empty search") { rv.adapter!!.itemCount == 0 }
        assertEquals("No User Found", text(list.findViewById(R.id.tvNoRecord)))
        type(list.findViewById(R.id.etSearchUser), "RAVI")
        list.findViewById<View>(R.id.btnSearchUser).performClick()
        waitUntil("search") { rv.adapter!!.itemCount == 1 }
    }

    /** Fills CreateUserActivity, sends it and returns the server's message, closing its dialog. */
    private fun createUser(main: MainActivity, mobile: String): String {
        // Each call opens a fresh CreateUserActivity from the tile, so a second call starts from
        // empty fields.
        tile(main, R.id.cvAddUser)
        val create = follow(main, CreateUserActivity::class.java)
        type(create.findViewById(R.id.etNewName), "Neha Verma")
        type(create.findViewById(R.id.etNewEmail), "neha@shop.example")
        type(create.findViewById(R.id.etNewMobile), mobile)
        type(create.findViewById(R.id.etNewPassword), "neha#77")
        create.findViewById<View>(R.id.btnCreateUser).performClick()
        return closed(waitForAlert("create status"))
    }

    private fun closed(alert: AlertDialog): String {
        val message = alertMessage(alert)
        // The message is read before OK is clicked. The idle call afterwards lets the dismissal
        // finish before the next step.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return message
    }

    @Test
    fun distributorAddsARetailerWhoCanLogIn() {
        val main = login("9000000002", "dist123")
        // A user created by a distributor gets type retailer and can log in with the password
        // typed on the form.
        assertEquals("Retailer Created Successfully", (createUser(main, "9811112222")))
        assertEquals("retailer", stub.user("9811112222")!!["cus_type"])
        assertEquals("Hello,Neha Verma", text(login("9811112222", "neha#77").findViewById(R.id.tvHeadName)))
    }

    @Test
    fun masterAddsADistributorAndATakenMobileIsRefused() {
        val main = login("9000000001", "master123")
        // A master creates distributors instead. A second attempt with a seeded retailer's mobile
        // brings back the refusal message in the same kind of alert.
        assertEquals("Distributor Created Successfully", (createUser(main, "9822223333")))
        assertEquals("distributor", stub.user("9822223333")!!["cus_type"])
        assertEquals("Mobile Number Already Registered", (createUser(main, "9000000003")))
    }

    private fun transfer(screen: FundTransferActivity, amount: String): String {
        type(screen.findViewById(R.id.etTransferAmount), amount)
        screen.findViewById<View>(R.id.btnTransfer).performClick()
        val confirm = waitForAlert("confirm")
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The status alert follows the confirmation, so the wait is for a showing dialog other
        // than the confirmation itself.
        waitUntil("transfer status") { latestDialog() !== confirm && latestDialog()!!.isShowing }
        return closed(latestDialog() as AlertDialog)
    }

    @Test
    fun distributorTransfersFundsToItsRetailer() {
        val main = login("9000000002", "dist123")
        tile(main, R.id.rl_transferFunds)
        val screen = follow(main, FundTransferActivity::class.java)
        // Transfer with no receiver chosen is refused on the receiver field, before any amount is
        // checked.
        screen.findViewById<View>(R.id.btnTransfer).performClick()
        assertEquals("Select Receiver", screen.findViewById<TextView>(R.id.tvSelectReceiver).error)
        waitUntil("balance") { text(screen.findViewById(R.id.tvWalletBalance)) == "₹5000.00" }
        screen.findViewById<View>(R.id.tvSelectReceiver).performClick()
        val rv = latestDialog()!!.findViewById<RecyclerView>(R.id.rvspinner)
        // Row 0 of the picker is the distributor's only user. Its label joins the name and the
        // mobile in parentheses.
        laidOut(rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Ravi Kumar (9000000003)", text(screen.findViewById(R.id.tvSelectReceiver)))

        assertEquals("Fund Transferred Successfully", transfer(screen, "200"))
        // Worked balances: 5000.00 minus 200 leaves 4800.00 for the distributor, and 1000.00 plus
        // 200 gives 1200.00 for the retailer.
        waitUntil("new balance") { text(screen.findViewById(R.id.tvWalletBalance)) == "₹4800.00" }
        assertEquals("1200.00", stub.balance("9000000003"))
        // 9000 is more than 4800.00, so it is refused. A second 200 straight after is refused as a
        // repeat with its own message, and neither refusal moves either balance.
        assertEquals("Insufficient Balance", transfer(screen, "9000"))
        assertTrue(transfer(screen, "200").startsWith("A transfer of ₹200.00 to Ravi Kumar was made at"))
        assertEquals("4800.00", stub.balance("9000000002"))
        assertEquals("1200.00", stub.balance("9000000003"))
    }

    @Test
    fun retailerHasNoDistributorTools() {
        val main = login("9000000003", "ret123")
        val home = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeFragment
        // Home hides the tools for a retailer, but the transfer tile still responds. It only shows
        // a toast and starts no activity.
        assertEquals(View.GONE, home.root.findViewById<View>(R.id.ll_distributorutility).visibility)
        tile(main, R.id.rl_transferFunds)
        assertEquals("Only for Master/Distributor", ShadowToast.getTextOfLatestToast())
        assertNull(org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity())
    }
}
