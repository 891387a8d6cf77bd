/*
 * Runs OTA upgrade checks for a debug screen and reports each outcome through four LiveData fields
 * that the UI observes. checkOTAUpgrade hands the request to NetworkManager.executeRequest and
 * gets typed success or error callbacks. checkOTAUpgrade2 subscribes to the raw response body
 * itself, then parses it with the lenient Gson on the main thread. Both paths refuse to start
 * while isRequesting is true, and both add a TEST suffix to the version when the OTA test-mode
 * debug feature is on. The AI access config entry point only posts an error message, and onCleared
 * disposes the raw subscription and resets every field.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.OTAUpgradeData
import com.fenrozo.smartwatch.network.model.OTAUpgradeInfo
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * 调试服务器 ViewModel
 * 处理服务器API测试相关的业务逻辑
 *
 * 功能：OTA升级检查
 */
class DebugServerViewModel : BaseViewModel() {
    
    companion object {
        private const val TAG = "DebugServerVM"
    }
    
    // 网络管理器
    private val networkManager = NetworkManager.instance
    
    // OTA API服务
    private val otaApiService = networkManager.getOTAApiService()
    
    /**
     * Only checkOTAUpgrade2 uses this parser; the typed path leaves parsing to NetworkManager.
     */
    private val gson = GsonBuilder()
        .setLenient() // ✅ 允许非标准JSON格式（宽松模式）
        .setDateFormat("yyyy-MM-dd HH:mm:ss") // ✅ 配置日期格式
        .create()
    
    // 状态管理
    val requestStatus = MutableLiveData<String>()
    /**
     * Holds the formatted upgrade report, a short no-update message, or an empty string after a
     * failure.
     */
    val responseData = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()
    /**
     * Serves as the single-request guard; every success, error and exception path sets it back to
     * false so the next check is accepted.
     */
    val isRequesting = MutableLiveData<Boolean>(false)
    
    // 默认测试参数
    private var currentAppName = "AIGadgets"
    private var currentAppVersion = "1.0.0"

    /**
     * Only checkOTAUpgrade2 assigns this, overwriting any previous subscription, and onCleared
     * disposes it.
     */
    private var otaCheckDisposable: Disposable? = null

    /**
     * Builds one "label: value" line per field. The two download URLs fall back to "未提供" when
     * null, and every other field is interpolated as it is.
     */
    private fun formatOTAUpgradeData(data: OTAUpgradeData): String {
        return buildString {
            append("应用名称: ${data.name}\n")
            append("版本号: ${data.version}\n")
            append("版本代码: ${data.versionCode}\n")
            append("显示名称: ${data.displayName}\n")
            append("包名: ${data.bundleIdentifier}\n")
            append("更新内容: ${data.content}\n")
            append("是否强制更新: ${if (data.isForceUpdate) "是" else "否"}\n")
            append("下载地址: ${data.downloadUrl ?: "未提供"}\n")
            append("4G下载地址: ${data.appDownUrl4g ?: "未提供"}\n")
            append("创建时间: ${data.createdAt}\n")
            append("更新时间: ${data.updatedAt}\n")
        }
    }

    /**
     * Shows the code and message of a failure from executeRequest and clears the response, so no
     * stale report from an earlier check remains on screen.
     */
    private fun handleOTAUpgradeError(error: NetworkError) {
        isRequesting.value = false
        requestStatus.value = "请求失败"
        errorMessage.value = "错误代码: ${error.errorCode}, 错误信息: ${error.errorMessage}"
        responseData.value = ""
    }

    private fun handleOTAUpgradeSuccess(upgradeInfo: OTAUpgradeInfo) {
        isRequesting.value = false
        
        // A response counts as upgrade info only when success is true and data is present; any
        // other response goes to the error branch with the server's message or "未知错误".
        if (upgradeInfo.success && upgradeInfo.data != null) {
            val data = upgradeInfo.data!!
            
            if (data.hasUpdate()) {
                requestStatus.value = "发现新版本: ${data.version}"
                responseData.value = formatOTAUpgradeData(data)
            } else {
                requestStatus.value = "当前已是最新版本"
                responseData.value = "无可用更新"
            }
        } else {
            requestStatus.value = "未获取到升级信息"
            errorMessage.value = upgradeInfo.errorMessage ?: "未知错误"
            responseData.value = ""
        }
    }

    /**
     * Shows only the length for short values, for example "abc12" gives "***(5)***". Longer values
     * keep four characters at each end, so "abcdefghij" gives "abcd...(10 chars)...ghij".
     */
    private fun maskSecret(s: String): String {
        val n = s.length
        if (n <= 8) return "***(${n})***"
        return "${s.take(4)}...(${n} chars)...${s.takeLast(4)}"
    }

