/*
 * Mirrors the battery level and charging state between GlobalStateManager and LiveData, and passes
 * through product-package and guide-video LiveData owned by singleton managers. It also reads
 * device volumes, either from stored DeviceStatus rows or by querying the glasses. Bluetooth
 * checks run in viewModelScope and hand off to top-level functions in this package, which report
 * back through callbacks. File-count queries are skipped while an import runs and are limited to
 * one every 1000 ms. Incoming events go to the base class first, and this class then handles only
 * the WAN status event itself.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.GlassGuideVideoManager
import com.fenrozo.smartwatch.app.manager.ProductInfoManager
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenrozo.smartwatch.app.ui.viewmodels.getClassicBluetoothBindInfo as getClassicBluetoothBindInfoBody
import com.fenrozo.smartwatch.app.ui.viewmodels.loadCachedGlassGuideVideo as loadCachedGlassGuideVideoBody

/**
 * 主页状态判断ViewModel
 * 负责处理连接状态、蓝牙配对、电池信息等状态判断
 */
class HomeDeterminationViewModel : AiGlassesBaseViewModel() {
    companion object {
        private const val TAG = "HomeDeterminationViewModel"
    }

    // 文件计数查询节流时间
    private var lastQueryFileCountsTime = 0L

    // GlobalStateManager实例
    private val globalStateManager = GlobalStateManager.getInstance()
    
    // 延迟初始化DeviceStatusRepository
    private val repo: DeviceStatusRepository by lazy {
        // The repository is fetched on first access, which is the first loadVolume or volume
        // update call, and that same instance is kept afterwards.
        DeviceStatusRepository.getInstance()
    }

    // GlobalStateManager的LiveData包装
    val batteryLevel = MutableLiveData<Int>()
    // 充电状态 LiveData（来自缓存）
    var isCharging = MutableLiveData<Boolean>()
    // 商品图/法务包准备完成状态（由 ProductInfoManager 统一管理）
    private val productInfoManager = ProductInfoManager.getInstance()
    /**
     * This is the manager's own LiveData object, not a copy, so loadProductImage's
     * loadCachedAndRefresh and any other holder of the singleton can change what observers here
     * see.
     */
    val productPackageReady: LiveData<kotlin.Pair<String, Boolean>> = productInfoManager.productPackageReady

    // === 眼镜引导视频：统一委托给单例管理器 ===
    internal val glassGuideVideoManager = GlassGuideVideoManager.getInstance()
    /**
     * This field and the guide and feature fields below it all expose the manager's LiveData
     * objects directly; this class never writes to them.
     */
    val glassGuideUrl: LiveData<String?> = glassGuideVideoManager.guideUrl

    // AI对角截取动作介绍视频URL LiveData
    val silentSearchUrl: LiveData<String?> = glassGuideVideoManager.silentSearchUrl

    // 通话功能引导视频URL LiveData
    val callUrl: LiveData<String?> = glassGuideVideoManager.callUrl

    // 唤醒识别精准导航视频URL LiveData
    val navigationUrl: LiveData<String?> = glassGuideVideoManager.navigationUrl

    // 多功能按键触控视频URL LiveData
    val buttonTouchUrl: LiveData<String?> = glassGuideVideoManager.buttonTouchUrl

    // 唤醒语音助手识图视频URL LiveData
    val wakeupVoiceAssistantUrl: LiveData<String?> = glassGuideVideoManager.wakeupVoiceAssistantUrl

    // 联动手机快捷指令视频URL LiveData
    val mobileShortcutUrl: LiveData<String?> = glassGuideVideoManager.mobileShortcutUrl

    // AI眼镜使用攻略视频URL LiveData
    val aiGuideUrl: LiveData<String?> = glassGuideVideoManager.aiGuideUrl

    // "AI视觉翻译"功能是否启用 LiveData
    val enableVisualQa: LiveData<Boolean> = glassGuideVideoManager.enableVisualQa

    // "视频直播"功能是否启用 LiveData
    val enableLiveVideo: LiveData<Boolean> = glassGuideVideoManager.enableLiveVideo

    // "视频通话"功能是否启用 LiveData
    val enableAvCall: LiveData<Boolean> = glassGuideVideoManager.enableAvCall

    // "支付转账"功能是否启用 LiveData
    val enablePayment: LiveData<Boolean> = glassGuideVideoManager.enablePayment

