/*
 * Declares file endpoints for multipart upload, streamed download, metadata lookup, paging through
 * the list and deletion, all keyed by a string file id. Every call returns a raw ResponseBody, so
 * callers parse it and close it. The relative paths resolve under the base URL's path.
 */
package com.fenrozo.smartwatch.network.api

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * 文件服务 API 接口定义
 */
interface FileApiService {
    
    // ==================== 文件传输 ====================
    @Multipart
    @POST("files/upload")
    fun uploadFile(
        @Part file: MultipartBody.Part,
        @Part("description") description: RequestBody
    ): Observable<ResponseBody>
    
    @Streaming
    @GET("files/{id}/download")
    fun downloadFile(
        @Path("id") fileId: String
    ): Observable<ResponseBody>
    
    // ==================== 文件管理 ====================
    @GET("files/{id}")
    fun getFileInfo(
        @Path("id") fileId: String
    ): Observable<ResponseBody>
    
    /**
     * When Kotlin callers leave out the arguments, the defaults ask for page 1 with 20 items. Java
     * callers have to pass both values.
     */
    @GET("files")
    fun getFileList(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): Observable<ResponseBody>
    
    /**
     * Uses the same "files/{id}" path as getFileInfo and differs only in the DELETE method.
     */
    @DELETE("files/{id}")
    fun deleteFile(
        @Path("id") fileId: String
    ): Observable<ResponseBody>
}
