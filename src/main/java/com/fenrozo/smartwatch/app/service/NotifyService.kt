/*
 * Runs as the notification listener and forwards selected notifications to the glasses. Posted
 * notifications are broadcast locally, filtered by package through typeOfPackage and turned into
 * text for sendNotifyPush. Calls and SMS are left to the CallService and SmsObserver, which are
 * registered in onCreate and removed in onDestroy. EventBus delivers device button events, which
 * are mapped to MusicControl. The companion keeps the live instance for getInstance and owns the
 * package-to-type mapping and frame building.
 */
package com.fenrozo.smartwatch.app.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.DeviceControlAppEnum
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.NotifyMsgTypeEnm
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceControlAppEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.NotifyMsgHelper
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.receiver.SmsObserver
import com.fenrozo.smartwatch.app.utils.music.ConstData
import com.fenrozo.smartwatch.app.utils.music.MusicControl
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 通知监听服务：系统在用户授予「通知使用权」后绑定本服务。
 * - 状态栏通知按包名转成 SDK 推送帧发到眼镜；
 * - 存活期间监听来电（[CallService]）与新短信（[SmsObserver]），二者经 [sendNotifyPush] 推送；
 * - 为 [MusicControl] 提供媒体会话权限，并把眼镜的上/下切换、暂停键转给它。
 */
class NotifyService : NotificationListenerService() {

    /**
     * Both are set by registerPhoneHooks and cleared by unregisterPhoneHooks; null means nothing
     * is registered.
     */
    private var callService: CallService? = null
    private var smsObserver: SmsObserver? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerPhoneHooks()
        // The check avoids EventBus's exception for registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        AppLog.i(TAG, "NotifyService created")
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        unregisterPhoneHooks()
        // The instance is cleared only if no newer service has replaced it, so a late onDestroy
        // cannot erase the live instance.
        if (instance === this) instance = null
        super.onDestroy()
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        AppLog.i(TAG, "notification listener connected")
        // The return value is discarded; the call is placed here so that it happens after the
        // listener is connected.
        MusicControl.getInstance()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Sent for every posted notification, before any filtering, so receivers also hear about
        // ones that are not pushed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ConstData.BroadCastMsg.NOTIFY_POSTED))
        // Calls and SMS come from CallService and SmsObserver; their own notifications are not forwarded again.
        val type = typeOfPackage(sbn.packageName) ?: return
        // Ongoing notifications are never pushed, whatever their package.
        if (type == NotifyMsgTypeEnm.CALL || type == NotifyMsgTypeEnm.MMS || sbn.isOngoing) return
        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()
        // For example, title "Title" and text "Body" give "Title:Body". An empty title sends the
        // text alone, and an empty text still keeps the colon.
        if (title.isEmpty() && text.isEmpty()) return
        sendNotifyPush(sbn.packageName, if (title.isEmpty()) text else "$title:$text", 0)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ConstData.BroadCastMsg.NOTIFY_REMOVED))
    }

    /** 眼镜按键（0x1C）：向上切换=上一首，暂停键=播放/暂停，向下切换=下一首。 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceControlAppEvent(event: DeviceControlAppEvent) {
        when (event.deviceControlAppEnum) {
            DeviceControlAppEnum.SWITCH_UP -> MusicControl.getInstance().lastMusic()
            DeviceControlAppEnum.SWITCH_PAUSE -> MusicControl.getInstance().playOrPause()
            DeviceControlAppEnum.SWITCH_DOWN -> MusicControl.getInstance().nexMusic()
            else -> Unit
        }
    }

    @Suppress("DEPRECATION")
    private fun registerPhoneHooks() {
        // Without phone-state permission, listen throws SecurityException. Catching it keeps the
        // service alive, and the SMS observer still registers.
        try {
            val telephony = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            callService = CallService().also { telephony.listen(it, PhoneStateListener.LISTEN_CALL_STATE) }
        } catch (e: SecurityException) {
            AppLog.w(TAG, "来电监听未注册: ${e.message}")
        }
        smsObserver = SmsObserver(Handler(Looper.getMainLooper()), this).also {
            // Passing true also reports changes to URIs below the SMS content URI.
            contentResolver.registerContentObserver(Telephony.Sms.CONTENT_URI, true, it)
        }
    }

    @Suppress("DEPRECATION")
    private fun unregisterPhoneHooks() {
        callService?.let {
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(it, PhoneStateListener.LISTEN_NONE)
        }
        smsObserver?.let { contentResolver.unregisterContentObserver(it) }
        // Nulling both makes a second unregister call a no-op.
        callService = null
        smsObserver = null
    }

    companion object {
        private const val TAG = "NotifyService"

        /** CallService 的来电推送包名（带后缀，与来电界面自身的通知区分）。 */
        private const val CALL_PACKAGE = "com.android.incallui_deldel"

        /** SmsObserver 的短信推送包名。 */
        private const val SMS_PACKAGE = "app.mms"

        @Volatile
        private var instance: NotifyService? = null

        fun getInstance(): NotifyService? = instance

        /** 包名对应的推送类型；不在推送范围内的包返回 null。 */
        fun typeOfPackage(pkg: String): NotifyMsgTypeEnm? = when (pkg) {
            // The two synthetic package names are matched before the enum lookup.
            CALL_PACKAGE -> NotifyMsgTypeEnm.CALL
            SMS_PACKAGE -> NotifyMsgTypeEnm.MMS
            else -> NotifyMsgTypeEnm.values().firstOrNull { it.pkgName == pkg }
        }

        /**
         * 推送到眼镜。
         * @param type 来电时 0=挂断，1=来电，2=通话中；消息类为 0
         * @return 发出的帧；类型不支持、未连接或 20 秒内重复时为空
         */
        @JvmStatic
        fun sendNotifyPush(pkg: String, message: String, type: Int): ByteArray {
            val msgType = typeOfPackage(pkg)
            if (msgType == null) {
                AppLog.d(TAG, "不推送的包: $pkg")
                // An empty array, never null, is returned when nothing is sent.
                return ByteArray(0)
            }
            val frame = NotifyMsgHelper.sendNotifyPush(msgType, message, type)
            AppLog.i(TAG, "推送 $msgType (${frame.size} 字节)")
            return frame
        }
    }
}
