/*
 * Registers a fixed set of 33 event processor instances into the shared EventProcessorManager
 * singleton in one pass, then logs how many processors the manager holds in total and how many it
 * counts as immediate. Unregistering hands teardown to the manager's clear on that same singleton.
 * Both operations keep that singleton as their only shared state. Registration runs inside one try
 * block, so an exception stops the pass partway and leaves the processors added before it still
 * registered. Failures are logged and not rethrown, so a caller cannot tell whether registration
 * succeeded.
 */
package com.fenrozo.smartwatch.app.event

import com.fenrozo.smartwatch.app.event.processors.AIGlassesAiVoiceSwitchEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesBRConnectionStatusEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesQualityEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesResolutionEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesAudioCountEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesBatchExportEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesBatteryEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesControlMethodEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesDeviceConfigEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesGeneralDeviceParamsEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesHomeFeaturesEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesLanInfoEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesLanguageEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesMediaCaptureStatusEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesPassthroughResultEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesPhotoCountEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesPhotoPostProcessingCapabilityEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesRecordingParamsCapabilityEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesRemoveSleepEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesScannedWifiHotspotsEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesStorageSpaceEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesTouchMappingEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesVideoCountEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesVideoDurationEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesVoiceLinkPriorityEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesVoiceToneEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesWanListEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesWanStatusEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesWanSwitchStatusEventProcessor
import com.fenrozo.smartwatch.app.event.processors.AIGlassesWanWifiInfoEventProcessor
import com.fenrozo.smartwatch.app.event.processors.ClassicBluetoothBindEventProcessor
import com.fenrozo.smartwatch.app.event.processors.DeviceCapabilityEventProcessor
import com.fenrozo.smartwatch.app.event.processors.ProductInfoEventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 事件处理器注册器
 * 统一注册和管理所有事件处理器
 */
object EventProcessorRegistry {
    /**
     * This is the tag for every debug and error log line written by both the register and
     * unregister paths.
     */
    private const val TAG = "EventProcessorRegistry"

