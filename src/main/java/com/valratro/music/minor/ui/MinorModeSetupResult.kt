/*
 * Models the outcome of minor-mode setup: enabled with an age band, or rejected input or failure,
 * each with a message.
 */
package com.valratro.music.minor.ui

import com.valratro.music.minor.model.MinorAgeBand

sealed interface MinorModeSetupResult {
    data class Enabled(val ageBand: MinorAgeBand) : MinorModeSetupResult
    data class InvalidInput(val message: String) : MinorModeSetupResult
    data class Failed(val message: String) : MinorModeSetupResult
}
