/*
 * Shows the server's error message as a short toast.
 */
package com.fenrozo.smartwatch.app.utils

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.network.model.CommonErrorResponse
import kotlin.jvm.JvmStatic

object HttpErrorTips {
    /** 服务器返回失败时提示其错误信息；没有错误体时用默认的“未知错误”。 */
    @JvmStatic
    fun showHttpError(error: CommonErrorResponse?) {
        // For a null error, a default-constructed CommonErrorResponse supplies the message.
        ToastUtils.showShort((error ?: CommonErrorResponse()).message)
    }
}
