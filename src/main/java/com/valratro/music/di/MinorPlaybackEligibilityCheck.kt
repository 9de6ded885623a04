/*
 * Calls the music eligibility endpoint for an identity hash and returns only the HTTP status code,
 * discarding the body.
 */
package com.valratro.music.di

import com.valratro.music.minor.network.MinorApiService

internal class MinorPlaybackEligibilityCheck(
    private val api: MinorApiService,
) : suspend (String) -> Int {
    override suspend fun invoke(identityHash: String): Int {
        return api.ensureMusicEligible(identityHash).code()
    }
}
