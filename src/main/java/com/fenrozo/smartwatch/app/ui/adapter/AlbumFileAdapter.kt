/*
 * Binds album items into grid cells and keeps each item's selection as the isSelected flag on the
 * AlbumFile objects in the adapter's data list. Each bind picks a thumbnail source and loads it,
 * through AviCoverLoader for .avi videos and through Glide for everything else. It then shows or
 * hides the selection circle according to the adapter-wide select mode. Selection changes come
 * from circle taps, setAll, toggleSelectFile, setSelect(false) and clearSelection. Each of these
 * flips the flags and then asks the RecyclerView to rebind the affected rows, finding rows by path
 * when a position is not at hand.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ItemPhotoBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.media.AviCoverLoader
import com.fenrozo.smartwatch.app.model.home.AlbumFile
import com.fenrozo.smartwatch.app.service.ImageDenoisePipeline
import com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel
import java.io.File
import java.util.Locale

/**
 * 相册网格适配器，支持多选模式。
 */
@SuppressLint("NotifyDataSetChanged")
class AlbumFileAdapter : BaseAdapter<AlbumFile, AlbumFileAdapter.FileViewHolder>() {

    private val logTag = "AlbumFileAdapter"
    /**
     * When true, bind shows the selection circle and taps on it toggle selection; only setSelect
     * writes it.
     */
    private var selectMode = false
    private var photoClickListener: OnPhotoClickListener? = null
    /**
     * Invoked only from a circle tap (toggleSelection), not from setAll, toggleSelectFile,
     * setSelect or clearSelection.
     */
    private var selectionChangedListener: ((AlbumFile, Boolean) -> Unit)? = null

    interface OnPhotoClickListener {
        fun onPhotoClick(photo: AlbumFile?, position: Int)
        fun onPhotoLongClick(photo: AlbumFile?, position: Int)
    }

    fun setOnPhotoClickListener(listener: OnPhotoClickListener?) {
        this.photoClickListener = listener
    }

    fun setOnSelectionChangedListener(listener: ((AlbumFile, Boolean) -> Unit)?) {
        selectionChangedListener = listener
    }

    /**
     * Selection is read from the flags on the items themselves; there is no separate selected set.
     */
    fun getSelectedFiles(): List<AlbumFile> {
        return data.filter { it.isSelected }
    }

    fun getSelectedCount(): Int {
        return data.count { it.isSelected }
    }

