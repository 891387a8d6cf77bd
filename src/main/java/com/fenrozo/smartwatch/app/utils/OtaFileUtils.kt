/*
 * Names OTA firmware files and gets downloaded Bluetooth firmware ready to use.
 * generateOtaFileName builds a name from a version, a local timestamp and a four-character hex
 * checksum, which comes from CRC32 with MD5 as the fallback. renameFileToOtaFormat moves a file to
 * a fixed name in its own directory instead. resolveJlBluetoothFirmware passes a non-zip download
 * through unchanged, or unpacks a zip into a sibling directory and picks a .ufw file from it.
 * deleteJlBluetoothDownload later removes both the download and that directory, and finds it
 * through the same getExtractDir naming. Failures are logged and swallowed, with null returned
 * wherever a result is expected.
 */
package com.fenrozo.smartwatch.app.utils

import com.blankj.utilcode.util.ZipUtils
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32

/**
 * OTA文件工具类
 * 提供OTA文件命名、校验和相关功能
 */
object OtaFileUtils {
    private const val TAG = "OtaFileUtils"

    /**
     * 固定OTA文件名
     */
    const val FIXED_OTA_FILE_NAME = "OTA_FW_AICOREPRO_RELEASE_.bin"

    /**
     * 生成OTA文件名
     * 格式: OTA_FW_AICOREPRO_RELEASE_{VERSION}_{TIMESTAMP}_crc{CHECKSUM}.bin
     * 
     * @param originalFile 原始文件
     * @param version 版本号 (1-20个字符)
     * @return 生成的OTA文件名，失败返回null
     */
    fun generateOtaFileName(originalFile: File, version: String): String? {
        return try {
            // 验证版本号
            if (version.isEmpty() || version.length > 20) {
                // Same rule as isValidVersion, counted in UTF-16 chars: "1.2" passes, while an
                // empty string or a 21-character version returns null before any file is read.
                AppLog.e(TAG, "版本号长度错误: $version，应为1-20个字符")
                return null
            }

            // 获取当前时间戳 (格式: YYYYMMDD_HHMM)
            val sdf = SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault())
            // Uses the device's local time zone at minute resolution, so 2:05 pm gives a "_1405"
            // suffix, and two calls on the same file within one minute produce identical names.
            val timestamp = sdf.format(Date())

            // 计算文件校验和 (取前4位字符)
            val checksum = computeFileChecksum(originalFile)
            if (checksum == null) {
                AppLog.e(TAG, "计算文件校验和失败")
                return null
            }

            // 生成文件名
            val fileName = "OTA_FW_AICOREPRO_RELEASE_${version}_${timestamp}_crc${checksum}.bin"

            // For version "1.2", checksum "A1B2" and 2:05 pm, the name is
            // OTA_FW_AICOREPRO_RELEASE_1.2_<yyyyMMdd>_1405_crcA1B2.bin.
            AppLog.d(TAG, "生成OTA文件名: $fileName")
            fileName
        } catch (e: Exception) {
            AppLog.e(TAG, "生成OTA文件名异常", e)
            null
        }
    }

    /**
     * 计算文件校验和
     * 使用CRC32算法（失败时改用MD5），结果为16进制字符串的前4位
     * 
     * @param file 要计算校验和的文件
     * @return 校验和字符串 (4位大写字母和数字)，失败返回null
     */
    private fun computeFileChecksum(file: File): String? {
        return try {
            // Directories and missing paths are rejected here, so neither checksum routine is ever
            // asked to open them.
            if (!file.exists() || !file.isFile) {
                AppLog.e(TAG, "文件不存在或不是文件: ${file.absolutePath}")
                return null
            }

            // 方法1：使用CRC32校验和
            val crcChecksum = computeCrc32(file)
            // computeCrc32 returns null only after catching an exception, so MD5 runs just in that
            // case.
            if (crcChecksum != null) {
                AppLog.d(TAG, "使用CRC32计算校验和: $crcChecksum")
                return crcChecksum
            }

            // 方法2：如果CRC32失败，使用MD5（备选方案）
            val md5Checksum = computeMd5(file)
            if (md5Checksum != null) {
                AppLog.d(TAG, "使用MD5计算校验和: $md5Checksum")
                return md5Checksum
            }

            AppLog.e(TAG, "计算文件校验和失败")
            null
        } catch (e: Exception) {
            AppLog.e(TAG, "计算文件校验和异常", e)
            null
        }
    }

    /**
     * 计算CRC32校验和
     */
    private fun computeCrc32(file: File): String? {
        return try {
            val crc32 = CRC32()
            FileInputStream(file).use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // The also-assignment stores each read count before the -1 test. An empty file
                // never calls update, so its CRC stays 0 and yields "0000".
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    crc32.update(buffer, 0, bytesRead)
                }
            }
            val value = crc32.value
            // 转换为16进制字符串，取前4位
            val hexString = String.format("%08X", value)
            hexString.take(4)
        } catch (e: Exception) {
            AppLog.e(TAG, "计算CRC32失败", e)
            null
        }
    }

    /**
     * 计算MD5校验和
     */
    private fun computeMd5(file: File): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            val hashBytes = digest.digest()
            // 转换为16进制字符串，取前4位
            val hexString = hashBytes.joinToString("") { "%02X".format(it) }
            hexString.take(4)
        } catch (e: Exception) {
            AppLog.e(TAG, "计算MD5失败", e)
            null
        }
    }

    /**
     * 验证版本号格式
     * 
     * @param version 版本号
     * @return 是否有效
     */
    fun isValidVersion(version: String): Boolean {
        // Mirrors the length check inside generateOtaFileName, so callers can validate input
        // before a file exists.
        return version.isNotEmpty() && version.length <= 20
    }

    /**
     * 将原始文件重命名为固定的OTA文件名
     * 
     * @param originalFile 原始文件
     * @param version 版本号参数（未使用）
     * @return 重命名后的文件，失败返回null
     */
    fun renameFileToOtaFormat(originalFile: File, version: String? = null): File? {
        return try {
            // 使用固定文件名，不带版本号
            val otaFileName = FIXED_OTA_FILE_NAME

            // 获取源文件所在目录
            val parentDir = originalFile.parentFile

            // 目标文件
            val targetFile = File(parentDir, otaFileName)

            // 源文件已是固定文件名，无需重命名
            if (targetFile.absoluteFile == originalFile.absoluteFile) {
                AppLog.d(TAG, "文件已是OTA文件名: ${targetFile.absolutePath}")
                return targetFile
            }

            // 如果目标文件已存在，先删除它
            if (targetFile.exists()) {
                // A failed delete is only logged, and renameTo alone then decides success or
                // failure.
                if (!targetFile.delete()) {
                    AppLog.w(TAG, "无法删除已存在的目标文件: ${targetFile.absolutePath}")
                }
            }

            // 重命名文件
            if (originalFile.renameTo(targetFile)) {
                AppLog.d(TAG, "文件重命名成功: ${originalFile.name} -> ${targetFile.name} -> ${targetFile.absolutePath}")
                // The returned File carries the new path, while originalFile still points to the
                // old, now-moved path.
                targetFile
            } else {
                AppLog.e(TAG, "文件重命名失败: ${originalFile.absolutePath}")
                null
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "重命名OTA文件异常", e)
            null
        }
    }

    // ── 杰理蓝牙固件 ──────────────────────────────────────────────────────────

    /** 是否为 .ufw 文件 */
    private fun isUfwFile(file: File): Boolean =
        file.isFile && file.extension.equals("ufw", ignoreCase = true)

    /**
     * 将 OTA 下发文件解析为杰理 SDK 升级用固件：
     * - 非 zip：原样返回
     * - zip：解压到同级 <文件名>.extract 目录，返回其中的 .ufw
     */
    fun resolveJlBluetoothFirmware(downloaded: File): File? {
        // Rejects missing paths, directories and zero-length downloads before any zip detection.
        if (!downloaded.isFile || downloaded.length() <= 0) {
            AppLog.e(TAG, "杰理固件文件无效: ${downloaded.absolutePath}")
            return null
        }
        // Detection reads the leading bytes, not the extension, so a zip saved as .ufw is still
        // unpacked and a renamed plain binary is passed through.
        if (!isZipFile(downloaded)) {
            AppLog.i(
                TAG,
                "杰理固件非 zip，直接使用: name=${downloaded.name}, size=${downloaded.length()}"
            )
            return downloaded
        }

        // For a download named fw.bin, the directory is fw.bin.extract beside it.
        val extractDir = getExtractDir(downloaded)
        // Leftovers from an earlier run are removed so the later walk only sees files from this
        // archive.
        if (extractDir.exists() && !extractDir.deleteRecursively()) {
            AppLog.e(TAG, "清理旧的杰理解压目录失败: ${extractDir.absolutePath}")
            return null
        }
        if (!extractDir.mkdirs()) {
            AppLog.e(TAG, "创建杰理解压目录失败: ${extractDir.absolutePath}")
            return null
        }

        return try {
            // A null or empty list counts as failure, and the half-built directory is removed.
            val files = ZipUtils.unzipFile(downloaded.absolutePath, extractDir.absolutePath)
            if (files.isNullOrEmpty()) {
                AppLog.e(TAG, "杰理固件 zip 解压失败: ${downloaded.absolutePath}")
                extractDir.deleteRecursively()
                return null
            }

            // The walk is recursive, so .ufw files in nested folders inside the archive are found
            // too.
            val ufwFiles = extractDir.walkTopDown()
                .filter { isUfwFile(it) }
                .toList()
            // 优先 app.ufw，其次最大的 .ufw
            val firmware = ufwFiles.firstOrNull { it.name.equals("app.ufw", ignoreCase = true) }
                ?: ufwFiles.maxByOrNull { it.length() }

            // With a.ufw at 100 KB and b.ufw at 300 KB, b.ufw is chosen. If app.ufw exists it wins
            // even when smaller, and a chosen file of zero length is rejected.
            if (firmware == null || firmware.length() <= 0) {
                AppLog.e(
                    TAG,
                    "杰理固件 zip 内未找到 .ufw: ${files.joinToString { it.name }}"
                )
                extractDir.deleteRecursively()
                return null
            }

            AppLog.i(
                TAG,
                "杰理固件已从 zip 解出: ${firmware.name}, size=${firmware.length()}, candidates=${ufwFiles.size}"
            )
            // The result lives inside the extract directory, so deleteJlBluetoothDownload must not
            // run until the SDK has finished with it.
            firmware
        } catch (e: Exception) {
            AppLog.e(TAG, "杰理固件解压异常: ${e.message}", e)
            extractDir.deleteRecursively()
            null
        }
    }

    /** 删除下载包及其解压目录 */
    fun deleteJlBluetoothDownload(downloaded: File?) {
        if (downloaded == null) return
        try {
            // The directory cleanup has its own try, so a failure there still lets the download
            // itself be deleted.
            getExtractDir(downloaded).deleteRecursively()
        } catch (e: Exception) {
            AppLog.w(TAG, "删除杰理解压目录失败: ${e.message}")
        }
        try {
            if (downloaded.exists() && !downloaded.delete()) {
                AppLog.w(TAG, "删除杰理下载包失败: ${downloaded.absolutePath}")
            }
        } catch (e: Exception) {
            AppLog.w(TAG, "删除杰理下载包异常: ${e.message}")
        }
    }

    /**
     * Reads only the first four bytes and checks them against the three signatures listed below.
     * Any read error means not a zip.
     */
    private fun isZipFile(file: File): Boolean {
        return try {
            FileInputStream(file).use { fis ->
                val sig = ByteArray(4)
                // A file shorter than four bytes can't carry a signature and is treated as not a
                // zip.
                if (fis.read(sig) != 4) return false
                // local file header / empty zip (end of central directory) / spanned archive
                sig[0] == 0x50.toByte() && sig[1] == 0x4B.toByte() &&
                    ((sig[2] == 0x03.toByte() && sig[3] == 0x04.toByte()) ||
                        (sig[2] == 0x05.toByte() && sig[3] == 0x06.toByte()) ||
                        (sig[2] == 0x07.toByte() && sig[3] == 0x08.toByte()))
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Shared by resolveJlBluetoothFirmware and deleteJlBluetoothDownload, so the cleanup finds
     * exactly the directory the resolver created.
     */
    private fun getExtractDir(downloaded: File): File =
        File(downloaded.parentFile, "${downloaded.name}.extract")
}
