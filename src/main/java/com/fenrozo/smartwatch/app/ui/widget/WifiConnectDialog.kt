/*
 * Shows a dialog with a Wi-Fi network's SSID and password. Confirming passes both to
 * WifiGuideHelper.guideUserToConnect and then closes the dialog; cancelling only closes it.
 */
package com.fenrozo.smartwatch.app.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.databinding.DialogWifiConnectBinding
import com.fenrozo.smartwatch.app.utils.WifiGuideHelper

// 自定义WiFi连接引导对话框
class WifiConnectDialog(
    context: Context,
    private val ssid: String,
    private val password: String
) : Dialog(context, R.style.DialogTheme) {

    private lateinit var binding: DialogWifiConnectBinding
    /**
     * The helper is built from the constructor's context when the dialog object is created, before
     * onCreate runs.
     */
    private val guideHelper = WifiGuideHelper(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogWifiConnectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置窗口大小
        window?.apply {
            // Both dimensions wrap the content, so the dialog's size comes from its layout and not
            // from the screen width.
            setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        // 设置WiFi信息
        binding.tvWifiSsid.text = ssid
        binding.tvWifiPassword.text = password

        // 设置按钮点击事件
        setupListeners()
    }

    private fun setupListeners() {
        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        binding.btnConfirm.setOnClickListener {
            // The helper is called before dismiss, so it runs while the dialog is still showing.
            guideHelper.guideUserToConnect(ssid, password)
            dismiss()
        }
    }
}
