package com.fenrozo.smartwatch.network.model

import java.io.Serializable

/**
 * 通用错误响应数据类，封装API错误码和错误信息
 *
 * @property code 错误码（默认-1表示未知错误）
 * @property message 人类可读的错误描述
 */
data class CommonErrorResponse(
    val code: Int = -1,
    val message: String = "未知错误"
) : Serializable {

    /**
     * 设置错误码（链式调用）
     * @param code 新的错误码
     * @return 更新后的CommonErrorResponse实例
     */
    fun setCode(code: Int): CommonErrorResponse =
        copy(code = code)

    /**
     * 设置错误信息（链式调用）
     * @param message 新的错误描述
     * @return 更新后的CommonErrorResponse实例
     */
    fun setMessage(message: String): CommonErrorResponse =
        copy(message = message)

    /**
     * 错误信息的字符串表示
     * @return 格式为"CommonErrorResponse{code=$code, message='$message'}"
     */
    override fun toString(): String {
        // Quoting the message makes an empty or space-padded one visible in logs; the code is
        // printed bare, so the default shows as code=-1.
        return "CommonErrorResponse{code=$code, message='$message'}"
    }
}
