/*
 * Debug screen for the product image replacement and caching flow. Each button forwards edit-box
 * input to DebugProductImageViewModel, and each result comes back through LiveData observers that
 * update text, status badges and image previews. initView wires up the scrolling text areas, then
 * the click listeners, then the observers, and then asks the ViewModel for the current device
 * profile. The four identifier fields stay in step both ways: buttons write edits into the
 * ViewModel, and observers write ViewModel values back into the fields when they differ. A
 * package-ready notification from ProductInfoManager also refreshes the previews for the matching
 * device.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugProductImageBinding
import com.fenrozo.smartwatch.app.manager.ProductInfoManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugProductImageViewModel
import com.fenrozo.smartwatch.app.utils.ProductImageLoader
import kotlin.text.trim

/**
 * 产品图片动态替换与缓存系统调试控制台
 */
class DebugProductImageActivity : BaseMvvmActivity<ActivityDebugProductImageBinding, DebugProductImageViewModel>(R.layout.activity_debug_product_image) {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 启用长文本滚动
        mBinding.tvApiRawResponse.movementMethod = ScrollingMovementMethod()
        // ScrollingMovementMethod lets these TextViews scroll their own content, so long JSON or
        // Zip reports stay readable without an outer scroll container.
        mBinding.tvZipInspectionResult.movementMethod = ScrollingMovementMethod()

        setupClickListeners()
        observeViewModel()

