/*
 * Caches, per normalized MAC, whether a silent OTA check found newer firmware, and mirrors the
 * entry of one observed device into otaUpdateAvailable for the badge. applyCheckResult and clear
 * change entries, and setObservedDevice picks which device the LiveData follows. Blank MACs are
 * ignored or read as false, and every LiveData write uses postValue, so any thread may call in.
 */
package com.fenrozo.smartwatch.app.global

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenrozo.smartwatch.app.sp.SPKeyHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * OTA 静默检查缓存：用于「有新版本」角标。
 * 检查返回新版本时标记待更新；检查成功且无新版本时清除标记；其余情况不改变既有角标状态。
 */
class OtaUpdateBadgeManager {

    private val availabilityByMac = ConcurrentHashMap<String, Boolean>()
    private val observedMac = MutableLiveData<String>()
    private val availabilityLiveData = MutableLiveData<Boolean>()

    val otaUpdateAvailable: LiveData<Boolean> = availabilityLiveData

    private fun normalizeMac(macAddress: String): String {
        if (macAddress.isBlank()) {
            return ""
        }
        return SPKeyHelper.normalizeMacAddress(macAddress)
    }

    private fun updateAvailability(key: String, available: Boolean) {
        // An absent key reads as null, so a first false result still counts as a change and is
        // stored.
        val changed = availabilityByMac[key] != available
        if (changed) {
            availabilityByMac[key] = available
            if (observedMac.value == key) {
                availabilityLiveData.postValue(available)
            }
        } else if (observedMac.value == key &&
            availabilityLiveData.value != available
        ) {
            availabilityLiveData.postValue(available)
        }
    }

    /**
     * @param hasUpdate 为 true 时标记有新版本
     * @param noUpdate 检查成功且无新版本
     */
    fun applyCheckResult(macAddress: String, hasUpdate: Boolean?, noUpdate: Boolean) {
        val key = normalizeMac(macAddress)
        if (key.isEmpty()) {
            return
        }
        when {
            // hasUpdate true wins, so (true, true) marks the badge; null or false with noUpdate
            // false changes nothing.
            hasUpdate == true -> updateAvailability(key, true)
            noUpdate -> updateAvailability(key, false)
        }
    }

    fun clear(macAddress: String) {
        val key = normalizeMac(macAddress)
        if (key.isEmpty()) {
            return
        }
        availabilityByMac.remove(key)
        if (observedMac.value == key) {
            availabilityLiveData.postValue(false)
        }
    }

    fun getCachedAvailability(macAddress: String): Boolean {
        val key = normalizeMac(macAddress)
        if (key.isEmpty()) {
            return false
        }
        return availabilityByMac[key] ?: false
    }

    fun setObservedDevice(macAddress: String) {
        val key = normalizeMac(macAddress)
        // observedMac.value only changes once this post is delivered on the main thread, so
        // comparisons made before then still see the previous key.
        observedMac.postValue(key)
        val available = if (key.isEmpty()) {
            false
        } else {
            availabilityByMac[key] ?: false
        }
        availabilityLiveData.postValue(available)
    }
}
