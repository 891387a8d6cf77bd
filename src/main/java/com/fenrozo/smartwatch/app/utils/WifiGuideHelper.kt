/*
 * Helps a user join a Wi-Fi network by hand. It copies the password to the clipboard, shows a long
 * toast naming the SSID on the UI thread, then opens the system Wi-Fi settings screen.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import com.blankj.utilcode.util.ViewUtils

class WifiGuideHelper(private val context: Context) {
    /**
     * 引导用户手动连接Wi-Fi
     */
    fun guideUserToConnect(ssid: String, password: String) {

        // 1. 将密码复制到剪贴板
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("WiFi Password", password)
        clipboard.setPrimaryClip(clip)

        // 2. 提示用户
        ViewUtils.runOnUiThread {
            Toast
                .makeText(
                    context,
                    "请手动连接 Wi-Fi：${ssid}\n密码已复制，可直接粘贴",
                    Toast.LENGTH_LONG
                )
                .show()
        }

        // 3. 跳转系统 Wi-Fi 设置页面
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS).apply {
            // This flag is needed because the context may not be an Activity, and starting an
            // activity from such a context requires a new task.
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)

    }

}
