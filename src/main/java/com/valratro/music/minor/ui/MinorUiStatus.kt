/*
 * Immutable screen status with busy, message, history and error fields; the defaults describe an
 * idle state.
 */
package com.valratro.music.minor.ui

data class MinorUiStatus(
    val busy: Boolean = false,
    val message: String? = null,
    val showUsageHistory: Boolean = false,
    val error: String? = null,
)
