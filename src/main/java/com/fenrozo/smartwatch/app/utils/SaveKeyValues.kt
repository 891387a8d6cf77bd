/*
 * Typed get and put wrappers over the SPUtils file named "save_key_values"; each getter returns
 * its defValue when the key has no saved value.
 */
package com.fenrozo.smartwatch.app.utils

import com.blankj.utilcode.util.SPUtils
import kotlin.jvm.JvmStatic

/** 第二个键值存储（与 SPUtils 默认存储分开，见 [MySPUtils]）。 */
object SaveKeyValues {
    /**
     * Looked up on every access instead of kept in a field, so nothing is opened before the first
     * read or write.
     */
    private val sp: SPUtils get() = SPUtils.getInstance("save_key_values")

    @JvmStatic fun getBooleanValues(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)
    @JvmStatic fun putBooleanValues(key: String, value: Boolean) = sp.put(key, value)
    @JvmStatic fun getIntValues(key: String, defValue: Int): Int = sp.getInt(key, defValue)
    @JvmStatic fun putIntValues(key: String, value: Int) = sp.put(key, value)
    @JvmStatic fun getStringValues(key: String, defValue: String?): String? = sp.getString(key, defValue)
    @JvmStatic fun putStringValues(key: String, value: String?) = sp.put(key, value)
    @JvmStatic fun getFloatValues(key: String, defValue: Float): Float = sp.getFloat(key, defValue)
    @JvmStatic fun putFloatValues(key: String, value: Float) = sp.put(key, value)
}
