/*
 * Callable clock returning SystemClock.elapsedRealtime(), milliseconds since boot including sleep.
 */
package com.valratro.music.minor.ui

import android.os.SystemClock

internal object ElapsedRealtimeClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
