/*
 * Provides a singleton CommonErrorCallback that ignores every error, usable wherever a callback is
 * required.
 */
package com.fenrozo.smartwatch.network.callback

import com.fenrozo.smartwatch.network.model.CommonErrorResponse

/**
 * 错误回调接口的默认实现（空实现）
 */
object EmptyCommonErrorCallback : CommonErrorCallback {
    override fun onCommonError(errorResponse: CommonErrorResponse) {
        // 什么都不做
    }
}
