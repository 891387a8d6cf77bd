package com.fenrozo.smartwatch.app.ai

import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.ui.activities.home.HomeAiConversationActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import standin.glasses.GlassesFrames
import standin.glasses.GlassesStandIn

/** The voice assistant as the app starts it: a question from the glasses' microphone is answered, spoken and kept. */
@RunWith(RobolectricTestRunner::class)
class VoiceAssistantTest {
    @Test
    fun spokenQuestionIsAnsweredSpokenBackAndShownInTheHistory() {
        TestJobs.loggedIn()
        val glasses = TestJobs.connectGlasses()
        var spoken = 0
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> spoken += data.size }
        // On connect the app fetches the AI access config and attaches the assistant to the voice stream.
        TestJobs.waitFor("the assistant attached") { AiVoiceManager.buildMultimodalEndpoint() != null }
        TestJobs.waitFor("idle") { true }
        // The wearer asks (the glasses stream their microphone at its pace and keep the stream open until the answer).
        val frames = glasses.frames()
        Thread {
            frames.send(GlassesFrames.p26(2, 0x01, byteArrayOf(0x3E, 0x80.toByte(), 1, 20, 0, 1)))
            val pcm = TestJobs.voice(4.0)
            for ((seq, off) in (pcm.indices step 640).withIndex()) {
                frames.send(GlassesFrames.p26(2, 0x02, byteArrayOf((seq shr 8).toByte(), seq.toByte(), 2, 0x80.toByte()) + pcm.copyOfRange(off, off + 640)))
                Thread.sleep(20)
            }
        }.start()
        val repo = AiVoiceChatRepository.getInstance()
        TestJobs.waitFor("the answer kept", 30) {
            runBlocking { repo.observeByMac(GlassesStandIn.MAC).first() }.any { it.content.startsWith("You said") }
        }
        val messages = runBlocking { repo.observeByMac(GlassesStandIn.MAC).first() }
        // the question as the service heard it (the app waits up to 3 s for the glasses' audio route first), then the answer
        assertEquals(2, messages.size)
        assertTrue(messages[0].content, messages[0].content.startsWith("Speech of "))
        assertEquals("You said: " + messages[0].content, messages[1].content)
        TestJobs.waitFor("the answer spoken") { spoken > 16000 }
        frames.send(GlassesFrames.p26(2, 0x03, byteArrayOf(0)))

        val screen = Robolectric.buildActivity(HomeAiConversationActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.aiConversationList)
        TestJobs.waitFor("the history shown") { list!!.adapter?.itemCount == 2 }
    }
}
