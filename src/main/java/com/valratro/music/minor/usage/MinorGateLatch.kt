/*
 * Enumerates the latch values recorded in a MinorEnforcementGateSnapshot.
 */
package com.valratro.music.minor.usage

enum class MinorGateLatch {
    INITIAL,
    EVALUATING,
    POLICY_BLOCK,
    PARENT_MUTATION,
    IDENTITY_MUTATION,
    PLAYBACK_CONTROL,
}
