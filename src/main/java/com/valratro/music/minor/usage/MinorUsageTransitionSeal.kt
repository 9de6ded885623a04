package com.valratro.music.minor.usage

import com.valratro.music.minor.network.SessionMutationKey

/**
 * Snapshot of the usage epoch, age band and session identity at one point in time.
 *
 * @property usageEpoch Usage epoch observed at snapshot time.
 * @property ageBandWire Age-band wire value observed at snapshot time.
 * @property sessionKey Session identity observed at snapshot time.
 */
data class MinorUsageTransitionSeal(
    val usageEpoch: Long,
    val ageBandWire: Int,
    val sessionKey: SessionMutationKey,
)
