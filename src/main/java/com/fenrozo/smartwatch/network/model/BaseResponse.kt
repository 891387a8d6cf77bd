package com.fenrozo.smartwatch.network.model

import java.io.Serializable

/**
 * 基础网络响应封装类，包装API响应数据
 *
 * @param T 响应数据的泛型类型
 * @property data 响应数据主体
 * @property success 请求是否成功的标志
 * @property error 错误信息对象
 */
data class BaseResponse<T>(
    val data: T?,
    val success: Boolean,
    val error: CommonErrorResponse? = null
) : Serializable {

    /**
     * 获取错误对象（如果为null则创建默认错误对象）
     * @return 错误信息对象
     */
    val errorOrDefault: CommonErrorResponse
        get() = error ?: CommonErrorResponse()

    /**
     * 判断响应是否真正成功（需同时满足success=true且data不为null）
     * @return 是否成功标志
     */
    fun isSuccess(): Boolean = success && (data != null)

    /** 同一判断的属性写法（调用方两种写法都用） */
    @get:JvmName("isSuccessful")
    val isSuccess: Boolean
        get() = isSuccess()

    /**
     * 响应对象的字符串表示
     * @return 包含data、success和error的字符串
     */
    override fun toString(): String {
        // A null error prints as error=null, not the default from errorOrDefault; data is rendered
        // by its own toString, and a null data prints as null.
        return "BaseResponse{data=$data, success=$success, error=$error}"
    }
}
