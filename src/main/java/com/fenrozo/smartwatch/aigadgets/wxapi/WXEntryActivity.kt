/*
 * Receives WeChat authorization callbacks for success, cancel, denial and error, runs the base
 * class handling for each, then logs which outcome the main app saw.
 */
package com.fenrozo.smartwatch.aigadgets.wxapi

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.thirdpartylogin.wxapi.BaseWXEntryActivity

/**
 * 微信回调落地 Activity。
 * 回调处理见 [BaseWXEntryActivity]。
 */
class WXEntryActivity : BaseWXEntryActivity() {

    /**
     * Each override calls super first, so the BaseWXEntryActivity handling runs before the log
     * line; code and state may be null here.
     */
    override fun onWeChatAuthSuccess(code: String?, state: String?) {
        super.onWeChatAuthSuccess(code, state)
        AppLog.d(TAG, "主应用处理微信授权成功")
    }

    override fun onWeChatAuthCancel() {
        super.onWeChatAuthCancel()
        AppLog.d(TAG, "主应用处理微信授权取消")
    }

    override fun onWeChatAuthDenied() {
        super.onWeChatAuthDenied()
        AppLog.d(TAG, "主应用处理微信授权被拒绝")
    }

    override fun onWeChatAuthError(errorMessage: String) {
        super.onWeChatAuthError(errorMessage)
        AppLog.e(TAG, "主应用处理微信授权错误: $errorMessage")
    }

    companion object {
        private const val TAG = "WXEntryActivity"
    }
}
