/*
 * Shows grouped media from an injected AlbumViewModel in a vertical list of groups, and subclasses
 * choose what each tab shows through filterGroups. New groups arrive from the ViewModel's LiveData
 * through groupsObserver into applyGroups, which filters them, hands them to groupAdapter and then
 * schedules a load-more check. More files are added to each group in two ways: a throttled and
 * debounced scroll listener, and a post-layout check that repeats while the adapter reports new
 * content. A thumbnail click either toggles selection in edit mode or builds a preview list and
 * starts the preview activity; a photo may first pass through an optional denoise step. The
 * ViewModel can be set before or after initData, because both paths call observeData.
 */
package com.fenrozo.smartwatch.app.ui.fragments.album

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseFragment
import com.fenrozo.smartwatch.app.databinding.FragmentAlbumContentBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.model.home.AlbumFile
import com.fenrozo.smartwatch.app.model.home.AlbumGroup
import com.fenrozo.smartwatch.app.model.home.DevicePostProcessingConfig
import com.fenrozo.smartwatch.app.service.ImageDenoisePipeline
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.album.AlbumPhotoPreviewActivity
import com.fenrozo.smartwatch.app.ui.activities.album.AlbumPreviewSession
import com.fenrozo.smartwatch.app.ui.adapter.AlbumFileAdapter
import com.fenrozo.smartwatch.app.ui.adapter.AlbumGroupAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.AlbumViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.network.utils.NetworkUtils
import kotlinx.coroutines.launch

/**
 * 媒体库基类Fragment
 * 负责通用的媒体库显示逻辑、Adapter、ViewModel数据观察等
 */
abstract class BaseAlbumFragment : BaseFragment<FragmentAlbumContentBinding>(R.layout.fragment_album_content) {

    companion object {}

    /**
     * Fragment类型枚举
     */
    enum class FragmentType {
        ALL,      // 全部
        PHOTOS,   // 照片
        VIDEO,    // 视频
        FAVORITE  // 收藏
    }

    // 底部菜单显示事件回调，用于通知Activity更新
    interface OnBottomMenuShowListener {
        fun onShowBottomMenu(show: Boolean)
    }

    // 获取Fragment类型，由子类决定
    abstract val fragmentType: FragmentType

    /**
     * 过滤相册分组列表的核心逻辑
     * 子类根据自身类型过滤组内文件（照片/视频/全部）
     *
     * @param groups 原始分组列表（来自ViewModel）
     * @return 过滤后的分组列表（含过滤后的文件列表）
     */
    abstract fun filterGroups(groups: List<AlbumGroup>?): List<AlbumGroup>

    // 视图模型，由外部注入，用于访问和管理媒体数据
    private var viewModel: AlbumViewModel? = null
    // SharedPreferences实例，用于存储相册收藏状态
    protected lateinit var sp: SharedPreferences

    // 相册分组适配器，负责多组显示 ALL/PHOTOS/VIDEO/FAVORITE所有相册内容
    protected val groupAdapter = AlbumGroupAdapter()

    // 底部菜单显示事件回调
    private var bottomMenuShowListener: OnBottomMenuShowListener? = null

    // 编辑模式状态标记，true表示当前处于编辑模式状态
    protected var editFlag = false
    /**
     * Only the adapter's selection is cleared; editFlag and the adapter's select mode stay as they
     * are.
     */
    fun clearSelection() = groupAdapter.clearSelection()

    // 最近一次加载更多的时间戳（毫秒），用于控制加载更多的频率
    private var lastLoadMoreTime = 0L
    // 加载更多的时间间隔阈值（毫秒），防止短时间内频繁触发加载
    private val loadMoreIntervalMillis = 300L
    // 当前待执行的加载更多Runnable，用于取消和管理防抖任务
    private var loadMoreRunnable: Runnable? = null
    // 标记是否需要刷新适配器，降噪成功后置位，在onResume时刷新
    internal var needsAdapterRefresh = false
    // 底部操作栏占用的垂直空间（像素），用于调整列表布局，避免内容被底部栏遮挡
    private var actionBarBottomInsetPx = 0

