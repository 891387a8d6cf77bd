/*
 * Opens the voice assistant settings and voice list with glasses connected. It checks the wake
 * switch against the state the glasses report. Tapping a voice must set that tone on the glasses
 * and play its sample. The media decoder is started and ShadowMediaPlayer's create listener
 * collects players before the tap, so the sample's player can be found and checked.
 */
package com.fenrozo.smartwatch.app.ai

import android.media.MediaPlayer
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantTimbreActivity
import com.fenrozo.smartwatch.app.ui.adapter.VoiceAssistantTimbreAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.StandIns
import java.util.concurrent.CopyOnWriteArrayList

/** The voice assistant's settings with the glasses connected: the wake switch goes to the glasses and back; the voices list; a tapped voice is set on the glasses and its sample plays. */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingsTest {
    @Test
    fun wakeSwitchFollowsTheGlassesAndTheVoicesAreListed() {
        TestJobs.loggedIn()
        val glasses = TestJobs.connectGlasses()
        val screen = Robolectric.buildActivity(HomeVoiceAssistantActivity::class.java).setup().get()
        val wake = screen.findViewById<android.widget.CompoundButton>(R.id.switch_voice_wake_up)
        // The switch starts unchecked until the glasses' wake state arrives.
        TestJobs.waitFor("wake state shown") { wake.isChecked }
        wake.performClick()
        // Each click has to round-trip through the glasses before the switch shows the new state.
        TestJobs.waitFor("wake off on the glasses") { !wake.isChecked }
        wake.performClick()
        TestJobs.waitFor("wake on again") { wake.isChecked }

        val timbre = Robolectric.buildActivity(HomeVoiceAssistantTimbreActivity::class.java).setup().get()
        val list = timbre.findViewById<RecyclerView>(R.id.recycler_view)
        TestJobs.waitFor("the four voices listed") { list.adapter?.itemCount == 4 }

        // the phone's decoder reads the sample's length from the server
        StandIns.startMediaDecoder()
        // The third voice in the adapter's data; its voiceUrl and value are the expected sample
        // source and glasses tone.
        val tone = (list.adapter as VoiceAssistantTimbreAdapter).data[2]
        // A list that can be added to while the waitFor below iterates it.
        val players = CopyOnWriteArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Lays out the list so a view holder exists for position 2.
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.layoutRoot).performClick()
        TestJobs.waitFor("the sample playing") { players.any { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } }
        // The last player created must play this voice's sample URL.
        assertEquals(DataSource.toDataSource(tone.voiceUrl), shadowOf(players.last()).dataSource)
        // The glasses' state now holds the tapped voice's value.
        assertEquals(tone.value, glasses.state().voiceTone())
    }
}
