/*
 * Turns a multimodal responding-output map into a content-type byte plus UTF-8 bytes and sends
 * them to the current watch as a BLE multimodal passthrough. buildPassthroughPayload picks the
 * payload: commands first, then command, then extraInfo. The extraInfo is reduced to a command
 * name when its JSON holds one; otherwise it is sent whole. maybeSendFromRespondingOutput checks
 * the device MAC and connection, enforces a 1024-byte cap, deduplicates and then hands off to
 * protocolService. Two pieces of shared state drive deduplication: a fingerprint with its
 * timestamp for ordinary payloads, and the last round_id with the vision-description timestamp for
 * visual_qa. onVisionDescriptionSent arms the visual_qa guard.
 */
package com.fenrozo.smartwatch.app.service

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * 多模态 onRespondingContent 的 output map → BLE 多模态 passthrough。
 *
 * 内容类型：extraInfo 完整 JSON → 0x00；commands / command 或从 extraInfo 提取出的命令名 → 0x01 字符串。
 */
object MultimodalGlassesPassthroughBridge {

    private const val TAG = "MmPassthroughBridge"

    /** passthrough 来源：阿里云多模态。 */
    @Suppress("MemberVisibilityCanBePrivate")
    const val SOURCE_ALIYUN_MULTIMODAL: Byte = 1

    /** passthrough 协议版本号，当前 1。 */
    @Suppress("MemberVisibilityCanBePrivate")
    const val PT_VER: Byte = 1

    /** 内容类型：完整 extraInfo JSON。 */
    @Suppress("MemberVisibilityCanBePrivate")
    const val CONTENT_EXTRA_INFO_JSON: Byte = 0x00

    /** 内容类型：UTF-8 命令字符串（非 JSON）。 */
    @Suppress("MemberVisibilityCanBePrivate")
    const val CONTENT_COMMANDS_STRING: Byte = 0x01

    /** Dedupe：同一载荷短时间内不重复发（按 payload 内容哈希） */
    private val lastPassthroughSentAtMs = AtomicLong(0L)

    /**
     * Holds "type:hash" of the last non-visual_qa payload that went ahead; with
     * lastPassthroughSentAtMs it drives the 8-second dedupe.
     */
    @Volatile
    private var lastPassthroughFingerprint: String? = null

    /** vision description 发送时间戳；防护期内到达的 visual_qa passthrough 被丢弃。 */
    @Volatile
    private var visionDescriptionSentAtMs: Long = 0L

    /** Dedupe：同一 round_id 只发一次 visual_qa passthrough（防回显循环）。 */
    private val lastRoundId = AtomicReference<String?>(null)

    /**
     * 从多模态 output map 中提取 passthrough payload（不发送）。
     * 返回 ContentType=0x01 的命令名字符串，或 null（无有效命令时）。
     */
    fun extractCommandName(output: Map<String, Any?>): String? {
        // Uses the same selection as sending, so it returns text only for content type 0x01; a
        // full extraInfo JSON (0x00) gives null. It also emits the same parse logs.
        val payload = buildPassthroughPayload(output) ?: return null
        return if (payload.first == CONTENT_COMMANDS_STRING) {
            String(payload.second, StandardCharsets.UTF_8).trim().ifEmpty { null }
        } else null
    }

    /** 若 visual_qa passthrough 在此时间窗口内到达，视为回显循环并丢弃。 */
    private const val LOOP_GUARD_MS = 3_000L

    /**
     * 是否处于 vision description 发出后的回显防护期内（[LOOP_GUARD_MS] 内）。
     */
    fun isVisionDescriptionLoopGuardActive(): Boolean {
        val sentAt = visionDescriptionSentAtMs
        // A value of 0 means never armed or already consumed. If armed at 10_000 and now is
        // 12_500, the elapsed 2_500 is under 3_000, so the guard is active; at 13_000 it is not.
        // Unlike the send path, this read does not clear the guard.
        return sentAt > 0L && System.currentTimeMillis() - sentAt < LOOP_GUARD_MS
    }

    /**
     * 标记 vision description 已发送，开启回显防护窗口。
     */
    fun onVisionDescriptionSent() {
        // A later call restarts the window from the new time.
        visionDescriptionSentAtMs = System.currentTimeMillis()
        AppLog.d(TAG, "onVisionDescriptionSent: loop guard active ${LOOP_GUARD_MS}ms")
    }

