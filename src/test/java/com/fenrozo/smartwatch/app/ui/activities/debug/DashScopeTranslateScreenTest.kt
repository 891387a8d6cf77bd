/*
 * Opens the translate debug screen behind the gate, types a padded phrase, picks the third target
 * language and runs the probe. The result shows the model used on its first line and the
 * translation, in a tagged form, at its end.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import com.fenrozo.smartwatch.app.TestJobs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The DashScope translate debug screen: the text typed is translated by the model picked into the language picked. */
@RunWith(RobolectricTestRunner::class)
class DashScopeTranslateScreenTest {
    @Test
    fun probeShowsTheTranslationOfTheText() {
        DashScopeScreens.behindTheGate()
        val b = Robolectric.buildActivity(DebugDashScopeTranslateActivity::class.java).setup().get().mBinding
        DashScopeScreens.token(b.tvApiStatus)
        // The padding is trimmed before sending: the result at 403 shows the bare phrase.
        b.etSource.setText("  早上好  ")
        // Position 2 is the entry the result tags as Japanese.
        b.spTargetLang.setSelection(2)
        b.btnTest.performClick()
        // Done when the button is enabled again and the text no longer shows the in-progress
        // prefix.
        TestJobs.waitFor("translation") { b.btnTest.isEnabled && !b.tvResult.text.startsWith("测试中") }
        val shown = b.tvResult.text.toString()
        assertTrue(shown, shown.startsWith("模型：qwen-mt-flash\n") && shown.endsWith("\n\n[Japanese] 早上好"))
    }
}
