package com.fenrozo.smartwatch.app.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.home.DeviceGuideActivity
import com.fenrozo.smartwatch.app.ui.activities.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The app starts from its launcher, asks for consent, and after consent goes on as the splash routes. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun launch(): Activity {
        standin.StandIns.startGlasses(app)
        standin.StandIns.startAppServer(app)
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one launcher activity is declared in the package.
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        assertEquals(SplashActivity::class.java.name, launcher)
        // setup() takes the activity through create, start and resume, so the dialog or the
        // delayed routing is already underway.
        return Robolectric.buildActivity(SplashActivity::class.java, main.setClassName(app, launcher)).setup().get()
    }

    @Test
    fun firstStartAsksForConsentThenOpensLogin() {
        PreferenceHelper.setPrivacyPolicyAgreed(false)
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tv_content).text.toString()
        assertTrue(content.contains(app.getString(R.string.privacy_policy)))
        // Nothing is started while the dialog is open.
        assertNull(shadowOf(splash).nextStartedActivity)

        dialog.findViewById<TextView>(R.id.confirm_button).performClick()
        // The click's follow-up work is posted to the main looper, so it runs only when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(PreferenceHelper.isPrivacyPolicyAgreed())
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterStartsSkipTheDialogAndRouteAfterTheSplash() {
        PreferenceHelper.setPrivacyPolicyAgreed(true)
        val splash = launch()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        // Routing comes after a splash delay, so this loop advances the looper in 100 ms steps for
        // up to 10 s of wall time; the sleep lets background threads post their results.
        val end = System.currentTimeMillis() + 10_000
        var next: Intent? = null
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            next = shadowOf(splash).nextStartedActivity
            Thread.sleep(10)
        }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun aLoggedInUserGoesPastTheLogin() {
        PreferenceHelper.setPrivacyPolicyAgreed(true)
        TestJobs.loggedIn()
        val splash = launch()
        var next: Intent? = null
        // The predicate keeps the started intent in next while it tests it for null.
        TestJobs.waitFor("next screen") { shadowOf(splash).nextStartedActivity.also { next = it } != null }
        assertEquals(DeviceGuideActivity::class.java.name, next!!.component!!.className)
    }
}
