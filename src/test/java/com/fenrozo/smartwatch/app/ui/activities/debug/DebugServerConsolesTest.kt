/*
 * Drives the server and FTP debug consoles against local servers started through StandIns. Each
 * test seeds the server, fills the console's fields through mBinding, clicks a button, and waits
 * with ServerJobs.until until the UI settles. Only then does it check the status and result text.
 * The consoles are built directly rather than reached from the hub.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.account.ServerJobs.until
import com.fenrozo.smartwatch.app.account.ServerJobs.zip
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugFtpViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIns
import standin.appserver.AppServer
import standin.ftp.GlassesFtpServer

/** Debug consoles of the app server and the glasses' FTP server (stand-ins), opened as the hub does behind its gate. */
@RunWith(RobolectricTestRunner::class)
class DebugServerConsolesTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun serverConsoleChecksForAnUpgradeAndKeepsTheGatedSectionHidden() {
        StandIns.startAppServer(app)
        // nanoTime in the name keeps releases published by other tests on the same server from
        // matching this check.
        val name = "Glasses-${System.nanoTime()}"
        // Publishing 2.0.1 while 2.0.0 is entered as current means the check must report an
        // upgrade to 2.0.1.
        AppServer.get().publishRelease(name, "2.0.1", ByteArray(32), "New", false)
        val b = Robolectric.buildActivity(DebugServerActivity::class.java).setup().get().mBinding
        // The AI access config section must stay hidden, since the gate was never passed in this
        // test.
        assertEquals(View.GONE, b.layoutAiAccessConfig.visibility)
        b.etAppName.setText(name)
        b.etCurrentVersion.setText("2.0.0")
        b.btnCheckOtaUpgrade.performClick()
        // Waits until the button is enabled again and the status is non-empty and no longer starts
        // with the in-progress prefix, so the final status is the one read.
        until("answer") { b.btnCheckOtaUpgrade.isEnabled && b.tvRequestStatus.text.isNotEmpty() && !b.tvRequestStatus.text.startsWith("正在") }
        assertEquals("发现新版本: 2.0.1", b.tvRequestStatus.text.toString())
        assertTrue(b.tvResponseData.text.contains("2.0.1"))
    }

    @Test
    fun productImageConsoleQueriesThePackageAndInspectsItsZip() {
        StandIns.startAppServer(app)
        // nanoTime mod 100000 gives a short customer code that differs between runs.
        val code = "C${System.nanoTime() % 100000}"
        // The package holds only 0/0.png, 1/0.png and 2/0.png, so the inspection must list 0/0.png
        // as present and 2/1.png as missing.
        AppServer.get().addProduct(code, "M1", zip("0/0.png", "1/0.png", "2/0.png"))
        val b = Robolectric.buildActivity(DebugProductImageActivity::class.java).setup().get().mBinding
        b.etCustomerCode.setText(code)
        b.etCustomerModel.setText("M1")
        b.etFirmwareVersion.setText("V1.0.0")
        b.btnQueryApi.performClick()
        // The zip URL field starting with http shows that the query has answered.
        until("down url") { b.etZipUrl.text.startsWith("http") }
        assertEquals("接口成功", b.tvApiStatusBadge.text.toString())

        b.btnInspectZip.performClick()
        until("zip report") { b.tvZipInspectionResult.text.contains("文件数") }
        val report = b.tvZipInspectionResult.text.toString()
        assertTrue(report, report.contains("✓ 0/0.png") && report.contains("✗ 缺少 2/1.png"))
    }

    @Test
    fun ftpConsoleConnectsListsAndDownloadsTheGlassesMedia() {
        StandIns.startGlassesFtp(app)
        val ftp = GlassesFtpServer.start(app)
        val screen = Robolectric.buildActivity(DebugFtpActivity::class.java).setup().get()
        val b = screen.mBinding
        b.etFtpServer.setText("127.0.0.1")
        b.etFtpPort.setText(ftp.port.toString())
        b.etFtpUsername.setText(GlassesFtpServer.USER)
        b.btnConnectFtp.performClick()
        // Waits on the view model's connection state rather than on any view.
        until("connected") { screen.mViewModel.connectionState.value == DebugFtpViewModel.ConnectionState.CONNECTED }
        b.btnListFiles.performClick()
        // The expected count comes from the server's root folder, so both the listed rows and the
        // download summary must match the files actually served.
        val files = ftp.root.list()!!.size
        until("file list") { (b.rvFtpFiles.adapter as RecyclerView.Adapter<*>).itemCount == files }
        b.btnDownloadAll.performClick()
        until("download") { b.tvLogOutput.text.contains("批量下载完成") }
        assertTrue(b.tvLogOutput.text.toString(), b.tvLogOutput.text.contains("成功：$files 个，失败：0 个"))
    }
}
