/*
 * Supplies elapsed realtime since boot, deep sleep included, as a callable clock.
 */
package com.valratro.music.di

import android.os.SystemClock

internal object GuardianPinElapsedClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
