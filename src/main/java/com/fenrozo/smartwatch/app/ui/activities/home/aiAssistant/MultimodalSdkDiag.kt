/*
 * Formats SDK dialog state and output maps into single-line log strings for correlating logs. The
 * task-id field is looked up once by reflection when the object initialises. readCurrentTaskId
 * reuses that field, and formatCorrelation combines its value with the dialog id and the caller's
 * session key. formatOutputSnapshot walks a map recursively through appendValue, bounding depth,
 * collection sizes and string lengths before a final overall truncation.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import com.aliyun.tongyi.dashscope.multimodal.MultimodalDialog
import java.lang.reflect.Field

/**
 * 多模态 SDK 联调用：从 [MultimodalDialog] 反射读取 `currentTaskId`，
 * 与 sessionKey、dialogId 一并格式化，便于对照日志。
 * 字段为 SDK 内部实现，升级 SDK 后若变更需更新此处。
 */
object MultimodalSdkDiag {
    /**
     * Null when the field is absent or cannot be made accessible, so every later read returns null
     * instead of throwing.
     */
    private val currentTaskIdField: Field? = runCatching {
        MultimodalDialog::class.java.getDeclaredField("currentTaskId").apply {
            isAccessible = true
        }
    }.getOrNull()

    @JvmStatic
    fun readCurrentTaskId(dialog: MultimodalDialog?): String? {
        val f = currentTaskIdField ?: return null
        // A null dialog, a failed read or a non-String value all yield null.
        return runCatching { dialog?.let { f.get(it) as? String } }.getOrNull()
    }

    /** 按 key 排序输出 Map 快照，超过 maxLen 时截断并标注总长度。 */
    @JvmStatic
    fun formatOutputSnapshot(map: Map<String, Any?>, maxLen: Int): String {
        val sb = StringBuilder()
        // Top-level keys are sorted so snapshots of the same map line up between log lines; nested
        // maps keep their own iteration order.
        map.entries.sortedBy { it.key }.forEachIndexed { i, (k, v) ->
            if (i > 0) sb.append(" | ")
            sb.append(k).append('=')
            appendValue(sb, v, 0, 4)
        }
        val s = sb.toString()
        // Example: with maxLen 10 and a 25-character result, the first 10 characters are kept,
        // followed by "…(trunc totalLen=25)".
        return if (s.length <= maxLen) s else s.substring(0, maxLen) + "…(trunc totalLen=${s.length})"
    }

    private fun appendValue(sb: StringBuilder, v: Any?, depth: Int, maxDepth: Int) {
        when (v) {
            null -> sb.append("null")
            is String -> {
                sb.append(if (v.length > 900) v.take(900) + "…(${v.length}c)" else v)
            }
            is Map<*, *> -> {
                // Top-level values start at depth 0, so with the maxDepth of 4 passed in, a map
                // reached four levels down prints as {…}.
                if (depth >= maxDepth) sb.append("{…}")
                else {
                    sb.append('{')
                    v.entries.take(24).forEachIndexed { i, (mk, mv) ->
                        if (i > 0) sb.append(',')
                        sb.append(mk).append(':')
                        appendValue(sb, mv, depth + 1, maxDepth)
                    }
                    if (v.size > 24) sb.append(",…(+").append(v.size - 24).append(')')
                    sb.append('}')
                }
            }
            is ByteArray -> sb.append("ByteArray(len=").append(v.size).append(')')
            is Iterable<*> -> {
                if (depth >= maxDepth) sb.append("[…]")
                else {
                    sb.append('[')
                    var i = 0
                    for (e in v) {
                        if (i >= 12) {
                            sb.append(",…")
                            break
                        }
                        if (i > 0) sb.append(',')
                        appendValue(sb, e, depth + 1, maxDepth)
                        i++
                    }
                    sb.append(']')
                }
            }
            else -> {
                val s = v.toString()
                sb.append(if (s.length > 900) s.take(900) + "…(${s.length}c)" else s)
            }
        }
    }

    @JvmStatic
    fun formatCorrelation(dialog: MultimodalDialog?, sessionKey: Int): String {
        val tid = readCurrentTaskId(dialog) ?: "?"
        val did = dialog?.currentDialogId ?: "?"
        return "sessionKey=$sessionKey taskId=$tid dialogId=$did"
    }
}