    /** 
     * 转换电池电量为25%步进的显示格式
     * 0-20% -> 0%, 20-40% -> 25%, 40-60% -> 50%, 60-80% -> 75%, 80%以上 -> 100%
     */
    fun convertBatteryLevelToDisplayValue(batteryLevel: Int): Int {
        AppLog.d(TAG, "转换电池电量: ${batteryLevel}%")
        
        // Upper bounds are inclusive: 20 gives level 0, 21 gives level 1 (25%), 80 gives level 3
        // (75%) and 81 gives level 4 (100%). Negative inputs fall into the first branch, and
        // values above 100 fall into the last.
        val level = when {
            batteryLevel <= 20 -> 0   // 0-20% -> 0格 -> 0%
            batteryLevel <= 40 -> 1   // 20-40% -> 1格 -> 25%
            batteryLevel <= 60 -> 2   // 40-60% -> 2格 -> 50%
            batteryLevel <= 80 -> 3   // 60-80% -> 3格 -> 75%
            else -> 4                 // 80%以上 -> 4格 -> 100%
        }
        
        // For example, 55% is at most 60, so it maps to level 2, and 2 * 25 gives 50.
        val displayValue = level * 25 // 转换为百分比显示 (0%, 25%, 50%, 75%, 100%)
        AppLog.d(TAG, "电量 ${batteryLevel}% 转换为 ${level} 格，换算后为 ${displayValue}%")
        
        return displayValue
    }
    
    /** 从GlobalStateManager读取电池电量数据 */
    fun loadBatteryLevel() {
        val level = globalStateManager.getBatteryLevel()
        // LiveData.value may only be assigned on the main thread, so this method and the three
        // below must be called from it.
        batteryLevel.value = level
    }

    /** 从GlobalStateManager读取充电状态 */
    fun loadChargingStatus() {
        val charging = globalStateManager.isCharging()
        isCharging.value = charging
    }
    
    /** 将电池电量保存到GlobalStateManager缓存 */
    fun setBatteryLevelToCache(level: Int) {
        // The cache is written before the LiveData, so observers are notified only after
        // GlobalStateManager has been given the new value.
        globalStateManager.setBatteryLevel(level)
        batteryLevel.value = level
    }

    /** 将充电状态保存到GlobalStateManager缓存 */
    fun setChargingStatusToCache(isCharging: Boolean) {
        globalStateManager.setCharging(isCharging)
        this.isCharging.value = isCharging
    }

    /**
     * 检测BR经典蓝牙的连接状态（单体统一函数）
     * @param brMacAddress BR经典蓝牙地址
     * @param onResult 检测结果回调
     */
    fun checkBRConnectionStatus(brMacAddress: String, onResult: (Boolean) -> Unit) {
        // The launch is tied to viewModelScope, so if the ViewModel is cleared first, the work is
        // cancelled and onResult may never be called.
        viewModelScope.launch {
            checkBRConnectionStatusBody(brMacAddress, this@HomeDeterminationViewModel, onResult)
        }
    }