    /**
     * Call when [output] is produced.
     * Safe to call often; no-ops if not connected, missing payload, payload too large, or dedupe hit.
     */
    fun maybeSendFromRespondingOutput(output: Map<String, Any?>) {
        AppLog.d(TAG, "onRespondingContent keys=${output.keys}")
        // Each early return below leaves all dedupe state untouched, so a skipped output does not
        // block a later identical one.
        val mac = BluetoothManager.getInstance().currentDeviceMacAddress
        if (mac == null) {
            AppLog.v(TAG, "skip passthrough: no current device mac")
            return
        }
        if (!GadgetsBleManager.isDeviceConnected(mac)) {
            AppLog.v(TAG, "skip passthrough: BLE not connected mac=$mac")
            return
        }
        val payload = buildPassthroughPayload(output)
        if (payload == null) {
            AppLog.v(TAG, "skip passthrough: no extraInfo/commands keys=${output.keys}")
            return
        }
        val (contentType, utf8) = payload
        // The cap applies to the bytes after selection: 1024 bytes is sent, 1025 is skipped.
        if (utf8.size > 1024) {
            AppLog.w(TAG, "skip passthrough: payload ${utf8.size} exceeds max 1024")
            return
        }

        // visual_qa dedup（只用 round_id，不走内容指纹去重）：
        // 1. 同一 round_id 只发一次
        // 2. vision description 发出后 LOOP_GUARD_MS 内的 visual_qa passthrough 丢弃（防回显循环）
        if (contentType == CONTENT_COMMANDS_STRING && String(utf8, StandardCharsets.UTF_8) == "visual_qa") {
            // A blank or missing round_id becomes null, and null never counts as a repeat.
            val roundId = getStringValue(output, "round_id")?.takeIf { it.isNotBlank() }
            if (roundId != null && roundId == lastRoundId.get()) {
                AppLog.d(TAG, "skip visual_qa passthrough: same round_id=$roundId")
                return
            }
            // The volatile field is read once so the check and the elapsed time use the same
            // value.
            val sinceVision = visionDescriptionSentAtMs
            if (sinceVision > 0) {
                val elapsed = System.currentTimeMillis() - sinceVision
                // Inside the window the guard is reset to 0, so only the first visual_qa is
                // dropped. lastRoundId is not updated for the dropped message, so that round_id
                // can still be sent later.
                if (elapsed < LOOP_GUARD_MS) {
                    // 防护窗口只拦截一次
                    visionDescriptionSentAtMs = 0L
                    AppLog.d(TAG, "skip visual_qa passthrough: loop after vision description (${elapsed}ms ago)")
                    return
                }
            }
            // The round id is recorded only when the send goes ahead; a null round id clears the
            // previous one.
            lastRoundId.set(roundId)
        } else {
            // The type is masked to unsigned and combined with Arrays.hashCode of the bytes, e.g.
            // type 0x01 gives "1:<hash>". Payloads with equal type and hash count as the same.
            val fp = "${contentType.toInt() and 0xFF}:${Arrays.hashCode(utf8)}"
            val now = System.currentTimeMillis()
            // Suppose identical payloads are sent at t=0 and at t=7_999: the second is skipped.
            // One at t=8_000 is sent. A skip does not refresh the timestamp, so the window runs
            // from the last real send.
            if (fp == lastPassthroughFingerprint && now - lastPassthroughSentAtMs.get() < 8_000L) {
                AppLog.v(TAG, "skip passthrough: dedupe fp=$fp")
                return
            }
            lastPassthroughFingerprint = fp
            // State is recorded before the BLE result arrives, so a failed send still blocks the
            // identical payload for 8 seconds.
            lastPassthroughSentAtMs.set(now)
        }

        // The outcome only reaches logPassthroughResult; nothing is retried and no dedupe state is
        // changed on failure.
        BluetoothManager.getInstance().protocolService.sendMultimodalPassthrough(
            contentType,
            utf8,
            SOURCE_ALIYUN_MULTIMODAL,
            PT_VER,
        ) { ok, msg ->
            logPassthroughResult(contentType, utf8, ok, msg)
        }
    }

    /** BLE 结果回调：成功打 d，失败打 w 并附 [msg]。 */
    private fun logPassthroughResult(contentType: Byte, utf8: ByteArray, ok: Boolean, msg: String?) {
        if (ok) {
            AppLog.d(
                TAG,
                "passthrough sent ok contentType=0x${(contentType.toInt() and 0xFF)} bytes=${utf8.size} payloadUtf8=${toLogSafeUtf8(utf8)}",
            )
        } else {
            AppLog.w(TAG, "passthrough failed: $msg")
        }
    }

