/*
 * Session key plus elapsed reading; anchors observed before this reading are rejected.
 */
package com.valratro.music.minor.policy

import com.valratro.music.minor.network.SessionMutationKey

data class TrustedSessionBinding(
    val mutationKey: SessionMutationKey,
    val observedElapsedRealtimeMillis: Long,
)
