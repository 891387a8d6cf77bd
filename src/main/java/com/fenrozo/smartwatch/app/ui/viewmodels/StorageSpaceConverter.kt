package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 存储空间转换工具类
 *
 * 功能：
 * - 将字节单位转换为MB单位
 * - 计算存储使用率
 * - 格式化存储空间数据
 */
object StorageSpaceConverter {


    /**
     * 将字节转换为MB
     *
     * @param bytes 字节数
     * @return 转换后的MB数值（向下取整）
     */
    fun bytesToMB(bytes: Int): Int {
        // Integer division truncates, so 1,572,864 bytes gives 1. Int input caps sizes just under
        // 2048 MB.
        return (bytes / 1024 / 1024).toInt()
    }

    /**
     * 计算存储使用率
     *
     * @param used 已使用空间（MB）
     * @param total 总空间（MB）
     * @return 使用率百分比（0-100）
     */
    fun calculateUsageRate(used: Int, total: Int): Int {
        // A zero total gives 0 instead of dividing by zero. For example, 30 of 200 gives 15.
        return if (total > 0) {
            ((used.toFloat() / total) * 100).toInt()
        } else {
            0
        }
    }

    /**
     * 完整的存储空间转换
     *
     * @param usedBytes 已使用空间（字节）
     * @param totalBytes 总空间（字节）
     * @return Triple(已使用MB, 总MB, 使用率)
     */
    fun convertStorageSpace(usedBytes: Int, totalBytes: Int): Triple<Int, Int, Int> {
        val usedMB = bytesToMB(usedBytes)
        val totalMB = bytesToMB(totalBytes)
        // The rate uses truncated MB values, so totals under 1 MB give 0.
        val usageRate = calculateUsageRate(usedMB, totalMB)
        return Triple(usedMB, totalMB, usageRate)
    }
}
