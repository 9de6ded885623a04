/*
 * Pairs an ISO date string with the seconds of usage that day.
 */
package com.valratro.music.minor.data

data class StoredDailyUsage(
    val dateIso: String,
    val dailySeconds: Long,
)
