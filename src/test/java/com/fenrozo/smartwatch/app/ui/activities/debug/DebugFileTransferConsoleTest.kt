package com.fenrozo.smartwatch.app.ui.activities.debug

import android.Manifest
import android.app.Application
import android.os.Environment
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.bluetooth.SPPManager
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.glasses.GlassesStandIn

/** The file-transfer console (opened directly, as the debug hub does behind its gate) against the glasses stand-in. */
@RunWith(RobolectricTestRunner::class)
class DebugFileTransferConsoleTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val storage get() = File(app.filesDir, "standin-glasses-storage")

    private fun open(transport: String): ActivityController<DebugFileTransferActivity> {
        val controller = Robolectric.buildActivity(DebugFileTransferActivity::class.java).setup()
        waitFor("$transport link") { controller.get().mBinding.tvFileTransferStatus.text.contains(transport) }
        return controller
    }

    private fun log(console: DebugFileTransferActivity) = console.mBinding.tvFileTransferLog.text.toString()

    /** Clears the log, runs the action and waits for the log line it leads to. */
    private fun run(console: DebugFileTransferActivity, result: String, action: () -> Unit) {
        console.mBinding.btnFileTransferClearLog.performClick()
        action()
        runCatching { waitFor(result, 30) { log(console).contains(result) } }
            .onFailure { throw AssertionError("no \"$result\" in the console's log:\n${log(console)}", it) }
    }

    /** The list rows as the console binds them. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(console: DebugFileTransferActivity): List<RecyclerView.ViewHolder> {
        val list = console.mBinding.rvFileTransferEntries
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i -> adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) } }
    }

    private fun name(row: RecyclerView.ViewHolder) =
        row.itemView.findViewById<android.widget.TextView>(R.id.tv_file_entry_name)!!.text.toString()

    /**
     * The BLE library keeps one link per process, so the jobs share it: list and put over BLE (the console's
     * fallback), then list, get, put and size, delete and batch import over SPP (its first choice).
     */
    @Test
    fun listGetPutDeleteAndBatchImport() {
        connectGlasses()
        // the app routes the glasses' packets to its voice hub once connected; the console takes them over after that
        waitFor("voice hub on the link") { AiVoiceManager.protocol.getTransportHook() != null }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val saved = app.getExternalFilesDir(null)!!
        val demo = "filetransferlib demo content\n"

        // Without the Bluetooth-connect permission the console takes the glasses' BLE link: list and put
        val bleConsole = open("BLE")
        val ble = bleConsole.get()
        run(ble, "List OK: 5 entries") { ble.mBinding.btnFileTransferList.performClick() }
        assertEquals(storage.list()!!.sorted(), rows(ble).map(::name))
        run(ble, "Verification success") { ble.mBinding.btnFileTransferPut.performClick() }
        assertEquals(demo, File(storage, "filetransfer_demo.txt").readText())
        bleConsole.pause().stop().destroy()

        // With it, the console's own choice: the classic-Bluetooth SPP link to the glasses' BR address
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val infos = DeviceInfoRepository.getInstance(BluetoothLibDatabase.getInstance(app).deviceInfoDao())
        waitFor("BR address known") { runBlocking { infos.getDeviceInfoByMac(GlassesStandIn.MAC)?.brMacAddress } != null }
        val sppConsole = open("SPP")
        val console = sppConsole.get()
        File(storage, "filetransfer_demo.txt").delete()
        run(console, "List OK: 5 entries") { console.mBinding.btnFileTransferList.performClick() }
        val photo = "IMG_20250101_100000.jpg"
        assertEquals(photo, name(rows(console)[0]))

        // get: tapping a row fetches the file
        run(console, "Status: COMPLETED") { rows(console)[0].itemView.performClick() }
        assertArrayEquals(File(storage, photo).readBytes(), File(saved, photo).readBytes())

        // put, then size of the same file on the glasses
        run(console, "Verification success") { console.mBinding.btnFileTransferPut.performClick() }
        assertEquals(demo, File(storage, "filetransfer_demo.txt").readText())
        run(console, "Size OK: ${demo.length} bytes") { console.mBinding.btnFileTransferSize.performClick() }

        // delete the file last fetched
        run(console, "Dele success") { console.mBinding.btnFileTransferDele.performClick() }
        assertFalse(File(storage, photo).exists())

        // batch import: the ticked files are fetched, then deleted on the glasses
        run(console, "List OK: 5 entries") { console.mBinding.btnFileTransferList.performClick() }
        val picked = rows(console).filter { name(it).startsWith("VID_") }
        val videos = picked.map(::name).associateWith { File(storage, it).readBytes() }
        picked.forEach { it.itemView.findViewById<CheckBox>(R.id.cb_batch_select)!!.performClick() }
        run(console, "批量导入完成: 成功 2, 失败 0") { console.mBinding.btnFileTransferBatchImport.performClick() }
        videos.forEach { (video, bytes) -> assertArrayEquals(video, bytes, File(saved, video).readBytes()) }
        waitFor("videos deleted on the glasses") { storage.list()!!.none { it.startsWith("VID_") } }

        // the SPP link drops while BLE stays up: List links SPP again and lists
        SPPManager.getInstance().disconnect()
        waitFor("SPP link down") { !SPPManager.getInstance().isConnected() }
        run(console, "List OK: ${storage.list()!!.size} entries") { console.mBinding.btnFileTransferList.performClick() }
        sppConsole.pause().stop().destroy()
        GadgetsBleManager.unbindDevice(GlassesStandIn.MAC)
        waitFor("link closed") { !GlassesStandIn.get().state().connected() }
    }
}
