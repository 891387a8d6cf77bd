/*
 * Holds five model names in volatile fields, fills them once from a private SharedPreferences file
 * on first use, and lets callers overwrite and persist them. Each getter runs the double-checked
 * lazy load before returning its field, so stored names replace the built-in defaults only on the
 * first access. updateModels runs that load first too, then writes non-blank, trimmed names to
 * both memory and preferences. updateFromDecryptedConfig only forwards a config's five names to
 * updateModels. resetForTesting sets the fields directly and marks loading done, so preferences
 * are never read afterwards.
 */
package com.fenrozo.smartwatch.app.manager

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.security.AiAccessDecryptedConfig

/**
 * 动态 AI 模型配置管理器（集中式）.
 *
 * 模型名称缓存在这里并持久化到 SharedPreferences，
 * 读取时若未设置或为空则使用内置默认值。
 */
object AiModelConfigManager {

    // 默认模型（作为兜底值）
    const val DEFAULT_VL_MODEL = "qwen3.8-flash"
    const val FALLBACK_VL_MODEL = "qwen-vl-max"
    const val DEFAULT_TRANSLATE_MODEL = "qwen3.5-livetranslate-flash-realtime"
    const val DEFAULT_ASR_MODEL = "qwen3-asr-flash-realtime"
    const val DEFAULT_TTS_MODEL = "qwen3-tts-flash"
    const val DEFAULT_LLM_MODEL = "qwen-flash"

    private const val PREF_NAME = "ai_model_config_pref"
    private const val KEY_VL_MODEL = "key_vl_model"
    private const val KEY_TRANSLATE_MODEL = "key_translate_model"
    private const val KEY_ASR_MODEL = "key_asr_model"
    private const val KEY_TTS_MODEL = "key_tts_model"
    private const val KEY_LLM_MODEL = "key_llm_model"

    /**
     * These start at the defaults and stay there if preferences cannot be read.
     */
    @Volatile private var vlModelValue: String = DEFAULT_VL_MODEL
    @Volatile private var translateModelValue: String = DEFAULT_TRANSLATE_MODEL
    @Volatile private var asrModelValue: String = DEFAULT_ASR_MODEL
    @Volatile private var ttsModelValue: String = DEFAULT_TTS_MODEL
    @Volatile private var llmModelValue: String = DEFAULT_LLM_MODEL

    /**
     * Once true, preferences are never read again, even if the load failed or found no
     * preferences.
     */
    @Volatile private var initialized = false

    /**
     * Returns null instead of throwing when Utils.getApp() or getSharedPreferences fails, so
     * callers fall back to in-memory values.
     */
    private fun getPreferences(): SharedPreferences? {
        return try {
            val ctx: Context = Utils.getApp()
            ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        } catch (_: Throwable) {
            null
        }
    }

