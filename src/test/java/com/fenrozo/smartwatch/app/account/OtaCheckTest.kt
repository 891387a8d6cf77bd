/*
 * Publishes two releases under one product name, then asks DebugServerViewModel for an upgrade
 * from each version. ServerJobs.until runs the main looper until isRequesting turns false, and
 * only then are the status text and the response read.
 */
package com.fenrozo.smartwatch.app.account

import com.fenrozo.smartwatch.app.ui.viewmodels.DebugServerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The OTA check against the app server stand-in: a newer release is offered, the same one is not. */
@RunWith(RobolectricTestRunner::class)
class OtaCheckTest {
    @Test
    fun onlyANewerReleaseIsOffered() {
        val server = ServerJobs.start()
        // The nanoTime suffix gives each run a product name of its own to publish under.
        val name = "Glasses-${System.nanoTime()}"
        server.publishRelease(name, "1.10.0", ByteArray(64) { it.toByte() }, "Fixes", false)
        server.publishRelease(name, "1.9.3", ByteArray(8), "Older", false)
        val vm = DebugServerViewModel()
        // As plain text "1.9.3" sorts above "1.10.0", so the offer of 1.10.0 depends on the
        // versions being compared part by part as numbers (10 > 9).
        vm.checkOTAUpgrade(name, "1.9.3")
        ServerJobs.until("answer") { vm.isRequesting.value == false }
        assertEquals("发现新版本: 1.10.0", vm.requestStatus.value)
        assertTrue(vm.responseData.value!!.contains("/files/ota/$name/1.10.0.bin"))
        vm.checkOTAUpgrade(name, "1.10.0")
        ServerJobs.until("answer") { vm.isRequesting.value == false }
        assertEquals("当前已是最新版本", vm.requestStatus.value)
    }
}
