package com.fenrozo.smartwatch.network.api

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * OTA升级API服务接口
 */
interface OTAApiService {
    
    /**
     * 检查OTA升级
     * 对应API: GET /v1/config/app
     * 
     * @param name 应用名称
     * @param version 当前应用版本号
     * @param type 设备类型 (默认: 1)
     * @param country 用户国家代码 (默认: "CN")
     * @return ResponseBody
     */
    @GET("v1/config/app")
    fun checkOTAUpgrade(
        @Query("name") name: String,
        @Query("version") version: String,
        @Query("type") type: Int = 1,
        @Header("country") country: String = "CN"
    ): Observable<ResponseBody>
}
