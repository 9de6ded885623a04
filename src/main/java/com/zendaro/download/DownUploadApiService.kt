/*
 * Retrofit calls against any full URL: download streams the body instead of buffering it in
 * memory, and upload posts the file as a single multipart part.
 */
package com.zendaro.download

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownUploadApiService {

    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody

    @Multipart
    @POST
    suspend fun upload(@Url url: String, @Part file: MultipartBody.Part): ResponseBody
}
