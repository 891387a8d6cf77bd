/*
 * Keeps one simultaneous-translation credential with its translate URL and expiry, in memory and
 * in SharedPreferences, and refreshes it through AuthManager's AI access config call when fewer
 * than five minutes remain. getValidToken first asks getCachedToken, which restores the token and
 * the saved langConfig from preferences into SimultaneousTranslationLangRegistry. Otherwise it
 * calls fetchToken, which turns the callback API into a suspend result and stores success through
 * saveToken. Concurrent callers share one in-flight CompletableDeferred, guarded by a lock on this
 * object. clearCache drops the credential fields but keeps langConfig.
 */
package com.fenrozo.smartwatch.app.manager

import android.content.Context
import androidx.core.content.edit
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.SimultaneousTranslationLangRegistry
import com.fenrozo.smartwatch.network.manager.AuthManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 同传凭证管理器
 *
 * 负责获取与缓存同传凭证。
 *
 * - 缓存 credential + translateUrl + expiresAt
 * - Soft Expiry：过期前 5 分钟刷新
 * - AtomicBoolean 防并发 + CompletableDeferred 等待机制
 */
object SimultaneousTranslationTokenManager {

    private const val TAG = "SimultaneousTokenManager"
    private const val PREF_NAME = "simultaneous_translation_token_pref"
    private const val KEY_CREDENTIAL = "key_credential"

    private const val KEY_TRANSLATE_URL = "key_translate_url"
    private const val KEY_EXPIRES_AT = "key_expires_at"
    /** 原始 langConfig JSON，用于 App 重启后恢复 SimultaneousTranslationLangRegistry */
    private const val KEY_LANG_CONFIG = "key_lang_config"

    /**
     * 同传凭证信息
     */
    data class TokenInfo(
        val credential: String,
        val translateUrl: String?,
        val expiresAtEpochSeconds: Long,
    ) {
        /**
         * A blank credential counts as expired whatever the time; otherwise expiry is inclusive,
         * so with expiresAt 1000 and now 1000 the token is expired.
         */
        fun isHardExpired(nowSeconds: Long = System.currentTimeMillis() / 1000): Boolean {
            return if (credential.isBlank()) true
            else nowSeconds >= expiresAtEpochSeconds
        }

        /** Soft Expiry: 5 分钟缓冲 */
        fun isUsable(nowSeconds: Long = System.currentTimeMillis() / 1000): Boolean {
            // Requires more than 300 seconds left: with expiresAt 1000, now 699 gives 999 < 1000
            // (usable), while now 700 gives 1000 (refresh needed).
            return if (credential.isBlank()) false
            else (nowSeconds + 300) < expiresAtEpochSeconds
        }
    }

    /**
     * Volatile so coroutines on IO threads see the value last written by saveToken, clearCache or
     * getCachedToken.
     */
    @Volatile
    private var cachedToken: TokenInfo? = null

    /**
     * fetchInProgress and inFlightRequest are read and changed together only inside the
     * synchronized blocks. A caller therefore either joins the existing deferred or becomes the
     * one that creates it.
     */
    private val fetchInProgress = AtomicBoolean(false)
    private var inFlightRequest: CompletableDeferred<TokenInfo?>? = null

    // =========================================================================
    // Public API
    // =========================================================================

    /**
     * 获取有效的同传凭证。
     *
     * 流程：
     * 1. 检查本地缓存是否 Soft Expired
     * 2. 若有效 → 直接返回
     * 3. 若过期 → 通过 AuthManager 请求 AiAccessConfig 刷新
     */
    suspend fun getValidToken(context: Context, forceRefresh: Boolean = false): TokenInfo? =
        withContext(Dispatchers.IO) {
            // 优先读缓存（含 SP 恢复）
            val local = getCachedToken(context)
            // getCachedToken has already run at this point, so a saved langConfig is restored even
            // on a forced refresh.
            if (!forceRefresh && local != null && local.isUsable()) {
                AppLog.i(TAG, "使用本地有效凭证 (未到 Soft Expiry)")
                return@withContext local
            }

            // 主动刷新时清除缓存
            if (forceRefresh) clearCache(context)

            // 防并发
            var pending: CompletableDeferred<TokenInfo?>? = null
            synchronized(SimultaneousTranslationTokenManager) {
                if (fetchInProgress.get()) {
                    pending = inFlightRequest
                } else {
                    fetchInProgress.set(true)
                    inFlightRequest = CompletableDeferred()
                }
            }
            // Waiters get the leading caller's result as is, including null on failure; they do
            // not start a fetch of their own.
            pending?.let {
                AppLog.i(TAG, "已有正在执行的凭证请求，等待其结果...")
                return@withContext it.await()
            }

            // Starts as null so that, if fetchToken throws, waiters still complete with null in
            // the finally block while the exception propagates to this caller.
            var result: TokenInfo? = null
            try {
                result = fetchToken(context)
            } finally {
                // Completing and resetting under the same lock means a call arriving afterwards
                // starts a fresh fetch instead of joining a finished deferred.
                synchronized(SimultaneousTranslationTokenManager) {
                    inFlightRequest?.complete(result)
                    fetchInProgress.set(false)
                    inFlightRequest = null
                }
            }
            return@withContext result
        }

