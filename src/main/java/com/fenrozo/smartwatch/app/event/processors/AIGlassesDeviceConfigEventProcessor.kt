/*
 * Reacts to a configuration event from AI glasses by first passing it to the global state manager
 * and then deciding, flag by flag, which follow-up capability queries to write over BLE. For the
 * cached capabilities, a query is sent when the stored config record is stale (older than 24
 * hours), lacks the needed fields, or the firmware version has changed. The media capture status
 * is queried whenever supported. Each query goes through sendCapabilityQueryWithSmartRetry, which
 * listens on the default EventBus for the matching response class, waits, and resends once if
 * nothing arrived. The queries run one after another because each call suspends through its wait,
 * and the optional SET 0x17 is written last.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.FirmwareVersionUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesGeneralDeviceParamsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesMediaCaptureStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoPostProcessingCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * AI眼镜设备配置事件处理器
 * 接收设备配置信息并保存到本地状态管理器
 */
class AIGlassesDeviceConfigEventProcessor : EventProcessor<AIGlassesDeviceConfigEvent> {
    
    /**
     * The event reaches the global state manager before the MAC check, so an event with a null or
     * empty MAC still updates state but triggers no queries.
     */
    override suspend fun processEvent(event: AIGlassesDeviceConfigEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理AI眼镜设备配置事件: " +
                "longPress3SUIVisible=${event.longPress3SUIVisible}, " +
                "useBluetoothForTransfer=${event.useBluetoothForTransfer}, " +
                "voiceLinkPrioritySettingVisible=${event.voiceLinkPrioritySettingVisible}, " +
                "photoPostProcessingCapabilitySupported=${event.photoPostProcessingCapabilitySupported}, " +
                "wearDetectionSupported=${event.wearDetectionSupported}, " +
                "generalDeviceParamsSupported=${event.generalDeviceParamsSupported}, " +
                "mediaCaptureSupported=${event.mediaCaptureSupported}, " +
                "recordingParamsSupported=${event.recordingParamsSupported}, " +
                "touchMappingSupported=${event.touchMappingSupported}, " +
                "homeFeaturesSupported=${event.homeFeaturesSupported}, " +
                "simultaneousTranslationHandsFree=${event.simultaneousTranslationHandsFree}, " +
                "macAddress=$macAddress")
            
            // 处理事件
            GlobalStateManager.getInstance().handleDeviceConfigEvent(event, macAddress)
            
            // 没有 MAC 地址时不再请求细分能力
            if (macAddress.isNullOrEmpty()) return
                
            // The cache is null for a device with no stored record. That makes every cache-gated
            // query go out, and it makes hasXCache false below.
            val repo = AiGlassesDeviceConfigRepository.getInstance()
            val cache = repo.getDeviceConfig(macAddress)
            // Fresh means updatedAt is positive and younger than 24*60*60*1000 = 86,400,000 ms.
            // For example, a record updated 25 hours ago is stale, so every supported cache-gated
            // query is resent even if its fields are present.
            val isCacheFresh = cache != null &&
                    cache.updatedAt > 0 &&
                    (System.currentTimeMillis() - cache.updatedAt) < 24 * 60 * 60 * 1000L
            
            // 固件版本变更检测：从 BluetoothManager 获取当前固件版本，与缓存中的版本比较
            val currentFwVersion = BluetoothManager.getInstance().getDeviceVersion(macAddress)
            // When the device version cannot be normalized, the result is null, and
            // firmware-change detection is switched off for this event.
            val normalizedFwVersion = FirmwareVersionUtils.normalizeForUpgradeCompare(currentFwVersion)
            val cachedFwVersion = repo.getHomeFeaturesFirmwareVersion(macAddress)
            // There are three cases. With no current version, firmwareChanged is false. When a
            // record exists but no version was stored with it, it is true. Otherwise, including
            // when there is neither a record nor a stored version, isUpgradeVersionChanged
            // decides.
            val firmwareChanged = if (normalizedFwVersion == null) {
                false
            } else if (cachedFwVersion == null && cache != null) {
                // 老数据没有版本记录，视为版本变更
                true
            } else {
                FirmwareVersionUtils.isUpgradeVersionChanged(cachedFwVersion, normalizedFwVersion)
            }
            // This only logs. The flag itself is checked separately in each capability branch
            // below, where it overrides a fresh cache.
            if (firmwareChanged) {
                AppLog.i(TAG, "固件版本发生变化($cachedFwVersion -> $normalizedFwVersion)，忽略24小时缓存限制，重新请求设备能力")
            }
            
