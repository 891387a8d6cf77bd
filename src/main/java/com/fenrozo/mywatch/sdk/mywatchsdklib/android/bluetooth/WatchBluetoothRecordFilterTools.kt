package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth

import android.util.SparseArray

object WatchBluetoothRecordFilterTools {
    /**
    * 是否是支持的手表特征，当值与特征一致即为开放的特征
    * @param manFacture 蓝牙广播中的制造商数据
     * @param feature 制造商特征码 精度：UInt16
     * @param isPublicVersion 是否是公开版本
     * @return true 特征一致 false 特征不一致
     */
    fun isFindFeature(
        manFacture: SparseArray<ByteArray>?,
        feature: Int,
        isPublicVersion: Boolean = false
    ): Boolean {
        // The public version matches only the high byte 0xAA, so any ID of the form 0xAAxx passes.
        if (!isPublicVersion)
            // Only keyAt(0), the smallest manufacturer ID in the SparseArray, is checked; other
            // entries are ignored.
            return manFacture != null && manFacture.size() != 0 && manFacture.keyAt(0) == feature
        else {
            // 公开版本只比较制造商特征码的高字节是否为 0xAA
            return manFacture != null && manFacture.size() != 0 &&
                    ((manFacture.keyAt(0).shr(8)).and(0xff).toByte() == (0xffffffaa).toByte()
                    )
        }
    }
}
