/*
 * Decides whether startup may treat the user as a confirmed adult, which takes agreement between
 * the stored projection, the current identity, and the system and provider protection inputs.
 */
package com.valratro.music.minor.startup

import com.valratro.music.minor.data.MinorModeProjection
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity
import com.valratro.music.minor.system.MinorSystemSignal

/**
 * An Unknown or Suggested signal, or a projection holding an older identity, yields false.
 */
internal fun isConfirmedAdultProjection(
    projection: MinorModeProjection,
    currentIdentity: VersionedMinorIdentity,
    systemSignal: MinorSystemSignal,
    providerRequiresSystemProtection: Boolean,
): Boolean = projection.mode == MinorModeState.Disabled &&
    projection.identity == currentIdentity &&
    currentIdentity.identity is MinorIdentitySnapshot.Adult &&
    systemSignal == MinorSystemSignal.ProtectionNotRequired &&
    !providerRequiresSystemProtection
