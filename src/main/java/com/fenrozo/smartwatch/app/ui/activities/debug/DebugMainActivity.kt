/*
 * Debug hub screen that opens the other debug tools and controls an advanced mode kept in
 * DebugSecurityManager. On startup it reads that mode to decide whether the advanced entries are
 * shown, then wires every button. Advanced mode is unlocked through a challenge dialog: a
 * challenge is generated, the typed code goes to verifyAndUnlock, and cancelling invalidates the
 * challenge. Turning the mode off calls lockSession at once. After each change the screen is
 * redrawn directly through updateDebugModeUi. Cache clearing asks for confirmation first, then
 * runs in a lifecycle-bound coroutine and reports the outcome by toast.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugMainBinding
import com.fenrozo.smartwatch.app.manager.DebugCacheClearManager
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.activities.scan.BluetoothScanActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import kotlinx.coroutines.launch

/**
 * The base class receives the layout id and supplies mBinding and mViewModel, which every method
 * here uses for views and toasts.
 */
class DebugMainActivity : BaseMvvmActivity<ActivityDebugMainBinding, DebugMainViewModel>(
    R.layout.activity_debug_main
) {

    /**
     * 根据是否已解锁高级调试，驱动调试入口区块的显示状态。
     * 高级模式显示全部高级调试入口；普通模式隐藏高级调试入口。
     */
    private fun updateDebugModeUi(isAdvanced: Boolean) {
        // The mode card stays visible in both branches, so the toggle button can always be
        // reached. Only layoutAdvancedFeatures changes visibility, and the title, description and
        // button label switch to match the mode.
        if (isAdvanced) {
            // 显示快捷区块并暴露页面中已有的图标入口；
            mBinding.cardAdvancedMode.visibility = View.VISIBLE
            mBinding.layoutAdvancedFeatures.visibility = View.VISIBLE
            mBinding.tvDebugModeTitle.text = getString(R.string.debug_mode_advanced_title)
            mBinding.tvDebugModeDesc.text = getString(R.string.debug_mode_advanced_desc)
            // The button shows the action the next tap will perform, so in advanced mode it reads
            // as disable, and in the other branch as enable.
            mBinding.btnToggleAdvancedMode.text = getString(R.string.debug_mode_btn_disable)
        } else {
            // 普通模式隐藏高级调试模块（需授权的 DashScope/多模态入口），模式切换卡片与其余调试入口照常显示
            mBinding.cardAdvancedMode.visibility = View.VISIBLE
            mBinding.layoutAdvancedFeatures.visibility = View.GONE
            mBinding.tvDebugModeTitle.text = getString(R.string.debug_mode_customer_title)
            mBinding.tvDebugModeDesc.text = getString(R.string.debug_mode_customer_desc)
            mBinding.btnToggleAdvancedMode.text = getString(R.string.debug_mode_btn_enable)
        }
    }

    /**
     * Runs only after the confirm dialog is accepted. The first toast appears at once. The work
     * runs in lifecycleScope, so it is cancelled if the activity is destroyed, and then no result
     * toast follows.
     */
    private fun clearAppCache() {
        mViewModel.showToast("正在清除缓存...")
        lifecycleScope.launch {
            runCatching {
                DebugCacheClearManager.clearAppCache(this@DebugMainActivity)
            }.onSuccess { result ->
                mViewModel.showToast("缓存已清除: ${result.clearedText}")
            }.onFailure { t ->
                mViewModel.showToast("清除缓存失败: ${t.message.orEmpty()}")
            }
        }
    }

    /**
     * Called once from initView. Each button either starts a debug activity with a plain explicit
     * Intent and no extras, or shows a toast. Listeners on the advanced buttons are attached no
     * matter the mode, so whether those buttons can be reached depends only on the visibility set
     * in updateDebugModeUi.
     */
    private fun bindClickListeners() {
        mBinding.btnToggleAdvancedMode.setOnClickListener {
            toggleAdvancedMode()
        }

        // AI眼镜调试
        mBinding.btnAiGlassesDebug.setOnClickListener {
            startActivity(Intent(this, DebugAiGlassesActivity::class.java))
        }

        mBinding.btnAiGuideGithubHome.setOnClickListener {
            AiGuideWebActivity.startPreviewHome(this)
        }

        mBinding.btnSuperResolutionDebug.setOnClickListener {
            startActivity(Intent(this, DebugSuperResolutionActivity::class.java))
        }

        // 手表调试
        mBinding.btnWatchDebug.setOnClickListener {
            mViewModel.showToast("手表调试功能开发中...")
        }

        // 电池调试
        mBinding.btnBatteryDebug.setOnClickListener {
            startActivity(Intent(this, DebugBatteryActivity::class.java))
        }

        // 蓝牙调试
        mBinding.btnBluetoothDebug.setOnClickListener {
            mViewModel.showToast("蓝牙调试功能开发中...")
        }

        // 蓝牙扫描调试
        mBinding.btnBluetoothScan.setOnClickListener {
            startActivity(Intent(this, BluetoothScanActivity::class.java))
        }

        // 网络调试
        mBinding.btnNetworkDebug.setOnClickListener {
            mViewModel.showToast("网络调试功能开发中...")
        }

        // WiFi调试
        mBinding.btnWifiDebug.setOnClickListener {
            startActivity(Intent(this, DebugWifiActivity::class.java))
        }

        // FTP调试
        mBinding.btnFtpDebug.setOnClickListener {
            startActivity(Intent(this, DebugFtpActivity::class.java))
        }

        mBinding.btnFileTransferDebug.setOnClickListener {
            startActivity(Intent(this, DebugFileTransferActivity::class.java))
        }

        // 服务器调试
        mBinding.btnServerDebug.setOnClickListener {
            startActivity(Intent(this, DebugServerActivity::class.java))
        }

        // 商品图片调试
        mBinding.btnProductImageDebug.setOnClickListener {
            startActivity(Intent(this, DebugProductImageActivity::class.java))
        }

        // DashScope ASR 调试
        mBinding.btnDashScopeAsrDebug.setOnClickListener {
            startActivity(Intent(this, DebugDashScopeAsrActivity::class.java))
        }

        // DashScope 语音对话调试
        mBinding.btnDashScopeVoiceChatDebug.setOnClickListener {
            startActivity(Intent(this, DebugDashScopeVoiceChatActivity::class.java))
        }

        // DashScope 视觉调试
        mBinding.btnDashScopeVisionDebug.setOnClickListener {
            startActivity(Intent(this, DebugDashScopeVisionActivity::class.java))
        }

        // DashScope 翻译调试
        mBinding.btnDashScopeTranslateDebug.setOnClickListener {
            startActivity(Intent(this, DebugDashScopeTranslateActivity::class.java))
        }

        // DashScope 万象图片编辑调试
        mBinding.btnDashScopeWanxEditDebug.setOnClickListener {
            startActivity(Intent(this, DebugWanxEditActivity::class.java))
        }

        // 多模态 Lite 调试
        mBinding.btnMultimodalLiteDebug.setOnClickListener {
            startActivity(Intent(this, DebugMultimodalLiteActivity::class.java))
        }

        // 数据库调试
        mBinding.btnDatabaseDebug.setOnClickListener {
            mViewModel.showToast("数据库调试功能开发中...")
        }

        // 系统调试
        mBinding.btnSystemDebug.setOnClickListener {
            mViewModel.showToast("系统调试功能开发中...")
        }

        // 日志调试
        mBinding.btnLogDebug.setOnClickListener {
            startActivity(Intent(this, DebugLogActivity::class.java))
        }

        mBinding.btnClearAppCache.setOnClickListener {
            // Clearing never starts straight from the button; it goes through the confirm dialog,
            // whose confirm callback calls clearAppCache.
            showClearCacheConfirmDialog()
        }

        // 调试设置
        mBinding.btnDebugSettings.setOnClickListener {
            startActivity(Intent(this, DebugSettingsActivity::class.java))
        }
    }

    private fun refreshDebugModeUi() {
        // The activity keeps no mode flag of its own; it reads the current state from
        // DebugSecurityManager on each call.
        updateDebugModeUi(DebugSecurityManager.isAdvancedModeEnabled())
    }

    private fun toggleAdvancedMode() {
        // Turning the mode off needs no authorization: the session is locked, the UI is redrawn
        // and the method returns. Turning it on only opens the auth dialog, and the UI stays
        // unchanged until verification succeeds.
        if (DebugSecurityManager.isAdvancedModeEnabled()) {
            DebugSecurityManager.lockSession()
            updateDebugModeUi(false)
            ToastUtils.showShort(R.string.debug_mode_disabled_toast)
            return
        }
        showAdvancedAuthDialog()
    }

    private fun showClearCacheConfirmDialog() {
        DialogHelper.showConfirmCancelDialog(
            this,
            "清除 App 缓存",
            "将清除临时文件、图片缓存、WebView 缓存和设备信息内存缓存；不会清除账号、绑定设备、数据库或普通设置。确定继续吗？",
            "清除",
            "取消",
            object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    clearAppCache()
                }

                // Cancelling the cache dialog does nothing, and no cache is touched.
                override fun onCancel() = Unit
            },
        )
    }

    /**
     * 高级模式授权验证弹窗：
     * - 发起校验时产生并展示挑战码；
     * - 口令验证通过后解锁并即时更新 UI；
     * - 取消时作废当前挑战码。
     */
    private fun showAdvancedAuthDialog() {
        // A new challenge is generated each time the dialog opens. The listener captures this
        // value, so the copy button copies exactly the challenge shown in the message.
        val challenge = DebugSecurityManager.generateChallenge(this)
        DialogHelper.showTextInputDialog(
            this,
            "大模型调试高级授权验证",
            "挑战特征码: $challenge\n(本特征码单次有效且绑定本机，可点击下方复制)",
            "请输入6位临时授权口令",
            android.text.InputType.TYPE_CLASS_TEXT,
            null,
            getString(R.string.dialog_confirm_button),
            getString(R.string.dialog_cancel_button),
            "复制特征码",
            false,
            object : DialogHelper.OnTextInputListener {
                override fun onConfirm(password: String) {
                    // Only a true result from verifyAndUnlock redraws the UI in advanced mode.
                    // Because the unlocked state lives in DebugSecurityManager, refreshDebugModeUi
                    // will read it later as well.
                    if (DebugSecurityManager.verifyAndUnlock(this@DebugMainActivity, password)) {
                        updateDebugModeUi(true)
                        ToastUtils.showShort(R.string.debug_mode_enabled_toast)
                    } else {
                        ToastUtils.showShort("授权口令错误或已失效，请重新获取")
                    }
                }

                override fun onCancel() {
                    // Only the cancel path invalidates the challenge from this screen; the confirm
                    // path leaves that to verifyAndUnlock.
                    DebugSecurityManager.invalidateCurrentChallenge()
                }

                override fun onNeutral(text: String) {
                    // The safe cast means a missing clipboard service skips copying without any
                    // toast. The text argument is ignored, because the captured challenge is
                    // copied, not the typed input.
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
                    if (clipboard != null) {
                        val clip = ClipData.newPlainText("DebugChallenge", challenge)
                        clipboard.setPrimaryClip(clip)
                        ToastUtils.showShort("挑战特征码已复制: $challenge")
                    }
                }
            }
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The mode UI is set before the listeners are bound, so the advanced entries already have
        // the right visibility when the screen first appears. The mode is read only at this point
        // on startup.
        refreshDebugModeUi()
        bindClickListeners()
    }
}
