/*
 * Adapts a Kotlin function to CommonErrorCallback by forwarding each error response unchanged to
 * that function.
 */
package com.fenrozo.smartwatch.network.callback

import com.fenrozo.smartwatch.network.model.CommonErrorResponse

/**
 * 简单错误回调接口的实现
 */
class SimpleCommonErrorCallback(private val onErrorAction: (CommonErrorResponse) -> Unit) : CommonErrorCallback {
    override fun onCommonError(errorResponse: CommonErrorResponse) {
        // Any exception thrown by the function reaches the caller of onCommonError.
        onErrorAction(errorResponse)
    }
}
