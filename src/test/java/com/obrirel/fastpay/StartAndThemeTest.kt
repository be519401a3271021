/*
 * Drives the splash screen on Robolectric's paused main looper and checks where it leads: to the
 * theme picker when no one is logged in, and to the main screen after a login. The theme test
 * checks that the chosen background is stored, is used by the login screen and is set back by the
 * splash.
 */
package com.obrirel.fastpay

import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.obrirel.fastpay.activities_auth.LoginActivity
import com.obrirel.fastpay.activities_auth.SplashScreenActivity
import com.obrirel.fastpay.activities_auth.ThemesActitvity
import com.obrirel.fastpay.activity_main.MainActivity
import com.obrirel.fastpay.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndThemeTest : StubTest() {

    private fun afterSplash(): SplashScreenActivity {
        val splash = start(SplashScreenActivity::class.java)
        // Nothing may start in the first 900 ms, and by 1100 ms the splash must have started its
        // next screen and finished, so its delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        return splash
    }

    @Test
    fun splashGoesToThemesWithoutLogin() {
        follow(afterSplash(), ThemesActitvity::class.java)
    }

    @Test
    fun splashGoesToMainWhenLoggedIn() {
        val main = login("9000000003", "ret123")
        main.finish()
        // The login above leaves the app logged in, so the splash now opens MainActivity instead
        // of the theme picker.
        follow(afterSplash(), MainActivity::class.java)
    }

    @Test
    fun appliedThemeIsStoredAndBecomesLoginBackground() {
        val themes = start(ThemesActitvity::class.java)
        // Page 4 is the fifth theme, which the assertions below tie to bg5.
        themes.findViewById<ViewPager>(R.id.viewPage).currentItem = 4
        themes.findViewById<View>(R.id.cvApplyThemeBtn).performClick()
        assertEquals(R.drawable.bg5, AppPrefs.getIntPref("theme", themes))
        val login = follow(themes, LoginActivity::class.java)
        assertEquals(R.drawable.bg5, shadowOf(login.findViewById<View>(R.id.rl_main).background).createdFromResId)
        // After an update that renumbers drawables the stored id names another one; the next start finds bg5 again
        AppPrefs.putIntegerPref("theme", R.drawable.bg1, themes)
        afterSplash()
        assertEquals(R.drawable.bg5, AppPrefs.getIntPref("theme", themes))
    }
}
