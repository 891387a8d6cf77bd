/*
 * Shows a chat-style list of translated utterances, each drawn on the left or right side according
 * to isLeft, with a replay button per row and a selection mode. Selection state lives on the items
 * themselves (isSelected), so the adapter, its ViewHolder and callers all read the same flags.
 * isEditMode, toggleSelectAll and row taps write those flags, and onItemSelectChangeListener tells
 * the host the selection may have changed. Replay taps go out through onReplayClick. Playback
 * state comes back through the item's isPlaying plus a refreshItem call for its position, which
 * rebinds the row and may animate its button.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.model.home.DialogTranslationItem
import com.fenrozo.smartwatch.app.skin.SkinManager

class DialogTranslationAdapter(
    private val onReplayClick: (DialogTranslationItem) -> Unit
) : RecyclerView.Adapter<DialogTranslationAdapter.ViewHolder>() {

    /**
     * Backing list owned by the adapter. The data setter copies into it, so later changes to the
     * caller's list do not reach the adapter until data is set again.
     */
    private val items = ArrayList<DialogTranslationItem>()

    var isEditMode: Boolean = false
        set(value) {
            // Setting the same value returns early, skipping a full rebind.
            if (field == value) return
            field = value
            // Leaving edit mode clears every selection, so re-entering starts empty. Unlike
            // toggleSelectAll, this path does not call onItemSelectChangeListener.
            if (!value) {
                items.forEach { it.isSelected = false }
            }
            // Rebinding every row is what makes the select icons animate in or out and flips each
            // replay button's enabled state.
            notifyDataSetChanged()
        }

    var onItemSelectChangeListener: (() -> Unit)? = null

    var data: List<DialogTranslationItem>
        get() = items
        set(value) {
            items.clear()
            items.addAll(value)
            notifyDataSetChanged()
        }

    fun getSelectedItems(): List<DialogTranslationItem> {
        return items.filter { it.isSelected }
    }

    fun isAllSelected(): Boolean {
        // An empty list counts as not all selected, although all() alone would return true for it.
        if (items.isEmpty()) return false
        return items.all { it.isSelected }
    }

    fun appendItem(item: DialogTranslationItem) {
        items.add(item)
        // After the add, lastIndex is the new item's index: with 3 items the new one lands at 3,
        // and only that slot is inserted.
        notifyItemInserted(items.lastIndex)
    }

    fun refreshItem(position: Int) {
        // Positions outside the list are ignored rather than passed to RecyclerView.
        if (position in items.indices) {
            notifyItemChanged(position)
        }
    }

    fun toggleSelectAll(select: Boolean) {
        items.forEach { it.isSelected = select }
        notifyDataSetChanged()
        onItemSelectChangeListener?.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dialog_translation, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val leftContainer: View = itemView.findViewById(R.id.layout_left)
        private val leftSelect: ImageView = itemView.findViewById(R.id.iv_left_select)
        private val leftOriginalText: TextView = itemView.findViewById(R.id.tv_left_original)
        private val leftTranslatedText: TextView = itemView.findViewById(R.id.tv_left_translated)
        private val leftReplayButton: ImageView = itemView.findViewById(R.id.btn_left_replay)

        private val rightContainer: View = itemView.findViewById(R.id.layout_right)
        private val rightSelect: ImageView = itemView.findViewById(R.id.iv_right_select)
        private val rightOriginalText: TextView = itemView.findViewById(R.id.tv_right_original)
        private val rightTranslatedText: TextView = itemView.findViewById(R.id.tv_right_translated)
        private val rightReplayButton: ImageView = itemView.findViewById(R.id.btn_right_replay)

        fun bind(item: DialogTranslationItem, position: Int) {
            // The listener is set on every bind so it captures the item now shown in this recycled
            // holder. Outside edit mode a row tap does nothing.
            itemView.setOnClickListener {
                if (isEditMode) {
                    item.isSelected = !item.isSelected
                    updateSelectView(
                        if (item.isLeft) leftSelect else rightSelect,
                        item.isSelected,
                        animateToggle = true
                    )
                    onItemSelectChangeListener?.invoke()
                }
            }

            // Both containers' visibility is set on every bind, since a recycled holder may last
            // have shown the other side.
            if (item.isLeft) {
                leftContainer.visibility = View.VISIBLE
                rightContainer.visibility = View.GONE
                leftOriginalText.text = item.originalText
                leftTranslatedText.text = item.translatedText
                updateSelectView(leftSelect, item.isSelected, animateToggle = false)
                // Replay is blocked twice in edit mode: the button is disabled, and the click
                // handler checks isEditMode again.
                leftReplayButton.isEnabled = !isEditMode
                leftReplayButton.setOnClickListener {
                    if (!isEditMode) {
                        animateReplayPress(leftReplayButton)
                        onReplayClick(item)
                    }
                }
                updateReplayButton(leftReplayButton, item)
            } else {
                leftContainer.visibility = View.GONE
                rightContainer.visibility = View.VISIBLE
                rightOriginalText.text = item.originalText
                rightTranslatedText.text = item.translatedText
                updateSelectView(rightSelect, item.isSelected, animateToggle = false)
                rightReplayButton.isEnabled = !isEditMode
                rightReplayButton.setOnClickListener {
                    if (!isEditMode) {
                        animateReplayPress(rightReplayButton)
                        onReplayClick(item)
                    }
                }
                updateReplayButton(rightReplayButton, item)
            }
        }

        private fun animateReplayPress(btnReplay: ImageView) {
            // Cancelling first stops a running pop so the 0.8 start scale set next is not
            // overwritten. The pop then grows to 1.25 over 160 ms with overshoot before settling
            // back.
            btnReplay.animate().cancel()
            // Pop out effect
            btnReplay.scaleX = 0.8f
            btnReplay.scaleY = 0.8f
            // withEndAction runs only if the animation ends normally, so a pop cancelled by a
            // newer one never runs its own settle step.
            btnReplay.animate()
                .scaleX(1.25f)
                .scaleY(1.25f)
                .setDuration(160)
                .setInterpolator(OvershootInterpolator(2f))
                .withEndAction {
                    // Spring back to normal
                    resetReplayScale(btnReplay)
                }
                .start()
        }

        private fun resetReplayScale(view: ImageView) {
            // Settles the button back to scale 1 over 140 ms, ending the roughly 300 ms press
            // effect.
            view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(140)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        private fun updateReplayButton(btnReplay: ImageView, item: DialogTranslationItem) {
            // The image is set on every bind, whether or not the item is playing.
            btnReplay.setImageResource(SkinManager.img(R.mipmap.home_dt_replay))
            // The tag key is the button's own id, so each of the two buttons keeps its own flag.
            val recordKey = if (btnReplay.id == R.id.btn_left_replay) R.id.btn_left_replay else R.id.btn_right_replay

            if (item.isPlaying) {
                // The tag records that the pop already ran for the current playback, so repeated
                // refreshItem calls while isPlaying stays true animate only once. The first
                // refresh finds no tag and pops, and the second finds true and skips. A refresh
                // with isPlaying false resets the tag for the next playback.
                val playing = btnReplay.getTag(recordKey) as? Boolean == true
                if (!playing) {
                    btnReplay.setTag(recordKey, true)
                    animateReplayPress(btnReplay)
                }
            } else {
                btnReplay.setTag(recordKey, false)
            }
        }

        /**
         * Sets the checked or unchecked icon, then picks a transition from isEditMode, the icon's
         * current visibility and animateToggle.
         */
        private fun updateSelectView(selectView: ImageView, isSelected: Boolean, animateToggle: Boolean) {
            selectView.setImageResource(if (isSelected) R.drawable.photo_select_circle else R.drawable.photo_unselect_circle)
            if (isEditMode) {
                // Becoming visible: the icon starts from alpha 0 and scale 0.4 and grows to full
                // size in 220 ms.
                if (selectView.visibility != View.VISIBLE) {
                    selectView.animate().cancel()
                    selectView.visibility = View.VISIBLE
                    selectView.alpha = 0f
                    selectView.scaleX = 0.4f
                    selectView.scaleY = 0.4f
                    // setListener(null) removes the hide listener that the view's animator keeps
                    // from an earlier fade-out. Left attached, its end callback would set the icon
                    // GONE again after this show animation.
                    selectView.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(220)
                        .setInterpolator(OvershootInterpolator(1.2f))
                        .setListener(null)
                        .start()
                } else if (animateToggle) {
                    // Already visible and the user tapped the row: a bounce from 0.7 marks the
                    // toggle.
                    selectView.animate().cancel()
                    selectView.scaleX = 0.7f
                    selectView.scaleY = 0.7f
                    selectView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .setInterpolator(OvershootInterpolator(1.5f))
                        .setListener(null)
                        .start()
                } else {
                    // Plain rebind of a visible icon: it snaps to full size and opacity in case a
                    // cancelled animation left it partway.
                    selectView.alpha = 1f
                    selectView.scaleX = 1f
                    selectView.scaleY = 1f
                }
            } else {
                // Leaving edit mode with the icon shown: it shrinks and fades over 180 ms, and is
                // set GONE only at the end.
                if (selectView.visibility == View.VISIBLE) {
                    selectView.animate().cancel()
                    selectView.animate()
                        .alpha(0f)
                        .scaleX(0.4f)
                        .scaleY(0.4f)
                        .setDuration(180)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                selectView.visibility = View.GONE
                                // Alpha and scale are reset after hiding so the next show or snap
                                // starts from known values.
                                selectView.alpha = 1f
                                selectView.scaleX = 1f
                                selectView.scaleY = 1f
                            }
                        })
                        .start()
                } else {
                    // Already hidden outside edit mode, so there is nothing to animate.
                    selectView.visibility = View.GONE
                }
            }
        }

    }
}
