/*
 * Only vertical scrolling is turned off, so vertical drags reach the outer scroll container while
 * the grid lays out all of its items.
 */
package com.fenrozo.smartwatch.app.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** 放在滚动容器里的网格：列表按全部内容展开，自身不再纵向滚动。 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
