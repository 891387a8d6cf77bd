/*
 * Shows the album screen: a tab pager of album lists (all, photos, video, favorites), a bottom
 * action bar for batch share, favorite, delete and save in multi-select mode, and a status card
 * that starts, pauses and resumes importing media from a connected device. State arrives from
 * AlbumViewModel and the activity-scoped HomeDeviceImportViewModel through LiveData observers and
 * EventBus subscribers, and funnels into a few UI updaters (updateProgressUi, updateStatusText and
 * the two import-button updaters). Those updaters choose between this screen's own import and a
 * home full import that holds the owner lock. Edit mode is one flag, kept in step with the bottom
 * bar, the child fragments' select mode, the back-press callback and the list bottom padding.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoCountEvent
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentPhotoAlbumBinding
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.event.DeviceFullImportCompletedEvent
import com.fenrozo.smartwatch.app.event.HomeImportSingleFileSavedEvent
import com.fenrozo.smartwatch.app.event.ImageDenoiseCompletedEvent
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DeviceImportSession
import com.fenrozo.smartwatch.app.model.home.AlbumFile
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.activities.home.HomeCameraSettingsActivity
import com.fenrozo.smartwatch.app.ui.adapter.AlbumPagerAdapter
import com.fenrozo.smartwatch.app.ui.fragments.album.BaseAlbumFragment
import com.fenrozo.smartwatch.app.ui.viewmodels.AlbumViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeviceImportViewModel
import com.fenrozo.smartwatch.app.ui.widget.HotspotFallbackChoiceDialog
import com.fenrozo.smartwatch.app.ui.widget.WifiConnectDialog
import com.fenrozo.smartwatch.app.utils.DeviceCaptureConflictHelper
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.FtpExceptionToastHelper
import com.fenrozo.smartwatch.app.utils.TextUtils
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also acts as the bottom-menu listener for every child album fragment, so a child entering or
 * leaving select mode drives this fragment's edit-mode state through onShowBottomMenu.
 */
