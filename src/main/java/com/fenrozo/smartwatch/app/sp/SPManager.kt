package com.fenrozo.smartwatch.app.sp

import com.blankj.utilcode.util.SPUtils
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * SP 管理器，基于 Blankj Utils 库封装
 * 提供统一的 SP 读写接口，支持数据清除和调试功能
 *
 * 使用示例：
 * ```
 * // 保存数据
 * SPManager.putString("key", "value")
 * SPManager.putInt("count", 10)
 *
 * // 读取数据
 * val value = SPManager.getString("key", "default")
 * val count = SPManager.getInt("count", 0)
 *
 * // 检查 key 是否存在
 * if (SPManager.contains("token")) { ... }
 *
 * // 删除指定 key
 * SPManager.remove("key")
 *
 * // 清除所有可清理数据
 * SPManager.clearClearableData()
 * ```
 */
object SPManager {

    /**
     * The SPUtils instance is created on first use, not when the object is initialized.
     */
    private val spUtilsLazy: Lazy<SPUtils> = lazy { createSpUtils() }

    /**
     * Every read and write in this object goes to this one preference file. Renaming it makes
     * previously stored values unreachable.
     */
    private fun createSpUtils(): SPUtils = SPUtils.getInstance("AiGadgetsPrefs")

    private fun getSpUtils(): SPUtils = spUtilsLazy.value

    // ========== 清除操作 ==========

    /**
     * 清除所有 SP 数据（包括不可清理数据，谨慎使用）
     */
    fun clearAll() {
        try {
            // Unlike clearClearableData, this also removes user_token and user_password.
            getSpUtils().clear()
            AppLog.d("SPManager", "所有SP数据已清除")
        } catch (e: Exception) {
            AppLog.e("SPManager", "清空数据失败", e)
        }
    }

    /**
     * 清除所有可清理的 SP 数据
     * user_token 与 user_password 始终保留
     */
    fun clearClearableData() {
        try {
            var count = 0
            // Only keys listed in SPConstants.clearableKeys are candidates, and user_token and
            // user_password are skipped even if listed there. count includes only keys that were
            // present.
            SPConstants.clearableKeys.forEach { key ->
                // 双重检查：确保不会误删不可清理的 Key
                if (getSpUtils().contains(key) && key != "user_token" &&
                    key != "user_password") {
                    getSpUtils().remove(key)
                    count++
                }
            }
            AppLog.d("SPManager", "可清理数据清除完成，共清除 $count 个 key")
        } catch (e: Exception) {
            AppLog.e("SPManager", "清除可清理数据失败", e)
        }
    }

    // ========== 查询操作 ==========

    /**
     * 检查 key 是否存在
     * @param key 键名
     * @return 是否存在
     */
    fun contains(key: String): Boolean {
        return try {
            getSpUtils().contains(key)
        } catch (e: Exception) {
            // A failed check reports false, which looks the same as an absent key.
            AppLog.e("SPManager", "检查 key 存在失败: $key", e)
            false
        }
    }

    /**
     * 获取所有保存的数据
     * @return 所有键值对
     */
    fun getAllData(): Map<String, Any?> {
        return try {
            // Any failure, or a result that is not a map, gives an empty map. Callers cannot tell
            // a failed read from an empty file.
            getSpUtils().all as? Map<String, Any?> ?: emptyMap()
        } catch (e: Exception) {
            AppLog.e("SPManager", "获取所有数据失败", e)
            emptyMap()
        }
    }

    /**
     * 获取所有保存的 key
     * @return 所有键名集合
     */
    fun getAllKeys(): Set<String> {
        return try {
            getSpUtils().all.keys
        } catch (e: Exception) {
            AppLog.e("SPManager", "获取所有 keys 失败", e)
            emptySet()
        }
    }

    // ========== 读取操作 ==========

