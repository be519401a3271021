/*
 * Logs in as the seeded retailer through StubTest, opens the day book and the support screen from
 * the main screen, and runs the main looper until each screen's network answer has filled its text
 * views before checking them.
 */
package com.obrirel.fastpay

import android.view.View
import android.widget.TextView
import com.obrirel.fastpay.activities_navigation.SupportActivity
import com.obrirel.fastpay.activities_reports.DayBookActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportsTest : StubTest() {

    @Test
    fun dayBookShowsTodaysFigures() {
        val main = login("9000000003", "ret123")
        credit("9000000003", "250")
        main.findViewById<View>(R.id.btnViewDayBook).performClick()
        val book = follow(main, DayBookActivity::class.java)
        // The retailer's seeded 1000 is booked yesterday, so it counts as opening; the 250
        // credited today counts as credit, so closing is 1000 + 250 − 0 = 1250.00.
        waitUntil("day book") { text(book.findViewById(R.id.tvClosingBalance)).endsWith("1250.00") }
        assertEquals("Opening Balance : ₹1000.00", text(book.findViewById(R.id.tvOpeningBalance)))
        assertEquals("Total Credit : ₹250.00", text(book.findViewById(R.id.tvTotalCredit)))
        assertEquals("Total Debit : ₹0.00", text(book.findViewById(R.id.tvTotalDebit)))
    }

    @Test
    fun supportShowsTheContacts() {
        val main = login("9000000003", "ret123")
        main.findViewById<View>(R.id.rl_support).performClick()
        val support = follow(main, SupportActivity::class.java)
        waitUntil("contacts") { text(support.findViewById<TextView>(R.id.tvSupportContacts)).isNotEmpty() }
        val contacts = text(support.findViewById(R.id.tvSupportContacts))
        // The whole text is the failure message, so a missing contact shows what did arrive.
        assertTrue(contacts, contacts.contains("Customer Care") && contacts.contains("9000000100"))
    }
}