    /**
     * 注册所有事件处理器
     * 将所有事件处理器注册到事件处理器管理器中
     */
    fun registerAllProcessors() {
        // A single try covers every registration. If any processor constructor or
        // registerProcessor call throws, the later processors are skipped and the earlier ones
        // stay in the manager.
        try {
            AppLog.d(TAG, "开始注册所有事件处理器...")

            // Each processor below goes into this one instance. It is the same instance that
            // unregisterAllProcessors later clears.
            val manager = EventProcessorManager.getInstance()

            // 注册局域网信息事件处理器
            manager.registerProcessor(AIGlassesLanInfoEventProcessor())

            // 注册存储空间信息事件处理器
            manager.registerProcessor(AIGlassesStorageSpaceEventProcessor())

            // 注册批量导出通知事件处理器
            manager.registerProcessor(AIGlassesBatchExportEventProcessor())

            //注册广域网开关状态事件处理器
            manager.registerProcessor(AIGlassesWanSwitchStatusEventProcessor())

            // 注册WiFi信息事件处理器
            manager.registerProcessor(AIGlassesWanWifiInfoEventProcessor())

            // 注册移除休眠事件处理器
            manager.registerProcessor(AIGlassesRemoveSleepEventProcessor())

            // 注册WAN列表事件处理器
            manager.registerProcessor(AIGlassesWanListEventProcessor())

            // 注册WAN状态事件处理器
            manager.registerProcessor(AIGlassesWanStatusEventProcessor())

            // 注册WAN扫描到的WiFi热点事件处理器
            manager.registerProcessor(AIGlassesScannedWifiHotspotsEventProcessor())

            // 注册控制方式事件处理器
            manager.registerProcessor(AIGlassesControlMethodEventProcessor())

            // 注册设备配置事件处理器
            manager.registerProcessor(AIGlassesDeviceConfigEventProcessor())

            // 注册视频时长事件处理器
            manager.registerProcessor(AIGlassesVideoDurationEventProcessor())

            // 注册语音音调事件处理器
            manager.registerProcessor(AIGlassesVoiceToneEventProcessor())

            // 注册AI语音开关事件处理器
            manager.registerProcessor(AIGlassesAiVoiceSwitchEventProcessor())

            // 注册语音链接优先级事件处理器
            manager.registerProcessor(AIGlassesVoiceLinkPriorityEventProcessor())
            
            // 注册透传结果事件处理器
            manager.registerProcessor(AIGlassesPassthroughResultEventProcessor())

            // 注册照片数量统计事件处理器
            manager.registerProcessor(AIGlassesPhotoCountEventProcessor())

            // 注册视频数量统计事件处理器
            manager.registerProcessor(AIGlassesVideoCountEventProcessor())

            // 注册音频数量统计事件处理器
            manager.registerProcessor(AIGlassesAudioCountEventProcessor())

            // 注册电池电量状态事件处理器
            manager.registerProcessor(AIGlassesBatteryEventProcessor())

            // 注册语种事件处理器
            manager.registerProcessor(AIGlassesLanguageEventProcessor())

            // 注册设备能力信息事件处理器
            manager.registerProcessor(DeviceCapabilityEventProcessor())

            // 注册设备照片后处理能力事件处理器
            manager.registerProcessor(AIGlassesPhotoPostProcessingCapabilityEventProcessor())

            // 注册通用设备参数事件处理器
            manager.registerProcessor(AIGlassesGeneralDeviceParamsEventProcessor())

            // The media capture status processor is registered between the general device params
            // and recording params capability processors. Registration order matches the order of
            // the calls here.
            manager.registerProcessor(AIGlassesMediaCaptureStatusEventProcessor())

            // 注册设备录制参数能力事件处理器
            manager.registerProcessor(AIGlassesRecordingParamsCapabilityEventProcessor())

            // The touch mapping processor is registered with a new instance on each call, like
            // every other processor in this method.
            manager.registerProcessor(AIGlassesTouchMappingEventProcessor())

            manager.registerProcessor(AIGlassesHomeFeaturesEventProcessor())

            // The product info processor, like the device capability and classic Bluetooth ones,
            // is not one of the AIGlasses-prefixed classes. It still goes into the same manager.
            manager.registerProcessor(ProductInfoEventProcessor())

            // 经典蓝牙绑定事件处理器
            manager.registerProcessor(ClassicBluetoothBindEventProcessor())
            // These last three registrations still run inside the same try. A failure here leaves
            // all the earlier processors registered.
            manager.registerProcessor(AIGlassesQualityEventProcessor())
            manager.registerProcessor(AIGlassesResolutionEventProcessor())
            manager.registerProcessor(AIGlassesBRConnectionStatusEventProcessor())
            

            // This method makes 33 registerProcessor calls. The logged total comes from the
            // manager itself, so it reflects any processors it already held and however it handles
            // repeated registration.
            AppLog.d(TAG, "所有事件处理器注册完成，共注册 ${manager.getAllProcessors().size} 个处理器")
            // The manager decides which processors count as immediate. This line only reports the
            // size of that subset after registration.
            AppLog.d(TAG, "立即处理器数量: ${manager.getImmediateProcessors().size}")

        } catch (e: Exception) {
            // Only the exception message is logged, not the stack trace. A null message is printed
            // as "null", and the exception is swallowed here.
            AppLog.e(TAG, "注册事件处理器失败: ${e.message}")
        }
    }

    /**
     * 注销所有事件处理器
     * 清理所有注册的事件处理器
     */
    fun unregisterAllProcessors() {
        try {
            AppLog.d(TAG, "开始注销所有事件处理器...")

            // Teardown works on the same singleton that registerAllProcessors filled. It does not
            // touch individual processors.
            val manager = EventProcessorManager.getInstance()
            // All removal is delegated to the manager's clear. This object does not track what it
            // registered, so it does not remove processors one by one.
            manager.clear()

            AppLog.d(TAG, "所有事件处理器注销完成")

        } catch (e: Exception) {
            // As with registration, the failure is only logged. The caller gets no indication that
            // processors may still be registered.
            AppLog.e(TAG, "注销事件处理器失败: ${e.message}")
        }
    }
}