    /**
     * 检测经典蓝牙的绑定状态（单体统一函数）
     * @param brMacAddress BR经典蓝牙地址
     * @param onResult 检测结果回调
     */
    fun checkClassicBluetoothBondState(brMacAddress: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The object is built with the address, this ViewModel and the callback, and is then
            // run at once by invoking it.
            CheckClassicBondStateCoroutine(brMacAddress, this@HomeDeterminationViewModel, onResult)()
        }
    }

    /**
     * 获取BR经典蓝牙地址（单体统一函数）
     * @param bleMacAddress BLE蓝牙地址
     * @param onResult 结果回调，返回BR经典蓝牙地址
     */
    fun getBrMacAddress(bleMacAddress: String, onResult: (String?) -> Unit) {
        viewModelScope.launch {
            lookupBrMacAddress(bleMacAddress, this@HomeDeterminationViewModel, onResult)
        }
    }

    /**
     * 读取经典蓝牙的绑定信息（单体统一函数）
     * @param bleMacAddress BLE蓝牙地址
     * @param onResult 结果回调，返回经典蓝牙绑定信息
     */
    fun getClassicBluetoothBindInfo(bleMacAddress: String, onResult: (String?) -> Unit) {
        viewModelScope.launch {
            // The aliased import names the package-level function; without the alias, this
            // unqualified call would resolve to this member and call itself.
            getClassicBluetoothBindInfoBody(bleMacAddress, onResult)
        }
    }

    /**
     * 加载并缓存商品图与法务包（单例管理）
     */
    fun loadProductImage(mac: String) {
        productInfoManager.loadCachedAndRefresh(mac)
    }

    /**
     * 加载眼镜引导视频 URL，委托单例管理器统一处理；mac 为空白时不处理。
     */
    fun loadCachedGlassGuideVideo(mac: String) {
        // A blank mac returns before any coroutine is launched, so nothing is loaded or changed.
        if (mac.isBlank()) return
        viewModelScope.launch {
            loadCachedGlassGuideVideoBody(mac)
        }
    }

    /** 加载设备音量：若数据库存在则回显，否则查询眼镜 */
    fun loadVolume(mac: String, onResult: (DeviceStatus?) -> Unit) {
        viewModelScope.launch {
            var otherVolume = 0
            var aiVolume = 0
            
            // Each query reports through a callback, so one deferred per query lets the coroutine
            // wait for both results, whichever order they arrive in.
            val otherDeferred = CompletableDeferred<Int>()
            val aiDeferred = CompletableDeferred<Int>()
            
            try {
                val status = repo.getByMac(mac)
                // Stored values are used only when both volumes are non-null. If either is
                // missing, both are queried again from the glasses.
                if (status?.otherVolume != null && status?.aiVoiceVolume != null) {
                    withContext(Dispatchers.Main) { volumeCallbackWithStatus(onResult, status) }
                    return@launch
                }
                
                aiGlassesService.queryOtherVolume { volume ->
                    otherVolume = volume ?: 0
                    otherDeferred.complete(otherVolume)
                }
                aiGlassesService.queryAiVolume { volume ->
                    aiVolume = volume ?: 0
                    aiDeferred.complete(aiVolume)
                }
                
                // Both awaits must finish before the status is built. If a callback never
                // completes its deferred, the coroutine stays suspended until viewModelScope is
                // cancelled.
                otherDeferred.await()
                aiDeferred.await()
                
                // Only the two volumes come from the glasses.
                val newStatus = DeviceStatus(
                    macAddress = mac,
                    otherVolume = otherVolume,
                    aiVoiceVolume = aiVolume
                )
                AppLog.i(TAG, "loadVolume: 查询到设备数据并保存到数据库 $newStatus")
                // onResult is always called on the main thread, whether the data came from the
                // repository or from the glasses.
                withContext(Dispatchers.Main) { volumeCallbackWithStatus(onResult, newStatus) }
            } catch (e: Exception) {
                AppLog.e(TAG, "loadVolume error: ${e.message}")
                // Any exception from the repository read or the queries ends here, and the caller
                // is answered through volumeCallbackWithMac using only the mac.
                withContext(Dispatchers.Main) { volumeCallbackWithMac(onResult, mac) }
            }
        }
    }

    /** 更新数据库中的其他音量 */
    fun updateOtherVolume(mac: String, otherVolume: Int) {
        viewModelScope.launch {
            try {
                // Failures are only logged, and the caller gets no result or error back.
                repo.updateOtherVolume(mac, otherVolume)
            } catch (e: Exception) {
                AppLog.e(TAG, "updateOtherVolume error: ${e.message}")
            }
        }
    }
    
    /** 更新数据库中的AI音量 */
    fun updateAiVolume(mac: String, aiVolume: Int) {
        viewModelScope.launch {
            try {
                repo.updateAiVoiceVolume(mac, aiVolume)
            } catch (e: Exception) {
                AppLog.e(TAG, "updateAiVolume error: ${e.message}")
            }
        }
    }

    override fun onMessageEvent(event: BaseEvent?) {
        // The base class sees every event first. After that, only AIGlassesWanStatusEvent is
        // handled here, and other event types are ignored.
        super.onMessageEvent(event)
        when (event) {
            is AIGlassesWanStatusEvent -> handleAIGlassesWanStatusEvent(event)
        }
    }

    /**
     * 统一的文件计数查询方法
     * 导入进行中时跳过查询
     * 包含1000ms的过滤机制，避免重复请求
     */
    fun queryDeviceFileCounts() {
        // 导入期间避免与传输/导入抢占蓝牙
        if (ImportStateCoordinator.isRunning()) {
            AppLog.d(TAG, "queryDeviceFileCounts: 导入进行中，跳过以免占用蓝牙")
            return
        }
        
        // 过滤机制：1000ms内的重复请求会被过滤
        val currentTime = System.currentTimeMillis()
        // The stored time starts at 0, so the first call passes. Example: after a query at 5000, a
        // call at 5999 (difference 999) is dropped, while one at 6000 proceeds.
        if (currentTime - lastQueryFileCountsTime < 1000) {
            AppLog.d(TAG, "queryDeviceFileCounts: 频繁查询，过滤重复请求")
            return
        }
        // The timestamp moves only when a query is actually sent, so dropped calls and calls
        // skipped during an import do not extend the 1000 ms window.
        lastQueryFileCountsTime = currentTime
        
        // The !! throws a NullPointerException if SendData returns null. The success, timeout and
        // error callbacks here only log.
        writeDataWithEvent<AIGlassesBatchExportEvent>(
            data = SendData.getQueryAiGlassesBatchExport()!!,
            eventClass = AIGlassesBatchExportEvent::class.java,
            onSuccess = { evt ->
                AppLog.d(TAG, "queryDeviceFileCounts: received batch export event")
            },
            onTimeout = {
                AppLog.w(TAG, "queryDeviceFileCounts: timeout")
            },
            onError = { msg ->
                AppLog.e(TAG, "queryDeviceFileCounts: $msg")
            }
        )
    }


}
