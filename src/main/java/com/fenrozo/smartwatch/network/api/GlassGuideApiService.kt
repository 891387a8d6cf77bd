package com.fenrozo.smartwatch.network.api

import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.device.GlassUrlConfigResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * 眼镜配置服务
 */
interface GlassGuideApiService {
    /**
     * 查询眼镜端使用引导页面配置
     * @param customerCode 客户代码
     * @param customerModel 客户型号
     * @param version 版本号
     */
    @GET("/api/v1/glass/url/config")
    fun queryGlassUrlConfig(
        @Header("Authorization") authorization: String,
        @Query("customerCode") customerCode: String,
        @Query("customerModel") customerModel: String,
        @Query("version") version: String
    ): Observable<BaseResponse<GlassUrlConfigResponse>>
}
