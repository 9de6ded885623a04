package com.valratro.music.di

import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator

/**
 * Exposes fail-closed playback as a plain action for the registry.
 */
private class MinorCanonicalRegistryFailClosed(
    private val coordinator: MinorPlaybackEligibilityCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.failClosedPlayback()
    }
}
