/*
 * Declares the Retrofit suspend endpoints for minor mode: complaints, the session lifecycle, and
 * music lookup and eligibility. The two session calls with @Tag parameters attach those objects to
 * the OkHttp request, keyed by the tag's type.
 */
package com.valratro.music.minor.network

import com.valratro.music.bean.classify.MusicModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Tag

interface MinorApiService {
    @POST("minor/complaints")
    suspend fun createComplaint(
        @Body body: CreateMinorComplaintRequest,
    ): MinorComplaintReceipt

    @GET("minor/complaints/{queryCode}")
    suspend fun getComplaint(
        @Path("queryCode") queryCode: String,
    ): MinorComplaintStatusResponse

    @POST("minor/session")
    suspend fun createSession(
        @Tag capture: MinorBootstrapRequestTag,
        @Body body: CreateMinorSessionRequest,
    ): MinorSessionResponse

    @POST("minor/session/refresh")
    suspend fun refreshSession(): MinorSessionResponse

    /**
     * Response<Unit> leaves status handling to the caller instead of throwing on HTTP errors.
     */
    @POST("minor/session/revoke")
    suspend fun revokeSession(
        @Tag capture: MinorRevokeRequestTag,
    ): Response<Unit>

    @POST("minor/music/by-ids")
    suspend fun getMusicByIds(
        @Body body: MinorMusicByIdsRequest,
    ): List<MusicModel>

    /**
     * Same pattern: eligibility is read from the status code alone.
     */
    @GET("minor/music/{id}/eligibility")
    suspend fun ensureMusicEligible(
        @Path("id") id: String,
    ): Response<Unit>
}
