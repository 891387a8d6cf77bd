/*
 * Feeds a RecyclerView home screen from a list of HomeFeatureItem variants, mapping each variant
 * to its own view type, layout and holder. Callers replace the whole list with setItems and push
 * capture status with updateMediaCaptureUiState, and both calls redraw every row. While binding,
 * quick-capture rows and the two photo-capture app cards read the shared capture state. They dim
 * themselves while another capture other than live video runs, and the row matching the running
 * capture shows an in-progress title and status icon. Headers, banners and placeholders ignore
 * capture state.
 */
package com.fenrozo.smartwatch.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.global.MediaCaptureUiState

class HomeFeatureAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own list, filled only by setItems; positions passed to getItem and the bind
     * methods index into it.
     */
    private val items = mutableListOf<HomeFeatureItem>()
    /**
     * Starts as a default MediaCaptureUiState and is read only during binding, so a new state
     * shows only after a rebind, which updateMediaCaptureUiState triggers.
     */
    private var mediaCaptureUiState = MediaCaptureUiState()

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItem(position: Int): HomeFeatureItem = items[position]

    /**
     * Copies the elements into the adapter's list, so later changes to the caller's list do not
     * alter the rows; the whole list is redrawn with no diffing or item animations.
     */
    fun setItems(newItems: List<HomeFeatureItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row, including headers and banners that do not depend on capture state.
     */
    fun updateMediaCaptureUiState(state: MediaCaptureUiState) {
        mediaCaptureUiState = state
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Adding a HomeFeatureItem subtype needs a new constant here, a layout choice in
     * onCreateViewHolder and a branch in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is HomeFeatureItem.Header -> VIEW_TYPE_HEADER
            is HomeFeatureItem.QuickCapture -> VIEW_TYPE_QUICK_CAPTURE
            is HomeFeatureItem.AppCard -> VIEW_TYPE_APP_CARD
            is HomeFeatureItem.Placeholder -> VIEW_TYPE_PLACEHOLDER
            is HomeFeatureItem.BannerCard -> VIEW_TYPE_BANNER_CARD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The else branch covers VIEW_TYPE_PLACEHOLDER and any unknown value, so an unexpected
        // type becomes an empty placeholder row.
        return when (viewType) {
            // HeaderViewHolder casts the inflated root to TextView, so this layout's root must be
            // a TextView.
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                inflater.inflate(
                    R.layout.item_home_section_header,
                    parent,
                    false
                )
            )

            VIEW_TYPE_QUICK_CAPTURE -> QuickCaptureViewHolder(
                inflater.inflate(
                    R.layout.item_home_quick_capture,
                    parent,
                    false
                )
            )

            VIEW_TYPE_APP_CARD -> AppCardViewHolder(
                inflater.inflate(
                    R.layout.item_home_app,
                    parent,
                    false
                )
            )

            VIEW_TYPE_BANNER_CARD -> BannerCardViewHolder(
                inflater.inflate(R.layout.item_home_banner, parent, false)
            )

            else -> PlaceholderViewHolder(
                inflater.inflate(
                    R.layout.item_home_placeholder,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder cast depends on getItemViewType and onCreateViewHolder pairing the same
        // variant with the same holder; a mismatch throws ClassCastException.
        when (val item = items[position]) {
            is HomeFeatureItem.Header -> (holder as HeaderViewHolder).tvTitle.setText(item.titleResId)
            is HomeFeatureItem.QuickCapture -> {
                val quickCaptureHolder = holder as QuickCaptureViewHolder
                val isCaptureActive = mediaCaptureUiState.isActive
                val activeCaptureAction = AiGlassesMediaCaptureAction.fromCaptureCode(
                    mediaCaptureUiState.action
                )
                // A running live-video capture never locks quick-capture rows: with LIVE_VIDEO
                // this is false and every row stays enabled.
                val shouldReadActiveCapture = isCaptureActive &&
                    activeCaptureAction != AiGlassesMediaCaptureAction.LIVE_VIDEO
                val isCurrentCapture = shouldReadActiveCapture &&
                    activeCaptureAction == item.captureAction
                // Example: an active VIDEO capture leaves the VIDEO row enabled and dims the AUDIO
                // row to alpha 0.4; with no active capture every row is enabled.
                val shouldEnable = !shouldReadActiveCapture || isCurrentCapture
                quickCaptureHolder.itemView.isEnabled = shouldEnable
                quickCaptureHolder.itemView.alpha = if (shouldEnable) 1f else 0.4f
                quickCaptureHolder.itemView.isClickable = shouldEnable

                // The running capture shows an in-progress title instead of its normal one.
                val title = if (isCurrentCapture) {
                    // Only AUDIO and VIDEO have in-progress text; any other running action keeps
                    // its normal title while its status icon still shows.
                    when (item.captureAction) {
                        AiGlassesMediaCaptureAction.AUDIO ->
                            quickCaptureHolder.itemView.context
                                .getString(R.string.home_quick_recording_in_progress)
                        AiGlassesMediaCaptureAction.VIDEO ->
                            quickCaptureHolder.itemView.context
                                .getString(R.string.home_quick_video_in_progress)
                        else -> quickCaptureHolder.itemView.context.getString(item.titleResId)
                    }
                } else {
                    quickCaptureHolder.itemView.context.getString(item.titleResId)
                }
                quickCaptureHolder.tvTitle.text = title
                // Visibility is set on every bind because holders are recycled; without the GONE
                // branch a reused row would keep the previous row's status icon.
                quickCaptureHolder.ivStatus.visibility = if (isCurrentCapture) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                if (isCurrentCapture) {
                    quickCaptureHolder.ivStatus.setImageResource(item.statusIconResId)
                }

                quickCaptureHolder.ivIcon.setImageResource(item.iconResId)
                // The listener is replaced on each bind so a recycled holder invokes the current
                // item's action, not an earlier one.
                holder.itemView.setOnClickListener { item.action.invoke() }
            }

            is HomeFeatureItem.AppCard -> {
                val appHolder = holder as AppCardViewHolder
                val isCaptureActive = mediaCaptureUiState.isActive
                val activeCaptureAction = AiGlassesMediaCaptureAction.fromCaptureCode(
                    mediaCaptureUiState.action
                )
                // Only menu ids 35 and 36 follow capture state; unlike the quick-capture branch,
                // this match ignores isActive.
                val isCurrentCapture = when (item.id) {
                    MENU_ID_AI_GLASSES_PHOTO_TRANSLATION ->
                        activeCaptureAction == AiGlassesMediaCaptureAction.PHOTO_TRANSLATION
                    MENU_ID_AI_VISUAL_QA -> activeCaptureAction == AiGlassesMediaCaptureAction.AI_VISUAL_QA
                    else -> false
                }
                val isPhotoCapture = item.id == MENU_ID_AI_GLASSES_PHOTO_TRANSLATION ||
                    item.id == MENU_ID_AI_VISUAL_QA
                val shouldReadActiveCapture = isCaptureActive &&
                    activeCaptureAction != AiGlassesMediaCaptureAction.LIVE_VIDEO
                // Cards other than the two photo cards are always enabled. Example: during an
                // active PHOTO_TRANSLATION capture, card 35 stays enabled and card 36 drops to
                // alpha 0.4; during LIVE_VIDEO both stay enabled.
                val shouldEnable = !isPhotoCapture || !shouldReadActiveCapture || isCurrentCapture
                appHolder.itemView.isEnabled = shouldEnable
                appHolder.itemView.alpha = if (shouldEnable) 1f else 0.4f
                appHolder.itemView.isClickable = shouldEnable
                // isActive is checked here because isCurrentCapture alone is true whenever the
                // last action matches, even after the capture has stopped.
                if (isCaptureActive && isCurrentCapture) {
                    when (item.id) {
                        MENU_ID_AI_GLASSES_PHOTO_TRANSLATION -> {
                            appHolder.tvTitle.setText(R.string.home_func_photo_translation_in_progress)
                            appHolder.ivStatus.visibility = View.VISIBLE
                            appHolder.ivStatus.setImageResource(R.mipmap.home_aiimagerecognition1)
                        }

                        MENU_ID_AI_VISUAL_QA -> {
                            appHolder.tvTitle.setText(R.string.home_func_visual_qa_in_progress)
                            appHolder.ivStatus.visibility = View.VISIBLE
                            appHolder.ivStatus.setImageResource(R.mipmap.home_aiimagerecognition1)
                        }

                        else -> {
                            appHolder.tvTitle.setText(item.titleResId)
                            appHolder.ivStatus.visibility = View.GONE
                        }
                    }
                } else {
                    appHolder.tvTitle.setText(item.titleResId)
                    appHolder.ivStatus.visibility = View.GONE
                }
                // Description and icon are set on every bind, whatever the capture state.
                appHolder.tvDesc.setText(item.descResId)
                appHolder.ivIcon.setImageResource(item.iconResId)
                appHolder.itemView.setOnClickListener { item.action.invoke() }
            }

            is HomeFeatureItem.BannerCard -> {
                // Banners take no part in capture state and always stay clickable through their
                // action.
                val bannerHolder = holder as BannerCardViewHolder
                bannerHolder.ivBanner.setImageResource(item.imageResId)
                bannerHolder.tvBannerTitle.setText(item.titleResId)
                bannerHolder.itemView.setOnClickListener { item.action.invoke() }
            }

            is HomeFeatureItem.Placeholder -> Unit // Nothing to bind
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Casts the root view itself, so no child lookup is needed and the layout root must be a
         * TextView.
         */
        val tvTitle: TextView = view as TextView
    }

    /**
     * Each findViewById id must exist in item_home_quick_capture; a missing id throws when the
     * holder is built, because the properties are non-null.
     */
    class QuickCaptureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val ivStatus: ImageView = view.findViewById(R.id.iv_status)
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
    }

    /**
     * The same ids must exist in item_home_app, and tv_desc and iv_status as well, or construction
     * fails.
     */
    class AppCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvDesc: TextView = view.findViewById(R.id.tv_desc)
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val ivStatus: ImageView = view.findViewById(R.id.iv_status)
    }

    class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class BannerCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivBanner: ImageView = view.findViewById(R.id.iv_banner)
        val tvBannerTitle: TextView = view.findViewById(R.id.tv_banner_title)
    }


    /**
     * View-type values only need to be distinct from one another; the menu ids are compared
     * against AppCard.id in onBindViewHolder to pick the two photo-capture cards.
     */
    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_QUICK_CAPTURE = 1
        private const val VIEW_TYPE_APP_CARD = 2
        private const val VIEW_TYPE_PLACEHOLDER = 3
        private const val VIEW_TYPE_BANNER_CARD = 4
        private const val MENU_ID_AI_VISUAL_QA = 36
        private const val MENU_ID_AI_GLASSES_PHOTO_TRANSLATION = 35
    }
}
