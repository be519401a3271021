/*
 * Puts a new HistoryFragment into fragment_container on each onCreate, and the toolbar's back
 * button acts as system back. Using replace rather than add means a fragment restored after
 * recreation is swapped out instead of having a second stacked over it.
 */
package com.obrirel.fastpay.activities_reports

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.obrirel.fastpay.R
import com.obrirel.fastpay.fragments_bottom.HistoryFragment
import com.obrirel.fastpay.utils.AppPrefs

/**
 * Recharge history: the History tab's list (HistoryFragment) under this screen's toolbar.
 */
class RechargeHistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_history)
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", this))
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, HistoryFragment())
            .commit()
    }
}
