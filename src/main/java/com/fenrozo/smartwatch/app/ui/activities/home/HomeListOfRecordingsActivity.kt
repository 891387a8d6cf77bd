/*
 * Shows the phone's local recordings for the connected device and drives their import, playback,
 * multi-select delete and sharing, with RecordingViewModel LiveData as the single source of screen
 * state. initData sets up the list with scroll-triggered paging and observes list, selection,
 * import, progress, hotspot-fallback and FTP-error streams plus the shared DeviceImportSession
 * flags, then starts the first local load and device count query. Whenever an import lock is held
 * (home full import owner, home full import active, or another module importing), the status card
 * is hidden and the import button dimmed. When those flags clear, updateImportStatus recomputes
 * the card from the latest device status text. Back press and the stop dialog go through
 * stopImportAndDisconnect, which cancels the download on IO within 15 s, then turns off device FTP
 * and Wi-Fi before finishing.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAudioCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.audio.AudioTranscodeManager
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.base.adapter.setOnItemClickListener
import com.fenrozo.smartwatch.app.databinding.ActivityHomeListOfRecordingsBinding
import com.fenrozo.smartwatch.app.event.DeviceFullImportCompletedEvent
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DeviceImportSession
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.adapter.RecordingAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.RecordingViewModel
import com.fenrozo.smartwatch.app.ui.widget.HotspotFallbackChoiceDialog
import com.fenrozo.smartwatch.app.utils.DeviceCaptureConflictHelper
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.FtpExceptionToastHelper
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.ShareUtils
import com.fenrozo.smartwatch.app.utils.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The binding and the RecordingViewModel supplied to BaseMvvmActivity are reached as mBinding and
 * mViewModel; the layout resource passed here is the one those bindings refer to.
 */
