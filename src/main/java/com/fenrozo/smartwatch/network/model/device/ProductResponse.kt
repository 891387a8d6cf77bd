package com.fenrozo.smartwatch.network.model.device

import java.io.Serializable

/**
 * 产品类型，对端返回给端侧的信息
 */
data class ProductResponse(
    /**
     * 主键
     */
    val id: String? = null,
    /**
     * 客户编号
     */
    val customerCode: String? = null,
    /**
     * 客户型号
     */
    val customerModel: String? = null,
    /**
     * 资源地址
     */
    val downUrl: String? = null,
    val remark: String? = null,
    /**
     * 状态
     */
    val status: Int? = null,
    /**
     * 设备ID
     */
    val deviceId: String? = null
) : Serializable
