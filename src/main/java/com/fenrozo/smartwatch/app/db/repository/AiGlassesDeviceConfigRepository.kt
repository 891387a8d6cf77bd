/*
 * Keeps one AiGlassesDeviceConfig per glasses device in a concurrent in-memory map backed by a
 * Room DAO, keyed by the MAC after trimming and uppercasing. Reads go through cached(), which
 * fetches a device's row from the database the first time that device is asked for and then
 * answers from the map. The `loaded` set records which keys have been fetched, including keys with
 * no row, so a missing device is not queried again. Every merge builds a modified copy under a
 * lock on the map, stores it in the map, and then saves it, either inline or on an IO coroutine.
 * List and event fields are stored as Gson JSON and read back leniently, with parse failures
 * giving null.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.google.gson.Gson
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.AiGlassesDeviceConfigDao
import com.fenrozo.smartwatch.app.db.entity.AiGlassesDeviceConfig
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

/**
 * AI 眼镜设备配置仓库（按设备 MAC 隔离）
 *
 * 读：同步读取内存缓存，未命中时从 Room 载入一次；写：先改缓存再落库。
 * MAC 统一 trim + 大写，与 [com.fenrozo.smartwatch.app.db.migration.DeviceConfigSpMigrator] 一致。
 */
class AiGlassesDeviceConfigRepository private constructor(private val dao: AiGlassesDeviceConfigDao) {

    /**
     * Entries are replaced as whole objects, never changed in place: applyToCache edits a copy,
     * and getDeviceConfig hands out a copy.
     */
    private val cache = ConcurrentHashMap<String, AiGlassesDeviceConfig>()
    /**
     * A key can be in this set with no cache entry, which means the database has no row for that
     * device. Removing the key makes the next read query the database again.
     */
    private val loaded = ConcurrentHashMap.newKeySet<String>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Makes the background saves from mergeUpdateAsync reach the DAO one at a time.
     */
    private val saveMutex = Mutex()
    private val gson = Gson()