    /**
     * Entering select mode keeps existing flags, while leaving it clears all of them. A full
     * rebind is needed because every visible holder must animate its circle in or out.
     */
    fun setSelect(select: Boolean) {
        selectMode = select
        if (!select) {
            data.forEach { it.isSelected = false }
        }
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    /**
     * Clears flags without leaving select mode, so circles stay shown but unchecked.
     */
    fun clearSelection() {
        data.forEach { it.isSelected = false }
        notifyItemRangeChanged(0, itemCount)
    }

    inner class FileViewHolder(private val binding: ItemPhotoBinding) : BaseViewHolder<AlbumFile>(binding.root) {
        /**
         * Position from the last bind, used by toggleSelection to notify its row; it is only
         * checked against the current item count.
         */
        private var boundPosition = -1
        /**
         * Key of the .avi cover this holder last requested; set to null when the holder is rebound
         * to any other item, so a late cover result for the old item fails the match.
         */
        private var pendingVideoKey: String? = null
        private var selectAnimating = false

        override fun bind(item: AlbumFile, position: Int) {
            boundPosition = position
            val file = File(item.path)
            val displayFile = ImageDetailViewModel.getLatestDisplayFile(file)
            val sourceFilePath = item.path
            // A processed display file is used only for photos, only if it exists, and only if it
            // is a different file from the original.
            val useDisplayFile = item.isPhotos && displayFile.exists() && displayFile.absolutePath != file.absolutePath
            val loadPath = if (useDisplayFile) displayFile.absolutePath else sourceFilePath
            val markerFile = ImageDenoisePipeline.getDenoiseMarkerFile(file)
            val markerTime = if (markerFile.exists()) markerFile.lastModified() else 0L
            // The signature changes when the display file or the denoise marker is rewritten, so
            // Glide does not reuse a stale thumbnail; for example dateAdded 100 with marker time
            // 500 gives "100_500".
            val signatureValue = if (useDisplayFile) {
                displayFile.lastModified()
            } else if (markerTime > 0) {
                "${item.dateAdded}_$markerTime"
            } else {
                item.dateAdded
            }

            if (item.isVideo && item.path.endsWith(".avi", ignoreCase = true)) {
                // Path plus dateAdded, so a new file written at the same path produces a different
                // key.
                val itemKey = "${item.path}:${item.dateAdded}"
                pendingVideoKey = itemKey
                AviCoverLoader.load(
                    imageView = binding.ivPhoto,
                    video = File(item.path),
                    token = itemKey
                ) { matchesVideoKey(itemKey, it) }
            } else {
                pendingVideoKey = null
                Glide.with(binding.root.context)
                    .load(loadPath)
                    .signature(ObjectKey(signatureValue))
                    .thumbnail(0.25f)
                    .centerCrop()
                    .override(160, 160)
                    .into(binding.ivPhoto)
            }

            // The optimized badge follows exactly the choice of the processed display file.
            binding.ivAiOptimized.visibility = if (useDisplayFile) View.VISIBLE else View.GONE

            if (item.isVideo) {
                binding.videoPlayIcon.visibility = View.VISIBLE
                // A video with no known duration shows the play icon but hides the duration text.
                if (item.duration > 0) {
                    binding.tvDuration.visibility = View.VISIBLE
                    binding.tvDuration.text = formatDuration(item.duration)
                } else {
                    binding.tvDuration.visibility = View.GONE
                }
            } else {
                binding.videoPlayIcon.visibility = View.INVISIBLE
                binding.tvDuration.visibility = View.INVISIBLE
            }

            binding.ivPhoto.setOnClickListener { view ->
                photoClickListener?.onPhotoClick(item, position)
            }

            // Cancels any circle animation left over from this recycled view's previous bind, so
            // its end action cannot hide the circle after the new state is set.
            binding.ivSelectCircle.animate().cancel()
            // The recycled view's current visibility decides whether to animate, so the fade plays
            // only on an actual show or hide transition.
            val isCircleShown = binding.ivSelectCircle.visibility == View.VISIBLE
            if (selectMode) {
                if (!isCircleShown) {
                    binding.ivSelectCircle.alpha = 0f
                    binding.ivSelectCircle.scaleX = 0.5f
                    binding.ivSelectCircle.scaleY = 0.5f
                    binding.ivSelectCircle.visibility = View.VISIBLE
                    binding.ivSelectCircle.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(250)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                    selectAnimating = true
                } else {
                    binding.ivSelectCircle.visibility = View.VISIBLE
                    binding.ivSelectCircle.alpha = 1f
                    binding.ivSelectCircle.scaleX = 1f
                    binding.ivSelectCircle.scaleY = 1f
                }
            } else {
                if (isCircleShown) {
                    binding.ivSelectCircle.animate()
                        .alpha(0f)
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .setDuration(200)
                        .setInterpolator(AccelerateInterpolator())
                        .withEndAction {
                            binding.ivSelectCircle.visibility = View.INVISIBLE
                        }
                        .start()
                    selectAnimating = false
                } else {
                    binding.ivSelectCircle.visibility = View.INVISIBLE
                    binding.ivSelectCircle.alpha = 0f
                    binding.ivSelectCircle.scaleX = 0.5f
                    binding.ivSelectCircle.scaleY = 0.5f
                }
            }

            binding.ivSelectCircle.setChecked(item.isSelected)

            binding.ivSelectCircle.setOnClickListener { view ->
                if (selectMode) {
                    toggleSelection(item)
                }
            }

            // Returning true consumes the long press so the plain click does not fire as well.
            binding.ivPhoto.setOnLongClickListener { view ->
                photoClickListener?.onPhotoLongClick(item, position)
                true
            }
        }

        /**
         * Flips the flag, updates the circle at once, notifies the listener, then rebinds the row
         * so the rest of the cell matches the new state.
         */
        private fun toggleSelection(item: AlbumFile) {
            item.isSelected = !item.isSelected
            binding.ivSelectCircle.setChecked(item.isSelected)
            selectionChangedListener?.invoke(item, item.isSelected)
            
            val position = boundPosition
            if (position >= 0 && position < itemCount) {
                notifyItemChanged(position)
            } else {
                // Fallback used when the stored position is out of range: find the row by path, or
                // refresh every row if the path is not found.
                val foundIndex = data.indexOfFirst { it.path == item.path }
                if (foundIndex >= 0) {
                    notifyItemChanged(foundIndex)
                } else {
                    @Suppress("NotifyDataSetChanged")
                    notifyItemRangeChanged(0, itemCount)
                }
            }
        }

        private fun matchesVideoKey(itemKey: String, candidate: String): Boolean {
            return pendingVideoKey == itemKey
        }

        /**
         * For example, 125000 ms gives "02:05". Minutes are not capped, so 3725000 ms gives
         * "62:05".
         */
        private fun formatDuration(durationMs: Long): String {
            val totalSeconds = durationMs / 1000
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val binding = ItemPhotoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FileViewHolder(binding)
    }

    /**
     * An empty currentList means all of data. Items in currentList that are not in data still get
     * flagged but get no row notification.
     */
    fun setAll(select: Boolean, currentList: List<AlbumFile> = emptyList()) {
        val list = if (currentList.isEmpty()) {
            data
        } else {
            currentList
        }
        list.forEach { it.isSelected = select }
        val changedIndices = mutableListOf<Int>()
        list.forEach { item ->
            val index = data.indexOfFirst { it.path == item.path }
            if (index != -1) {
                changedIndices.add(index)
            }
        }
        // When the count of matched rows equals itemCount, one range change replaces the per-row
        // notifications.
        if (changedIndices.size == itemCount) {
            @Suppress("NotifyDataSetChanged")
            notifyItemRangeChanged(0, itemCount)
            return
        }
        if (changedIndices.isNotEmpty()) {
            changedIndices.forEach { position ->
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Flips the item in data that has the same path, not the object passed in.
     */
    fun toggleSelectFile(file: AlbumFile?) {
        if (file == null) {
            return
        }
        val position = data.indexOfFirst { it.path == file.path }
        if (position == -1) {
            AppLog.w(logTag, "toggleSelectFile: 文件不在列表中: ${file.path}")
            return
        }
        val target = data[position]
        target.isSelected = !target.isSelected
        notifyItemChanged(position)
    }
}
