/*
 * Supplies elapsed realtime since boot, deep sleep included, as a clock.
 */
package com.valratro.music.di

import android.os.SystemClock

internal object MinorEnforcementElapsedClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
