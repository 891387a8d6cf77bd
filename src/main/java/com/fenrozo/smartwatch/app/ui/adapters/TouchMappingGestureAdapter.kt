/*
 * Shows a touch-mapping list of section headers, gesture rows and footer hints in a RecyclerView.
 * Callers replace the whole list through submitList, which triggers a full rebind. getItemViewType
 * maps each item class to a constant, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back by the same item class. Only gesture rows that both show
 * a chevron and are branches forward taps, to the single onSwipeDetailClick callback, which
 * receives no item data.
 */
package com.fenrozo.smartwatch.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingLabels
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingListItem

/**
 * 按键手势
 */
class TouchMappingGestureAdapter(
    private val onSwipeDetailClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter and filled by copying in submitList, so later changes to the caller's
     * list do not reach it.
     */
    private val items = mutableListOf<TouchMappingListItem>()

    /**
     * Clears and refills, then reports a full data-set change, so no per-item diffing or animation
     * happens; an empty list simply shows nothing.
     */
    fun submitList(newItems: List<TouchMappingListItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * The when has no else, so adding a new list item subtype fails to compile here until it gets
     * a view type.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is TouchMappingListItem.SectionHeader -> VIEW_TYPE_SECTION
        is TouchMappingListItem.GestureRow -> VIEW_TYPE_ROW
        is TouchMappingListItem.FooterHint -> VIEW_TYPE_FOOTER
    }

    /**
     * Any type other than section or footer, including VIEW_TYPE_ROW, falls through to the
     * gesture-row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_SECTION -> SectionHeaderViewHolder(
                inflater.inflate(R.layout.item_touch_mapping_section_header, parent, false)
            )

            VIEW_TYPE_FOOTER -> FooterHintViewHolder(
                inflater.inflate(R.layout.item_touch_mapping_footer_hint, parent, false)
            )

            else -> GestureRowViewHolder(
                inflater.inflate(R.layout.item_touch_mapping_gesture_row, parent, false)
            )
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Each cast below holds only because getItemViewType and onCreateViewHolder pair the same item
     * class with this holder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is TouchMappingListItem.SectionHeader -> {
                holder as SectionHeaderViewHolder
                holder.titleView.text = item.title
            }

            is TouchMappingListItem.FooterHint -> {
                holder as FooterHintViewHolder
                holder.hintView.text = item.text
            }

            is TouchMappingListItem.GestureRow -> {
                holder as GestureRowViewHolder
                holder.iconView.setImageResource(
                    TouchMappingLabels.gestureIconRes(item.inputId, item.gestureId)
                )
                holder.gestureTitleView.text = item.gestureTitle
                holder.actionTitleView.text = item.actionTitle
                holder.chevronView.visibility = if (item.showChevron) View.VISIBLE else View.GONE

                // Example: showChevron true with isBranch false shows the arrow, yet tapping the
                // row does nothing.
                val clickable = item.showChevron && item.isBranch
                // Holders are recycled, so the listener is reset on every bind to capture this
                // item's clickable value.
                holder.itemView.setOnClickListener {
                    if (clickable) onSwipeDetailClick()
                }
                // Set after the listener, since setOnClickListener makes the view clickable
                holder.itemView.isClickable = clickable
            }
        }
    }

    /**
     * Each holder looks up its child views once at creation, so binding does no findViewById
     * calls.
     */
    private class SectionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tvSectionTitle)
    }

    private class FooterHintViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hintView: TextView = view.findViewById(R.id.tvFooterHint)
    }

    private class GestureRowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.ivGestureIcon)
        val gestureTitleView: TextView = view.findViewById(R.id.tvGestureTitle)
        val actionTitleView: TextView = view.findViewById(R.id.tvActionTitle)
        val chevronView: ImageView = view.findViewById(R.id.ivChevron)
    }

    /**
     * These values only need to differ from each other within this adapter.
     */
    companion object {
        private const val VIEW_TYPE_SECTION = 0
        private const val VIEW_TYPE_ROW = 1
        private const val VIEW_TYPE_FOOTER = 2
    }
}
