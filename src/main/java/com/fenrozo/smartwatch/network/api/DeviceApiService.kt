/*
 * Declares device registration, info, settings and heartbeat endpoints. Request bodies are typed
 * Any and serialized by whichever converter the Retrofit instance has. Replies come back as raw
 * ResponseBody, which callers must parse and close themselves. The paths have no leading "/", so
 * they resolve relative to the base URL's path.
 */
package com.fenrozo.smartwatch.network.api

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * 设备服务 API 接口定义
 */
interface DeviceApiService {
    
    // ==================== 设备注册相关 ====================

    @POST("device/register")
    fun registerDevice(@Body deviceInfo: Any): Observable<ResponseBody>
    
    // ==================== 设备信息管理 ====================
    @GET("device/info")
    fun getDeviceInfo(): Observable<ResponseBody>
    
    /**
     * Uses the same "device/info" path as getDeviceInfo, told apart only by the PUT method.
     */
    @PUT("device/info")
    fun updateDeviceInfo(@Body deviceInfo: Any): Observable<ResponseBody>
    
    // ==================== 设备配置管理 ====================
    
    @GET("device/settings")
    fun getDeviceSettings(): Observable<ResponseBody>

    /**
     * Shares the "device/settings" path with getDeviceSettings, with PUT for writes and GET for
     * reads.
     */
    @PUT("device/settings")
    fun updateDeviceSettings(@Body settings: Any): Observable<ResponseBody>
    
    // ==================== 设备状态同步 ====================
    
    @POST("device/heartbeat")
    fun sendHeartbeat(@Body heartbeat: Any): Observable<ResponseBody>
}
