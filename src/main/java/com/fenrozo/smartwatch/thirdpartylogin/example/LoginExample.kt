/*
 * Walks through a WeChat login with the third-party login manager. initLogin initializes the
 * manager and sets the app id, performWeChatLogin checks that WeChat is installed before starting
 * the login, and release frees the manager. Each callback method logs the event and then hands off
 * to a matching private handler, which keeps success, failure and cancel handling in separate
 * methods. All output goes to the host logger.
 */
package com.fenrozo.smartwatch.thirdpartylogin.example

import android.content.Context

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback
import com.fenrozo.smartwatch.thirdpartylogin.manager.ThirdPartyLoginManagerImpl
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginType

/**
 * 第三方登录使用示例
 */
class LoginExample {
    
    companion object {
        private const val TAG = "LoginExample"
    }
    
    /**
     * initLogin, performWeChatLogin and release share this single manager, so all three must run
     * on the same LoginExample.
     */
    private val loginManager = ThirdPartyLoginManagerImpl()
    
    /**
     * 初始化登录
     */
    fun initLogin(context: Context) {
        // init runs before the app id is set, which is the same order UsageExample uses.
        loginManager.init(context)
        // 设置微信AppId
        loginManager.setWeChatAppId("YOUR_WECHAT_APP_ID")
        
        HostLoggerRegistry.get().d(TAG, "第三方登录初始化完成")
    }
    
    /**
     * 微信登录示例
     */
    fun performWeChatLogin() {
        // 检查微信是否安装
        if (!loginManager.isAppInstalled(LoginType.WECHAT)) {
            // Returning early means no callback fires, so handleLoginFailure never sees the
            // not-installed case from this path.
            HostLoggerRegistry.get().e(TAG, "微信未安装")
            return
        }
        
        // 执行微信登录
        loginManager.login(LoginType.WECHAT, object : LoginCallback {
            override fun onSuccess(result: LoginResult) {
                // The ?. call writes the text null into the log when userInfo is absent, instead
                // of throwing.
                HostLoggerRegistry.get().d(TAG, "微信登录成功: ${result.userInfo?.nickname}")
                
                // 处理登录成功逻辑
                handleLoginSuccess(result)
            }
            
            override fun onFailure(result: LoginResult) {
                HostLoggerRegistry.get().e(TAG, "微信登录失败: ${result.message}")
                
                // 处理登录失败逻辑
                handleLoginFailure(result)
            }
            
            override fun onCancel() {
                HostLoggerRegistry.get().d(TAG, "用户取消微信登录")
                
                // 处理用户取消逻辑
                handleLoginCancel()
            }
        })
    }
    
    /**
     * 处理登录成功
     */
    private fun handleLoginSuccess(result: LoginResult) {
        // A null userInfo logs nothing here, so a success without user details leaves no detail
        // lines.
        result.userInfo?.let { userInfo ->
            HostLoggerRegistry.get().d(TAG, "用户信息:")
            HostLoggerRegistry.get().d(TAG, "  - 用户ID: ${userInfo.userId}")
            HostLoggerRegistry.get().d(TAG, "  - 昵称: ${userInfo.nickname}")
            HostLoggerRegistry.get().d(TAG, "  - 头像: ${userInfo.avatar}")
            // Logs the raw gender number, unlike UsageExample, which maps it to text.
            HostLoggerRegistry.get().d(TAG, "  - 性别: ${userInfo.gender}")
            HostLoggerRegistry.get().d(TAG, "  - 地区: ${userInfo.country} ${userInfo.province} ${userInfo.city}")
            HostLoggerRegistry.get().d(TAG, "  - OpenId: ${userInfo.openId}")
            HostLoggerRegistry.get().d(TAG, "  - UnionId: ${userInfo.unionId}")
        }
    }
    
    /**
     * 处理登录失败
     */
    private fun handleLoginFailure(result: LoginResult) {
        // 根据错误码处理不同的错误情况
        when (result.code) {
            "WECHAT_NOT_INSTALLED" -> {
                // Each branch matches the code as an exact string, and an unlisted code falls to
                // else, which logs result.message.
                HostLoggerRegistry.get().e(TAG, "请先安装微信应用")
            }
            "WECHAT_APP_ID_NOT_SET" -> {
                // 提示配置错误
                HostLoggerRegistry.get().e(TAG, "请先配置微信AppId")
            }
            "NETWORK_ERROR" -> {
                // 网络错误处理
                HostLoggerRegistry.get().e(TAG, "网络连接失败，请检查网络设置")
            }
            else -> {
                // 其他错误处理
                HostLoggerRegistry.get().e(TAG, "登录失败: ${result.message}")
            }
        }
    }
    
    /**
     * 处理用户取消
     */
    private fun handleLoginCancel() {
        // This only logs, because onCancel carries no LoginResult and so there is no code or
        // message to report.
        HostLoggerRegistry.get().d(TAG, "用户取消了登录操作")
    }
    
    /**
     * 释放资源
     */
    fun release() {
        // Releases the manager first and then logs. Nothing resets loginManager, so a later login
        // reuses the released instance.
        loginManager.release()
        HostLoggerRegistry.get().d(TAG, "登录模块资源已释放")
    }
}
