/*
 * Usage counters for one date, in seconds, starting at zero with no reminder acknowledged.
 */
package com.valratro.music.minor.model

import java.time.LocalDate

data class MinorUsage(
    val date: LocalDate,
    val dailySeconds: Long = 0,
    val continuousSeconds: Long = 0,
    val reminderAcknowledged: Boolean = false
)
