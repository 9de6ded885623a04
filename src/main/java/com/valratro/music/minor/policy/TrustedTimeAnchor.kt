/*
 * Server epoch milliseconds paired with the elapsed reading they were observed at.
 */
package com.valratro.music.minor.policy

data class TrustedTimeAnchor(
    val serverEpochMillis: Long,
    val elapsedRealtimeMillis: Long,
)