    /**
     * For example, " aa:bb:cc:dd:ee:ff " becomes "AA:BB:CC:DD:EE:FF". Null or blank input gives
     * null, and every public method then returns null, its default, or does nothing.
     */
    private fun key(mac: String?): String? = mac?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }

    /** 缓存中的配置；未载入过的设备在此同步载入一次 */
    private fun cached(mac: String?): AiGlassesDeviceConfig? {
        val k = key(mac) ?: return null
        // runBlocking holds the calling thread until the database read finishes. Because k is
        // already normalized, preload leaves it unchanged.
        if (k !in loaded) runBlocking { preload(k) }
        return cache[k]
    }

    // ==================== 加载 / 清除 ====================

    suspend fun preload(mac: String?) {
        val k = key(mac) ?: return
        // When the DAO returns null, any old entry is dropped so the map matches the database. The
        // elvis only fires in that case, because let returns Unit when a row exists.
        dao.getByMac(k)?.let { cache[k] = it } ?: cache.remove(k)
        // The key is marked even when no row was found, so the absence is remembered.
        loaded += k
    }

    suspend fun preloadAll() {
        // Stored MACs are used as keys as they are; rows written by this class already hold
        // normalized MACs. Cache entries that are not in the result are left untouched.
        dao.getAll().forEach { cache[it.macAddress] = it; loaded += it.macAddress }
    }

    suspend fun getDeviceConfig(mac: String?): AiGlassesDeviceConfig? {
        val k = key(mac) ?: return null
        if (k !in loaded) preload(k)
        // Returns a copy so the caller's changes do not reach the shared cache entry.
        return cache[k]?.copy()
    }

    suspend fun insertOrUpdate(config: AiGlassesDeviceConfig) {
        val k = key(config.macAddress) ?: return
        // Forces the normalized MAC into the stored copy. The database is written before the
        // cache, so if the DAO throws, the cache keeps its old value.
        val stored = config.copy(macAddress = k)
        dao.insertOrUpdate(stored)
        cache[k] = stored
        loaded += k
    }

    /**
     * The lock on the map means two merges for one device cannot both copy the same starting
     * config and lose one edit. The merge starts from the cached config, or from a new
     * AiGlassesDeviceConfig(k) when there is none. After the block runs, macAddress is reset to k
     * so the block cannot move the entry to another key, and updatedAt is stamped.
     */
    private fun applyToCache(k: String, block: (AiGlassesDeviceConfig) -> Unit): AiGlassesDeviceConfig = synchronized(cache) {
        (cache[k]?.copy() ?: AiGlassesDeviceConfig(k)).also {
            block(it)
            it.macAddress = k
            it.updatedAt = System.currentTimeMillis()
            cache[k] = it
        }
    }

    /** 在已有配置（或新配置）上修改并落库，返回修改后的配置 */
    suspend fun mergeUpdate(mac: String?, block: (AiGlassesDeviceConfig) -> Unit): AiGlassesDeviceConfig? {
        val k = key(mac) ?: return null
        // Loads first so the merge starts from the stored values rather than from a blank config.
        if (k !in loaded) preload(k)
        val next = applyToCache(k, block)
        // The cache already holds `next` here. If the DAO throws, the exception reaches the caller
        // while the map keeps the new value.
        dao.insertOrUpdate(next)
        return next
    }

    /** 同步更新缓存，异步落库（落库时写入该设备最新的缓存值，先后两次修改不会互相覆盖） */
    fun mergeUpdateAsync(mac: String?, block: (AiGlassesDeviceConfig) -> Unit) {
        val k = key(mac) ?: return
        // Called only for its side effect: a blocking first load, so the merge starts from the
        // stored values.
        cached(k)
        applyToCache(k, block)
        scope.launch {
            try {
                // Saves the latest cached value rather than this call's result. For example, if
                // one call sets quality and a second sets videoDuration before the first coroutine
                // runs, both saves write both changes. If the entry was removed in the meantime,
                // nothing is written.
                saveMutex.withLock { cache[k]?.let { dao.insertOrUpdate(it) } }
            } catch (e: Exception) {
                // The error is logged and not rethrown; the cache keeps the unsaved change.
                AppLog.e(TAG, "保存设备配置失败: $k, ${e.message}", e)
            }
        }
    }

    /** OTA 后设备能力可能变化：删除该设备的配置快照 */
    suspend fun resetConfigCacheForOta(mac: String?) {
        val k = key(mac) ?: return
        // Drops the database row, the cache entry and the loaded mark, so the next read looks the
        // device up again and gets the defaults.
        dao.deleteByMac(k)
        cache.remove(k)
        loaded -= k
    }

    suspend fun clearHomeFeaturesCache(mac: String?) {
        // Clears all three home-feature fields in one write and keeps the other fields. If the
        // device has no config yet, this creates one.
        mergeUpdate(mac) {
            it.homeFeaturesJson = null
            it.homeFeaturesFirmwareVersion = null
            it.homeFeaturesHfVer = null
        }
    }

    /**
     * Deletes every row, then empties both in-memory structures so every device is reloaded on its
     * next read.
     */
    suspend fun deleteAll() {
        dao.deleteAll()
        cache.clear()
        loaded.clear()
    }

    // ==================== 读取 ====================

    fun getDeviceCapabilityMask0(mac: String?): Int = cached(mac)?.capabilityMask0 ?: -1
    fun getDeviceDefaultBrightnessPct(mac: String?): Int = cached(mac)?.defaultBrightnessPct ?: 0
    fun getDeviceDefaultContrastPct(mac: String?): Int = cached(mac)?.defaultContrastPct ?: 0
    fun getDeviceDefaultSaturationPct(mac: String?): Int = cached(mac)?.defaultSaturationPct ?: 0
    /**
     * The Raw variant returns null so callers can tell "never set" apart from a stored 0.
     */
    fun getDeviceDefaultSharpnessPct(mac: String?): Int = getDeviceRawDefaultSharpnessPct(mac) ?: 0
    fun getDeviceRawDefaultSharpnessPct(mac: String?): Int? = cached(mac)?.defaultSharpnessPct
    fun getDeviceDefaultRecordingDuration(mac: String?): Int = cached(mac)?.defaultRecordingDuration ?: 0
    fun getDeviceDefaultTargetWidth(mac: String?): Int = cached(mac)?.defaultTargetWidth ?: 0
    fun getDeviceDefaultTargetHeight(mac: String?): Int = cached(mac)?.defaultTargetHeight ?: 0
    fun getDeviceGeneralParamsSupported(mac: String?): Boolean = cached(mac)?.generalParamsSupported ?: false
    fun getDeviceHomeFeaturesSupported(mac: String?): Boolean = cached(mac)?.homeFeaturesSupported ?: false
    fun getDeviceHomeFeaturesHfVer(mac: String?): Int = cached(mac)?.homeFeaturesHfVer ?: 0
    fun getHomeFeaturesFirmwareVersion(mac: String?): String? = cached(mac)?.homeFeaturesFirmwareVersion
    /**
     * Returns null when no JSON is stored or it cannot be parsed.
     */
    fun getDeviceHomeFeatureIds(mac: String?): List<Int>? =
        fromJson(cached(mac)?.homeFeaturesJson) { gson.fromJson(it, AiGlassesDeviceHomeFeatureIdsTypeToken().type) }
    fun getDeviceLiveCodec(mac: String?): Int? = cached(mac)?.liveCodec
    fun getDeviceLiveProtoVer(mac: String?): Int? = cached(mac)?.liveProtoVer
    fun getDeviceLongPress3SUIVisible(mac: String?): Boolean = cached(mac)?.longPress3SUIVisible ?: false
    fun getDeviceMediaCaptureSupported(mac: String?): Boolean = cached(mac)?.mediaCaptureSupported ?: false
    fun getDeviceOtaXfer(mac: String?): Int = cached(mac)?.otaXfer ?: 0
    fun getDevicePhotoPostProcessingCapabilitySupported(mac: String?): Boolean = cached(mac)?.photoPostProcessingSupported ?: false
    fun getDevicePhotoPostProcessingMode(mac: String?): Int = cached(mac)?.photoPostProcessingMode ?: 0
    fun getDevicePhotoPostProcessingTargetPixels(mac: String?): Int = cached(mac)?.photoPostProcessingTargetPixels ?: 0
    fun getDeviceQuality(mac: String?): Int = cached(mac)?.quality ?: 0
    fun getDeviceRawSkinId(mac: String?): Int? = cached(mac)?.skinId
    fun getDeviceRecordingParamsSupported(mac: String?): Boolean = cached(mac)?.recordingParamsSupported ?: false
    fun getDeviceRecordingDurations(mac: String?): List<Int>? =
        fromJson(cached(mac)?.recordingDurationsJson) { gson.fromJson(it, AiGlassesDeviceRecordingDurationsTypeToken().type) }
    fun getDeviceRecordingResolutions(mac: String?): List<AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry>? =
        fromJson(cached(mac)?.recordingResolutionsJson) { gson.fromJson(it, AiGlassesDeviceRecordingResolutionsTypeToken().type) }
    fun getDeviceResolutionWidth(mac: String?): Int = cached(mac)?.resolutionWidth ?: 0
    fun getDeviceResolutionHeight(mac: String?): Int = cached(mac)?.resolutionHeight ?: 0
    /**
     * The values are in the order used, total, usageRate, and each is 0 when unknown.
     */
    fun getDeviceStorageSpace(mac: String?): Triple<Int, Int, Int> =
        cached(mac).let { Triple(it?.storageUsed ?: 0, it?.storageTotal ?: 0, it?.storageUsageRate ?: 0) }
    fun getDeviceUseBluetoothForTransfer(mac: String?): Boolean = cached(mac)?.useBluetoothForTransfer ?: false
    /**
     * Falls back to 30 rather than 0 when no value is stored.
     */
    fun getDeviceVideoDuration(mac: String?): Int = cached(mac)?.videoDuration ?: 30
    fun getDeviceVoiceLinkPrioritySettingVisible(mac: String?): Boolean = cached(mac)?.voiceLinkPrioritySettingVisible ?: false
    fun getDeviceWearDetectionSupported(mac: String?): Boolean = cached(mac)?.wearDetectionSupported ?: false
    /**
     * This getter and the next four setting-visibility getters default to true, so the setting is
     * shown for devices with no stored config.
     */
    fun getGlassesWifiSettingVisible(mac: String?): Boolean = cached(mac)?.glassesWifiSettingVisible ?: true
    fun getVideoDurationSettingVisible(mac: String?): Boolean = cached(mac)?.videoDurationSettingVisible ?: true
    fun getVideoQualitySettingVisible(mac: String?): Boolean = cached(mac)?.videoQualitySettingVisible ?: true
    fun getVideoResolutionSettingVisible(mac: String?): Boolean = cached(mac)?.videoResolutionSettingVisible ?: true
    fun getVoiceWakeSettingVisible(mac: String?): Boolean = cached(mac)?.voiceWakeSettingVisible ?: true
    fun getTouchMappingTree(mac: String?): AIGlassesTouchMappingEvent? =
        fromJson(cached(mac)?.touchMappingJson) { gson.fromJson(it, AIGlassesTouchMappingEvent::class.java) }

    fun isAppActiveSupported(mac: String?): Boolean = cached(mac)?.appActiveSupported ?: false
    /**
     * Unlike the other isX checks, this one defaults to true.
     */
    fun isVoiceActionSupported(mac: String?): Boolean = cached(mac)?.voiceActionSupported ?: true
    fun isVoiceTonePureLocal(mac: String?): Boolean = cached(mac)?.voiceTonePureLocal ?: false
    fun isSimultaneousTranslationHandsFree(mac: String?): Boolean = cached(mac)?.simultaneousTranslationHandsFree ?: false
    fun isTouchMappingSupported(mac: String?): Boolean = cached(mac)?.touchMappingSupported ?: false

    /** LiveCap: bit0 直播录像, bit1 伴音, bit2 TCP 信令；LiveTrans 1 = UDP */
    fun isDeviceLiveRecordingSupported(mac: String?): Boolean = liveCapBit(mac, 0x01)
    fun isDeviceLiveAudioSupported(mac: String?): Boolean = liveCapBit(mac, 0x02)
    fun isDeviceLiveTcpSignalSupported(mac: String?): Boolean = liveCapBit(mac, 0x04)
    /**
     * Null or any value other than 1 counts as not UDP.
     */
    fun isDeviceLiveUdpTransport(mac: String?): Boolean = cached(mac)?.liveTrans == 1
    /**
     * Infix `and` binds tighter than `!=`, so this is (liveCap and bit) != 0. For example, a
     * liveCap of 0x05 means recording and TCP signalling are supported but audio is not. A null
     * liveCap counts as 0, so every bit reads false.
     */
    private fun liveCapBit(mac: String?, bit: Int): Boolean = (cached(mac)?.liveCap ?: 0) and bit != 0

    /** OtaXfer: 1 = App 下载 + FTP, 2 = 杰理蓝牙 OTA, 其他 = 设备按推送链接自行下载 */
    fun shouldUseFtpOta(mac: String?): Boolean = getDeviceOtaXfer(mac) == 1
    /**
     * An unknown device reads otaXfer 0, so both OTA checks return false.
     */
    fun shouldUseJlBluetoothOta(mac: String?): Boolean = getDeviceOtaXfer(mac) == 2

    /**
     * Returns null for null or empty input without calling the parser. Any exception from the
     * parser is logged as a warning and also gives null, so a bad stored string never reaches the
     * caller.
     */
    private fun <T> fromJson(json: String?, parse: (String) -> T?): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            parse(json)
        } catch (e: Exception) {
            AppLog.w(TAG, "解析设备配置 JSON 失败: ${e.message}")
            null
        }
    }

    // ==================== 写入 ====================

    suspend fun setDeviceDefaultBrightnessPct(mac: String?, value: Int) { mergeUpdate(mac) { it.defaultBrightnessPct = value } }
    suspend fun setDeviceDefaultContrastPct(mac: String?, value: Int) { mergeUpdate(mac) { it.defaultContrastPct = value } }
    suspend fun setDeviceDefaultSaturationPct(mac: String?, value: Int) { mergeUpdate(mac) { it.defaultSaturationPct = value } }
    suspend fun setDeviceDefaultSharpnessPct(mac: String?, value: Int) { mergeUpdate(mac) { it.defaultSharpnessPct = value } }
    /**
     * Setters that take a nullable value can clear the field by passing null.
     */
    suspend fun setDeviceLiveCodec(mac: String?, value: Int?) { mergeUpdate(mac) { it.liveCodec = value } }
    suspend fun setDeviceOtaXfer(mac: String?, value: Int) { mergeUpdate(mac) { it.otaXfer = value } }
    suspend fun setDeviceLiveCap(mac: String?, value: Int?) { mergeUpdate(mac) { it.liveCap = value } }
    suspend fun setDeviceLiveTrans(mac: String?, value: Int?) { mergeUpdate(mac) { it.liveTrans = value } }
    suspend fun setDeviceLiveProtoVer(mac: String?, value: Int?) { mergeUpdate(mac) { it.liveProtoVer = value } }
    suspend fun setDeviceSkinId(mac: String?, value: Int) { mergeUpdate(mac) { it.skinId = value } }
    suspend fun setDevicePhotoPostProcessingMode(mac: String?, value: Int) { mergeUpdate(mac) { it.photoPostProcessingMode = value } }
    suspend fun setDevicePhotoPostProcessingTargetPixels(mac: String?, value: Int) { mergeUpdate(mac) { it.photoPostProcessingTargetPixels = value } }
    suspend fun setDeviceQuality(mac: String?, quality: Int) { mergeUpdate(mac) { it.quality = quality } }
    suspend fun setDeviceVideoDuration(mac: String?, duration: Int) { mergeUpdate(mac) { it.videoDuration = duration } }

    suspend fun setDeviceResolution(mac: String?, width: Int, height: Int) {
        mergeUpdate(mac) { it.resolutionWidth = width; it.resolutionHeight = height }
    }

    suspend fun saveDeviceStorageSpace(mac: String?, used: Int, total: Int, usageRate: Int) {
        mergeUpdate(mac) { it.storageUsed = used; it.storageTotal = total; it.storageUsageRate = usageRate }
    }

    /**
     * Both lists are stored as Gson JSON in the same write as their defaults.
     * getDeviceRecordingDurations and getDeviceRecordingResolutions parse them back.
     */
    suspend fun setDeviceRecordingParams(
        macAddress: String?,
        durations: List<Int>,
        defaultDurationSec: Int,
        resolutions: List<AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry>,
        defaultTargetWidth: Int,
        defaultTargetHeight: Int
    ) {
        mergeUpdate(macAddress) {
            it.recordingDurationsJson = gson.toJson(durations)
            it.defaultRecordingDuration = defaultDurationSec
            it.recordingResolutionsJson = gson.toJson(resolutions)
            it.defaultTargetWidth = defaultTargetWidth
            it.defaultTargetHeight = defaultTargetHeight
        }
    }

    suspend fun setDeviceTouchMapping(mac: String?, event: AIGlassesTouchMappingEvent) {
        mergeUpdate(mac) { it.touchMappingJson = gson.toJson(event) }
    }

    /**
     * The feature ids, firmware version and hfVer are written together. clearHomeFeaturesCache
     * resets the same three fields.
     */
    suspend fun saveDeviceHomeFeatures(deviceMac: String?, featureIds: List<Int>, deviceFirmwareNorm: String?, eventHfVer: Int) {
        mergeUpdate(deviceMac) {
            it.homeFeaturesJson = gson.toJson(featureIds)
            it.homeFeaturesFirmwareVersion = deviceFirmwareNorm
            it.homeFeaturesHfVer = eventHfVer
        }
    }

    companion object {
        private const val TAG = "AiGlassesDeviceConfigRepository"

        /**
         * Volatile so that the unlocked first read in getInstance sees a fully constructed
         * instance.
         */
        @Volatile
        private var INSTANCE: AiGlassesDeviceConfigRepository? = null

        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: AiGlassesDeviceConfigRepository get() = getInstance()

        /**
         * Double-checked locking: the second null check inside the lock ensures only one
         * repository is built. The database DAO is obtained on the first call.
         */
        @JvmStatic
        fun getInstance(): AiGlassesDeviceConfigRepository = INSTANCE ?: synchronized(this) {
            INSTANCE ?: AiGlassesDeviceConfigRepository(DBHelper.getDatabase().aiGlassesDeviceConfigDao()).also { INSTANCE = it }
        }
    }
}
