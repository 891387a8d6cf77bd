/*
 * Drives the dialog translation screen with a fed microphone. The first test reads the language
 * pair the screen gets from the server and swaps the right-hand language through
 * SelectLanguageActivity. It then records one sentence, checks its translation and finds it again
 * on a new screen that reads the history. The second test counts the bytes read from the
 * microphone and checks that reading stops after the screen is destroyed mid-recording.
 */
package com.fenrozo.smartwatch.app.ai

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeDialogTranslationActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.SelectLanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.atomic.AtomicLong

/** Dialog translation: a language picked on the picker, a spoken sentence translated into it, kept in the history. */
@RunWith(RobolectricTestRunner::class)
class DialogTranslationTest {
    @Test
    fun pickedLanguageIsUsedAndTheSentenceIsKept() {
        TestJobs.loggedIn()
        // Recording needs this permission granted to the application first.
        shadowOf(TestJobs.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Whatever the screen records comes from this audio, supplied by TestJobs.
        TestJobs.microphoneHears(TestJobs.voice(0.8))
        val screen = Robolectric.buildActivity(HomeDialogTranslationActivity::class.java).setup().get()
        val left = screen.findViewById<android.widget.TextView>(R.id.tv_left_language)
        val right = screen.findViewById<android.widget.TextView>(R.id.tv_right_language)
        // The languages come with the AI access config; the first valid pair is taken.
        TestJobs.waitFor("language pair from the server") { left.text == "中文" }
        // The right-hand side of that first pair.
        assertEquals("English", right.text)

        right.performClick()
        // The picker is launched for a result, so its intent comes from the started-for-result
        // record and is used to build the picker.
        val pick = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectLanguageActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.language_recycler)
        TestJobs.waitFor("targets of 中文 listed") { list.findViewHolderForAdapterPosition(1) != null }
        // The picker lists two targets for the left language, and position 1 is tapped.
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        // The result is delivered back by hand with the picker's result intent, as the two
        // activities are built separately.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The right-hand side now shows the language at position 1.
        assertEquals("日本語", right.text)

        Thread.sleep(350) // past the screen's click throttle
        screen.findViewById<View>(R.id.btn_record_left).performClick()
        // The sentence ends and is kept (it gets its record id).
        TestJobs.waitFor("translated sentence kept", 30) { screen.chatItems.any { it.dbId > 0 } }
        // The shadow's audio source is static, so it is cleared here.
        ShadowAudioRecord.clearSource()
        val said = screen.chatItems.single()
        // The translation is the original prefixed with "[ja] ", and the sentence sits on the left
        // side because the left record button was used.
        assertTrue(said.translatedText, said.translatedText == "[ja] " + said.originalText && said.isLeft)

        // The history: the screen opened again shows the sentence from the database.
        val again = Robolectric.buildActivity(HomeDialogTranslationActivity::class.java).setup().get()
        // A second instance only gets the sentence by loading the history from the database.
        TestJobs.waitFor("history loaded") { again.chatItems.any { it.originalText == said.originalText && it.translatedText == said.translatedText } }
    }

    @Test
    fun leavingTheScreenWhileRecordingTurnsTheMicrophoneOff() {
        TestJobs.loggedIn()
        shadowOf(TestJobs.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The number of bytes the app has read from the microphone so far.
        val read = AtomicLong()
        // Feeds silence and counts every read, so the test can tell whether the microphone is
        // still in use.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
                read.addAndGet(sizeInBytes.toLong())
                return sizeInBytes
            }
        })
        val controller = Robolectric.buildActivity(HomeDialogTranslationActivity::class.java).setup()
        val screen = controller.get()
        val left = screen.findViewById<android.widget.TextView>(R.id.tv_left_language)
        TestJobs.waitFor("language pair from the server") { left.text == "中文" }
        Thread.sleep(350) // past the screen's click throttle
        screen.findViewById<View>(R.id.btn_record_left).performClick()
        // Any bytes read means recording has started.
        TestJobs.waitFor("microphone on") { read.get() > 0 }

        // The user leaves the screen while it still listens.
        controller.pause().stop().destroy()
        // Each attempt samples the counter, sleeps 300 ms and passes only if no more bytes were
        // read in that window.
        TestJobs.waitFor("microphone off", 10) {
            val before = read.get()
            Thread.sleep(300)
            read.get() == before
        }
        ShadowAudioRecord.clearSource()
    }
}
