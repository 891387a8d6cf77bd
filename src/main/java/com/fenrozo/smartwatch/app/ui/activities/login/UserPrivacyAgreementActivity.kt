/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the isUserProtocol
 * boolean extra. The page URL is taken from string resources according to whether LanguageUtils
 * reports Chinese. initData loads the page and sets both the custom toolbar title and the activity
 * title. The toolbar back button and the back key both finish the activity, and onDestroy tears
 * down the WebView.
 */
package com.fenrozo.smartwatch.app.ui.activities.login

import android.os.Bundle
import android.view.KeyEvent
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityUserPrivacyAgreementBinding
import com.fenrozo.smartwatch.app.utils.LanguageUtils

class UserPrivacyAgreementActivity :
    BaseActivity<ActivityUserPrivacyAgreementBinding>(R.layout.activity_user_privacy_agreement) {
    private var userProtocol = false
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val intent = intent
        if (intent != null) {
            // When the extra is missing, the value defaults to false, so the privacy policy is
            // loaded.
            userProtocol = intent.getBooleanExtra("isUserProtocol", false)
                if (userProtocol) {
                    // 加载服务协议
                    if (LanguageUtils.isZh()) {
                        mBinding.webView.loadUrl(getString(R.string.user_protocol_cn))
                    } else {
                        mBinding.webView.loadUrl(getString(R.string.user_protocol_en))
                    }
                    setToolbarTitle(getString(R.string.user_protocol))
                } else {
                    // 加载隐私协议
                    if (LanguageUtils.isZh()) {
                        mBinding.webView.loadUrl(getString(R.string.privacy_cn))
                    } else {
                        mBinding.webView.loadUrl(getString(R.string.privacy_en))
                    }
                    setToolbarTitle(getString(R.string.privacy_policy))
                }
        } else {
            // This toast appears only when the intent is null; a missing extra does not reach this
            // branch.
            ToastUtils.showShort("isUserProtocol is null")
        }
    }

    /**
     * Sets both the text of the custom toolbar view and the activity's own title, so the two stay
     * in step.
     */
    private fun setToolbarTitle(titleText: String) {
        mBinding.toolbar.toolbarTitle.text = titleText
        title = titleText
    }

    override fun initListener() {
        super.initListener()
        mBinding.toolbar.toolbarBack.setOnClickListener{
            finish()
        }

    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the binding that holds it is
        // still in use.
        mBinding.webView.destroy()
        super.onDestroy()
    }

    /**
     * Handled the same way as the toolbar back button. Keys other than back return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                finish()
                return true
            }
        }
        return false
    }


}