    private fun loadModelsFromPreferences() {
        // Unlocked fast path; the second check inside the lock stops two threads from both
        // loading.
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            runCatching {
                val prefs = getPreferences() ?: return@runCatching
                // A stored blank value such as "  " maps back to the default, as does a missing
                // key.
                vlModelValue = prefs.getString(KEY_VL_MODEL, DEFAULT_VL_MODEL)?.ifBlank { DEFAULT_VL_MODEL } ?: DEFAULT_VL_MODEL
                translateModelValue = prefs.getString(KEY_TRANSLATE_MODEL, DEFAULT_TRANSLATE_MODEL)?.ifBlank { DEFAULT_TRANSLATE_MODEL } ?: DEFAULT_TRANSLATE_MODEL
                asrModelValue = prefs.getString(KEY_ASR_MODEL, DEFAULT_ASR_MODEL)?.ifBlank { DEFAULT_ASR_MODEL } ?: DEFAULT_ASR_MODEL
                ttsModelValue = prefs.getString(KEY_TTS_MODEL, DEFAULT_TTS_MODEL)?.ifBlank { DEFAULT_TTS_MODEL } ?: DEFAULT_TTS_MODEL
                llmModelValue = prefs.getString(KEY_LLM_MODEL, DEFAULT_LLM_MODEL)?.ifBlank { DEFAULT_LLM_MODEL } ?: DEFAULT_LLM_MODEL
            }
            // Set outside runCatching, so a failed read still ends loading and leaves the defaults
            // in place for the rest of the process.
            initialized = true
        }
    }

    /**
     * Each getter triggers the one-time load, so reading any one of them loads all five.
     */
    val vlModel: String get() {
        loadModelsFromPreferences()
        return vlModelValue
    }

    val translateModel: String get() {
        loadModelsFromPreferences()
        return translateModelValue
    }

    val asrModel: String get() {
        loadModelsFromPreferences()
        return asrModelValue
    }

    val ttsModel: String get() {
        loadModelsFromPreferences()
        return ttsModelValue
    }

    val llmModel: String get() {
        loadModelsFromPreferences()
        return llmModelValue
    }

    /**
     * 用完整的解密配置覆盖模型名称。
     */
    fun updateFromDecryptedConfig(config: AiAccessDecryptedConfig) {
        updateModels(
            vl = config.vlModelName,
            translate = config.translateModelName,
            asr = config.asrModelName,
            tts = config.ttsModelName,
            llm = config.llmModelName
        )
    }

    /**
     * 用服务器返回的模型名称覆盖当前值，并持久化以便下次开箱即用。
     * 空字符串或 null 表示保持当前值不变。
     */
    @Synchronized
    fun updateModels(
        vl: String? = null,
        translate: String? = null,
        asr: String? = null,
        tts: String? = null,
        llm: String? = null
    ) {
        // Loads first so that a later first read cannot replace these new values with older stored
        // ones. It runs on the same monitor as this @Synchronized method, so re-entering it is
        // allowed.
        loadModelsFromPreferences()
        var changed = false
        val prefs = getPreferences()
        // With no preferences the editor is null, and updates change only the in-memory values.
        val editor = prefs?.edit()

        if (!vl.isNullOrBlank()) {
            // For example, " qwen-flash " is kept and stored as "qwen-flash".
            val trimmed = vl.trim()
            if (trimmed.isNotEmpty()) {
                vlModelValue = trimmed
                editor?.putString(KEY_VL_MODEL, trimmed)
                changed = true
            }
        }
        if (!translate.isNullOrBlank()) {
            val trimmed = translate.trim()
            if (trimmed.isNotEmpty()) {
                translateModelValue = trimmed
                editor?.putString(KEY_TRANSLATE_MODEL, trimmed)
                changed = true
            }
        }
        if (!asr.isNullOrBlank()) {
            val trimmed = asr.trim()
            if (trimmed.isNotEmpty()) {
                asrModelValue = trimmed
                editor?.putString(KEY_ASR_MODEL, trimmed)
                changed = true
            }
        }
        if (!tts.isNullOrBlank()) {
            val trimmed = tts.trim()
            if (trimmed.isNotEmpty()) {
                ttsModelValue = trimmed
                editor?.putString(KEY_TTS_MODEL, trimmed)
                changed = true
            }
        }
        if (!llm.isNullOrBlank()) {
            val trimmed = llm.trim()
            if (trimmed.isNotEmpty()) {
                llmModelValue = trimmed
                editor?.putString(KEY_LLM_MODEL, trimmed)
                changed = true
            }
        }

        if (changed) {
            // Writes only when at least one name changed. apply() saves in the background.
            editor?.apply()
            // A logging failure is swallowed so it cannot undo or interrupt the update.
            runCatching {
                AppLog.i(
                    "AiModelConfigManager",
                    "AI models updated from server: vl=$vlModelValue, translate=$translateModelValue, asr=$asrModelValue, tts=$ttsModelValue, llm=$llmModelValue"
                )
            }
        }
    }

    /**
     * 直接设置模型名称（默认为内置默认值），用于测试或重置。
     */
    internal fun resetForTesting(vl: String = DEFAULT_VL_MODEL, translate: String = DEFAULT_TRANSLATE_MODEL, asr: String = DEFAULT_ASR_MODEL, tts: String = DEFAULT_TTS_MODEL, llm: String = DEFAULT_LLM_MODEL) {
        // Preferences are neither read nor written here.
        vlModelValue = vl
        translateModelValue = translate
        asrModelValue = asr
        ttsModelValue = tts
        llmModelValue = llm
        // Marking loading done stops a later getter from overwriting these values with stored
        // ones.
        initialized = true
    }
}
