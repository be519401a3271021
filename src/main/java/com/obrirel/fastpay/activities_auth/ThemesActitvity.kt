/*
 * Shows the theme backgrounds in a pager built by ImageAdapter. The apply button maps the current
 * page to one drawable, stores it under "theme", then intentSelectLogin records that drawable's
 * name and opens LoginActivity. Any page outside 0–5 stores nothing and does not navigate.
 */
package com.obrirel.fastpay.activities_auth

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.fastpay.R
import com.obrirel.fastpay.adapters_auth.ImageAdapter
import com.obrirel.fastpay.utils.AppPrefs

import kotlinx.android.synthetic.main.activity_themes_actitvity.*

class ThemesActitvity : AppCompatActivity() {
    var currentVpItem = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_themes_actitvity)

        val adapter = ImageAdapter(this)
        viewPage.adapter = adapter

        cvApplyThemeBtn.setOnClickListener {
            currentVpItem = viewPage.currentItem
            // Page positions 0–5 map in order to bg1–bg6. Page 2, for example, stores
            // R.drawable.bg3.
            if(currentVpItem == 0){
                // The stored value is a drawable resource id, which RegisterActivity passes
                // straight to setBackgroundResource. A later build may renumber it, so
                // intentSelectLogin also keeps the drawable's name, from which SplashScreenActivity
                // finds the id again on each start.
                AppPrefs.putIntegerPref("theme", R.drawable.bg1, this)
                intentSelectLogin()
            }
            else if(currentVpItem == 1){
                AppPrefs.putIntegerPref("theme", R.drawable.bg2, this)
                intentSelectLogin()
            }
            else if(currentVpItem == 2){
                AppPrefs.putIntegerPref("theme", R.drawable.bg3, this)
                intentSelectLogin()
            }
            else if(currentVpItem == 3){
                AppPrefs.putIntegerPref("theme", R.drawable.bg4, this)
                intentSelectLogin()
            }
            else if(currentVpItem == 4){
                AppPrefs.putIntegerPref("theme", R.drawable.bg5, this)
                intentSelectLogin()
            }
            else if(currentVpItem == 5){
                AppPrefs.putIntegerPref("theme", R.drawable.bg6, this)
                intentSelectLogin()
            }
        }
    }

    private fun intentSelectLogin() {
        // This must follow putIntegerPref, because it reads back the id just stored and saves its
        // entry name, such as "bg3".
        AppPrefs.putStringPref("themeName", resources.getResourceEntryName(AppPrefs.getIntPref("theme", this)), this)
        val intent = Intent(
            this,
            LoginActivity::class.java
        )
        // This screen is not finished, so back from LoginActivity returns to the theme choice.
        startActivity(intent)
    }

}
