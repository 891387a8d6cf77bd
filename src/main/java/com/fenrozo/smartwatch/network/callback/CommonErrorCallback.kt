package com.fenrozo.smartwatch.network.callback

import com.fenrozo.smartwatch.network.model.CommonErrorResponse

/**
 * 全局错误回调接口
 */
interface CommonErrorCallback {
    /**
     * 网络请求发生错误时的回调
     * @param errorResponse 错误响应
     */
    fun onCommonError(errorResponse: CommonErrorResponse)
}
