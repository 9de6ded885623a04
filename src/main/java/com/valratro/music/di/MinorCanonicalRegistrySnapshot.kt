/*
 * Returns the session provider's current versioned minor identity snapshot on each call, as a
 * no-argument supplier.
 */
package com.valratro.music.di

import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.network.VersionedMinorIdentity

internal class MinorCanonicalRegistrySnapshot(
    private val provider: MinorSessionProvider,
) : () -> VersionedMinorIdentity {
    override fun invoke(): VersionedMinorIdentity = provider.snapshot()
}
