/*
 * Sends one JSON denoise request to a full URL chosen per call through @Url, which overrides the
 * Retrofit base URL. The reply is parsed straight into ImageDenoiseResponse, with no BaseResponse
 * wrapper.
 */
package com.fenrozo.smartwatch.network.api

import com.fenrozo.smartwatch.network.model.image.ImageDenoiseRequest
import com.fenrozo.smartwatch.network.model.image.ImageDenoiseResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ImageEditApiService {
    @POST
    @Headers("Content-Type: application/json")
    fun denoiseImage(
        @Url url: String = DEFAULT_DENOISE_URL,
        @Body request: ImageDenoiseRequest
    ): Observable<ImageDenoiseResponse>

    companion object {
        const val DEFAULT_DENOISE_URL = "https://api.example/api/v1/images/denoise"
    }
}