            // 1. 照片后处理能力 (0x1F)
            if (event.photoPostProcessingCapabilitySupported) {
                // 使用缓存优化：仅当缓存过期、从未获取过、或固件版本变更时才请求
                val hasPhotoCache = cache?.photoPostProcessingMode != null && 
                                    cache.photoPostProcessingTargetPixels != null
                
                // Both the mode and the target pixels must be present for a cache hit. A fresh
                // record with a mode but null target pixels still triggers 0x1F.
                if (!isCacheFresh || !hasPhotoCache || firmwareChanged) {
                    AppLog.i(TAG, "检测到固件支持照片后处理(版本变更=${firmwareChanged})，动态请求 0x1F 详细信息")
                    val queryPhotoPostProcCmd = SendData.getQueryAiGlassesPhotoPostProcessingCapability()
                    sendCapabilityQueryWithSmartRetry(
                        macAddress, 
                        queryPhotoPostProcCmd, 
                        "获取照片导出后处理能力(0x1F)",
                        AIGlassesPhotoPostProcessingCapabilityEvent::class.java
                    )
                } else {
                    AppLog.d(TAG, "本地已缓存新鲜的照片后处理能力，无需重复请求 0x1F")
                }
            } else {
                AppLog.d(TAG, "固件不支持照片后处理能力，无需请求 0x1F")
            }
            
            // 2. 通用设备参数 (0x20)
            if (event.generalDeviceParamsSupported) {
                // 使用缓存优化：仅当缓存过期、从未获取过、或固件版本变更时才请求
                val hasParamsCache = cache?.defaultBrightnessPct != null && 
                                     cache.defaultSaturationPct != null
                
                // This uses the same rule as 0x1F. A missing brightness or saturation value counts
                // as a cache miss.
                if (!isCacheFresh || !hasParamsCache || firmwareChanged) {
                    AppLog.i(TAG, "检测到固件支持通用设备参数(版本变更=${firmwareChanged})，动态请求 0x20 详细信息")
                    val queryGenDeviceParamsCmd = SendData.getQueryAiGlassesGeneralDeviceParams()
                    sendCapabilityQueryWithSmartRetry(
                        macAddress, 
                        queryGenDeviceParamsCmd, 
                        "获取通用设备参数(0x20)",
                        AIGlassesGeneralDeviceParamsEvent::class.java
                    )
                } else {
                    AppLog.d(TAG, "本地已缓存新鲜的通用设备参数，无需重复请求 0x20")
                }
            } else {
                AppLog.d(TAG, "固件不支持通用设备参数，无需请求 0x20")
            }

            // 3. 多媒体采集能力 (0x16 设置 + 0x21 状态)，每次都请求状态
            if (!event.mediaCaptureSupported) {
                AppLog.d(TAG, "固件不支持多媒体采集，无需请求 0x21")
            } else {
                // No cache check is made here, so every config event for a device that supports
                // media capture writes 0x21 and waits out the retry delay.
                AppLog.i(TAG, "检测到固件支持多媒体采集（SET 0x16 + GET 0x21），动态请求 0x21 状态")
                val queryMediaCaptureStatusCmd = SendData.getQueryAiGlassesMediaCaptureStatus()
                sendCapabilityQueryWithSmartRetry(
                    macAddress,
                    queryMediaCaptureStatusCmd,
                    "获取媒体采集状态(0x21)",
                    AIGlassesMediaCaptureStatusEvent::class.java
                )
            }