    override fun initData(savedInstanceState: Bundle?) {
        // If the fragment has no context here, the non-null assertion throws, so this must run
        // while the fragment is attached.
        sp = context?.getSharedPreferences("album_favorite", Context.MODE_PRIVATE)!!
        binding.photosRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = groupAdapter
        }
        applyPhotoPadding()
        attachScrollListener()
        // observeData runs last, so any groups it delivers reach an adapter that is already
        // attached to the RecyclerView.
        observeData()
    }

    override fun initListener() {
        bindPhotoClickListener()
    }

    override fun onResume() {
        super.onResume()
        // 需要刷新时直接通知适配器
        if (needsAdapterRefresh) {
            needsAdapterRefresh = false
            // Every row is rebound, so any row showing a newly denoised photo is redrawn.
            groupAdapter.notifyDataSetChanged()
        }
        // Each resume checks again whether the list is at its bottom and needs more files.
        scheduleLoadMoreCheck()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only this request code reloads media through the ViewModel; other results are ignored
        // here.
        if (requestCode == 10086) {
            // 返回后刷新列表
            refreshData()
        }
    }

    /**
     * 选择模式切换
     */
    fun setSelectMode(selectMode: Boolean) {
        AppLog.i(TAG, "Base AlbumFragment setSelectMode: ${selectMode}")
        editFlag = selectMode
        // Unlike exitEditMode, this calls no enter or exit hook and does not notify the bottom
        // menu listener.
        groupAdapter.setSelect(selectMode)
    }

    /**
     * 退出编辑模式
     * 重置编辑模式状态并通知UI更新
     */
    fun exitEditMode() {
        editFlag = false
        groupAdapter.setSelect(false)
        // The subclass hook runs after the flag and the adapter have already been reset.
        onExitEditMode()
    }

    /**
     * 进入编辑模式的回调方法，子类可以重写此方法来处理进入编辑模式时的逻辑
     */
    protected open fun onEnterEditMode() {

    }

    /**
     * 退出编辑模式的回调方法，子类可以重写此方法来处理退出编辑模式时的逻辑
     */
    protected open fun onExitEditMode() {

    }

    /**
     * 设置外部ViewModel
     */
    fun setExternalViewModel(externalViewModel: AlbumViewModel) {
        this.viewModel = externalViewModel
        // Observers are attached at once, so this also works when called before initData.
        observeData()
    }

    /**
     * 注册底部菜单显示监听器
     */
    fun setOnBottomMenuShowListener(listener: OnBottomMenuShowListener?) {
        this.bottomMenuShowListener = listener
    }

    /**
     * 刷新数据
     */
    fun refreshData() {
        // Does nothing while no ViewModel is set; the reloaded groups arrive later through
        // groupsObserver.
        currentViewModel()?.loadLocalMedia()
    }

    /**
     * 确保当前使用的 ViewModel 能合理地观察到列表数据
     */
    private fun observeData() {
        val target = currentViewModel() ?: return
        // 避免重复观察导致的多次回调
        target.albumGroups.removeObserver(groupsObserver)
        target.showEmptyView.removeObserver(emptyStateObserver)
        // Removing first means repeated calls from initData and setExternalViewModel leave one
        // registration on each LiveData. The owner is the fragment, not its view lifecycle, so the
        // callbacks guard on isAdded and view.
        target.albumGroups.observe(this, groupsObserver)
        target.showEmptyView.observe(this, emptyStateObserver)
    }

    /**
     * 观察数据源，一旦 ViewModel 提供新数据，就刷新列表
     */
    private val groupsObserver = Observer<List<AlbumGroup>?> { groups ->
        applyGroups(groups)
    }

    /**
     * Property initializers run during construction, so both observers exist before any call to
     * observeData.
     */
    private val emptyStateObserver = Observer<Boolean> { show ->
        updateEmptyState(show)
    }

    /**
     * 配置 RecyclerView 的滚动监听，滚动到底部附近后触发加载更多
     */
    private fun attachScrollListener() {
        binding.photosRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Upward scrolls and purely horizontal scrolls never trigger loading.
                if (dy <= 0) return

                // 检查外层RecyclerView滚动位置，触发批量加载
                (recyclerView.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                    val lastVisible = layoutManager.findLastVisibleItemPosition()
                    val totalCount = layoutManager.itemCount

                    // 当最后 3 行附近时检测，接近底部
                    if (lastVisible >= totalCount - 3) {
                        val currentTime = System.currentTimeMillis()
                        // Throttle: after a trigger at 1000 ms, a trigger at 1200 ms is dropped
                        // and one at 1350 ms passes.
                        if (currentTime - lastLoadMoreTime < loadMoreIntervalMillis) {
                            return
                        }
                        lastLoadMoreTime = currentTime

                        // 防抖处理
                        loadMoreRunnable?.let { binding.photosRecyclerView.removeCallbacks(it) }
                        loadMoreRunnable = Runnable {
                            loadMoreForVisibleGroups(lastVisible, totalCount, layoutManager)
                        }
                        binding.photosRecyclerView.postDelayed(loadMoreRunnable!!, 100)
                    }
                }
            }
        })
    }

    /**
     * 为可见组的每个内层RecyclerView批量加载更多数据
     */
    private fun loadMoreForVisibleGroups(lastVisible: Int, totalCount: Int, layoutManager: LinearLayoutManager) {
        AppLog.i(TAG, "外层RecyclerView滚动到底部: lastVisible=$lastVisible, total=$totalCount")

        // 找出当前可见的组位置范围
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val visiblePositions = (firstVisible..lastVisible).toList()

        // 从当前ViewModel获取所有分组数据
        val allGroups = currentViewModel()?.albumGroups?.value ?: return
        // Filtering is redone from the current ViewModel value, so the groups passed on line up
        // with the list applyGroups last gave the adapter, as long as filterGroups gives the same
        // result for the same input.
        val filteredGroups = filterGroups(allGroups)

        // 批量加载可见组的更多数据
        groupAdapter.loadMoreFilesForVisibleGroups(visiblePositions, filteredGroups)
    }

    /**
     * 应用最新的分组数据到适配器，并安排下一次加载更多检查
     */
    private fun applyGroups(groups: List<AlbumGroup>?) {
        // Observers can fire while the view is destroyed, and touching binding then would fail.
        if (!isAdded || view == null) return
        val filtered = filterGroups(groups)
        groupAdapter.setData(filtered)
        // New data may leave the list already scrolled to its bottom, so the check runs again.
        scheduleLoadMoreCheck()
    }

    /**
     * 根据ViewModel中标记的空状态，切换提示UI的显示与隐藏
     */
    private fun updateEmptyState(shouldShow: Boolean) {
        if (!isAdded || view == null) return
        binding.tvEmptyState.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * 适配主布局，列表顶部预留出一定高度，底部预留出一定高度 + 底部操作栏占用的垂直空间
     */
    private fun applyPhotoPadding() {
        val paddingTop = resources.getDimensionPixelSize(R.dimen.album_recycler_top_padding)
        // For example, a bottom dimension of 16 px plus a 56 px inset gives 72 px of bottom
        // padding.
        val paddingBottom = resources.getDimensionPixelSize(R.dimen.album_recycler_bottom_padding) +
                actionBarBottomInsetPx
        binding.photosRecyclerView.setPadding(
            binding.photosRecyclerView.paddingLeft,
            paddingTop,
            binding.photosRecyclerView.paddingRight,
            paddingBottom
        )
    }

    /**
     * 调整列表底部内边距以容纳操作栏高度
     */
    fun setActionBarBottomInsetExtraPx(extraPx: Int) {
        // Negative values are clamped to 0.
        actionBarBottomInsetPx = extraPx.coerceAtLeast(0)
        // 仅当视图已创建时才应用
        if (view != null) {
            // Before the view exists, the value is only stored, and initData applies it later
            // through applyPhotoPadding.
            applyPhotoPadding()
        }
    }

    /**
     * 当数据更新后，使用post确保RecyclerView已经有视图，再检查是否需要补充更多数据
     */
    private fun scheduleLoadMoreCheck() {
        if (!isAdded || view == null) return
        // Posting waits for the pending layout pass, so scroll metrics reflect the new data. The
        // guard is checked again because the view may be gone when the runnable runs.
        binding.photosRecyclerView.post {
            if (!isAdded || view == null) return@post
            // 检查外层RecyclerView是否需要加载更多
            loadMoreIfNeeded()
        }
    }

    /**
     * 具体的加载更多检查逻辑：确认列表已滚动且真正滑到底部时才触发
     */
    private fun loadMoreIfNeeded(loadMoreCheckCount: Int = 0) {
        // Caps one chain at 21 rounds (counts 0 to 20), so a stream of small additions cannot loop
        // forever.
        if (loadMoreCheckCount > 20) return
        if (!isAdded || view == null) return
        val recycler = binding.photosRecyclerView

        // An offset of 0 means the list is at its top or fits on screen, so a list that never
        // scrolled is not filled automatically.
        if (recycler.computeVerticalScrollOffset() <= 0) return
        // The list can still scroll down, so it is not at the bottom yet.
        if (recycler.canScrollVertically(1)) return

        // 检查外层RecyclerView的滚动状态
        val layoutManager = recycler.layoutManager as? LinearLayoutManager ?: return
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        if (lastVisible == RecyclerView.NO_POSITION) return

        // Clamping turns NO_POSITION (-1) into 0, so the range below never starts at -1.
        val firstVisibleIndex = layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)

        // 获取当前数据用于批量加载
        val allGroups = currentViewModel()?.albumGroups?.value
        val filteredGroups = filterGroups(allGroups)
        if (filteredGroups.isEmpty()) return

        val visiblePositions = (firstVisibleIndex..lastVisible).toList()
        // The adapter reports whether this round added any files.
        val addedMore = groupAdapter.loadMoreFilesForVisibleGroups(visiblePositions, filteredGroups)

        // 如果这一轮新增了内容则继续检查下一轮（两次post，等待布局完成）
        if (addedMore) {
            // The first post lets the layout for the added files run, and the second runs after
            // it, so the next round sees updated scroll metrics.
            recycler.post {
                recycler.post {
                    loadMoreIfNeeded(loadMoreCheckCount + 1)
                }
            }
        }
    }

    /**
     * 获取当前真实的 ViewModel 实例，用于读取和刷新媒体数据
     */
    private fun currentViewModel(): AlbumViewModel? = viewModel

    /**
     * 获取当前选中的文件列表
     */
    fun getSelectedFiles(): List<AlbumFile> {
        return groupAdapter.getSelectedFiles()
    }

    /**
     * RecyclerView 中缩略图的点击回调：编辑模式下切换选中，否则打开预览
     */
    private fun bindPhotoClickListener() {
        groupAdapter.setOnPhotoClickListener(object : AlbumFileAdapter.OnPhotoClickListener {
            override fun onPhotoClick(photo: AlbumFile?, position: Int) {
                // Null clicks are ignored.
                photo ?: return
                // 编辑模式下切换选中状态
                if (editFlag) {
                    groupAdapter.toggleSelectFile(photo)
                } else {
                    // Only photos go through the denoise path; videos and other files open the
                    // preview directly.
                    if (photo.isPhotos) {
                        handlePhotoClickWithDenoise(photo)
                        return
                    }
                    openPhotoPreview(photo)
                }
            }

            override fun onPhotoLongClick(photo: AlbumFile?, position: Int) {
                // 进入编辑模式（如果需要）
                if (!editFlag) {
                    editFlag = true
                    groupAdapter.setSelect(true)
                    bottomMenuShowListener?.onShowBottomMenu(editFlag)
                }
                groupAdapter.toggleSelectFile(photo)
            }
        })
    }

    /**
     * Checks run in order: debug skip, already denoised, per-device switch, then Wi-Fi import or
     * missing network. Each one that matches opens the preview without denoising, and only the
     * last one shows a toast first.
     */
    private fun handlePhotoClickWithDenoise(photo: AlbumFile) {
        if (!isAdded) return

        val targetPath = photo.path

        if (DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.SKIP_IMAGE_POST_PROCESSING)) {
            AppLog.i(TAG, "handlePhotoClickWithDenoise: skip image post-processing debug switch is on, open original")
            openPhotoPreview(photo)
            return
        }

        // 已处理过的图片无需再次处理，直接预览
        if (ImageDenoisePipeline.isDenoised(targetPath)) {
            openPhotoPreview(photo)
            return
        }

        val deviceMac = MySPUtils.getDeviceMac()
        // The noise reduction switch is stored per device, keyed by the saved MAC.
        val photoNoiseReductionOn = PreferenceHelper.getDevicePhotoNoiseReduction(deviceMac)
        if (!photoNoiseReductionOn) {
            AppLog.i(TAG, "handlePhotoClickWithDenoise: photo noise reduction switch is disabled, skip cloud denoise")
            openPhotoPreview(photo)
            return
        }

        // Wi-Fi导入中或无网络时直接打开原图预览
        val isWifiImporting = ImportStateCoordinator.isWifiImportRunning()
        val noNetwork = !NetworkUtils.isInternetValidated(requireContext())
        if (isWifiImporting || noNetwork) {
            AppLog.i(TAG, "handlePhotoClickWithDenoise: isWifiImportRunning=$isWifiImporting, hasInternet=${!noNetwork}, fast open preview")
            ToastUtils.showShort(getString(R.string.image_denoise_failed_showing_effect))
            // true tells the preview session that the failure toast has already been shown.
            openPhotoPreview(photo, true)
            return
        }

        // 显示等待框，在协程中捕获设备当前的图片处理参数并执行降噪
        DialogHelper.showCustomWaitingDialog(requireContext(), getString(R.string.image_denoising_in_progress))

        // lifecycleScope cancels this work when the fragment is destroyed. The device's processing
        // settings are captured inside the coroutine, just before the denoise call.
        lifecycleScope.launch {
            val postProcessingConfig = DevicePostProcessingConfig.captureCurrent(deviceMac)
            val denoised = try {
                ImageDenoisePipeline.denoiseAndEnhanceOnDemand(targetPath, postProcessingConfig)
            } finally {
                DialogHelper.hideCustomWaitingDialog()
            }
            // The fragment may have detached during the denoise, and then no preview is opened.
            if (!isAdded) return@launch
            if (denoised) {
                // The flag makes onResume redraw the list after returning from the preview.
                needsAdapterRefresh = true
                openPhotoPreview(photo)
                return@launch
            }

            ToastUtils.showShort(getString(R.string.image_denoise_failed_showing_effect))
            // The target path becomes the session's skippedPaths through preferredItemPath.
            openPhotoPreview(photo, true, targetPath)
        }
    }

    /**
     * Builds the preview list from every filtered group, not only the visible ones. If the clicked
     * file is not found, the preview starts at index 0.
     */
    private fun openPhotoPreview(
        photo: AlbumFile,
        showNetworkUnavailableEffectToast: Boolean = false,
        preferredItemPath: String? = null
    ) {
        val previewItems = mutableListOf<AlbumPreviewSession.Item>()
        var clickedIndex = 0
        var clickedFound = false

        currentViewModel()?.albumGroups?.value?.let { groups ->
            filterGroups(groups).forEach { group ->
                group.files.forEach { file ->
                    val includeInPreview = when (fragmentType) {
                        // For example, an ALL group holding photo, audio and video gives two
                        // items, with the video at index 1.
                        FragmentType.PHOTOS -> file.isPhotos
                        FragmentType.VIDEO -> file.isVideo
                        FragmentType.ALL,
                        FragmentType.FAVORITE -> !file.isAudio
                    }

                    if (!includeInPreview) return@forEach

                    previewItems.add(
                        AlbumPreviewSession.Item(
                            path = file.path,
                            isVideo = file.isVideo
                        )
                    )

                    // With duplicate paths, the first match sets the start index.
                    if (!clickedFound && file.path == photo.path) {
                        clickedIndex = previewItems.lastIndex
                        clickedFound = true
                    }
                }
            }
        }

        // With no ViewModel or no matching files, no activity is started.
        if (previewItems.isEmpty()) return

        // The preview activity gets its items through AlbumPreviewSession, since the intent
        // carries no extras, so publishing has to come before startActivity.
        AlbumPreviewSession.publish(
            items = previewItems,
            startIndex = clickedIndex,
            networkToastShown = showNetworkUnavailableEffectToast,
            skippedPaths = preferredItemPath?.takeIf { it.isNotBlank() }?.let { setOf(it) } ?: emptySet()
        )

        val intent = Intent(requireContext(), AlbumPhotoPreviewActivity::class.java)
        startActivity(intent)
        // The transition call comes right after startActivity, so these animations apply to this
        // launch.
        activity?.overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending debounce runnable, so it cannot run after the view is gone.
        loadMoreRunnable?.let {
            binding.photosRecyclerView.removeCallbacks(it)
        }
        loadMoreRunnable = null
    }
}
