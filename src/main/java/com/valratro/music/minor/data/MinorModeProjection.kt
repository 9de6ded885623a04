/*
 * Pairs a Local Minor mode state with a versioned identity that may be null.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.network.VersionedMinorIdentity

data class MinorModeProjection(
    val mode: MinorModeState,
    val identity: VersionedMinorIdentity?,
)
