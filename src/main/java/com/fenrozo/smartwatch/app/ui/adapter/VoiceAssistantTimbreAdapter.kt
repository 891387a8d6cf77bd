/*
 * Binds a list of GlassTone entries to RecyclerView rows, highlights the tone held as selected,
 * and reports taps through onItemClick. setData replaces the list and the selection together,
 * while setSelected changes only the selection. Both redraw every row. Each row gets its highlight
 * from isSelected and its title from the first non-blank name field. Its avatar loads from
 * imageUrl through Glide, with a fallback icon chosen by value or by position. A tap does not
 * change the selection here, so the click handler has to call setSelected itself.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.databinding.ItemVoiceAssistantTimbreBinding
import com.fenrozo.smartwatch.app.eum.VoiceTone
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone

class VoiceAssistantTimbreAdapter : RecyclerView.Adapter<VoiceAssistantTimbreAdapter.ViewHolder>() {

    val data: MutableList<GlassTone> = ArrayList()
    /**
     * This tone may be a different instance from the list entries, because isSelected also matches
     * on code or value.
     */
    private var selected: GlassTone? = null
    var onItemClick: ((GlassTone) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemVoiceAssistantTimbreBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            ),
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int = data.size

    fun getSelected(): GlassTone? = selected

    fun setSelected(tone: GlassTone) {
        selected = tone
        // Every row is redrawn because the position of the previously highlighted row is not
        // tracked.
        notifyDataSetChanged()
    }

    fun setData(newData: List<GlassTone>, currentSelected: GlassTone?) {
        // The list is cleared and refilled in place, so the public data reference stays the same
        // object.
        data.clear()
        data.addAll(newData)
        selected = currentSelected
        notifyDataSetChanged()
    }

    inner class ViewHolder(
        private val binding: ItemVoiceAssistantTimbreBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        private fun resolveIconRes(item: GlassTone, position: Int): Int {
            // The value is trimmed so that padded values still match a known tone code.
            return when (item.value?.trim()) {
                VoiceTone.STANDARD_FEMALE.code -> R.mipmap.home_va_timbre_femaleanchor
                VoiceTone.KIND_MALE.code -> R.mipmap.home_va_timbre_kindboy
                VoiceTone.EMOTIONAL_MALE.code -> R.mipmap.home_va_timbre_emotionalboy
                VoiceTone.CHILD.code -> R.mipmap.home_va_timbre_child_voice
                else ->
                    when (position % 4) {
                        0 -> R.mipmap.home_va_timbre_femaleanchor
                        1 -> R.mipmap.home_va_timbre_emotionalboy
                        2 -> R.mipmap.home_va_timbre_kindboy
                        else -> R.mipmap.home_va_timbre_child_voice
                    }
            }
        }

        /**
         * 先按 code（忽略大小写）比较，再按 value 比较，最后比较对象本身。
         */
        private fun isSelected(item: GlassTone): Boolean {
            // With no selection, no row is highlighted.
            val selectedTone = selected ?: return false
            // A blank code on either side skips this check and falls through to the value check,
            // so two blank codes never count as a match.
            if (!selectedTone.code.isNullOrBlank() && !item.code.isNullOrBlank()) {
                if (selectedTone.code.trim().equals(item.code.trim(), true)) return true
            }
            if (!selectedTone.value.isNullOrBlank() && !item.value.isNullOrBlank()) {
                if (selectedTone.value.trim() == item.value.trim()) return true
            }
            // As a last resort, the objects are compared with GlassTone's equals.
            return selectedTone == item
        }

        fun bind(item: GlassTone, position: Int) {
            val isSelected = isSelected(item)

            // INVISIBLE keeps the space in the layout, so the row size does not change when the
            // selection moves.
            binding.viewItemBg.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            binding.imgCheck.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

            // If all three name fields are blank, the title comes from the string resource that
            // VoiceTone.fromCode maps from the value.
            val displayName = when {
                !item.nameLocale.isNullOrBlank() -> item.nameLocale
                !item.nameEn.isNullOrBlank() -> item.nameEn
                !item.name.isNullOrBlank() -> item.name
                else -> binding.root.context.getString(
                    VoiceTone.fromCode(item.value).displayNameResId,
                )
            }
            binding.tvTitle.text = displayName

            // 无对应图标的音色按列表 position 分配默认头像
            val defaultIconRes = resolveIconRes(item, position)

            if (!item.imageUrl.isNullOrBlank()) {
                Glide.with(binding.imgAvatar.context)
                    .load(item.imageUrl)
                    .placeholder(defaultIconRes)
                    .error(defaultIconRes)
                    .into(binding.imgAvatar)
            } else {
                // Clearing cancels any Glide load still pending for this recycled view, so it
                // cannot overwrite the default icon.
                Glide.with(binding.imgAvatar.context).clear(binding.imgAvatar)
                binding.imgAvatar.setImageResource(defaultIconRes)
            }

            // The handler receives the tapped item.
            binding.layoutRoot.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }
}
