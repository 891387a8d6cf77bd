/*
 * Declares data sync endpoints: upload records, download changes since a timestamp, then confirm.
 * Bodies are typed Any, and replies come back as raw ResponseBody.
 */
package com.fenrozo.smartwatch.network.api

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 同步服务 API 接口定义
 */
interface SyncApiService {
    
    // ==================== 数据同步 ====================
    @POST("sync/upload")
    fun uploadData(@Body data: Any): Observable<ResponseBody>
    
    /**
     * When dataType is null, Retrofit leaves that query parameter out of the request entirely.
     */
    @GET("sync/download")
    fun downloadData(
        @Query("lastSyncTime") lastSyncTime: Long,
        @Query("dataType") dataType: String? = null
    ): Observable<ResponseBody>
    
    @POST("sync/confirm")
    fun confirmSync(@Body confirmData: Any): Observable<ResponseBody>
}
