/*
 * Runs a manual Wi-Fi setup for the glasses. It checks a typed SSID and password, sends them to
 * the device through aiGlassesService.setWanSetting, and retries some failures.
 * connectToWifiNetwork validates the input first. It then loops in a coroutine over
 * attemptConnection, which turns the device's one-shot callback into a suspend result through
 * resumeOnce. On success, saveWifiInfoAndRefreshList merges the network into the per-device list
 * stored as JSON in the repository, queries the device's list, and then runs onSuccess on the main
 * thread. The LiveData fields carry form input in, and carry progress, the final outcome and error
 * text out.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfo
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.entity.AIGlassesWanWifiListInfo
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.wifi.NetworkSegmentUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

class ManualAddWifiViewModel : AiGlassesBaseViewModel() {

    //WiFi名称
    val wifiName = MutableLiveData<String>()

    //WiFi密码
    val wifiPassword = MutableLiveData<String>()

    //连接结果
    val isConnecting = MutableLiveData<Boolean>()
    /**
     * Set true right after the device reports CONNECTED, before the list is saved, and set false
     * on every final failure; isConnecting is true only while an attempt is waiting for the
     * device.
     */
    val connectionResult = MutableLiveData<Boolean>()

    //错误信息
    val errorMessage = MutableLiveData<String>()

    /**
     * Counts retries after the first attempt, so the default allows up to four calls to
     * setWanSetting.
     */
    private val maxRetryCount = 3
    /**
     * The delay comes before each retry only, never before the first attempt. With the defaults, a
     * run that keeps retrying waits 3 × 2000 ms = 6 s in total on top of the attempts themselves.
     */
    private val retryDelayMs = 2000L

    /**
     * 单次连接尝试的结果
     */
    private data class ConnectionResult(
        val success: Boolean,
        val errorMessage: String?,
        val shouldRetry: Boolean
    )

    /**
     * Suspends until the device's callback arrives or setWanSetting throws, then maps the outcome
     * to a ConnectionResult. Only a null status or a retryable exception gives shouldRetry true.
     * Every named status, including NOT_CONNECTED and PASSWORD_ERROR, ends the retry loop at once.
     * Nothing here times out, so the caller stays suspended until the callback fires or its
     * coroutine is cancelled.
     */
    private suspend fun attemptConnection(ssid: String, password: String): ConnectionResult {
        /**
         * The flag is created per call, so each attempt has its own single-resume guard; resuming
         * the same continuation twice would throw IllegalStateException.
         */
        return suspendCancellableCoroutine { continuation ->
            // 用于标记回调是否已被调用，避免重复调用
            val callbackCalled = AtomicBoolean(false)
            
            logI("attemptConnection", "开始尝试连接WiFi: SSID=${ssid}")
            
            try {
                // The callback gets a Boolean result, a nullable code that is used as message
                // text, and a nullable status; status alone decides the outcome unless it is null.
                aiGlassesService.setWanSetting(ssid, password) { result, code, status ->
                    logI("attemptConnection", "收到连接回调: result=$result, code=$code, status=$status")
                    
                    when (status) {
                        AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED -> {
                            logI("attemptConnection", "WiFi连接成功: SSID=${ssid}")
                            resumeOnce(callbackCalled, ssid, continuation, ConnectionResult(
                                success = true,
                                errorMessage = null,
                                shouldRetry = false
                            ))
                        }
                        AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED -> {
                            logE("attemptConnection", "WiFi未连接: SSID=${ssid}")
                            resumeOnce(callbackCalled, ssid, continuation, ConnectionResult(
                                success = false,
                                errorMessage = getString(R.string.manual_wifi_connection_failed),
                                shouldRetry = false
                            ))
                        }
                        AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTION_FAILED -> {
                            logE("attemptConnection", "WiFi连接失败: SSID=${ssid}")
                            resumeOnce(callbackCalled, ssid, continuation, ConnectionResult(
                                success = false,
                                errorMessage = getString(R.string.manual_wifi_connection_failed),
                                shouldRetry = false
                            ))
                        }
                        AIGlassesWanStatusEvent.WanConnectionStatus.PASSWORD_ERROR -> {
                            logE("attemptConnection", "WiFi密码错误: SSID=${ssid}")
                            resumeOnce(callbackCalled, ssid, continuation, ConnectionResult(
                                success = false,
                                errorMessage = getString(R.string.manual_wifi_password_incorrect),
                                shouldRetry = false
                            ))
                        }
                        // A null status is the only device answer treated as transient. Result
                        // true is reported as a timeout, result false reports the device's code,
                        // and both ask for a retry.
                        null -> {
                            // 当status为null时，根据代码和结果判断
                            logW("attemptConnection", "连接状态为null: result=$result, code=$code")
                            if (result) {
                                // result为true但status为null，按超时处理并重试
                                logW("attemptConnection", "result为true但status为null，可能是协议解析问题")
                                resumeOnce(callbackCalled, ssid, continuation, ConnectionResult(
                                    success = false,
                                    errorMessage = getString(R.string.manual_wifi_connection_timeout),
                                    shouldRetry = true
                                ))
                            } else {
                                // result为false，说明连接失败
                                if (code != null) {
                                    logE("attemptConnection", "连接失败，错误代码: $code")
                                } else {
                                    logE("attemptConnection", "连接失败，可能是超时或通信失败")
                                }
                                // Example: result=false with code=null gives the timeout text,
                                // while a non-null code is passed through unchanged as the message
                                // shown to the user.
                                resumeOnce(callbackCalled, ssid, continuation, ConnectionResult(
                                    success = false,
                                    errorMessage = code ?: getString(R.string.manual_wifi_connection_timeout),
                                    shouldRetry = true // 可能是超时，应该重试
                                ))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // The exception message, if any, becomes the error text, and isRetryableException
                // decides whether connectToWifiNetwork tries again.
                logE("attemptConnection", "调用setWanSetting时发生异常: ${e.message}", e)
                // 异常情况下，如果是可重试的异常，则返回shouldRetry=true
                resumeOnce(callbackCalled, ssid, continuation, ConnectionResult(
                    success = false,
                    errorMessage = e.message ?: getString(R.string.connection_exception),
                    shouldRetry = isRetryableException(e)
                ))
            }
        }
    }

    /**
     * 安全地resume continuation，确保只调用一次
     * 使用AtomicBoolean避免重复调用
     */
    private fun resumeOnce(
        callbackCalled: AtomicBoolean,
        ssid: String,
        continuation: CancellableContinuation<ConnectionResult>,
        result: ConnectionResult
    ) {
        // compareAndSet lets only the first caller through, even when callbacks arrive on
        // different threads; any later callback for the same attempt is logged and dropped.
        if (!callbackCalled.compareAndSet(false, true)) {
            logW("attemptConnection", "忽略重复回调，continuation 已结束: SSID=${ssid}")
            return
        }
        
        // resume一次，让结果落地
        if (continuation.isActive) {
            // After cancellation isActive is false and the result is discarded; the flag stays
            // set, so no later callback can resume either.
            continuation.resume(result)
        }
    }

    /**
     * 获取字符串资源
     */
    private fun getString(resId: Int): String {
        // Resolves through StringUtils, so no Context has to be passed into the view model to
        // build messages.
        return StringUtils.getString(resId)
    }

    /**
     * 判断异常是否可重试
     */
    private fun isRetryableException(e: Exception): Boolean {
        // Example: "Connection refused" matches both "connection" and "refused", so it is retried,
        // while "Invalid ssid" matches nothing and ends the run. Substring matching also accepts
        // words that merely contain a keyword, such as "networkError".
        val retryableKeywords = listOf(
            "timeout", "network", "connection", "socket", 
            "io", "unreachable", "refused"
        )
        val exceptionMessage = e.message?.lowercase() ?: ""
        // Matching is by substring on the lowercased message, except "io", which must stand as a
        // whole word; a null message becomes "" and is never retryable.
        return retryableKeywords.any {
            // Example: "stream io closed" matches, but "invalid option" does not, because the "io"
            // in "option" has word characters on both sides.
            if (it == "io") Regex("\\bio\\b").containsMatchIn(exceptionMessage)
            else exceptionMessage.contains(it)
        }
    }

    /**
     * WiFi名称校验：长度1-32个字符（可以包含中文）
     * 注意：这是用户手动添加WiFi时的校验规则
     * @param name WiFi名称
     * @param isManualAdd 是否为用户手动添加（true=手动添加需要校验长度，false=从设备同步不需要校验长度）
     */
    private fun isValidWifiName(name: String, isManualAdd: Boolean = true): Boolean {
        // Length is counted in UTF-16 chars, so each Chinese character counts as one and a
        // character outside the Basic Multilingual Plane, such as most emoji, counts as two.
        if (isManualAdd) {
            // 用户手动添加WiFi：需要校验长度1-32个字符
            return name.length in 1..32
        } else {
            // 从设备同步的WiFi：只要不为空即可，不校验长度
            return name.isNotEmpty()
        }
    }
    
    /**
     * WiFi密码校验：密码只能是标准ASCII可见字符（ASCII 32-126）
     */
    private fun isValidWifiPassword(password: String): Boolean {
        // Each char must lie between space (32) and tilde (126), so tabs, accented letters and
        // full-width characters fail. An empty string passes, because all over no elements is
        // true; validateInput rejects empty passwords before this check.
        return password.all { it in ' '..'~' }
    }
    
    /**
     * 保存WiFi信息到数据库并刷新列表（从设备端查询最新列表）
     * 这个方法在WiFi连接成功后调用，用于保存WiFi信息并刷新显示
     */
    private fun saveWifiInfoAndRefreshList(ssid: String, password: String, onSuccess: () -> Unit) {
        // Called only after a CONNECTED status. The hotspot SSID is cached synchronously on the
        // caller's thread, and storage and the device query then run on Dispatchers.IO. onSuccess
        // is posted to the main thread on every path, including a missing MAC address and any
        // exception.
        logI("saveWifiInfoAndRefreshList", "开始保存WiFi信息: SSID=$ssid")
        
        // 如果是手机热点模式，缓存SSID到SPManager
        val application = Utils.getApp()
        if (NetworkSegmentUtils.isPhoneInHotspotMode(application!!)) {
            // Stored under the fixed key phone_hotspot_ssid, replacing any earlier value, and only
            // while the phone itself is acting as the hotspot.
            SPManager.putString(
                "phone_hotspot_ssid",
                ssid
            )
            logI("saveWifiInfoAndRefreshList", "Successfully cached phone hotspot SSID: $ssid")
        }
        
        // 在IO线程执行，避免阻塞主线程
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 1. 获取设备MAC地址
                val deviceMac = MySPUtils.getDeviceMac()
                logI("saveWifiInfoAndRefreshList", "设备MAC地址: $deviceMac")
                // Stored lists are keyed by MAC address, so without one nothing is saved and the
                // device is not queried; the caller still gets onSuccess.
                if (deviceMac.isNullOrBlank()) {
                    logE("saveWifiInfoAndRefreshList", "设备MAC地址为空，无法保存WiFi信息")
                    viewModelScope.launch(Dispatchers.Main) {
                        onSuccess()
                    }
                    return@launch
                }
                
                // 2. 创建WiFi信息对象
                val wifiId = System.currentTimeMillis().toInt()
                // The id is the current time in milliseconds cut down by toInt(), which keeps only
                // the low 32 bits. So the id can be negative, and two saves in the same
                // millisecond share an id.
                val newWifiInfo = AIGlassesWanWifiInfo(
                    wifiId,
                    ssid,
                    password
                )
                logI("saveWifiInfoAndRefreshList", "创建WiFi信息对象: ID=${newWifiInfo.id}, SSID=${newWifiInfo.name}")
                
                // 3. 查询现有的WiFi列表
                val repository = AIGlassesWanWifiListInfoRepository.getInstance()
                // Returns the stored row for this MAC, or null when the device has no list yet.
                val existingList = repository.getByMacAddress(deviceMac)
                logI("saveWifiInfoAndRefreshList", "查询现有WiFi列表: ${if (existingList != null) "找到${existingList.wifiCount}个WiFi" else "未找到"}")
                
                // 4. 更新列表（如果存在则更新，否则创建新列表）
                val wifiList: List<AIGlassesWanWifiInfo> = if (existingList != null) {
                    val gson = Gson()
                    val type = object : TypeToken<List<AIGlassesWanWifiInfo>>() {}.type
                    // fromJson yields null for null or empty input, which becomes an empty list;
                    // malformed JSON throws into the catch below, so nothing is saved.
                    val existingWifiList: List<AIGlassesWanWifiInfo> = 
                        gson.fromJson(existingList.wifiListJson, type) ?: emptyList()
                    logI("saveWifiInfoAndRefreshList", "解析现有WiFi列表，数量: ${existingWifiList.size}")
                    
                    // 检查是否已存在相同SSID的记录
                    val mutableList = existingWifiList.toMutableList()
                    // Entries are matched by exact, case-sensitive SSID. Example: stored [A, B]
                    // plus a new B gives [A, B'], where B' carries the new id and password in B's
                    // place; a new C gives [A, B, C].
                    val existingIndex: Int = mutableList.indexOfFirst { 
                        it.name == ssid 
                    }
                    if (existingIndex >= 0) {
                        // 更新现有记录
                        logI("saveWifiInfoAndRefreshList", "WiFi已存在，更新索引: $existingIndex")
                        mutableList[existingIndex] = newWifiInfo
                        mutableList
                    } else {
                        // 添加新记录
                        logI("saveWifiInfoAndRefreshList", "WiFi不存在，添加到列表")
                        mutableList.add(newWifiInfo)
                        mutableList
                    }
                } else {
                    logI("saveWifiInfoAndRefreshList", "创建新的WiFi列表")
                    listOf(newWifiInfo)
                }
                
                // 5. 保存更新后的列表
                logI("saveWifiInfoAndRefreshList", "准备保存WiFi列表，总数: ${wifiList.size}")
                val gson = Gson()
                val wifiListJson = gson.toJson(wifiList)
                // wifiCount is recomputed from the merged list rather than incremented, so it
                // matches the JSON even when an entry was replaced.
                val wifiListInfo = AIGlassesWanWifiListInfo(
                    macAddress = deviceMac,
                    wifiListJson = wifiListJson,
                    wifiCount = wifiList.size
                )
                repository.insertOrUpdate(wifiListInfo)
                logI("saveWifiInfoAndRefreshList", "WiFi信息已保存到数据库，列表总数: ${wifiList.size}")
                
                // 6. 从设备端查询最新的WiFi列表，以触发AIGlassesWanListEvent事件
                // 等待500ms确保设备端已完成保存操作
                delay(500)
                logI("saveWifiInfoAndRefreshList", "开始查询设备端WiFi列表（queryWanList），期望包含新添加的WiFi: $ssid")
                // The callback only logs whether the new SSID appears in the device's list;
                // nothing here waits for it before onSuccess is posted.
                aiGlassesService.queryWanList { wifiListFromDevice ->
                    if (wifiListFromDevice != null) {
                        logI("saveWifiInfoAndRefreshList", "查询WiFi列表成功，获取到 ${wifiListFromDevice.size} 个WiFi，将触发AIGlassesWanListEvent事件")
                        // 检查新添加的WiFi是否在查询结果中
                        val foundNewWifi = wifiListFromDevice.any { it.name == ssid }
                        if (foundNewWifi) {
                            logI("saveWifiInfoAndRefreshList", "✓ 新添加的WiFi ($ssid) 已包含在查询结果中")
                        } else {
                            logW("saveWifiInfoAndRefreshList", "⚠ 新添加的WiFi ($ssid) 未包含在查询结果中，可能设备端还未更新")
                        }
                    } else {
                        logW("saveWifiInfoAndRefreshList", "查询WiFi列表失败或返回null，可能不会触发AIGlassesWanListEvent事件")
                    }
                }
                
                // 7. 成功回调
                logI("saveWifiInfoAndRefreshList", "准备调用成功回调")
                // Switches to Main so onSuccess runs on the same thread as the LiveData writes in
                // connectToWifiNetwork.
                viewModelScope.launch(Dispatchers.Main) {
                    logI("saveWifiInfoAndRefreshList", "在主线程调用成功回调")
                    onSuccess()
                }
                
            } catch (e: Exception) {
                // Any failure in steps 1 to 5, such as a repository error or bad stored JSON, ends
                // here, and no error reaches the caller because this method has no error callback.
                logE("saveWifiInfoAndRefreshList", "保存WiFi信息时发生异常: ${e.message}", e)
                viewModelScope.launch(Dispatchers.Main) {
                    // 即使保存失败，也调用成功回调（WiFi已经连接成功）
                    logW("saveWifiInfoAndRefreshList", "保存失败但仍调用成功回调（WiFi已连接）")
                    onSuccess()
                }
            }
        }
    }

    /**
     * 验证输入是否有效
     * @param isManualAdd 是否为用户手动添加（true=手动添加需要校验长度，false=从设备同步不需要校验长度）
     */
    private fun validateInput(isManualAdd: Boolean = true): Boolean {
        // Checks run in a fixed order, and the first failure writes its message to errorMessage
        // and returns false, so only one message is shown at a time. Setting LiveData.value
        // requires the main thread. Example: a name of two spaces trims to "" and fails the first
        // check, and with isManualAdd false a 40-character name passes.
        val name = wifiName.value?.trim() ?: ""
        // The password is kept exactly as typed, so leading or trailing spaces are counted in the
        // 8 to 63 length and ASCII checks.
        val password = wifiPassword.value ?: ""

        // WiFi名称不能为空（无论手动添加还是同步都需要校验）
        if (name.isEmpty()) {
            errorMessage.value = getString(R.string.manual_wifi_please_enter_wifi_name)
            return false
        }
        //WiFi名称长度不能超过32个字符（仅用户手动添加时校验）
        if (isManualAdd && name.length > 32) {
            errorMessage.value = getString(R.string.manual_wifi_name_too_long)
            return false
        }
        //WiFi名称格式验证（传递isManualAdd参数，控制是否校验长度）
        if (!isValidWifiName(name, isManualAdd)) {
            errorMessage.value = getString(R.string.manual_wifi_name_format_incorrect)
            return false
        }

        // 密码不能为空（无论手动添加还是同步都需要校验）
        if (password.isEmpty()) {
            errorMessage.value = getString(R.string.manual_wifi_please_enter_password)
            return false
        }

        // 密码最小长度校验（大于等于8，所有场景都需要校验）
        if (password.length < 8) {
            errorMessage.value = getString(R.string.manual_wifi_password_too_short)
            return false
        }

        // 密码最大长度校验（小于等于63，所有场景都需要校验）
        if (password.length > 63) {
            errorMessage.value = getString(R.string.manual_wifi_password_too_long)
            return false
        }

        // 密码格式验证（ASCII 32-126，所有场景都需要校验）
        if (!isValidWifiPassword(password)) {
            // Example: "pass word" (9 chars with a space) passes every password check, while
            // "pässword1" fails only here.
            errorMessage.value = getString(R.string.manual_wifi_password_format_incorrect)
            return false
        }

        return true
    }

    /**
     * 连接到指定的WiFi网络（带重试机制）
     * @param isManualAdd 是否为用户手动添加（true=手动添加需要校验长度，false=从设备同步不需要校验长度）
     */
    fun connectToWifiNetwork(
        isManualAdd: Boolean = true,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
        maxRetries: Int = maxRetryCount,
        retryDelayMs: Long = this.retryDelayMs
    ) {
        logI("connectToWifiNetwork", "开始连接WiFi网络，isManualAdd=$isManualAdd, maxRetries=$maxRetries")
        
        // Validation runs synchronously before any coroutine starts, so invalid input reaches
        // onError at once and isConnecting is never set.
        if (!validateInput(isManualAdd)) {
            val error = errorMessage.value ?: getString(R.string.manual_wifi_input_validation_failed)
            logE("connectToWifiNetwork", "输入验证失败: $error")
            onError(error)
            return
        }

        // Read the same way as in validateInput, so the values sent to the device are exactly the
        // ones that passed validation.
        val ssid = wifiName.value?.trim() ?: ""
        val password = wifiPassword.value ?: ""

        logI("connectToWifiNetwork", "准备连接WiFi: SSID=$ssid, 密码长度=${password.length}")

        // viewModelScope runs on the main dispatcher, so the LiveData writes below happen on the
        // main thread, and the loop stops when the view model is cleared.
        viewModelScope.launch {
            var attempt = 0
            var lastErrorMessage: String? = null

            // attempt runs from 0 to maxRetries inclusive, giving up to maxRetries + 1 attempts.
            // Trace with maxRetries = 3: attempts 0, 1 and 2 return shouldRetry and loop again,
            // and attempt 3 fails the currentAttempt < maxRetries test and reports its own message
            // through onError.
            while (attempt <= maxRetries) {
                if (attempt > 0) {
                    logI("connectToWifiNetwork", "第 $attempt 次重试连接WiFi: SSID=$ssid")
                    delay(retryDelayMs)
                }
                
                val currentAttempt = attempt
                isConnecting.value = true

                try {
                    val result = attemptConnection(ssid, password)

                    if (result.success) {
                        // 连接成功，在回调中统一处理成功逻辑
                        isConnecting.value = false
                        logI("connectToWifiNetwork", "WiFi连接成功: SSID=$ssid (尝试次数: ${currentAttempt + 1})")
                        connectionResult.value = true
                        
                        // 保存WiFi信息到数据库
                        saveWifiInfoAndRefreshList(ssid, password, onSuccess)
                        // saveWifiInfoAndRefreshList starts its own coroutine and returns at once,
                        // so this coroutine ends here and onSuccess arrives later from that work.
                        return@launch
                    } else {
                        // 连接失败
                        if (result.shouldRetry && currentAttempt < maxRetries) {
                            // 可以重试
                            isConnecting.value = false
                            // Kept so a message is still available if the loop ends without a
                            // final result.
                            lastErrorMessage = result.errorMessage
                            logW("connectToWifiNetwork", "连接失败，将重试: ${result.errorMessage} (当前重试次数: $attempt/$maxRetries)")
                            // 继续重试
                        } else {
                            // 不可重试或已达到最大重试次数
                            isConnecting.value = false
                            // A non-retryable result, such as PASSWORD_ERROR, is reported after
                            // the first attempt with no delay.
                            val finalError = result.errorMessage ?: getString(R.string.manual_wifi_connection_failed)
                            logE("connectToWifiNetwork", "WiFi连接最终失败: $finalError (总尝试次数: ${currentAttempt + 1})")
                            connectionResult.value = false
                            errorMessage.value = finalError
                            onError(finalError)
                            return@launch
                        }
                    }
                } catch (e: Exception) {
                    isConnecting.value = false
                    logE("connectToWifiNetwork", "连接WiFi时发生异常: ${e.message}", e)
                    
                    // The same limit applies as for results: an exception on the last allowed
                    // attempt, or one whose message matches no retryable keyword, ends the run.
                    if (currentAttempt < maxRetries && isRetryableException(e)) {
                        // 可重试的异常，继续重试
                        lastErrorMessage = e.message ?: "连接异常"
                        logW("connectToWifiNetwork", "发生可重试异常，将重试: ${e.message} (当前重试次数: $attempt/$maxRetries)")
                    } else {
                        // 不可重试的异常或已达到最大重试次数
                        val finalError = String.format(
                            getString(R.string.manual_wifi_connect_failed_with_reason),
                            e.message ?: ""
                        )
                        // Exception failures are wrapped in the with-reason template, unlike
                        // result failures, which report their text unchanged; a null message
                        // leaves the reason empty.
                        connectionResult.value = false
                        errorMessage.value = finalError
                        onError(finalError)
                        return@launch
                    }
                }
                
                // Reached only after a retryable failure that still had attempts left.
                attempt++
            }
            
            // 所有重试都失败了
            isConnecting.value = false
            // Falls back to the generic failure text when no attempt stored a message.
            val finalError = lastErrorMessage ?: getString(R.string.manual_wifi_connection_failed)
            logE("connectToWifiNetwork", "WiFi连接失败，已重试 $maxRetries 次: $finalError")
            connectionResult.value = false
            errorMessage.value = finalError
            onError(finalError)
        }
    }
}
