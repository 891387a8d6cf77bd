/*
 * Picks a generated 120x90 photo through DashScopeScreens and runs the upscaling. It checks that
 * both the metrics text and the saved file come out at 240x180.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.graphics.BitmapFactory
import com.fenrozo.smartwatch.app.TestJobs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The super resolution debug screen: a picked image is upscaled (twice its sides by default), sharpened, tuned and saved. */
@RunWith(RobolectricTestRunner::class)
class SuperResolutionScreenTest {
    @Test
    fun pickedImageIsUpscaledShownAndSaved() {
        val screen = Robolectric.buildActivity(DebugSuperResolutionActivity::class.java).setup().get()
        val b = screen.mBinding
        b.btnPickImage.performClick()
        DashScopeScreens.pick(screen, DashScopeScreens.photo(120, 90, 0x3060A0))
        // The original size must be shown before the run, which shows the picked image was loaded.
        TestJobs.waitFor("image loaded") { b.tvMetrics.text.startsWith("原图大小: 120x90") }
        b.btnRunSr.performClick()
        TestJobs.waitFor("upscaled", 60) { b.tvMetrics.text.contains("保存路径") }
        val shown = b.tvMetrics.text.toString()
        // The metrics text must begin with the original size line and then the upscaled size line,
        // in that order.
        assertTrue(shown, shown.startsWith("原图大小: 120x90\n超分图大小: 240x180\n"))
        // The save path is taken as everything after the path label, so it has to be the last
        // thing in the metrics text.
        val saved = BitmapFactory.decodeFile(shown.substringAfter("保存路径: "))
        assertEquals(240, saved.width)
        assertEquals(180, saved.height)
    }
}
