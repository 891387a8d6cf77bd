/*
 * Shows one local image and lets the user enhance it in one of three ways (one-click, a depth pass
 * with an editable prompt, or a style picked from a grid), then compare, save, delete or view it
 * full screen. initView reads the intent extras, wires the click handlers, subscribes to the
 * ImageDetailViewModel LiveData and only then asks the ViewModel to load the image and the style
 * list. From there the observers drive every visible change: the enhance state moves an animated
 * progress bar and the compare toggle, and preview and metadata changes reload the image and its
 * info. The field `progress` carries the bar's last animated value between state updates. The
 * style picker is a bottom panel over a mask, and back presses close it first.
 */
package com.fenrozo.smartwatch.app.ui.activities.album

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.gyf.immersionbar.ImmersionBar
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityImageDetailBinding
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.adapter.ImageDetailStyleAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel
import com.fenrozo.smartwatch.app.utils.GlideEngine
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import java.util.Locale

/**
 * Skinning is turned off for this screen, and fixed black system bars are used instead of themed
 * ones.
 */
class ImageDetailActivity :
    BaseMvvmActivity<ActivityImageDetailBinding, ImageDetailViewModel>(
        R.layout.activity_image_detail
    ) {

    /**
     * Kept so that opening the depth dialog again dismisses the old one, and so onDestroy can
     * dismiss it.
     */
    private var depthDialog: Dialog? = null
    /**
     * Created only on the first showStylePanel call. Until then the styleList observer's setData
     * and selectByKey calls do nothing.
     */
    private var styleAdapter: ImageDetailStyleAdapter? = null
    /**
     * Last value the progress animator wrote, in the range 0 to 100. Each new animation starts
     * from it, and every path that ends an enhancement resets it to 0.
     */
    private var progress = 0
    private var progressAnimator: ValueAnimator? = null
    /**
     * Also sent back as EXTRA_DELETED_PATH when the image is deleted.
     */
    private var imagePath = ""
    private var dateAdded = 0L
    companion object {
        /**
         * Intent keys for the extras this screen reads, plus the result key it returns.
         */
        const val EXTRA_DATE_ADDED = "extra_date_added"
        const val EXTRA_IMAGE_PATH = "extra_image_path"
        const val EXTRA_DELETED_PATH = "extra_deleted_path"
    }

    override val skinEnabled: Boolean = false

    /**
     * Black status and navigation bars with light icons; fitsSystemWindows keeps the content below
     * the bars.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.pure_black)
            .statusBarDarkFont(false)
            .navigationBarColor(R.color.pure_black)
            .navigationBarDarkIcon(false)
            .fitsSystemWindows(true)
            .init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // orEmpty turns a missing extra into an empty string, so the blank check below catches
        // both cases.
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH).orEmpty()
        dateAdded = intent.getLongExtra(EXTRA_DATE_ADDED, 0L)
        // On a blank path the screen shows a toast and finishes. It returns before any listener or
        // observer is set up, so the ViewModel is never initialised.
        if (imagePath.isBlank()) {
            ToastUtils.showShort(getString(R.string.local_photo_image_lost))
            finish()
            return
        }
        bindClickListeners()
        observeViewModel()
        mViewModel.initImageData(imagePath, dateAdded)
        // Requests styles ahead of time so the panel usually has data when it opens.
        // showStylePanel calls fetchStyleList again, without the argument, if the list is still
        // empty.
        mViewModel.fetchStyleList(true)
    }

    override fun onBackPressed() {
        // A back press while the style panel shows only starts the panel's close animation.
        if (mBinding.llStylePickerPanel.isVisible) {
            hideStylePanel()
            return
        }
        super.onBackPressed()
    }

    // ─────────────────────────────────────────────
    // ViewModel 观察
    // ─────────────────────────────────────────────

    private fun observeViewModel() {
        // 优化模式高亮刷新
        mViewModel.selectedMode.observe(this) { mode ->
            updateOptimizeModeUi(mode)
        }

        // 优化状态驱动进度条显示/隐藏
        mViewModel.enhanceState.observe(this) { state ->
            when (state) {
                is ImageDetailViewModel.EnhanceState.Processing -> {
                    // Each Processing update animates the bar from the current `progress` to the
                    // new percentage. For example, going from 30 to 70 takes 450 ms.
                    mBinding.llProgressContainer.visibility = View.VISIBLE
                    animateProgressTo(state.progressPercent)
                }
                is ImageDetailViewModel.EnhanceState.Succeeded -> {
                    // The bar is hidden and reset only in the completion callback, so the user
                    // sees it reach 100% first. The mode UI is refreshed because the one-click
                    // label depends on isOptimized.
                    animateProgressTo(100) {
                        mBinding.llProgressContainer.visibility = View.GONE
                        cancelProgressAnimation()
                        progress = 0
                    }
                    mViewModel.selectedMode.value?.let { updateOptimizeModeUi(it) }
                }
                is ImageDetailViewModel.EnhanceState.Error -> {
                    // Error and Idle stop the bar at once, with no animation, and reset `progress`
                    // so the next run starts from 0.
                    cancelProgressAnimation()
                    progress = 0
                    mBinding.llProgressContainer.visibility = View.GONE
                    ToastUtils.showShort(state.errorMsg)
                }
                is ImageDetailViewModel.EnhanceState.Idle -> {
                    cancelProgressAnimation()
                    progress = 0
                    mBinding.llProgressContainer.visibility = View.GONE
                }
            }
            // Runs on every state because the compare toggle is hidden while Processing and must
            // reappear afterwards.
            updateCompareToggle()
        }

        // 显示文件变化时刷新卡片高亮
        mViewModel.displayFile.observe(this) {
            // The card highlight and the one-click label can depend on which file is displayed, so
            // they are redrawn with the current mode.
            mViewModel.selectedMode.value?.let { updateOptimizeModeUi(it) }
        }

        // 预览文件变化时重新加载大图
        mViewModel.previewFile.observe(this) { loadPreviewImage() }

        // 对比开关状态变化
        mViewModel.showingOriginal.observe(this) {
            // showingOriginal changes both the toggle icons and whether the original or the
            // enhanced size and resolution are shown.
            updateCompareToggle()
            updateImageInfo()
        }
        mViewModel.compareAvailable.observe(this) { updateCompareToggle() }

        // 图片元数据
        mViewModel.metadata.observe(this) { updateImageInfo() }

        // 保存结果
        mViewModel.saveResult.observe(this) { (_, message) ->
            ToastUtils.showShort(message)
        }

        // 删除结果
        mViewModel.deleteResult.observe(this) { deleted ->
            if (deleted) {
                // The deleted path is added to the launching intent and returned with RESULT_OK so
                // the caller can drop the image. A false result is ignored.
                ToastUtils.showShort(getString(R.string.image_delete_success))
                setResult(RESULT_OK, intent.putExtra(EXTRA_DELETED_PATH, imagePath))
                finish()
            }
        }

        // 风格列表
        mViewModel.styleList.observe(this) { styles ->
            if (!styles.isNullOrEmpty()) {
                // An empty or null list leaves the loading and list views as they are.
                mBinding.flStyleLoading.visibility = View.GONE
                mBinding.rvStylePanelList.visibility = View.VISIBLE
                styleAdapter?.setData(styles)
                mViewModel.currentStyleKey?.let { styleAdapter?.selectByKey(it) }
            }
        }
        // While fetching, the list is swapped for the loading view, and the list is shown again
        // when fetching ends.
        mViewModel.isFetchingStyles.observe(this) { fetching ->
            mBinding.flStyleLoading.visibility = if (fetching) View.VISIBLE else View.GONE
            mBinding.rvStylePanelList.visibility = if (fetching) View.GONE else View.VISIBLE
        }
    }

    // ─────────────────────────────────────────────
    // 点击事件
    // ─────────────────────────────────────────────

    private fun bindClickListeners() {
        mBinding.ivBack.setOnClickListener { finish() }
        mBinding.ivDownload.setOnClickListener { mViewModel.saveCurrentImageToAlbum() }
        mBinding.ivDelete.setOnClickListener { showDeleteConfirmDialog() }
        mBinding.ivFullscreen.setOnClickListener { openFullscreenPreview() }

        mBinding.cardOneClickOptimize.setOnClickListener {
            // Taps are ignored while an enhancement is running.
            if (mViewModel.enhanceState.value is ImageDetailViewModel.EnhanceState.Processing) return@setOnClickListener
            // If already optimized, no new run starts. When the displayed file is the enhanced one
            // and the mode is already ONE_CLICK, only a toast appears. Otherwise the mode is
            // switched back to ONE_CLICK.
            if (mViewModel.isOptimized) {
                val currentPath = mViewModel.displayFile.value?.absolutePath
                val optimizedPath = mViewModel.enhancedFile.value?.absolutePath
                if (currentPath == optimizedPath
                    && mViewModel.selectedMode.value == ImageDetailViewModel.OptimizeMode.ONE_CLICK
                ) {
                    ToastUtils.showShort(getString(R.string.image_one_click_already_optimized))
                    return@setOnClickListener
                }
                mViewModel.selectMode(ImageDetailViewModel.OptimizeMode.ONE_CLICK)
                return@setOnClickListener
            }
            // For an image not yet optimized, the mode is selected at once, but startEnhance runs
            // only if the user confirms the dialog.
            mViewModel.selectMode(ImageDetailViewModel.OptimizeMode.ONE_CLICK)
            showOneClickConfirmDialog()
        }

        mBinding.cardDepthOptimize.setOnClickListener {
            if (mViewModel.enhanceState.value is ImageDetailViewModel.EnhanceState.Processing) return@setOnClickListener
            mViewModel.selectMode(ImageDetailViewModel.OptimizeMode.DEPTH)
            showDepthOptimizeDialog()
        }

        // Unlike the other two cards, this one has no Processing guard. It only selects the mode
        // and opens the panel, and the run starts from the Generate button.
        mBinding.cardStylePainting.setOnClickListener {
            mViewModel.selectMode(ImageDetailViewModel.OptimizeMode.STYLE)
            showStylePanel()
        }

        mBinding.ivCloseStylePanel.setOnClickListener { hideStylePanel() }
        mBinding.viewStyleOverlayMask.setOnClickListener { hideStylePanel() }

        mBinding.btnStylePanelGenerate.setOnClickListener {
            // The selection is read here because the adapter's click callback does nothing.
            val selectedStyle = styleAdapter?.getSelectedItem()
            if (selectedStyle == null) {
                ToastUtils.showShort(getString(R.string.image_dialog_style_select_hint))
                return@setOnClickListener
            }
            hideStylePanel()
            // 英文名为空白时退回中文名，缺失时使用 "custom"
            val styleKey = selectedStyle.name?.en?.let { en ->
                if (en.isBlank()) selectedStyle.name?.zh else en
            } ?: "custom"
            mViewModel.startEnhance(selectedStyle.prompt, styleKey)
        }

        // The two compare buttons are clickable only in the state that lets them switch the view,
        // as set in updateCompareToggle.
        mBinding.btnCancelOptimize.setOnClickListener { mViewModel.cancelEnhance() }
        mBinding.ivCompareOriginal.setOnClickListener { mViewModel.showOriginalPreview() }
        mBinding.ivCompareOptimized.setOnClickListener { mViewModel.showOptimizedPreview() }
    }

    // ─────────────────────────────────────────────
    // Dialog 弹窗
    // ─────────────────────────────────────────────

    private fun showDeleteConfirmDialog() {
        DialogHelper.showConfirmCancelDialog(
            this,
            getString(R.string.image_delete_confirm_title),
            getString(R.string.image_delete_confirm_msg),
            getString(R.string.confirm_txt),
            getString(R.string.cancel_txt),
            object : DialogHelper.OnDialogActionListener {
                override fun onCancel() {}
                // Deletion starts only on confirm. The outcome arrives through the deleteResult
                // observer.
                override fun onConfirm() { mViewModel.deleteImage() }
            }
        )
    }

    private fun showDepthOptimizeDialog() {
        // Dismisses any earlier dialog so only one depth dialog is ever tracked in depthDialog.
        depthDialog?.dismiss()
        val dialog = Dialog(this).also { newDialog ->
            newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            newDialog.setContentView(R.layout.dialog_image_detail_depth_optimize)
            // A transparent window background lets the layout draw its own shape. The dialog is
            // full width and centred.
            newDialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
            }
        }

        val et = dialog.findViewById<EditText>(R.id.et_depth_prompt)
        val ivClear = dialog.findViewById<ImageView>(R.id.iv_clear_prompt)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close_dialog)
        val btn = dialog.findViewById<TextView>(R.id.btn_depth_optimize)
        // Prefilled with dynamicDepthPrompt, with the cursor placed at the end of the text.
        et.setText(mViewModel.dynamicDepthPrompt)
        et.setSelection(et.text.length)
        ivClear.setOnClickListener { et.setText("") }
        ivClose.setOnClickListener { dialog.dismiss() }
        btn.setOnClickListener {
            // The trimmed text is passed even when it is empty; the dialog closes before the run
            // starts.
            val customPrompt = et.text.toString().trim()
            dialog.dismiss()
            mViewModel.startEnhance(customPrompt)
        }
        depthDialog = dialog
        dialog.show()
    }

    private fun showOneClickConfirmDialog() {
        DialogHelper.showConfirmCancelDialog(
            this,
            getString(R.string.image_one_click_confirm_title),
            getString(R.string.image_one_click_confirm_msg),
            getString(R.string.image_one_click_confirm_btn),
            getString(R.string.cancel_txt),
            object : DialogHelper.OnDialogActionListener {
                override fun onCancel() {}
                // One-click runs call startEnhance with no prompt or style key.
                override fun onConfirm() { mViewModel.startEnhance() }
            }
        )
    }

    private fun showStylePanel() {
        // The adapter is built once, with its language set from the device locale; any "zh"
        // variant counts as Chinese. It uses a 4-column grid.
        if (styleAdapter == null) {
            val localeLanguage = Locale.getDefault().language
            val isZh = localeLanguage.startsWith("zh")
            styleAdapter = ImageDetailStyleAdapter(isZh) { _ -> }
            mBinding.rvStylePanelList.layoutManager = GridLayoutManager(this, 4)
            mBinding.rvStylePanelList.adapter = styleAdapter
        }

        val currentStyles = mViewModel.styleList.value
        // A cached list is reapplied along with the last used style key, so the previous choice
        // stays selected. If there is no list yet, a fetch is started and the isFetchingStyles
        // observer shows the loading view.
        if (currentStyles != null && currentStyles.isNotEmpty()) {
            mBinding.flStyleLoading.visibility = View.GONE
            mBinding.rvStylePanelList.visibility = View.VISIBLE
            styleAdapter?.setData(currentStyles)
            mViewModel.currentStyleKey?.let { styleAdapter?.selectByKey(it) }
        } else {
            mViewModel.fetchStyleList()
        }

        // The mask is shown with the panel so that tapping outside closes it.
        mBinding.viewStyleOverlayMask.visibility = View.VISIBLE
        mBinding.llStylePickerPanel.visibility = View.VISIBLE
        mBinding.llStylePickerPanel.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.bottom_dialog_in)
        )
    }

    private fun hideStylePanel() {
        // The panel and the mask are set to GONE only when the out animation ends, so isVisible
        // stays true while it plays.
        if (mBinding.llStylePickerPanel.isVisible) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.bottom_dialog_out)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {}
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {
                    mBinding.llStylePickerPanel.visibility = View.GONE
                    mBinding.viewStyleOverlayMask.visibility = View.GONE
                }
            })
            mBinding.llStylePickerPanel.startAnimation(anim)
        } else {
            mBinding.viewStyleOverlayMask.visibility = View.GONE
        }
    }

    // ─────────────────────────────────────────────
    // UI 更新
    // ─────────────────────────────────────────────

    private fun updateOptimizeModeUi(mode: ImageDetailViewModel.OptimizeMode) {
        // The selected mode's card gets the skin image background with a black label and icon. The
        // other cards get the normal background with white text.
        val optimizedIcon = SkinManager.img(R.mipmap.album_optimize_bg)
        val normalBg = R.drawable.bg_image_detail_action_card_normal
        val isOptimized = mViewModel.isOptimized

        // The label follows isOptimized whatever mode is selected.
        mBinding.tvActionOneClick.text = if (isOptimized) {
            getString(R.string.image_opt_one_click_done)
        } else {
            getString(R.string.image_opt_one_click)
        }

        if (mode == ImageDetailViewModel.OptimizeMode.ONE_CLICK) {
            mBinding.cardOneClickOptimize.setBackgroundResource(optimizedIcon)
            mBinding.tvActionOneClick.setTextColor(Color.BLACK)
            mBinding.ivActionOneClick.setColorFilter(Color.BLACK)
        } else {
            mBinding.cardOneClickOptimize.setBackgroundResource(normalBg)
            mBinding.tvActionOneClick.setTextColor(Color.WHITE)
            mBinding.ivActionOneClick.setColorFilter(Color.WHITE)
        }

        if (mode == ImageDetailViewModel.OptimizeMode.DEPTH) {
            mBinding.cardDepthOptimize.setBackgroundResource(optimizedIcon)
            mBinding.tvActionDepth.setTextColor(Color.BLACK)
            mBinding.ivActionDepth.setColorFilter(Color.BLACK)
        } else {
            mBinding.cardDepthOptimize.setBackgroundResource(normalBg)
            mBinding.tvActionDepth.setTextColor(Color.WHITE)
            mBinding.ivActionDepth.clearColorFilter()
        }

        if (mode == ImageDetailViewModel.OptimizeMode.STYLE) {
            mBinding.cardStylePainting.setBackgroundResource(optimizedIcon)
            mBinding.tvActionStyle.setTextColor(Color.BLACK)
            mBinding.ivActionStyle.setColorFilter(Color.BLACK)
        } else {
            mBinding.cardStylePainting.setBackgroundResource(normalBg)
            mBinding.tvActionStyle.setTextColor(Color.WHITE)
            mBinding.ivActionStyle.clearColorFilter()
        }
    }

    private fun updateCompareToggle() {
        // The toggle shows only when compareAvailable is true and no enhancement is running.
        val available = mViewModel.compareAvailable.value == true
        val inProgress = mViewModel.enhanceState.value is ImageDetailViewModel.EnhanceState.Processing
        if (!available || inProgress) {
            mBinding.llCompareToggle.visibility = View.GONE
            return
        }
        mBinding.llCompareToggle.visibility = View.VISIBLE
        // The button for the view already on screen gets the "active" icon and is not clickable.
        // For example, while the original is shown, only the optimized button responds.
        val original = mViewModel.showingOriginal.value == true
        mBinding.ivCompareOriginal.setImageResource(
            SkinManager.img(if (original) R.mipmap.album_originalimage02 else R.mipmap.album_originalimage01)
        )
        mBinding.ivCompareOriginal.isClickable = !original
        mBinding.ivCompareOptimized.setImageResource(
            SkinManager.img(if (original) R.mipmap.album_originalimage03 else R.mipmap.album_originalimage04)
        )
        mBinding.ivCompareOptimized.isClickable = original
    }

    private fun updateImageInfo() {
        // Does nothing until metadata has loaded. Date and time are shared, while size and
        // resolution follow the compare state.
        val metadata = mViewModel.metadata.value ?: return
        mBinding.tvInfoDate.text = metadata.dateStr
        mBinding.tvInfoTime.text = metadata.timeStr
        val original = mViewModel.showingOriginal.value == true
        mBinding.tvInfoSize.text = if (original) metadata.originalFileSizeStr else metadata.enhancedFileSizeStr
        mBinding.tvInfoResolution.text = if (original) metadata.originalResolutionStr else metadata.enhancedResolutionStr
    }

    private fun loadPreviewImage() {
        // Returns quietly if the ViewModel resolves no file or the file no longer exists on disk.
        val file = mViewModel.resolvePreviewFile()?.takeIf { it.exists() } ?: return
        // The current drawable is reused as the placeholder, and animation is off, so the old
        // image stays on screen while the new one loads.
        val placeholder = mBinding.ivPreview.drawable
        val request = Glide.with(this)
            .load(file)
            .signature(ObjectKey(file.lastModified()))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate()
        val withPlaceholder = if (placeholder != null) {
            request.placeholder(placeholder)
        } else {
            request
        }
        withPlaceholder.into(mBinding.ivPreview)
    }

    private fun openFullscreenPreview() {
        val file = mViewModel.resolvePreviewFile()?.takeIf { it.exists() } ?: return
        val media = LocalMedia.parseHttpLocalMedia(file.absolutePath, "image/*")
        // Sets the picture library's global image engine before opening the single-item preview at
        // index 0.
        PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()
        PictureSelector.create(this)
            .externalPicturePreview(0, arrayListOf(media), 0)
    }

    // ─────────────────────────────────────────────
    // 进度条动画
    // ─────────────────────────────────────────────

    private fun animateProgressTo(targetPercent: Int, onEnd: (() -> Unit)? = null) {
        // The target is clamped to the range 0 to 100; for example, 120 becomes 100.
        val clampedTarget = targetPercent.coerceIn(0, 100)
        val startProgress = progress
        val diff = startProgress - clampedTarget
        // With no change to animate, the bar and text are set directly and onEnd runs at once, so
        // Succeeded still hides the bar when progress is already 100.
        if (diff == 0) {
            mBinding.pbOptimizeProgress.progress = clampedTarget
            mBinding.tvProgressPercent.text = "$clampedTarget%"
            onEnd?.invoke()
            return
        }
        // Any running animation is cancelled first, so each new update animates from the last
        // value reached.
        progressAnimator?.cancel()
        // The final step to 100 runs faster, in 250 ms; other steps take 450 ms.
        val duration = if (clampedTarget == 100) 250L else 450L
        progressAnimator = ValueAnimator.ofInt(startProgress, clampedTarget).apply {
            this.duration = duration
            addUpdateListener {
                val value = it.animatedValue as Int
                progress = value
                mBinding.pbOptimizeProgress.progress = value
                mBinding.tvProgressPercent.text = "$value%"
            }
            // ValueAnimator.cancel also dispatches onAnimationEnd, so onEnd runs whether the
            // animation finishes or a later update cancels it.
            if (onEnd != null) {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) { onEnd() }
                })
            }
            start()
        }
    }

    /**
     * Clearing the reference keeps a later animateProgressTo from cancelling an animator that has
     * already finished.
     */
    private fun cancelProgressAnimation() {
        progressAnimator?.cancel()
        progressAnimator = null
    }

    override fun onDestroy() {
        // Stops the animator and closes the depth dialog before the views go away.
        cancelProgressAnimation()
        depthDialog?.dismiss()
        super.onDestroy()
    }
}