            // 4. 录像参数能力 (0x22)
            if (!event.recordingParamsSupported) {
                AppLog.d(TAG, "固件不支持录像参数能力，无需请求 0x22")
            } else {
                // A cache hit requires both the resolutions JSON and the durations JSON to be
                // stored. Either one being null forces 0x22.
                val hasRecordingCache = cache?.recordingResolutionsJson != null &&
                    cache.recordingDurationsJson != null
                if (!isCacheFresh || !hasRecordingCache || firmwareChanged) {
                    AppLog.i(TAG, "检测到固件支持录像参数能力(版本变更=${firmwareChanged})，动态请求 0x22 详细信息")
                    val queryRecordingParamsCmd = SendData.getQueryAiGlassesRecordingParamsCapability()
                    sendCapabilityQueryWithSmartRetry(
                        macAddress,
                        queryRecordingParamsCmd,
                        "获取录像参数能力(0x22)",
                        AIGlassesRecordingParamsCapabilityEvent::class.java
                    )
                } else {
                    AppLog.d(TAG, "本地已缓存新鲜的录像参数能力，无需重复请求 0x22")
                }
            }

            // 5. 触控映射树 (0x23)
            if (event.touchMappingSupported) {
                // 仅当缓存过期、仓库中没有映射树、或固件版本变更时才请求
                val hasTouchMappingInDb = repo.getTouchMappingTree(macAddress) != null
                // Presence is read from the repository's touch mapping tree rather than from a
                // field on the config record. Freshness and firmware change still come from the
                // record.
                if (!isCacheFresh || !hasTouchMappingInDb || firmwareChanged) {
                    AppLog.i(TAG, "检测到固件支持触控映射树(版本变更=${firmwareChanged})，动态请求 0x23 详细信息")
                    val queryTouchMappingCmd = SendData.getQueryAiGlassesTouchMapping()
                    sendCapabilityQueryWithSmartRetry(
                        macAddress,
                        queryTouchMappingCmd,
                        "获取触控映射树(0x23)",
                        AIGlassesTouchMappingEvent::class.java
                    )
                } else {
                    AppLog.d(TAG, "本地已缓存新鲜的触控映射树，无需重复请求 0x23")
                }
            } else {
                AppLog.d(TAG, "固件不支持触控映射树，无需请求 0x23")
            }

            // 6. 首页功能 (0x24)：独立请求，不与 0x22 强耦合
            if (!event.homeFeaturesSupported) {
                AppLog.d(TAG, "固件不支持首页功能能力，无需请求 0x24")
            } else {
                // 缓存优化：同 0x22，以仓库中是否已有首页功能 id 作为缓存命中依据
                val hasHomeFeaturesCache = repo.getDeviceHomeFeatureIds(macAddress) != null
                // Presence is judged by whether the repository returns home feature ids for this
                // MAC. A null result counts as a miss.
                if (!isCacheFresh || !hasHomeFeaturesCache || firmwareChanged) {
                    // On a firmware change, the home features cache is cleared before the query is
                    // written. Only this branch clears anything; the other capabilities keep their
                    // old values until a response arrives.
                    if (firmwareChanged) {
                        AppLog.i(TAG, "固件版本变化($cachedFwVersion -> $normalizedFwVersion)，重新请求 0x24")
                        // 清除旧版本缓存，确保新版本数据不被 24 小时缓存阻挡
                        repo.clearHomeFeaturesCache(macAddress)
                    } else {
                        AppLog.i(TAG, "检测到固件支持首页功能能力，动态请求 0x24 详细信息")
                    }
                    val queryHomeFeaturesCmd = SendData.getQueryAiGlassesHomeFeatures()
                    sendCapabilityQueryWithSmartRetry(
                        macAddress,
                        queryHomeFeaturesCmd,
                        "获取首页功能能力(0x24)",
                        AIGlassesHomeFeaturesEvent::class.java
                    )
                } else {
                    AppLog.d(TAG, "本地已缓存新鲜的首页功能能力，无需重复请求 0x24")
                }
            }

