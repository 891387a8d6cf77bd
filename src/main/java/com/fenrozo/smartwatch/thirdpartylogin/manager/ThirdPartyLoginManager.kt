package com.fenrozo.smartwatch.thirdpartylogin.manager

import android.content.Context
import com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginType

/**
 * 第三方登录管理器接口
 * 统一管理各种第三方登录功能
 */
interface ThirdPartyLoginManager {
    
    /**
     * 初始化第三方登录SDK
     * @param context 应用上下文
     */
    fun init(context: Context)
    
    /**
     * 执行指定类型的登录
     * @param loginType 登录类型
     * @param callback 登录回调
     */
    fun login(loginType: LoginType, callback: LoginCallback)
    
    /**
     * 检查指定登录方式是否可用
     * @param loginType 登录类型
     * @return 是否可用
     */
    fun isAppInstalled(loginType: LoginType): Boolean
    
    /**
     * 处理Activity结果回调
     * @param loginType 登录类型
     * @param requestCode 请求代码
     * @param resultCode 结果代码
     * @param data 返回数据
     * @return 是否处理了该结果
     */
    fun handleActivityResult(loginType: LoginType, requestCode: Int, resultCode: Int, data: Any?): Boolean
    
    /**
     * 释放资源
     */
    fun release()
}
