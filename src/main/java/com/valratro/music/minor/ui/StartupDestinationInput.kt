/*
 * Holds privacy consent, minor-mode state, a system signal and adult login status together as one
 * value-compared data class.
 */
package com.valratro.music.minor.ui

import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.system.MinorSystemSignal

data class StartupDestinationInput(
    val privacyAccepted: Boolean,
    val state: MinorModeState,
    val systemSignal: MinorSystemSignal,
    val adultLoggedIn: Boolean,
)
