/*
 * Runs GadgetsBleManager end to end against GlassesStandIn. The first test scans, connects, checks
 * the stored record against the advertisement, and receives a battery report and a photo-count
 * answer. It then survives a dropped link and unbinds. The second test covers AckTimeoutMonitor
 * alone, and the third a video recording started and stopped by writes. Events from WatchSDK are
 * collected into thread-safe lists, and TestJobs.waitFor polls each labelled condition.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.app.Application
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesMediaCaptureStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BatteryEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.glasses.GlassesStandIn
import com.fenrozo.mywatch.sdk.mybluetoothlib.event.UnbindEvent
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlassesLinkTest {

    @Test
    fun scanConnectQueryReconnectAndUnbind() {
        val app = RuntimeEnvironment.getApplication()
        val glasses = GlassesStandIn.start(app)
        val events = CopyOnWriteArrayList<BaseEvent>()
        GadgetsBleManager.init(app)
        WatchSDK.getSDK().addOnEventListener { events.add(it) }

        val result = TestJobs.scanGlasses()
        // Parsing the scan result must succeed (the !! fails otherwise) and report device type 1.
        assertEquals(1, GadgetsBleManager.parseDeviceRecordInfo(result)!!.deviceType)

        GadgetsBleManager.connectDevice(result.device, GadgetsBleManager.parseDeviceRecordInfo(result))
        waitFor("ready link") { GadgetsBleManager.isDeviceReady(GlassesStandIn.MAC) }
        // getCurrentDevice is a suspend function, so each poll wraps it in runBlocking.
        waitFor("current device") { runBlocking { GadgetsBleManager.getCurrentDevice() }?.macAddress == GlassesStandIn.MAC }
        // once the link is ready, the record still holds what the advertisement told (type, firmware version)
        waitFor("link state") { GadgetsBleManager.currentDeviceConnectionState.value }
        val record = runBlocking { GadgetsBleManager.getCurrentDevice() }!!
        val advertised = GadgetsBleManager.parseDeviceRecordInfo(result)!!
        assertEquals(advertised.deviceType, record.deviceType)
        assertEquals(advertised.version, record.firmwareVersion)

        // Changing the glasses' state makes them send a report; the wait needs both the level and
        // the charging flag to match.
        glasses.state().setBattery(42, true)
        waitFor("battery event") { events.any { it is BatteryEvent && it.battery == 42 && it.isCharging } }

        GadgetsBleManager.writeData(GlassesStandIn.MAC, SendData.getQueryAiGlassesPhotoCount())
        waitFor("photo count") { events.any { it is AIGlassesPhotoCountEvent && it.macAddress == GlassesStandIn.MAC } }
        // Compares the latest photo-count event with the count the glasses hold, so an earlier
        // event cannot satisfy it.
        assertEquals(glasses.state().photoCount(), events.filterIsInstance<AIGlassesPhotoCountEvent>().last().count)
        assertTrue(BleDeviceManager.isDeviceConnected(GlassesStandIn.MAC))

        // the glasses drop the link: the library scans for them and connects again
        glasses.disconnect()
        // The loss is awaited first; otherwise the next wait could pass on the old link before it
        // dropped.
        waitFor("link lost") { !BleDeviceManager.isDeviceConnected(GlassesStandIn.MAC) }
        waitFor("link back") { GadgetsBleManager.isDeviceReady(GlassesStandIn.MAC) }

        // unbind: the unbind event goes out, the record is removed and the link closed
        val unbound = CopyOnWriteArrayList<BaseEvent>()
        // A listener on GadgetsBleManager, separate from the WatchSDK one, that keeps only
        // UnbindEvents.
        GadgetsBleManager.setOnEventListener(object : GadgetsBleManager.OnEventListener {
            override fun onEvent(event: BaseEvent?) {
                if (event is UnbindEvent) unbound.add(event)
            }
        })
        GadgetsBleManager.unbindDevice(GlassesStandIn.MAC)
        waitFor("unbind event") { unbound.any { it.macAddress == GlassesStandIn.MAC } }
        // Removal from the device list is checked through a suspend call, polled like the others.
        waitFor("record removed") { runBlocking { !GadgetsBleManager.isDeviceInList(GlassesStandIn.MAC) } }
        waitFor("link closed") { !glasses.state().connected() }
    }

    /** A wait still open when the ACK monitor is disabled is not reported as a lost link later. */
    @Test
    fun disablingTheAckMonitorEndsTheWaitsItCanNoLongerClose() {
        // With a timeout of 50 and no retries, any wait still running would report the device
        // lost; an empty list after the sleep shows that disabling ended it.
        val monitor = AckTimeoutMonitor()
        val lost = CopyOnWriteArrayList<String>()
        monitor.setConfig(AckTimeoutMonitor.Config(ackTimeout = 50, maxRetryCount = 0))
        monitor.setDeviceDisconnectedCallback { lost.add(it) }
        monitor.setEnabled(true)
        // Opens a wait for the ACK of this query, which never arrives here.
        monitor.onDataSent(GlassesStandIn.MAC, SendData.getQueryAiGlassesPhotoCount())
        monitor.setEnabled(false)
        Thread.sleep(500)
        assertTrue(lost.isEmpty())
    }

    /** A video recording runs (reported each second) until the app stops it, then it is done. */
    @Test
    fun aVideoRecordingRunsUntilStopped() {
        val events = CopyOnWriteArrayList<AIGlassesMediaCaptureStatusEvent>()
        // Events sent while connecting are not collected, because the listener is added
        // afterwards.
        TestJobs.connectGlasses()
        WatchSDK.getSDK().addOnEventListener { if (it is AIGlassesMediaCaptureStatusEvent) events.add(it) }
        GadgetsBleManager.writeData(GlassesStandIn.MAC, SendData.getAiGlassesMediaCaptureSetting(4))
        waitFor("running") { events.any { it.phase == 2 && it.action == 4 && it.elapsedSeconds >= 1 } }
        // No phase-4 event may come before the stop is written, so the recording cannot have ended
        // on its own.
        assertTrue(events.none { it.phase == 4 })
        GadgetsBleManager.writeData(GlassesStandIn.MAC, SendData.getAiGlassesMediaCaptureSetting(0))
        waitFor("done") { events.any { it.phase == 4 && it.action == 4 } }
    }
}
