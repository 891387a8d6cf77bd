/*
 * Shows one side of each translation entry, source or target as chosen by isSource, in a single
 * TextView per row. Blank entries collapse to zero height with no vertical padding, so they take
 * no space. Other entries get padded wrap-content height and a colour: the skin's primary text
 * colour for source, white for target.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.model.home.TranslationItem
import com.fenrozo.smartwatch.app.skin.SkinManager

class TranslationSingleAdapter(
    private val isSource: Boolean // true: 原文, false: 译文
) : BaseAdapter<TranslationItem, TranslationSingleAdapter.TranslationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TranslationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_translation_single, parent, false)
        // The item layout's root must be a TextView, or this cast throws.
        return TranslationViewHolder(view as TextView)
    }

    inner class TranslationViewHolder(val textView: TextView) :
        BaseViewHolder<TranslationItem>(textView) {
        override fun bind(item: TranslationItem, position: Int) {
            // Recycled holders may come from either branch below, so each branch resets
            // visibility, padding and height rather than relying on the previous row.
            val content = if (isSource) item.sourceContent else item.targetContent

            // 检查内容是否为空
            if (content.isBlank()) {
                // 隐藏文本并设置高度为0，不占用布局空间
                textView.visibility = View.GONE
                textView.text = ""
                // 去掉垂直内边距
                val padding = (15 * textView.resources.displayMetrics.density).toInt()
                textView.setPadding(padding, 0, padding, 0)
                // 设置高度为0，不占用布局空间
                val layoutParams = textView.layoutParams
                // Height changes apply only when layout params exist. The params are reassigned so
                // the view requests a new layout.
                if (layoutParams != null) {
                    layoutParams.height = 0
                    textView.layoutParams = layoutParams
                }
            } else {
                // 显示文本
                textView.visibility = View.VISIBLE
                textView.text = content

                if (isSource) {
                    val textColor = SkinManager.resolveColor(textView.context, R.attr.skinTextPrimary)
                    textView.setTextColor(textColor)
                } else {
                    textView.setTextColor(Color.WHITE)
                }

                // 设置内边距
                val padding = (15 * textView.resources.displayMetrics.density).toInt()
                val verticalPadding = (8 * textView.resources.displayMetrics.density).toInt()
                textView.setPadding(padding, verticalPadding, padding, verticalPadding)
                // 设置高度为自适应
                val layoutParams = textView.layoutParams
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    textView.layoutParams = layoutParams
                }
            }
        }
    }
}
