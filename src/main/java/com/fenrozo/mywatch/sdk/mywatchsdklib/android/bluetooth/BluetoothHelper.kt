/*
 * Parses a packed 32-bit watch status word out of Bluetooth advertisement bytes, and can also
 * build one. parseRecordInfo takes bytes 6..9 of the payload and reads a device type from byte 10
 * only when byte 11 is 0xDD. It then passes the four bytes to decodeRecordInfo, which joins them
 * little-endian and splits them into version, battery and two flags for a RecordInfoModel. encode
 * packs the same layout in reverse. incrementMacAddress stands alone.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.RecordInfoModel
import com.blankj.utilcode.util.ArrayUtils

/**
 * 蓝牙解析工具类
 * 提供与蓝牙相关的数据解析功能
 */
class BluetoothHelper {

    companion object {


        /**
         * 解析升级状态
         *
         * @param bytes 包含状态信息的字节数组
         * @param deviceType 设备类型
         * @return 解析后的RecordInfoModel对象
         */
        fun decodeRecordInfo(bytes: ByteArray, deviceType: Int): RecordInfoModel {
            // 仅取前4字节，按小端序组合
            val state = (0 until 4).fold(0) { acc, index ->
                acc or ((bytes[index].toInt() and 0xFF) shl (index * 8))
            }

            // Battery sits in bits 17..23, so it ranges 0..127; for example state 0x01640001 gives
            // battery 50, version 1 and small-batch true.
            val battery = (state shr 17) and 0x7F
            val isSmallBatchUpgrade = (state shr 24) and 0x01 == 1
            // encode never sets bit 25, so its output always decodes with isDoneUpgrade false.
            val isDoneUpgrade = (state shr 25) and 0x01 == 1
            // Only the low 17 bits hold the version, so values above 131071 cannot be represented.
            val firmwareVersion = state and 0x1FFFF

            return RecordInfoModel(firmwareVersion, battery, isSmallBatchUpgrade,isDoneUpgrade, deviceType)
        }

        // 提供一个“编码器”，用于把Int/Boolean参数转回4字节
        fun encode(firmwareVersion: Int, battery: Int, isSmallBatchUpgrade: Boolean): ByteArray? {
            // 确保固件版本只有低17位有效
            val versionBits = firmwareVersion and 0x1FFFF
            // 确保电池百分比只有低7位有效
            val batteryBits = (battery and 0x7F) shl 17
            // 处理布尔值
            val boolBits = (if (isSmallBatchUpgrade) 1 else 0) shl 24

            // 组合所有字段
            val fullState = versionBits or batteryBits or boolBits

            // 转换为4字节数组
            return ByteArray(4) { i ->
                ((fullState shr (i * 8)) and 0xFF).toByte()
            }
        }

        fun incrementMacAddress(mac: String): String {
            val parts = mac.split(":").toMutableList()
            require(parts.size == 6) { "Invalid MAC address format" }

            val lastByte = parts.last().toInt(16)  // 转为十进制
            // Only the sixth group changes and there is no carry, so AA:BB:CC:DD:EE:FF becomes
            // AA:BB:CC:DD:EE:00; a non-hex group makes toInt(16) throw.
            val newLastByte = (lastByte + 1) and 0xFF // 加1并限制在1字节范围（0x00~0xFF）
            parts[5] = "%02X".format(newLastByte)    // 转回十六进制

            return parts.joinToString(":")
        }

        fun parseRecordInfo(advertiseData: ByteArray?): RecordInfoModel? {
            // 判断advertiseData是否为空或长度是否符合要求
            if (advertiseData == null || advertiseData.isEmpty() || advertiseData.size < 12) {
                // A 10-byte payload is still decoded from bytes 6..9 with device type 0; any other
                // length below 12 yields null.
                if (advertiseData != null && advertiseData.size == 10) return decodeRecordInfo(
                    ArrayUtils.subArray(
                        advertiseData,
                        6,
                        10
                    )!!, 0
                )
                return null
            }
            val intData = ArrayUtils.subArray(advertiseData, 6, 10)
            val rawDeviceType = advertiseData[10].toInt() and 0xFF
            val typeMarker = advertiseData[11].toInt() and 0xFF
            // Without the 0xDD marker, byte 10 is ignored and device type falls back to 0.
            val deviceType = if (typeMarker == 0xDD) rawDeviceType else 0
            return decodeRecordInfo(intData!!, deviceType = deviceType)
        }


    }
}