class HomeListOfRecordingsActivity :
    BaseMvvmActivity<ActivityHomeListOfRecordingsBinding, RecordingViewModel>(
        R.layout.activity_home_list_of_recordings
    ) {

    /**
     * Holds the top-bar multi-select icon once it has been tapped; it is hidden during selection
     * mode and shown again on exit, and stays null (making the ?. calls no-ops) until the first
     * tap.
     */
    private var selectButton: View? = null
    /**
     * One adapter instance serves the RecyclerView and every listener registered in initListener,
     * so replacing it would drop those callbacks.
     */
    private var adapter = RecordingAdapter()
    /**
     * Runnable that clearPendingCallbacks removes from mainHandler; it is nulled after removal so
     * a second clear does nothing.
     */
    private var pendingCallback: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Debounce state for the import button, read and written only by isRapidClick.
     */
    private var lastClickTime = 0L
    /**
     * Example: a click at t=1000 stores 1000; a click at 1200 is rejected (200 < 300) and does not
     * move the stamp; a click at 1350 passes and stores 1350.
     */
    private val clickIntervalMs = 300L

    // 热点模式兜底弹窗引用
    private var hotspotDialog: HotspotFallbackChoiceDialog? = null


    /**
     * Observers are registered before any load is started so the first emissions from
     * loadLocalMedia and queryDeviceFileCounts already reach the UI.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mBinding.recordingRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@HomeListOfRecordingsActivity)
            adapter = this@HomeListOfRecordingsActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Only downward scrolls can trigger paging; upward scrolls and the initial
                    // layout pass (dy = 0) never do.
                    if (dy > 0) { // 向下滚动
                        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                            ?: return
                        val visibleItemCount = layoutManager.childCount
                        val totalItemCount = layoutManager.itemCount
                        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                        // 距离底部5个item时开始加载
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                            if (mViewModel.hasMoreRecordings.value == true && mViewModel.isLoadingMoreRecordings.value == false) {
                                AppLog.d(TAG, "滚动到底部，触发加载更多")
                                mViewModel.loadMoreRecordings()
                            }
                        }
                    }
                }
            })
        }

        setupImportButton()
        setupSwipeRefresh()
        // The device status text drives the import card through updateImportStatus, subject to the
        // cross-module lock checks inside it.
        mViewModel.deviceFileStatus.observe(this) { newStatus ->
            updateImportStatus(newStatus)
        }
        // Cached device counts are loaded before refreshRecordings runs its zero-count check
        // below.
        mViewModel.loadDeviceRecordCountsFromCache()

        mViewModel.recordingList.observe(this) { list ->
            mBinding.recordingRecyclerView.post {
                adapter.submitList(list)
            }
            // An empty list also hides the bottom action bar even in selection mode; a non-empty
            // list leaves that bar to updateSelectionUi.
            if (list.isEmpty()) {
                mBinding.recordingRecyclerView.visibility = View.GONE
                mBinding.llBottomActions.visibility = View.GONE
                mBinding.tvRecordEmptyState.visibility = View.VISIBLE
            } else {
                mBinding.recordingRecyclerView.visibility = View.VISIBLE
                mBinding.tvRecordEmptyState.visibility = View.GONE
            }
            // Item selection flags travel with each new list, so the select-all label is
            // recomputed here to stay in step with them.
            if (mViewModel.isSelectionMode.value == true) {
                updateSelectAllText()
            }
        }

        mViewModel.isSelectionMode.observe(this) { isMode ->
            updateSelectionUi(isMode)
            AppLog.i(TAG, "observeViewModel: isSelectionMode: $isMode")
            // The adapter is told the mode after the surrounding chrome has been switched by
            // updateSelectionUi.
            adapter.setSelectionMode(isMode)
        }

        mViewModel.hasSelectedItems.observe(this) { hasSelected ->
            updateActionButtons(hasSelected)
        }


        // The exception is cleared back to null once shown; the resulting null emission passes
        // through the let without a second toast.
        mViewModel.ftpException.observe(this) { ftpException ->
            ftpException?.let { exception ->
                FtpExceptionToastHelper.showSmartToast(
                    this,
                    exception,
                    targetSsid = mViewModel.targetWifiSsid
                )
                mViewModel.ftpException.value = null
            }
        }

        // 热点模式兜底事件观察：显示用户选择弹窗
        mViewModel.hotspotFallbackChoice.observe(this) { choice ->
            choice ?: return@observe

            // 消费事件，防止重复弹窗
            mViewModel.hotspotFallbackChoice.postValue(null)

            // 关闭旧弹窗
            hotspotDialog?.dismiss()

            // Each choice delegates to the view model: retry over the hotspot, switch to Wi-Fi
            // import, or cancel; the reference is kept so onDestroy and the next event can dismiss
            // it.
            val dialog = HotspotFallbackChoiceDialog(
                context = this,
                ssid = choice.ssid,
                hotspotOnlyMode = choice.hotspotOnlyMode,
                onRetryHotspot = {
                    mViewModel.onUserRetryHotspotImport()
                },
                onSwitchWifi = {
                    mViewModel.onUserSwitchToWifiImport()
                },
                onCancel = {
                    mViewModel.onHotspotFallbackCancelled()
                }
            )
            dialog.show()
            hotspotDialog = dialog
        }

        // A null state is ignored; a non-null one shows or hides the waiting dialog depending on
        // isShowing.
        mViewModel.pauseDialogState.observe(this) { state ->
            state?.let { showPauseDialog(it) }
        }

        mViewModel.importProgress.observe(this) { progressInfo ->
            updateImportProgress(progressInfo)
        }

        // 加载更多状态观察
        mViewModel.isLoadingMoreRecordings.observe(this) { isLoading ->
            mBinding.loadingMoreContainer.visibility =
                if (isLoading == true) View.VISIBLE else View.GONE
        }

        mViewModel.hasMoreRecordings.observe(this) { hasMore ->
            AppLog.d(TAG, "hasMoreRecordings: $hasMore")
        }

        // The adapter receives the overall total, which can be larger than the number of items
        // loaded so far during paging.
        mViewModel.totalRecordingsCount.observe(this) { count ->
            adapter.setTotalRecordingsCount(count)
        }

        // 观察本地列表加载状态
        mViewModel.isLoadingLocalMedia.observe(this) { isLoading ->
            if (isLoading == true) {
                // This full-screen overlay appears only for loads started with showLoadingOverlay
                // = true, as in the first load below.
                DialogHelper.showCustomWaitingDialog(this, getString(R.string.loadding_data))
            } else {
                DialogHelper.hideCustomWaitingDialog()
            }
        }

        // 观察导入状态
        mViewModel.importStateLiveData.observe(this) { importState ->
            when (importState) {
                FtpViewModel.ImportState.IMPORTING -> {
                    TextUtils.setTextWithEllipsisAndClickableMarquee(
                        mBinding.recordingBtnImport,
                        getString(R.string.pause_import)
                    )
                    mBinding.recordingBtnImport.isEnabled = true
                    mBinding.recordingBtnImport.alpha = 1.0f
                }
                FtpViewModel.ImportState.PAUSED -> {
                    TextUtils.setTextWithEllipsisAndClickableMarquee(
                        mBinding.recordingBtnImport,
                        getString(R.string.import_button)
                    )
                    mBinding.recordingBtnImport.isEnabled = true
                    mBinding.recordingBtnImport.alpha = 1.0f
                }
                FtpViewModel.ImportState.IDLE -> {
                    TextUtils.setTextWithEllipsisAndClickableMarquee(
                        mBinding.recordingBtnImport,
                        getString(R.string.import_button)
                    )
                    mBinding.recordingBtnImport.isEnabled = true
                    mBinding.recordingBtnImport.alpha = 1.0f
                }
            }
        }

        // 观察首页全量导入状态
        DeviceImportSession.homeFullImportActive.observe(this) { active ->
            if (active == true) {
                mBinding.recordingCardStatus.visibility = View.GONE
                mBinding.recordingBtnImport.isEnabled = false
                mBinding.recordingBtnImport.alpha = 0.5f
            } else {
                updateImportStatus(mViewModel.deviceFileStatus.value)
            }
        }

        // 观察全局导入状态
        DeviceImportSession.globalImportRunning.observe(this) { running ->
            if (DeviceImportSession.isOtherModuleImporting(mViewModel)) {
                mBinding.recordingCardStatus.visibility = View.GONE
                mBinding.recordingBtnImport.isEnabled = false
                mBinding.recordingBtnImport.alpha = 0.5f
            } else if (!running) {
                updateImportStatus(mViewModel.deviceFileStatus.value)
            }
        }

        // refreshRecordings below calls loadLocalMedia again without the overlay and also
        // queries device counts.
        mViewModel.loadLocalMedia(showLoadingOverlay = true) // 首次加载
        refreshRecordings()
    }

    /**
     * Back press priority is exit selection mode first, then ask to stop an active import, and
     * only otherwise finish.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.recording_list))
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mViewModel.isSelectionMode.value == true) {
                    mViewModel.exitSelectionMode()
                } else if (mViewModel.importProgress.value?.isImporting == true) {
                    showStopImportDialog()
                } else {
                    finish()
                }
            }
        })
    }

    override fun initListener() {
        super.initListener()

        // Selection mode starts only when there is at least one recording; the tapped view is
        // stored so updateSelectionUi can hide and restore it.
        setRightImageButton(SkinManager.img(R.mipmap.home_sound_multi)) { view ->
            val recordings = mViewModel.recordingList.value
            if (recordings.isNullOrEmpty()) {
                ToastUtils.showShort(getString(R.string.status_no_data))
            } else {
                selectButton = view
                startSelectionMode()
            }
        }
        mBinding.btnCancel.setOnClickListener { mViewModel.exitSelectionMode() }
        // Delete and share re-check hasSelectedItems because updateActionButtons only recolors
        // them, and a click can arrive before that observer runs.
        mBinding.btnConfirm.setOnClickListener { if (mViewModel.hasSelectedItems.value == true) showDeleteConfirmDialog() }
        mBinding.btnShare.setOnClickListener { if (mViewModel.hasSelectedItems.value == true) shareSelectedRecordings() }

        // The adapter reports whether the row is currently playing, so the same control toggles
        // between pause and play.
        adapter.setOnPlayPauseClickListener { item, position, isPlaying ->
            if (isPlaying) {
                mViewModel.pauseRecording(item.id)
            } else {
                mViewModel.playRecording(item.id)
            }
        }

        adapter.setOnSelectionChangedListener { item, position, isSelected ->
            mViewModel.toggleItemSelection(item.id, isSelected)
        }

        adapter.setOnItemClickListener { item, position, view ->
            val isSelectionMode = mViewModel.isSelectionMode.value!!
            if (!isSelectionMode) {
                if (item.isPlaying) {
                    mViewModel.pauseRecording(item.id)
                } else {
                    mViewModel.playRecording(item.id)
                }
            } else {
                // In selection mode a row tap flips that item's current selection rather than
                // playing it.
                mViewModel.toggleItemSelection(item.id, !item.isSelected)
            }
        }

        // Tapping either status line starts or stops its marquee so long texts can be read in
        // full.
        mBinding.recordingStatusMessage.setOnClickListener { TextUtils.toggleMarquee(mBinding.recordingStatusMessage) }
        mBinding.recordingProgressText.setOnClickListener { TextUtils.toggleMarquee(mBinding.recordingProgressText) }
    }

    private fun startSelectionMode() {
        mViewModel.enterSelectionMode()
    }

    /**
     * On exit a tv_finish view is also looked up in the root layout and hidden if present.
     */
    private fun updateSelectionUi(isSelectionMode: Boolean) {
        if (isSelectionMode) {
            mBinding.llBottomActions.visibility = View.VISIBLE
            selectButton?.visibility = View.GONE
            updateSelectAllText()
        } else {
            mBinding.llBottomActions.visibility = View.GONE
            val finish = mBinding.root.findViewById<TextView>(R.id.tv_finish)
            finish?.visibility = View.GONE
            selectButton?.visibility = View.VISIBLE
        }
    }

    /**
     * The label and the action both capture allSelected when the text is set, so they are only as
     * current as the last call; calls happen on entering selection mode and on each recordingList
     * emission while selecting.
     */
    private fun updateSelectAllText() {
        if (mViewModel.isSelectionMode.value == true) {
            val allSelected = isAllSelected()
            val leftTextString = if (allSelected)
                getString(R.string.cancel_all_select)
            else
                getString(R.string.all_select)

            setRightText(leftTextString) {
                if (allSelected) {
                    mViewModel.toggleSelectAll(false)
                } else {
                    mViewModel.toggleSelectAll(true)
                }
            }
        }
    }

    private fun isAllSelected(): Boolean {
        val list = mViewModel.recordingList.value ?: return false
        // An empty list counts as not all selected, so the label offers select-all.
        return list.isNotEmpty() && list.all { it.isSelected }
    }

    private fun isRapidClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - lastClickTime < clickIntervalMs) {
            true
        } else {
            lastClickTime = currentTime
            false
        }
    }

    private fun setupImportButton() {
        mBinding.recordingBtnImport.setOnClickListener {
            // Clicks within 300 ms of the last accepted one are dropped before the state switch.
            if (isRapidClick()) return@setOnClickListener

            // A null state is treated as IDLE, so the first tap before any emission starts an
            // import.
            when (mViewModel.importStateLiveData.value ?: FtpViewModel.ImportState.IDLE) {
                FtpViewModel.ImportState.IDLE -> {
                    // 拦截互斥冲突导入
                    val conflict = DeviceCaptureConflictHelper.checkImportConflict()
                    if (conflict != null) {
                        FtpExceptionToastHelper.showSmartToast(this, conflict.ftpException)
                        return@setOnClickListener
                    }
                    mViewModel.triggerBatchExport()
                }
                FtpViewModel.ImportState.IMPORTING -> {
                    mViewModel.pauseImport()
                }
                FtpViewModel.ImportState.PAUSED -> {
                    mViewModel.resumeImport()
                }
            }
        }
    }

    private fun setupSwipeRefresh() {
        mBinding.recordSwipeRefreshLayout.setOnRefreshListener {
            refreshRecordings()
        }

        mBinding.recordSwipeRefreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    /**
     * Used by the first load and by swipe-to-refresh: it requests fresh device counts, rescans
     * local files without the overlay, then decides the card's visibility.
     */
    private fun refreshRecordings() {
        // 1. 查询设备端录音数量
        mViewModel.queryDeviceFileCounts()

        // 2. 重新扫描本地媒体
        mViewModel.loadLocalMedia(showLoadingOverlay = false)

        // 3. 检查设备录音数量，动态调整卡片显示
        if (FtpViewModel.isHomeFullImportOwnerLocked() ||
            DeviceImportSession.homeFullImportActive.value == true ||
            DeviceImportSession.isOtherModuleImporting(mViewModel)
        ) {
            // While an import lock is held the card stays hidden.
            mBinding.recordingCardStatus.visibility = View.GONE
        } else if (mViewModel.deviceRecordCount == 0) {
            // The count is read as it stands when this runs, right after the query call.
            mBinding.recordingCardStatus.visibility = View.GONE
        } else {
            updateImportStatus(mViewModel.deviceFileStatus.value)
        }

        // 4. 停止刷新动画
        mBinding.recordSwipeRefreshLayout.postDelayed({
            mBinding.recordSwipeRefreshLayout.isRefreshing = false
        }, 2000)
    }

    private fun showDeleteConfirmDialog() {
        val selected = mViewModel.getSelectedRecordings()
        // The number of selected recordings is inserted into the message; deletion only happens on
        // confirm.
        val message = getString(R.string.delete_recording_confirm_message, selected.size)
        DialogHelper.showConfirmCancelDialog(
            context = this,
            title = getString(R.string.delete_confirm_title),
            message = message,
            confirmText = getString(R.string.confirm_txt),
            cancelText = getString(R.string.cancel_txt),
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    mViewModel.confirmDeleteSelectedRecordings()
                }

                override fun onCancel() {}
            }
        )
    }

    private fun shareSelectedRecordings() {
        val selected = mViewModel.getSelectedRecordings()
        if (selected.isEmpty()) {
            ToastUtils.showShort(getString(R.string.please_select_files_to_share))
            return
        }

        // IO线程处理：检测需要转码的文件并执行转码
        lifecycleScope.launch(Dispatchers.IO) {
            val filesToShare = mutableListOf<File>()

            for (recording in selected) {
                val file = File(recording.filePath)
                // Missing files are skipped without notice, so the share list can be shorter than
                // the selection, or empty, which shareFiles reports by toast.
                if (file.exists()) {
                    val fileToShare = if (AudioTranscodeManager.needsConversionToWav(file)) {
                        // 检测到非标音频，执行静默转码为标准 WAV
                        com.fenrozo.smartwatch.app.logging.AppLog.i(
                            TAG,
                            "分享前检测到非标音频，执行静默转码为标准 WAV: ${file.name}"
                        )
                        // A failed transcode falls back to the original file through getOrNull, so
                        // sharing still proceeds.
                        AudioTranscodeManager.transcodeToStandardWav(file).getOrNull() ?: file
                    } else {
                        // 标准 WAV，直接使用
                        file
                    }
                    filesToShare.add(fileToShare)
                }
            }

            // 切回主线程进行分享操作
            withContext(Dispatchers.Main) {
                shareFiles(filesToShare)
            }
        }
    }

    /**
     * 分享文件列表
     * 根据数量选择不同的分享方式
     */
    private fun shareFiles(files: List<File>) {
        // One file goes through a direct ACTION_SEND chooser; two or more are passed to
        // ShareUtils.
        if (files.isEmpty()) {
            ToastUtils.showShort(getString(R.string.no_files_available_to_share))
            return
        }
        
        if (files.size == 1) {
            // 单个文件：直接分享
            val fileToShare = files[0]
            try {
                // The authority must match a FileProvider declared for this package; otherwise
                // getUriForFile throws and the catch below shows the failure toast.
                val uri = FileProvider.getUriForFile(
                    this@HomeListOfRecordingsActivity,
                    "$packageName.fileprovider",
                    fileToShare
                )
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_STREAM, uri)
                    type = "audio/*"
                    // The read grant lets the receiving app open the content URI without storage
                    // permission.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(
                    shareIntent, 
                    getString(R.string.share_files_title)
                ))
            } catch (e: Exception) {
                AppLog.e(TAG, "分享单个录音失败", e)
                ToastUtils.showShort("分享失败: ${e.message}")
            }
        } else {
            // 多个文件：批量分享
            try {
                ShareUtils.shareFile(files)
            } catch (e: Exception) {
                AppLog.e(TAG, "批量打包分享录音失败", e)
                ToastUtils.showShort("分享失败: ${e.message}")
            }
        }
    }

    /**
     * EventBus delivers this on the main thread; once a full device import finishes the local list
     * is rescanned without the overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceFullImportCompleted(event: DeviceFullImportCompletedEvent) {

        // 全量导入完成：重新加载本地列表
        mViewModel.loadLocalMedia(showLoadingOverlay = false)
    }

    override fun onMessageEvents(baseEvent: BaseEvent?) {
        if (baseEvent is AIGlassesAudioCountEvent) {
            // Audio count events are ignored while the home full import owner lock is held, so the
            // card does not change during that import.
            if (!FtpViewModel.isHomeFullImportOwnerLocked()) {
                mViewModel.handleAudioCountEvent(baseEvent)
            }
        }
    }

    /**
     * Removes the pending runnable and unregisters the network receiver if one is set; exceptions
     * are swallowed so teardown in onDestroy continues.
     */
    private fun clearPendingCallbacks() {
        try {
            pendingCallback?.let {
                mainHandler.removeCallbacks(it)
            }
            pendingCallback = null
            networkReceiver?.let {
                unregisterReceiver(it)
                networkReceiver = null
            }
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground pauses whatever recording is playing.
        mViewModel.currentPlayingId.value?.let { mViewModel.pauseRecording(it) }
    }

    /**
     * The order matters: the UI is first synced with the real import state, then the owner lock
     * overrides the button, then the Wi-Fi retry check runs.
     */
    override fun onResume() {
        super.onResume()
        // 同步当前实际导入状态到UI
        mViewModel.syncOngoingImportUi()

        // Owner 锁：锁定 Import 按钮
        if (FtpViewModel.isHomeFullImportOwnerLocked()) {
            mBinding.recordingCardStatus.visibility = View.GONE
            mBinding.recordingBtnImport.isEnabled = false
            mBinding.recordingBtnImport.alpha = 0.5f
        }

        mViewModel.checkWifiAndAutoRetry()
    }


    /**
     * Returns early with the card hidden and the button dimmed while another module imports; swipe
     * refresh stays enabled in that branch.
     */
    private fun updateImportStatus(status: String?) {
        // 跨模块互斥：另一模块正在导入时本页不展示
        if (DeviceImportSession.isOtherModuleImporting(mViewModel)) {
            mBinding.recordingCardStatus.visibility = View.GONE
            mBinding.recordingBtnImport.isEnabled = false
            mBinding.recordingBtnImport.alpha = 0.5f
            mBinding.recordSwipeRefreshLayout.isEnabled = true
            return
        }
        if (!status.isNullOrEmpty()) {
                TextUtils.setTextWithEllipsisAndClickableMarquee(mBinding.recordingStatusMessage, status)
                mBinding.recordingCardStatus.visibility = View.VISIBLE

                // Compared against two string resources. Example: a status equal to the importing
                // text disables the button at 0.5 alpha and disables swipe refresh, while any
                // other non-empty text re-enables both.
                val isImporting = status == getString(R.string.importing) ||
                        status == getString(R.string.status_importing)
                mBinding.recordingBtnImport.isEnabled = !isImporting

                if (!mBinding.recordingBtnImport.isEnabled) {
                    mBinding.recordingBtnImport.alpha = 0.5f
                } else {
                    mBinding.recordingBtnImport.alpha = 1.0f
                }

                mBinding.recordSwipeRefreshLayout.isEnabled = !isImporting
            } else {
                mBinding.recordingCardStatus.visibility = View.GONE
                mBinding.recordingBtnImport.isEnabled = true
                mBinding.recordingBtnImport.alpha = 1.0f
                mBinding.recordSwipeRefreshLayout.isEnabled = true
            }
    }

    /**
     * Confirming stops the import and disconnects first, and finishes the activity only from the
     * completion callback.
     */
    private fun showStopImportDialog() {
        DialogHelper.showConfirmCancelDialog(
            context = this,
            title = getString(R.string.import_stop_dialog_title),
            message = getString(R.string.import_stop_dialog_message),
            confirmText = getString(R.string.stop_txt),
            cancelText = getString(R.string.cancel_txt),
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    stopImportAndDisconnect {
                        closeActivity()
                    }
                }

                override fun onCancel() {}
            }
        )
    }

    private fun closeActivity() {
        finish()
    }

    /**
     * Progress is reset and the import state released on the main thread before the IO work
     * starts, so the UI stops showing an import at once.
     */
    private fun stopImportAndDisconnect(onComplete: () -> Unit) {
        // 页面已销毁或正在结束时直接回调
        if (isDestroyed || isFinishing) {
            onComplete()
            return
        }

        // 显示等待对话框
        DialogHelper.showCustomWaitingDialog(this, getString(R.string.dialog_stopping_download))

        // 重置进度并释放导入状态锁
        mViewModel.resetImportProgressPublic()
        mViewModel.releaseImportState()

        // 获取AIGlassesService并执行停止操作
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 步骤1：停止下载并等待完全停止（带超时保护）
                // 超时机制，避免无限等待阻塞
                val stopResult = withTimeoutOrNull(15000L) {
                    // 取消下载任务
                    mViewModel.cancelCurrentDownload()

                    // 主动断开FTP连接
                    mViewModel.disconnectAndWait()

                    // 等待下载真正停止
                    val ftpManager = FtpManager.getInstance()
                    var waitCount = 0
                    val maxWaitCount = 30  // 最多等待15秒

                    while (ftpManager.isDownloading() && waitCount < maxWaitCount) {
                        delay(500)
                        waitCount++
                    }

                    // 记录等待结果
                    if (ftpManager.isDownloading()) {
                        AppLog.w(
                            TAG,
                            "stopImportAndDisconnect: 下载状态检查超时，但继续执行清理"
                        )
                    } else {
                        AppLog.d(TAG, "stopImportAndDisconnect: 下载已成功停止")
                    }
                }

                // Null means only that the timeout fired; the block otherwise completes with Unit.
                if (stopResult == null) {
                    AppLog.w(
                        TAG,
                        "stopImportAndDisconnect: 等待下载停止超时（15秒），强制继续"
                    )
                }

                // 步骤2：停止设备FTP服务
                mViewModel.aiGlassesService.disableFtpService()

                // 步骤3：断开WiFi
                mViewModel.aiGlassesService.disconnectWifi()

            } catch (e: Exception) {
                AppLog.e(
                    TAG,
                    "stopImportAndDisconnect: 停止下载过程中发生异常",
                    e
                )
            } finally {
                // 步骤4：关闭等待对话框
                withContext(Dispatchers.Main) {
                    if (!isDestroyed && !isFinishing) {
                        DialogHelper.hideCustomWaitingDialog()
                    }

                    // 步骤5：执行回调（注意：网络监听器会在onDestroy中清理）
                    onComplete()
                }
            }
        }
    }

    /**
     * Both buttons share one enabled state; the selected colors come from fixed resources, and the
     * idle colors come from the current skin attributes.
     */
    private fun updateActionButtons(hasSelectedItems: Boolean) {
        mBinding.btnConfirm.isEnabled = hasSelectedItems
        mBinding.btnShare.isEnabled = hasSelectedItems

        if (hasSelectedItems) {
            mBinding.btnShare.backgroundTintList = ColorStateList.valueOf(getColor(R.color.home_share_bg_color))
            mBinding.btnShare.setTextColor(Color.WHITE)
            mBinding.btnConfirm.backgroundTintList = ColorStateList.valueOf(getColor(R.color.home_delete_bg_color))
            mBinding.btnConfirm.setTextColor(Color.WHITE)
        } else {
            val cardBgColor = SkinManager.resolveColor(this, R.attr.skinCardBg)
            val textColor = SkinManager.resolveColor(this, R.attr.skinTextSecondary)
            mBinding.btnShare.backgroundTintList = ColorStateList.valueOf(cardBgColor)
            mBinding.btnShare.setTextColor(textColor)
            mBinding.btnConfirm.backgroundTintList = ColorStateList.valueOf(cardBgColor)
            mBinding.btnConfirm.setTextColor(textColor)
        }
    }

    private fun updateImportProgress(progressInfo: FtpViewModel.ImportProgressInfo?) {
        if (progressInfo?.isImporting == true) {
            mBinding.recordingProgressText.visibility = View.VISIBLE
            mBinding.recordingProgressBar.visibility = View.VISIBLE

            // With totalFiles = 0 a simple progress text is shown instead of current/total.
            val progressText = if (progressInfo.totalFiles > 0) {
                getString(
                    R.string.import_progress_text,
                    progressInfo.currentFileIndex,
                    progressInfo.totalFiles
                )
            } else {
                getString(R.string.import_progress_text_simple)
            }

            TextUtils.setTextWithEllipsisAndClickableMarquee(
                mBinding.recordingProgressText,
                progressText
            )

            // The fractional percentage is truncated, then clamped, for example 120.7 becomes 120
            // and then 100.
            mBinding.recordingProgressBar.progress =
                progressInfo.currentFileProgress.toInt().coerceIn(0, 100)

            // Pull-to-refresh is disabled during an active import and re-enabled when it ends.
            mBinding.recordSwipeRefreshLayout.isEnabled = false

        } else {
            mBinding.recordingProgressText.visibility = View.GONE
            mBinding.recordingProgressBar.visibility = View.GONE

            mBinding.recordSwipeRefreshLayout.isEnabled = true
        }
    }

    /**
     * Unregistered and nulled by clearPendingCallbacks when the activity is destroyed.
     */
    private var networkReceiver: BroadcastReceiver? = null

    private fun showPauseDialog(dialogState: FtpViewModel.PauseDialogState) {
        // Uses the same DialogHelper waiting-dialog calls as the local-media loading overlay.
        if (dialogState.isShowing) {
            DialogHelper.showCustomWaitingDialog(this, dialogState.message)
        } else {
            DialogHelper.hideCustomWaitingDialog()
        }
    }

    /**
     * Dismisses the hotspot dialog, pauses playback and clears the handler callbacks and the
     * receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        hotspotDialog?.dismiss()
        hotspotDialog = null
        mViewModel.currentPlayingId.value?.let { mViewModel.pauseRecording(it) }
        clearPendingCallbacks()
    }
}