    /**
     * 获取 Boolean 值
     * @param key 键名
     * @param defaultValue 默认值
     * @return 对应的值或默认值
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return try {
            // A value stored under another type makes the underlying SharedPreferences read throw.
            // The caller then gets defaultValue, just as for a missing key.
            getSpUtils().getBoolean(key, defaultValue)
        } catch (e: Exception) {
            AppLog.e("SPManager", "读取 Boolean 值失败: $key", e)
            defaultValue
        }
    }

    /**
     * 获取 Float 值
     * @param key 键名
     * @param defaultValue 默认值
     * @return 对应的值或默认值
     */
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return try {
            getSpUtils().getFloat(key, defaultValue)
        } catch (e: Exception) {
            AppLog.e("SPManager", "读取 Float 值失败: $key", e)
            defaultValue
        }
    }

    /**
     * 获取 Int 值
     * @param key 键名
     * @param defaultValue 默认值
     * @return 对应的值或默认值
     */
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return try {
            getSpUtils().getInt(key, defaultValue)
        } catch (e: Exception) {
            AppLog.e("SPManager", "读取 Int 值失败: $key", e)
            defaultValue
        }
    }

    /**
     * 获取 Long 值
     * @param key 键名
     * @param defaultValue 默认值
     * @return 对应的值或默认值
     */
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return try {
            getSpUtils().getLong(key, defaultValue)
        } catch (e: Exception) {
            AppLog.e("SPManager", "读取 Long 值失败: $key", e)
            defaultValue
        }
    }

    /**
     * 获取 String 值
     * @param key 键名
     * @param defaultValue 默认值
     * @return 对应的值或默认值
     */
    fun getString(key: String, defaultValue: String = ""): String {
        return try {
            // If getString yields null, the !! throws a NullPointerException that the catch below
            // turns into defaultValue, so this never returns null.
            getSpUtils().getString(key, defaultValue)!!
        } catch (e: Exception) {
            AppLog.e("SPManager", "读取 String 值失败: $key", e)
            defaultValue
        }
    }

    /**
     * 打印所有 SP 数据
     */
    fun printAllData() {
        val allData: Map<String, *> = getAllData()
        AppLog.d("SPManager", "SP 数据列表:")
        for ((key, value) in allData) {
            // 隐藏敏感信息
            val displayValue = if (key == "user_token" || key == "user_password") "******" else value?.toString() ?: "null"
            AppLog.d("SPManager", "  $key = $displayValue")
        }
    }

    /**
     * 批量保存数据
     * @param values 键值对列表
     */
    fun putAll(values: Map<String, *>) {
        try {
            // Only String, Int, Long, Float and Boolean values are written. Null and other types
            // are skipped without a log. A failure stops the loop, and keys written before it stay
            // written.
            values.forEach { (key, value) ->
                when (value) {
                    is String  -> getSpUtils().put(key, value)
                    is Int     -> getSpUtils().put(key, value)
                    is Long    -> getSpUtils().put(key, value)
                    is Float   -> getSpUtils().put(key, value)
                    is Boolean -> getSpUtils().put(key, value)
                }
            }
        } catch (e: Exception) {
            AppLog.e("SPManager", "批量保存失败", e)
        }
    }

    // ========== 写入操作 ==========

    /**
     * 保存 Boolean 值
     * @param key 键名
     * @param value 值
     */
    fun putBoolean(key: String, value: Boolean) {
        try {
            getSpUtils().put(key, value)
        } catch (e: Exception) {
            AppLog.e("SPManager", "保存 Boolean 值失败: $key", e)
        }
    }

    /**
     * 保存 Float 值
     * @param key 键名
     * @param value 值
     */
    fun putFloat(key: String, value: Float) {
        try {
            getSpUtils().put(key, value)
        } catch (e: Exception) {
            AppLog.e("SPManager", "保存 Float 值失败: $key", e)
        }
    }

    /**
     * 保存 Int 值
     * @param key 键名
     * @param value 值
     */
    fun putInt(key: String, value: Int) {
        try {
            getSpUtils().put(key, value)
        } catch (e: Exception) {
            AppLog.e("SPManager", "保存 Int 值失败: $key", e)
        }
    }

    /**
     * 保存 Long 值
     * @param key 键名
     * @param value 值
     */
    fun putLong(key: String, value: Long) {
        try {
            getSpUtils().put(key, value)
        } catch (e: Exception) {
            AppLog.e("SPManager", "保存 Long 值失败: $key", e)
        }
    }

    /**
     * 保存 String 值
     * @param key 键名
     * @param value 值
     */
    fun putString(key: String, value: String) {
        try {
            getSpUtils().put(key, value)
        } catch (e: Exception) {
            AppLog.e("SPManager", "保存 String 值失败: $key", e)
        }
    }

    // ========== 删除操作 ==========

    /**
     * 删除指定 key
     * @param key 键名
     */
    fun remove(key: String) {
        try {
            getSpUtils().remove(key)
        } catch (e: Exception) {
            AppLog.e("SPManager", "删除 key 失败: $key", e)
        }
    }
}
