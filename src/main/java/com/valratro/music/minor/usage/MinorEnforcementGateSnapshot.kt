/*
 * Immutable view of the enforcement gate at one version: whether it is open, the held identity and
 * settings fingerprints, and the latch.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.network.VersionedMinorIdentity

data class MinorEnforcementGateSnapshot(
    val version: Long,
    val open: Boolean,
    val identity: VersionedMinorIdentity?,
    val settings: MinorSettingsFingerprint?,
    val latch: MinorGateLatch,
    val expectedSettings: MinorSettingsFingerprint? = null,
)