    /** 将 userLang 归一为 en / zh 等两位小写前缀 */
    private fun normalizeUserLang(raw: String): String {
        // Trims and lower-cases with Locale.ROOT before taking the first two characters, so "
        // ZH-cn " gives "zh". Blank input gives "en", and a one-letter input stays one letter.
        val t = raw.trim().lowercase(Locale.ROOT)
        if (t.isEmpty()) return "en"
        return t.take(2)
    }

    /**
     * Returns the value unchanged up to head characters, otherwise the first head characters
     * followed by "...". With the default of 32, a 100-character string shows 32 characters plus
     * the dots.
     */
    private fun previewB64(s: String, head: Int = 32): String {
        if (s.length <= head) return s
        return "${s.take(head)}..."
    }

    /**
     * Reports key and data only by length and preview. Decryption runs only when decrypt is set
     * and both are non-blank. errorMessage is cleared only when decryption yields a non-blank
     * credential; a skip, an empty credential or an exception each leave a message there.
     */
    private fun testAiAccessConfigResponse(
        userLang: String,
        decrypt: Boolean,
        envelope: AiAccessConfigApiResponse
    ) {
        isRequesting.value = false
        requestStatus.value = "AI access config 完成 (success=${envelope.success}, userLang=$userLang)"
        val key = envelope.key
        val data = envelope.data
        val sb = StringBuilder()
        sb.appendLine("success: ${envelope.success}")
        sb.appendLine("userLang: $userLang")
        if (envelope.error != null) sb.appendLine("error: ${envelope.error}")
        if (!key.isNullOrBlank()) {
            sb.appendLine("key length (Base64): ${key.length}")
            sb.appendLine("key preview: ${previewB64(key)}")
        } else {
            sb.appendLine("key: (empty)")
        }
        if (!data.isNullOrBlank()) {
            sb.appendLine("data length (Base64): ${data.length}")
            sb.appendLine("data preview: ${previewB64(data)}")
        } else {
            sb.appendLine("data: (empty)")
        }
        if (decrypt) {
            sb.appendLine("")
            sb.appendLine("--- 解密 ---")
            if (key.isNullOrBlank() || data.isNullOrBlank()) {
                sb.appendLine("跳过解密：key 或 data 为空")
                errorMessage.value = "无法解密：缺少 key 或 data"
            } else {
                // runCatching turns any exception the decryptor throws into the onFailure branch,
                // so a bad key or payload is reported in the text and never escapes.
                runCatching {
                    AiAccessConfigDecryptor.decryptToAccessConfig(key, data)
                }.fold(
                    onSuccess = { plain ->
                        if (plain.credential.isBlank()) {
                            sb.appendLine("解密结果为空字符串")
                            errorMessage.value = "解密得到空凭证"
                        } else {
                            sb.appendLine("解密成功，凭证已脱敏: ${maskSecret(plain.credential)}")
                            sb.appendLine(
                                "多模态端点(自 JSON): " +
                                    "wsUrl=${plain.multimodalWsUrl?.let { previewB64(it, 48) } ?: "(无)"}, " +
                                    "workspaceId=${plain.workspaceId?.let { maskSecret(it) } ?: "(无)"}, " +
                                    "appId=${plain.appId?.let { maskSecret(it) } ?: "(无)"}, " +
                                    "expiresAtEpochSec=${plain.expiresAtEpochSeconds ?: "(无)"}",
                            )
                            errorMessage.value = ""
                        }
                    },
                    onFailure = { ex ->
                        sb.appendLine("解密失败: ${ex.message}")
                        errorMessage.value = ex.message ?: "解密异常"
                    },
                )
            }
        }
        responseData.value = sb.toString()
    }

    /**
     * Mirrors handleOTAUpgradeError but with its own status text, so both the request outcome and
     * the error fields are reset.
     */
    private fun testAiAccessConfigError(err: NetworkError) {
        isRequesting.value = false
        requestStatus.value = "AI access config 请求失败"
        errorMessage.value = "错误代码: ${err.errorCode}, 错误信息: ${err.errorMessage}"
        responseData.value = ""
    }

    /**
     * AI access 配置测试入口；此构建中仅提示该测试功能不可用。
     */
    fun testAiAccessConfig(rawUserLang: String, withDecrypt: Boolean) {
        // Ignores both parameters and never touches isRequesting, requestStatus or responseData,
        // so the screen keeps whatever an earlier request left.
        errorMessage.value = "Release 模式下禁止使用此测试功能"
    }
    
