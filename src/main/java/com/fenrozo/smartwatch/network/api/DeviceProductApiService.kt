package com.fenrozo.smartwatch.network.api

import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.device.ProductResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * 设备产品配置服务
 */
interface DeviceProductApiService {
    /**
     * 查询产品配置Url
     * @param customerCode 客户代码
     * @param customerModel 客户型号
     * @param version 版本号
     */
    @GET("/api/v1/watchimage/find")
    fun queryProductInfo(
        @Header("Authorization") authorization: String,
        @Query("customerCode") customerCode: String,
        @Query("customerModel") customerModel: String,
        @Query("version") version: String
    ): Observable<BaseResponse<ProductResponse>>
}
