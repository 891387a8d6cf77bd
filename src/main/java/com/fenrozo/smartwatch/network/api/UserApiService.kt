/*
 * Declares the user account endpoints as a Retrofit interface with paths relative to the Retrofit
 * base URL. Each call returns an RxJava Observable of the raw response body, so callers parse the
 * reply themselves.
 */
package com.fenrozo.smartwatch.network.api

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * Request bodies are typed Any, so whatever object is passed is serialized by the Retrofit
 * instance's converter, and nothing here checks its fields.
 */
interface UserApiService {
    
    /**
     * 用户登录
     */
    @POST("user/login")
    fun login(@Body loginRequest: Any): Observable<ResponseBody>

    /**
     * 用户注册
     */
    @POST("user/register")
    fun register(@Body registerRequest: Any): Observable<ResponseBody>

    /**
     * 用户登出
     */
    @POST("user/logout")
    fun logout(): Observable<ResponseBody>

    /**
     * 获取用户信息
     */
    @GET("user/profile")
    fun getUserProfile(): Observable<ResponseBody>

    /**
     * 更新用户信息
     */
    @PUT("user/profile")
    fun updateProfile(@Body profile: Any): Observable<ResponseBody>

    /**
     * 重置密码
     */
    @POST("user/reset-password")
    fun resetPassword(@Body request: Any): Observable<ResponseBody>

    /**
     * 忘记密码
     */
    @POST("user/forgot-password")
    fun forgotPassword(@Body request: Any): Observable<ResponseBody>
}
