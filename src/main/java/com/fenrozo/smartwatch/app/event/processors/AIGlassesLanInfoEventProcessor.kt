/*
 * Saves the glasses' local network info under a device MAC. It takes the MAC passed in, or else
 * the MAC of the current device from GadgetsBleManager. With no usable MAC it logs a warning and
 * saves nothing. Exceptions from the lookup or the repository call are caught and logged.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.smartwatch.app.db.repository.AIGlassesLanInfoRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜局域网络信息事件处理器
 * 处理来自AI眼镜的局域网络信息事件，将数据保存到数据库
 */
class AIGlassesLanInfoEventProcessor : EventProcessor<AIGlassesLanInfoEvent> {

    companion object {
        private const val TAG = "AIGlassesLanInfoEventProcessor"
    }

    override suspend fun processEvent(event: AIGlassesLanInfoEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜局域网信息事件: SSID=${event.ssid}")

            // 获取设备MAC地址，如果macAddress为空则从GadgetsBleManager获取当前设备
            val deviceMac = macAddress ?: run {
                val currentDevice = GadgetsBleManager.getCurrentDevice()
                currentDevice?.macAddress
            }

            // 如果MAC地址为空，无法保存数据
            if (deviceMac.isNullOrEmpty()) {
                AppLog.w(TAG, "无法获取设备MAC地址，跳过保存AI眼镜局域网信息")
                return
            }

            // 调用数据库操作，保存局域网络信息到数据库
            val repository = AIGlassesLanInfoRepository.getInstance()
            repository.handleAIGlassesLanInfoEventSync(event, deviceMac)

            AppLog.d(TAG, "AI眼镜局域网信息已保存到数据库，MAC地址: $deviceMac")
        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜局域网信息事件失败: ${e.message}")
        }
    }

    override fun getEventType(): Class<AIGlassesLanInfoEvent> {
        return AIGlassesLanInfoEvent::class.java
    }

    override fun getPriority(): Int {
        return 0
    }

    override fun needImmediateProcess(): Boolean {
        return true
    }
}