        // 初次进入，载入一次当前设备档案
        mViewModel.loadCurrentDeviceProfile()
    }

    private fun setupClickListeners() {
        // [1] 配置档案接入按钮
        mBinding.btnLoadCurrentDevice.setOnClickListener {
            mViewModel.loadCurrentDeviceProfile()
        }

        // [2] 调用接口查询下发路径
        mBinding.btnQueryApi.setOnClickListener {
            // The three values are read as typed, with no trim, unlike the reload button below.
            val productCode = mBinding.etCustomerCode.text.toString()
            val productModel = mBinding.etCustomerModel.text.toString()
            val firmwareVersion = mBinding.etFirmwareVersion.text.toString()
            mViewModel.queryProductImageApi(productCode, productModel, firmwareVersion)
        }

        // [3] 下载并校验 Zip 目录规范
        mBinding.btnInspectZip.setOnClickListener {
            // This field holds either a hand-typed URL or the one the downUrl observer fills in
            // after a query posts a non-blank downUrl.
            val targetUrl = mBinding.etZipUrl.text.toString()
            mViewModel.inspectZipPackage(targetUrl)
        }

        // [4] 清除缓存并强制重新加载
        mBinding.btnClearAndReload.setOnClickListener {
            // 先将当前 EditText 中最新的改动保存到 ViewModel 中
            mViewModel.deviceMac.value = mBinding.etMacAddress.text.toString().trim()
            // Each write also triggers the matching observer. If the field held " AB12 ", the
            // stored value is "AB12", the texts differ, and the field is rewritten to the trimmed
            // form.
            mViewModel.customerCode.value = mBinding.etCustomerCode.text.toString().trim()
            mViewModel.customerModel.value = mBinding.etCustomerModel.text.toString().trim()
            mViewModel.firmwareVersion.value = mBinding.etFirmwareVersion.text.toString().trim()

            // Clearing runs only after all four values are stored, so the ViewModel holds the
            // edited identifiers when it clears and reloads.
            mViewModel.clearCacheAndForceReload()
        }

        // [5] 复制诊断排查报告至剪贴板
        mBinding.btnCopyReport.setOnClickListener {
            val report = mViewModel.buildDiagnosticReport()
            // The safe cast yields null instead of throwing when the service is missing or of
            // another type, which routes to the else branch.
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                // The first argument is only the clip's label. The report string is the content
                // that gets pasted.
                val clip = ClipData.newPlainText("ProductImageDiagnosticReport", report)
                clipboard.setPrimaryClip(clip)
                ToastUtils.showShort("诊断排查报告已复制到剪贴板！可直接粘贴发群")
            } else {
                ToastUtils.showShort("剪贴板服务不可用")
            }
        }
    }

    /**
     * observe(this) ties every subscription to this activity's lifecycle, so updates stop when it
     * is destroyed and the latest value is redelivered when it becomes active again.
     */
    private fun observeViewModel() {
        // 监听各项 Observable（响应式同步双向绑定）
        mViewModel.deviceMac.observe(this) { mac ->
            if (mBinding.etMacAddress.text.toString() != mac) {
                // The equality check skips setText when the field already shows the value. This
                // way, the echo of the user's own edit does not reset the cursor or rewrite the
                // text.
                mBinding.etMacAddress.setText(mac)
            }
        }
        mViewModel.customerCode.observe(this) { code ->
            if (mBinding.etCustomerCode.text.toString() != code) {
                mBinding.etCustomerCode.setText(code)
            }
        }
        mViewModel.customerModel.observe(this) { model ->
            if (mBinding.etCustomerModel.text.toString() != model) {
                mBinding.etCustomerModel.setText(model)
            }
        }
        mViewModel.firmwareVersion.observe(this) { firmware ->
            if (mBinding.etFirmwareVersion.text.toString() != firmware) {
                mBinding.etFirmwareVersion.setText(firmware)
            }
        }

        // API 下发链接呈现绑定
        mViewModel.downUrl.observe(this) { url ->
            mBinding.tvApiDownUrlLabel.text = if (url.isNullOrBlank()) {
                "下发的 downUrl: (空 / 未配置)"
            } else {
                "下发的 downUrl: $url"
            }
            // 同步填入 Zip 分析的 EditText
            if (!url.isNullOrBlank()) {
                // Only a non-blank URL overwrites the Zip field, so an empty downUrl leaves
                // whatever the user typed there.
                mBinding.etZipUrl.setText(url)
            }
        }

        // 接口状态 Badge
        mViewModel.apiBadge.observe(this) { badge ->
            mBinding.tvApiStatusBadge.text = badge.first
            // badge.first is the label and badge.second is a status code. Codes 1, 2 and 3 each
            // pick their own background and text colour pair, and any other code, such as 0, falls
            // through to the else pair.
            when (badge.second) {
                1 -> {
                    mBinding.tvApiStatusBadge.setBackgroundColor(Color.parseColor("#E8F5E9"))
                    mBinding.tvApiStatusBadge.setTextColor(Color.parseColor("#2E7D32"))
                }
                2 -> {
                    mBinding.tvApiStatusBadge.setBackgroundColor(Color.parseColor("#FFF8E1"))
                    mBinding.tvApiStatusBadge.setTextColor(Color.parseColor("#F57F17"))
                }
                3 -> {
                    mBinding.tvApiStatusBadge.setBackgroundColor(Color.parseColor("#FFEBEE"))
                    mBinding.tvApiStatusBadge.setTextColor(Color.parseColor("#C62828"))
                }
                else -> {
                    mBinding.tvApiStatusBadge.setBackgroundColor(Color.parseColor("#EEEEEE"))
                    mBinding.tvApiStatusBadge.setTextColor(Color.parseColor("#424242"))
                }
            }
        }

        // 接口原始返回 JSON 呈现
        mViewModel.rawResponseJson.observe(this) { json ->
            mBinding.tvApiRawResponse.text = json
        }

        // 核心文件分析排查呈现
        mViewModel.zipInspectionResult.observe(this) { result ->
            mBinding.tvZipInspectionResult.text = result
        }

        // 本地缓存呈现
        mViewModel.localCacheStatus.observe(this) { status ->
            mBinding.tvLocalCacheInfo.text = status
        }

        // 三处当前判定的命中源呈现
        mViewModel.homeImageSource.observe(this) { source -> mBinding.tvSourceHome.text = source }
        mViewModel.gesture0Source.observe(this) { source -> mBinding.tvSourceGesture0.text = source }
        mViewModel.gesture1Source.observe(this) { source -> mBinding.tvSourceGesture1.text = source }

        // 真实应用替换展示呈现
        mViewModel.homeImagePath.observe(this) { path ->
            ProductImageLoader.bindHome(mBinding.ivPreviewHome, path)
        }
        // Unlike the home preview, each gesture tab passes a default image resolved through
        // SkinManager along with the path.
        mViewModel.gesture0Path.observe(this) { path ->
            ProductImageLoader.bindGestureTab(mBinding.ivPreviewGesture0, path, SkinManager.img(R.mipmap.home_gestures_touch))
        }
        mViewModel.gesture1Path.observe(this) { path ->
            ProductImageLoader.bindGestureTab(mBinding.ivPreviewGesture1, path, SkinManager.img(R.mipmap.home_gestures_button))
        }

        // 监听产品包就绪通知，当包就绪后刷新预览引用
        ProductInfoManager.getInstance().productPackageReady.observe(this) { pair ->
            val customerCode = pair.first
            // 只有当前设备对应的产品包就绪时，才刷新本地预览
            if (customerCode == mViewModel.deviceMac.value) {
                // The refresh runs only when the notification's first element equals the current
                // deviceMac value, so packages readied for other devices leave the previews alone.
                // While deviceMac is still null, a non-null key never matches.
                mViewModel.refreshLocalPreview(customerCode)
            }
        }

        // 进度状态监听呈现
        mViewModel.isQueryingApi.observe(this) { isQuerying ->
            mBinding.btnQueryApi.isEnabled = !isQuerying
            // Disabling the button while isQuerying is true stops repeat taps from starting
            // another query, and the label switches to show progress.
            mBinding.btnQueryApi.text = if (isQuerying) "正在查询服务器..." else "测试调用服务端查询接口"
        }

        mViewModel.isInspectingZip.observe(this) { isInspecting ->
            mBinding.btnInspectZip.isEnabled = !isInspecting
            // The same guard applies to the Zip download button while an inspection is running.
            mBinding.btnInspectZip.text = if (isInspecting) "正在下载并分析 Zip..." else "下载并校验 Zip 文件目录规范"
        }

        // 通知展示
        mViewModel.toastMessage.observe(this) { msg ->
            if (!msg.isNullOrBlank()) {
                // Null or blank messages are ignored, so resetting toastMessage to empty shows
                // nothing.
                ToastUtils.showShort(msg)
            }
        }
    }
}
