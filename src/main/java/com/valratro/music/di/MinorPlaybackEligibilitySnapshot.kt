/*
 * Returns the session provider's versioned minor identity snapshot on each call, read fresh, as a
 * no-argument supplier.
 */
package com.valratro.music.di

import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.network.VersionedMinorIdentity

internal class MinorPlaybackEligibilitySnapshot(
    private val provider: MinorSessionProvider,
) : () -> VersionedMinorIdentity {
    override fun invoke(): VersionedMinorIdentity = provider.snapshot()
}