            // 7. App 会话激活态 (0x17)：仅 bit16 置位时下发，否则严禁
            if (event.appActiveSupported) {
                AppLog.i(TAG, "检测到固件支持 App 会话激活态（GET 0x1B 位16=1），向当前设备声明 Active=1")
                try {
                    // 第二个参数固定写 0
                    val setActiveCmd = SendData.getAiGlassesAppActiveSetting(true, 0)
                    // This is a single write with no listener and no retry. Its own try/catch
                    // turns a failure into a warning, so it is not reported as a failure of the
                    // whole event.
                    GadgetsBleManager.writeData(macAddress, setActiveCmd,
                        DataSendPriority.NORMAL, "声明当前会话Active(SET 0x17)")
                } catch (e: Exception) {
                    AppLog.w(TAG, "下发会话激活态失败: ${e.message}")
                }
            } else {
                AppLog.d(TAG, "固件不支持 App 会话激活态（位16=0），严禁下发 SET 0x17")
            }
            
        } catch (e: Exception) {
            // An exception in any step ends processing at that point, so the capability queries
            // after the failing one are not sent for this event.
            AppLog.e(TAG, "处理AI眼镜设备配置事件失败: ${e.message}", e)
        }
    }
    
    /**
     * 智能重试查询：
     * - 监听事件，仅 [responseEventClass] 类型的事件视为响应
     * - 收到响应后立即取消注册，不再重试
     * - 延迟后仍未收到响应则重试一次
     */
    private suspend fun <T : BaseEvent> sendCapabilityQueryWithSmartRetry(
        macAddress: String,
        data: ByteArray,
        description: String,
        responseEventClass: Class<T>
    ) {
        // This is set from the listener callback and read after the delay to choose between
        // retrying and logging success.
        var isSuccess = false
        
        // 动态监听设备的能力响应
        val eventListener = object {
            // POSTING runs onEvent on the thread that posts the event. The listener unregisters
            // itself from inside the handler on its first match.
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(event: BaseEvent) {
                // Matching is by class alone. The subscription type is BaseEvent, and any event of
                // the requested class posted on the default bus counts as the response.
                if (responseEventClass.isInstance(event)) {
                    isSuccess = true
                    EventBus.getDefault().unregister(this)
                }
            }
        }
        
        try {
            // Registering before the first write means a response that arrives quickly after the
            // write is not missed.
            EventBus.getDefault().register(eventListener)
            // 第一次发送请求（优先级维持 NORMAL）
            GadgetsBleManager.writeData(macAddress, data, DataSendPriority.NORMAL, description)
            
            // 延迟等待响应
            delay(CAPABILITY_QUERY_RETRY_DELAY_MS)
            
            // At most one retry is made. After the second write the function returns without
            // waiting or checking for a response again.
            if (!isSuccess) {
                AppLog.w(TAG, "$description 未收到响应，开始重试")
                // 未收到响应，执行一次重试
                GadgetsBleManager.writeData(macAddress, data, DataSendPriority.NORMAL, "$description-重试")
            } else {
                AppLog.d(TAG, "$description 已收到响应，无需重试")
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than logged, and the finally block still removes the
            // listener.
            throw e
        } catch (e: Exception) {
            AppLog.w(TAG, "$description 异常: ${e.message}")
        } finally {
            // 清理监听器防止内存泄漏，注销失败时忽略
            try {
                // The listener may already have unregistered itself on a match, so registration is
                // checked to avoid unregistering twice.
                if (EventBus.getDefault().isRegistered(eventListener)) {
                    EventBus.getDefault().unregister(eventListener)
                }
            } catch (e: Exception) {
            }
        }
    }
    
    override fun getEventType(): Class<AIGlassesDeviceConfigEvent> = AIGlassesDeviceConfigEvent::class.java
    
    override fun getPriority(): Int = 3
    
    override fun needImmediateProcess(): Boolean = true
    
    /**
     * With a 1500 ms wait per query, an event that needs all five queries spends at least 5 × 1500
     * = 7500 ms before SET 0x17 is written.
     */
    companion object {
        // 首次请求后等待响应的时间，超时则重试
        private const val CAPABILITY_QUERY_RETRY_DELAY_MS = 1500L
        private const val TAG = "AIGlassesDeviceConfigEventProcessor"
    }
}
