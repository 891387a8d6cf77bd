/*
 * EventBus subscriber that ends an unbind once the watched device reports BLE connection status 0.
 * It holds the same finished flag, job and result references and callback as
 * unbindTimeoutFallbackCoroutine. Both paths end in AiGlassesService.finishUnbind and differ only
 * in the reason text.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ConnectStatusEvent
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 解绑最终态：设备主动断开 BLE（status=0）。 */
internal class UnbindDeviceEventListener(
    private val mac: String,
    private val finished: AtomicBoolean,
    private val service: AiGlassesService,
    private val jobRef: Ref.ObjectRef<Job?>,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val callback: (Boolean, String) -> Unit
) {
    /**
     * Delivered on the main thread, and only while this instance is registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectStatusEvent(e: ConnectStatusEvent) {
        // The MAC is compared ignoring case; events with any other status are ignored.
        if (e.macAddress.equals(mac, true) &&
            e.status == 0
        ) {
            AiGlassesService.finishUnbind(
                finished,
                service,
                mac,
                jobRef,
                resultRef,
                callback,
                "监听到设备主动断开连接"
            )
        }
    }
}
