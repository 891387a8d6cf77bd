package com.fenrozo.smartwatch.app

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager
import com.fenrozo.smartwatch.app.account.ServerJobs
import com.fenrozo.smartwatch.app.ui.viewmodels.LoginViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.RegisterViewModel
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandIns
import standin.glasses.GlassesStandIn
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Test helpers: stand-ins on, a logged-in user, the glasses connected, the phone on Wi-Fi, the looper run until done. */
object TestJobs {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun waitFor(what: String, seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The app server and cloud AI stand-ins on, and a user registered, activated and logged in through the app. */
    fun loggedIn() {
        // The phone is online (the host's network).
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val server = ServerJobs.start()
        StandIns.startCloudAi(app)
        val email = ServerJobs.newEmail()
        val register = RegisterViewModel()
        register.registerWithEmail(email, "Abc123", true)
        waitFor("registration") { register.registerState.value == RegisterViewModel.RegisterState.SUCCESS }
        ServerJobs.activate(server, email)
        val login = LoginViewModel()
        login.loginWithEmail(email, "Abc123", true)
        waitFor("login") { login.userInfoSaved.value == true }
    }

    /** The glasses stand-in found by a scan and connected as the app connects a device. */
    fun connectGlasses(): GlassesStandIn {
        val glasses = GlassesStandIn.start(app)
        // The app started with Bluetooth off; the system tells it that Bluetooth is on now.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        // The system lists the glasses among its GATT links (the app's reconnect check asks it).
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager::class.java))
            .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, glasses.device())
        GadgetsBleManager.init(app)
        val found = scanGlasses()
        GadgetsBleManager.connectDevice(found.device, GadgetsBleManager.parseDeviceRecordInfo(found))
        waitFor("ready link") { GadgetsBleManager.isDeviceReady(GlassesStandIn.MAC) && SDKCmdManager.isConnected() }
        // The binding screen (BluetoothScanViewModel) records the bound glasses as the current device.
        com.fenrozo.smartwatch.app.utils.MySPUtils.setDeviceMac(GlassesStandIn.MAC)
        return glasses
    }

    /** A BLE scan as the app runs one, until the glasses' advertisement comes. */
    fun scanGlasses(): ScanResult {
        val found = CopyOnWriteArrayList<ScanResult>()
        // The scanner holds its callback weakly, so the callback is kept here until the scan stops.
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                found.add(result)
            }
        }
        BluetoothLeScannerCompat.getScanner().startScan(null, ScanSettings.Builder().build(), callback)
        waitFor("scan result") { found.isNotEmpty() }
        BluetoothLeScannerCompat.getScanner().stopScan(callback)
        return found.first()
    }

    /** The phone is on the Wi-Fi [ssid]. */
    fun joinPhoneWifi(ssid: String) {
        val wifi = app.getSystemService(WifiManager::class.java)
        wifi.isWifiEnabled = true
        val info = WifiInfo::class.java.getDeclaredConstructor().newInstance()
        shadowOf(info).setSSID("\"$ssid\"")
        shadowOf(wifi).setConnectionInfo(info)
    }

    /** [seconds] of a 300 Hz voice, 16 kHz mono 16-bit. */
    fun voice(seconds: Double): ByteArray {
        val n = (16000 * seconds).toInt()
        val out = ByteArray(n * 2)
        for (i in 0 until n) {
            val v = (Math.sin(2 * Math.PI * 300 * i / 16000) * 8000).toInt()
            out[2 * i] = v.toByte()
            out[2 * i + 1] = (v shr 8).toByte()
        }
        return out
    }

    /** The microphone hears [sound] (16 kHz mono 16-bit) as fast as it is read, then silence. */
    fun microphoneHears(sound: ByteArray) {
        var read = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = sound.getOrElse(read + i) { 0 }
                read += sizeInBytes
                return sizeInBytes
            }
        })
    }
}
