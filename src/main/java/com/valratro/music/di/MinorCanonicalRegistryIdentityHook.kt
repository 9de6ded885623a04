/*
 * Takes a listener for versioned minor identities and passes it to the session provider's
 * before-identity-mutation registration, wrapped as a function.
 */
package com.valratro.music.di

import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.network.VersionedMinorIdentity

internal class MinorCanonicalRegistryIdentityHook(
    private val provider: MinorSessionProvider,
) : ((VersionedMinorIdentity) -> Unit) -> Unit {
    override fun invoke(listener: (VersionedMinorIdentity) -> Unit) {
        provider.registerBeforeIdentityMutation(listener)
    }
}
