/*
 * Lists recordings with a descending serial number, a duration and a play/pause button, and
 * switches to a multi-select mode where a delete checkbox replaces the button. The adapter only
 * reports taps: play/pause and checkbox changes go to listeners set by the caller. It never
 * changes an item's isPlaying or isSelected itself, so play icons change only after a rebind with
 * updated items. Call setTotalRecordingsCount before submitList, because numbering is computed at
 * bind time and the count setter triggers no rebind.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ItemRecordingBinding
import com.fenrozo.smartwatch.app.model.home.RecordingItem
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.utils.UIHelper

/**
 * Lint is silenced for the whole-list refreshes in setSelectionMode and submitList.
 */
@SuppressLint("NotifyDataSetChanged")
class RecordingAdapter : BaseAdapter<RecordingItem, RecordingAdapter.RecordingViewHolder>() {

    private var selectionMode = false
    private var onPlayPauseClickListener: ((RecordingItem, Int, Boolean) -> Unit)? = null
    private var onSelectionChangedListener: ((RecordingItem, Int, Boolean) -> Unit)? = null
    /**
     * Zero means unset, and bind then numbers from itemCount instead.
     */
    private var totalRecordingsCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordingViewHolder {
        val binding = ItemRecordingBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return RecordingViewHolder(binding)
    }

    inner class RecordingViewHolder(val binding: ItemRecordingBinding) :
        BaseViewHolder<RecordingItem>(binding.root) {

        override fun bind(item: RecordingItem, position: Int) {
            // 显示录音序号（从列表最后一条到第一条递减）
            val displayNumber = if (totalRecordingsCount > 0) {
                // Numbers count down from the total: with 12 recordings, position 0 shows "0012"
                // and position 11 shows "0001". Numbers over four digits are not cut.
                totalRecordingsCount - position
            } else {
                itemCount - position
            }
            binding.recordingNumber.text = displayNumber.toString().padStart(4, '0')

            // 显示基础信息
            binding.recordingDuration.text = item.getFormattedDuration(binding.root.context)

            // 设置播放按钮状态
            if (item.isPlaying) {
                binding.playButton.setImageResource(
                    SkinManager.img(R.mipmap.home_sound_pause)
                )
                binding.playButton.contentDescription = UIHelper.getString(com.fenrozo.smartwatch.app.R.string.pause)
            } else {
                binding.playButton.setImageResource(
                    SkinManager.img(R.mipmap.home_sound_play)
                )
                binding.playButton.contentDescription = UIHelper.getString(com.fenrozo.smartwatch.app.R.string.play)
            }

            // 设置多选模式
            if (selectionMode) {
                binding.checkBoxDelete.visibility = View.VISIBLE
                binding.checkBoxDelete.isChecked = item.isSelected
                binding.playButton.visibility = View.GONE
            } else {
                binding.checkBoxDelete.visibility = View.GONE
                binding.playButton.visibility = View.VISIBLE
            }

            // 设置播放按钮点击监听器
            binding.playButton.setOnClickListener {
                // The listener gets the position captured at bind time and the item's playing
                // state from before the tap.
                handlePlayPauseClick(this@RecordingAdapter, item, position, it)
            }

            // 设置选择框监听器
            binding.checkBoxDelete.setOnCheckedChangeListener(null)
            // Any checked-change listener is dropped just above, so this click listener alone
            // reports changes on a recycled checkbox.
            binding.checkBoxDelete.setOnClickListener {
                handleSelectionChanged(item, binding, this@RecordingAdapter, position, it)
            }

            // 设置整个项目的点击监听器
            itemView.setOnClickListener {
                toggleSelection(this@RecordingAdapter, this@RecordingViewHolder, it)
            }
        }

        private fun handlePlayPauseClick(
            adapter: RecordingAdapter,
            item: RecordingItem,
            position: Int,
            v: View
        ) {
            adapter.onPlayPauseClickListener?.invoke(item, position, item.isPlaying)
        }

        private fun handleSelectionChanged(
            item: RecordingItem,
            binding: ItemRecordingBinding,
            adapter: RecordingAdapter,
            position: Int,
            v: View
        ) {
            // The click has already toggled the checkbox, so the listener fires only when the new
            // checked state differs from item.isSelected, and it receives that new state.
            if (item.isSelected != binding.checkBoxDelete.isChecked) {
                adapter.onSelectionChangedListener?.invoke(
                    item, position, binding.checkBoxDelete.isChecked
                )
            }
        }

        private fun toggleSelection(adapter: RecordingAdapter, holder: RecordingViewHolder, v: View) {
            adapter.let {
                if (it.selectionMode) {
                    // Outside selection mode a row tap does nothing. Inside it, performClick
                    // toggles the checkbox and runs its click listener as if the checkbox were
                    // tapped directly.
                    holder.binding.checkBoxDelete.performClick()
                }
            }
        }
    }

    // 设置点击监听器
    fun setOnPlayPauseClickListener(listener: (RecordingItem, Int, Boolean) -> Unit) {
        onPlayPauseClickListener = listener
    }

    fun setOnSelectionChangedListener(listener: (RecordingItem, Int, Boolean) -> Unit) {
        onSelectionChangedListener = listener
    }

    // 选择模式管理
    fun setSelectionMode(isSelectionMode: Boolean) {
        this.selectionMode = isSelectionMode
        // Rebinds every row so checkboxes and play buttons swap visibility at once.
        notifyDataSetChanged()
    }

    /**
     * 设置录音总数，用于计算录音序号
     */
    fun setTotalRecordingsCount(count: Int) {
        this.totalRecordingsCount = count
    }

    fun submitList(recordings: List<RecordingItem>?): List<RecordingItem>? {
        if (recordings != null) {
            this.clear()
            this.addItems(recordings)
            notifyDataSetChanged()
        }
        return recordings
    }
}
