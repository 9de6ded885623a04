/*
 * Declares Retrofit endpoints for classifications and music lists, each a suspend call returning
 * the raw Response of a paged MinorPage.
 */
package com.valratro.music.minor.content

import com.valratro.music.bean.classify.MusicModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface MinorContentApiService {
    /**
     * SkipCount and MaxResultCount page the results, and the defaults fetch the first 100 items.
     */
    @GET("minor/classifications")
    suspend fun classifications(
        @Query("SkipCount") skipCount: Int = 0,
        @Query("MaxResultCount") maxResultCount: Int = 100
    ): Response<MinorPage<MinorClassificationWire>>

    /**
     * Music filtered by the id sent as ClassifyId.
     */
    @GET("music")
    suspend fun musicByClassification(
        @Query("ClassifyId") classificationId: String,
        @Query("SkipCount") skipCount: Int = 0,
        @Query("MaxResultCount") maxResultCount: Int = 100
    ): Response<MinorPage<MusicModel>>

    @GET("music/by-rankings")
    suspend fun rankings(
        @Query("SkipCount") skipCount: Int = 0,
        @Query("MaxResultCount") maxResultCount: Int = 100
    ): Response<MinorPage<MusicModel>>

    @GET("music/by-new-music")
    suspend fun newest(
        @Query("SkipCount") skipCount: Int = 0,
        @Query("MaxResultCount") maxResultCount: Int = 100
    ): Response<MinorPage<MusicModel>>
}
