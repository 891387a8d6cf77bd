/*
 * Shows a splash screen that picks the next screen. If privacy consent is already saved, it reads
 * the login state and device binding on an IO coroutine and then waits two seconds before opening
 * the login, device guide or main screen. Otherwise it first shows a consent dialog that cannot be
 * cancelled. The fields loggedIn, isDeviceBound and isDeviceStatusLoaded are written by the
 * background load and read by the navigation methods. Those methods run only after the load's
 * finally block hands control back to the UI thread, or straight away when the user accepts
 * consent.
 */
package com.fenrozo.smartwatch.app.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.blankj.utilcode.util.AppUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivitySplashBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.home.MainActivity
import com.fenrozo.smartwatch.app.ui.activities.login.LoginActivity
import com.fenrozo.smartwatch.app.ui.activities.login.UserPrivacyAgreementActivity
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.RoomAuthHelper
import com.fenrozo.smartwatch.app.view.XRadioGroup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity :
    BaseActivity<ActivitySplashBinding>(R.layout.activity_splash) {

    /**
     * The delay starts when the background load finishes, not when the activity starts, so the
     * splash lasts for the load time plus 2000 ms.
     */
    private val splashDelayMillis: Long = 2000
    private var loggedIn: Boolean = false
    /**
     * True when a device MAC is stored or the BLE manager reports at least one connected device.
     */
    private var isDeviceBound = false 
    /**
     * Set only in the finally block of preloadDeviceBinding, so it stays false on the consent
     * path, and startHomeOrGuide then opens MainActivity rather than the guide.
     */
    private var isDeviceStatusLoaded = false 
    /**
     * Uses the main looper so the delayed navigation runs on the UI thread; onDestroy clears its
     * callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun initData(savedInstanceState: Bundle?) {
        // 检查隐私协议状态
        if (PreferenceHelper.isPrivacyPolicyAgreed()) {
            // 已同意隐私协议，执行正常流程
            preloadDeviceBinding()
        } else {
            // 未同意隐私协议，显示隐私协议弹窗
            showPermissionTips()
        }
    }

    override fun initListener() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override val skinEnabled: Boolean = false

    // =========================================================================================
    // 预加载设备绑定状态
    // =========================================================================================
    
    private fun preloadDeviceBinding() {
        // Runs the login and device checks on the IO dispatcher; the fields it sets are read later
        // on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                loggedIn = RoomAuthHelper.isLoggedIn()
                // 检查SP中是否有设备MAC
                val deviceMac = MySPUtils.getDeviceMac()
                // A null or blank MAC counts as no stored binding.
                val hasBoundMacInSP = !deviceMac.isNullOrBlank()


                val connectedDevices = GadgetsBleManager.getConnectedDevices()
                val hasConnectedDevice = connectedDevices.isNotEmpty()

                // 综合判断设备绑定状态
                isDeviceBound = hasBoundMacInSP || hasConnectedDevice

                AppLog.i("SplashActivity", "设备绑定状态预加载完成: $isDeviceBound (hasBoundMac=$hasBoundMacInSP)")

            } catch (e: Exception) {
                AppLog.e("SplashActivity", "预加载设备绑定状态失败: ${e.message}", e)

                // 预加载失败时的降级方案：仅检查SP中的设备MAC
                val deviceMac = MySPUtils.getDeviceMac()
                isDeviceBound = !deviceMac.isNullOrBlank()

            } finally {
                // Set even when the try block fails, so startHomeOrGuide relies on the fallback
                // value of isDeviceBound.
                isDeviceStatusLoaded = true

                runOnUiThread {
                    postNavigation(this@SplashActivity)
                }
            }
        }
    }

    // =========================================================================================
    // 业务逻辑层
    private fun postNavigation(activity: SplashActivity) {
        activity.scheduleNavigation()
    }

    private fun scheduleNavigation() {
        // Calls navigateNext after 2000 ms unless onDestroy has removed the callback first.
        handler.postDelayed({ navigateNext(this) }, splashDelayMillis)
    }

    private fun navigateNext(activity: SplashActivity) {
        activity.proceedAfterCheck()

    }

    private fun proceedAfterCheck() {
        // Opens the login screen only when the user is not logged in and the skip flag is not set;
        // for example, loggedIn false with isSkip true goes to startHomeOrGuide instead.
        if (!loggedIn && !MySPUtils.isSkip()) {
            ActivityUtils.startActivity(LoginActivity::class.java)
        }else{
            startHomeOrGuide()
        }
        finish()


    }

    /**
     * 根据设备绑定状态启动相应页面
     */
    private fun startHomeOrGuide() {

        // 如果设备状态已加载且设备未绑定，进入设备引导页
        if (isDeviceStatusLoaded && !isDeviceBound) {
            // Reached only when the load finished and found neither a stored MAC nor a connected
            // device.
            val intent = Intent(this, com.fenrozo.smartwatch.app.ui.activities.home.DeviceGuideActivity::class.java)
            startActivity(intent)
            finish()
            return
        }

        // 设备已绑定或状态未加载，进入主页，并传递设备状态
        val intent = Intent(this, MainActivity::class.java).apply {
            // Both flags are passed as extras; on the consent path they arrive as false and false,
            // because the load never ran.
            putExtra("isDeviceBound", isDeviceBound)
            putExtra("isDeviceStatusLoaded", isDeviceStatusLoaded)
        }
        startActivity(intent)
        finish()
    }



    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending delayed navigation so that no screen opens after the splash has been
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }




    /**
     * 显示隐私协议弹窗，"用户协议" 和 "隐私政策" 可点击跳转
     */
    private fun showPermissionTips() {

        // The dialog is shown before the custom layout is added, so its window exists when
        // addContentView and the findViewById lookups run.
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        val dialog: AlertDialog = builder.create()
        dialog.show()

        // -1 is MATCH_PARENT, so the inflated layout fills the dialog in both directions.
        dialog.addContentView(layoutInflater.inflate(R.layout.layout_dialog_permission, null), XRadioGroup.LayoutParams(-1, -1))
        val tvContent: TextView = dialog.findViewById(R.id.tv_content)

        // The titles are wrapped in 《》 and searched for in the formatted text with indexOf to
        // place the spans. The format string must therefore contain both of them unchanged, or the
        // span range starts at -1.
        val userProtocol = "《" + getString(R.string.user_protocol) + "》"
        val privacyPolicy = "《" + getString(R.string.privacy_policy) + "》"

        val fullContent = getString(R.string.permission_tips_content, userProtocol, privacyPolicy)
        val ss = SpannableString(fullContent)


        // Create ClickableSpan for each link
        val intent = Intent(this, UserPrivacyAgreementActivity::class.java)

        // user protocol link
        val clickableSpanUp = object : ClickableSpan() {
            override fun onClick(widget: View) {
                intent.putExtra("isUserProtocol", true)
                ActivityUtils.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Colors the link text blue.
                ds.color = Color.parseColor("#007AFF")  // 设置蓝色
            }
        }
        ss.setSpan(
            clickableSpanUp,
            fullContent.indexOf(userProtocol),
            fullContent.indexOf(userProtocol) + userProtocol.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // privacy policy link
        val clickableSpanPri = object : ClickableSpan() {
            override fun onClick(widget: View) {
                intent.putExtra("isUserProtocol", false)
                ActivityUtils.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#007AFF")  // 设置蓝色
            }
        }
        ss.setSpan(
            clickableSpanPri,
            fullContent.indexOf(privacyPolicy),
            fullContent.indexOf(privacyPolicy) + privacyPolicy.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        tvContent.text = ss
        // Without this movement method, ClickableSpan taps on the TextView are not delivered.
        tvContent.movementMethod = LinkMovementMethod.getInstance()

        val cancelButton: Button = dialog.findViewById(R.id.cancel_button)
        cancelButton.setOnClickListener { v -> onCancelClicked(dialog, v) }

        val confirmBtn: Button = dialog.findViewById(R.id.confirm_button)
        confirmBtn.setOnClickListener { v -> onConfirmClicked(dialog, this, v) }

        // Sets the width to 85% of the screen, for example 918 px on a 1080 px wide screen.
        dialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }


    private fun onCancelClicked(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
        // Declining consent exits the whole app rather than just closing the dialog.
        AppUtils.exitApp()
    }

    /**
     * This path skips preloadDeviceBinding and the 2000 ms delay, so loggedIn is still false. The
     * user goes to login unless isSkip is set; otherwise MainActivity opens with both extras
     * false.
     */
    private fun onConfirmClicked(dialog: AlertDialog, activity: SplashActivity, v: View?) {
        dialog.dismiss()
        // 用户同意隐私协议，保存状态
        PreferenceHelper.setPrivacyPolicyAgreed(true)
        // 初始化第三方SDK
        (AiGadgetsApp.context as AiGadgetsApp).initThirdSDK()
        // 继续后续流程
        activity.proceedAfterCheck()
    }


}
