/*
 * Immutable minor-mode settings with defaults: disabled, no age band, a 60-minute daily limit and
 * no extra minutes.
 */
package com.valratro.music.minor.model

import java.time.LocalDate

data class MinorSettings(
    val enabled: Boolean = false,
    val ageBand: MinorAgeBand? = null,
    val dailyLimitMinutes: Int = 60,
    val policyVersion: String = POLICY_VERSION,
    val nightExemptionDate: LocalDate? = null,
    val extraMinutesToday: Int = 0,
    val extraMinutesDate: LocalDate? = null
) {
    companion object {
        /**
         * Default for policyVersion in newly constructed settings.
         */
        const val POLICY_VERSION = "2026-07-20"
    }
}
