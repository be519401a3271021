package com.obrirel.fastpay.activities_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.fastpay.R
import com.obrirel.fastpay.activity_main.MainActivity
import com.obrirel.fastpay.utils.AppPrefs

class SplashScreenActivity : AppCompatActivity() {
    var tvLogoName : TextView?=null
    private val SPLASH_TIME_OUT = 1000   // 1000 millisecond i.e., 1 Seconds
    var mContext : Context= this
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // The theme's id is looked up again by the name ThemesActitvity kept, as an update may renumber it
        AppPrefs.getStringPref("themeName", this)?.let {
            AppPrefs.putIntegerPref("theme", resources.getIdentifier(it, "drawable", packageName), this)
        }

        // After the delay, a stored "isLogin" flag goes straight to MainActivity; otherwise theme
        // selection comes first.
        handler.postDelayed({
            if(AppPrefs.getBooleanPref("isLogin",mContext)){
                val mainScreen = Intent(mContext, MainActivity::class.java) // starting main activity
                startActivity(mainScreen)
            }
            else {
                val mainScreen =
                    Intent(this, ThemesActitvity::class.java) // starting theme selection
                startActivity(mainScreen)
            }
            //close "this" splash activity
            finish()
         }, SPLASH_TIME_OUT.toLong())

    }

    // Leaving during the delay cancels the pending start
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
