/*
 * Remote content access as suspend calls returning MinorRemoteResult rather than raw Responses.
 * Besides list fetches it loads models for favorite ids and files a complaint whose contentId may
 * be null.
 */
package com.valratro.music.minor.content

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.minor.network.MinorComplaintReceipt

interface MinorContentRemote {
    suspend fun classifications(): MinorRemoteResult<List<MinorClassification>>
    suspend fun rankings(): MinorRemoteResult<List<MusicModel>>
    suspend fun newest(): MinorRemoteResult<List<MusicModel>>
    suspend fun musicByClassification(id: String): MinorRemoteResult<List<MusicModel>>
    suspend fun hydrateFavoriteIds(ids: List<String>): MinorRemoteResult<List<MusicModel>>
    suspend fun createComplaint(
        category: String,
        description: String,
        contentId: String?
    ): MinorRemoteResult<MinorComplaintReceipt>
}
