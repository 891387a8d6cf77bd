/*
 * Fetches the platform-issued AI access config for the resolved user language and applies it to
 * AiVoiceManager. Each request carries a generation number, and both callbacks drop their result
 * when it no longer equals AiVoiceManager.accessConfigGeneration, so only the newest request
 * changes state. On success the decrypted config is applied, its expiry scheduled, the token
 * updated and the cache written, in that order. Every non-stale callback ends in
 * completeCredentialFetch, reporting success only when a token is then held.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.network.manager.AuthManager
import kotlinx.coroutines.CoroutineScope

internal object AiAccessConfigFetcher {

    /**
     * 解析用户语言后请求平台下发的 AI 接入配置并应用：
     * - 只处理与 [gen] 同代的回调，过期的响应或错误直接忽略；
     * - 解密成功且凭证非空时：应用配置、调度凭证过期、更新凭证并缓存；
     * - 否则以失败结束本次凭证获取。
     */
    suspend fun CoroutineScope.fetchApiKeyAndSetup(gen: Int) {
        // Without an application context no request is made and completeCredentialFetch is never
        // called.
        val ctx = AiVoiceManager.appContext ?: return
        // If resolveUserLang throws, the error is logged and the configuration-locale fallback is
        // used, so a failed resolve still produces a language for the request.
        val userLang = runCatching { AiAccessUserLangResolver.resolveUserLang(ctx) }.getOrElse {
            AppLog.w("AiVoiceManager", "resolveUserLang failed, fallback to configuration locale: ${it.message}")
            AiAccessUserLangResolver.configurationFallbackUserLang(ctx)
        }
        // The success callback reads this field back when it persists the credential cache.
        AiVoiceManager.credentialLanguage = userLang
        val mac = BluetoothManager.getInstance().getCurrentDeviceMacAddress()
        // 设备支持语音动作时传 0，否则传 1
        val voiceActionSupport = if (PreferenceHelper.isVoiceActionSupported(mac)) 0 else 1
        AppLog.i("AiVoiceManager", "fetchApiKeyAndSetup: userLang=$userLang mac=$mac voiceCmd=$voiceActionSupport")
        AuthManager.getInstance().getAiAccessConfig(
            userLang,
            voiceActionSupport,
            { response ->
                if (gen != AiVoiceManager.accessConfigGeneration.get()) {
                    AppLog.i(
                        "AiVoiceManager",
                        "ignore stale AI access config response: gen=$gen current=${AiVoiceManager.accessConfigGeneration.get()}",
                    )
                    return@getAiAccessConfig
                }
                val decrypted = runCatching {
                    val key = response.key
                    val data = response.data
                    // An unsuccessful response, or a blank key or data, gives null without
                    // decrypting; an exception during decryption is logged and also ends as null.
                    if (!response.success || key.isNullOrBlank() || data.isNullOrBlank()) null else {
                        val dec = AiAccessConfigDecryptor.decryptToAccessConfig(response)
                        if (dec.credential.isBlank()) null else dec
                    }
                }.onFailure {
                    AppLog.w("AiVoiceManager", "AI access config decrypt failed: ${it.message}")
                }.getOrNull()
                if (decrypted != null) {
                    AiVoiceManager.applyDecryptedConfig(decrypted)
                    AiVoiceManager.scheduleCredentialExpiry(decrypted.expiresAtEpochSeconds)
                    AiVoiceManager.updateToken(decrypted.credential)
                    AiVoiceManager.persistCredentialCache(decrypted, AiVoiceManager.credentialLanguage)
                    // Passes true only if getToken is non-empty after updateToken.
                    AiVoiceManager.completeCredentialFetch(AiVoiceManager.getToken().isNotEmpty())
                } else {
                    AppLog.w("AiVoiceManager", "AI access config parse failed or credential blank")
                    AiVoiceManager.completeCredentialFetch(false)
                }
            },
            { err ->
                if (gen != AiVoiceManager.accessConfigGeneration.get()) {
                    AppLog.i(
                        "AiVoiceManager",
                        "ignore stale AI access config error: gen=$gen current=${AiVoiceManager.accessConfigGeneration.get()}",
                    )
                    return@getAiAccessConfig
                }
                AppLog.e("AiVoiceManager", "getAiAccessConfig failed: ${err.errorMessage}")
                // This check only chooses a log line: the cached token is kept, and the fetch
                // still completes as failed.
                if (AiVoiceManager.getToken().isNotEmpty() && AiVoiceManager.buildMultimodalEndpoint() != null) {
                    AppLog.w("AiVoiceManager", "getAiAccessConfig failed, keep cached voice credential")
                }
                AiVoiceManager.completeCredentialFetch(false)
            }
        )
    }
}
