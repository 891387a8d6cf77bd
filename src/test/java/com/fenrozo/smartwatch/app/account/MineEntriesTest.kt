/*
 * Checks that each entry on the Mine tab starts the expected activity, and that this activity can
 * be built from the intent it was started with. A logged-in user and a glasses URL config are set
 * up before MainActivity is built, so the change-password and AI guide entries can appear. The
 * test selects the Mine tab and waits for MineFragment to resume and show those entries. It then
 * clears earlier starts and clicks each entry in turn through open.
 */
package com.fenrozo.smartwatch.app.account

import android.app.Activity
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.manager.GlassGuideVideoManager
import com.fenrozo.smartwatch.app.ui.activities.AboutActivity
import com.fenrozo.smartwatch.app.ui.activities.home.MainActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.FeedbackActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.KeepAliveSettingsActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.MineProfileActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.ModifyPasswordActivity
import com.fenrozo.smartwatch.app.ui.fragments.MineFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Mine tab of the main screen: each entry opens its screen, and that screen starts. */
@RunWith(RobolectricTestRunner::class)
class MineEntriesTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun eachEntryOpensItsScreen() {
        val server = ServerJobs.start()
        ServerJobs.logIn(server)
        // the glasses report their product; its URL config names the AI guide page
        server.setGlassUrlConfig("C1", "M1", mapOf("aiGuideUrl" to server.baseUrl() + "guide/"))
        // The product codes "C1" and "M1" match those given to setGlassUrlConfig, which ties this
        // event to the guide URL.
        GlassGuideVideoManager.instance.refreshFromBleEvent("AA:BB:CC:DD:EE:01", "C1", "M1")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_mine
        ServerJobs.until("Mine tab") { main.supportFragmentManager.fragments.any { it is MineFragment && it.isResumed } }
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        ServerJobs.until("logged-in entries") {
            mine.findViewById<View>(R.id.layoutChangePassword).visibility == View.VISIBLE &&
                mine.findViewById<View>(R.id.layoutAiGuide).visibility == View.VISIBLE
        }
        // Drops the intents queued while setting up, so each open() reads the intent started by
        // its own click.
        shadowOf(app).clearNextStartedActivities()

        // Clicks the entry and waits for the next started intent. It checks that intent's target
        // class, then builds and sets up that activity with the same intent, so a screen that
        // fails on start fails the test.
        fun open(entry: Int, screen: Class<out Activity>): Activity {
            mine.findViewById<View>(entry).performClick()
            var intent: android.content.Intent? = null
            // also stores the intent before the null check, because nextStartedActivity removes it
            // from the queue and cannot be read twice.
            ServerJobs.until("${screen.simpleName} opened") { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
            assertEquals(screen.name, intent!!.component!!.className)
            return Robolectric.buildActivity(screen, intent).setup().get()
        }
        // Both the avatar and the personal-info row are expected to lead to the profile screen.
        open(R.id.ivUserAvatar, MineProfileActivity::class.java)
        open(R.id.layoutPersonalInfo, MineProfileActivity::class.java)
        open(R.id.layoutChangePassword, ModifyPasswordActivity::class.java)
        val guide = open(R.id.layoutAiGuide, AiGuideWebActivity::class.java)
        // The guide path must be the configured URL with a hash route appended, so it begins with
        // baseUrl + "guide/#/".
        assertTrue(guide.intent.getStringExtra("extra_path")!!.startsWith(server.baseUrl() + "guide/#/"))
        open(R.id.layoutKeepAliveSettings, KeepAliveSettingsActivity::class.java)
        open(R.id.layoutFeedback, FeedbackActivity::class.java)
        open(R.id.layoutAboutUs, AboutActivity::class.java)
    }
}