    /** 发到 BLE 的 contentType 与最终 UTF-8 字节，优先级：commands > command > extraInfo。 */
    private fun buildPassthroughPayload(output: Map<String, Any?>): Pair<Byte, ByteArray>? {
        // A. commands → ContentType=0x01；若是 JSON 数组则只发首条的 name，否则整个字符串透传
        getStringValue(output, "commands")?.trim()?.takeIf { it.isNotEmpty() }?.let { cmds ->
            val behavior = normalizeCommands(cmds)
            // behavior is the first array element's name, or the whole trimmed commands string
            // when no name can be taken.
            AppLog.i(TAG, "parsed commands (ContentType=0x01): $behavior")
            return CONTENT_COMMANDS_STRING to behavior.toByteArray(StandardCharsets.UTF_8)
        }
        // B. command（单条字符串）→ ContentType=0x01 原样透传
        getStringValue(output, "command")?.trim()?.takeIf { it.isNotEmpty() }?.let { prompt ->
            AppLog.i(TAG, "parsed command (ContentType=0x01): $prompt")
            return CONTENT_COMMANDS_STRING to prompt.toByteArray(StandardCharsets.UTF_8)
        }
        // C. extraInfo
        val extra: String
        // extra_info is used only when extraInfo is missing or null.
        val rawExtra = output["extraInfo"] ?: output["extra_info"]
        // Non-string values such as maps are serialized with fastjson so they go through the same
        // parsing as JSON text.
        when (rawExtra) {
            null -> return null
            is String -> extra = rawExtra.trim()
            else -> extra = JSON.toJSONString(rawExtra)
        }
        // A whitespace-only string yields no payload.
        if (extra.isEmpty()) return null
        AppLog.i(
            TAG,
            "parsed extraInfo: ${if (extra.length <= 512) extra else extra.take(512) + "…(${extra.length} chars)"}",
        )
        // C1. extraInfo 提取到命令名 → ContentType=0x01，只发命令文本
        extractNameFromJson(extra)?.let { name ->
            AppLog.i(TAG, "extraInfo condensed to command (ContentType=0x01): $name")
            // For example, {"commands":[{"name":"take_photo"}]} is sent as 0x01 "take_photo".
            return CONTENT_COMMANDS_STRING to name.toByteArray(StandardCharsets.UTF_8)
        }
        // C2. extraInfo 未提取到命令名 → ContentType=0x00，passthrough 完整 extraInfo JSON
        AppLog.i(TAG, "extraInfo passthrough full JSON (ContentType=0x00)")
        // For example, {"foo":1} has neither commands nor an intent, so the whole text is sent as
        // 0x00.
        return CONTENT_EXTRA_INFO_JSON to extra.toByteArray(StandardCharsets.UTF_8)
    }

    /** 解析 extraInfo JSON 字符串，提取命令名（优先 commands[0].name，fallback agent_info.intent_infos[0].intent） */
    private fun extractNameFromJson(json: String): String? {
        return try {
            // Text that is not a JSON object makes parseObject throw, and the catch turns that
            // into null; the caller then sends the full text as 0x00.
            val obj = JSON.parseObject(json) ?: return null
            // The commands name takes priority; the intent is read only when commands yields
            // nothing.
            extractNameFromCommands(obj["commands"]) ?: extractIntentName(obj)
        } catch (_: Throwable) {
            null
        }
    }

    /** 从 commands 字段（List / JSONArray / raw string）提取第一条 name */
    private fun extractNameFromCommands(commandsVal: Any?): String? = when (commandsVal) {
        // A string must be a JSON array to yield a name. Other values are re-serialized, so a JSON
        // object, which does not start with "[", gives null.
        null -> null
        is String -> extractNameFromArrayJson(commandsVal)
        is JSONArray -> extractNameFromArray(commandsVal)
        else -> extractNameFromArrayJson(JSON.toJSONString(commandsVal))
    }

    /** fallback：从 agent_info.intent_infos[0].intent 提取 */
    private fun extractIntentName(root: JSONObject): String? {
        // Any missing link, an empty intent_infos or a blank intent gives null.
        return root.getJSONObject("agent_info")
            ?.getJSONArray("intent_infos")
            ?.takeIf { it.isNotEmpty() }
            ?.getJSONObject(0)
            ?.getString("intent")
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * 若 [maybeArrayJson] 是 JSON 数组，提取首个元素的 name 字段。
     */
    private fun extractNameFromArrayJson(maybeArrayJson: String): String? {
        val s = maybeArrayJson.trim()
        if (!s.startsWith("[")) return null
        // runCatching turns a malformed array, or a first element that is not an object, into null
        // instead of throwing.
        val arr = runCatching { JSON.parseArray(s) }.getOrNull() ?: return null
        return runCatching { extractNameFromArray(arr) }.getOrNull()
    }

    /** 从 JSONArray 提取首个元素的非空 name */
    private fun extractNameFromArray(arr: JSONArray): String? {
        // Only the first element is examined: [{"name":""},{"name":"x"}] gives null.
        if (arr.isEmpty()) return null
        val obj = arr.getJSONObject(0) ?: return null
        obj.getString("name")?.takeIf { it.isNotBlank() }?.let { return it }
        return null
    }

    /** 读出 [key] 对应值的字符串形式；缺失时为 null。 */
    private fun getStringValue(map: Map<String, Any?>, key: String): String? {
        // Non-string values are turned into text with toString, e.g. an Int 5 becomes "5".
        val v = map[key] ?: return null
        return v.toString()
    }

    /**
     * 若 commands 是 **JSON 数组**，只取第一条**对象**上的字符串 `name`；取不到则 [commands] 不变。
     */
    private fun normalizeCommands(commands: String): String = extractNameFromArrayJson(commands) ?: commands

    /** 日志用 UTF-8 视图；超长裁剪避免 Logcat 爆行。 */
    private fun toLogSafeUtf8(utf8Bytes: ByteArray): String {
        return try {
            val s = String(utf8Bytes, StandardCharsets.UTF_8)
            // A 600-char string is logged as its first 512 chars plus "…(600 chars)".
            if (s.length > 512) s.take(512) + "…(${s.length} chars)" else s
        } catch (_: Throwable) {
            "(binary ${utf8Bytes.size} bytes)"
        }
    }
}
