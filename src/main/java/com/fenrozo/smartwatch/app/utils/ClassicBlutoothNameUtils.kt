/*
 * Maps the saved classic-Bluetooth name code to a name through a fixed table; with the table
 * empty, every lookup returns null.
 */
package com.fenrozo.smartwatch.app.utils

import kotlin.jvm.JvmStatic

object ClassicBlutoothNameUtils {
    /** 名称代码 → 经典蓝牙名称。固件的对照表不在应用中，表为空。 */
    private val namesByCode: Map<Int, String> = emptyMap()

    /**
     * 按保存的经典蓝牙名称代码（[MySPUtils.getClassicBleNameCode]）取眼镜的经典蓝牙名称；
     * 未保存或未知代码返回 null，调用方改用系统记录的名称。
     */
    @JvmStatic
    fun getBlutoothNameByCode(): String? = namesByCode[MySPUtils.getClassicBleNameCode()]
}
