/*
 * Receives the WeChat callback intent and passes it to the WeChat login singleton, with this
 * activity as the event handler. An auth response is routed by its error code to one of four open
 * hooks. By default each hook forwards the result to the third-party login manager, and then the
 * page closes.
 */
package com.fenrozo.smartwatch.thirdpartylogin.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.thirdpartylogin.impl.WeChatLoginImpl
import com.fenrozo.smartwatch.thirdpartylogin.manager.ThirdPartyLoginManagerImpl
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信回调 Activity 基类：WeChat 授权后启动 `<包名>.wxapi.WXEntryActivity`，
 * 这里把授权结果交给 [ThirdPartyLoginManagerImpl]，然后关闭页面。
 */
abstract class BaseWXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so that getIntent returns the newest callback rather than
        // the one that first launched the page.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // A false result means the intent was not taken, so the page closes itself here.
        // Otherwise, closing is left to onReq or onResp.
        if (!WeChatLoginImpl.getInstance().handleIntent(intent, this)) {
            HostLoggerRegistry.get().w(TAG, "微信回调未处理（SDK 未初始化或不是微信的回调）")
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only auth responses are routed. Any other response type just finishes the page.
        if (resp is SendAuth.Resp) {
            // For an unlisted code, the message is errStr, or "errCode=<n>" when errStr is null.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> onWeChatAuthSuccess(resp.code, resp.state)
                BaseResp.ErrCode.ERR_USER_CANCEL -> onWeChatAuthCancel()
                BaseResp.ErrCode.ERR_AUTH_DENIED -> onWeChatAuthDenied()
                else -> onWeChatAuthError(resp.errStr ?: "errCode=${resp.errCode}")
            }
        }
        finish()
    }

    /**
     * A subclass may override these hooks. By default each one maps to a single manager call, and
     * a denial is reported as an error with a fixed message.
     */
    open fun onWeChatAuthSuccess(code: String?, state: String?) {
        ThirdPartyLoginManagerImpl.getInstance().handleWeChatAuthResponse(code, state)
    }

    open fun onWeChatAuthCancel() {
        ThirdPartyLoginManagerImpl.getInstance().handleWeChatAuthCancel()
    }

    open fun onWeChatAuthDenied() {
        ThirdPartyLoginManagerImpl.getInstance().handleWeChatAuthError("WeChat authorization denied")
    }

    open fun onWeChatAuthError(errorMessage: String) {
        ThirdPartyLoginManagerImpl.getInstance().handleWeChatAuthError(errorMessage)
    }

    companion object {
        private const val TAG = "BaseWXEntryActivity"
    }
}
