package com.fenrozo.smartwatch.app.ui.activities.debug

import com.fenrozo.smartwatch.app.TestJobs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The DashScope voice chat debug screen: a spoken sentence is answered in the log and the answer spoken. */
@RunWith(RobolectricTestRunner::class)
class DashScopeVoiceChatScreenTest {
    @Test
    fun spokenSentenceIsAnsweredAndTheAnswerSpoken() {
        DashScopeScreens.behindTheGate()
        DashScopeScreens.microphone(1.0)
        val b = Robolectric.buildActivity(DebugDashScopeVoiceChatActivity::class.java).setup().get().mBinding
        DashScopeScreens.token(b.tvTokenStatus)
        b.btnToggleConversation.performClick()
        TestJobs.waitFor("answer", 40) { b.tvConversationLog.text.contains("AI：") }
        // The reply quotes the sentence heard, so the two log lines share one text.
        assertEquals("—— 开始对话 ——\n你：Speech of 1.0 seconds\nAI：You said: Speech of 1.0 seconds", b.tvConversationLog.text.toString())
        // spoken counts the bytes written to audio tracks since behindTheGate; more than 24000
        // means the answer was played, not just logged.
        TestJobs.waitFor("answer spoken", 30) { DashScopeScreens.spoken.get() > 24000 }
        b.btnToggleConversation.performClick()
        assertTrue(b.tvConversationLog.text.endsWith("—— 已结束 ——"))
    }
}
