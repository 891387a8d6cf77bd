package com.fenrozo.gadgets.log

/**
 * Rolling file cap for the on-disk log.
 * Implementation keeps one file and **truncates from the front** to the newest [compactTailBytes] when the file grows past [maxBytes] plus a small hysteresis band.
 */
data class RingFileLogConfig(
    /**
     * Cap on on-disk log size: after compaction the kept tail is at most this size.
     */
    val maxBytes: Long = DEFAULT_MAX_BYTES,
    /**
     * Compact once size exceeds `maxBytes * highWaterMultiplier`.
     * Larger value = less frequent file rewrites but larger transient overshoot.
     */
    val highWaterMultiplier: Double = 1.05,
    /**
     * After compact, keep this fraction of [maxBytes] worth of newest data (then align to newline).
     * The next rewrite runs only after adding up to
     * `maxBytes * (highWaterMultiplier - compactTailFraction)` bytes.
     */
    val compactTailFraction: Double = 0.85,
) {
    init {
        // These bounds keep highWaterBytes above maxBytes and compactTailBytes below it, so every
        // compaction frees space.
        require(maxBytes >= 16 * 1024) { "maxBytes too small" }
        require(highWaterMultiplier > 1.0 && highWaterMultiplier < 2.0)
        require(compactTailFraction > 0.3 && compactTailFraction < 1.0)
    }

    /** Bytes to retain after compaction (before last-newline alignment). */
    val compactTailBytes: Long
        get() = (maxBytes * compactTailFraction).toLong().coerceAtLeast(4096L)

    val highWaterBytes: Long
        get() = (maxBytes * highWaterMultiplier).toLong()

    companion object {
        /** Default cap: 30 MiB. */
        const val DEFAULT_MAX_BYTES: Long = 30L * 1024 * 1024
    }
}
