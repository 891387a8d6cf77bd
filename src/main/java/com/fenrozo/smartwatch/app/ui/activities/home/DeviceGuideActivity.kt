/*
 * Shows a guide screen with an auto-advancing product image carousel and an add-device button;
 * when the button is pressed, the screen checks permissions (asking for confirmation first if they
 * are missing) and then opens the scanning screen. A stored device MAC, or a successful scan
 * result, sends the user to the main screen and finishes this one. A main-thread handler advances
 * the carousel every 2000 ms. It is started on resume and when paging goes idle, and stopped on
 * pause, drag and destroy. Back press removes the whole task, and a companion launcher reopens
 * this screen in a cleared task behind an 800 ms guard.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDeviceGuideBinding
import com.fenrozo.smartwatch.app.databinding.ItemHomeProductImageBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.activities.debug.DebugMainActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.DeviceGuideViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils

/**
 * 设备引导页
 * 只有点击「添加设备」并成功连接后才能进入主页。
 */
class DeviceGuideActivity : BaseMvvmActivity<ActivityDeviceGuideBinding, DeviceGuideViewModel>(R.layout.activity_device_guide) {

    override val skinEnabled: Boolean = false

    /**
     * Counts quick taps on the logo; together with lastTapTime it gates entry to the debug screen.
     */
    private var tapCount = 0

    private var lastTapTime = 0L

    private val handler = Handler(Looper.getMainLooper())
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            val adapter = mBinding.viewPager.adapter ?: return
            val count = adapter.itemCount
            // With zero or one image nothing advances and the runnable is not posted again, so the
            // loop ends until startAutoScroll is called.
            if (count <= 1) return
            // Wraps to the first page: with 3 images, from item 2 it goes to (2 + 1) % 3 = 0.
            mBinding.viewPager.setCurrentItem((mBinding.viewPager.currentItem + 1) % count, true)
            // Reposts itself, so one post keeps the carousel cycling until callbacks are removed.
            handler.postDelayed(this, 2000)
        }
    }

    private val scanDevicesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK || !MySPUtils.getDeviceMac().isNullOrBlank()) {
            AppLog.i(TAG, "设备连接/绑定成功(resultCode=${result.resultCode})，进入主页")
            navigateToMain()
        }
    }

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            if (results.isNotEmpty() && results.values.all { it }) {
                AppLog.i(TAG, "所有权限已授予")
                startScanning()
            } else {
                AppLog.w(TAG, "部分权限被拒绝: $results")
                ToastUtils.showShort(getString(R.string.scan_device_permission_denied))
            }
        }

    override fun initListener() {
        // 拦截系统返回键，确保不会绕过设备绑定
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 杀掉整个 Task，防止退回到之前的页面
                finishAndRemoveTask()
            }
        })

        mBinding.btnAddDevice.setOnClickListener {
            ensurePermissions()
        }

        mBinding.ivLogo.setOnClickListener {
            val now = System.currentTimeMillis()
            // A gap of more than 2000 ms since the last tap restarts the count.
            if (now - lastTapTime > 2000) tapCount = 0
            lastTapTime = now
            tapCount++
            if (tapCount in 4..6) {
                ToastUtils.showShort("再点击 ${7 - tapCount} 次进入调试中心")
            } else if (tapCount >= 7) {
                tapCount = 0
                ActivityUtils.startActivity(DebugMainActivity::class.java)
            }
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        val images = mViewModel.productImages

        // 初始化轮播图：通过 ViewModel 获取图片资源
        val adapter = ProductPagerAdapter(images)
        mBinding.viewPager.adapter = adapter

        mBinding.indicatorView.setupWithViewPager2(mBinding.viewPager)

        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    // Restarts the 2000 ms delay whenever paging settles, including after the
                    // runnable's own smooth scroll; the remove-then-post in startAutoScroll keeps
                    // a single pending run.
                    ViewPager2.SCROLL_STATE_IDLE -> startAutoScroll()
                    ViewPager2.SCROLL_STATE_DRAGGING -> stopAutoScroll()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending carousel post so it cannot run against this destroyed activity's
        // views.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        // 已有绑定设备时跳过引导，直接进入主页
        if (!MySPUtils.getDeviceMac().isNullOrBlank()) {
            AppLog.i(TAG, "onResume 检测到已有绑定设备，自动进入主页")
            navigateToMain()
        } else {
            startAutoScroll()
        }
    }

    private fun startAutoScroll() {
        // Removing first guarantees at most one pending run, however often this is called.
        handler.removeCallbacks(autoScrollRunnable)
        handler.postDelayed(autoScrollRunnable, 2000)
    }

    private fun stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable)
    }

    private fun startScanning() {
        scanDevicesLauncher.launch(Intent(this, HomeScanningDevicesActivity::class.java))
    }

    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // Both flags are passed as true for MainActivity to read.
            putExtra("isDeviceBound", true)
            putExtra("isDeviceStatusLoaded", true)
        }
        startActivity(intent)
        // Finishing keeps this screen off the back stack behind the main screen.
        finish()
    }

    /**
     * 确保所需权限已授予，未授予则先显示确认弹窗再发起系统权限请求。
     */
    private fun ensurePermissions() {
        // When permissions are already held, scanning starts with no dialog.
        if (mViewModel.hasRequiredPermissions(this)) {
            startScanning()
            return
        }
        DialogHelper.showConfirmCancelDialog(
            context = this,
            title = getString(R.string.permission_request),
            message = getString(R.string.ble_location_permission),
            confirmText = getString(R.string.confirm),
            cancelText = getString(R.string.cancel2),
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    permissionLauncher.launch(mViewModel.requiredPermissions())
                }

                // Cancelling leaves the screen as it is, with no request made.
                override fun onCancel() {}
            }
        )
    }

    private class ProductPagerAdapter(private val images: IntArray) : RecyclerView.Adapter<ProductPagerAdapter.ViewHolder>() {

        class ViewHolder(val binding: ItemHomeProductImageBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemHomeProductImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The position indexes the array directly; getItemCount matches its size, so it stays
            // in range.
            holder.binding.ivProduct.setImageResource(images[position])
        }

        override fun getItemCount(): Int = images.size
    }

    companion object {
        /** 最近一次启动 Activity 的时间戳，防抖避免快速连续触发 */
        @Volatile private var lastLaunchTime = 0L

        /**
         * 清任务启动引导页，带防抖保护。
         * - elapsedRealtime：系统开机时间，即使修改系统日期/时区也不会倒退
         * - 栈顶检查：如果当前已经是引导页，直接跳过
         * - 800ms 内的重复调用被忽略
         */
        @JvmStatic
        fun launchClearTask(context: Context) {
            val now = SystemClock.elapsedRealtime()
            // Uses time since boot, so clock changes do not affect the guard: after a launch at
            // 10000, a call at 10500 is ignored and one at 10900 proceeds.
            if (now - lastLaunchTime < 800) return
            if (ActivityUtils.getTopActivity() is DeviceGuideActivity) return
            // The timestamp is updated only when a launch actually happens, not when the
            // top-activity check skips it.
            lastLaunchTime = now
            val intent = Intent(context, DeviceGuideActivity::class.java).apply {
                // NEW_TASK lets a non-Activity context start it; CLEAR_TASK removes every other
                // activity in the task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
            // 使用淡入淡出过渡动画
            if (context is Activity) {
                // The fade transition is applied only when the caller is an Activity; other
                // contexts use the default animation.
                @Suppress("DEPRECATION")
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }
}
