/*
 * A RelativeLayout that always measures itself as a square sized by its width.
 */
package com.fenrozo.smartwatch.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class SquareRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is also passed as the height spec, so an exact 300 px width measures as
        // 300×300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