class PhotoAlbumFragment : BaseMvvmFragment<FragmentPhotoAlbumBinding, AlbumViewModel>(R.layout.fragment_photo_album),
    BaseAlbumFragment.OnBottomMenuShowListener {

    /**
     * Obtained with activityViewModels, so every fragment in the same activity gets this same
     * instance; the home full import's state and progress are read from it.
     */
    private val deviceImportViewModel: HomeDeviceImportViewModel by activityViewModels()

    /**
     * Holds only until the pager's page-change callback first assigns it; updateTabStyles reads it
     * to decide which tab chip is highlighted.
     */
    private var currentTab: AlbumTab = AlbumTab.PHOTOS

    /**
     * Mirrors the four pager tabs; onPageSelected maps adapter positions onto these values and
     * falls back to PHOTOS for any unknown position.
     */
    enum class AlbumTab {
        ALL, PHOTOS, VIDEO, FAVORITE
    }

    // 主线程Handler，用于取消待执行的Runnable
    private val mainHandler = Handler(Looper.getMainLooper())

    // GlobalLayout 监听器，集中分发相关任务到单一方法
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayoutChanged() }

    /**
     * Created in setupPager, so every method that touches it must run after initData has called
     * setupPager.
     */
    private lateinit var pagerAdapter: AlbumPagerAdapter
    /**
     * True while multi-select is active; onShowBottomMenu, onEditToggleClick and exitEditMode
     * change it, and the back callback and bottom padding follow its value.
     */
    private var isEditMode = false
    /**
     * Created disabled in initListener; updateBackCallback enables it only in edit mode, so back
     * leaves edit mode instead of leaving the screen.
     */
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Opened in initData under the private "album_favorite" preferences file.
     */
    private lateinit var favoritePrefs: SharedPreferences

    // 点击防抖相关变量
    companion object {
        /**
         * Companion-object state is shared by every instance of this fragment and outlives view
         * recreation, so the rapid-click count carries over between instances.
         */
        private var clickCount = 0
        private var lastClickTime = 0L
    }

    /**
     * Dismissed and cleared in onDestroyView so no dialog outlives the view.
     */
    private var wifiConnectDialog: WifiConnectDialog? = null
    /**
     * Replaced each time a hotspot fallback choice arrives, dismissing any earlier one first; also
     * dismissed in onDestroyView.
     */
    private var hotspotFallbackDialog: HotspotFallbackChoiceDialog? = null
    private var networkReceiver: BroadcastReceiver? = null

    // 用于保存待执行的Runnable，确保可以取消
    private var pendingRunnable: Runnable? = null

    /**
     * Returning false turns off the base class's immersion-bar handling for this screen.
     */
    override fun immersionBarEnabled(): Boolean {
        return false
    }

    /**
     * Order matters: setupPager must come first because the later steps and refreshAllData use
     * pagerAdapter. The loading overlay stays visible until albumGroups first emits.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // 1. 先设置基础组件
        favoritePrefs = requireContext().getSharedPreferences("album_favorite", Context.MODE_PRIVATE)
        // Also selects the ALL tab, so the pager callback sets currentTab before updateTabStyles
        // runs just below.
        setupPager()
        setupTabClicks()
        updateTabStyles()
        bindImportButtons()
        // Reads the current import progress once to choose whether pull-to-refresh starts enabled.
        setupSwipeRefresh()

        // 显示加载指示器
        binding.loadingOverlay.visibility = View.VISIBLE

        // 2. 绑定核心业务监听
        mViewModel.deviceFileStatus.observe(this) { onDeviceFileStatusChanged(it) }
        // onWifiDialogInfo ignores its value, so this observer only keeps the stream subscribed.
        mViewModel.wifiDialogInfo.observe(this) { onWifiDialogInfo(it) }
        mViewModel.hotspotFallbackChoice.observe(this) { onHotspotFallbackChoice(it) }
        mViewModel.saveToAlbumStatus.observe(this) { onSaveToAlbumStatus(it) }
        mViewModel.ftpException.observe(this) { onFtpException(it) }
        // Home full import and global import flags come from DeviceImportSession, so this screen
        // reacts when another screen takes over the device.
        DeviceImportSession.homeFullImportActive.observe(this) { onHomeFullImportChanged(it) }
        DeviceImportSession.globalImportRunning.observe(this) { onGlobalImportChanged(it) }
        mViewModel.pauseDialogState.observe(this) { onPauseDialogState(it) }
        // Both view models' pause-dialog states feed the same waiting dialog through
        // showPauseDialog.
        getImportViewModel().pauseDialogState.observe(this) { onImportPauseDialogState(it) }
        mViewModel.importProgress.observe(this) { onImportProgressChanged(it) }
        // The home view model's progress is passed on only while the owner lock is held and an
        // import is running; otherwise the progress UI is hidden.
        getImportViewModel().importProgress.observe(this) { onHomeImportProgressChanged(it) }
        mViewModel.importStateLiveData.observe(this) { onImportStateChanged(it) }
        getImportViewModel().importStateLiveData.observe(this) { onHomeImportStateChanged(it) }

        // 3. 观察相册分组数据
        mViewModel.albumGroups.observe(this) { onAlbumGroupsChanged(it) }

        // 观察分享载荷（视频分享时的加载状态）
        mViewModel.isSharingLoading.observe(this) { onSharingLoadingChanged(it) }

        // 4. 加载本地媒体
        mViewModel.loadLocalMedia()

        // 5. 刷新全量数据
        refreshAllData()

        // 6. 布局完成后的最终校准
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // Runs once after the first layout pass, when the view's window insets and the bottom
        // navigation bar's on-screen position can be read.
        binding.root.post { onPostLayout() }
    }

    /**
     * 设置点击事件
     */
    override fun initListener() {
        // 返回键
        backPressedCallback = object : OnBackPressedCallback(false) {
            // Reached only while enabled, which updateBackCallback limits to edit mode.
            override fun handleOnBackPressed() {
                exitEditMode()
            }
        }
        // Registered with viewLifecycleOwner, so the dispatcher drops this callback when the view
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)
        updateBackCallback()
        // 多选
        binding.photoAlbumBtn.setOnClickListener { onEditToggleClick(it) }
        // 打开相机设置
        binding.photoAlbumSettings.setOnClickListener { openCameraSettings(it) }

        // 底部操作栏点击事件
        val actionBar = binding.includeBottomBar
        // 取消按钮
        actionBar.btnSelectDone.setOnClickListener { onSelectDoneClick(it) }
        // 分享
        actionBar.btnShare.setOnClickListener { onShareClick(it) }
        // 收藏按钮
        actionBar.btnFavorite.setOnClickListener { onFavoriteClick(it) }
        // 删除按钮
        actionBar.btnDelete.setOnClickListener { onDeleteClick(it) }
        // 保存
        actionBar.btnSave.setOnClickListener { onSaveClick(it) }

        // 添加点击监听器来切换省略号效果
        binding.photoAlbumStatusMessage.setOnClickListener { onStatusMessageClick(it) }
        // Tapping either status text toggles marquee scrolling for long messages that are shown
        // ellipsized.
        binding.photoAlbumProgressText.setOnClickListener { onProgressTextClick(it) }
    }

    /**
     * Re-syncs import UI each time the screen returns, since imports may have advanced while
     * another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        // Posted so insets and padding are measured after the resumed layout pass.
        binding.root.post { onViewReady() }
        mViewModel.syncOngoingImportUi()
        mViewModel.loadDeviceFileCountsFromCache()
        // When a home full import owns the device, this screen's status card is hidden and the
        // import button mirrors the home import.
        if (FtpViewModel.isHomeFullImportOwnerLocked()) {
            binding.cardStatus.visibility = View.GONE
            updateImportButtonForHomeImport()
        }
        // Re-applies progress from the current LiveData value, because the observer may not fire
        // again if nothing changed.
        updateProgressUi(mViewModel.importProgress.value)
        mViewModel.checkWifiAndAutoRetry()
        mViewModel.loadLocalMedia()
    }

    /**
     * Removes the layout listener and dismisses dialogs before super.onDestroyView, while binding
     * is still usable.
     */
    override fun onDestroyView() {
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        wifiConnectDialog?.dismiss()
        wifiConnectDialog = null
        hotspotFallbackDialog?.dismiss()
        hotspotFallbackDialog = null
        DialogHelper.hideCustomWaitingDialog()
        // 释放临时资源，避免 Fragment 重建后仍收到旧广播/Runnable 回调
        releaseResources()
        super.onDestroyView()
    }

    /**
     * 设备全量下载完成：执行导入后的自动保存；底部卡片恢复空闲并刷新本地网格
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceFullImportCompleted(event: DeviceFullImportCompletedEvent) {
        // EventBus may deliver after detachment, so each subscriber first checks isAdded before
        // touching views or the view model.
        if (!isAdded) return
        val paths = event.downloadedPaths
        // Setting the status to an empty string also triggers onDeviceFileStatusChanged, which
        // runs updateStatusText's empty-status branch.
        mViewModel.deviceFileStatus.value = ""
        updateProgressUi(null)
        updateStatusText(null)
        // Auto-save is applied to the paths from the event before local media is reloaded, so the
        // reload can include the saved files.
        mViewModel.applyAutoSaveAfterFullDeviceImport(paths)
        mViewModel.loadLocalMedia()
        refreshAllData()
    }

    /**
     * 首页单文件下载并保存后：刷新本地媒体列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeImportSingleFileSaved(@Suppress("UNUSED_PARAMETER") event: HomeImportSingleFileSavedEvent) {
        if (!isAdded) return
        mViewModel.loadLocalMedia()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageDenoiseCompleted(event: ImageDenoiseCompletedEvent) {
        if (!isAdded) return
        AppLog.i(TAG, "Denoise completed for ${event.replacedPaths.size} images, refreshing local media")
        mViewModel.loadLocalMedia()
    }

    /**
     * 接收设备上照片和视频数量事件
     */
    override fun onMessageEvent(event: Any?) {
        // Device photo and video count events are ignored while this screen's import is running or
        // a home full import holds the owner lock, so counts sent mid-import do not overwrite the
        // status card.
        when (event) {
            is AIGlassesPhotoCountEvent -> {
                val progress = mViewModel.importProgress.value
                if (progress?.isImporting == true) return
                if (FtpViewModel.isHomeFullImportOwnerLocked()) return
                mViewModel.handlePhotoCountEvent(event)
            }

            is AIGlassesVideoCountEvent -> {
                val progress = mViewModel.importProgress.value
                if (progress?.isImporting == true) return
                if (FtpViewModel.isHomeFullImportOwnerLocked()) return
                mViewModel.handleVideoCountEvent(event)
            }
        }
    }

    private fun openCameraSettings(view: View) {
        // 进入相机设置界面
        ActivityUtils.startActivity(HomeCameraSettingsActivity::class.java)
    }

    /**
     * 底部菜单显示/隐藏回调
     */
    override fun onShowBottomMenu(show: Boolean) {
        // Called by child album fragments; it does the same work as onEditToggleClick except
        // clearing selections and pushing select mode back to the children.
        isEditMode = show
        binding.includeBottomBar.root.visibility = if (show) View.VISIBLE else View.GONE
        setEditHighlight(show)
        updateFavoriteButtonLabel()
        // Must follow the bottom bar visibility change, because updateBottomPadding only adds the
        // bar height while the bar is visible.
        updateBottomPadding()
        updateBackCallback()
    }

    private fun onSelectDoneClick(view: View) {
        exitEditMode()
    }

    private fun onShareClick(view: View) {
        // With no current fragment the list is empty; edit mode is left only when
        // shareSelectedFiles returns true.
        val selected = getCurrentFragment()?.getSelectedFiles().orEmpty()
        val ok = mViewModel.shareSelectedFiles(selected)
        if (ok) {
            exitEditMode()
        }
    }

    private fun onFavoriteClick(view: View) {
        val currentFragment = getCurrentFragment()
        val selected = currentFragment?.getSelectedFiles().orEmpty()
        val fragmentType = currentFragment?.fragmentType

        // The FAVORITE tab calls saveFavorite and the other tabs call addToFavorites, both on the
        // whole selection at once.
        if (fragmentType == BaseAlbumFragment.FragmentType.FAVORITE) {
            // 取消收藏（批量）
            mViewModel.saveFavorite(selected)
        } else {
            // 添加收藏（批量）
            mViewModel.addToFavorites(selected)
        }
        // Both the current fragment and the favorites fragment are refreshed, so a change made
        // from another tab also shows on the favorites tab.
        mViewModel.loadLocalMedia()
        currentFragment?.refreshData()
        val favoriteFragment = pagerAdapter.getFragment(AlbumPagerAdapter.TAB_FAVORITE) as? BaseAlbumFragment
        favoriteFragment?.refreshData()
        exitEditMode()
    }

    private fun onDeleteClick(view: View) {
        val selected = getCurrentFragment()?.getSelectedFiles().orEmpty()
        // An empty selection shows a toast and skips the confirmation dialog.
        if (selected.isEmpty()) {
            ToastUtils.showShort(getString(R.string.select_the_files_you_want_to_delete_first))
            return
        }
        AppLog.i(TAG, "initListener: \u5220\u9664\u9009\u4e2d\u7684\u6587\u4ef6\u6570\u91cf:${selected.size}")
        showDeleteConfirm(selected)
    }

    private fun onSaveClick(view: View) {
        // On Android 10 and later hasStoragePermission always returns true, so the permission
        // request path is only reached on older versions.
        if (hasStoragePermission()) {
            if (hasSelectedFiles()) {
                val selected = getCurrentFragment()?.getSelectedFiles().orEmpty()
                // The direct path leaves edit mode after saving; the permission-granted path in
                // requestStoragePermissionAndSave saves without leaving it.
                saveSelectedFiles(selected)
                exitEditMode()
            }
        } else {
            requestStoragePermissionAndSave()
        }
    }

    /**
     * 点击状态文字切换跑马灯效果
     */
    private fun onStatusMessageClick(view: View) {
        TextUtils.toggleMarquee(binding.photoAlbumStatusMessage)
    }

    private fun onProgressTextClick(view: View) {
        TextUtils.toggleMarquee(binding.photoAlbumProgressText)
    }

    /**
     * 防抖逻辑：检测是否连续快速点击
     * @return true表示本次为快速点击需拦截，false表示可以继续处理点击
     */
    private fun isRapidClick(): Boolean {
        // The interval is measured from lastClickTime, which only moves when a click is let
        // through. Example: accepted at 1000 ms, taps at 1100 and 1200 ms are blocked and counted
        // (1, 2), and a tap at 1400 ms is accepted and resets the count.
        val currentTime = System.currentTimeMillis()
        val interval = currentTime - lastClickTime

        // 如果点击间隔小于300毫秒，认为是快速点击
        if (interval < 300) {
            // Blocked clicks do not update lastClickTime, so a burst keeps being measured against
            // the last accepted click.
            clickCount++
            AppLog.d(TAG, "检测到快速点击，当前计数: $clickCount")

            // 如果连续快速点击超过5次，显示提示
            if (clickCount >= 5) {
                AppLog.d(TAG, "连续快速点击超过5次，显示提示")
                // The toast is delayed by 500 ms on the main dispatcher and is tied to
                // lifecycleScope, so it is dropped if the fragment is destroyed first.
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(500)
                    ToastUtils.showShort(getString(R.string.simultaneous_translation_click_too_fast))
                }
                // 重置计数和时间
                clickCount = 0
                lastClickTime = currentTime
                // The fifth blocked click in a row resets the counter and is itself let through.
                return false
            }
        } else {
            // 重置计数
            clickCount = 0
            lastClickTime = currentTime
            return false
        }

        return true
    }
    /**
     * Runs on every global layout pass, so the bottom padding follows the navigation bar as it
     * shows, hides or moves.
     */
    private fun onGlobalLayoutChanged() {
        applyNavigationBarInset()
    }

    private fun onPostLayout() {
        applyNavigationBarInset()
        updateBottomPadding()
    }

    private fun onViewReady() {
        applyNavigationBarInset()
        updateBottomPadding()
    }

    /**
     * Device counts are queried only when no import is running. The status card visibility uses
     * the counts held at this moment, and the spinner is stopped after a fixed 2000 ms whether or
     * not the loads have finished.
     */
    private fun refreshAllData() {
        val progress = mViewModel.importProgress.value
        if (progress?.isImporting != true) {
            // Count events that arrive during an import are ignored in onMessageEvent anyway, so
            // the query is skipped here as well.
            mViewModel.queryDeviceFileCounts()
        }
        exitEditMode()
        mViewModel.loadLocalMedia()
        pagerAdapter.refreshAllFragments()
        if (mViewModel.devicePhotoCount == 0 && mViewModel.deviceVideoCount == 0) {
            binding.cardStatus.visibility = View.GONE
        } else {
            binding.cardStatus.visibility = View.VISIBLE
        }
        binding.swipeRefreshLayout.postDelayed({
            stopRefreshing()
        }, 2000)
    }

    private fun stopRefreshing() {
        binding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Drives the button from this screen's own import state, treating null as IDLE; IMPORTING
     * shows the pause label and the other states show the import label, all enabled at full
     * opacity.
     */
    private fun updateImportButtonForState() {
        val importState = mViewModel.importStateLiveData.value ?: FtpViewModel.ImportState.IDLE
        when (importState) {
            FtpViewModel.ImportState.IDLE -> {
                TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumBtnImport, getString(R.string.import_button))
                binding.photoAlbumBtnImport.isEnabled = true
                binding.photoAlbumBtnImport.alpha = 1.0f
            }

            FtpViewModel.ImportState.IMPORTING -> {
                TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumBtnImport, getString(R.string.pause_import))
                binding.photoAlbumBtnImport.isEnabled = true
                binding.photoAlbumBtnImport.alpha = 1.0f
            }

            FtpViewModel.ImportState.PAUSED -> {
                TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumBtnImport, getString(R.string.import_button))
                binding.photoAlbumBtnImport.isEnabled = true
                binding.photoAlbumBtnImport.alpha = 1.0f
            }
        }
    }

    /**
     * Does nothing unless the home full import owner lock is held. Priority is IMPORTING, then
     * PAUSED, then a progress value that reports importing; otherwise the button is disabled and
     * dimmed to 0.5 but keeps its previous label.
     */
    private fun updateImportButtonForHomeImport() {
        if (!FtpViewModel.isHomeFullImportOwnerLocked()) {
            return
        }
        val importState = getImportViewModel().importStateLiveData.value ?: FtpViewModel.ImportState.IDLE
        val isHomeImporting = getImportViewModel().importProgress.value?.isImporting == true
        when {
            importState == FtpViewModel.ImportState.IMPORTING -> {
                TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumBtnImport, getString(R.string.pause_import))
                binding.photoAlbumBtnImport.isEnabled = true
                binding.photoAlbumBtnImport.alpha = 1.0f
            }

            importState == FtpViewModel.ImportState.PAUSED -> {
                TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumBtnImport, getString(R.string.import_button))
                binding.photoAlbumBtnImport.isEnabled = true
                binding.photoAlbumBtnImport.alpha = 1.0f
            }

            isHomeImporting -> {
                TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumBtnImport, getString(R.string.pause_import))
                binding.photoAlbumBtnImport.isEnabled = true
                binding.photoAlbumBtnImport.alpha = 1.0f
            }

            else -> {
                binding.photoAlbumBtnImport.isEnabled = false
                binding.photoAlbumBtnImport.alpha = 0.5f
            }
        }
    }

    /**
     * Uses the bottom navigation bar's overlap when that bar is visible, otherwise the system
     * navigation bar inset, with 0 when insets are unavailable; only the bottom padding is
     * replaced.
     */
    private fun applyNavigationBarInset() {
        // Guards against layout callbacks that arrive after the fragment is detached or its view
        // is gone.
        if (!isAdded) return
        val rootLocal = view ?: return
        val navBar = activity?.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val bottomInset = if (navBar != null && navBar.visibility == View.VISIBLE) {
            calcNavBarOverlap(rootLocal, navBar)
        } else {
            ViewCompat.getRootWindowInsets(rootLocal)?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
        }
        binding.photoAlbumMainContent.setPadding(
            binding.photoAlbumMainContent.paddingLeft,
            binding.photoAlbumMainContent.paddingTop,
            binding.photoAlbumMainContent.paddingRight,
            bottomInset
        )
    }

    /**
     * 申请存储权限，授权后保存选中文件
     */
    private fun requestStoragePermissionAndSave() {
        // On grant, the selection is read again, because it is taken when the callback fires
        // rather than when the request starts.
        PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                if (hasSelectedFiles()) {
                    val selected = getCurrentFragment()?.getSelectedFiles().orEmpty()
                    saveSelectedFiles(selected)
                }
            }

            override fun onDenied() {
                ToastUtils.showShort(getString(R.string.storage_permission_required))
            }
        }).request()
    }

    /**
     * 保存选中文件到相册（批量）
     */
    private fun saveSelectedFiles(selectedFiles: List<AlbumFile>) {
        // 使用 ViewModel 批量保存到本地相册
        mViewModel.saveSelectedFilesToAlbum(selectedFiles)
    }

    /**
     * 多选状态
     */
    private fun setAllFragmentsEditMode(isEdit: Boolean) {
        AppLog.i(TAG, "setAllFragmentsEditMode: $isEdit")
        // Covers pager positions 0 to 3; positions whose fragment is not yet created or is not a
        // BaseAlbumFragment are skipped by the safe cast.
        for (i in 0..3) {
            val frag = pagerAdapter.getFragment(i) as? BaseAlbumFragment
            frag?.setSelectMode(isEdit)
        }
    }

    private fun bindImportButtons() {
        binding.photoAlbumBtnImport.setOnClickListener { onImportButtonClick(it) }
        binding.photoAlbumBtnClose.setOnClickListener { onCloseStatusClick(it) }
    }

    /**
     * While a home full import owns the device, the button only pauses or resumes that import and
     * never starts a new one from here.
     */
    private fun onImportButtonClick(view: View) {
        // 添加防抖逻辑，防止快速连续点击
        if (isRapidClick()) return

        if (FtpViewModel.isHomeFullImportOwnerLocked()) {
            when (getImportViewModel().importStateLiveData.value ?: FtpViewModel.ImportState.IDLE) {
                FtpViewModel.ImportState.IDLE -> Unit
                FtpViewModel.ImportState.IMPORTING -> getImportViewModel().pauseImport()
                FtpViewModel.ImportState.PAUSED -> getImportViewModel().resumeImport()
            }
            return
        }

        // A null state counts as IDLE; starting an import first checks for a capture conflict and,
        // if one exists, shows its toast and starts nothing.
        when (mViewModel.importStateLiveData.value ?: FtpViewModel.ImportState.IDLE) {
            FtpViewModel.ImportState.IDLE -> {
                val conflict = DeviceCaptureConflictHelper.checkImportConflict()
                if (conflict != null) {
                    FtpExceptionToastHelper.showSmartToast(requireContext(), conflict.ftpException)
                    return
                }
                mViewModel.triggerBatchExport()
            }
            FtpViewModel.ImportState.IMPORTING -> mViewModel.pauseImport()
            FtpViewModel.ImportState.PAUSED -> mViewModel.resumeImport()
        }
    }

    private fun onCloseStatusClick(view: View) {
        binding.cardStatus.visibility = View.GONE
    }

    /**
     * The starting enabled state is computed once here; later, updateProgressUi turns refresh on
     * and off as import progress changes.
     */
    private fun setupSwipeRefresh() {
        val mainImporting = mViewModel.importProgress.value?.isImporting == true
        val homeImporting = FtpViewModel.isHomeFullImportOwnerLocked() && getImportViewModel().importProgress.value?.isImporting == true
        val isImportingOrPaused = mainImporting || homeImporting

        binding.swipeRefreshLayout.isEnabled = !isImportingOrPaused

        binding.swipeRefreshLayout.setOnRefreshListener {
            val mainImportingRuntime = mViewModel.importProgress.value?.isImporting == true
            val homeOwnerRuntime = FtpViewModel.isHomeFullImportOwnerLocked()
            val homeImportingRuntime = getImportViewModel().importProgress.value?.isImporting == true
            // The refresh listener re-checks at gesture time, because an import may have started
            // after setup; in that case it cancels the spinner, disables refresh and shows a toast
            // instead of reloading.
            if (mainImportingRuntime || (homeOwnerRuntime && homeImportingRuntime)) {
                binding.swipeRefreshLayout.isRefreshing = false
                binding.swipeRefreshLayout.isEnabled = false
                ToastUtils.showShort(getString(R.string.importing_please_wait))
            } else {
                refreshAllData()
            }
        }

        binding.swipeRefreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    private fun setupTabClicks() {
        binding.tabAllTitle.setOnClickListener { onAllTabClick(it) }
        binding.tabPhotos.setOnClickListener { onPhotosTabClick(it) }
        binding.tabVideo.setOnClickListener { onVideoTabClick(it) }
        binding.tabFavorite.setOnClickListener { onFavoriteTabClick(it) }
    }

    private fun onAllTabClick(view: View) {
        binding.viewPager.currentItem = AlbumPagerAdapter.TAB_ALL
    }

    /**
     * 更新底部边距，根据编辑模式调整内容区域底部边距
     */
    private fun updateBottomPadding() {
        val bottomMarginExtra = if (isEditMode && binding.includeBottomBar.root.visibility == View.VISIBLE) {
            resources.getDimensionPixelSize(R.dimen.photo_album_bottom_action_bar_height)
        } else {
            0
        }
        // 将底部边距额外量传递给各子Fragment进行处理
        for (i in 0..3) {
            val frag = pagerAdapter.getFragment(i) as? BaseAlbumFragment
            frag?.setActionBarBottomInsetExtraPx(bottomMarginExtra)
        }
    }

    private fun onPhotosTabClick(view: View) {
        binding.viewPager.currentItem = AlbumPagerAdapter.TAB_PHOTOS
    }

    /**
     * Shows a toast as a side effect when nothing is selected, so callers need not show their own.
     */
    private fun hasSelectedFiles(): Boolean {
        val selectedFiles = getCurrentFragment()?.getSelectedFiles().orEmpty()
        if (selectedFiles.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_select_file_to_save))
            return false
        }
        return true
    }

    private fun onVideoTabClick(view: View) {
        binding.viewPager.currentItem = AlbumPagerAdapter.TAB_VIDEO
    }

    /**
     * Below Android 10 the WRITE_EXTERNAL_STORAGE grant is checked at runtime.
     */
    private fun hasStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun onFavoriteTabClick(view: View) {
        binding.viewPager.currentItem = AlbumPagerAdapter.TAB_FAVORITE
    }

    /**
     * Returns how far the bar's top lies above the root's bottom on screen, clamped at 0. Example:
     * root bottom 2000 and bar top 1850 gives 150; bar top 2100 gives -100, clamped to 0. If
     * either view has no visible rectangle, the result is 0.
     */
    private fun calcNavBarOverlap(root: View, nav: View): Int {
        val navRect = Rect()
        val rootRect = Rect()
        if (nav.getGlobalVisibleRect(navRect) && root.getGlobalVisibleRect(rootRect)) {
            return (rootRect.bottom - navRect.top).coerceAtLeast(0)
        }
        return 0
    }

    /**
     * 设置ViewPager
     */
    private fun setupPager() {
        // The adapter is given this fragment as listener and the AlbumViewModel, so the children
        // share it and report select-mode changes back here.
        pagerAdapter = AlbumPagerAdapter(this)
        binding.viewPager.adapter = pagerAdapter

        // 设置页面切换效果（不做变换）
        binding.viewPager.setPageTransformer { page, position ->
            pageTransform(page, position)
        }

        // 禁用ViewPager2内置的左右滑动，只允许通过选项卡切换
        binding.viewPager.isUserInputEnabled = false

        pagerAdapter.setExternalViewModel(mViewModel)
        pagerAdapter.setOnBottomMenuShowListener(this)

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentTab = when (position) {
                    AlbumPagerAdapter.TAB_ALL -> AlbumTab.ALL
                    AlbumPagerAdapter.TAB_PHOTOS -> AlbumTab.PHOTOS
                    AlbumPagerAdapter.TAB_VIDEO -> AlbumTab.VIDEO
                    AlbumPagerAdapter.TAB_FAVORITE -> AlbumTab.FAVORITE
                    else -> AlbumTab.PHOTOS
                }
                updateTabStyles()
                // A page selected during edit mode is switched into select mode and gets the
                // favorite label and bottom inset for its fragment type.
                if (isEditMode) {
                    (pagerAdapter.getFragment(position) as? BaseAlbumFragment)?.let {
                        it.setSelectMode(true)
                    }
                    updateFavoriteButtonLabel()
                    updateBottomPadding()
                }
            }
        })

        binding.viewPager.currentItem = AlbumPagerAdapter.TAB_ALL
    }

    /**
     * Returns null when the adapter has not created a fragment for the current position or it is
     * not a BaseAlbumFragment, so callers fall back to empty selections.
     */
    private fun getCurrentFragment(): BaseAlbumFragment? {
        val position = binding.viewPager.currentItem
        return pagerAdapter.getFragment(position) as? BaseAlbumFragment
    }

    private fun pageTransform(view: View, position: Float) {
        // 不做任何变换，保持静态显示
    }

    /**
     * The only accessor for the activity-scoped import view model within this class.
     */
    private fun getImportViewModel(): HomeDeviceImportViewModel {
        return deviceImportViewModel
    }

    private fun showDeleteConfirm(selectedFiles: List<AlbumFile>) {
        // The count of selected files is formatted into the confirmation message.
        val message = getString(R.string.delete_confirm2, selectedFiles.size)
        DialogHelper.showConfirmCancelDialog(
            requireContext(),
            requireContext().getString(R.string.delete_confirm),
            message,
            requireContext().getString(R.string.delete2),
            requireContext().getString(R.string.cancel2),
            object : DialogHelper.OnDialogActionListener {
                // Deletion and leaving edit mode happen only on confirm; cancel leaves the
                // selection and edit mode unchanged.
                override fun onConfirm() {
                    mViewModel.deleteSelectedFiles(selectedFiles)
                    exitEditMode()
                }

                override fun onCancel() {
                }
            },
            null,
            true
        )
    }

    /**
     * 多选
     */
    private fun onEditToggleClick(view: View) {
        // Multi-select is refused while the view model reports the empty view.
        if (mViewModel.showEmptyView.value == true) {
            ToastUtils.showShort(getString(R.string.status_no_data))
            return
        }
        isEditMode = !isEditMode
        binding.includeBottomBar.root.visibility = if (isEditMode) View.VISIBLE else View.GONE
        setEditHighlight(isEditMode)
        if (isEditMode) {
            // Selections are cleared on both entering and leaving, so a new session never starts
            // with leftover picks.
            pagerAdapter.clearAllSelections()
            setAllFragmentsEditMode(true)
            updateFavoriteButtonLabel()
        } else {
            pagerAdapter.clearAllSelections()
            setAllFragmentsEditMode(false)
        }
        updateBottomPadding()
        updateBackCallback()
    }

    /**
     * Safe to call when not in edit mode; refreshAllData calls it on each refresh to reset
     * selection state.
     */
    private fun exitEditMode() {
        isEditMode = false
        binding.includeBottomBar.root.visibility = View.GONE
        setEditHighlight(false)
        pagerAdapter.clearAllSelections()
        setAllFragmentsEditMode(false)
        updateBottomPadding()
        updateBackCallback()
    }

    /**
     * One shared waiting dialog serves both view models' pause states, so whichever emits last
     * decides whether it is shown.
     */
    private fun showPauseDialog(dialogState: FtpViewModel.PauseDialogState) {
        // 直接使用DialogHelper显示或隐藏自定义等待对话框
        if (dialogState.isShowing) {
            // 显示对话框
            DialogHelper.showCustomWaitingDialog(requireContext(), dialogState.message)
        } else {
            // 隐藏对话框
            DialogHelper.hideCustomWaitingDialog()
        }
    }

    private fun updateBackCallback() {
        backPressedCallback?.isEnabled = isEditMode
    }

    private fun onDeviceFileStatusChanged(status: String?) {
        updateStatusText(status)
    }

    /**
     * 释放临时资源，避免内存泄漏
     */
    private fun releaseResources() {
        // Any exception, including one from requireContext or unregisterReceiver, is swallowed so
        // teardown in onDestroyView continues.
        try {
            // 清理待执行的Runnable
            pendingRunnable?.let { runnable ->
                mainHandler.removeCallbacks(runnable)
            }
            pendingRunnable = null

            // 注销broadcastreceiver
            networkReceiver?.let { receiver ->
                requireContext().unregisterReceiver(receiver)
                networkReceiver = null
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }

    private fun onFtpException(exception: FtpException?) {
        // The exception is cleared after its toast so it is not shown again when the LiveData is
        // observed anew.
        exception?.let {
            FtpExceptionToastHelper.showSmartToast(requireContext(), it, mViewModel.targetWifiSsid)
            mViewModel.ftpException.value = null
        }
    }

    private fun updateFavoriteButtonLabel() {
        val currentFragment = getCurrentFragment()
        val fragmentType = currentFragment?.fragmentType
        if (fragmentType == BaseAlbumFragment.FragmentType.FAVORITE) {
            binding.includeBottomBar.btnFavorite.text = getString(R.string.cancel_favorite)
            binding.includeBottomBar.btnDelete.visibility = View.VISIBLE
        } else {
            binding.includeBottomBar.btnFavorite.text = getString(R.string.collection)
            binding.includeBottomBar.btnDelete.visibility = View.VISIBLE
        }
    }

    /**
     * When the home import becomes active, the status card is hidden and the button mirrors it;
     * when it ends, the status text is rebuilt from the last device file status.
     */
    private fun onHomeFullImportChanged(active: Boolean?) {
        if (active == true) {
            binding.cardStatus.visibility = View.GONE
            updateImportButtonForHomeImport()
            updateProgressUi(null)
        } else {
            updateProgressUi(null)
            updateStatusText(mViewModel.deviceFileStatus.value)
        }
    }

    private fun setEditHighlight(select: Boolean) {
        if (select) {
            val color = Color.parseColor("#0d74ff")
            binding.photoAlbumBtn.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            binding.photoAlbumBtn.clearColorFilter()
        }
    }

    /**
     * If another module holds the device, the card is hidden and the button dimmed, unless the
     * home owner lock is held, where the button mirrors the home import. When no other module is
     * importing, the card is restored only once the global run has stopped.
     */
    private fun onGlobalImportChanged(running: Boolean) {
        if (DeviceImportSession.isOtherModuleImporting(mViewModel)) {
            binding.cardStatus.visibility = View.GONE
            if (FtpViewModel.isHomeFullImportOwnerLocked()) {
                updateImportButtonForHomeImport()
            } else {
                binding.photoAlbumBtnImport.isEnabled = false
                binding.photoAlbumBtnImport.alpha = 0.5f
            }
            updateProgressUi(null)
        } else if (!running) {
            updateProgressUi(null)
            updateStatusText(mViewModel.deviceFileStatus.value)
        }
    }

    private fun updateProgressUi(progress: FtpViewModel.ImportProgressInfo?) {
        // A null progress stays null. Otherwise, while the home owner lock is held, the home view
        // model's progress is shown, falling back to the passed value if that is null.
        val displayProgress = if (progress == null) null else if (FtpViewModel.isHomeFullImportOwnerLocked()) getImportViewModel().importProgress.value ?: progress else progress
        val isImporting = displayProgress?.isImporting == true
        // Pull-to-refresh is disabled during an import and re-enabled otherwise, cancelling any
        // spinner already showing.
        if (isImporting) {
            if (binding.swipeRefreshLayout.isRefreshing) {
                binding.swipeRefreshLayout.isRefreshing = false
            }
            binding.swipeRefreshLayout.isEnabled = false
        } else {
            binding.swipeRefreshLayout.isEnabled = true
        }

        if (displayProgress != null && displayProgress.isImporting) {
            binding.photoAlbumProgressText.visibility = View.VISIBLE
            binding.photoAlbumProgressBar.visibility = View.VISIBLE
            // With totalFiles 12 and currentFileIndex 3, the formatted text gets 3 and 12; a total
            // of 0 falls back to the simple text.
            val displayText = if (displayProgress.totalFiles > 0) {
                getString(R.string.import_progress_text, displayProgress.currentFileIndex, displayProgress.totalFiles)
            } else {
                getString(R.string.import_progress_text_simple)
            }
            TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumProgressText, displayText)
            // Per-file progress is converted to an int and clamped to the bar's 0 to 100 range, so
            // 150 shows as 100 and -5 as 0.
            binding.photoAlbumProgressBar.progress = displayProgress.currentFileProgress.toInt().coerceIn(0, 100)

            if (FtpViewModel.isHomeFullImportOwnerLocked()) {
                updateImportButtonForHomeImport()
            }
        } else {
            binding.photoAlbumProgressText.visibility = View.GONE
            binding.photoAlbumProgressBar.visibility = View.GONE

            if (FtpViewModel.isHomeFullImportOwnerLocked()) {
                updateImportButtonForHomeImport()
            } else {
                updateImportButtonForState()
            }

            // A non-null progress that is no longer importing, without the home owner lock, means
            // this screen's import just ended, so device counts are re-queried after 1000 ms.
            if (progress != null && !FtpViewModel.isHomeFullImportOwnerLocked()) {
                binding.swipeRefreshLayout.postDelayed({
                    queryCountsDelayed()
                }, 1000)
            }
        }
    }

    private fun onPauseDialogState(state: FtpViewModel.PauseDialogState?) {
        state?.let { showPauseDialog(it) }
    }

    private fun queryCountsDelayed() {
        mViewModel.queryDeviceFileCounts()
    }

    private fun onImportPauseDialogState(state: FtpViewModel.PauseDialogState?) {
        state?.let { showPauseDialog(it) }
    }

    /**
     * Shared by the device file status observer, the full-import completion handler and the
     * import-state callbacks to rebuild the status card and import button.
     */
    private fun updateStatusText(status: String?) {
        // 检查设备是否被其他模块占用
        if (DeviceImportSession.isOtherModuleImporting(mViewModel)) {
            binding.cardStatus.visibility = View.GONE
            if (FtpViewModel.isHomeFullImportOwnerLocked()) {
                updateImportButtonForHomeImport()
            } else {
                binding.photoAlbumBtnImport.isEnabled = false
                binding.photoAlbumBtnImport.alpha = 0.5f
            }
            return
        }
        // PAUSED counts as importing here, so a paused import keeps the button enabled.
        val isImporting = mViewModel.importStateLiveData.value == FtpViewModel.ImportState.IMPORTING || mViewModel.importStateLiveData.value == FtpViewModel.ImportState.PAUSED
        val isGlobalImporting = mViewModel.importProgress.value?.isImporting == true
        val hasDeviceFiles = mViewModel.devicePhotoCount > 0 || mViewModel.deviceVideoCount > 0
        if (!status.isNullOrEmpty()) {
            TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumStatusMessage, status)
            binding.cardStatus.visibility = if (hasDeviceFiles) View.VISIBLE else View.GONE
            // The button is enabled for a failure message, during this screen's own import or
            // pause, or when the message is neither a progress message nor shown during a global
            // import. Example: status equal to the importing string with state IDLE gives false,
            // so the button is disabled at 0.5 alpha.
            val isProgressMessage = status == getString(R.string.importing) || status == getString(R.string.status_importing) || status == getString(R.string.importing_please_wait) || status == getString(R.string.connecting_glasses_wifi)
            val isFailedMessage = status == getString(R.string.import_failed)
            binding.photoAlbumBtnImport.isEnabled = isFailedMessage || isImporting || (!isProgressMessage && !isGlobalImporting)
            if (!binding.photoAlbumBtnImport.isEnabled) {
                binding.photoAlbumBtnImport.alpha = 0.5f
            } else {
                binding.photoAlbumBtnImport.alpha = 1.0f
            }
        } else {
            // An empty status only shows or hides the card and sets alpha; the button's enabled
            // flag keeps its previous value.
            binding.cardStatus.visibility = if (hasDeviceFiles) View.VISIBLE else View.GONE
            if (isImporting) {
                binding.photoAlbumBtnImport.alpha = 1.0f
            } else if (isGlobalImporting) {
                binding.photoAlbumBtnImport.alpha = 0.5f
            } else {
                binding.photoAlbumBtnImport.alpha = 1.0f
            }
        }
    }

    private fun onImportProgressChanged(progress: FtpViewModel.ImportProgressInfo?) {
        updateProgressUi(progress)
    }

    /**
     * 设置Chip的样式
     */
    private fun styleTabChip(chip: View, selected: Boolean) {
        val context = chip.context
        if (chip is Chip) {
            val backgroundColor = if (selected) {
                // 选中的选项卡使用特定的背景色
                ContextCompat.getColorStateList(context, R.color.text_secondary)
            } else {
                // 未选中的选项卡使用默认背景色
                ColorStateList.valueOf(SkinManager.resolveColor(context, R.attr.skinCardBg))
            }
            chip.chipBackgroundColor = backgroundColor
        }

        if (chip is TextView) {
            val textColor = if (selected) {
                Color.WHITE
            } else {
                SkinManager.resolveColor(context, R.attr.skinTextSecondary)
            }
            chip.setTextColor(textColor)
        }
    }

    private fun onHomeImportProgressChanged(progress: FtpViewModel.ImportProgressInfo?) {
        // Home progress reaches the UI only while the owner lock is held and an import is running;
        // in any other case null is passed, which hides the progress views.
        if (FtpViewModel.isHomeFullImportOwnerLocked() && progress?.isImporting == true) {
            updateProgressUi(progress)
        } else {
            updateProgressUi(null)
        }
    }

    /**
     * 更新所有选项卡的样式
     */
    private fun updateTabStyles() {
        styleTabChip(binding.tabAllTitle, currentTab == AlbumTab.ALL)
        styleTabChip(binding.tabPhotos, currentTab == AlbumTab.PHOTOS)
        styleTabChip(binding.tabVideo, currentTab == AlbumTab.VIDEO)
        styleTabChip(binding.tabFavorite, currentTab == AlbumTab.FAVORITE)
    }

    /**
     * With the owner lock held, the home import drives the button; otherwise IDLE and PAUSED show
     * the import label and IMPORTING shows the pause label.
     */
    private fun onImportStateChanged(state: FtpViewModel.ImportState?) {
        if (FtpViewModel.isHomeFullImportOwnerLocked()) {
            updateImportButtonForHomeImport()
        } else {
            when (state) {
                FtpViewModel.ImportState.IDLE, FtpViewModel.ImportState.PAUSED -> {
                    TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumBtnImport, getString(R.string.import_button))
                    binding.photoAlbumBtnImport.isEnabled = true // 空闲和暂停状态都可以点击
                    binding.photoAlbumBtnImport.alpha = 1.0f
                }

                FtpViewModel.ImportState.IMPORTING -> {
                    TextUtils.setTextWithEllipsisAndClickableMarquee(binding.photoAlbumBtnImport, getString(R.string.pause_import))
                    binding.photoAlbumBtnImport.isEnabled = true // 导入状态下可以点击暂停
                    binding.photoAlbumBtnImport.alpha = 1.0f
                }

                null -> throw NoWhenBranchMatchedException()
            }
        }
    }

    private fun onWifiDialogInfo(dialogInfo: AlbumViewModel.WifiDialogInfo?) {
        // 不显示 WiFi 连接相关对话框，仅保留底部进度条显示
    }

    private fun onHomeImportStateChanged(state: FtpViewModel.ImportState?) {
        if (FtpViewModel.isHomeFullImportOwnerLocked()) {
            updateImportButtonForHomeImport()
        } else {
            updateImportButtonForState()
        }
    }

    /**
     * Only the first emission matters visually: it hides the loading overlay shown in initData.
     */
    private fun onAlbumGroupsChanged(groups: List<*>?) {
        // 数据加载完成，隐藏加载指示器
        binding.loadingOverlay.visibility = View.GONE
    }

    /**
     * A null value is treated like false and hides the waiting dialog.
     */
    private fun onSharingLoadingChanged(loading: Boolean?) {
        if (loading == true) {
            DialogHelper.showCustomWaitingDialog(requireContext(), getString(R.string.preparing_share_video))
        } else {
            DialogHelper.hideCustomWaitingDialog()
        }
    }

    private fun onHotspotFallbackChoice(choice: FtpViewModel.HotspotFallbackChoice?) {
        // The value is consumed before the isAdded check, so a choice that arrives while detached
        // is dropped rather than shown later.
        choice?.let { event ->
            // 立即消费事件，防止配置变更导致重复显示
            mViewModel.hotspotFallbackChoice.postValue(null)

            if (!isAdded) return
            hotspotFallbackDialog?.dismiss()
            hotspotFallbackDialog = HotspotFallbackChoiceDialog(
                requireContext(),
                event.ssid,
                event.hotspotOnlyMode,
                { retryHotspotImport() },
                { switchToWifiImport() },
                { cancelHotspotFallback() }
            )
            hotspotFallbackDialog?.show()
        }
    }

    private fun retryHotspotImport() {
        mViewModel.onUserRetryHotspotImport()
    }

    private fun switchToWifiImport() {
        mViewModel.onUserSwitchToWifiImport()
    }

    private fun cancelHotspotFallback() {
        mViewModel.onHotspotFallbackCancelled()
    }

    /**
     * Every non-empty status is shown as a toast; selections are cleared only when it contains one
     * of the two completion strings.
     */
    private fun onSaveToAlbumStatus(status: String?) {
        if (!status.isNullOrEmpty()) {
            ToastUtils.showShort(status)
            if (status.contains(getString(R.string.saved_n_files_to_album)) || status.contains(getString(R.string.save_completed_with_counts))) {
                pagerAdapter.clearAllSelections()
            }
        }
    }

}
