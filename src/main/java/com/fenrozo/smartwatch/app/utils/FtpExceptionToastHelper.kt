/*
 * Turns an FtpException into feedback for the user. showSmartToast first picks a text for each
 * error group, using either the short messageResId or the longer descriptionResId. It then opens a
 * dialog for WIFI_MISMATCH, WIFI_DISABLED, WIFI_NOT_CONNECTED and WAN_CONNECTION_FAILED, or else
 * hands the text to AppToast.error. The three WiFi dialogs are built the same way: set a layout,
 * block dismissal, wire two buttons, show, then size the window. The other three methods skip that
 * routing and show a plain Toast in a fixed format.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.ui.activities.home.HomeGlassesSettingsGlassesWifiActivity

/**
 * Holds no state, and every method reads only its arguments, so the methods can be called in any
 * order.
 */
object FtpExceptionToastHelper {

    /**
     * 显示智能提示（根据错误类型显示简短或完整信息）
     * - 连接错误：简短提示
     * - 文件错误：简短提示
     * - 蓝牙错误：完整提示
     * - 其他错误：根据类型智能选择
     */
    fun showSmartToast(context: Context, exception: FtpException, targetSsid: String? = null) {
        // The when has no else branch, so it must cover every FtpException constant. A constant
        // added to the enum makes this expression fail to compile until it is placed in one of the
        // groups.
        val message = when (exception) {
            // ========== 连接错误：显示简短提示 ==========
            FtpException.CONNECTION_FAILED,
            FtpException.CONNECTION_TIMEOUT,
            FtpException.LOGIN_FAILED,
            FtpException.DISCONNECTED,
            FtpException.CONNECTION_ERROR -> {
                context.getString(exception.messageResId)
            }
            
            // ========== WiFi相关错误：显示完整描述 ==========
            FtpException.WIFI_NOT_CONNECTED,
            FtpException.WIFI_INFO_INCOMPLETE,
            FtpException.WIFI_MISMATCH,
            FtpException.WIFI_QUERY_FAILED,
            FtpException.WIFI_SETTINGS_REQUIRED,
            FtpException.WIFI_DISCONNECTED,
            FtpException.WIFI_DISABLED -> {
                // WIFI_MISMATCH, WIFI_DISABLED and WIFI_NOT_CONNECTED are matched again by code
                // below and open dialogs. For those three, this description is not what the user
                // sees.
                context.getString(exception.descriptionResId)
            }
            
            // WAN错误：显示简短提示
            FtpException.WAN_RESTART_FAILED,
            FtpException.WAN_RESTART_TIMEOUT,
            FtpException.WAN_MAX_RETRIES_EXCEEDED,
            FtpException.WAN_SWITCH_DISABLED,
            FtpException.WAN_CONNECTION_FAILED,
            FtpException.WAN_STATUS_QUERY_FAILED -> {
                // WAN_CONNECTION_FAILED is routed to a DialogHelper dialog below, so the remaining
                // WAN codes are the ones that show this short text in the toast.
                context.getString(exception.messageResId)
            }
            
            // FTP服务错误：显示完整描述
            FtpException.FTP_SERVICE_ENABLE_FAILED,
            FtpException.FTP_SERVICE_DISABLE_FAILED,
            FtpException.FTP_IP_NOT_FOUND -> {
                context.getString(exception.descriptionResId)
            }
            
            // ========== 文件错误：显示简短提示 ==========
            FtpException.FILE_LIST_FAILED,
            FtpException.FILE_DOWNLOAD_FAILED,
            FtpException.FILE_DELETE_FAILED,
            FtpException.FILE_UPLOAD_FAILED,
            FtpException.FILE_NOT_FOUND,
            FtpException.FILE_ACCESS_DENIED -> {
                context.getString(exception.messageResId)
            }
            
            // ========== 蓝牙错误：显示完整提示 ==========
            FtpException.BLUETOOTH_DISCONNECTED,
            FtpException.BLUETOOTH_RECONNECT_FAILED,
            FtpException.BLUETOOTH_DEVICE_NOT_FOUND,
            FtpException.BLUETOOTH_MAC_ADDRESS_EMPTY,
            FtpException.BLUETOOTH_DEVICE_TIMEOUT -> {
                context.getString(exception.descriptionResId)
            }
            
            // 导入/忙错误：显示简短信息
            FtpException.IMPORT_TIMEOUT,
            FtpException.IMPORT_CANCELLED,
            FtpException.IMPORT_IN_PROGRESS,
            FtpException.AI_VOICE_BUSY,
            FtpException.DEVICE_BUSY,
            FtpException.PHOTO_BUSY,
            FtpException.VIDEO_BUSY,
            FtpException.AUDIO_BUSY -> {
                context.getString(exception.messageResId)
            }
            
            // 权限/存储错误：显示完整描述
            FtpException.PERMISSION_DENIED,
            FtpException.STORAGE_FULL,
            FtpException.NETWORK_UNAVAILABLE,
            FtpException.UNKNOWN_ERROR -> {
                context.getString(exception.descriptionResId)
            }
        }
        
        // The branches compare code values, not enum identity, so any constant whose code equals
        // WIFI_MISMATCH.code takes this path too. The first matching branch in the chain wins.
        if (exception.code == FtpException.WIFI_MISMATCH.code) {
            val dialog = AppCompatDialog(context)
            dialog.setContentView(R.layout.dialog_wifi_prompt)
            // With cancelable set to false, pressing back or tapping outside does not close the
            // dialog; only the two buttons dismiss it.
            dialog.setCancelable(false)
            
            // findViewById returns null when the layout lacks the id. The safe calls then skip
            // setting the text or the listener silently instead of throwing.
            val dialogMessage = dialog.findViewById<TextView>(R.id.dialog_message)
            // A null or empty SSID falls back to the generic resource text, since there is no
            // network name to append.
            if (targetSsid != null && targetSsid.isNotEmpty()) {
                // Only the first locale is checked. Any Chinese variant, such as zh-CN or zh-TW,
                // reports language "zh"; every other language gets the English string. Both
                // strings are inline rather than resources, so they do not follow other
                // translations.
                val isChinese = context.resources.configuration.locales[0].language == "zh"
                dialogMessage?.text = if (isChinese) {
                    "当前手机与设备的WIFI网络不一致，请去连接与设备相同的WiFi热点：\n$targetSsid"
                } else {
                    "Current phone WiFi and glasses WiFi are inconsistent. Please connect to the same WiFi hotspot as the device:\n$targetSsid"
                }
            } else {
                dialogMessage?.text = context.getString(R.string.ftp_wifi_mismatch_prompt)
            }

            val cancelButton = dialog.findViewById<AppCompatButton>(R.id.wifi_mismatch_cancel)
            val confirmButton = dialog.findViewById<AppCompatButton>(R.id.wifi_mismatch_confirm)

            cancelButton?.setOnClickListener {
                dialog.dismiss()
            }
            confirmButton?.setOnClickListener {
                // If starting the WiFi settings screen throws, for example because no activity
                // handles the action, the exception is swallowed and the dialog still closes.
                try {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity, such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (_: Exception) {
                }
                dialog.dismiss()
            }
            dialog.show()
            // The size is set after show() so it applies to the created window. The width is 85%
            // of the screen, for example 1080 px gives 918 px, and the height wraps the content.
            dialog.window?.setLayout(
                (context.resources.displayMetrics.widthPixels * 0.85).toInt(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
        } else if (exception.code == FtpException.WIFI_DISABLED.code) {
            val dialog = AppCompatDialog(context)
            // No message view is filled in here, so the dialog shows whatever text its layout
            // holds.
            dialog.setContentView(R.layout.dialog_wifi_prompt3)
            dialog.setCancelable(false)

            val cancelButton = dialog.findViewById<AppCompatButton>(R.id.phone_wifi_off_cancel)
            val confirmButton = dialog.findViewById<AppCompatButton>(R.id.phone_wifi_off_confirm)

            cancelButton?.setOnClickListener {
                dialog.dismiss()
            }
            confirmButton?.setOnClickListener {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                // Assigning flags replaces any existing flags with NEW_TASK alone, which has the
                // same effect here as addFlags on a fresh Intent.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(
                (context.resources.displayMetrics.widthPixels * 0.85).toInt(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
        } else if (exception.code == FtpException.WIFI_NOT_CONNECTED.code) {
            val dialog = AppCompatDialog(context)
            dialog.setContentView(R.layout.dialog_wifi_prompt2)
            dialog.setCancelable(false)

            val cancelButton = dialog.findViewById<AppCompatButton>(R.id.wifi_not_connected_cancel)
            val confirmButton = dialog.findViewById<AppCompatButton>(R.id.wifi_not_connected_confirm)

            cancelButton?.setOnClickListener {
                dialog.dismiss()
            }
            confirmButton?.setOnClickListener {
                // Confirm opens the app's glasses WiFi screen through ActivityUtils instead of the
                // system settings, so no Context is passed to the call.
                ActivityUtils.startActivity(HomeGlassesSettingsGlassesWifiActivity::class.java)
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(
                (context.resources.displayMetrics.widthPixels * 0.85).toInt(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
        } else if (exception.code == FtpException.WAN_CONNECTION_FAILED.code) {
            // The WAN failure case uses DialogHelper instead of a custom layout, and it takes the
            // title, body and both button labels from resources.
            DialogHelper.showConfirmCancelDialog(
                context,
                context.getString(R.string.tips),
                context.getString(R.string.ftp_wan_connection_failed_dialog),
                context.getString(R.string.confirm),
                context.getString(R.string.cancel),
                object : DialogHelper.OnDialogActionListener {
                    // Cancel takes no extra action here.
                    override fun onCancel() {
                    }
                    override fun onConfirm() {
                        // Confirm leads to the same glasses WiFi screen as the WIFI_NOT_CONNECTED
                        // dialog.
                        ActivityUtils.startActivity(HomeGlassesSettingsGlassesWifiActivity::class.java)
                    }
                }
            )
        } else {
            // Every other case, including the remaining WiFi and WAN codes, shows the grouped text
            // from the when expression above.
            AppToast.error(message)
        }
    }
    
    /**
     * 显示异常Toast（使用字符串资源）
     * @param context 上下文
     * @param exception FTP异常类型
     * @param duration 显示时长
     */
    fun showToast(context: Context, exception: FtpException, duration: Int = Toast.LENGTH_LONG) {
        // Always uses the short messageResId text, with no dialog routing; the duration is
        // normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(context, context.getString(exception.messageResId), duration).show()
    }
    
    /**
     * 显示异常Toast（带错误码）
     * @param context 上下文
     * @param exception FTP异常类型
     * @param duration 显示时长
     */
    fun showToastWithCode(context: Context, exception: FtpException, duration: Int = Toast.LENGTH_LONG) {
        // Puts the code in brackets before the text, for example code 3 with the message "Login
        // failed" gives "[3] Login failed".
        val message = "[${exception.code}] ${context.getString(exception.messageResId)}"
        Toast.makeText(context, message, duration).show()
    }
    
    /**
     * 显示异常Toast（带详细描述）
     * @param context 上下文
     * @param exception FTP异常类型
     * @param duration 显示时长
     */
    fun showToastWithDescription(context: Context, exception: FtpException, duration: Int = Toast.LENGTH_LONG) {
        // Joins the short and full texts with ": ", for example "Upload failed: The file could not
        // be sent".
        val message = buildString {
            append(context.getString(exception.messageResId))
            append(": ")
            append(context.getString(exception.descriptionResId))
        }
        Toast.makeText(context, message, duration).show()
    }
}
