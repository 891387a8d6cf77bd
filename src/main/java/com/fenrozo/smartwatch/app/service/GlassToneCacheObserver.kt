/*
 * Bridges an Rx request for glass tones into a suspended continuation. A successful response with
 * data is cached as JSON under cacheKey and then resumed with. A server failure or network error
 * resumes with the cached list instead, or with null when nothing is cached or the cache cannot be
 * read. Each resume checks isActive first, so a cancelled continuation is left alone.
 */
package com.fenrozo.smartwatch.app.service

import com.google.gson.Gson
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone
import com.fenrozo.smartwatch.app.sp.SPManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class GlassToneCacheObserver(
    private val continuation: CancellableContinuation<List<GlassTone>?>,
    private val cacheKey: String,
    private val lang: String,
) : Observer<BaseResponse<List<GlassTone>>> {
    override fun onSubscribe(d: Disposable) {
        // Ties the subscription to the coroutine, so cancelling the coroutine stops the request.
        continuation.invokeOnCancellation(DisposeOnCancellation(d))
    }

    override fun onNext(response: BaseResponse<List<GlassTone>>) {
        val tones = response.data
        if (response.isSuccess() && tones != null) {
            // A serialization or storage failure is only logged; the fresh tones are still
            // returned.
            try {
                val json = Gson().toJson(tones)
                SPManager.putString(cacheKey, json)
                AppLog.i(
                    "AiVoiceManager",
                    "fetchAndCacheGlassTones: 缓存成功, lang=$lang, size=${tones.size}, content=$json",
                )
            } catch (e: Exception) {
                AppLog.e("AiVoiceManager", "fetchAndCacheGlassTones: 缓存失败", e)
            }
            if (continuation.isActive) continuation.resume(tones)
            return
        }
        // Server error → fallback to cache
        onLoadFail()
    }

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        AppLog.e("AiVoiceManager", "fetchAndCacheGlassTones: 网络请求异常, lang=$lang", e)
        onLoadFail()
    }

    private fun onLoadFail() {
        // When nothing is cached, or parsing throws, the continuation resumes with null.
        val cachedStr = SPManager.getString(cacheKey, "")
        if (cachedStr.isNotEmpty()) {
            try {
                // The token keeps the generic element type that Gson needs to rebuild the list.
                val type = GlassToneListTypeToken().type
                val cachedList: List<GlassTone>? = Gson().fromJson(cachedStr, type)
                AppLog.i("AiVoiceManager", "fetchAndCacheGlassTones: 使用本地缓存, lang=$lang")
                if (continuation.isActive) continuation.resume(cachedList)
                return
            } catch (e: Exception) {
                AppLog.e("AiVoiceManager", "fetchAndCacheGlassTones: 解析缓存失败", e)
            }
        }
        if (continuation.isActive) continuation.resume(null)
    }
}
