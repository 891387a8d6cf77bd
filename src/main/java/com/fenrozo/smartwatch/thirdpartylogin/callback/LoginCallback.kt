package com.fenrozo.smartwatch.thirdpartylogin.callback

import com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult

/**
 * 登录回调接口
 */
interface LoginCallback {
    /**
     * 登录成功
     * @param result 登录结果
     */
    fun onSuccess(result: LoginResult)
    
    /**
     * 登录失败
     * @param result 登录结果（包含错误信息）
     */
    fun onFailure(result: LoginResult)
    
    /**
     * 用户取消登录
     */
    fun onCancel()
}
