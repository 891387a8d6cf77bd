/*
 * Splits text into pieces of at most maxChars characters for sequential speech playback, working
 * in three tiers. chunk packs whole paragraphs together. A paragraph too long on its own goes to
 * splitSentences, which packs sentences instead. A sentence still too long goes to splitByLength
 * for cutting by character count. Each tier flushes its pending buffer before handing off, so the
 * chunks keep the order of the original text.
 */
package com.fenrozo.smartwatch.app.service.vision

/**
 * 将文本按句子切成多段，供 TTS 顺序播放。
 *
 * 拆分顺序：先按空行分段 → 段内按句末标点（。！？!?；;）分句 → 仍过长则按字数硬切（优先在逗号、顿号、空格、分号处断开）。
 */
object VisionTtsTextChunker {

    /** 单段默认最大字符数。 */
    const val DEFAULT_MAX_CHARS = 580

    fun chunk(text: String, maxChars: Int = DEFAULT_MAX_CHARS): List<String> {
        val normalized = text.trim()
        if (normalized.isEmpty()) return emptyList()
        // Text that already fits is returned as one chunk without any splitting.
        if (normalized.length <= maxChars) return listOf(normalized)

        val out = mutableListOf<String>()
        val paragraphs = normalized.split(Regex("\\n{2,}"))
        val buffer = StringBuilder()

        fun flushBuffer() {
            if (buffer.isNotEmpty()) {
                out += buffer.toString().trim()
                buffer.clear()
            }
        }

        for (paragraph in paragraphs) {
            val p = paragraph.trim()
            if (p.isEmpty()) continue
            if (p.length <= maxChars) {
                // Short paragraphs are packed, rejoined by a blank line, until adding the next
                // would exceed maxChars; with maxChars 10, "abcd" and "efgh" join into a
                // 10-character chunk.
                val merged = if (buffer.isEmpty()) p else "${buffer}\n\n$p"
                if (merged.length <= maxChars) {
                    buffer.clear()
                    buffer.append(merged)
                    continue
                }
                flushBuffer()
                buffer.append(p)
                continue
            }
            // Flushing first keeps earlier paragraphs ahead of this paragraph's sentence chunks.
            flushBuffer()
            out += splitSentences(p, maxChars)
        }
        flushBuffer()
        return out.filter { it.isNotBlank() }
    }

    private fun splitSentences(block: String, maxChars: Int): List<String> {
        val out = mutableListOf<String>()
        // The lookbehind splits after each terminator and consumes the whitespace that follows, so
        // punctuation stays with its own sentence.
        val sentences = block.split(Regex("(?<=[。！？!?；;])\\s*"))
        val buffer = StringBuilder()

        fun flushBuffer() {
            if (buffer.isNotEmpty()) {
                out += buffer.toString().trim()
                buffer.clear()
            }
        }

        for (sentence in sentences) {
            val s = sentence.trim()
            if (s.isEmpty()) continue
            if (s.length > maxChars) {
                flushBuffer()
                out += splitByLength(s, maxChars)
                continue
            }
            // Sentences are rejoined with no separator, because the split already dropped the
            // whitespace after each terminator.
            val merged = if (buffer.isEmpty()) s else "${buffer}$s"
            if (merged.length <= maxChars) {
                buffer.clear()
                buffer.append(merged)
            } else {
                flushBuffer()
                buffer.append(s)
            }
        }
        flushBuffer()
        return out
    }

    private fun splitByLength(text: String, maxChars: Int): List<String> {
        val out = mutableListOf<String>()
        var start = 0
        while (start < text.length) {
            val end = (start + maxChars).coerceAtMost(text.length)
            val cut = if (end < text.length) {
                val window = text.substring(start, end)
                val breakAt = window.lastIndexOfAny(charArrayOf('，', ',', '、', ' ', '；', ';'))
                // A break is used only past the first third of the window. With maxChars 580, a
                // comma at window index 100 (not above 193) is ignored and the cut falls at 580
                // characters. A comma at index 400 cuts right after it.
                if (breakAt > maxChars / 3) start + breakAt + 1 else end
            } else {
                end
            }
            out += text.substring(start, cut).trim()
            start = cut
        }
        return out.filter { it.isNotBlank() }
    }
}
