/*
 * Registers a product with an image zip and a glass URL config on AppServer. It then hands the
 * same MAC, product code and model to ProductInfoManager and GlassGuideVideoManager, as a BLE
 * report would. Both results arrive asynchronously, so until() waits for each before the values
 * are checked.
 */
package com.fenrozo.smartwatch.app.manager

import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.account.ServerJobs.until
import com.fenrozo.smartwatch.app.account.ServerJobs.zip
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIns
import standin.appserver.AppServer

/** The glasses report their product code and model: the product image package and the glass URL config arrive. */
@RunWith(RobolectricTestRunner::class)
class ProductInfoJobsTest {

    @Test
    fun productReportBringsImagePackageAndGuideConfig() {
        StandIns.startAppServer(ApplicationProvider.getApplicationContext())
        val server = AppServer.get()
        // A product code from the clock, so no product registered earlier shares it.
        val code = "C${System.nanoTime() % 100000}"
        // The package holds two images; the gesture tab scene with index 0 must resolve from it
        // once it has been downloaded.
        server.addProduct(code, "M1", zip("pkg/0/0.png", "pkg/2/0.png"))
        server.setGlassUrlConfig(
            code, "M1",
            mapOf("videoUrl" to "https://guide/video", "aiGuideUrl" to "https://guide/ai", "enableLiveVideo" to true)
        )
        val mac = "AA:BB:CC:00:11:22"

        ProductInfoManager.getInstance().refreshFromBleEvent(mac, code, "M1")
        GlassGuideVideoManager.getInstance().refreshFromBleEvent(mac, code, "M1")

        // productPackageReady holds a MAC paired with a flag; the wait ends when it is this MAC
        // with true.
        until("product package") { ProductInfoManager.getInstance().productPackageReady.value == (mac to true) }
        assertNotNull(ProductImagePaths.resolve(mac, ProductImageScene.GestureTab(0)))
        val guide = GlassGuideVideoManager.instance
        // The guide URL and the live-video flag are read only after aiGuideUrl has arrived, so
        // they are expected to come in the same update.
        until("guide config") { guide.aiGuideUrl.value == "https://guide/ai" }
        assertEquals("https://guide/video", guide.guideUrl.value)
        assertEquals(true, guide.enableLiveVideo.value)
    }
}
