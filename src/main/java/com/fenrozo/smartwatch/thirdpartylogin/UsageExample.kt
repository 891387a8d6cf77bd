/*
 * Shows how a caller drives the login manager for WeChat. initInApplication runs init and sets the
 * app id, performWeChatLogin checks that WeChat is installed before starting a login, and release
 * frees the manager. The outcome comes back through the LoginCallback methods: success logs the
 * returned user details, failure maps known error codes to a message, and cancel reports the
 * cancellation. Every message here only goes to the log.
 */
package com.fenrozo.smartwatch.thirdpartylogin

import android.content.Context

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback
import com.fenrozo.smartwatch.thirdpartylogin.manager.ThirdPartyLoginManagerImpl
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginType
import com.fenrozo.smartwatch.thirdpartylogin.model.UserInfo

/**
 * 第三方登录模块使用示例
 */
class UsageExample {
    
    companion object {
        private const val TAG = "ThirdPartyLoginExample"
    }
    
    /**
     * Every method in this class goes through this one instance, so init, login and release all
     * act on the same manager.
     */
    private val loginManager = ThirdPartyLoginManagerImpl()
    
    /**
     * 在Application中初始化
     */
    fun initInApplication(context: Context) {
        // 初始化第三方登录管理器
        loginManager.init(context)
        
        // 设置微信AppId（需要替换为实际的AppId）
        loginManager.setWeChatAppId("YOUR_WECHAT_APP_ID")
        
        HostLoggerRegistry.get().d(TAG, "第三方登录模块初始化完成")
    }
    
    /**
     * 微信登录示例
     */
    fun performWeChatLogin() {
        // 检查微信是否安装
        if (!loginManager.isAppInstalled(LoginType.WECHAT)) {
            // Returning here means no callback runs when WeChat is missing, so the caller only
            // sees this log line.
            HostLoggerRegistry.get().e(TAG, "微信未安装，请先安装微信应用")
            return
        }
        
        // 执行微信登录
        loginManager.login(LoginType.WECHAT, object : LoginCallback {
            override fun onSuccess(result: LoginResult) {
                HostLoggerRegistry.get().d(TAG, "微信登录成功！")
                
                // When userInfo is null, only the success line above is logged and
                // handleLoginSuccess is skipped.
                result.userInfo?.let { userInfo ->
                    HostLoggerRegistry.get().d(TAG, "用户信息:")
                    HostLoggerRegistry.get().d(TAG, "  用户ID: ${userInfo.userId}")
                    HostLoggerRegistry.get().d(TAG, "  昵称: ${userInfo.nickname}")
                    HostLoggerRegistry.get().d(TAG, "  头像: ${userInfo.avatar}")
                    HostLoggerRegistry.get().d(TAG, "  性别: ${getGenderText(userInfo.gender)}")
                    HostLoggerRegistry.get().d(TAG, "  地区: ${userInfo.country} ${userInfo.province} ${userInfo.city}")
                    HostLoggerRegistry.get().d(TAG, "  OpenId: ${userInfo.openId}")
                    HostLoggerRegistry.get().d(TAG, "  UnionId: ${userInfo.unionId}")
                    
                    handleLoginSuccess(userInfo)
                }
            }
            
            override fun onFailure(result: LoginResult) {
                HostLoggerRegistry.get().e(TAG, "微信登录失败: ${result.message}")
                
                // Codes are compared as exact strings, and any unlisted code falls to else, which
                // shows result.message.
                when (result.code) {
                    "WECHAT_NOT_INSTALLED" -> showMessage("请先安装微信应用")
                    "WECHAT_APP_ID_NOT_SET" -> showMessage("微信登录配置错误，请联系开发者")
                    "NETWORK_ERROR" -> showMessage("网络连接失败，请检查网络设置")
                    else -> showMessage("登录失败: ${result.message}")
                }
            }
            
            override fun onCancel() {
                HostLoggerRegistry.get().d(TAG, "用户取消了微信登录")
                showMessage("已取消登录")
            }
        })
    }
    
    /**
     * 处理登录成功逻辑
     */
    private fun handleLoginSuccess(userInfo: UserInfo) {
        HostLoggerRegistry.get().d(TAG, "处理登录成功逻辑")
    }
    
    /**
     * 获取性别文本
     */
    private fun getGenderText(gender: Int?): String {
        // Maps the numeric gender: 1 gives 男 and 2 gives 女, while null, 0 or any other value gives
        // 未知.
        return when (gender) {
            1 -> "男"
            2 -> "女"
            else -> "未知"
        }
    }
    
    /**
     * 显示消息
     */
    private fun showMessage(message: String) {
        // Messages are only written to the debug log and are not shown on screen.
        HostLoggerRegistry.get().d(TAG, "显示消息: $message")
    }
    
    /**
     * 释放资源
     */
    fun release() {
        // Nothing resets loginManager, so a later performWeChatLogin call on this object would
        // reach the released manager.
        loginManager.release()
        HostLoggerRegistry.get().d(TAG, "第三方登录模块资源已释放")
    }
}
