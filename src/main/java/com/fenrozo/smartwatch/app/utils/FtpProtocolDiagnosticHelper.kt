/*
 * Builds a readable text report on a list of FileEntry items, checking each file name for format
 * defects. For each entry it prints the parsed name, the raw byte length and hex, and the entry
 * type. It then flags three defects: NUL bytes in the raw name, a leading backslash or slash, and
 * any character above code 127. When a defect is found and a filtered printable-ASCII name
 * remains, it adds that name with its length and hex. The whole report comes back as one string.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.filetransfer.model.FileEntry

import kotlin.text.Charsets

/**
 * FtpProtocolDiagnosticHelper
 * 专门用来对接收到的文件列表进行协议格式诊断质检
 */
object FtpProtocolDiagnosticHelper {

    /**
     * 生成文件列表的诊断质检测试报告
     *
     * @param entries 当前扫描到的媒体文件列表
     * @return 格式化的缺陷检测及整改建议报告
     */
    fun generateFileListDiagnosticReport(entries: List<FileEntry>): String {
        if (entries.isEmpty()) {
            // An empty list returns this fixed message at once, with no header or separators.
            return "📋 【文件列表诊断结果】\n设备返回文件总数: 0\n提示: 当前设备无媒体文件，或设备端未返回任何条目。"
        }

        val sb = StringBuilder()
        sb.appendLine("📋 【文件列表 (LIST 0x10) 质检报告】")
        sb.appendLine("收到文件总数: ${entries.size}")
        sb.appendLine("═══════════════════════════════")

        entries.forEachIndexed { index, entry ->
            val raw = entry.rawNameBytes
            // Each raw byte becomes two uppercase hex digits, so bytes 0x55 0x50 print as "55 50".
            // A null rawNameBytes prints the placeholder instead.
            val hex = raw?.joinToString(" ") { "%02X".format(it) } ?: "未知"
            // Without raw bytes, the length comes from name.toByteArray(), which is UTF-8. It may
            // therefore differ from what the device actually sent.
            val rawLen = raw?.size ?: entry.name.toByteArray().size

            sb.appendLine("[${index + 1}] 解析文件名: \"${entry.name}\"")
            sb.appendLine("    • 原始长度: $rawLen 字节, Hex: [ $hex ]")
            // Masking with 0xFF prints the type byte as 0 to 255 instead of a negative signed
            // value.
            sb.appendLine("    • 条目类型: ${if (entry.isDirectory) "0x02 (目录)" else "0x01 (普通文件)"} (type=${entry.fileType.toInt() and 0xFF})")

            // 自动填报质检错误
            val defects = mutableListOf<String>()

            // 缺陷 1：包含 0x00 空字符填充 (双字节)
            if (raw != null && raw.contains(0x00.toByte())) {
                defects.add("❌ 包含 0x00 空字符填充！疑似 C 语言宽字符(wchar_t/UTF-16)或缓冲区错位。")
            }

            // 缺陷 2：包含路径前缀 (\ 或 /)
            if (entry.name.startsWith("\\") || entry.name.startsWith("/")) {
                defects.add("❌ 包含路径前缀 ('\\' 或 '/')！协议规范要求仅传纯文件名(如 UPH_0.JPG)。")
            } else if (raw != null && raw.isNotEmpty() && (raw[0] == '\\'.toByte() || raw[0] == '/'.toByte())) {
                defects.add("❌ 包含路径前缀 ('\\' 或 '/')！协议规范要求仅传纯文件名(如 UPH_0.JPG)。")
            }

            // 缺陷 3：单/双字节拼接，包含非 ASCII / 乱码字符
            if (entry.name.any { it.code > 127 }) {
                defects.add("❌ 包含非 ASCII 字符或乱码字符！固件单字节前缀与双字节后缀拼接触发了编码错位。")
            }

            // 自动计算修复后的纯 ASCII 文件名
            val cleanAscii = if (raw != null) {
                // Only bytes 0x20 to 0x7E survive, minus both separators. High bytes are negative
                // as signed Byte and fail the check. For example, raw 5C 00 55 00 becomes "U".
                raw.filter { it >= 0x20 && it < 0x7F && it != 0x5C.toByte() && it != 0x2F.toByte() }
                    .toByteArray().toString(Charsets.UTF_8).trim { it <= ' ' }
            } else {
                entry.name.filter { it.code in 0x20..0x7E && it != '\\' && it != '/' }.trim()
            }

            if (defects.isNotEmpty()) {
                sb.appendLine("    ⚠️ 固件缺陷检测发现 ${defects.size} 处异常:")
                defects.forEach { sb.appendLine("       $it") }
                if (cleanAscii.isNotEmpty()) {
                    val cleanHex = cleanAscii.toByteArray().joinToString(" ") { "%02X".format(it) }
                    sb.appendLine("    💡 固件标准修正建议:")
                    sb.appendLine("       期望纯文件名: \"$cleanAscii\"")
                    // Only ASCII remains, so the character count equals the byte count.
                    // "UPH_0.JPG" gives 0x09.
                    sb.appendLine("       期望长度: 0x${"%02X".format(cleanAscii.length)} (${cleanAscii.length} 字节)")
                    sb.appendLine("       期望 Hex: [ $cleanHex ]")
                }
            } else {
                sb.appendLine("    ✅ 报文格式合规 (标准纯 ASCII 文件名)")
            }
            sb.appendLine("───────────────────────────────")
        }

        // trimEnd drops the newline after the last separator line.
        return sb.toString().trimEnd()
    }
}
