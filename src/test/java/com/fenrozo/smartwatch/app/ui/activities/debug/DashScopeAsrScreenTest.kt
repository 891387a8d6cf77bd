package com.fenrozo.smartwatch.app.ui.activities.debug

import com.fenrozo.smartwatch.app.TestJobs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The DashScope speech recognition debug screen: a sentence heard by the microphone is shown once it ends. */
@RunWith(RobolectricTestRunner::class)
class DashScopeAsrScreenTest {
    @Test
    fun heardSentenceIsShown() {
        DashScopeScreens.behindTheGate()
        DashScopeScreens.microphone(1.0)
        val b = Robolectric.buildActivity(DebugDashScopeAsrActivity::class.java).setup().get().mBinding
        DashScopeScreens.token(b.tvApiStatus)
        b.btnToggleRecognize.performClick()
        assertEquals("停止识别", b.btnToggleRecognize.text)
        // The sentence names the voice's length, 1.0 seconds, as set at 290.
        TestJobs.waitFor("final sentence", 30) { b.tvFinalLog.text.startsWith("Speech of") }
        assertEquals("Speech of 1.0 seconds", b.tvFinalLog.text.toString())
        b.btnToggleRecognize.performClick()
        assertEquals("开始识别", b.btnToggleRecognize.text)
    }
}
