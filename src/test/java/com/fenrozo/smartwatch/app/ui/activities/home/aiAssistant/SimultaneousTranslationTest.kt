package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import standin.StandIns
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Simultaneous translation: the phone microphone's speech goes to the service and comes back translated. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimultaneousTranslationTest {
    @Test
    fun spokenSentenceComesBackTranslated() {
        val app = RuntimeEnvironment.getApplication()
        StandIns.startCloudAi(app)
        var bytesRead = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                for (i in 0 until sizeInBytes / 2) {
                    val n = (bytesRead / 2 + i)
                    // 0.8 s of a 440 Hz voice, then silence
                    val v = if (n < 16000 * 8 / 10) (Math.sin(2 * Math.PI * 440 * n / 16000) * 8000).toInt() else 0
                    audioData[offsetInBytes + 2 * i] = v.toByte()
                    audioData[offsetInBytes + 2 * i + 1] = (v shr 8).toByte()
                }
                bytesRead += sizeInBytes
                return sizeInBytes
            }
        })
        val results = CopyOnWriteArrayList<List<String>>()
        val fin = CountDownLatch(1)
        val translator = BaiduRealtimeTranslator(app, "app-id", "app-key", onResult = { asr, sentence, translation, type ->
            results += listOf(asr, sentence, translation, type)
            if (type == "FIN") fin.countDown()
        })
        translator.start("zh", "en")
        assertTrue(fin.await(15, TimeUnit.SECONDS))
        translator.stop()
        ShadowAudioRecord.clearSource()
        val last = results.last()
        assertEquals("FIN", last[3])
        assertTrue(last[1], last[1].startsWith("Speech of 0.8"))
        assertEquals("[en] " + last[1], last[2])
        assertTrue(results.first()[3] == "MID" || results.size == 1)
    }
}
