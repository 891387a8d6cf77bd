package com.fenrozo.smartwatch.app.ai

import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantTimbreActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The voice assistant's settings with the glasses connected: the wake switch goes to the glasses and back; the voices list. */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingsTest {
    @Test
    fun wakeSwitchFollowsTheGlassesAndTheVoicesAreListed() {
        TestJobs.loggedIn()
        TestJobs.connectGlasses()
        val screen = Robolectric.buildActivity(HomeVoiceAssistantActivity::class.java).setup().get()
        val wake = screen.findViewById<android.widget.CompoundButton>(R.id.switch_voice_wake_up)
        TestJobs.waitFor("wake state shown") { wake.isChecked }
        wake.performClick()
        TestJobs.waitFor("wake off on the glasses") { !wake.isChecked }
        wake.performClick()
        TestJobs.waitFor("wake on again") { wake.isChecked }

        val timbre = Robolectric.buildActivity(HomeVoiceAssistantTimbreActivity::class.java).setup().get()
        val list = timbre.findViewById<RecyclerView>(R.id.recycler_view)
        TestJobs.waitFor("the four voices listed") { list.adapter?.itemCount == 4 }
    }
}