    /**
     * 检查OTA升级
     * @param appName 应用名称
     * @param currentVersion 当前版本
     */
    fun checkOTAUpgrade(
        appName: String = currentAppName,
        currentVersion: String = currentAppVersion
    ) {
        // A second call while a request is in flight only posts a wait message. It does not cancel
        // or queue anything.
        if (isRequesting.value == true) {
            errorMessage.value = "请求正在进行中，请稍候..."
            return
        }
        
        // 设置请求状态
        isRequesting.value = true
        requestStatus.value = "正在检查OTA升级..."
        errorMessage.value = ""
        responseData.value = ""
        
        // 如果启用了OTA测试模式，在查询请求中添加TEST标签
        val requestVersion = if (
            DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.OTA_TEST_MODE) &&
            !currentVersion.endsWith("TEST")
        ) {
            "${currentVersion}TEST"
        } else {
            currentVersion
        }
        
        // Catches only exceptions thrown while the call is built or submitted; failures that
        // arrive later go to the onError callback.
        try {
            // 使用NetworkManager的executeRequest方法
            val observable = otaApiService.checkOTAUpgrade(appName, requestVersion, 1, "CN")
            
            // The callbacks route the typed result into the shared handlers, which clear
            // isRequesting on every outcome.
            networkManager.executeRequest(
                observable,
                OTAUpgradeInfo::class.java,
                onSuccess = { upgradeInfo -> handleOTAUpgradeSuccess(upgradeInfo) },
                onError = { error -> handleOTAUpgradeError(error) }
            )
            
        } catch (e: Exception) {
            errorMessage.value = "请求异常: ${e.message}"
            isRequesting.value = false
        }
    }
    
    /**
     * 检查OTA升级 - 方式2：获取原始JSON用于调试
     */
    fun checkOTAUpgrade2(
        appName: String = currentAppName,
        currentVersion: String = currentAppVersion
    ) {
        if (isRequesting.value == true) {
            errorMessage.value = "请求正在进行中，请稍候..."
            return
        }
        
        // 设置请求状态
        isRequesting.value = true
        requestStatus.value = "正在检查OTA升级（方式2）..."
        errorMessage.value = ""
        responseData.value = ""
        
        // 如果启用了OTA测试模式，在查询请求中添加TEST标签
        val requestVersion = if (
            DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.OTA_TEST_MODE) &&
            !currentVersion.endsWith("TEST")
        ) {
            "${currentVersion}TEST"
        } else {
            currentVersion
        }
        
        // 直接订阅原始响应体
        val apiCall = otaApiService.checkOTAUpgrade(appName, requestVersion, 1, "CN")
        
        // Runs the call on the io scheduler and delivers results on the Android main thread,
        // because the LiveData value setters below must run there.
        otaCheckDisposable = apiCall.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responseBody ->
                try {
                    // Reads the whole body into a string. A read failure or malformed JSON is
                    // caught below and shown as a parse error, not a request failure.
                    val jsonString = responseBody.string()
                    
                    // 手动解析JSON
                    val upgradeInfo = gson.fromJson(jsonString, OTAUpgradeInfo::class.java)
                    
                    // Cleared before the branching so each outcome of a parsed response releases
                    // the request guard.
                    isRequesting.value = false
                    
                    if (upgradeInfo.success && upgradeInfo.data != null) {
                        val data = upgradeInfo.data!! // data 的 null 已经在 if 中检查过了
                        if (data.hasUpdate()) {
                            requestStatus.value = "发现新版本: ${data.version}"
                            
                            val responseText = formatOTAUpgradeData(data)
                            
                            responseData.value = responseText
                        } else {
                            requestStatus.value = "当前已是最新版本"
                            responseData.value = "无可用更新"
                        }
                    } else {
                        requestStatus.value = "未获取到升级信息"
                        errorMessage.value = upgradeInfo.errorMessage ?: "未知错误"
                        responseData.value = ""
                    }
                    
                } catch (e: Exception) {
                    // Covers exceptions from reading the body, from Gson and from the branches
                    // above, and resets every field the way the request-error path does.
                    isRequesting.value = false
                    requestStatus.value = "解析响应失败"
                    errorMessage.value = "解析错误: ${e.message}"
                    responseData.value = ""
                }
            }, { throwable ->
                isRequesting.value = false
                // Network and HTTP errors reach this error consumer of the subscription, separate
                // from parse errors.
                requestStatus.value = "请求失败"
                errorMessage.value = "请求异常: ${throwable.message}"
                responseData.value = ""
            })
    }
    
    /**
     * 清理结果
     */
    fun clearResults() {
        // Also sets isRequesting to false, so the next check call is accepted even if an earlier
        // subscription has not finished yet.
        requestStatus.value = ""
        responseData.value = ""
        errorMessage.value = ""
        isRequesting.value = false
    }
    
    /**
     * ViewModel清理时的回调
     */
    override fun onCleared() {
        super.onCleared()
        // Disposes the raw-body subscription before resetting the fields, so a response that
        // arrives later is not delivered to this ViewModel's LiveData.
        otaCheckDisposable?.dispose()
        // 清理LiveData中的数据
        clearResults()
    }
}
