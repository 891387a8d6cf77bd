/*
 * Shows a debug settings screen whose list rows, buttons and dialogs pass user actions to
 * mViewModel and then redraw from the LiveData it exposes. initView sets up the toolbar, builds
 * the adapter, binds the buttons and only then subscribes the observers, so every observer can
 * rely on the adapter. Feature details arrive through the showFeatureDetails stream. Three
 * features open their own choice or text-input dialogs, and the rest get a generic enable/disable
 * dialog. Every dialog opened for a feature calls hideFeatureDetails on each of its exits. The
 * language and mock-version dialogs change settings that need a restart, and the mock-version path
 * offers to relaunch the app and end the process.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugSettingsBinding
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.DebugManager.DebugFeature
import com.fenrozo.smartwatch.app.ui.adapters.DebugFeatureAdapter
import com.fenrozo.smartwatch.app.ui.repositories.DebugSettingsRepository
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugSettingsViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper

/**
 * 调试设置 Activity
 *
 * 提供 Debug 功能的配置界面
 */
class DebugSettingsActivity : BaseMvvmActivity<ActivityDebugSettingsBinding, DebugSettingsViewModel>(
    R.layout.activity_debug_settings
) {

    // ==================== 私有字段 ====================

    private lateinit var debugFeatureAdapter: DebugFeatureAdapter

    // ==================== BaseMvvmActivity 实现 ====================

    override fun initView(savedInstanceState: Bundle?) {
        // Runs the base class setup first. The steps below use mBinding and mViewModel, so they
        // come after it.
        super.initView(savedInstanceState)

        // 设置标题栏
        setupToolbar()

        // 初始化 RecyclerView
        setupRecyclerView()

        // 初始化按钮点击事件
        bindClickListeners()

        // 观察ViewModel状态
        observeViewModel()
    }

    /**
     * Sends the toolbar's up arrow to the normal back handling. Returning true marks the
     * navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The adapter calls this when a row's switch changes. The row only reports the change; the
     * view model applies it, and the new state returns through debugStates.
     */
    private fun onFeatureToggled(feature: DebugFeature, enabled: Boolean) {
        mViewModel.setDebugFeature(feature, enabled)
    }

    /**
     * 设置工具栏
     */
    private fun setupToolbar() {
        // The title is set before setSupportActionBar so that the action bar takes it over. The up
        // arrow enabled below leads to onSupportNavigateUp.
        mBinding.toolbar.title = "调试设置"
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * 设置 RecyclerView
     */
    private fun setupRecyclerView() {
        val recyclerView = mBinding.recyclerViewDebugFeatures
        // debugFeatureAdapter is lateinit and gets its only value here. initView calls this before
        // observeViewModel because the observers use the adapter, and reading it earlier would
        // throw.
        debugFeatureAdapter = DebugFeatureAdapter(
            ::onFeatureToggled,
            ::onFeatureDetailsRequested
        )

        // A vertical list that shows one row per feature.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = debugFeatureAdapter
    }

    /**
     * 功能详情回调
     */
    private fun onFeatureDetailsRequested(feature: DebugFeature) {
        // Details are not shown directly. The request goes to the view model, which publishes the
        // feature on showFeatureDetails, and the observer there opens the dialog.
        mViewModel.showFeatureDetails(feature)
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // Reset only asks the view model to show the confirmation. The real reset happens in the
        // dialog's confirm handler.
        mBinding.btnResetAll.setOnClickListener {
            onResetAllClick()
        }

        // Reloads the feature states. The result comes back through debugStates and isLoading.
        mBinding.btnRefresh.setOnClickListener {
            mViewModel.refreshDebugStates()
        }

        // Opens the language picker dialog.
        mBinding.btnLanguageToggle.setOnClickListener {
            onLanguageToggleClick()
        }
    }

    /**
     * 重置所有功能
     */
    private fun onResetAllClick() {
        // Sets showResetDialog through the view model, whose observer then opens the confirmation
        // dialog.
        mViewModel.showResetConfirmation()
    }

    private fun observeViewModel() {
        // 观察调试功能状态
        mViewModel.debugStates.observe(this) { debugStates ->
            debugFeatureAdapter.updateDebugStates(debugStates)
            // Recounts from the view model each time the states change. The enabledCount and
            // totalCount observers below write the same two text views, so the last update to
            // arrive wins.
            updateCounts()
        }

        // 观察调试数据
        mViewModel.debugData.observe(this) { debugData ->
            debugFeatureAdapter.updateDebugData(debugData)
        }

        // 观察操作结果
        mViewModel.operationResult.observe(this) { result ->
            when (result) {
                is DebugSettingsRepository.OperationResult.Success -> {
                    // Success messages are shown as they are. Error messages get a prefix below so
                    // they read differently.
                    showToast(result.message)
                }
                is DebugSettingsRepository.OperationResult.Error -> {
                    showToast("错误: ${result.message}")
                }
            }
        }

        // 观察加载状态
        mViewModel.isLoading.observe(this) { isLoading ->
            mBinding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // 观察对话框状态
        mViewModel.showResetDialog.observe(this) { showResetDialog ->
            if (showResetDialog) {
                // The dialog opens only when the value is true. A false value, such as the one set
                // by hideResetDialog on cancel, does nothing.
                showResetConfirmDialog()
            }
        }

        // A null value means no dialog is open, so it is skipped. Any non-null feature opens its
        // details dialog.
        mViewModel.showFeatureDetails.observe(this) { feature ->
            feature?.let { showFeatureDetailsDialog(it) }
        }

        // 观察计数更新
        mViewModel.enabledCount.observe(this) { count ->
            mBinding.tvEnabledCount.text = "已启用: $count"
        }

        // The total is shown from this stream, but updateCounts also overwrites it after each
        // state change.
        mViewModel.totalCount.observe(this) { count ->
            mBinding.tvTotalCount.text = "总计: $count"
        }
    }

    /**
     * Counts the lists returned by the view model. For example, 3 enabled features out of 12 gives
     * "已启用: 3" and "总计: 12".
     */
    private fun updateCounts() {
        val enabledCount = mViewModel.getEnabledDebugFeatures().size
        val totalCount = mViewModel.getAllDebugFeatures().size
        mBinding.tvEnabledCount.text = "已启用: $enabledCount"
        mBinding.tvTotalCount.text = "总计: $totalCount"
    }

    /**
     * 显示重置确认对话框
     */
    private fun showResetConfirmDialog() {
        // The dialog is not cancelable, so the user must pick a button. This makes sure the dialog
        // flag is either acted on or cleared.
        DialogHelper.showConfirmCancelDialog(
            this,
            title = "重置确认",
            message = "确定要重置所有调试设置吗？此操作不可撤销。",
            confirmText = "确定",
            cancelText = "取消",
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    // Hands the reset to the view model. Its result appears later through
                    // operationResult.
                    mViewModel.confirmResetAllSettings()
                }

                override fun onCancel() {
                    // Clears showResetDialog so that the dialog does not show again the next time
                    // the observer is called.
                    mViewModel.hideResetDialog()
                }
            },
            cancelable = false
        )
    }

    /**
     * 显示功能详情
     */
    private fun showFeatureDetailsDialog(feature: DebugFeature) {
        // These three checks send special features to their own dialogs and return early. Every
        // other feature falls through to the generic details dialog.
        if (feature == DebugFeature.MOCK_FOREIGN_VERSION) {
            showMockForeignVersionDialog()
            return
        }
        if (feature == DebugFeature.MAP_TRANSFER_MODE) {
            showMapTransferModeDialog()
            return
        }
        if (feature == DebugFeature.AI_GUIDE_PREVIEW) {
            showAiGuidePreviewDialog()
            return
        }

        // Reads description, state and data at the moment the dialog opens. The texts do not
        // update while it stays open.
        val description = mViewModel.getFeatureDescription(feature)
        val isEnabled = mViewModel.isDebugFeatureEnabled(feature)
        val debugData = mViewModel.getDebugData(feature)

        val message = buildString {
            appendLine("功能: ${feature.displayName}")
            appendLine("状态: ${if (isEnabled) "已启用" else "已禁用"}")
            appendLine("描述: $description")
            // The data line is added only when the feature has stored data.
            debugData?.let { appendLine("数据: $it") }
        }

        // The confirm label shows the opposite of the current state, so confirming always flips
        // the feature.
        DialogHelper.showConfirmCancelDialog(
            this,
            title = "功能详情",
            message = message,
            confirmText = if (isEnabled) "禁用" else "启用",
            cancelText = "取消",
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    // Toggles first and then clears the details flag, so the observer does not
                    // open this dialog again.
                    mViewModel.toggleDebugFeature(feature)
                    mViewModel.hideFeatureDetails()
                }

                override fun onCancel() {
                    mViewModel.hideFeatureDetails()
                }
            }
        )
    }

    /**
     * 语言切换按钮点击回调
     */
    private fun onLanguageToggleClick() {
        showLanguageSwitchDialog()
    }

    /**
     * 显示语言切换对话框
     */
    private fun showLanguageSwitchDialog() {
        // Shown names, kept parallel to languageCodes. Entry i here must match code i there, so
        // edits must change both arrays in the same order.
        val languageOptions = arrayOf(
            "简体中文 (zh-CN)",
            "繁体中文 (香港 zh-HK)",
            "繁体中文 (台湾 zh-TW)",
            "英语 (en)",
            "日语 (ja)",
            "韩语 (ko)",
            "法语 (fr)",
            "德语 (de)",
            "俄语 (ru)",
            "西班牙语 (es)",
            "意大利语 (it)",
            "阿拉伯语 (ar)",
            "泰语 (th)",
            "越南语 (vi)",
            "印尼语 (id)",
            "印地语 (hi)",
            "土耳其语 (tr)",
            "葡萄牙语 (pt)",
            "波兰语 (pl)",
            "荷兰语 (nl)",
            "马来语 (ms)",
            "希腊语 (el)",
            "捷克语 (cs)",
            "丹麦语 (da)",
            "芬兰语 (fi)",
            "挪威语 (no)",
            "瑞典语 (sv)",
            "斯洛伐克语 (sk)",
            "匈牙利语 (hu)",
            "罗马尼亚语 (ro)",
            "保加利亚语 (bg)",
            "克罗地亚语 (hr)",
            "爱沙尼亚语 (et)",
            "拉脱维亚语 (lv)",
            "斯洛文尼亚语 (sl)",
            "孟加拉语 (bn)",
            "波斯语 (fa)",
            "希伯来语 (iw)",
            "菲律宾语 (tl)",
            "缅甸语 (my)",
            "乌克兰语 (uk)"
        )

        // Codes sent to switchLanguage. They have the same length and order as languageOptions.
        val languageCodes = arrayOf(
            "zh-CN", "zh-HK", "zh-TW",
            "en", "ja", "ko", "fr", "de", "ru", "es", "it",
            "ar", "th", "vi", "id", "hi", "tr", "pt", "pl",
            "nl", "ms", "el", "cs", "da", "fi", "no", "sv",
            "sk", "hu", "ro", "bg", "hr", "et", "lv", "sl",
            "bn", "fa", "iw", "tl", "my", "uk"
        )

        // The lookup tries an exact match first, then the first code that starts with the current
        // value. For example, "zh" matches zh-CN at index 0, while "en-US" matches nothing because
        // no code starts with it, so the result is -1.
        val currentLanguage = mViewModel.getCurrentLanguageCode()
        // 精确匹配失败时按前缀匹配，仍无匹配则为 -1
        val currentIndex = languageCodes.indexOf(currentLanguage).takeIf { it != -1 }
            ?: languageCodes.indexOfFirst { it.startsWith(currentLanguage) }

        DialogHelper.showSingleChoiceDialog(
            this,
            title = "选择语言 (全部支持语种)",
            items = languageOptions,
            selectedIndex = currentIndex,
            cancelText = "取消",
            listener = object : com.fenrozo.smartwatch.app.utils.DialogHelper.OnSingleChoiceListener {
                override fun onItemSelected(selectedIndex: Int) {
                    // The dialog index selects from both parallel arrays.
                    val selectedLanguageCode = languageCodes[selectedIndex]
                    mViewModel.switchLanguage(selectedLanguageCode)
                    // The toast says the change takes effect only after the app restarts.
                    showToast("已切换到 ${languageOptions[selectedIndex]}，重启应用后生效")
                }
                override fun onCancel() {}
            },
            dismissOnSelect = true
        )
    }

    /**
     * 显示导图传输模式选择对话框
     */
    private fun showMapTransferModeDialog() {
        // The mode is stored as an index into these labels: 0 adaptive, 1 forced hotspot, 2 forced
        // WiFi.
        val modeOptions = arrayOf("默认自适应 (自动降级)", "强制热点导图", "强制WiFi导图")
        // Stored data that is missing or not an Int falls back to 0, the adaptive mode.
        val selectedModeIndex = mViewModel.getDebugData(DebugFeature.MAP_TRANSFER_MODE) as? Int ?: 0

        DialogHelper.showSingleChoiceDialog(
            this,
            title = "选择导图连接方式",
            items = modeOptions,
            selectedIndex = selectedModeIndex,
            cancelText = "取消",
            listener = object : com.fenrozo.smartwatch.app.utils.DialogHelper.OnSingleChoiceListener {
                override fun onItemSelected(selectedIndex: Int) {
                    mViewModel.setDebugData(DebugFeature.MAP_TRANSFER_MODE, selectedIndex)
                    mViewModel.hideFeatureDetails()
                }
                override fun onCancel() {
                    mViewModel.hideFeatureDetails()
                }
            },
            dismissOnSelect = true,
            cancelable = false
        )
    }

    /**
     * previouslyEnabled is read once, before the dialog opens. It sets both the neutral button's
     * label and what that button does.
     */
    private fun showAiGuidePreviewDialog() {
        val previouslyEnabled = mViewModel.isDebugFeatureEnabled(DebugFeature.AI_GUIDE_PREVIEW)
        val defaultUrl = DebugManager.getAiGuidePreviewBaseUrlOrDefault()
        // 输入为空时使用的示例基址
        val exampleUrl = "https://docs.example/ai-guide/"
        // The input box starts with the stored URL, or with the default from DebugManager. The
        // fixed example URL is used only as the hint and as the value that replaces blank input.
        DialogHelper.showTextInputDialog(
            this,
            title = "H5 操作说明预览",
            message = "粘贴 GitHub Pages 基址（须以 / 结尾）。仅 Debug 包生效；关闭开关后回正式域名。\n有已保存 URL 时，点列表开关可直接切正式↔预览。\n也可在调试中心用「H5 GitHub 预览首页」直接打开看版本号。",
            hint = exampleUrl,
            initialText = defaultUrl,
            confirmText = "保存并启用",
            cancelText = "取消",
            neutralText = if (previouslyEnabled) "仅禁用" else "仅保存 URL",
            cancelable = false,
            listener = object : DialogHelper.OnTextInputListener {
                override fun onConfirm(text: String) {
                    // Blank input is replaced by the example URL, so an empty value is never
                    // saved.
                    val url = text.ifBlank { exampleUrl }
                    mViewModel.setDebugData(DebugFeature.AI_GUIDE_PREVIEW, url)
                    mViewModel.setDebugFeature(DebugFeature.AI_GUIDE_PREVIEW, true)
                    mViewModel.hideFeatureDetails()
                    // The toast reads the base URL back from DebugManager after the save, not from
                    // the typed text.
                    showToast("已启用预览: ${DebugManager.aiGuidePreviewBaseUrl}")
                }

                override fun onCancel() {
                    mViewModel.hideFeatureDetails()
                }

                override fun onNeutral(text: String) {
                    val url = text.ifBlank { exampleUrl }
                    mViewModel.setDebugData(DebugFeature.AI_GUIDE_PREVIEW, url)
                    // The neutral button always saves the URL. It also turns the preview off, but
                    // only when the preview was on when the dialog opened.
                    if (previouslyEnabled) {
                        mViewModel.setDebugFeature(DebugFeature.AI_GUIDE_PREVIEW, false)
                        showToast("已关闭 H5 预览，使用正式域名")
                    } else {
                        showToast("已保存预览 URL（尚未启用）")
                    }
                    mViewModel.hideFeatureDetails()
                }
            }
        )
    }

    /**
     * 显示版本模拟对话框
     */
    private fun showMockForeignVersionDialog() {
        val versionOptions = arrayOf("国内版本环境 (China)", "国外版本环境 (Foreign)")
        // Index 1 means foreign and 0 means China, the same mapping used by onItemSelected below.
        val selectedIndex = if (DebugManager.isMockForeignVersion()) 1 else 0

        DialogHelper.showSingleChoiceDialog(
            this,
            title = "模拟版本环境设置",
            items = versionOptions,
            selectedIndex = selectedIndex,
            cancelText = "取消",
            listener = object : com.fenrozo.smartwatch.app.utils.DialogHelper.OnSingleChoiceListener {
                override fun onItemSelected(selectedIndex: Int) {
                    val isForeign = selectedIndex == 1
                    // Either choice writes the mock flag explicitly, so picking China sets it to
                    // false and does not fall back to the build flavor.
                    DebugManager.setMockForeignVersion(isForeign)
                    mViewModel.hideFeatureDetails()
                    showRestartDialog(versionOptions[selectedIndex])
                }
                // Turns the feature off through DebugManager directly, not through mViewModel.
                override fun onNeutral() {
                    // 恢复跟从 BuildFlavor，关闭模拟开关
                    DebugManager.setDebugFeature(DebugFeature.MOCK_FOREIGN_VERSION, false)
                    mViewModel.hideFeatureDetails()
                    showRestartDialog("BuildFlavor 原生配置")
                }
                override fun onCancel() {
                    mViewModel.hideFeatureDetails()
                }
            },
            dismissOnSelect = true,
            neutralText = "恢复跟从 BuildFlavor",
            cancelable = false
        )
    }

    /**
     * 显示变更环境后的重启提示对话框
     */
    private fun showRestartDialog(selectedEnv: String) {
        // Not cancelable, so the user must choose between restarting now or later.
        DialogHelper.showConfirmCancelDialog(
            this,
            title = "提示",
            message = "已切换环境为：$selectedEnv。\n为了使网络域名、登录组件及所有全局环境配置生效，建议立即重启 App。",
            confirmText = "立即重启",
            cancelText = "稍后重启",
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    val packageManager = packageManager
                    val intent = packageManager.getLaunchIntentForPackage(packageName)
                    // NEW_TASK with CLEAR_TASK starts the launcher activity in a fresh task and
                    // removes the current one.
                    intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    // Ends the process right after the launch request, so the new start reads the
                    // changed environment settings.
                    Runtime.getRuntime().exit(0)
                }
                override fun onCancel() {
                    // 暂不重启，直接关闭弹窗
                }
            },
            cancelable = false
        )
    }

    /**
     * 显示 Toast 消息
     */
    private fun showToast(message: String) {
        // A short toast through ToastUtils.
        ToastUtils.showShort(message)
    }
}
