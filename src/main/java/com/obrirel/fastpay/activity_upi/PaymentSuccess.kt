/*
 * Reads the status, amount and three transaction ids from the starting intent's extras and shows
 * each with its label. The Done button only finishes the screen.
 */
package com.obrirel.fastpay.activity_upi

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.fastpay.R
import com.obrirel.fastpay.utils.AppPrefs

/**
 * Shows how a UPI payment ended: the status from the "status" extra (0 failed, 1 successful,
 * 2 submitted), the amount and the transaction's ids. Done closes the screen.
 */
class PaymentSuccess : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_success)
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", this))

        // A missing extra defaults to 0, so it reads as failed; any value other than 1 or 2, such
        // as 5, also reads as failed.
        val status = when (intent.getIntExtra("status", 0)) {
            1 -> "Transaction Successful"
            2 -> "Transaction Submitted"
            else -> "Transaction Failed"
        }

        findViewById<TextView>(R.id.tvPaymentStatus).text = status
        // A missing string extra shows as an empty value after its label, for example "₹ " with
        // nothing after it.
        findViewById<TextView>(R.id.tvPaymentAmount).text = "₹ " + (intent.getStringExtra("amount") ?: "")
        findViewById<TextView>(R.id.tvTransactionId).text =
            "Transaction ID : " + (intent.getStringExtra("transactionId") ?: "")
        findViewById<TextView>(R.id.tvTxnRef).text = "Transaction Ref : " + (intent.getStringExtra("txnRef") ?: "")
        findViewById<TextView>(R.id.tvApprovalRefNo).text =
            "Approval Ref No : " + (intent.getStringExtra("approvalRefNo") ?: "")

        findViewById<View>(R.id.btnPaymentDone).setOnClickListener {
            finish()
        }
    }
}
