/*
 * Gives the app one shared entry point to DebugManager's debug feature switches and per-feature
 * data. Creating the instance initializes DebugManager, then mirrors its state and data LiveData
 * into this class's own read-only LiveData. Query methods pass straight through to DebugManager.
 * Each change method catches any exception and posts a success or error message to
 * operationResult. Batch set and reset also raise isLoading for the length of the call.
 */
package com.fenrozo.smartwatch.app.ui.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenrozo.smartwatch.app.manager.DebugManager

/**
 * 调试设置仓库
 * 管理应用调试相关的设置和数据
 */
class DebugSettingsRepository private constructor() {

    companion object {
        /**
         * Volatile lets threads on the unlocked fast path see an instance that was written inside
         * the lock.
         */
        @Volatile
        private var INSTANCE: DebugSettingsRepository? = null

        fun getInstance(): DebugSettingsRepository {
            // The unlocked read comes first; only a null result takes the lock and re-checks, so
            // racing first callers still build just one instance and run init once.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: DebugSettingsRepository().also { INSTANCE = it }
            }
        }
    }

    // LiveData for debug states
    private val _debugStates = MutableLiveData<Map<DebugManager.DebugFeature, Boolean>>()
    /**
     * Fed only by the DebugManager observer registered in init; this class's setters never write
     * it directly.
     */
    val debugStates: LiveData<Map<DebugManager.DebugFeature, Boolean>> = _debugStates

    // LiveData for debug data
    private val _debugData = MutableLiveData<Map<DebugManager.DebugFeature, Any>>()
    val debugData: LiveData<Map<DebugManager.DebugFeature, Any>> = _debugData

    // LiveData for operation results
    private val _operationResult = MutableLiveData<OperationResult>()
    /**
     * Values arrive through postValue, which delivers on the main thread and keeps only the last
     * value posted before that delivery runs.
     */
    val operationResult: LiveData<OperationResult> = _operationResult

    // LiveData for loading state
    private val _loading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _loading

    /**
     * DebugManager.init runs before its LiveData are observed. observeForever must be called on
     * the main thread, so the first getInstance call must be made there too. These observers are
     * never removed here, so they last as long as this singleton.
     */
    init {
        // Initialize DebugManager
        DebugManager.init()

        // Setup observers
        setupObservers()
    }

    /**
     * Setup internal observers
     */
    private fun setupObservers() {
        // Observe debug states changes
        DebugManager.debugStatesLiveData.observeForever { debugStates ->
            _debugStates.postValue(debugStates)
        }

        // Observe debug data changes
        DebugManager.debugDataLiveData.observeForever { debugData ->
            _debugData.postValue(debugData)
        }
    }

    /**
     * Get enabled debug features
     */
    fun getEnabledDebugFeatures(): List<DebugManager.DebugFeature> {
        // Query methods like this one read DebugManager directly and post nothing to
        // operationResult.
        return DebugManager.getEnabledDebugFeatures()
    }

    /**
     * Check if specific debug feature is enabled
     */
    fun isDebugFeatureEnabled(feature: DebugManager.DebugFeature): Boolean {
        return DebugManager.isDebugFeatureEnabled(feature)
    }

    /**
     * Enable/disable debug feature
     */
    fun setDebugFeature(feature: DebugManager.DebugFeature, enabled: Boolean) {
        try {
            DebugManager.setDebugFeature(feature, enabled)
            // DebugManager failures are reported through operationResult instead of being thrown
            // to the caller.
            _operationResult.postValue(OperationResult.Success("${feature.displayName} 设置成功"))
        } catch (e: Exception) {
            _operationResult.postValue(OperationResult.Error("设置失败: ${e.message}"))
        }
    }

    /**
     * Toggle debug feature
     */
    fun toggleDebugFeature(feature: DebugManager.DebugFeature) {
        try {
            DebugManager.toggleDebugFeature(feature)
            // State is read back after toggling so the message reports the new value; for example,
            // a feature that was off yields the enabled message.
            val enabled = DebugManager.isDebugFeatureEnabled(feature)
            _operationResult.postValue(OperationResult.Success("${feature.displayName} 已${if (enabled) "开启" else "关闭"}"))
        } catch (e: Exception) {
            _operationResult.postValue(OperationResult.Error("切换失败: ${e.message}"))
        }
    }

    /**
     * Set multiple debug features at once
     */
    fun setDebugFeatures(features: Map<DebugManager.DebugFeature, Boolean>) {
        try {
            // Loading is posted true before the batch and reset in finally, so it returns to false
            // even when the batch fails.
            _loading.postValue(true)
            DebugManager.setDebugFeatures(features)
            _operationResult.postValue(OperationResult.Success("批量设置成功"))
        } catch (e: Exception) {
            _operationResult.postValue(OperationResult.Error("批量设置失败: ${e.message}"))
        } finally {
            _loading.postValue(false)
        }
    }

    /**
     * Reset all debug settings
     */
    fun resetAllDebugSettings() {
        try {
            // Reset follows the same loading pattern as the batch set, with false posted in
            // finally.
            _loading.postValue(true)
            DebugManager.resetAllDebugSettings()
            _operationResult.postValue(OperationResult.Success("所有调试设置已重置"))
        } catch (e: Exception) {
            _operationResult.postValue(OperationResult.Error("重置失败: ${e.message}"))
        } finally {
            _loading.postValue(false)
        }
    }

    /**
     * Get debug data for specific feature
     */
    fun getDebugData(feature: DebugManager.DebugFeature): Any? {
        return DebugManager.getDebugData(feature)
    }

    /**
     * Set debug data for specific feature
     */
    fun setDebugData(feature: DebugManager.DebugFeature, data: Any) {
        try {
            DebugManager.setDebugData(feature, data)
            _operationResult.postValue(OperationResult.Success("${feature.displayName} 数据设置成功"))
        } catch (e: Exception) {
            _operationResult.postValue(OperationResult.Error("数据设置失败: ${e.message}"))
        }
    }

    /**
     * Clear debug data for specific feature
     */
    fun clearDebugData(feature: DebugManager.DebugFeature) {
        try {
            DebugManager.clearDebugData(feature)
            _operationResult.postValue(OperationResult.Success("${feature.displayName} 数据已清除"))
        } catch (e: Exception) {
            _operationResult.postValue(OperationResult.Error("数据清除失败: ${e.message}"))
        }
    }

    /**
     * Get all debug data
     */
    fun getAllDebugData(): Map<DebugManager.DebugFeature, Any> {
        // Returns a snapshot taken at call time; debugData delivers later changes.
        return DebugManager.getAllDebugData()
    }

    /**
     * Get all debug states
     */
    fun getAllDebugStates(): Map<DebugManager.DebugFeature, Boolean> {
        return DebugManager.getAllDebugStates()
    }

    /**
     * Check if any debug feature is enabled
     */
    fun isAnyDebugEnabled(): Boolean {
        return DebugManager.isAnyDebugEnabled()
    }

    /**
     * Operation result sealed class
     */
    sealed class OperationResult {
        data class Success(val message: String) : OperationResult()
        /**
         * Error messages embed the exception message, which appears as the text null when the
         * exception has no message.
         */
        data class Error(val message: String) : OperationResult()
    }
}
