/*
 * Holds, in one process-wide object, the item list, start position and toast flag handed to the
 * full-screen preview. Outside code can only change them through publish, markNetworkToastShown
 * and clear.
 */
package com.fenrozo.smartwatch.app.ui.activities.album

/** 从相册进入大图预览时暂存的会话数据。 */
object AlbumPreviewSession {
    data class Item(
        val path: String,
        val isVideo: Boolean,
    )

    var items: List<Item> = emptyList()
        private set

    var startIndex: Int = 0
        private set

    var networkToastShown: Boolean = false
        private set

    var skippedPaths: Set<String> = emptySet()
        private set

    fun publish(
        items: List<Item>,
        startIndex: Int,
        networkToastShown: Boolean = false,
        skippedPaths: Set<String> = emptySet(),
    ) {
        this.items = items
        // Clamps into the list's index range, and to 0 for an empty list; with 3 items, 5 becomes
        // 2 and -1 becomes 0.
        this.startIndex = startIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0))
        this.networkToastShown = networkToastShown
        this.skippedPaths = skippedPaths
    }

    fun markNetworkToastShown() {
        networkToastShown = true
    }

    /**
     * Resets all four fields to their initial values.
     */
    fun clear() {
        items = emptyList()
        startIndex = 0
        networkToastShown = false
        skippedPaths = emptySet()
    }
}
