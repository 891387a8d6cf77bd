/*
 * Shows a full-screen, swipeable preview of the photos and videos held in AlbumPreviewSession, and
 * denoises the visible image plus the next one in the swipe direction on demand. initView copies
 * the session items, builds the ViewPager2 adapter and an AlbumPreviewDenoiseScheduler. Each time
 * paging settles, onPageChanged records the direction, reschedules denoising and refreshes the
 * status label and edit button. The scheduler reports back through schedulerListener, which tracks
 * running paths, forces Glide reloads and queues failure toasts for pages that are not on screen.
 * The session is cleared on destroy unless the activity is only being recreated for a
 * configuration change.
 */
package com.fenrozo.smartwatch.app.ui.activities.album

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.gyf.immersionbar.ImmersionBar
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityAlbumPhotoPreviewBinding
import com.fenrozo.smartwatch.app.databinding.ItemAlbumPhotoPreviewBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.media.AviCoverLoader
import com.fenrozo.smartwatch.app.service.ImageDenoisePipeline
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.home.HomePhotoStyleActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.VideoPlayerActivity
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.network.utils.NetworkUtils
import com.luck.picture.lib.photoview.PhotoView
import java.io.File

class AlbumPhotoPreviewActivity :
    BaseActivity<ActivityAlbumPhotoPreviewBinding>(R.layout.activity_album_photo_preview) {

    /**
     * Position in this list equals the ViewPager2 page position; it is filled once in initView.
     */
    private val previewItems = mutableListOf<AlbumPreviewSession.Item>()
    private lateinit var previewAdapter: PreviewAdapter
    private lateinit var scheduler: AlbumPreviewDenoiseScheduler
    /**
     * Either 1 or -1; it picks which neighbour is denoised ahead. It starts at 1, so the first
     * prefetch is the following page.
     */
    private var scrollDirection = 1
    /**
     * -1 means no settled page has been seen yet, so the first onPageChanged leaves
     * scrollDirection unchanged.
     */
    private var lastPageIndex = -1
    /**
     * Paths the scheduler currently reports as running; the denoise status label is visible only
     * while the current path is in here.
     */
    private val denoisingPaths = linkedSetOf<String>()
    /**
     * add returns false for a path already present, so each path raises at most one failure toast.
     * It is seeded with the skipped paths so those never toast.
     */
    private val notifiedFailurePaths = linkedSetOf<String>()
    private val skippedPaths = linkedSetOf<String>()
    /**
     * Failures reported while another page was showing; retryFailedCurrent shows them once that
     * page becomes current.
     */
    private val failedPaths = linkedSetOf<String>()
    /**
     * On RESULT_OK the edited path comes from the result extra, falling back to the path on
     * screen. Any other result code does nothing.
     */
    private val editLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val path = result.data?.getStringExtra(HomePhotoStyleActivity.EXTRA_EDITED_IMAGE_PATH) ?: currentPath()
            if (!path.isNullOrBlank()) previewAdapter.reloadPath(path)
        }
    }

    private inner class PreviewAdapter(
        private val onZoomed: (Boolean) -> Unit
    ) : RecyclerView.Adapter<PreviewAdapter.Holder>() {

        /**
         * This per-path counter is part of the Glide signature. Bumping it changes the cache key,
         * so the file is decoded again even when its length and marker are unchanged.
         */
        private val reloadCounts = mutableMapOf<String, Int>()

        inner class Holder(
            private val binding: ItemAlbumPhotoPreviewBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            // This is the path from the last bind and is empty before the first. reloadPath
            // matches attached holders against it.
            var boundPath: String = ""
                private set
            private var isVideo = false

            fun bind(item: AlbumPreviewSession.Item) {
                boundPath = item.path
                isVideo = item.isVideo
                // Holders are recycled, so zoom is reset on every bind. Allowing the parent to
                // intercept at the edge lets a swipe at the image edge still turn the page.
                binding.photoView.setAllowParentInterceptOnEdge(true)
                binding.photoView.setScale(1f, false)
                // A scale above 1.01 counts as zoomed, which leaves room for float error around 1.
                // The callback turns off paging while zoomed.
                binding.photoView.setOnScaleChangeListener { _, _, _ ->
                    onZoomed(binding.photoView.scale > 1.01f)
                }
                if (item.isVideo) {
                    binding.btnPlay.visibility = View.VISIBLE
                    binding.btnPlay.contentDescription = File(item.path).name
                    // The button and the photo share one listener, so tapping anywhere on a video
                    // page opens the player.
                    val playListener = View.OnClickListener {
                        VideoPlayerActivity.start(
                            this@AlbumPhotoPreviewActivity,
                            item.path,
                            File(item.path).name
                        )
                    }
                    binding.btnPlay.setOnClickListener(playListener)
                    binding.photoView.setOnClickListener(playListener)
                    loadCover(item.path)
                } else {
                    binding.btnPlay.visibility = View.GONE
                    // These clear listeners that a recycled holder may still carry from a video
                    // page.
                    binding.btnPlay.setOnClickListener(null)
                    binding.photoView.setOnClickListener(null)
                    loadImage(binding.photoView, item.path)
                }
            }

            fun reload() {
                // Video covers are never reloaded, and a holder that was never bound has nothing
                // to load.
                if (isVideo || boundPath.isBlank()) return
                // The current drawable is passed as the placeholder so the image does not go blank
                // while the new version decodes.
                loadImage(binding.photoView, boundPath, binding.photoView.drawable)
            }

            private fun loadImage(photoView: PhotoView, path: String, placeholder: Drawable? = null) {
                val file = File(path)
                val marker = ImageDenoisePipeline.getDenoiseMarkerFile(file)
                val markerModified = if (marker.exists()) marker.lastModified() else 0L
                val reloadVersion = reloadCounts[path] ?: 0
                // Example: a 2048000-byte file with no marker and no reloads gives "2048000:0:0".
                // Once denoising writes the marker, its timestamp changes the key, so the cached
                // result is bypassed.
                val signature = "${file.length()}:$markerModified:$reloadVersion"
                val request = Glide.with(photoView)
                    .load(file)
                    .signature(ObjectKey(signature))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .let { builder ->
                        if (placeholder != null) builder.placeholder(placeholder) else builder
                    }
                request.into(photoView)
            }

            private fun loadCover(path: String) {
                val file = File(path)
                // .avi covers go through AviCoverLoader, while other videos are handed to Glide
                // directly.
                if (path.endsWith(".avi", ignoreCase = true)) {
                    AviCoverLoader.loadPreview(binding.photoView, file)
                } else {
                    Glide.with(binding.photoView)
                        .load(file)
                        .dontAnimate()
                        .into(binding.photoView)
                }
            }
        }

        override fun getItemCount(): Int = previewItems.size

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): Holder {
            val binding = ItemAlbumPhotoPreviewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return Holder(binding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(previewItems[position])
        }

        fun reloadPath(path: String) {
            // The counter is bumped before the walk. Holders that are not attached now pick up the
            // new key on their next bind.
            reloadCounts[path] = (reloadCounts[path] ?: 0) + 1
            // ViewPager2's first child is its internal RecyclerView. Only attached holders showing
            // the path are reloaded.
            val recyclerView = mBinding.viewPager.getChildAt(0) as? RecyclerView ?: return
            for (index in 0 until recyclerView.childCount) {
                val view = recyclerView.getChildAt(index) ?: continue
                val holder = recyclerView.getChildViewHolder(view) as? Holder ?: continue
                if (holder.boundPath == path) holder.reload()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val sessionItems = AlbumPreviewSession.items
        // On an empty session the activity finishes before the lateinit fields are set.
        // initListener and onDestroy guard against that.
        if (sessionItems.isEmpty()) {
            AppLog.w(TAG, "preview session is empty, finish")
            finish()
            return
        }

        previewItems.addAll(sessionItems)
        skippedPaths += AlbumPreviewSession.skippedPaths
        // Skipped paths are marked as already notified so they never produce a failure toast.
        notifiedFailurePaths += skippedPaths
        previewAdapter = PreviewAdapter { zoomed ->
            mBinding.viewPager.isUserInputEnabled = !zoomed
        }
        scheduler = AlbumPreviewDenoiseScheduler(lifecycleScope, schedulerListener)
        scheduler.markFinishedExternally(AlbumPreviewSession.skippedPaths)
        // A saved index takes priority over the session's start index. It is clamped to the list,
        // so 7 with 5 items becomes 4.
        val startIndex = savedInstanceState?.getInt(KEY_CURRENT_INDEX)
            ?: AlbumPreviewSession.startIndex
        mBinding.viewPager.apply {
            adapter = previewAdapter
            // One page is kept on each side so the neighbour is already bound when reloadPath
            // runs.
            offscreenPageLimit = 1
            setCurrentItem(startIndex.coerceIn(0, previewItems.lastIndex), false)
        }
        mBinding.ivBack.setOnClickListener { finish() }
        mBinding.ivEdit.setOnClickListener {
            val path = currentPath() ?: return@setOnClickListener
            val item = previewItems.getOrNull(mBinding.viewPager.currentItem)
            // Editing is offered only for photos, matching updateEditButton.
            if (item == null || item.isVideo) return@setOnClickListener
            editLauncher.launch(HomePhotoStyleActivity.createEditIntent(this, path))
        }
        updateEditButton()
    }

    override fun initListener() {
        super.initListener()
        if (previewItems.isEmpty()) return

        // The callback acts only when scrolling becomes idle, so pages passed through during a
        // fling trigger no denoising. It also re-enables input that zooming may have turned off.
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    mBinding.viewPager.isUserInputEnabled = true
                    onPageChanged(mBinding.viewPager.currentItem)
                }
            }
        })

        // The first page is set without a scroll, so no idle transition fires for it. This posted
        // call handles that page, unless a scroll is already under way.
        mBinding.viewPager.post {
            if (isActiveForUi() && mBinding.viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                onPageChanged(mBinding.viewPager.currentItem)
            }
        }
    }

    override val skinEnabled: Boolean = false

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.pure_black)
            .statusBarDarkFont(false)
            .navigationBarColor(R.color.pure_black)
            .navigationBarDarkIcon(false)
            .fitsSystemWindows(true)
            .init()
    }

    private fun onPageChanged(position: Int) {
        val previous = lastPageIndex
        // Example: moving from page 3 to page 2 sets the direction to -1, so page 1 is prefetched
        // next.
        if (previous >= 0 && position != previous) {
            scrollDirection = if (position > previous) 1 else -1
        }
        lastPageIndex = position
        // 当前页若在停留于其他页期间降噪失败，这里重新弹出提示。
        retryFailedCurrent()
        scheduleDenoise()
        updateDenoiseStatus()
        updateEditButton()
    }

    private fun updateDenoiseStatus() {
        val currentPath = currentPath()
        val denoising = currentPath != null && denoisingPaths.contains(currentPath)
        mBinding.tvDenoiseStatus.visibility = if (denoising) View.VISIBLE else View.GONE
    }

    private fun updateEditButton() {
        val item = previewItems.getOrNull(mBinding.viewPager.currentItem)
        mBinding.ivEdit.visibility = if (item != null && !item.isVideo) View.VISIBLE else View.GONE
    }

    private fun currentPath(): String? {
        return previewItems.getOrNull(mBinding.viewPager.currentItem)?.path
    }

    private fun isDenoiseBlocked(): Boolean {
        return ImportStateCoordinator.isWifiImportRunning() ||
            !NetworkUtils.isInternetValidated(this)
    }

    private fun scheduleDenoise() {
        // This can run from scheduler callbacks after the activity starts finishing, so it bails
        // out then.
        if (!isActiveForUi() || previewItems.isEmpty()) return

        val currentIndex = mBinding.viewPager.currentItem
        val currentItem = previewItems.getOrNull(currentIndex)
        // At either end of the list this index is out of range, and getOrNull yields null.
        val nextItem = previewItems.getOrNull(currentIndex + scrollDirection)
        // While blocked, the scheduler is handed an empty list. The network toast appears at most
        // once per session, and only when the current page actually needs denoising.
        if (isDenoiseBlocked()) {
            if (currentItem != null && needsDenoise(currentItem) &&
                !AlbumPreviewSession.networkToastShown
            ) {
                AlbumPreviewSession.markNetworkToastShown()
                ToastUtils.showShort(getString(R.string.image_denoise_failed_showing_effect))
            }
            scheduler.update(emptyList())
            return
        }

        val paths = mutableListOf<String>()
        if (currentItem != null && needsDenoise(currentItem)) paths += currentItem.path
        // The path comparison keeps the same path from being queued twice.
        if (nextItem != null && needsDenoise(nextItem) && nextItem.path != currentItem?.path) {
            paths += nextItem.path
        }
        scheduler.update(paths)
    }

    private fun needsDenoise(item: AlbumPreviewSession.Item): Boolean {
        // Cheap checks come first. The final answer is the noise-reduction preference stored for
        // the current device MAC.
        if (item.isVideo || item.path.isBlank() || skippedPaths.contains(item.path)) return false
        if (!ImageDenoisePipeline.isImageFile(item.path)) return false
        if (ImageDenoisePipeline.isDenoised(item.path)) return false
        if (DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.SKIP_IMAGE_POST_PROCESSING)) {
            return false
        }
        return PreferenceHelper.getDevicePhotoNoiseReduction(MySPUtils.getDeviceMac())
    }

    private fun retryFailedCurrent() {
        val path = currentPath() ?: return
        // The path is removed before notifying, so returning to the page does not retry it again.
        if (failedPaths.contains(path)) {
            failedPaths.remove(path)
            notifyDenoiseFailed(path)
        }
    }

    private fun notifyDenoiseFailed(path: String) {
        if (!notifiedFailurePaths.add(path)) return
        ToastUtils.showShort(getString(R.string.image_denoise_failed_showing_effect))
    }

    private fun isActiveForUi(): Boolean = !isFinishing && !isDestroyed

    private val schedulerListener = object : AlbumPreviewDenoiseScheduler.Listener {
        override fun onPathRunning(path: String, running: Boolean) {
            // Callbacks can arrive after finish, so view updates are skipped then.
            if (!isActiveForUi()) return
            if (running) denoisingPaths += path else denoisingPaths -= path
            updateDenoiseStatus()
        }

        override fun onPathFinished(path: String, success: Boolean) {
            if (!isActiveForUi()) return
            // The path is reloaded on success and on failure, so the page shows whatever file and
            // marker now exist.
            previewAdapter.reloadPath(path)
            if (!success) {
                // A failure on the current page toasts at once; otherwise it waits in failedPaths
                // until that page is shown.
                if (path == currentPath()) notifyDenoiseFailed(path) else failedPaths += path
            }
            // During a scroll, rescheduling is left to the idle callback, which uses the final
            // page.
            if (mBinding.viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) scheduleDenoise()
        }
    }

    override fun finish() {
        super.finish()
        // This replaces the default exit transition with no enter animation and the picture exit
        // animation.
        overridePendingTransition(0, R.anim.picture_anim_exit)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when the activity finished early with no items.
        if (previewItems.isNotEmpty()) {
            outState.putInt(KEY_CURRENT_INDEX, mBinding.viewPager.currentItem)
        }
    }

    override fun onDestroy() {
        // The scheduler is uninitialized if initView returned early on an empty session.
        if (::scheduler.isInitialized) scheduler.cancelAll()
        // The session survives recreation for a configuration change, so the new instance can read
        // the same items.
        if (!isChangingConfigurations) AlbumPreviewSession.clear()
        super.onDestroy()
    }

    companion object {
        private val KEY_CURRENT_INDEX = "album_preview_index"
    }
}
