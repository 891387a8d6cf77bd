/*
 * Lays out a grid that never scrolls vertically and sizes itself to its full content height, so an
 * enclosing list does the scrolling.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 日期分组内的照片网格：自身不滚动（由外层列表滚动），高度按 [AlbumGridMeasure] 估算的全部内容高度测量。
 */
class PhotoGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun canScrollVertically(): Boolean = false

    /**
     * Auto-measure is off so that the onMeasure below decides the size.
     */
    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        val width = View.MeasureSpec.getSize(widthSpec)
        // The width comes from the spec whatever its mode, and heightSpec is ignored. The height
        // comes from AlbumGridMeasure for this width, item count and span count.
        setMeasuredDimension(width, AlbumGridMeasure.contentHeight(width, state.itemCount, spanCount))
    }
}
