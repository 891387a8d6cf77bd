/*
 * Keeps the AI image edit config in memory and in a JSON file under the app's files directory,
 * with a 24-hour age limit. saveConfig sets memory first, then writes an envelope holding the save
 * time and the raw JSON. getCachedConfig serves memory when it can; otherwise it parses that
 * envelope and restores both the config and its saved timestamp. isCacheExpired loads from disk on
 * demand, so age counts from the save and not from the load. Read, save and clear are synchronized
 * on the object.
 */
package com.fenrozo.smartwatch.app.repository

import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.network.model.auth.AiImageEditConfigData
import java.io.File
import java.util.concurrent.TimeUnit

object AiImageEditConfigCache {

    /**
     * 24 hours is 86,400,000 ms.
     */
    private val cacheTtlMillis: Long = TimeUnit.HOURS.toMillis(24)
    private val gsonLazy = lazy { Gson() }

    @Volatile
    private var cachedConfig: AiImageEditConfigData? = null

    @Volatile
    private var cachedAtMillis: Long = 0L

    /**
     * Each access rebuilds the path and creates the ai_config directory if it is missing, so a
     * first save on a fresh install has somewhere to write.
     */
    private val configFile: File
        get() {
            val baseDir = File(Utils.getApp().filesDir, "ai_config")
            if (!baseDir.exists()) {
                baseDir.mkdirs()
            }
            return File(baseDir, "image_edit_config.json")
        }

    private val gson: Gson
        get() = gsonLazy.value

    @Synchronized
    fun getCachedConfig(): AiImageEditConfigData? {
        // A config already in memory wins, even if the file changed since.
        val memoryCached = cachedConfig
        if (memoryCached != null) {
            return memoryCached
        }

        return try {
            val file = configFile
            // A missing or zero-length file means no cache and returns null rather than throwing.
            if (!file.exists() || file.length() == 0L) {
                null
            } else {
                val content = file.readText(Charsets.UTF_8)
                if (content.isBlank()) {
                    null
                } else {
                    // The parse has two stages: first the envelope, then the raw config JSON
                    // stored inside it as a string.
                    val envelope = gson.fromJson(content, CacheEnvelope::class.java)
                    if (envelope == null || envelope.configJson.isBlank()) {
                        null
                    } else {
                        gson.fromJson(envelope.configJson, AiImageEditConfigData::class.java)
                            .also {
                                cachedConfig = it
                                // Restoring the stored timestamp keeps the age honest across
                                // restarts: a config saved 23 hours ago expires one hour after it
                                // is reloaded.
                                cachedAtMillis = envelope.timestamp
                                AppLog.d(
                                    "AiImageEditConfigCache",
                                    "Loaded config from disk cache, age=${System.currentTimeMillis() - envelope.timestamp}ms"
                                )
                            }
                    }
                }
            }
        } catch (e: Exception) {
            // Any read or parse failure is logged and yields null, so callers treat a corrupt file
            // the same as no cache.
            AppLog.w(
                "AiImageEditConfigCache",
                "Failed to read config from disk cache: ${e.message}"
            )
            null
        }
    }

    /**
     * Not synchronized, it reads the volatile fields. Example: saved at T and checked at T+25h
     * gives 90,000,000 > 86,400,000, so it is expired. Exactly 24h is not expired, because the
     * check is a strict >.
     */
    fun isCacheExpired(): Boolean {
        if (cachedConfig == null) {
            getCachedConfig()
        }
        if (cachedConfig == null) return true
        return System.currentTimeMillis() - cachedAtMillis > cacheTtlMillis
    }

    @Synchronized
    fun saveConfig(rawJson: String, configData: AiImageEditConfigData) {
        // Memory is set before the write. A failed write still leaves the config usable in this
        // process, but it is lost on restart.
        cachedConfig = configData
        cachedAtMillis = System.currentTimeMillis()

        try {
            val file = configFile
            // The raw server JSON is stored rather than a reserialized configData, and a reload
            // parses that raw text.
            val envelope = CacheEnvelope(
                timestamp = cachedAtMillis,
                configJson = rawJson
            )
            file.writeText(gson.toJson(envelope), Charsets.UTF_8)
            AppLog.i(
                "AiImageEditConfigCache",
                "Successfully saved config to disk cache: ${file.absolutePath}"
            )
        } catch (e: Exception) {
            AppLog.e(
                "AiImageEditConfigCache",
                "Failed to write config to disk cache: ${e.message}",
                e
            )
        }
    }

    @Synchronized
    fun clear() {
        cachedConfig = null
        cachedAtMillis = 0L
        // Delete failures are swallowed; the memory copy is already cleared by this point.
        runCatching {
            val file = configFile
            if (file.exists()) {
                file.delete()
            }
        }
    }

    private data class CacheEnvelope(
        val timestamp: Long,
        val configJson: String
    )
}
