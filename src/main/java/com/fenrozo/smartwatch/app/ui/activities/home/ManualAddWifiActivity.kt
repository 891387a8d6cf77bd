/*
 * Collects a Wi-Fi name and password, checks them, and asks ManualAddWifiViewModel to connect.
 * When the intent carries a non-empty SSID, the name field is filled in, locked and grayed, and
 * only the password is checked. Text watchers copy each edit into the view model's wifiName and
 * wifiPassword LiveData and schedule a delayed refresh of the join button. Observers on
 * isConnecting, errorMessage and connectionResult then update the button, the fields, the waiting
 * dialog and the delayed close. The watchers, the validation and the observers all read
 * hasPresetSsid, which initView sets from the intent.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityManualAddWifiBinding
import com.fenrozo.smartwatch.app.ui.viewmodels.ManualAddWifiViewModel
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.EditUtils
import com.fenrozo.smartwatch.app.utils.TextUtils

/**
 * 手动添加Wi-Fi页面
 * 输入Wi-Fi SSID和密码的界面
 */
class ManualAddWifiActivity :
    BaseMvvmActivity<ActivityManualAddWifiBinding, ManualAddWifiViewModel>(R.layout.activity_manual_add_wifi) {

    companion object {
        /**
         * Intent extra key; a non-empty value puts the page into password-only mode.
         */
        const val EXTRA_WIFI_SSID = "wifi_ssid"
    }

    /**
     * Set once in initView; when true, validation skips the name and the name field stays
     * disabled.
     */
    private var hasPresetSsid = false
    private var presetSsid = ""

    /**
     * Both text watchers share this one instance, so removing it before reposting leaves at most
     * one refresh pending.
     */
    private val refreshRunnable = Runnable { refreshJoinButtonState() }

    /**
     * 尝试提交并连接Wi-Fi
     * 校验输入，显示waiting dialog，调用ViewModel连接
     */
    private fun attemptConnect() {
        // Guards both entry points, the join button and the Enter key; if input fails the checks,
        // nothing is shown and no connect call is made.
        if (!isInputValidForJoin()) return
        showWaitingDialog(getString(R.string.connecting_txt))
        // The success callback is empty because success is handled by the connectionResult
        // observer, which hides the dialog; the error callback hides the dialog and shows a toast
        // itself.
        mViewModel.connectToWifiNetwork(
            onSuccess = {},
            onError = { error ->
                hideWaitingDialog()
                CommonUtils.setToastTextColorAndBackgroundColor(error, this)
            }
        )
    }

    /**
     * 初始化数据后的回调
     * 设置TextWatcher监听输入变化，绑定ViewModel观察者
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setupTextWatchers()
        observeViewModel()
        // Sets the starting button state; for example, a preset SSID with an empty password gives
        // a disabled, gray button.
        refreshJoinButtonState()
    }

    /**
     * 绑定视图控件事件监听
     * 设置标题文本点击跑马灯效果
     */
    override fun initListener() {
        super.initListener()

        mBinding.titleText.setOnClickListener { view ->
            TextUtils.toggleMarquee(mBinding.titleText)
        }
    }

    /**
     * 初始化视图控件
     * 获取传入的Wi-Fi SSID参数，预填充输入框并设置焦点
     * 绑定返回按钮和确认按钮的点击事件
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // A missing extra becomes an empty string, which counts as no preset SSID.
        presetSsid = intent.getStringExtra(EXTRA_WIFI_SSID) ?: ""
        hasPresetSsid = presetSsid.isNotEmpty()

        title = if (hasPresetSsid) getString(R.string.input_password) else getString(R.string.manual_add_wifi)

        setupClickListeners()

        if (hasPresetSsid) {
            mBinding.wifiNameEditText.apply {
                setText(presetSsid)
                isEnabled = false
                setTextColor(resources.getColor(R.color.gray, null))
            }
            // The name is fixed, so input starts in the password field.
            mBinding.passwordEditText.requestFocus()
        }


        TextUtils.setTextWithEllipsisAndClickableMarquee(mBinding.titleText, getString(if (hasPresetSsid) R.string.input_password else R.string.manual_add_wifi))

        TextUtils.setTextWithEllipsisAndClickableMarquee(mBinding.joinButton, mBinding.joinButton.text.toString())
    }

    /**
     * 验证输入是否有效（检查长度范围和密码字符）
     * Wi-Fi名称：1-32个字符
     * 密码：8-63个可打印ASCII字符
     * @return 如果输入有效返回true，否则返回false
     */
    private fun isInputValid(): Boolean {
        // The SSID is trimmed before checking; the password is checked exactly as typed.
        val ssid = mViewModel.wifiName.value?.trim() ?: ""
        // Example: "abc12345" (8 characters) passes, "abc1234" fails on length, and a password
        // containing an accented letter fails the ASCII check.
        val password = mViewModel.wifiPassword.value ?: ""


        // A preset SSID is never validated here, because the user cannot edit it.
        if (!hasPresetSsid) {
            if (ssid.isEmpty()) return false
            if (ssid.length > 32) return false
            if (!isSsidValid(ssid)) return false
        }


        if (password.isEmpty()) return false
        if (password.length < 8) return false
        if (password.length > 63) return false
        if (!isPasswordAscii(password)) return false

        return true
    }

    private fun isSsidValid(ssid: String): Boolean {
        return ssid.length in 0..32
    }

    private fun isPasswordAscii(password: String): Boolean {
        for (ch in password) {
            // Only characters from space (0x20) through tilde (0x7E) are accepted; a tab, newline
            // or any non-ASCII character rejects the whole password.
            if (ch.code !in 0x20..0x7E) return false
        }
        return true
    }

    /**
     * 绑定ViewModel的LiveData观察者
     * 监听isConnecting、errorMessage和connectionResult的变化
     */
    private fun observeViewModel() {
        // A named reference to the activity, passed to the toast helper inside the observer
        // lambdas.
        val activity = this

        mViewModel.isConnecting.observe(this, { isConnecting ->
            mBinding.joinButton.isEnabled = !isConnecting && isInputValid()

            mBinding.joinButton.text = getString(if (isConnecting) R.string.connecting_txt else R.string.join)
            // With a preset SSID, the name field stays disabled even after connecting ends.
            mBinding.wifiNameEditText.isEnabled = !isConnecting && !hasPresetSsid
            mBinding.passwordEditText.isEnabled = !isConnecting
        })

        mViewModel.errorMessage.observe(this, { errorMsg ->
            if (errorMsg.isNotEmpty()) {
                CommonUtils.setToastTextColorAndBackgroundColor(errorMsg, activity)
            }
        })

        mViewModel.connectionResult.observe(this, { isSuccess ->
            if (isSuccess) {
                hideWaitingDialog()

                CommonUtils.setToastTextColorAndBackgroundColor(getString(R.string.add_wifi_success), activity)

                // Waits 1500 ms so the success toast can show, then closes the page with
                // RESULT_OK.
                mHandler.postDelayed({
                    setResult(RESULT_OK)
                    finish()
                }, 1500)
            }
        })
    }

    /**
     * 设置TextWatcher监听输入变化
     * 监听Wi-Fi名称和密码的输入变化，更新ViewModel的LiveData
     * 密码框回车键触发连接，触摸时切换密码可见性
     */
    private fun setupTextWatchers() {

        // The watcher is attached only when the name is editable; otherwise the view model is
        // given presetSsid directly, so validation and the connect call still see a name.
        if (!hasPresetSsid) {
            mBinding.wifiNameEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    mViewModel.wifiName.value = s?.toString() ?: ""
                    mHandler.removeCallbacks(refreshRunnable)
                    // Each name keystroke cancels the pending refresh and restarts a 500 ms delay,
                    // so the button updates only after typing pauses.
                    mHandler.postDelayed(refreshRunnable, 500)
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        } else {
            mViewModel.wifiName.value = presetSsid
        }


        mBinding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mViewModel.wifiPassword.value = s?.toString() ?: ""

                mHandler.removeCallbacks(refreshRunnable)
                // Password edits refresh after only 50 ms; for example, typing the 8th valid
                // character enables the button almost at once.
                mHandler.postDelayed(refreshRunnable, 50)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        mBinding.passwordEditText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                if (mBinding.joinButton.isEnabled) {
                    attemptConnect()
                }
                true
            } else false
        }

        // The value returned by showPassword decides whether the touch is consumed.
        mBinding.passwordEditText.setOnTouchListener { _, event ->
            EditUtils().showPassword(event, mBinding.passwordEditText, this)
        }

    }

    /**
     * 设置点击事件监听器
     * 设置标题文本，绑定返回按钮和确认按钮的点击事件
     */
    private fun setupClickListeners() {

        // initView sets the title again afterwards through the ellipsis and marquee helper.
        mBinding.titleText.text = getString(if (hasPresetSsid) R.string.input_password else R.string.manual_add_wifi)

        mBinding.backButton.setOnClickListener {
            finish()
        }

        mBinding.joinButton.setOnClickListener {
            attemptConnect()
        }

    }

    private fun refreshJoinButtonState() {
        val isValid = isInputValid()
        // A null isConnecting value counts as not connecting.
        val isConnecting = mViewModel.isConnecting.value ?: false
        val shouldEnable = isValid && !isConnecting

        // The enabled state and the text color are set together: theme color when enabled, gray
        // when disabled.
        mBinding.joinButton.isEnabled = shouldEnable

        if (shouldEnable) {
            mBinding.joinButton.setTextColor(resources.getColor(R.color.theme_color, null))
        } else {
            mBinding.joinButton.setTextColor(resources.getColor(R.color.gray, null))
        }
    }

    /**
     * Applies the same rules as isInputValid; it is called when the user submits.
     */
    private fun isInputValidForJoin(): Boolean {
        val ssid = mViewModel.wifiName.value?.trim() ?: ""
        val password = mViewModel.wifiPassword.value ?: ""

        if (!hasPresetSsid) {
            if (ssid.isEmpty()) return false
            if (ssid.length > 32) return false
            if (!isSsidValid(ssid)) return false
        }

        if (password.isEmpty()) return false
        if (password.length < 8) return false
        if (password.length > 63) return false
        if (!isPasswordAscii(password)) return false

        return true
    }



    /**
     * 处理按键事件
     * 返回键关闭页面
     * @param keyCode 按键代码
     * @param event 按键事件对象
     * @return 如果事件已处理返回true，否则返回false
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the page without setting a result; every other key returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }
}
