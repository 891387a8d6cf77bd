/*
 * Estimates grid sizes for the album: how many items to show first, and the pixel height of a grid
 * of square cells.
 */
package com.fenrozo.smartwatch.app.ui.adapter

/**
 * 相册网格的尺寸估算工具。
 */
object AlbumGridMeasure {
    const val SPAN_COUNT = 4
    const val SPACING_PX = 8

    /**
     * For example, total 50 with pageSize 20 gives 20 because 50 > 40, while total 30 gives 30.
     */
    fun initialVisibleCount(total: Int, pageSize: Int): Int {
        if (total <= 0 || pageSize <= 0) return 0
        return if (total > pageSize * 2) pageSize else total
    }

    // 按正方形单元格估算网格总高度（含行间距）。
    fun contentHeight(
        widthPx: Int,
        itemCount: Int,
        spanCount: Int = SPAN_COUNT,
        spacingPx: Int = SPACING_PX
    ): Int {
        if (itemCount <= 0 || widthPx <= 0 || spanCount <= 0) return 0
        val rows = (itemCount + spanCount - 1) / spanCount
        // Rounds up: width 1001 over 4 spans gives 251.
        val cellWidth = widthPx / spanCount + if (widthPx % spanCount > 0) 1 else 0
        val cellHeight = (cellWidth - (spacingPx / spanCount + spacingPx)).coerceAtLeast(0)
        // For example, width 400 with 10 items gives 3 rows and cells of 100 - (2 + 8) = 90, so
        // the height is 3*90 + 4*8 = 302.
        return rows * cellHeight + (rows + 1) * spacingPx
    }
}
