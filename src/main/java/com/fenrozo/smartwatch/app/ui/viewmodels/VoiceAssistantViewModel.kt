/*
 * Holds the voice assistant settings of one pair of glasses, addressed by MAC, and bridges three
 * sources: the local DeviceStatus table, live queries to the glasses through aiGlassesService, and
 * the server tone list with its preference cache. Reads and writes run on the IO dispatcher, and
 * results return on the main thread, either through caller callbacks or through the
 * isSystemLanguageSynced LiveData. Loading status reads the database first and then falls back to
 * the device, writing the device answers back to the database. Language changes go through
 * GlassesAppLanguageCoordinator, and the upsert methods write single fields with no result.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenrozo.smartwatch.app.api.HttpHelper
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone
import com.fenrozo.smartwatch.app.service.GlassesAppLanguageCoordinator
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.utils.CommonUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class VoiceAssistantViewModel : AiGlassesBaseViewModel() {

    /**
     * Resolved lazily from the repository singleton, so the first access happens inside an IO
     * coroutine rather than at construction.
     */
    private val repo by lazy { DeviceStatusRepository.getInstance() }
    
    /** 助手语言展示用的 LiveData，值为当前语言码 */
    var isSystemLanguageSynced = MutableLiveData<String>()

    /**
     * 请求接口获取数字人音色列表并存入 SP 缓存；请求失败时从 SP 缓存读取
     * @param language 应用语言，用于接口参数和 SP 缓存 key
     * @return 音色列表，无数据时返回 null
     */
    suspend fun fetchAndCacheGlassTones(language: String): List<GlassTone>? = suspendCancellableCoroutine { cont ->
        val cacheKey = "glass_tones_$language"
        // Suspends until a callback resumes the continuation. The cache key carries the language,
        // so each language keeps its own cached list; for example, "en" uses "glass_tones_en".
        HttpHelper.getInstance().getGlassToneList(object : Observer<BaseResponse<List<GlassTone>>> {
            override fun onSubscribe(d: Disposable) {
                // Disposing the Rx subscription on coroutine cancellation stops the request from
                // outliving the caller.
                cont.invokeOnCancellation { d.dispose() }
            }
            // Completion alone resumes nothing; only onNext and onError decide the result.
            override fun onComplete() = Unit
            override fun onError(e: Throwable) {
                onLoadFail()
            }
            override fun onNext(response: BaseResponse<List<GlassTone>>) {
                // A fresh list is written to the cache before resuming; a serialization or storage
                // failure is only logged and still returns the fresh data.
                if (response.isSuccess() && response.data != null) {
                    val data = response.data
                    try {
                        val json = Gson().toJson(data)
                        SPManager.putString(cacheKey, json)
                    } catch (e: Exception) {
                        AppLog.e(TAG, "fetchAndCacheGlassTones: cache failed", e)
                    }
                    // The isActive guard skips resuming once the continuation is cancelled or
                    // already resumed.
                    if (cont.isActive) cont.resume(data)
                } else {
                    onLoadFail()
                }
            }

            // Used for both network errors and unsuccessful responses. An empty cached string
            // means nothing was stored, which yields null, and so does a cache that fails to
            // parse.
            private fun onLoadFail() {
                val cached = SPManager.getString(cacheKey, "")
                if (cached.isNotEmpty()) {
                    try {
                        // The anonymous TypeToken keeps the List<GlassTone> element type that Gson
                        // would otherwise lose to erasure.
                        val list = Gson().fromJson<List<GlassTone>>(cached, object : TypeToken<List<GlassTone>>() {}.type)
                        if (cont.isActive) cont.resume(list)
                        return
                    } catch (e: Exception) {
                        AppLog.e(TAG, "fetchAndCacheGlassTones: parse cache failed", e)
                    }
                }
                if (cont.isActive) cont.resume(null)
            }
        }, language)
    }

    /**
     * May invoke onResult twice: once with partial database values, then again with values queried
     * from the device. Callers must tolerate a second callback that overrides the first.
     */
    fun loadVoiceAssistantStatus(mac: String, onResult: (DeviceStatus) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 读取数据库中保存的 DeviceStatus（AI开关和语音语调）
                val dbDeviceStatus = repo.getByMac(mac)
                // The app language is the fallback wherever the stored assistant language is null
                // or empty.
                val appLang = GlassesAppLanguageCoordinator.resolveAppLangCode(myApplication)

                // 数据库中各项均有值时直接使用，不再向设备查询
                if (dbDeviceStatus != null && dbDeviceStatus.voiceWakeEnabled != null
                    && dbDeviceStatus.aiVoiceTone != null && dbDeviceStatus.aiVoiceLanguage != null
                ) {
                    // A record with wake, tone and language all non-null is trusted as is, and the
                    // device is not queried.
                    withContext(Dispatchers.Main) {
                        onResult(dbDeviceStatus)
                    }
                    return@launch
                }

                // 已有语音唤醒值时先回调一次数据库中的值，再向设备查询
                if (dbDeviceStatus != null && dbDeviceStatus.voiceWakeEnabled != null) {
                    // 确保 aiVoiceTone 和 aiVoiceLanguage 不为 null
                    val finalDeviceStatus = dbDeviceStatus.copy(
                        aiVoiceTone = dbDeviceStatus.aiVoiceTone ?: "",
                        aiVoiceLanguage = dbDeviceStatus.aiVoiceLanguage?.takeIf { it.isNotEmpty() } ?: appLang
                    )
                    // This interim result, shown before the device answers, fills a missing tone
                    // with "" and a missing or empty language with appLang.
                    withContext(Dispatchers.Main) {
                        onResult(finalDeviceStatus)
                    }
                }
                
                // 从设备查询AI语音开关和语音语调状态
                val voiceWakeDeferred = CompletableDeferred<Boolean>()
                val toneDeferred = CompletableDeferred<String>()

                // Both queries start before either await, so they run concurrently. A null answer
                // becomes false for wake and "" for tone.
                aiGlassesService.queryAiVoiceSwitch { b ->
                    voiceWakeDeferred.complete(b ?: false)
                }
                aiGlassesService.queryVoiceTone { s ->
                    toneDeferred.complete(s ?: "")
                }
                val deviceVoiceWake = voiceWakeDeferred.await()
                val deviceVoiceTone = toneDeferred.await()
                // The language never comes from the device. For example, a stored "" or null
                // becomes appLang, while a stored "ja" stays "ja".
                val deviceVoiceLanguage = dbDeviceStatus?.aiVoiceLanguage?.takeIf { it.isNotEmpty() } ?: appLang

                // 更新数据库中的 AI语音开关和语音语调
                if (dbDeviceStatus != null) {
                    // 已有记录，更新
                    repo.updateAiVoiceAndTone(mac, deviceVoiceWake, deviceVoiceTone, deviceVoiceLanguage)
                } else {
                    // 没有记录，插入新记录
                    repo.insertOrUpdate(
                        DeviceStatus(
                            macAddress = mac,
                            voiceWakeEnabled = deviceVoiceWake,
                            aiVoiceTone = deviceVoiceTone,
                            aiVoiceLanguage = deviceVoiceLanguage
                        )
                    )
                }

                // 组装完整的设备状态，AI开关和语音语调使用设备返回的值，其他使用数据库中的值
                val deviceStatus = (dbDeviceStatus ?: DeviceStatus(macAddress = mac)).copy(
                    voiceWakeEnabled = deviceVoiceWake,
                    aiVoiceTone = deviceVoiceTone,
                    aiVoiceLanguage = deviceVoiceLanguage
                )
                // Wake and tone come from the device and the language is resolved as above; every
                // other field comes from the stored record, or from DeviceStatus defaults when no
                // record exists.
                AppLog.i(TAG, "loadDeviceStatus: $deviceStatus")
                withContext(Dispatchers.Main) {
                    onResult(deviceStatus)
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "loadDeviceStatus error: ${e.message}")
                // Any failure, including a database error, delivers a default status: wake off,
                // empty tone and the app language.
                val fallbackLang = GlassesAppLanguageCoordinator.resolveAppLangCode(myApplication)
                // 失败可返回默认值
                withContext(Dispatchers.Main) {
                    if (CommonUtils.isForeign()) {
                        onResult(DeviceStatus(macAddress = mac, voiceWakeEnabled = false, aiVoiceTone = "", aiVoiceLanguage = fallbackLang))
                    } else {
                        onResult(DeviceStatus(macAddress = mac, voiceWakeEnabled = false, aiVoiceTone = "", aiVoiceLanguage = fallbackLang))
                    }
                }
            }
        }
    }

    /**
     * 用户在助手页手动切换语言后，通过 [GlassesAppLanguageCoordinator.completeAfterLanguagePushed] 完成后续处理。
     * 与 [previousLang] 相同时不处理，直接回调 false；否则无论成败均更新 [isSystemLanguageSynced] 并回调。
     *
     * @param previousLang 切换前的语言码；为 null 或空时不做比较。
     * @param onComplete 主线程回调；参数为协调器返回的结果，异常时为 false。
     */
    fun onManualAssistantLanguageChanged(
        mac: String,
        newLang: String,
        previousLang: String?,
        hostActivity: Activity,
        onComplete: (Boolean) -> Unit
    ) {
        // Both codes are trimmed before comparing. For example, previous " en " and new "en"
        // match, so onComplete(false) runs at once on the calling thread with no coroutine
        // launched.
        val prev = previousLang?.trim()?.takeIf { it.isNotEmpty() }
        val newNorm = newLang.trim()
        if (prev != null && prev == newNorm) {
            onComplete(false)
            return
        }
        // An exception from the coordinator is logged and reported as false.
        viewModelScope.launch(Dispatchers.IO) {
            val pushed = try {
                GlassesAppLanguageCoordinator.completeAfterLanguagePushed(
                    myApplication, mac, newNorm, "manual", null, hostActivity
                )
            } catch (e: Exception) {
                AppLog.e(TAG, "onManualAssistantLanguageChanged: $e", e)
                false
            }
            // LiveData value must be set on the main thread. The new language is published even
            // when pushed is false, so the UI reflects the user's choice regardless of the result.
            withContext(Dispatchers.Main) {
                // 发出 LiveData 通知
                isSystemLanguageSynced.value = newNorm
                onComplete(pushed)
            }
        }
    }

    /**
     * 重新从数据库读取语言，发出 LiveData 通知。
     */
    fun refreshAssistantLanguageUi(mac: String) {
        // Publishes the stored language if non-empty, otherwise the app language; on error it only
        // logs and leaves the LiveData unchanged.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val appLang = GlassesAppLanguageCoordinator.resolveAppLangCode(myApplication)
                val deviceStatus = repo.getByMac(mac)
                val language = deviceStatus?.aiVoiceLanguage?.takeIf { it.isNotEmpty() } ?: appLang
                withContext(Dispatchers.Main) {
                    isSystemLanguageSynced.value = language
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "refreshAssistantLanguageUi failed", e)
            }
        }
    }

    /**
     * 降级方案：直接按应用语言发出 LiveData。
     */
    fun refreshAssistantLanguageUiFromAppLang() {
        // Needs no database read, so it runs directly on Main, where the LiveData value can be
        // set.
        viewModelScope.launch(Dispatchers.Main) {
            val appLang = GlassesAppLanguageCoordinator.resolveAppLangCode(myApplication)
            isSystemLanguageSynced.value = appLang
        }
    }

    /**
     * 仅更新数据库中的 AI 语音语言字段。
     */
    fun upsertVoiceLanguage(mac: String, language: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Fire-and-forget: failures are swallowed and the caller is not told whether the write
            // happened.
            try { repo.updateAiVoiceLanguage(mac, language) } catch (_: Exception) {}
        }
    }

    fun upsertVoiceTone(mac: String, tone: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try { repo.updateAiVoiceTone(mac, tone) } catch (_: Exception) {}
        }
    }

    /** 同时写入音色名与服务端 voiceCode；voiceCode 为空时只写音色名。 */
    fun upsertVoiceToneAndServerCode(mac: String, tone: String, serverSdkVoiceCode: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A whitespace-only code counts as absent. For example, "  " updates only the
                // tone, while " v1 " writes the tone together with "v1".
                val code = serverSdkVoiceCode?.trim()?.takeIf { it.isNotEmpty() }
                if (code != null) {
                    repo.updateAiVoiceToneAndServerCode(mac, tone, code)
                } else {
                    repo.updateAiVoiceTone(mac, tone)
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Same fire-and-forget pattern for the voice wake switch; errors are swallowed silently.
     */
    fun upsertVoiceWake(mac: String, enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try { repo.updateVoiceWake(mac, enabled) } catch (_: Exception) {}
        }
    }
}
