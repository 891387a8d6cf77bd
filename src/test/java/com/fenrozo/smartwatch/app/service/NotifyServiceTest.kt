package com.fenrozo.smartwatch.app.service

import android.app.Application
import android.app.Notification
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Process
import android.provider.Telephony
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.CallStatusEnm
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.NotifyMsgTypeEnm
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.glasses.GlassesStandIn
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Phone-to-glasses forwarding: notifications, calls and SMS reach the glasses as notify frames. The link test runs
 * first in its test JVM: the app's Bluetooth managers stay with the first Application of the process, as in the
 * app's own process (the music keys, which also need a first Application, are in [MusicKeysTest]).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class NotifyServiceTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Notify frames (type 0x12, cmd 0x11 call / 0x12 message) as the glasses stand-in decodes them. */
    private val received = CopyOnWriteArrayList<Pair<Int, ByteArray>>()

    private fun text(frame: ByteArray, header: Int) = String(frame, header, frame.size - header, Charsets.UTF_8)

    private fun chat(title: String, body: String) = StatusBarNotification(
        "com.tencent.mm", "com.tencent.mm", 7, null, 0, 0,
        Notification.Builder(app, "chat").setContentTitle(title).setContentText(body)
            .setSmallIcon(android.R.drawable.sym_def_app_icon).build(),
        Process.myUserHandle(), null, System.currentTimeMillis()
    )

    @Test
    fun notificationCallAndSmsReachTheGlassesAsNotifyFrames() {
        val glasses = GlassesStandIn.start(app)
        glasses.frames().on(0x12, 0x11) { received.add(0x11 to it) }
        glasses.frames().on(0x12, 0x12) { received.add(0x12 to it) }
        connectGlasses()
        Robolectric.setupContentProvider(InboxProvider::class.java, "sms")
        val service = Robolectric.buildService(NotifyService::class.java).create().get()

        service.onNotificationPosted(chat("张三", "晚上一起吃饭"))
        waitFor("message frame") { received.any { it.first == 0x12 } }
        val message = received.first { it.first == 0x12 }.second
        assertArrayEquals(byteArrayOf(0x03, 0x00, 0x00), message.copyOfRange(0, 3))
        assertEquals("张三:晚上一起吃饭", text(message, 3))

        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000")
        waitFor("call frame") { received.any { it.first == 0x11 } }
        val call = received.first { it.first == 0x11 }.second
        assertArrayEquals(byteArrayOf(0x01, 0x00), call.copyOfRange(0, 2))
        assertEquals("/13800138000", text(call, 2))

        // the SDK's ringing state is sent as ringing, as the call hook sends it
        received.clear()
        SDKCmdManager.sendNotifyPush(NotifyMsgTypeEnm.CALL, "/13900139000", CallStatusEnm.CALL_STATE_RINGING)
        waitFor("SDK call frame") { received.any { it.first == 0x11 } }
        assertArrayEquals(byteArrayOf(0x01, 0x00), received.first { it.first == 0x11 }.second.copyOfRange(0, 2))

        received.clear()
        app.contentResolver.notifyChange(Uri.parse("content://sms/inbox/1"), null)
        waitFor("SMS frame") { received.any { it.first == 0x12 } }
        val sms = received.first { it.first == 0x12 }.second
        assertArrayEquals(byteArrayOf(0x01, 0x00, 0x00), sms.copyOfRange(0, 3))
        assertEquals("10086:您的验证码是 4321", text(sms, 3))

        // the same notification again within 20 s is not sent twice
        assertEquals(0, NotifyService.sendNotifyPush("app.mms", "10086:您的验证码是 4321", 0).size)
    }

    /** Packages map to the SDK's push types; the call and SMS hooks push under their own names. */
    @Test
    fun packagesMapToPushTypesAndOthersAreNotSent() {
        assertEquals(NotifyMsgTypeEnm.CALL, NotifyService.typeOfPackage("com.android.incallui_deldel"))
        assertEquals(NotifyMsgTypeEnm.MMS, NotifyService.typeOfPackage("app.mms"))
        assertEquals(NotifyMsgTypeEnm.WeChat, NotifyService.typeOfPackage("com.tencent.mm"))
        assertNull(NotifyService.typeOfPackage("com.example.game"))
        assertEquals(0, NotifyService.sendNotifyPush("com.example.game", "hello", 0).size)
    }

    /** The SMS inbox: one message. */
    class InboxProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("address", "body", "date")).apply { addRow(arrayOf("10086", "您的验证码是 4321", "1700000000000")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
