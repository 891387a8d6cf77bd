package com.fenrozo.gadgets.log

import android.util.Log

/**
 * With the defaults, every priority is logged, and file lines use the same threshold.
 */
data class GadgetsLogConfig(
    /** Master switch for this library's logging. */
    val enabled: Boolean = true,
    /** [android.util.Log] priority: `Log.DEBUG` (3), `Log.INFO` (4), etc. */
    val minPriority: Int = Log.VERBOSE,
    /**
     * Minimum priority for [LogSink.file]. `null` uses [minPriority].
     */
    val fileMinPriority: Int? = null,
)
