package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.SystemClock
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DeviceImportSession
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.home.HomeGestureOperationActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeListOfRecordingsActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.utils.AiGuideUrlUtils
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.TextUtils

@SuppressLint("SetTextI18n")
class HomeDeterminationFragment :
    BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {
    companion object

    /** 设备 MAC 地址 */
    private var deviceMac: String = ""

    /** BR 上次查询的时间戳（毫秒），用于防抖 */
    private var lastBrQueryMillis: Long = 0L

    /** 全新导入完成标记 */
    private var fullImportCompleted = false
    
    /**
     * 记录全新导入完成时的文件总数（基线值）
     * -1 表示尚未完成过全新导入
     */
    private var baselineFileCount: Int = -1
    
    /** 待导入的文件总数 */
    private var totalFileCount: Int = GlobalStateManager.getInstance().getCurrentTotalFileCount()

    private fun openAiGuideWebPage(url: String) {
        var finalUrl = url
        // The stored MAC is used when this fragment has not set one yet.
        val mac = deviceMac.ifEmpty { MySPUtils.getDeviceMac() }
        if (!mac.isNullOrBlank()) {
            // 设备的触控映射中存在手势 26 时，附带 quad_tap 触发方式
            val hasQuadTapGesture = try {
                // A null tree, or a tree without gesture 26, leaves the URL unchanged.
                AiGlassesDeviceConfigRepository.getInstance().getTouchMappingTree(mac)
                    ?.modules
                    ?.any { module ->
                        module.groups.any { group ->
                            group.mappings.any { it.gestureId == 26 }
                        }
                    } == true
            } catch (e: Exception) {
                // Any failure reading the mapping only drops the extra parameter. The page still
                // opens.
                false
            }
            if (hasQuadTapGesture) {
                finalUrl = AiGuideUrlUtils.appendQueryParameter(finalUrl, "trigger", "quad_tap")
            }
        }
        // Checked after the lookup. If the fragment detached meanwhile, nothing opens.
        val ctx = context ?: return
        AiGuideWebActivity.startFullUrl(ctx, finalUrl, getString(R.string.home_func_silent_search))
    }

    private fun openRouteNavigation(url: String) {
        AiGuideWebActivity.startFullUrl(requireContext(), url, getString(R.string.home_func_route_nav))
    }

    private fun openAiGuideWebPageWhenReady(url: String) {
        launchWhenReady({ openAiGuideWebPage(url) })
    }

    private fun openWeChat() {
        val ctx = context ?: return
        if (!AppUtils.isAppInstalled("com.tencent.mm")) {
            AppToast.normal(getString(R.string.wechat_login_please_install))
            return
        }
        try {
            // This can be null even when the package is installed, so the same toast is shown.
            val intent = ctx.packageManager.getLaunchIntentForPackage("com.tencent.mm")
            if (intent == null) {
                AppToast.normal(getString(R.string.wechat_login_please_install))
                return
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            AppLog.e(TAG, "启动微信失败: ${e.message}", e)
            AppToast.normal(getString(R.string.wechat_login_please_install))
        }
    }

    /**
     * 查询 BR 连接状态（0x16）并同步 UI
     */
    private fun queryBrConnectionStatus() {
        if (!isAdded) return
        // 确保已连接且有 MAC
        if (deviceMac.isEmpty()) return
        if (!GadgetsBleManager.isDeviceConnected(deviceMac)) {
            return
        }

        // uptimeMillis only moves forward and ignores wall-clock changes. The timestamp is stored
        // before the query is sent, so a failed or unanswered query still blocks the next one for
        // 3 s. Example: a query at 10000 ms means 12500 ms is dropped and 13000 ms goes through.
        val currentTime = SystemClock.uptimeMillis()
        // 每 3 秒最多主动查询一次，防止刷屏
        if (currentTime - lastBrQueryMillis < 3000) return
        lastBrQueryMillis = currentTime

        AppLog.d(TAG, "主动查询 GET 0x16 BR 连接状态")
        mViewModel.aiGlassesService.getBRConnectionStatus { success, isConnected, errorMessage ->
            view?.post {
                // The fragment can be detached between posting and running, so this is checked
                // again.
                if (!this.isAdded) return@post
                if (success && isConnected != null) {
                    // 以查询结果同步 UI 状态
                    updateConnectionState(isConnected, false)
                } else {
                    AppLog.d(TAG, "GET 0x16 查询未成功: success=$success, error=$errorMessage")
                }
            }
        }
    }

    /**
     * 更新首页新文件待处理卡片，并同步导入进度显示
     */
    private fun updateNewFilesCard() {
        if (!isAdded) return
        
        // 其他模块正在导入时，首页不展示导入进度/卡片
        if (DeviceImportSession.isOtherModuleImporting(getImportViewModel())) {
            // All three views are hidden so no stale progress stays on screen while another module
            // imports.
            binding.cardNewFiles.visibility = View.GONE
            binding.homeImportProgressRow.visibility = View.GONE
            binding.tvHomeImportDetail.visibility = View.GONE
            return
        }
        
        val fileCount = totalFileCount
        val homeFullImportMarkerLocked = FtpViewModel.isHomeFullImportOwnerLocked()
        
        val importService = getImportViewModel()
        // A state that has not been set yet is treated as IDLE.
        val currentImportState = importService.importStateLiveData.value ?: FtpViewModel.ImportState.IDLE
        val importProgress = importService.importProgress.value
        
        val isReportingImporting = importProgress?.isImporting == true
        // IMPORTING alone is not enough. The progress must also report importing, or the home
        // full-import lock must be held.
        val isImporting = currentImportState == FtpViewModel.ImportState.IMPORTING &&
            (isReportingImporting || homeFullImportMarkerLocked)
        val isShowingImportCompleted = importService.showHomeImportCompletedBanner.value == true
        
        // 判断是否应该显示卡片
        // 显示条件：有文件总数 > 0，或者全新导入完成且基线值 > 0，或者正在导入，或者“导入完成”提示尚未消费
        val shouldShowCard = fileCount > 0 || 
            (fullImportCompleted && baselineFileCount > 0) ||
            isImporting ||
            isShowingImportCompleted
        
        // 更新卡片显示
        binding.cardNewFiles.visibility = if (shouldShowCard) View.VISIBLE else View.GONE
        if (!shouldShowCard) {
            binding.homeImportProgressRow.visibility = View.GONE
            binding.tvHomeImportDetail.visibility = View.GONE
            // Hiding the card also consumes the "import completed" banner flag, so it does not
            // show up later.
            importService.clearShowHomeImportCompletedBanner()
            return
        }

        // 更新消息文本：优先判断导入状态
        if (isImporting) {
            // 正在导入：显示"导入中"文本
            binding.tvHomeNewFilesMessage.text = getString(R.string.importing)
        } else if (isShowingImportCompleted) {
            binding.tvHomeNewFilesMessage.text = getString(R.string.import_completed)
        } else {
            // 显示"N 个新内容待处理"（全新文件数量），使用复数资源
            val newFileCount = fileCount
            binding.tvHomeNewFilesMessage.text = resources.getQuantityString(
                R.plurals.home_new_files_message,
                newFileCount,
                newFileCount
            )
        }

        // 更新导入进度和按钮文本（按导入状态）
        val progress = importProgress
        // The progress row needs a total or a current file name. Without either, the IMPORTING
        // branch below still shows the pause button, but with no row.
        if (isImporting && progress != null &&
            (progress.totalFiles > 0 || progress.currentFileName.isNotEmpty())) {
            // 显示进度行
            binding.homeImportProgressRow.visibility = View.VISIBLE
            binding.tvHomeImportDetail.visibility = View.VISIBLE
            
            // 更新进度条和百分比（只显示当前文件进度）
            val currentFileProgress = progress.currentFileProgress.coerceIn(0f, 100f)
            binding.homeImportProgressBar.progress = currentFileProgress.toInt()
            binding.tvHomeImportPercent.text = getString(R.string.import_progress_percent, currentFileProgress.toDouble())
            
            // 更新详细信息文本（当前文件序号/总数）
            val detailText = if (progress.totalFiles > 0) {
                getString(R.string.import_progress_text, progress.currentFileIndex, progress.totalFiles)
            } else {
                getString(R.string.import_progress_text_simple)
            }
            binding.tvHomeImportDetail.text = detailText
            
            // 导入中：按钮显示「暂停导入」
            TextUtils.setTextWithEllipsisAndClickableMarquee(binding.btnHomeNewFilesImport, getString(R.string.pause_import))
            binding.btnHomeNewFilesImport.isEnabled = true
            binding.btnHomeNewFilesImport.alpha = 1.0f
        } else {
            when (currentImportState) {
                FtpViewModel.ImportState.IMPORTING -> {
                    // 无实时进度时仍显示「暂停导入」
                    binding.homeImportProgressRow.visibility = View.GONE
                    binding.tvHomeImportDetail.visibility = View.GONE
                    TextUtils.setTextWithEllipsisAndClickableMarquee(binding.btnHomeNewFilesImport, getString(R.string.pause_import))
                    binding.btnHomeNewFilesImport.isEnabled = true
                    binding.btnHomeNewFilesImport.alpha = 1.0f
                }
                FtpViewModel.ImportState.IDLE, FtpViewModel.ImportState.PAUSED -> {
                    // 未导入或暂停：显示"导入"
                    binding.homeImportProgressRow.visibility = View.GONE
                    binding.tvHomeImportDetail.visibility = View.GONE
                    TextUtils.setTextWithEllipsisAndClickableMarquee(binding.btnHomeNewFilesImport, getString(R.string.import_button))
                    binding.btnHomeNewFilesImport.isEnabled = true
                    binding.btnHomeNewFilesImport.alpha = 1.0f
                }
            }
        }
    }
    
    private fun requestMediaCaptureStatus() {
        // A query is sent only when the device is connected and media capture is recorded as
        // supported for this MAC.
        if (deviceMac.isEmpty()) return
        if (!GadgetsBleManager.isDeviceConnected(deviceMac)) return
        val supported = PreferenceHelper.getDeviceMediaCaptureSupported(deviceMac)
        if (!supported) return
        // 主动查询一次媒体采集状态
        mViewModel.aiGlassesService.queryMediaCaptureStatus()
    }

    private fun requestBatteryStatus() {
        // An empty LiveData shows as level 0, not charging. Both branches update the UI, and an
        // empty MAC is only logged.
        val level = mViewModel.batteryLevel.value ?: 0
        val charging = mViewModel.isCharging.value == true
        if (deviceMac.isNotEmpty()) {
            updateBatteryStatus(level, charging)
        } else {
            AppLog.w(TAG, "MAC地址为空，无法请求电池电量")
            updateBatteryStatus(level, charging)
        }
    }

    private fun startFindGlassesWhenReady() {
        launchWhenReady({ sendFindMeCommand() })
    }

    private fun sendFindMeCommand() {
        // Throws if no start value is produced. The stop path below checks for null instead.
        val setFindMeValue = SendData.getSetFindMeValue(true)!!
        mViewModel.writeData(
            setFindMeValue,
            description = "寻找眼镜",
            callback = { success, errorMessage ->
                if (success) {
                    AppLog.d(TAG, "已成功发送寻找眼镜指令")
                } else {
                    AppLog.e(TAG, "发送寻找眼镜指令失败: $errorMessage")
                }
            }
        )
        // The dialog opens right after the write is queued, whatever its result. Confirming sends
        // the stop value.
        DialogHelper.showConfirmCancelDialog(
            requireContext(),
            getString(R.string.home_finding_glasses_title),
            getString(R.string.home_finding_glasses_message),
            getString(R.string.setting_media_capture_stop),
            null,
            {
                // 停止寻找眼镜
                val stopValue = SendData.getSetFindMeValue(false)
                if (stopValue != null) {
                    mViewModel.writeData(stopValue, description = "寻找眼镜", callback = { _, _ -> })
                }
            }
        )
    }

    private fun openGestureOperationActivity() {
        ActivityUtils.startActivity(HomeGestureOperationActivity::class.java)
    }

    private fun openRecordingsList() {
        ActivityUtils.startActivity(HomeListOfRecordingsActivity::class.java)
    }

    private fun showToast2(message: String) {
        // The toast is skipped once the hosting activity is finishing or destroyed.
        if (isAdded && context != null && activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            AppToast.normal(message)
        }
    }
}
