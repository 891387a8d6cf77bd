/*
 * Checks the byte format of link frames: SendData builders are compared byte for byte, and raw
 * frames are fed to the ReceiveData singleton to check the events and ACKs that come back.
 * `receive` hands one notification's bytes to ReceiveData under a fixed MAC and records any ACK it
 * asks to send. Events reach the test through a WatchSDK listener that is added before each test
 * and removed after it. That keeps the shared SDK from filling the next test's list.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesGeneralDeviceParamsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AckEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ProductInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.Alarm
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The frame rules the link rests on: what SendData writes and what ReceiveData/ProtocolParser read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReceiveDataTest {
    private val mac = "C0:FF:EE:26:00:09"
    private val events = mutableListOf<BaseEvent>()
    private val listener = WatchSDK.OnEventListener { events.add(it) }
    /**
     * Every ACK frame that ReceiveData produces for received data, in order.
     */
    private val acks = mutableListOf<ByteArray>()

    @Before
    fun listen() = WatchSDK.getSDK().addOnEventListener(listener)

    @After
    fun stop() = WatchSDK.getSDK().removeOnEventListener(listener)

    /**
     * Each call passes one notification; ReceiveData keeps a partial frame between calls, as the
     * split test relies on.
     */
    private fun receive(bytes: ByteArray) = ReceiveData.getInstance().setOnData(object : ReceiveData.OnGetData {
        override fun onResultValue() = bytes
        override fun onAckDataCallBack(ack: ByteArray) {
            acks.add(ack)
        }
    }, mac)

    /**
     * Converts ints to bytes, so values above 127 wrap: 0xCD becomes -51.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun queriesCarryTheirSubTypeAndSettingsTheirKey() {
        assertArrayEquals(bytes(0xCD, 0, 6, 0x15, 1, 0x1A, 0, 1, 0x08), SendData.getQueryAiGlassesPhotoCount())
        assertArrayEquals(bytes(0xCD, 0, 6, 0x15, 1, 0x1A, 0, 1, 0x24), SendData.getQueryAiGlassesHomeFeatures())
        assertArrayEquals(bytes(0xCD, 0, 7, 0x12, 1, 0x2E, 0, 2, 0x04, 1), SendData.getAiGlassesRemoveSleepSwitch(true))
        assertArrayEquals(bytes(0xCD, 0, 6, 0x12, 1, 0x2E, 0, 1, 0x0B), SendData.getAiGlassesFtpEnable())
    }

    @Test
    fun anAlarmListIsSentWithOneFiveByteValueAnAlarm() {
        // Only the first 8 bytes are compared, so the contents of the default Alarm's own 5 bytes
        // are left unchecked.
        assertArrayEquals(bytes(0xCD, 0, 10, 0x12, 1, 0x02, 0, 5), SendData.getSetAlarmValue(listOf(Alarm())).copyOf(8))
        // One character per byte: 1,0,0,0,0,0,1 gives "1000001".
        assertEquals("1000001", SendData.weeksBytesToString(bytes(1, 0, 0, 0, 0, 0, 1)))
    }

    @Test
    fun reportSplitOverTwoNotificationsIsAckedAndParsedUnderTheEventsNames() {
        // WAN list: 2 networks (id, ssid, password)
        val frame = bytes(0xCD, 0, 21, 0x15, 1, 0x1A, 0, 16, 0x0C, 2, 1, 3, 'a'.code, 'b'.code, 'c'.code, 1, 'x'.code,
            2, 2, 'h'.code, 'o'.code, 1, 'y'.code, 0)
        // The first 10 bytes alone must produce no event; parsing waits until the rest arrives.
        receive(frame.copyOfRange(0, 10))
        assertTrue(events.isEmpty())
        receive(frame.copyOfRange(10, frame.size))
        // single() also fails if the frame produced the event twice, once per piece.
        val list = events.filterIsInstance<AIGlassesWanListEvent>().single()
        assertEquals(mac, list.macAddress)
        assertEquals(listOf(1 to "abc", 2 to "ho"), list.wifiList.map { it.id to it.name })
        assertEquals("x", list.wifiList[0].password)
        // Exactly one ACK for the reassembled frame, not one per notification.
        assertArrayEquals(bytes(0xDC, 0, 6, 0x15, 0x1A, 0, 16, 0x0C, 1), acks.single())
    }

    @Test
    fun generalParamsAndProductInfoReachTheirFields() {
        receive(bytes(0xCD, 0, 17, 0x15, 1, 0x1A, 0, 12, 0x20, 1, 60, 55, 0, 1, 5, 1, 1, 50, 40, 3))
        val params = events.filterIsInstance<AIGlassesGeneralDeviceParamsEvent>().single()
        assertEquals(listOf(1, 60, 55, 5, 1, 50, 40, 3), listOf(params.gpVer, params.brightnessPct, params.saturationPct,
            params.liveCap, params.liveTrans, params.sharpnessPct, params.contrastPct, params.skinId))
        // The flags are derived from the same payload, so they are checked together with the
        // numeric fields.
        assertTrue(params.valid && params.isLiveTcpSignalSupported && params.isLiveUdpTransport)

        receive(bytes(0xCD, 0, 13, 0x1A, 1, 0x15, 0, 8, 3, 'A'.code, 'G'.code, '2'.code, 3, 'P'.code, 'r'.code, 'o'.code))
        val info = events.filterIsInstance<ProductInfoEvent>().single()
        // The payload is split into two strings, one for each field.
        assertEquals("AG2" to "Pro", info.productInfo to info.productType)
    }

    @Test
    fun ackMatchesOnlyTheCommandItAnswers() {
        val setQuality = SendData.getAiGlassesQualitySetting(2)
        receive(bytes(0xDC, 0, 6, 0x12, 0x2E, 0, 2, 0x11, 1))
        val ack = events.filterIsInstance<AckEvent>().single()
        // isCurrentAck holds for the quality setting that this ACK answers.
        assertTrue(ack.isSuccess && ack.isCurrentAck(setQuality))
        // A different setting and the quality query both fail to match, even with the same value.
        assertFalse(ack.isCurrentAck(SendData.getAiGlassesAiVolumeSetting(2)))
        assertFalse(ack.isCurrentAck(SendData.getQueryAiGlassesQuality()))
    }
}
