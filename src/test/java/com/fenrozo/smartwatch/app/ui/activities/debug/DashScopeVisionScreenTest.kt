/*
 * Opens the vision debug screen behind the gate, answers its image request with an 80x60 green
 * PNG, and asks a question about the picture. The description must carry the image's size, its
 * colour and the prompt, which shows that the picked image and the prompt both reached the
 * service.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import com.fenrozo.smartwatch.app.TestJobs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The DashScope vision debug screen: a picked image is described in answer to the prompt. */
@RunWith(RobolectricTestRunner::class)
class DashScopeVisionScreenTest {
    @Test
    fun pickedImageIsDescribed() {
        DashScopeScreens.behindTheGate()
        val screen = Robolectric.buildActivity(DebugDashScopeVisionActivity::class.java).setup().get()
        val b = screen.mBinding
        DashScopeScreens.token(b.tvApiStatus)
        // The click starts a GET_CONTENT request, which pick() answers with the file's Uri.
        b.btnPickImage.performClick()
        DashScopeScreens.pick(screen, DashScopeScreens.photo(80, 60, 0x20B040))
        b.etPrompt.setText("What colour is it?")
        b.btnStartVision.performClick()
        // Done when the button is enabled again and the progress text has gone.
        TestJobs.waitFor("description", 30) { b.btnStartVision.isEnabled && b.tvResult.text != "识别中…" }
        val shown = b.tvResult.text.toString()
        assertTrue(shown, shown.contains("80x60") && shown.contains("green") && shown.contains("What colour is it?"))
    }
}
