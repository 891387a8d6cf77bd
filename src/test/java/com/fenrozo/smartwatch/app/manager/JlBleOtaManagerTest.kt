/*
 * Drives JlBleOtaManager.startOta against Robolectric's shadow Bluetooth stack. The remote device
 * gets a GATT interceptor that offers a service with one write-without-response characteristic and
 * records each value written. startOta runs in a coroutine on Dispatchers.Main and reports through
 * a callback, and await() idles the main looper until the expected event arrives. One test
 * compares the received bytes with the firmware file and checks the event order. The other checks
 * that an empty file fails with a single event.
 */
package com.fenrozo.smartwatch.app.manager

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

/** The JieLi upgrade flow of JlBleOtaManager: the firmware goes out over the BLE link to the device. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JlBleOtaManagerTest {
    /**
     * One fixed MAC serves both tests.
     */
    private val mac = "C0:FF:EE:26:00:01"

    /**
     * Polls for up to 10 s, idling the main looper every 5 ms so main-dispatcher coroutines and
     * posted callbacks run, then fails if the condition is still false.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    @Test
    fun firmwareIsWrittenToTheDeviceAndTheUpgradeSucceeds() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Both runtime Bluetooth permissions are granted, so the manager's permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val received = ByteArrayOutputStream()
        // The service and characteristic UUIDs are new each run; only the write-without-response
        // property and write permission are fixed.
        val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(
            BluetoothGattCharacteristic(
                UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE
            )
        )
        val device = adapter.getRemoteDevice(mac)
        // The interceptor runs when the manager opens GATT: it makes the service discoverable and
        // wraps the callback the manager registered.
        Shadow.extract<ShadowBluetoothDevice>(device).setGattConnectionInterceptor { gatt ->
            val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
            shadowGatt.addDiscoverableService(service)
            // The manager's own callback is kept, and every event is forwarded to it, so
            // connection, discovery and write results reach it as usual.
            val engine = shadowGatt.gattCallback
            shadowGatt.setGattCallback(object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                    engine.onConnectionStateChange(g, status, newState)

                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = engine.onServicesDiscovered(g, status)

                override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    // Each written value is appended in write order, so received ends as the
                    // concatenation of all chunks.
                    received.write(c.value)
                    engine.onCharacteristicWrite(g, c, status)
                }
            })
            gatt.connect()
        }
        // 1200 bytes of index times 13, truncated to a byte, so a lost, repeated or reordered
        // chunk changes the received bytes.
        val firmware = ByteArray(1200) { (it * 13).toByte() }
        val file = File(app.cacheDir, "glasses_fw.ufw").apply { writeBytes(firmware) }

        val events = mutableListOf<JlBleOtaManager.OtaProgressEvent>()
        // The launch only queues work on the main looper; it runs as await idles the looper.
        CoroutineScope(Dispatchers.Main).launch {
            JlBleOtaManager.getInstance().startOta(app, mac, file) { events.add(it) }
        }
        await { events.lastOrNull() is JlBleOtaManager.OtaProgressEvent.Success }

        // The characteristic received exactly the firmware: every byte once, in order, with
        // nothing else.
        assertArrayEquals(firmware, received.toByteArray())
        assertEquals(JlBleOtaManager.OtaProgressEvent.Connecting, events[0])
        assertEquals(JlBleOtaManager.OtaProgressEvent.Connected, events[1])
        val progress = events.filterIsInstance<JlBleOtaManager.OtaProgressEvent.Transferring>().map { it.progress }
        // Progress starts at exactly 0 and ends at 100 within 0.01.
        assertEquals(0f, progress.first())
        assertEquals(100f, progress.last(), 0.01f)
    }

    @Test
    fun emptyFirmwareFailsBeforeAnyBluetoothWork() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A zero-length firmware file.
        val file = File(app.cacheDir, "empty.ufw").apply { writeBytes(ByteArray(0)) }
        val events = mutableListOf<JlBleOtaManager.OtaProgressEvent>()
        CoroutineScope(Dispatchers.Main).launch {
            JlBleOtaManager.getInstance().startOta(app, mac, file) { events.add(it) }
        }
        // Waits only for the first event.
        await { events.isNotEmpty() }
        // single() requires the failure to be the only event, so no Connecting comes before it.
        assertEquals(JlBleOtaManager.OtaProgressEvent.Failed(20484, "固件文件不存在或为空"), events.single())
    }
}
