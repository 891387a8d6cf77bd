/*
 * Shows AI image styles as cards with a cover image and a name in the chosen language, and keeps
 * one selected position. setData loads the list and picks the first style when nothing is selected
 * yet. selectByKey moves the selection from a name string without calling onItemSelected, while a
 * tap moves it and does call onItemSelected. Each change rebinds only the old and new rows, whose
 * stroke and check mark follow selectedPosition.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.network.model.auth.AiImageStyleItem

class ImageDetailStyleAdapter(
    private val isChinese: Boolean,
    private val onItemSelected: (AiImageStyleItem) -> Unit
) : RecyclerView.Adapter<ImageDetailStyleAdapter.StyleViewHolder>() {

    private val items = mutableListOf<AiImageStyleItem>()
    /**
     * Index into items, or NO_POSITION until a non-empty list arrives. setData keeps it, so after
     * a reload it points at the same index even in a shorter list, where getSelectedItem then
     * returns null.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    fun setData(list: List<AiImageStyleItem>) {
        items.clear()
        items.addAll(list)
        if (selectedPosition == RecyclerView.NO_POSITION && items.isNotEmpty()) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    fun getSelectedItem(): AiImageStyleItem? {
        return items.getOrNull(selectedPosition)
    }

    fun selectByKey(key: String) {
        if (key.isBlank()) return
        // A key equal to a style's own name selects that style. Otherwise the key and both names
        // are normalised the same way as the style cache file names: every character outside ASCII
        // letters, digits and underscore becomes "_", then lowercased. For example, "Oil Paint"
        // becomes "oil_paint".
        val exact = items.indexOfFirst { it.name?.en == key || it.name?.zh == key }
        val normalizedKey = key.replace(Regex("[^a-zA-Z0-9_]"), "_").lowercase()
        // The exact match wins; otherwise the first style whose normalised name matches is taken.
        // Non-ASCII names collapse to underscores, so a two-character Chinese key matches any
        // two-character Chinese name. With no match the selection stays as it was.
        val index = if (exact >= 0) exact else items.indexOfFirst { item ->
            val en = item.name?.en.orEmpty().replace(Regex("[^a-zA-Z0-9_]"), "_").lowercase()
            val zh = item.name?.zh.orEmpty().replace(Regex("[^a-zA-Z0-9_]"), "_").lowercase()
            en == normalizedKey || zh == normalizedKey
        }
        // Repeating the current selection rebinds nothing.
        if (index >= 0 && index != selectedPosition) {
            val old = selectedPosition
            selectedPosition = index
            if (old >= 0) notifyItemChanged(old)
            notifyItemChanged(selectedPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_detail_style, parent, false)
        return StyleViewHolder(view)
    }

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        val item = items[position]
        val isSelected = position == selectedPosition

        val nameText = if (isChinese) {
            item.name?.zh ?: ""
        } else {
            item.name?.en ?: ""
        }
        // A blank name in the display language falls back to the other language. For example, an
        // empty zh with en "Sketch" shows "Sketch" in Chinese mode.
        val displayName = nameText.ifBlank {
            if (isChinese) item.name?.en.orEmpty() else item.name?.zh.orEmpty()
        }
        holder.tvName.text = displayName

        if (!item.imageUrl.isNullOrBlank()) {
            Glide.with(holder.itemView.context)
                .load(item.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.image_detail_card_bg)
                .into(holder.ivCover)
        } else {
            holder.ivCover.setImageResource(R.color.image_detail_card_bg)
        }

        holder.viewStroke.visibility = if (isSelected) View.VISIBLE else View.GONE
        holder.ivCheck.visibility = if (isSelected) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            val old = selectedPosition
            // The position is read at tap time rather than bind time, so the right row is used
            // after the list shifts. Tapping the already selected style does nothing and does not
            // call onItemSelected.
            selectedPosition = holder.bindingAdapterPosition
            if (old != selectedPosition) {
                notifyItemChanged(old)
                notifyItemChanged(selectedPosition)
                onItemSelected(item)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class StyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView = itemView.findViewById(R.id.iv_style_cover)
        val viewStroke: View = itemView.findViewById(R.id.view_selected_stroke)
        val ivCheck: ImageView = itemView.findViewById(R.id.iv_selected_check)
        val tvName: TextView = itemView.findViewById(R.id.tv_style_name)
    }
}
