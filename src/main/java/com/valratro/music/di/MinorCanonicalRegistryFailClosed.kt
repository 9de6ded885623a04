/*
 * Exposes the eligibility coordinator's fail-closed playback action as a no-argument callback that
 * forwards each call.
 */
package com.valratro.music.di

import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator

internal class MinorCanonicalRegistryFailClosed(
    private val coordinator: MinorPlaybackEligibilityCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.failClosedPlayback()
    }
}