    /**
     * 持久化凭证到 SP；langConfig 非空时一并保存。
     */
    private fun saveToken(
        context: Context,
        credential: String,
        translateUrl: String?,
        expiresAtEpochSeconds: Long,
        langConfig: String?,
    ) {
        val nowSeconds = System.currentTimeMillis() / 1000
        // An expiry at or before now is replaced with one hour ahead: for example, now 5000 and
        // given 4000 gives 8600.
        val expiresAt = if (expiresAtEpochSeconds > nowSeconds) {
            expiresAtEpochSeconds
        } else {
            nowSeconds + 3600L
        }
        cachedToken = TokenInfo(credential, translateUrl, expiresAt)
        SimultaneousTranslationLangRegistry.setTranslateUrl(translateUrl)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit {
            putString(KEY_CREDENTIAL, credential)
            putString(KEY_TRANSLATE_URL, translateUrl)
            putLong(KEY_EXPIRES_AT, expiresAt)
            // A blank langConfig leaves any previously saved value in place.
            if (!langConfig.isNullOrBlank()) {
                putString(KEY_LANG_CONFIG, langConfig)
            }
        }
        AppLog.i(TAG, "成功更新同传凭证缓存，expiresAt=$expiresAt (剩余约 ${(expiresAt - nowSeconds) / 60} 分钟)")
    }

    /**
     * 手动清除缓存（保留语言配置 langConfig，只清凭证与 translateUrl）。
     */
    fun clearCache(context: Context) {
        cachedToken = null
        SimultaneousTranslationLangRegistry.setTranslateUrl(null)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit {
            remove(KEY_CREDENTIAL)
            remove(KEY_TRANSLATE_URL)
            remove(KEY_EXPIRES_AT)
            // 注意：不清除 KEY_LANG_CONFIG
        }
        AppLog.w(TAG, "手动清除同传凭证缓存（保留 langConfig）")
    }

    /**
     * 获取缓存凭证（含 SP 恢复）。
     *
     * 恢复顺序：
     * 1. langConfig（独立，无论 token 是否完整都恢复）
     * 2. credential + translateUrl + expiresAt → token（若完整）
     */
    fun getCachedToken(context: Context): TokenInfo? {
        // A memory hit returns without touching preferences. The langConfig restore below runs
        // only while cachedToken is null, such as after process start or clearCache.
        cachedToken?.let { return it }

        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Missing keys default to "" and 0, which makes the token incomplete, so null is returned
        // below.
        val credential = prefs.getString(KEY_CREDENTIAL, "") ?: ""
        val translateUrl = prefs.getString(KEY_TRANSLATE_URL, null)
        val expiresAt = prefs.getLong(KEY_EXPIRES_AT, 0L)

        // 独立恢复 langConfig（与 token 是否完整无关）
        val savedLangConfig = prefs.getString(KEY_LANG_CONFIG, null)
        if (!savedLangConfig.isNullOrBlank()) {
            val activated = SimultaneousTranslationLangRegistry.applyFromJson(savedLangConfig)
            AppLog.i(TAG, "从 SP 恢复 langConfig，applyFromJson=$activated")
        }

        // token 恢复（只有完整时才复原）
        return if (credential.isNotBlank() && expiresAt > 0) {
            TokenInfo(credential, translateUrl, expiresAt).also {
                cachedToken = it
                // Unlike saveToken, a null translateUrl is not pushed to the registry here.
                if (translateUrl != null) SimultaneousTranslationLangRegistry.setTranslateUrl(translateUrl)
            }
        } else {
            null
        }
    }

    // =========================================================================
    // Internal
    // =========================================================================

    /**
     * 通过 AuthManager.getAiAccessConfig 刷新凭证：
     * 解密响应中的 data + key，成功后持久化凭证与 langConfig。
     */
    private suspend fun fetchToken(context: Context): TokenInfo? = withContext(Dispatchers.IO) {
        // Any Throwable from the resolver falls back to the configuration-based language.
        val userLang = try {
            AiAccessUserLangResolver.resolveUserLang(context)
        } catch (t: Throwable) {
            AiAccessUserLangResolver.configurationFallbackUserLang(context)
        }
        // Completed by exactly one of the two callbacks below; the await at the end suspends until
        // then.
        val deferred = CompletableDeferred<TokenInfo?>()

        AuthManager.getInstance().getAiAccessConfig(
            userLang = userLang,
            onSuccess = { response ->
                val langConfigJson = response.langConfig
                if (!langConfigJson.isNullOrBlank()) {
                    // Applied before the credential check, so the registry's language config
                    // updates even when decryption fails.
                    SimultaneousTranslationLangRegistry.applyFromJson(langConfigJson)
                }
                val decrypted = runCatching {
                    // Missing success, key or data yields null without calling the decryptor.
                    // runCatching also turns decryptor exceptions into null.
                    if (!response.success || response.key.isNullOrBlank() || response.data.isNullOrBlank()) {
                        return@runCatching null
                    }
                    AiAccessConfigDecryptor.decryptToAccessConfig(response)
                }.getOrNull()?.takeIf { it.credential.isNotBlank() }
                if (decrypted != null) {
                    val nowSeconds = System.currentTimeMillis() / 1000
                    val tokenExpiresAt = decrypted.expiresAtEpochSeconds
                        ?: (nowSeconds + 3600)
                    saveToken(context, decrypted.credential, decrypted.translateUrl, tokenExpiresAt, langConfigJson)
                    // Returns cachedToken, which saveToken has just set with its adjusted expiry,
                    // rather than the raw decrypted values.
                    deferred.complete(cachedToken)
                } else {
                    AppLog.w(TAG, "AiAccessConfig 解析失败或凭证为空")
                    deferred.complete(null)
                }
            },
            onError = { error ->
                AppLog.e(TAG, "获取 AiAccessConfig 失败: ${error.errorMessage}")
                deferred.complete(null)
            }
        )

        deferred.await()
    }
}
