/*
 * Shows a dialog after a hotspot connection fails, offering retry, switching to LAN, or cancel.
 * Each button closes the dialog and then runs the matching callback from the constructor. The
 * message text, window size and button visibility are all set once in onCreate from the
 * constructor arguments.
 */
package com.fenrozo.smartwatch.app.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.databinding.DialogHotspotFallbackChoiceBinding

/**
 * 热点连接失败后的选择对话框
 * 提供用户三种选择：
 * 1. 重试连接热点（热点模式）
 * 2. 切换到局域网模式
 * 3. 取消
 */
class HotspotFallbackChoiceDialog(
    context: Context,
    private val ssid: String,
    private val hotspotOnlyMode: Boolean,
    private val onRetryHotspot: () -> Unit,
    private val onSwitchWifi: () -> Unit,
    private val onCancel: () -> Unit
) : Dialog(context, R.style.DialogTheme) {

    private lateinit var binding: DialogHotspotFallbackChoiceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogHotspotFallbackChoiceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // Width is 85% of the screen width in pixels, truncated, so a 1080 px screen gives 918 px;
        // height follows the content.
        val dialogWidth = (displayMetrics.widthPixels * 0.85f).toInt()

        window?.apply {
            setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        // 设置显示文本
        binding.dialogMessage.text = if (ssid.isNotEmpty()) {
            // A non-empty ssid is formatted into the message; an empty string selects the variant
            // with no network name.
            context.getString(R.string.ftp_hotspot_connect_failed_message, ssid)
        } else {
            context.getString(R.string.ftp_hotspot_connect_failed_message_no_ssid)
        }

        // 如果已在热点模式，隐藏"切换到局域网"按钮
        if (hotspotOnlyMode) {
            // In hotspot-only mode the switch button is gone, so onSwitchWifi cannot be reached
            // from this dialog.
            binding.btnSwitchWifi.visibility = View.GONE
        }

        // Each handler dismisses first and then runs its callback, so the callback runs while the
        // dialog is already closing.
        binding.btnRetryHotspot.setOnClickListener {
            dismiss()
            onRetryHotspot()
        }

        binding.btnSwitchWifi.setOnClickListener {
            dismiss()
            onSwitchWifi()
        }

        binding.btnCancel.setOnClickListener {
            dismiss()
            onCancel()
        }
    }
}
