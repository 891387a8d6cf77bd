/*
 * Stores the general device parameters reported by the glasses in the per-device config
 * repository, keyed by MAC address, then applies the reported skin and photo-style settings. An
 * event whose valid flag is false is logged and skipped before any write. A valid event updates
 * brightness, saturation, sharpness and contrast defaults, the live-stream codec, capability,
 * transport and protocol version, the OTA transfer value and the skin ID. The two apply calls
 * follow the writes, and every failure is caught and logged.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesGeneralDeviceParamsEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper

/**
 * 通用设备参数事件处理器
 */
class AIGlassesGeneralDeviceParamsEventProcessor : EventProcessor<AIGlassesGeneralDeviceParamsEvent> {

    companion object {
        private const val TAG = "AIGlassesGeneralDeviceParamsEventProcessor"
    }

    /**
     * The repository singleton is fetched on first use, which is the first event handled.
     */
    private val deviceConfigRepository by lazy { AiGlassesDeviceConfigRepository.getInstance() }

    override suspend fun processEvent(event: AIGlassesGeneralDeviceParamsEvent, macAddress: String?) {

        try {
            if (!event.valid) {
                AppLog.w(
                    TAG,
                    "忽略非法通用设备参数: GP-Ver=${event.gpVer}, Brightness=${event.brightnessPct}, Saturation=${event.saturationPct}, 设备=$macAddress"
                )
                // Returning here leaves every stored value for this device as it was.
                return
            }

            AppLog.d(
                TAG,
                "处理通用设备参数: BrightnessPct=${event.brightnessPct}, SaturationPct=${event.saturationPct}, LiveCodec=${event.liveCodec}, OtaXfer=${event.otaXfer}, LiveCap=${event.liveCap}, LiveTrans=${event.liveTrans}, LiveProtoVer=${event.liveProtoVer}, SharpnessPct=${event.sharpnessPct}, ContrastPct=${event.contrastPct}, 设备=$macAddress"
            )

            // 保存通用设备默认亮度百分比到数据库
            deviceConfigRepository.setDeviceDefaultBrightnessPct(macAddress, event.brightnessPct)

            // 保存通用设备默认饱和度百分比到数据库
            deviceConfigRepository.setDeviceDefaultSaturationPct(macAddress, event.saturationPct)

            // 保存通用设备默认锐度百分比到数据库
            deviceConfigRepository.setDeviceDefaultSharpnessPct(macAddress, event.sharpnessPct)

            // 保存通用设备默认对比度百分比到数据库
            deviceConfigRepository.setDeviceDefaultContrastPct(macAddress, event.contrastPct)

            // The live-stream fields and the OTA value are stored exactly as the event reports
            // them, with no range or null check.
            deviceConfigRepository.setDeviceLiveCodec(macAddress,event.liveCodec)

            deviceConfigRepository.setDeviceOtaXfer(macAddress,event.otaXfer)

            deviceConfigRepository.setDeviceLiveCap(macAddress,event.liveCap)

            deviceConfigRepository.setDeviceLiveTrans(macAddress,event.liveTrans)

            deviceConfigRepository.setDeviceLiveProtoVer(macAddress,event.liveProtoVer)

            // 保存通用设备皮肤ID到数据库
            deviceConfigRepository.setDeviceSkinId(macAddress, event.skinId)

            // 如果皮肤 ID 与本地不同则更新并应用
            SkinManager.applyIfChanged(event.skinId)

            // 按需将通用设备参数应用到拍照风格
            PreferenceHelper.applyGeneralDeviceParamsToPhotoStyleIfNeeded(macAddress)

        } catch (e: Exception) {
            // The writes run in sequence, so a throw partway through keeps the earlier writes and
            // skips the later ones, including the skin and photo-style steps.
            AppLog.e(TAG, "处理通用设备参数事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesGeneralDeviceParamsEvent> {
        return AIGlassesGeneralDeviceParamsEvent::class.java
    }

    /**
     * The same priority as the control-method processor, 3.
     */
    override fun getPriority(): Int {
        return 3
    }

    override fun needImmediateProcess(): Boolean {
        return true // 需要立即处理
    }
}
