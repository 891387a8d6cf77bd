/*
 * Filters the home-feature-list events that the glasses report and stores the accepted ones per
 * device. Invalid events are logged and dropped. Valid ones are paired with the device's
 * normalized firmware version and handed to the device-config repository. Any exception along the
 * way is caught and logged, so a failure here does not escape to the caller of processEvent.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.FirmwareVersionUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager

/**
 * AI 眼镜首页功能列表事件处理器。
 *
 * 合法事件连同设备固件版本交由
 * [com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository].saveDeviceHomeFeatures 保存。
 */
class AIGlassesHomeFeaturesEventProcessor : EventProcessor<AIGlassesHomeFeaturesEvent> {

    /**
     * Resolved on first use, so the repository singleton is not looked up until an event actually
     * arrives.
     */
    private val deviceConfigRepository by lazy {
        AiGlassesDeviceConfigRepository.getInstance()
    }

    override suspend fun processEvent(event: AIGlassesHomeFeaturesEvent, macAddress: String?) {
        try {
            if (!event.valid) {
                AppLog.w(
                    TAG,
                    "忽略非法首页功能列表: HF-Ver=${event.hfVer}, valid=false, 设备=$macAddress"
                )
                return
            }

            AppLog.d(
                TAG,
                "处理首页功能列表: HF-Ver=${event.hfVer}, featureCount=${event.featureIds.size}, 设备=$macAddress"
            )

            // With a null MAC this stays null and the save still runs with a null device MAC and
            // null firmware. Otherwise the raw version read from BluetoothManager is passed
            // through the upgrade-comparison normalizer before saving.
            val deviceFirmwareNorm = macAddress?.let {
                val raw = BluetoothManager.getInstance().getDeviceVersion(it)
                FirmwareVersionUtils.normalizeForUpgradeCompare(raw)
            }

            deviceConfigRepository.saveDeviceHomeFeatures(
                deviceMac = macAddress,
                featureIds = event.featureIds,
                deviceFirmwareNorm = deviceFirmwareNorm,
                eventHfVer = event.hfVer
            )
        } catch (e: Exception) {
            AppLog.e(TAG, "处理首页功能列表事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesHomeFeaturesEvent> {
        return AIGlassesHomeFeaturesEvent::class.java
    }

    override fun getPriority(): Int = 3

    override fun needImmediateProcess(): Boolean = true

    companion object {
        private const val TAG = "AIGlassesHomeFeaturesEventProcessor"
    }
}
